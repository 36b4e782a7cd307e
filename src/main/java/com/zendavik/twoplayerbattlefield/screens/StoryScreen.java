/*
 * Shows the story-mode level map: an OpenGL background with Android buttons laid over it, across
 * two pages of six levels each. The "story_level" preference picks the starting page and decides
 * which buttons are enabled. The GL renderer draws the current page's background, the fires or
 * knight sprites and a page arrow, and after each surface size change it posts a runnable to the
 * UI thread that repositions the buttons. The page field is shared by the touch handler, the
 * lifecycle methods and the render thread, so a page flip shows up in the next drawn frame. An
 * enabled button starts PlayScreen with that level, except level 3 without the pro version, which
 * sends the player to StartScreen to buy it.
 */
package com.zendavik.twoplayerbattlefield.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Mesh.PrimitiveType;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Texture.TextureFilter;
import com.zendavik.twoplayerbattlefield.Texture.TextureWrap;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.manager.AppManager;
import com.zendavik.twoplayerbattlefield.models.Fire;
import com.zendavik.util.ExceptionHandler;
import com.zendavik.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StoryScreen extends Activity {

	/**
	 * Surface whose Renderer draws the map; it is paused and resumed together with this activity.
	 */
	private GLSurfaceView mGLView;

	// Screen Stats
	int wWidth, wHeight;

	// Settings
	SharedPreferences preferences;
	/**
	 * Shared editor that both help dialogs use to save their show-again checkbox.
	 */
	SharedPreferences.Editor editor;
	private AdView adView;

	/**
	 * Button anchor points in GL coordinates (-1..1, y pointing up); indices 0-5 belong to page 0
	 * and 6-11 to page 1, so button ordinal lvl maps to index lvl + page * 6.
	 */
	ArrayList<Vector> levels = new ArrayList<Vector>();
	/**
	 * Animation state per fire, indexed by level number in drawFire, so it must hold at least six
	 * entries.
	 */
	ArrayList<Fire> fires = new ArrayList<Fire>();
	/**
	 * Current map page, 0 or 1; written on the UI thread and read on every frame by the render
	 * thread.
	 */
	int page = 0;
	/**
	 * Set from AppManager.isProVersion; when true no ad is requested and level 3 starts a game
	 * instead of the unlock screen.
	 */
	boolean adfree = false;

	/**
	 * Created on the main thread, so runnables the renderer posts through it run where views may
	 * be touched.
	 */
	Handler handler;
	float touchX, touchY;
	boolean gotTree = false;
	/**
	 * Highest unlocked level index; setViewPosition enables only buttons at or below it.
	 */
	int myLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed for every thread of the process, not just this activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		// Fullscreen is the default when the preference was never set.
		Refer.setFullscreen(getWindow(), preferences.getBoolean("fullscreen", true));

		setContentView(R.layout.layout_storyscreen);

		// Read Window Width Height
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Display size, used for layout and touch mapping until onSurfaceChanged replaces it with
		// the GL surface size.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		wHeight = displaymetrics.heightPixels;
		wWidth = displaymetrics.widthPixels;

		mGLView = (GLSurfaceView) findViewById(R.id.glSurface);
		// Renderer callbacks run on the GL thread, not the UI thread.
		mGLView.setRenderer(new Renderer());

		initAds();

		// Players past level 5 open on the second page, e.g. story_level 7 gives page 1.
		myLevel = preferences.getInt("story_level", 0);
		if (myLevel > 5) {
			page = 1;
		}

		fires.add(new Fire());
		fires.add(new Fire());
		fires.add(new Fire());
		fires.add(new Fire());
		fires.add(new Fire());
		fires.add(new Fire());
		fires.add(new Fire());
		fires.add(new Fire());
		fires.add(new Fire());

		// Page 0 anchors; the button is drawn 0.1 below each point and the fire 0.125 above it.
		levels.add(new Vector(-0.61f, 0.62f, 0));
		levels.add(new Vector(0.59f, 0.47f, 1));
		levels.add(new Vector(-0.64f, 0.2f, 2));
		levels.add(new Vector(0.6f, -0.22f, 3));
		levels.add(new Vector(-0.5f, -0.3f, 4));
		levels.add(new Vector(0.18f, -0.75f, 5));

		// Page 1 anchors for levels 6-11, where the knight sprites are drawn.
		levels.add(new Vector(-0.01f, 0.55f, 6));
		levels.add(new Vector(0.6f, 0.28f, 6));
		levels.add(new Vector(-0.53f, 0.14f, 6));
		levels.add(new Vector(0.5f, -0.04f, 6));
		levels.add(new Vector(-0.54f, -0.48f, 6));
		levels.add(new Vector(0.7f, -0.8f, 6));

		handler = new Handler();
	}

	private void initAds() {
		adView = (AdView) findViewById(R.id.adView);

		adfree = AppManager.isProVersion(this);
		if (!adfree) {
			AdRequest adRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_MALE).build();
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read so progress made in PlayScreen counts on return; the page only moves forward to
		// 1 here, never back to 0.
		myLevel = preferences.getInt("story_level", 0);
		if (myLevel > 5) {
			page = 1;
		}

		// Shows the help dialog for whichever page is now current.
		showInfoDialog();

		mGLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		gotTree = false;
	}

	/**
	 * Places the six layout buttons over the current page's anchors, rebinding their level, icon,
	 * label and click target; runs after each surface size change and after each page flip.
	 */
	public void setButtonsPosition() {
		setViewPosition((Button) findViewById(R.id.btnStory1), 0);
		setViewPosition((Button) findViewById(R.id.btnStory2), 1);
		setViewPosition((Button) findViewById(R.id.btnStory3), 2);
		setViewPosition((Button) findViewById(R.id.btnStory4), 3);
		setViewPosition((Button) findViewById(R.id.btnStory5), 4);
		setViewPosition((Button) findViewById(R.id.btnStory6), 5);
	}

	/**
	 * The dialog shows only while its page's preference is true, and it defaults to true, so a
	 * first visit always shows it.
	 */
	private void showInfoDialog() {
		if (page == 0) {
			if (preferences.getBoolean("show_storyhelp_on_startup", true)) {
				showOrcishForhillsDialog();
			}
		} else if (page == 1){
			if (preferences.getBoolean("show_storyhelp2_on_startup", true)) {
				showOrcishMountainsDialog();
			}
		}
	}

	/**
	 * Converts the anchor to pixel margins: x of -1..1 becomes 0..wWidth, and y is negated because
	 * screen y grows downward. Example with 480x800 and a 100x60 button at level 0: left =
	 * (int)(240 + 240 * -0.61) - 50 = 93 - 50 = 43, and top = (int)(400 + 400 * -0.52) - 30 = 192
	 * - 30 = 162. Before the first layout pass getWidth and getHeight return 0, so the button's
	 * corner rather than its centre lands on the point.
	 */
	public void setViewPosition(Button view, int lvl) {
		final int level = lvl + page * 6;
		Vector vector = levels.get(level);
		float x = vector.x;
		float y = vector.y - 0.1f;
		int vWidth = view.getWidth();
		int vHeight = view.getHeight();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (wWidth / 2 + wWidth / 2 * x) - vWidth / 2;
		params.topMargin = (int) (wHeight / 2 + wHeight / 2 * (-1 * y)) - vHeight / 2;
		view.setLayoutParams(params);
		// E.g. with myLevel 2, levels 0-2 are clickable and the rest are shown disabled.
		view.setEnabled(level <= myLevel);
		// Levels 0-5 and 11 get a left icon with 10 px padding; every other level clears both,
		// because the button objects are reused across pages.
		if (level == 0) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aura_sword3, 0, 0, 0);
			view.setCompoundDrawablePadding(10);
		} else if (level == 1) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aura_lifesteal3, 0, 0, 0);
			view.setCompoundDrawablePadding(10);
		} else if (level == 2) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aura_life2, 0, 0, 0);
			view.setCompoundDrawablePadding(10);
		} else if (level == 3) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aura_armor3, 0, 0, 0);
			view.setCompoundDrawablePadding(10);
		} else if (level == 4) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aura_armor2b, 0, 0, 0);
			view.setCompoundDrawablePadding(10);
		} else if (level == 5) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aura_sword4, 0, 0, 0);
			view.setCompoundDrawablePadding(10);
		} else if (level == 11) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.creep_stoneknight, 0, 0, 0);
			view.setCompoundDrawablePadding(10);
		} else {
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			view.setCompoundDrawablePadding(0);
		}

		// The listener captures the absolute level, so it is replaced each time the page changes.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Level 3 is gated behind the pro version.
				if (level == 3 && !adfree) {
					try {
						switch (1){
						case 1: // Original, own unlocking screen
							// Opens StartScreen in buy mode and closes this screen.
							Intent i = new Intent(StoryScreen.this, StartScreen.class);
							i.putExtra(StartScreen.EXTRA_BUY_PRO_VERSION, true);
							startActivity(i);
							finish();
							break;
						case 2: // Amazon, direct amazon link
							Intent goToMarket = new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse("amzn://apps/android?s=Orc%20Genocide%20Pro"));
							goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(goToMarket);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// Starts the story game with the absolute level index; this activity stays
					// underneath, so onResume reloads progress when play ends.
					Intent i = new Intent(StoryScreen.this, PlayScreen.class);
					// story game mode
					i.putExtra(PlayScreen.EXTRA_GAMEMMODE, Refer.STORY);
					i.putExtra(PlayScreen.EXTRA_LEVEL, level);
					startActivity(i);
					Logger.track(StoryScreen.this, "Game-Story-Level-"+level);
				}
			}
		});
		// The unlock label appears only when level 3 is the current frontier and the pro version
		// is absent.
		if (level == myLevel && level == 3 && !adfree) {
			view.setText(R.string.unlock);
		} else {
			view.setText(R.string.fight);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu_arcade, menu);

		return true;
	}

	/**
	 * Help goes through showInfoDialog, so it shows nothing for a page whose show-again box was
	 * unchecked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help:
			showInfoDialog();
			break;
		}

		return true;
	}

	/**
	 * Help dialog for page 0. Only the fight button saves the checkbox state; closing the dialog
	 * any other way leaves the preference unchanged.
	 */
	private void showOrcishForhillsDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);

		dialog.setCancelable(true);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_story_info);

		final CheckBox ckbShowagain = (CheckBox) dialog.findViewById(R.id.checkBox1);
		ckbShowagain.setChecked(preferences.getBoolean("show_storyhelp_on_startup", true));

		Button btn = (Button) dialog.findViewById(R.id.btnStoryFight);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				editor.putBoolean("show_storyhelp_on_startup", ckbShowagain.isChecked());
				editor.commit();
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Same as the page 0 dialog, but with the mountain layout and its own preference key.
	 */
	private void showOrcishMountainsDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);

		dialog.setCancelable(true);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_story_info_mountains);

		final CheckBox ckbShowagain = (CheckBox) dialog.findViewById(R.id.checkBox1);
		ckbShowagain.setChecked(preferences.getBoolean("show_storyhelp2_on_startup", true));

		Button btn = (Button) dialog.findViewById(R.id.btnStoryFight);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				editor.putBoolean("show_storyhelp2_on_startup", ckbShowagain.isChecked());
				editor.commit();
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Posted from onSurfaceChanged so the button layout runs on the UI thread with the new size.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			setButtonsPosition();
		}
	};

	boolean isTouched = false;
	/**
	 * Time of the last page flip; flips are ignored within 1000 ms of it, and of the activity's
	 * creation.
	 */
	long lastChoose = System.currentTimeMillis();

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// DOWN and MOVE keep isTouched set while the finger stays down; UP clears it.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			touchX = (int) event.getX(0);
			touchY = (int) event.getY(0);
			isTouched = true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouched = false;
		}

		if (isTouched) {
			float gltouchx = 0, gltouchy = 0;

			// Each pass overwrites the result, so the last pointer decides. Example on 480x800:
			// pixel (444, 746) gives -1 + 444/480 * 2 = 0.85 and 1 - 746/800 * 2 = -0.865, the
			// centre of the page 0 arrow.
			for (int i = 0; i < event.getPointerCount(); i++) {
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);
				gltouchx = -1 + x / (float) wWidth * 2;
				gltouchy = 1 - y / (float) wHeight * 2;
			}

			switch (page) {
			case 0:
				// Page 0 arrow sits bottom-right, where drawArrow puts it; the 1 s wait stops a
				// held finger, which keeps sending MOVE events, from flipping the page back and
				// forth.
				if (iconTouch(new Vector(new Vector(0.85f, -0.865f, 0)), gltouchx, gltouchy)&& System.currentTimeMillis() - lastChoose > 1000) {
					page = 1;
					lastChoose = System.currentTimeMillis();
					setButtonsPosition();
					showInfoDialog();
				}
				break;
			case 1:
				// Page 1 arrow sits top-left.
				if (iconTouch(new Vector(new Vector(-0.85f, 0.61f, 0)), gltouchx, gltouchy)&& System.currentTimeMillis() - lastChoose > 1000) {
					page = 0;
					lastChoose = System.currentTimeMillis();
					setButtonsPosition();
					showInfoDialog();
				}
				break;
			}
		}
		try {
			// Blocks the UI thread for 30 ms on each touch event, so MOVE events are handled at
			// most about 33 times a second.
			Thread.sleep(30);
		} catch (Exception e) {
		}

		return true;
	}

	/**
	 * Square hit box, 0.1 GL units to each side of the centre with open bounds, checked without
	 * the aspect scaling used on the drawn quad.
	 */
	private boolean iconTouch(Vector v, float x, float y) {
		if (x > v.x - 0.1f && x < v.x + 0.1f && y > v.y - 0.1f && y < v.y + 0.1f) {
			return true;
		}
		return false;
	}

	/**
	 * Builds all meshes and textures when the surface is created, tracks the surface size, and
	 * each frame draws the page chosen by the outer page field, then measures the frame time.
	 */
	class Renderer implements GLSurfaceView.Renderer {
		// Meshes
		Mesh backgroundMesh;
		Mesh quadMesh;
		Mesh knightMesh;
		Mesh fireMesh;
		Mesh fightMesh;
		// Texture
		Texture backgroundTexture;
		Texture wordTexture;
		Texture fireTexture;
		Texture storyTexture;
		Texture arrowTexture;
		/**
		 * Seconds between the last two frames; stays 0 until a second frame has run.
		 */
		float delta = 0;
		long lastFrame = 0;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Background
			backgroundMesh = new Mesh(gl, 8, false, true, false);
			backgroundMesh.texCoord(0, 0);
			backgroundMesh.vertex(-1, 1, 0);
			backgroundMesh.texCoord((float) 480 / 1024, 0);
			backgroundMesh.vertex(1, 1, 0);
			backgroundMesh.texCoord((float) 480 / 1024, (float) 800 / 1024);
			backgroundMesh.vertex(1, -1, 0);
			backgroundMesh.texCoord(0, (float) 800 / 1024);
			backgroundMesh.vertex(-1, -1, 0);

			backgroundMesh.texCoord((float) 480 / 1024, 0);
			backgroundMesh.vertex(-1, 1, 0);
			backgroundMesh.texCoord((float) 960 / 1024, 0);
			backgroundMesh.vertex(1, 1, 0);
			backgroundMesh.texCoord((float) 960 / 1024, (float) 800 / 1024);
			backgroundMesh.vertex(1, -1, 0);
			backgroundMesh.texCoord((float) 480 / 1024, (float) 800 / 1024);
			backgroundMesh.vertex(-1, -1, 0);

			// Multiplying y by width/height keeps quads square on screen: at 480x800 the scale is
			// 0.6, so a 0.1 half-width spans 24 px and 0.06 of half-height also spans 24 px.
			float scale = (float)wWidth/(float)wHeight;
			quadMesh = new Mesh(gl, 4, false, true, false);
			quadMesh.texCoord(0, 0);
			quadMesh.vertex(-0.1f, 0.1f*scale, 0);
			quadMesh.texCoord(1, 0);
			quadMesh.vertex(0.1f, 0.1f*scale, 0);
			quadMesh.texCoord(1, 1);
			quadMesh.vertex(0.1f, -0.1f*scale, 0);
			quadMesh.texCoord(0, 1);
			quadMesh.vertex(-0.1f, -0.1f*scale, 0);

			// Shows the 256x256 cell in the bottom-left corner of the story texture.
			knightMesh = new Mesh(gl, 4, false, true, false);
			knightMesh.texCoord(0, (float) 768 / 1024);
			knightMesh.vertex(-0.1f, 0.1f*scale, 0);
			knightMesh.texCoord((float) 256 / 1024, (float) 768 / 1024);
			knightMesh.vertex(0.1f, 0.1f*scale, 0);
			knightMesh.texCoord((float) 256 / 1024, 1);
			knightMesh.vertex(0.1f, -0.1f*scale, 0);
			knightMesh.texCoord(0, 1);
			knightMesh.vertex(-0.1f, -0.1f*scale, 0);

			// Sixteen 4-vertex frames from a 4x4 grid of 256 px cells; frame y*4+x starts at
			// vertex (y*4+x)*4, and its u coordinates run right to left, so each frame is mirrored
			// horizontally.
			fireMesh = new Mesh(gl, 64, false, true, false);
			for (int y = 0; y < 4; y++) {
				for (int x = 0; x < 4; x++) {
					fireMesh.texCoord((float) 256 / 1024 + (float)x*(256f/1024f), (float) (y * 256) / 1024);
					fireMesh.vertex(-0.25f, 0.25f*scale, 0);
					fireMesh.texCoord((float)x*(256f/1024f), (float) (y * 256) / 1024);
					fireMesh.vertex(0.25f, 0.25f*scale, 0);
					fireMesh.texCoord((float)x*(256f/1024f), (float) (256 + y * 256) / 1024);
					fireMesh.vertex(0.25f, -0.25f*scale, 0);
					fireMesh.texCoord((float) 256 / 1024 + (float)x*(256f/1024f), (float) (256 + y * 256) / 1024);
					fireMesh.vertex(-0.25f, -0.25f*scale, 0);
				}
			}

			// Picks a 512x128 texel strip: with x = 1 and y = 14, u runs 0.5 to 1.0 and v runs
			// 896/1024 to 1.0.
			int x = 1;
			int y = 14;
			fightMesh = new Mesh(gl, 4, false, true, false);
			fightMesh.texCoord((float)x*(256f/1024f)*2, (float) (y * 64) / 1024);
			fightMesh.vertex(-0.4f, 0.1f*scale, 0);
			fightMesh.texCoord(512f/1024f + (float)x*(256f/1024f)*2, (float) (y * 64) / 1024);
			fightMesh.vertex(0.4f, 0.1f*scale, 0);
			fightMesh.texCoord(512f/1024f + (float)x*(256f/1024f)*2, (float) (128 + y * 64) / 1024);
			fightMesh.vertex(0.4f, -0.1f*scale, 0);
			fightMesh.texCoord((float)x*(256f/1024f)*2, (float) (128 + y * 64) / 1024);
			fightMesh.vertex(-0.4f, -0.1f*scale, 0);

			// Textures
			try {
				// Each bitmap is recycled right after upload; an IOException skips every texture
				// after the failing one, leaving it null.
				Bitmap bmp = BitmapFactory.decodeStream(getAssets().open("menu_story.jpg"));
				backgroundTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bmp.recycle();
				bmp = BitmapFactory.decodeStream(getAssets().open("words.png"));
				wordTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bmp.recycle();
				bmp = BitmapFactory.decodeStream(getAssets().open("fire.png"));
				fireTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bmp.recycle();
				bmp = BitmapFactory.decodeStream(getAssets().open("princesses.png"));
				storyTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bmp.recycle();
				bmp = BitmapFactory.decodeStream(getAssets().open("gui_arrow.png"));
				arrowTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bmp.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// Later touch mapping and button layout use this surface size instead of the display
			// size.
			gl.glViewport(0, 0, w, h);
			wWidth = w;
			wHeight = h;
			handler.post(runnable);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glEnable(GL10.GL_TEXTURE_2D);

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glEnable(GL10.GL_TEXTURE_2D);

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();

			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// The page is read once per frame, so a flip from the UI thread shows on the next
			// frame.
			switch (page) {
			case 0: // Orchish Uplands

				backgroundTexture.bind();
				backgroundMesh.render(PrimitiveType.TriangleFan, 0, 4);

				fireTexture.bind();
				// Fires at the six page 0 anchors, indexed 0-5 into fires.
				for (int z = 0; z < 6; z++) {
					Vector l = levels.get(z);
					drawLevel(gl, l.x, l.y, z);
				}

				drawArrow(gl,0.85f,-0.865f);

				break;
			case 1:

				backgroundTexture.bind();
				backgroundMesh.render(PrimitiveType.TriangleFan, 4, 4);

				storyTexture.bind();
				// Knights at the page 1 anchors, indices 6 to the end of the list.
				for (int z = 6; z < levels.size(); z++) {
					Vector l = levels.get(z);
					drawKnight(gl, l.x, l.y, z);
				}

				drawArrow(gl,-0.85f,0.61f);
				break;
			}

			// Measured after drawing, so fires updated during a frame use the interval of the
			// frame before.
			long currentFrameStart = System.nanoTime();
			if (lastFrame != 0) {
				delta = (currentFrameStart - lastFrame) / 1000000000.0f;
			}
			lastFrame = currentFrameStart;
		}

		private void drawArrow(GL10 gl, float x, float y) {
			arrowTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			gl.glScalef(1, 1, 1);
			// Identifies the page 1 arrow by its exact x literal and turns it 180 degrees to point
			// the other way.
			if(x==-0.85f){
				gl.glRotatef(180,0,0,1);
			}
			quadMesh.render(PrimitiveType.TriangleFan);
			gl.glPopMatrix();
		}

		private void drawLevel(GL10 gl, float x, float y, int level) {
			drawFire(gl, x, y, level);
		}

		private void drawFire(GL10 gl, float x, float y, int id) {
			Fire f = fires.get(id);
			fireTexture.bind();
			gl.glPushMatrix();
			// Raises the fire 0.125 above its anchor, over the button placed 0.1 below it.
			gl.glTranslatef(x, 0.125f + y, 0);
			// getMeshId selects the animation frame and must stay in 0..15, the sixteen frames in
			// fireMesh.
			fireMesh.render(PrimitiveType.TriangleFan, f.getMeshId() * 4, 4);
			gl.glPopMatrix();
			// Advances the animation after drawing, so the new frame appears on the next draw.
			f.update(delta);
		}

		private void drawKnight(GL10 gl, float x, float y, int level) {
			storyTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			knightMesh.render(PrimitiveType.TriangleFan);
			gl.glPopMatrix();
		}
	}
}
