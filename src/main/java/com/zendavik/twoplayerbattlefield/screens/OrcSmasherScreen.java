/*
 * A portrait touch minigame where an OpenGL renderer thread moves and draws creeps, explosions,
 * blood splats and floating combo numbers, while touches on the UI thread set off blasts that kill
 * creeps in range. Both threads lock the activity, because onTouchEvent is synchronized and
 * onDrawFrame synchronizes on it, so the shared lists are not changed in the middle of a frame.
 * refer.mode gates the simulation: dialogs set mPause, their buttons restore mRunning, and
 * simulate sets mFinish at zero lives, which onDrawFrame turns into a score dialog posted to the
 * UI thread. Points, and most life changes, arrive through ComboText entries that pay out one unit
 * every 0.1 s.
 */
package com.zendavik.twoplayerbattlefield.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Mesh.PrimitiveType;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Texture.TextureFilter;
import com.zendavik.twoplayerbattlefield.Texture.TextureWrap;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Blood;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.Explosion;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OrcSmasherScreen extends GameActivity {

	String TAG = "Orc Genocide";
	private GLSurfaceView mGLView;

	Refer refer;
	/**
	 * Pixel size used to map touches into GL coordinates; first read from the display here, then
	 * replaced by the surface size in onSurfaceChanged.
	 */
	int wHeight, wWidth;
	ArrayList<Explosion> explosions = new ArrayList<Explosion>();
	ArrayList<Creep> creeps = new ArrayList<Creep>();
	/**
	 * Queue of scripted spawns: updateLevel releases the head creep once waveTime passes its
	 * wavestart, and only when the queue is empty do random spawns begin.
	 */
	ArrayList<Object> level = new ArrayList<Object>();
	ArrayList<Blood> bloodbath = new ArrayList<Blood>();
	ArrayList<ComboText> combotext = new ArrayList<ComboText>();

	/**
	 * Seconds of running play; below 4 the countdown is shown, touches make no blasts and only
	 * creeps are updated.
	 */
	float waveTime = 0;
	float playtimer = 20;
	int lifes = 10;
	/**
	 * Seconds left before the next random spawn; it counts down by delta and may go below zero
	 * before a spawn happens.
	 */
	float spawnDelay = 0.1f;

	/**
	 * Counts of special creeps spawned so far; updateLevel compares each with the seconds elapsed
	 * past a threshold to pace how often that type appears.
	 */
	int tankscounter = 0;
	int rangescounter = 0;
	int bombarcounter = 0;
	int workercounter = 0;

	boolean isFullscreen = true;
	/**
	 * Built while the activity is created on the main thread, so the posted score dialog runs on
	 * the UI thread rather than the GL thread.
	 */
	Handler fhandler = new Handler();
	Runnable rScoreDialog = new Runnable() {
		@Override
		public void run() {
			showScoreDialog();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_glsurface);

		// Window size and refer must both exist before the renderer's first frame or first touch
		// reads them.
		getWindowSize();
		refer = new Refer(false);
		mGLView = (GLSurfaceView) findViewById(R.id.glSurface);
		mGLView.setRenderer(new Renderer());

		addLevel();

		// The help dialog sets mode to mPause and dialog to 2; the onResume that follows onCreate
		// then sees dialog 2 and adds no pause dialog on top.
		showHelpDialog();
	}

	public void getWindowSize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		wHeight = displaymetrics.heightPixels;
		wWidth = displaymetrics.widthPixels;

		// Without fullscreen the status bar height is removed from wHeight, and onTouchEvent
		// subtracts the same offset from y, so y maps against the drawable area.
		isFullscreen = Refer.isFullscreen(getWindow());
		if (!isFullscreen)
			wHeight -= Refer.getStatusBarHeight(getResources());
	}

	@Override
	public int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	public void onStart() {
		// Connects only when a client exists and is not already connected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Log.w(TAG, "GameHelper: client was already connected on onStart()");
		} else {
			Log.d(TAG, "Connecting client.");
			if (mGoogleApiClient != null) {
				mGoogleApiClient.connect();
			}
		}
		super.onStart();
	}

	/** Called when the activity is not visible anymore */
	@Override
	protected void onPause() {
		super.onPause();
		// mPause stops simulate from advancing, and onResume then offers the pause dialog.
		refer.mode = Refer.mPause;
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		if (refer.mode == Refer.mPause)
			preparePauseDialog();
	}

	public void preparePauseDialog() {
		// dialog 0 means nothing is shown; any other value blocks a second dialog, so repeated
		// resumes show only one pause dialog.
		if (refer.dialog == 0) {
			refer.dialog = 1;
			final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_pause);
			Button btn = (Button) dialog.findViewById(R.id.button1);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Mode goes back to running first, so the next GL frame advances the game
					// again.
					refer.mode = Refer.mRunning;
					refer.dialog = 0;
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void showHelpDialog() {
		// The game stays frozen until the help button is pressed, which sets mRunning and clears
		// the dialog marker.
		refer.mode = Refer.mPause;
		refer.dialog = 2;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_minigame_smasher_info);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				refer.mode = Refer.mRunning;
				refer.dialog = 0;
			}
		});

		TextView t = (TextView) dialog.findViewById(R.id.textHighscore);
		// Shows the stored best score, or 0 if none has been saved yet.
		t.setText(String.valueOf(preferences.getInt("minigame_highscore", 0)));
		dialog.show();

	}

	/**
	 * Runs on the UI thread through rScoreDialog after lives hit zero; mode is already mPause, so
	 * nothing moves while the dialog is open.
	 */
	private void showScoreDialog() {
		// Like the help dialog, it keeps the pause dialog from stacking on top; cancelling resets it.
		refer.dialog = 2;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_minigame_score);
		Button btn = (Button) dialog.findViewById(R.id.btnmAgain);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling also runs the cancel listener below, which sets mode back to mRunning.
				refer.restartFlag = true;
				dialog.cancel();
			}
		});
		Button btn1 = (Button) dialog.findViewById(R.id.btnmMenu);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling after finish still fires the cancel listener, which resets mode and
				// the dialog marker.
				finish();
				dialog.cancel();
			}
		});

		// The best score is kept in preferences; for example, with 800 stored and 950 points, 950
		// is saved, the new-highscore banner is shown, and both fields read 950.
		int highscore = preferences.getInt("minigame_highscore", 0);
		if (points > highscore) {
			editor.putInt("minigame_highscore", points);
			editor.commit();
			LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.divNewhighscore);
			ll.setVisibility(View.VISIBLE);
			highscore = points;
		}

		TextView t = (TextView) dialog.findViewById(R.id.textHighscoreScore);
		t.setText(String.valueOf(highscore));
		TextView t1 = (TextView) dialog.findViewById(R.id.textYourscoreScore);
		t1.setText(String.valueOf(points));

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				refer.mode = Refer.mRunning;
				refer.dialog = 0;
			}
		});

		// A stored flag makes the 1000-point achievement show only the first time it is reached.
		if (!preferences.getBoolean("achievement_orc_smasher_1000", false) && points >= 1000) {
			editor.putBoolean("achievement_orc_smasher_1000", true);
			editor.commit();
			showAchievementInDialog(dialog, R.drawable.achievement_smasher);
		}

		// The score is only submitted to the Games leaderboard while the client is connected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_orc_smasher), points);
		}

		// Kills are sent and then zeroed so the next round counts from scratch; points are zeroed
		// later by restart.
		incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), kills);
		kills = 0;
		dialog.show();
	}

	/**
	 * Reveals the achievement text and image inside the given score dialog and plays a sound,
	 * whose player releases itself when playback ends.
	 */
	private void showAchievementInDialog(final Dialog dialog, int drawable) {
		dialog.findViewById(R.id.txtNewAchievement).setVisibility(View.VISIBLE);
		ImageView img = (ImageView) dialog.findViewById(R.id.imgNewAchievement);
		img.setVisibility(View.VISIBLE);
		Drawable d = getResources().getDrawable(drawable);
		img.setImageDrawable(d);
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.levelup);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}

	/**
	 * Resets every per-round value and sets mRunning; it runs on the GL thread under the activity
	 * lock, and zeroing waveTime replays the 4-second countdown.
	 */
	private void restart() {
		creeps.clear();
		bloodbath.clear();
		explosions.clear();
		combotext.clear();
		lifes = 10;
		points = 0;
		waveTime = 0;
		playtimer = 0;
		refer.mode = Refer.mRunning;
		spawnDelay = 0.1f;
		tankscounter = 0;
		rangescounter = 0;
		bombarcounter = 0;
		workercounter = 0;
	}

	private void addLevel() {
	}

	/**
	 * Last touch position in pixels and its conversion to GL coordinates from -1 to 1.
	 */
	float x, y;
	float gltouchx;
	float gltouchy;
	boolean isTouched = false;
	/**
	 * Set after each blast; cleared when the finger lifts or once 100 ms have passed since the
	 * last blast, which limits a dragging finger to about ten blasts a second.
	 */
	boolean halter = false;

	long lastBoom = System.currentTimeMillis();

	/**
	 * Shares the activity lock with onDrawFrame, so doBoom never edits the lists while a frame is
	 * updating or drawing them.
	 */
	@Override
	public synchronized boolean onTouchEvent(final MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
			isTouched = true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouched = false;
			halter = false;
		}
		if (System.currentTimeMillis() - lastBoom > 100) {
			halter = false;
		}
		// The check runs once before the loop, so every pointer in the event gets its own blast
		// even though the first one sets halter.
		if (isTouched && !halter && waveTime > 4)
			for (int i = 0; i < event.getPointerCount(); i++) {
				x = (int) event.getX(i);
				y = (int) event.getY(i);
				if (!isFullscreen)
					y -= Refer.getStatusBarHeight(getResources());
				// Maps pixels to GL coordinates with y flipped; for example, with a 1080x1920
				// area, x 810 gives 0.5 and y 480 gives 1 - 0.5 = 0.5.
				gltouchx = ((x / wWidth) * 2.0f) - 1.0f;
				gltouchy = 1.0f - ((y / wHeight) * 2.0f);
				explosions.add(new Explosion(new Vector(gltouchx, gltouchy, 0)));
				// Each tap deals 10 damage within 0.2 GL units of the touch point.
				doBoom(new Vector(gltouchx, gltouchy, 0), 10f, 0.2f);

				lastBoom = System.currentTimeMillis();
				halter = true;
			}
		return false;
	}

	/**
	 * Hits every creep within range of the position; a bombardier (type 4) that dies here explodes
	 * once more at its own spot for 15 damage, and the boomed flag stops it from setting off that
	 * chain twice. It walks a copy of creeps, so removing the dead skips no one, and a creep
	 * leaves creeps before its chain goes off, so each kill counts once.
	 */
	public void doBoom(final Vector position, float damage, float range) {
		// Weighted kill count for this blast: footman 1, tank 2, bombardier 2, ranged 3, worker 1;
		// for example, a footman, a tank and a ranged creep give 6.
		int combo = 0;
		final ArrayList<Creep> snapshot = new ArrayList<Creep>(creeps);
		for (int i = 0; i < snapshot.size(); i++) {
			try {
				Creep c = snapshot.get(i);
				// The contains check skips creeps that a nested chain blast has already removed
				// from creeps.
				if (creeps.contains(c) && position.distance(c.position) < range) {
					c.health = c.health - damage;
					if (c.health <= 0) {
						creeps.remove(c);
						if (c.type == Creep.BOMB && !c.boomed) {
							c.boomed = true;
							explosions.add(new Explosion(new Vector(c.position)));
							// The chain reuses the same range but deals 15 damage, and it can set
							// off further bombardiers.
							doBoom(new Vector(c.position), 15f, range);
						}
						bloodbath.add(new Blood(new Vector(c.position)));
						switch (c.type) {
						case Creep.FOOTMAN:
							combo++;
							break;
						case Creep.TANK:
							combo += 2;
							break;
						case Creep.RANGE:
							combo += 3;
							break;
						case Creep.BOMB:
							combo += 2;
							break;
						// Killing a worker costs one life at once, but it still adds one to the
						// combo.
						case -1:
							lifes -= 1;
							combo += 1;
							break;
						}
						kills++;
					}
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		// A combo of 6 becomes a black ComboText at the blast point that adds 6 points, one every
		// 0.1 s after a 1 s delay.
		if (combo > 0)
			combotext.add(new ComboText(combo, position, 0));
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected() called. Sign in successful!");
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects at once whenever the connection is suspended.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Runs on the GL thread; it builds meshes and textures when the surface is created, then
	 * simulates and draws on every frame.
	 */
	class Renderer implements GLSurfaceView.Renderer {
		Mesh backgroundMesh, creepMesh, explosionMesh;
		Mesh[] textMesh;
		Mesh countdownMesh;
		Texture backgroundTexture, creepsTexture, explosionTexture, textTexture, countdownTexture;

		public Renderer() {
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// A full-screen quad in GL coordinates, drawn as a triangle fan, that carries the
			// whole background image.
			backgroundMesh = new Mesh(gl, 4, false, true, false);
			backgroundMesh.texCoord(0.0f, 0.0f);
			backgroundMesh.vertex(-1.0f, 1.0f, 0.0f);
			backgroundMesh.texCoord(1.0f, 0.0f);
			backgroundMesh.vertex(1.0f, 1.0f, 0.0f);
			backgroundMesh.texCoord(1.0f, 1.0f);
			backgroundMesh.vertex(1.0f, -1.0f, 0.0f);
			backgroundMesh.texCoord(0.0f, 1.0f);
			backgroundMesh.vertex(-1.0f, -1.0f, 0.0f);

			// Width over height scales every quad's y extent so sprites come out square on screen;
			// at 1080x1920 this is 0.5625, and a creep's 0.06 half-width and 0.03375 half-height
			// both span about 32 px.
			float scale = (float) wWidth / wHeight;

			// One quad for each of the 64 cells in an 8x8 sheet, cell n = y*8+x starting at vertex
			// n*4; the left vertices take the cell's right u, so each sprite is mirrored
			// horizontally.
			creepMesh = new Mesh(gl, 8 * 8 * 4, false, true, false);
			for (int y = 0; y < 8; y++)
				for (int x = 0; x < 8; x++) {
					creepMesh.texCoord(0.125f + x * 0.125f, 0.0f + y * 0.125f);
					creepMesh.vertex(-0.06f, 0.06f * scale, 0.0f);
					creepMesh.texCoord(0.0f + x * 0.125f, 0.0f + y * 0.125f);
					creepMesh.vertex(0.06f, 0.06f * scale, 0.0f);
					creepMesh.texCoord(0.0f + x * 0.125f, 0.125f + y * 0.125f);
					creepMesh.vertex(0.06f, -0.06f * scale, 0.0f);
					creepMesh.texCoord(0.125f + x * 0.125f, 0.125f + y * 0.125f);
					creepMesh.vertex(-0.06f, -0.06f * scale, 0.0f);
				}

			// Sixteen explosion frames from a 4x4 sheet, twice the creep size and mirrored the
			// same way.
			explosionMesh = new Mesh(gl, 4 * 4 * 4, false, true, false);
			for (int y = 0; y < 4; y++)
				for (int x = 0; x < 4; x++) {
					explosionMesh.texCoord(0.25f + x * 0.25f, 0.0f + y * 0.25f);
					explosionMesh.vertex(-0.12f, 0.12f * scale, 0.0f);
					explosionMesh.texCoord(0.0f + x * 0.25f, 0.0f + y * 0.25f);
					explosionMesh.vertex(0.12f, 0.12f * scale, 0.0f);
					explosionMesh.texCoord(0.0f + x * 0.25f, 0.25f + y * 0.25f);
					explosionMesh.vertex(0.12f, -0.12f * scale, 0.0f);
					explosionMesh.texCoord(0.25f + x * 0.25f, 0.25f + y * 0.25f);
					explosionMesh.vertex(-0.12f, -0.12f * scale, 0.0f);
				}

			// Four countdown frames from a 2x2 sheet, not mirrored; drawCountdown picks frame
			// (int) waveTime, from 0 to 3.
			countdownMesh = new Mesh(gl, 2 * 2 * 4, false, true, false);
			for (int y = 0; y < 2; y++)
				for (int x = 0; x < 2; x++) {
					countdownMesh.texCoord(0.0f + x * 0.5f, 0.0f + y * 0.5f);
					countdownMesh.vertex(-0.5f, 0.5f * scale, 0.0f);
					countdownMesh.texCoord(0.5f + x * 0.5f, 0.0f + y * 0.5f);
					countdownMesh.vertex(0.5f, 0.5f * scale, 0.0f);
					countdownMesh.texCoord(0.5f + x * 0.5f, 0.5f + y * 0.5f);
					countdownMesh.vertex(0.5f, -0.5f * scale, 0.0f);
					countdownMesh.texCoord(0.0f + x * 0.5f, 0.5f + y * 0.5f);
					countdownMesh.vertex(-0.5f, -0.5f * scale, 0.0f);
				}

			// If an asset fails to open, loading stops at it and the error is only printed; that
			// texture and the ones after it stay unset.
			try {
				Bitmap bm = BitmapFactory.decodeStream(getAssets().open("bg_minigame.jpg"));
				backgroundTexture = new Texture(gl, bm, TextureFilter.MipMap, TextureFilter.Nearest,
						TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bm.recycle();

				bm = BitmapFactory.decodeStream(getAssets().open("creeps.png"));
				creepsTexture = new Texture(gl, bm, TextureFilter.MipMap, TextureFilter.Nearest,
						TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bm.recycle();

				bm = BitmapFactory.decodeStream(getAssets().open("explode.png"));
				explosionTexture = new Texture(gl, bm, TextureFilter.MipMap, TextureFilter.Nearest,
						TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bm.recycle();

				bm = BitmapFactory.decodeStream(getAssets().open("text.png"));
				textTexture = new Texture(gl, bm, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bm.recycle();

				bm = BitmapFactory.decodeStream(getAssets().open("countdown.png"));
				countdownTexture = new Texture(gl, bm, TextureFilter.MipMap, TextureFilter.Nearest,
						TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bm.recycle();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			// Glyph quads from a 5x5 sheet of 0.2 cells: digits 0–4 use row 2 and 5–9 use row 3,
			// so a digit's value is its own index, and symbols sit at 10 and above.
			textMesh = new Mesh[22];
			for (int i = 0; i < textMesh.length; i++) {
				int x = 0;
				int y = 0;
				switch (i) {
				case 0:
					x = 0;
					y = 2;
					break;
				case 1:
					x = 1;
					y = 2;
					break;
				case 2:
					x = 2;
					y = 2;
					break;
				case 3:
					x = 3;
					y = 2;
					break;
				case 4:
					x = 4;
					y = 2;
					break;
				case 5:
					x = 0;
					y = 3;
					break;
				case 6:
					x = 1;
					y = 3;
					break;
				case 7:
					x = 2;
					y = 3;
					break;
				case 8:
					x = 3;
					y = 3;
					break;
				case 9:
					x = 4;
					y = 3;
					break;
				case 10:
					x = 4;
					y = 0;
					break; // heart
				case 11:
					x = 3;
					y = 0;
					break; // point
				case 12:
					x = 4;
					y = 1;
					break; // -
				case 13:
					x = 3;
					y = 1;
					break; // /
				case 14:
					x = 0;
					y = 0;
					break; // Space
				case 15:
					x = 2;
					y = 0;
					break;
				case 16:
					x = 1;
					y = 0;
					break;
				case 17:
					x = 2;
					y = 1;
					break;
				case 18:
					x = 1;
					y = 1;
					break;
				case 20:
					x = 0;
					y = 1;
					break;
				case 21:
					x = 4;
					y = 4;
					break;
				}

				textMesh[i] = new Mesh(gl, 4, false, true, false);
				textMesh[i].texCoord(x * 0.2f, y * 0.2f);
				textMesh[i].vertex(-0.1f, 0.1f * scale, 0.0f);
				textMesh[i].texCoord((x + 1) * 0.2f, y * 0.2f);
				textMesh[i].vertex(0.1f, 0.1f * scale, 0.0f);
				textMesh[i].texCoord((x + 1) * 0.2f, (y + 1) * 0.2f);
				textMesh[i].vertex(0.1f, -0.1f * scale, 0.0f);
				textMesh[i].texCoord(x * 0.2f, (y + 1) * 0.2f);
				textMesh[i].vertex(-0.1f, -0.1f * scale, 0.0f);
			}
			// Index 19 covers three glyph cells of the bottom row

			textMesh[19] = new Mesh(gl, 4, false, true, false);
			textMesh[19].texCoord(0f, 0.8f);
			textMesh[19].vertex(-0.1f, 0.1f * scale, 0.0f);
			textMesh[19].texCoord(0.6f, 0.8f);
			textMesh[19].vertex(0.1f, 0.1f * scale, 0.0f);
			textMesh[19].texCoord(0.6f, 1f);
			textMesh[19].vertex(0.1f, -0.1f * scale, 0.0f);
			textMesh[19].texCoord(0f, 1f);
			textMesh[19].vertex(-0.1f, -0.1f * scale, 0.0f);

			float fog_color[] = { 0.5f, 0.5f, 0.5f, 1.0f };
			gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_EXP);
			gl.glFogfv(GL10.GL_FOG_COLOR, fog_color, 0);
			gl.glFogf(GL10.GL_FOG_DENSITY, 0.75f);
			gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
			gl.glFogf(GL10.GL_FOG_START, 1.0f);
			gl.glFogf(GL10.GL_FOG_END, 5.0f);
			gl.glEnable(GL10.GL_FOG);

		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// From here on, touches map against the surface size instead of the display metrics.
			gl.glViewport(0, 0, w, h);
			wWidth = w;
			wHeight = h;
		}

		/**
		 * Zero means no frame yet, so the first frame keeps delta at its default of 0 instead of a
		 * time span that started at boot.
		 */
		long lastFrame = 0;
		float delta;

		@Override
		public void onDrawFrame(GL10 gl) {
			synchronized (OrcSmasherScreen.this) {
				// The restart request comes from a UI button but is carried out here on the GL thread,
				// where the lists are also updated and drawn. It runs before simulate, which would
				// otherwise see the old 0 lives and post the score dialog again.
				if (refer.restartFlag) {
					restart();
					refer.restartFlag = false;
				}

				simulate();

				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				gl.glEnable(GL10.GL_TEXTURE_2D);

				// Identity matrices, so every vertex and translation is given directly in GL
				// coordinates from -1 to 1.
				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

				// Drawn back to front with alpha blending: background, blood, creeps, explosions,
				// combo numbers, then the HUD on top.
				backgroundTexture.bind();
				backgroundMesh.render(PrimitiveType.TriangleFan);

				drawBloodbath(gl);
				drawCreeps(gl);
				drawExplosions(gl, explosions);
				drawCombotext(gl);
				// '#' maps to the heart glyph and '*' to the point glyph, so 7 lives show as "7"
				// followed by a red heart.
				drawText(gl, lifes + "#", -0.85f, 0.95f, 0.7f, 0.1f, 1, new float[] { 1, 0f, 0f }); // heart
				drawText(gl, points + "*", 0.0f, 0.95f, 0.7f, 0.1f, 1, new float[] { 1, 1f, 0f });

				if (waveTime < 4)
					drawCountdown(gl, (int) waveTime);
			
				// mFinish is set on the GL thread when lives run out; the score dialog must be built on
				// the UI thread, so it is posted there. Switching to mPause right away makes sure it is
				// posted only once.
				if (refer.mode == Refer.mFinish) {
					fhandler.post(rScoreDialog);
					refer.mode = Refer.mPause;
				}
			}
		}

		/**
		 * Chooses the countdown frame by drawing only the four vertices starting at i*4.
		 */
		private void drawCountdown(final GL10 gl, final int i) {
			countdownTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(0, 0, 0);
			gl.glScalef(0.8f, 0.8f, 1);
			countdownMesh.render(PrimitiveType.TriangleFan, i * 4, 4);
			gl.glPopMatrix();
		}

		/**
		 * Each creep is turned by its angle plus 90 degrees, and getMeshId picks which of the 64
		 * sheet cells it shows.
		 */
		private void drawCreeps(final GL10 gl) {
			gl.glEnable(GL10.GL_FOG);
			creepsTexture.bind();
			for (int i = 0; i < creeps.size(); i++) {
				try {
					Creep c = creeps.get(i);
					gl.glPushMatrix();
					gl.glTranslatef(c.position.x, c.position.y, 0);
					gl.glScalef(1, 1, 1);
					gl.glRotatef(c.angle + 90, 0, 0, 1);
					creepMesh.render(PrimitiveType.TriangleFan, c.getMeshId() * 4, 4);
					gl.glPopMatrix();
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}

		private void drawExplosions(final GL10 gl, final ArrayList<Explosion> explosions) {
			explosionTexture.bind();
			for (int i = 0; i < explosions.size(); i++) {
				Explosion explosion = explosions.get(i);
				gl.glPushMatrix();
				gl.glTranslatef(explosion.position.x, explosion.position.y, 0);
				gl.glScalef(1.5f, 1.5f, 1.5f);
				gl.glRotatef(0.0f, 0, 0, 1);
				explosionMesh.render(PrimitiveType.TriangleFan, explosion.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
		}

		/**
		 * Blood splats reuse the creep sheet, picking a cell through getMesh.
		 */
		private void drawBloodbath(final GL10 gl) {
			for (int i = 0; i < bloodbath.size(); i++) {
				Blood b = bloodbath.get(i);
				creepsTexture.bind();
				gl.glPushMatrix();
				gl.glTranslatef(b.position.x, b.position.y, 0);
				creepMesh.render(PrimitiveType.TriangleFan, b.getMesh() * 4, 4);
				gl.glPopMatrix();
			}
		}

		private void drawCombotext(final GL10 gl) {
			for (int i = 0; i < combotext.size(); i++) {
				ComboText ct = combotext.get(i);
				// Size grows with the remaining combo, 0.5 + 0.05*combo, so a combo of 6 draws at
				// 0.8 and shrinks as it pays out.
				drawText(gl, "" + ct.combo, ct.position.x, ct.position.y, 0.5f + (0.05f * ct.combo), 0.1f, 1, ct.color);
			}
		}

		/**
		 * delta is the wall-clock time in seconds since the previous frame; everything advances
		 * only in mRunning, so pause and dialogs freeze the game.
		 */
		private void simulate() {
			long currentFrameStart = System.nanoTime();
			if (lastFrame != 0)
				delta = (currentFrameStart - lastFrame) / 1000000000.0f;
			lastFrame = currentFrameStart;

			if (refer.mode == Refer.mRunning) {
				if (waveTime > 4) {
					updateBloodbath(delta);
					updateExplosions(delta);
					updateComboText(delta);
					updateLevel(delta);
					playtimer -= delta;
				}

				// Creeps move even during the countdown, but they cannot be blasted until waveTime
				// passes 4.
				updateCreeps(delta);

				if (lifes <= 0) {
					refer.mode = Refer.mFinish;
				}

				waveTime += delta;
			}
		}

		/**
		 * Removes each explosion once isGone reports it finished.
		 */
		private void updateExplosions(float delta2) {
			for (int i = 0; i < explosions.size(); i++) {
				Explosion e = explosions.get(i);
				e.update(delta);
				if (e.isGone())
					explosions.remove(e);
			}

		}

		private void updateBloodbath(float delta2) {
			for (int i = 0; i < bloodbath.size(); i++) {
				Blood b = bloodbath.get(i);
				b.update(delta);
				if (b.isGone())
					bloodbath.remove(b);
			}
		}

		/**
		 * Scripted spawns take priority; random spawns start only after the level queue is empty.
		 */
		private void updateLevel(float delta2) {

			if (level.size() > 0) {

				Class<?> levelClass = level.get(0).getClass();

				if (Creep.class == levelClass) {
					Creep levelCreep = (Creep) level.get(0);
					if (waveTime > levelCreep.wavestart) {
						creeps.add(levelCreep);
						level.remove(levelCreep);
					}
				}

			} else { // No more creeps in configured waves
				if (spawnDelay < 0) {
					int type = Creep.FOOTMAN;
					if (waveTime > 10) {
						/**
						 * Tanks about every second starting at 10 seconds.
						 */
						if (tankscounter < waveTime - 10) { // Tanks
							type = Creep.TANK;
							tankscounter++;
						} else {
							if (bombarcounter < waveTime - 10) { // Bombardier
								type = Creep.BOMB;
								bombarcounter++;
							} else if (workercounter < waveTime - 10) { // Worker
								type = -1;
								workercounter++;
							}
						}
					}

					/**
					 * Ranged about every two seconds starting at 20 seconds.
					 */
					if (waveTime > 20) {
						if (type == Creep.FOOTMAN) {
							// Only a spawn still set to footman can become ranged; at waveTime 25,
							// rangescounter*2 < 5 allows up to 3 ranged creeps.
							if (rangescounter * 2 < waveTime - 20) { // Ranged
								type = Creep.RANGE;
								rangescounter++;
							}
						}
					}

					// Speed is drawn evenly from 0.1 to 0.2.
					float speed = (float) (0.1f + Math.random() / 10);

					creeps.add(new Creep(type, (int) (Math.random() * 20), 10, speed, 1));
					// The delay shrinks as time passes: at waveTime 10 it is 0.4 plus 0.05–0.15 s,
					// and at 30 it is 0.2 plus the same random part.
					spawnDelay = (float) (0.05f + Math.random() / 10) + (2f / ((waveTime + 10f) / 4f));
				} else
					spawnDelay -= delta;
			}
		}

		/**
		 * A creep that comes within 0.05 of its charge position leaves with a ComboText: a
		 * worker's is green and adds one life, any other's is red and removes one; a creep past
		 * 1.2 on either axis is removed with no effect.
		 */
		private void updateCreeps(float delta2) {
			for (int i = 0; i < creeps.size(); i++) {
				try {
					Creep c = creeps.get(i);
					c.update(delta, 0);
					if (c.position.distance(c.chargeposition) < 0.05f) {
						if(c.type == -1){
							combotext.add(new ComboText(1, c.position, 1));
						} else {
							combotext.add(new ComboText(1, c.position, 2));
						}
						creeps.remove(c);
					}

					if (c.position.x > 1.2f || c.position.x < -1.2f || c.position.y > 1.2f || c.position.y < -1.2f) {
						creeps.remove(c);
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}

		/**
		 * An entry is removed once its combo has been fully paid out.
		 */
		private void updateComboText(float delta2) {
			for (int i = 0; i < combotext.size(); i++) {
				ComboText ct = combotext.get(i);
				ct.update(delta);
				if (ct.combo <= 0)
					combotext.remove(ct);
			}
		}

		private void drawText(final GL10 gl, final String text, float x, final float y, final float size,
				final float space, int direction, float[] rgb) {

			float alpha = 1.0f;
			// An optional fourth value in rgb sets the alpha; otherwise it is opaque.
			if (rgb.length > 3)
				alpha = rgb[3];
			gl.glColor4f(rgb[0], rgb[1], rgb[2], alpha);
			textTexture.bind();
			for (int i = 0; i < text.length(); i++) {
				int index = i;
				int textureindex = getTextTextureIndex(text, index);
				gl.glPushMatrix();
				if (direction == 5)
					gl.glRotatef(180, 0, 0, 1);
				gl.glTranslatef((i * space) + x, y, 0);
				float sizex = size;
				// Glyph 19 spans three sheet cells, so it is stretched three times wider to match.
				if (textureindex == 19)
					sizex *= 3f;
				gl.glScalef(sizex, size, 1);
				if (direction == 3) { // Turns over
					gl.glRotatef(180, 0, 0, 1);
					index = text.length() - 1 - i;
					textureindex = getTextTextureIndex(text, index);
				}
				textMesh[textureindex].render(PrimitiveType.TriangleFan);
				gl.glPopMatrix();
			}
			// Resets the colour so later textured draws are not tinted.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}

		/**
		 * Single digits parse to indices 0–9, and known symbols go through the switch; any other
		 * character keeps index 0 and is drawn as the '0' glyph.
		 */
		private int getTextTextureIndex(final String string, final int i) {
			int index = 0;
			try {
				index = Integer.parseInt(String.valueOf(string.charAt(i)));
			} catch (Exception e) {
				switch (string.charAt(i)) {
				case '#':
					index = 10;
					break; // heart
				case '*':
					index = 11;
					break; // point
				case ' ':
					index = 14;
					break; // Space
				case '-':
					index = 12;
					break; // -
				case '/':
					index = 13;
					break; // /
				case '$':
					index = 19;
					break;
				case ')':
					index = 20;
					break;
				case '(':
					index = 16;
					break;
				case '|':
					index = 17;
					break;
				case '=':
					index = 18;
					break;
				case ';':
					index = 21;
					break;
				}
			}
			return index;
		}
	}

	/**
	 * Read and written by the GL thread through ComboText and doBoom, and by the score dialog on
	 * the UI thread.
	 */
	int points = 0, kills = 0;

	/**
	 * A floating number that waits 1 s, then moves its combo one unit every 0.1 s into points
	 * (type 0), extra lives (type 1) or lost lives (type 2); type 0 keeps the black default
	 * colour.
	 */
	class ComboText {
		int combo = 0;
		float lastsubtraction = 0.1f;
		float startdelay = 1; // Sec.
		Vector position;
		int type = 0;
		boolean timebonus = false;
		float[] color = new float[] { 0, 0, 0 };

		public ComboText(int c, Vector p, int type) {
			combo = c;
			// A combo above 10 grants one extra second of playtimer together with its first point.
			if (combo > 10)
				timebonus = true;
			position = new Vector(p);
			this.type = type;
			switch (type) {
			case 1:
				color = new float[] { 0, 0.9f, 0 };
				break;
			case 2:
				color = new float[] { 0.9f, 0, 0 };
				break;
			}
		}

		public void update(final float d) {
			// For example, a type 0 combo of 3 adds points at about 1.1, 1.2 and 1.3 s; it then
			// reaches 0 and updateComboText drops it, and at most one unit is paid per frame.
			if (startdelay < 0) {
				lastsubtraction -= d;
				if (lastsubtraction < 0) {
					if (type == 0) { // Points
						points++;
						combo--;
						lastsubtraction = 0.1f;
						if (timebonus) {
							playtimer += 1;
							timebonus = false;
						}
					} else if (type == 1) { // Heal
						lifes++;
						combo--;
						lastsubtraction = 0.1f;
					} else if (type == 2) { // Damage
						lifes--;
						combo--;
						lastsubtraction = 0.1f;
					}
				}
			} else
				startdelay -= d;
		}
	}
}
