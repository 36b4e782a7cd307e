/*
 * Runs one match of a two-player lane battle drawn on a GLSurfaceView. onCreate reads the game
 * mode, level, difficulty and fog flag from the launching intent, and initGame builds both Players
 * and the start state for that mode. From then on the nested Renderer drives the game: each frame
 * it measures the elapsed time and calls simulate, which advances buildings, towers, creeps,
 * shots, the CPU opponent, the wave script or the story script, and then it draws every list.
 * Touches arrive on the UI thread in onTouchEvent and change the same lists, and both sides hold
 * the PlayScreen lock while they run. The refer object carries the state both threads share: run,
 * pause or finish mode, the open dialog number, timers and statistics. End-of-game dialogs reach
 * the UI thread through fhandler after the render thread has written a screenshot.
 */
package com.zendavik.twoplayerbattlefield.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Achiev;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Texture.TextureFilter;
import com.zendavik.twoplayerbattlefield.Texture.TextureWrap;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.manager.AppManager;
import com.zendavik.twoplayerbattlefield.models.Blood;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.Explosion;
import com.zendavik.twoplayerbattlefield.models.Fog;
import com.zendavik.twoplayerbattlefield.models.Princess;
import com.zendavik.twoplayerbattlefield.models.ShopItem;
import com.zendavik.twoplayerbattlefield.models.Shot;
import com.zendavik.twoplayerbattlefield.models.Tower;
import com.zendavik.twoplayerbattlefield.models.UndeadGuard;
import com.zendavik.util.Utils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Game screen for one match: dialogs, option menu handling, touch handling of the battlefield
 * and the shops, sharing of the victory screen, and the story levels, each a princess plus a
 * list of buildings, towers and auras. Each dialog sets refer.mode to mPause while it is open
 * and writes its own number into refer.dialog (5 for end-of-game dialogs, 2 for help, 6 for
 * options). Closing a dialog sets them back to mRunning and 0.
 */
public class PlayScreen extends GameActivity {

	/**
	 * Keys for the intent extras read in onCreate. A missing gamemode extra falls back to
	 * Refer.CPU and a missing level extra falls back to 0, so a plain launch starts a CPU match.
	 */
	static final String EXTRA_GAMEMMODE = "gamemode";
	static final String EXTRA_LEVEL = "level";

	/**
	 * Log tag that updateFPS uses when it reports frame counts.
	 */
	String TAG = "Orc Genocide";

	/**
	 * Explosion effects. Bomb creeps add one each time they land a hit, updateExplosions advances
	 * them and drops finished ones after its loop, and drawExplosions renders them from the
	 * explosion atlas.
	 */
	ArrayList<Explosion> explosions = new ArrayList<Explosion>();

	/**
	 * Creep-spawning structures of both players on the grid. fieldsFree and getBuildingObject
	 * search this list by cell (x, y), updateBuildings spawns creeps from it and removes destroyed
	 * entries, and restart clears it.
	 */
	ArrayList<Building> buildings = new ArrayList<Building>();
	/**
	 * Defensive towers of both players. They share the grid with buildings, so a cell holding a
	 * tower is not free to build on. updateTower fires shots from them and removes destroyed ones.
	 */
	ArrayList<Tower> towers = new ArrayList<Tower>();
	/**
	 * Every living creep of both sides, including released wave and stone knight creeps.
	 * updateCreeps walks it backwards because it removes dead creeps and appends split stone
	 * knights while it iterates.
	 */
	ArrayList<Creep> creeps = new ArrayList<Creep>();
	/**
	 * The list is typed Object: waves put Creeps here, and a story level Buildings, Towers and
	 * Auras. Code that reads it has to check the type of each entry before using it. Entries stay
	 * in the order they were added.
	 */
	ArrayList<Object> level = new ArrayList<Object>();
	/**
	 * Index 0 is the player who touches the lower half of the screen, index 1 the upper-half or
	 * CPU player. The same ids index refer's per-player statistics arrays and are stored as owner
	 * in buildings, towers and creeps.
	 */
	ArrayList<Player> players = new ArrayList<Player>();
	/**
	 * Blood marks, one added at each creep death. updateBloodbath ages them and drops those that
	 * are gone, and drawBloodbath fades them out in their last unit of lifetime.
	 */
	ArrayList<Blood> bloodbath = new ArrayList<Blood>();
	/**
	 * Projectiles from towers and from dying soulstealers. Each Shot is created with its start
	 * position, target creep and damage; updateShots advances them and removes finished ones.
	 */
	ArrayList<Shot> shots = new ArrayList<Shot>();
	/**
	 * One float[5] row per creep group of the current wave: [0] creeps still alive, [1] wave
	 * texture id, [2] damage, [3] health, [4] alpha used by drawWaveInfo. newWaveinfo rebuilds it,
	 * a kill in updateCreeps lowers [0], and updateWaveInfo fades [4] once [0] reaches 0.
	 */
	ArrayList<float[]> waveinfo = new ArrayList<float[]>();
	/**
	 * Story-mode figure. addStoryLevels replaces it with a fresh Princess for every level build,
	 * and updateStory reads finished, stoneKnight and position to decide the end of a story level.
	 */
	Princess princess = new Princess();

	/**
	 * Pool for short sound effects, created in initSound and released in onDestroy. playSound
	 * passes it the ids stored in the s* fields below.
	 */
	SoundPool sounds;
	// sound ids
	int sCash, sAura, sCollapse, sWorker, sOrc;

	/**
	 * Looping background track. playGameoverSound resets it and loads the game over sound in its
	 * place, onPause pauses it, onResume restarts it when sound is enabled, and onDestroy releases
	 * it.
	 */
	MediaPlayer mediaplayer;

	/**
	 * Shared match state built in onCreate: game mode, level, difficulty, mode (running, paused,
	 * finished), open dialog number, timers and statistics. The UI thread and the render thread
	 * both read and write it.
	 */
	Refer refer;

	/**
	 * Usable window size in pixels from getWindowSize; the height excludes the status bar when not
	 * fullscreen. onTouchEvent divides by these to get GL coordinates, onSurfaceCreated takes the
	 * aspect ratio from them and SavePNG captures this area.
	 */
	int wWidth, wHeight;

	/**
	 * Last touch converted to GL space, x from -1 at the left to 1 at the right and y from -1 at
	 * the bottom to 1 at the top. iconTouch and the options check after the touch loop compare
	 * against these fields.
	 */
	float gltouchx, gltouchy;

	/** Hold a reference to our GLSurfaceView */
	private GLSurfaceView mGLView;
	/**
	 * Render callbacks for mGLView. The instance is created with PlayScreen so onCreate can hand
	 * it to setRenderer.
	 */
	Renderer render = new Renderer();

	/**
	 * Pro version flag read in onCreate. Without it, the story victory dialog's next button on
	 * level 2 closes the activity instead of loading level 3.
	 */
	boolean adfree = false;

	/**
	 * Created while PlayScreen is constructed, so it posts to that thread's looper, the UI thread.
	 * The render thread posts dialog runnables through it because dialogs have to be created on
	 * the UI thread.
	 */
	Handler fhandler = new Handler();

	// Shows the victory dialog after the victory screenshot was saved
	Runnable rVictoryDialog = new Runnable() {
		@Override
		public void run() {
			// In story mode, victory shows the story dialog instead of the normal one.
			if (refer.gamemode == Refer.STORY) {
				showStoryVictoryDialog();
			} else {
				showVictoryDialog();
			}
		}
	};

	/**
	 * Posted by onDrawFrame when player 1 has won. No screenshot is written for a defeat, so it is
	 * posted directly.
	 */
	Runnable rDefeatDialog = new Runnable() {
		@Override
		public void run() {
			showDefeatedDialog();
		}
	};

	/**
	 * Handed to SavePNG for splitscreen matches, so the score dialog opens only after the
	 * screenshot it shares has been written.
	 */
	Runnable rScoreDialog = new Runnable() {
		@Override
		public void run() {
			showSplitscreenScoreDialog();
		}
	};

	/**
	 * Posted once by simulate when the tutorial stage reaches mTutorialStageFinish.
	 */
	Runnable rTutorialFinishDialog = new Runnable() {
		@Override
		public void run() {
			showTutorialFinishDialog();
		}
	};

	/**
	 * Set by ACTION_DOWN and ACTION_MOVE and cleared by ACTION_UP; any other action leaves it as
	 * it was. Only while it is true are the pointers of an event processed.
	 */
	boolean isTouched = false;
	/**
	 * Fullscreen state from the last getWindowSize call. When false, both the window height and
	 * every touch y lose the status bar height, keeping touch mapping and window size in the same
	 * frame.
	 */
	boolean isFullscreen = false;
	/**
	 * Time the building shop last opened. The shop's item loop ignores touches for 400 ms after
	 * it, so the tap that opened the shop cannot also buy the item under the finger.
	 */
	long shopOpenedAt = 0L;

	/**
	 * Builds the match from the launching intent: getExtras() is used without a null check, so the
	 * intent must carry extras. refer must have its mode, level and difficulty before initGame
	 * reads them, and initSound starts the music afterwards. The tutorial opens its start dialog;
	 * other modes open help unless the player turned it off.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adfree = AppManager.isProVersion(this);

		setContentView(R.layout.layout_glsurface);

		mGLView = (GLSurfaceView) findViewById(R.id.glSurface);
		mGLView.setRenderer(render);

		getWindowSize();

		Intent intent = getIntent();
		// Fog is the only value passed to the Refer constructor; game mode, story level and
		// difficulty are written into the new Refer right after, still before initGame runs.
		boolean isFogEnabled = intent.getExtras().getBoolean("fog", false);
		refer = new Refer(isFogEnabled);
		refer.gamemode = intent.getExtras().getInt(EXTRA_GAMEMMODE, Refer.CPU);
		refer.mlevel = intent.getExtras().getInt(EXTRA_LEVEL, 0);
		refer.dif = intent.getExtras().getInt("dif", Refer.EASY);

		// initGame reads refer.gamemode, refer.mlevel and refer.dif, so the three assignments
		// above must stay before this call.
		initGame();
		initSound();

		// game mode 8 is the tutorial
		if (refer.gamemode == Refer.TUTORIAL) {
			showTutorialStartDialog();
		} else if (preferences.getBoolean("show_help_on_startup", true)) {
			showHelpDialog();
		}
	}

	/**
	 * The battlefield is laid out for portrait: player 0 owns the lower half of the screen and
	 * player 1 the upper half, which is how onTouchEvent splits touches.
	 */
	@Override
	public int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * Loads five effects into a pool of at most 10 simultaneous streams and keeps the returned ids
	 * for playSound. The background track is created looping and is started here only when sound
	 * is enabled; otherwise onResume or the options dialog starts it later.
	 */
	private void initSound() {
		sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		sCash = sounds.load(this, R.raw.builded, 1);
		sAura = sounds.load(this, R.raw.aura, 1);
		sCollapse = sounds.load(this, R.raw.collapse, 1);
		sWorker = sounds.load(this, R.raw.ching, 1);
		sOrc = sounds.load(this, R.raw.orc, 1);

		mediaplayer = MediaPlayer.create(PlayScreen.this, R.raw.forest);
		mediaplayer.setVolume(75, 75);
		mediaplayer.setLooping(true);
		if (AppManager.isSoundEnabled(this))
			mediaplayer.start();
	}

	/**
	 * Measures the display in pixels. When the window is not fullscreen the status bar height is
	 * subtracted, and onTouchEvent subtracts the same amount from each touch y, so both measure
	 * from below the status bar. The options dialog calls this again after it changes fullscreen.
	 */
	public void getWindowSize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		wHeight = displaymetrics.heightPixels;
		wWidth = displaymetrics.widthPixels;
		isFullscreen = Refer.isFullscreen(getWindow());
		if (!isFullscreen)
			wHeight -= Refer.getStatusBarHeight(getResources());
	}

	/**
	 * Builds both Players and the start state for the current refer settings. onCreate calls it
	 * once and restart calls it again after clearing the runtime lists, so everything here must be
	 * written afresh: locked content, refer reset, game speed, fog, difficulty and each mode's
	 * lives, money, towers and level script.
	 */
	private void initGame() {
		{ // SET UP PLAYERS WITH THEIR LOCKED CREATURES AND UPGRADES
			// Both players get the same lock arrays. The achievement-based arrays are used in all
			// modes but splitscreen; the _all arrays start fully unlocked and replace them in
			// splitscreen, where unlocks do not apply.
			boolean[] lockedlistCreeps = { false, false, false, false, false, false,
					false, false, false, };
			boolean[] lockedlistCreeps_all = { false, false, false, false, false,
					false, false, false, false, };
			{ // lock creatures that are not unlocked yet

				if (!preferences.getBoolean("achievement_creep_bloodhunter", false))
					lockedlistCreeps[Creep.BLOODHUNTER] = true;
				if (!preferences.getBoolean("achievement_creep_draco", false))
					lockedlistCreeps[Creep.DRACO] = true;
				if (!preferences.getBoolean("achievement_creep_soulstealer", false))
					lockedlistCreeps[Creep.SOULSTEALER] = true;
				if (!preferences.getBoolean("achievement_aura_stoneknight", false))
					lockedlistCreeps[Creep.STONEKNIGHT] = true;
				// Unlike the others, this lookup defaults to true, so the catapult is unlocked
				// unless the preference was explicitly stored as false.
				if (!preferences.getBoolean("achievement_creep_catapult", true))
					lockedlistCreeps[Creep.CATAPULT] = true;
			}
			// Eighteen upgrade slots. In the normal list, slots 2, 4, 7, 8, 11, 13 and 16 stay
			// locked until their achievement preference is set; in the splitscreen list only slot
			// 8 can be locked.
			boolean[] lockedlistAura = new boolean[18];
			boolean[] lockedlistAura_all = new boolean[18];
			for (int i = 0; i < 18; i++) {
				lockedlistAura[i] = false;
				if ((i == 2 && !preferences.getBoolean("achievement_aura_armor3", false))
						|| (i == 4 && !preferences.getBoolean("achievement_aura_armor2b", false))
						|| (i == 7 && !preferences.getBoolean("achievement_aura_sword3", false))
						|| (i == 8 && !preferences.getBoolean("achievement_aura_sword4", false))
						|| (i == 11 && !preferences.getBoolean("achievement_aura_lifesteal3", false))
						|| (i == 13 && !preferences.getBoolean("achievement_aura_life2", false))
						|| (i == 16 && !preferences.getBoolean("achievement_aura_range2", false)))
					lockedlistAura[i] = true;
				lockedlistAura_all[i] = false;
				if (i == 8)
					lockedlistAura_all[i] = !preferences.getBoolean("achievement_aura_sword4", false);
			}
			// game mode 1 is splitscreen
			if (refer.gamemode == Refer.SPLITSCREEN) {

				// This assigns the array itself, not a copy, so the splitscreen settings below
				// overwrite lockedlistCreeps_all. Locks that came from achievements are discarded,
				// and the splitscreen toggles decide every creature slot.
				lockedlistCreeps = lockedlistCreeps_all;
				lockedlistCreeps[Creep.FOOTMAN] = !AppManager.isFootmanEnabledForSplitscreen(this);
				lockedlistCreeps[Creep.TANK] = !AppManager.isTankEnabledForSplitscreen(this);
				lockedlistCreeps[Creep.RANGE] = !AppManager.isRangeEnabledForSplitscreen(this);
				lockedlistCreeps[Creep.DRACO] = !AppManager.isDracoEnabledForSplitscreen(this);
				lockedlistCreeps[Creep.BOMB] = !AppManager.isBombardianEnabledForSplitscreen(this);
				lockedlistCreeps[Creep.STONEKNIGHT] = !AppManager.isStoneKnightEnabledForSplitscreen(this);
				lockedlistCreeps[Creep.SOULSTEALER] = !AppManager.isSoulstealerEnabledForSplitscreen(this);
				lockedlistCreeps[Creep.BLOODHUNTER] = !AppManager.isBloodhunterEnabledForSplitscreen(this);
				lockedlistCreeps[Creep.CATAPULT] = !AppManager.isCatapultEnabledForSplitscreen(this);

				// Splitscreen upgrades use the array in which only slot 8 may be locked, so most
				// achievement locks do not reach splitscreen either.
				lockedlistAura = lockedlistAura_all;
			}
			// Undead guards and towers are switched from preferences only in splitscreen; other
			// modes keep the values refer holds.
			if (refer.gamemode == Refer.SPLITSCREEN) {
				refer.undeadguards = preferences.getBoolean(Refer.prefUndead, Refer.startUndeadDefault);
				refer.towers = preferences.getBoolean(Refer.prefTowers, Refer.startTowersDefault);
			}
			// This runs after the splitscreen branch, so in waves mode the bomb slot and upgrade 17
			// stay locked whatever the other rules said.
			if (refer.gamemode == Refer.WAVES) {
				lockedlistCreeps[Creep.BOMB] = true;
				lockedlistAura[17] = true;
			}

			// Player 0 and player 1 are built from the same two lock arrays, so they start with
			// the same creatures and upgrades available.
			players.add(new Player(0, lockedlistCreeps, lockedlistAura));
			players.add(new Player(1, lockedlistCreeps, lockedlistAura));
		}
		// Resets refer after both players exist and before the game speed, fog and difficulty
		// values below are written into it.
		refer.reset();
		// GET SPEED PREFERENCE AND SET INGAME SPEED
		int speedSteps = preferences.getInt("speed_step", 2);
		// Maps the stored step to a speed multiplier: step 0 gives 0.5, the default step 2 gives
		// 1.0, and step 6, the seek bar maximum, gives 2.0. simulate multiplies every frame delta
		// by it.
		refer.gameSpeed = 0.5f + speedSteps * 0.25f;

		if (refer.isFogEnabled())
			refer.addFog();
		// SETS PLAYERSTATS ACCORDING TO DIFFICULTY
		switch (refer.dif) {
		case Refer.EASY:
			players.get(1).money -= 2;
			break;
		case Refer.NORMAL:
			players.get(1).level[Aura.damage] = 1;
			players.get(1).level[Aura.armor1] = 1;
			break;
		case Refer.HARD:
			players.get(1).money += 2;
			players.get(1).level[Aura.damage] = 1;
			players.get(1).level[Aura.armor1] = 1;
			players.get(0).lives = 1;
			break;
		}

		// SETS UP THE GAME MODE SPECIFIC START STATE
		if (refer.isWaveMode()) {
			Player p = players.get(1);
			p.workers.clear();
			towers.add(new Tower(0.5f, 17, 2, p.id));
			towers.add(new Tower(1.5f, 17, 2, p.id));
			towers.add(new Tower(6.5f, 17, 2, p.id));
			towers.add(new Tower(7.5f, 17, 2, p.id));
			players.get(1).lives = 99999;
			players.get(0).lives = 10;
			level.clear();
			addWaves();
		} else if (refer.gamemode == Refer.STORY) {
			Player p = players.get(1);
			p.workers.clear();
			towers.add(new Tower(3, 14, 3, p.id));
			towers.add(new Tower(5, 14, 3, p.id));
			players.get(1).lives = 99999;
			players.get(0).lives = 5;

			players.get(0).money += 2;

			level.clear();
			addStoryLevels(refer.mlevel);
		} else if (refer.gamemode == Refer.SPLITSCREEN) {
			players.get(0).lives = players.get(1).lives = preferences
					.getInt(Refer.prefLife, Refer.startLifesDefault);
			players.get(0).money = players.get(1).money = preferences
					.getInt(Refer.prefMoney, Refer.startMoneyDefault);
			for (int i = 1; i < preferences.getInt(Refer.prefWorkers, Refer.startWorkersDefault); i++) {
				players.get(0).newWorker();
				players.get(1).newWorker();
			}
		}

		else if (refer.gamemode == Refer.TUTORIAL) {
			players.get(0).money = 13;
			refer.playTime = 3;
		}
	}

	/**
	 * Clears the runtime lists and players, then rebuilds through initGame. The render thread
	 * calls it when restartFlag is set, while it holds the PlayScreen lock; the options restart
	 * button and the tutorial finish dialog call it directly on the UI thread.
	 */
	private void restart() {
		buildings.clear();
		creeps.clear();
		shots.clear();
		towers.clear();
		bloodbath.clear();
		explosions.clear();
		players.clear();

		initGame();
	}

	/**
	 * Fills level with the script of one story level. updateStory only ever looks at level.get(0),
	 * so entries are released strictly in list order: an entry whose start time has passed still
	 * waits behind an earlier entry with a later time. All structures here are created for owner
	 * 1.
	 */
	private void addStoryLevels(int mlevel) {
		// A fresh Princess for each build, so a restart or next level starts her again.
		// princess.level copies refer.mlevel, which is the value initGame passes in as the
		// argument.
		princess = new Princess();
		princess.level = refer.mlevel;
		switch (mlevel) {
		// Levels 0 to 5 each give the princess a name for the victory text; levels 6 to 11 set
		// stoneKnight instead and assign no name, and the victory dialog then shows the stone
		// knight text.
		case 0:// Amirea
			princess.name = "Amirea";
			level.add(new Building(2, 16, 0, 1, 10));
			level.add(new Building(6, 16, 0, 1, 25));
			level.add(new Building(1, 15, 0, 1, 50));
			level.add(new Building(1, 16, 0, 1, 50));
			level.add(new Building(3, 13, 1, 1, 80));
			level.add(new Building(5, 13, 1, 1, 80));
			level.add(new Aura(Aura.armor1, 90));
			level.add(new Aura(Aura.damage, 90));
			level.add(new Tower(2,12,0,1,100));
			level.add(new Tower(4,12,0,1,100));
			level.add(new Tower(6,12,0,1,100));
			level.add(new Aura(Aura.damage, 130));
			level.add(new Aura(Aura.armor1, 130));
			level.add(new Aura(Aura.damage, 150));
			level.add(new Aura(Aura.lifesteal, 170));
			level.add(new Aura(Aura.lifesteal, 190));
			level.add(new Building(7, 15, 0, 1, 255));
			level.add(new Building(7, 16, 0, 1, 255));
			break;
		case 1:// Snowdea
			princess.name = "Snowdea";
			level.add(new Aura(Aura.damage, 10));
			level.add(new Building(2,16,0,1,20));
			level.add(new Building(2,15,0,1,20));
			level.add(new Building(2,14,0,1,20));
			level.add(new Building(2,13,0,1,20));
			level.add(new Building(2,12,0,1,20));
			level.add(new Building(6,16,0,1,55));
			level.add(new Building(6,15,0,1,55));
			level.add(new Building(6,14,0,1,55));
			level.add(new Building(6,13,0,1,55));
			level.add(new Building(6,12,0,1,55));
			level.add(new Building(3,13,4,1,60));
			level.add(new Building(4,13,4,1,60));
			level.add(new Building(5,13,4,1,60));
			level.add(new Tower(3,12,0,1,100));
			level.add(new Tower(4,12,0,1,100));
			level.add(new Tower(5,12,0,1,100));
			level.add(new Aura(Aura.damage, 130));
			level.add(new Aura(Aura.armor1, 130));
			level.add(new Building(0, 16, 1, 1, 140));
			level.add(new Building(8, 16, 1, 1, 140));
			level.add(new Aura(Aura.damage, 150));
			level.add(new Aura(Aura.lifesteal, 170));
			level.add(new Aura(Aura.lifesteal, 190));
			level.add(new Building(0, 15, 1, 1, 200));
			level.add(new Building(8, 15, 1, 1, 200));
			break;
		case 2: // Jahzerea
			princess.name = "Jahzerea";
			level.add(new Building(2,16,2,1,15));
			level.add(new Building(2,15,1,1,15));
			level.add(new Building(2,14,1,1,15));
			level.add(new Building(6,16,2,1,25));
			level.add(new Building(6,15,1,1,25));
			level.add(new Building(6,14,1,1,25));
			level.add(new Building(3,13,0,1,45));
			level.add(new Building(4,13,0,1,45));
			level.add(new Building(5,13,0,1,45));
			level.add(new Tower(0,13,0,1,100));
			level.add(new Tower(1,13,0,1,100));
			level.add(new Tower(7,13,0,1,100));
			level.add(new Tower(8,13,0,1,100));
			level.add(new Building(1,16,4,1,65));
			level.add(new Building(1,15,5,1,65));
			level.add(new Building(1,14,1,1,65));
			level.add(new Building(7,16,4,1,85));
			level.add(new Building(7,15,5,1,85));
			level.add(new Building(7,14,1,1,85));
			level.add(new Building(0,16,2,1,115));
			level.add(new Building(0,15,1,1,115));
			level.add(new Building(0,14,1,1,115));
			level.add(new Building(0,16,2,1,155));
			level.add(new Building(0,15,1,1,155));
			level.add(new Building(0,14,1,1,155));
			break;
		case 3: // Cressea
			princess.name="Cressea";
			level.add(new Building(1,16,4,1,10));
			level.add(new Building(1,15,4,1,10));
			level.add(new Building(1,14,4,1,10));
			level.add(new Building(7,16,4,1,20));
			level.add(new Building(7,15,4,1,20));
			level.add(new Building(7,14,4,1,20));
			level.add(new Tower(0,11,0,1,25));
			level.add(new Tower(2,11,0,1,25));
			level.add(new Tower(4,11,0,1,25));
			level.add(new Tower(6,11,0,1,25));
			level.add(new Tower(8,11,0,1,25));
			level.add(new Aura(Aura.damage, 30));
			level.add(new Building(2,16,2,1,50));
			level.add(new Building(2,15,5,1,50));
			level.add(new Building(2,14,1,1,50));
			level.add(new Building(6,16,2,1,60));
			level.add(new Building(6,15,5,1,60));
			level.add(new Building(6,14,1,1,60));
			level.add(new Building(3,13,4,1,80));
			level.add(new Building(4,13,4,1,80));
			level.add(new Building(5,13,4,1,80));
			level.add(new Tower(3,12,0,1,90));
			level.add(new Tower(5,12,0,1,90));
			level.add(new Building(4,12,5,1,100));
			level.add(new Aura(Aura.damage, 120));
			break;
		case 4: // Myacea
			princess.name="Myacea";
			level.add(new Building(2,16,3,1,10));
			level.add(new Building(2,15,6,1,20));
			level.add(new Tower(2,11,0,1,25));
			level.add(new Tower(6,11,0,1,25));
			level.add(new Building(6,16,0,1,40));
			level.add(new Building(6,15,0,1,40));
			level.add(new Building(6,14,0,1,40));
			level.add(new Aura(Aura.damage, 120));
			level.add(new Building(0,16,6,1,60));
			level.add(new Building(8,16,6,1,60));
			level.add(new Building(1,16,0,1,70));
			level.add(new Building(1,15,0,1,70));
			level.add(new Building(7,16,2,1,90));
			level.add(new Building(7,15,1,1,90));
			level.add(new Aura(Aura.damage, 120));
			level.add(new Building(0,15,0,1,10));
			level.add(new Building(0,14,0,1,10));
			level.add(new Building(0,13,0,1,10));
			level.add(new Building(0,12,0,1,10));
			level.add(new Building(8,15,0,1,10));
			level.add(new Building(8,14,0,1,10));
			level.add(new Building(8,13,0,1,10));
			level.add(new Building(8,12,0,1,10));
			break;
		case 5: // Annea
			princess.name="Annea";
			level.add(new Tower(0,11,0,1,5));
			level.add(new Tower(2,11,0,1,5));
			level.add(new Tower(4,11,0,1,5));
			level.add(new Tower(6,11,0,1,5));
			level.add(new Tower(8,11,0,1,5));
			level.add(new Building(1,16,0,1,15));
			level.add(new Building(1,15,6,1,15));
			level.add(new Building(7,16,0,1,15));
			level.add(new Building(7,15,6,1,15));
			level.add(new Tower(1,12,0,1,25));
			level.add(new Tower(3,12,0,1,25));
			level.add(new Tower(5,12,0,1,25));
			level.add(new Tower(7,12,0,1,25));
			level.add(new Building(2,16,1,1,45));
			level.add(new Building(2,15,1,1,45));
			level.add(new Building(2,14,2,1,45));
			level.add(new Building(6,16,1,1,45));
			level.add(new Building(6,15,1,1,45));
			level.add(new Building(6,14,2,1,45));
			level.add(new Aura(Aura.damage, 60));
			level.add(new Aura(Aura.armor1, 60));
			level.add(new Building(3,13,3,1,85));
			level.add(new Building(4,13,5,1,85));
			level.add(new Building(5,13,3,1,85));
			level.add(new Building(0,16,0,1,115));
			level.add(new Building(0,15,6,1,115));
			level.add(new Building(0,14,3,1,115));
			level.add(new Building(0,13,4,1,115));
			level.add(new Building(8,16,0,1,155));
			level.add(new Building(8,15,6,1,155));
			level.add(new Building(8,14,3,1,155));
			level.add(new Building(8,13,4,1,155));
			level.add(new Aura(Aura.damage, 160));
			level.add(new Aura(Aura.armor1, 160));
			level.add(new Building(1,13,1,1,185));
			level.add(new Building(2,13,5,1,185));
			level.add(new Building(7,13,1,1,185));
			level.add(new Building(6,13,5,1,185));
			break;
		// From level 6 the opponent is a stone knight. addStoneKnightChilds receives spawn times,
		// and updateStory spawns one owner 1 stone knight creep at the princess position each time
		// playTime passes the first remaining time, then removes that time.
		case 6:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {9,17,22,28,35,40,43,50,55,65,67,69,70,120,121,150,190,191,192,193,194});
			level.add(new Tower(3,13,0,1,15));
			level.add(new Tower(5,13,0,1,16));
			level.add(new Aura(Aura.armor1, 20));
			level.add(new Aura(Aura.damage, 21));
			level.add(new Aura(Aura.lifesteal, 31));
			level.add(new Aura(Aura.health, 32));
			level.add(new Aura(Aura.damage, 33));
			level.add(new Aura(Aura.damage, 45));
			level.add(new Aura(Aura.damage, 60));
			level.add(new Building(2,16,6,1,75));
			level.add(new Building(2,15,6,1,80));
			level.add(new Building(6,16,6,1,100));
			level.add(new Building(6,15,6,1,105));
			level.add(new Building(0,16,4,1,125));
			level.add(new Building(0,15,4,1,130));
			level.add(new Building(0,14,4,1,135));
			level.add(new Building(1,16,4,1,155));
			level.add(new Building(1,15,4,1,160));
			level.add(new Building(1,14,4,1,165));
			level.add(new Aura(Aura.armor1, 170));
			level.add(new Aura(Aura.armor1, 171));
			level.add(new Aura(Aura.lifesteal, 180));
			level.add(new Aura(Aura.lifesteal, 181));
			level.add(new Building(8,16,3,1,225));
			level.add(new Building(8,15,3,1,230));
			level.add(new Building(8,14,3,1,235));
			level.add(new Building(7,16,3,1,305));
			level.add(new Building(7,15,3,1,310));
			level.add(new Building(7,14,3,1,315));
			break;
		case 7:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {10,16,10,23,26,29,31,33,36,90,100,110});
			level.add(new Building(0,16,0,1,50));
			level.add(new Building(0,15,0,1,50));
			level.add(new Building(0,14,0,1,50));
			level.add(new Building(0,13,0,1,50));
			level.add(new Building(8,16,4,1,75));
			level.add(new Building(8,15,4,1,75));
			level.add(new Building(8,14,4,1,75));
			level.add(new Building(8,13,4,1,75));
			level.add(new Tower(1,11,0,1,85));
			level.add(new Tower(3,11,0,1,85));
			level.add(new Tower(5,11,0,1,85));
			level.add(new Tower(7,11,0,1,85));
			level.add(new Building(1,16,0,1,100));
			level.add(new Building(1,15,0,1,100));
			level.add(new Building(1,14,0,1,100));
			level.add(new Building(1,13,0,1,100));
			level.add(new Building(7,16,4,1,120));
			level.add(new Building(7,15,4,1,120));
			level.add(new Building(7,14,4,1,120));
			level.add(new Building(7,13,4,1,120));
			level.add(new Building(7,12,5,1,120));
			level.add(new Building(8,12,5,1,120));
			level.add(new Building(3,13,3,1,160));
			level.add(new Building(4,13,5,1,160));
			level.add(new Building(5,13,3,1,160));
			level.add(new Building(2,16,0,1,200));
			level.add(new Building(2,15,0,1,200));
			level.add(new Building(2,14,0,1,200));
			level.add(new Building(2,13,0,1,200));
			level.add(new Aura(Aura.armor1, 220));
			level.add(new Aura(Aura.armor2, 221));
			level.add(new Aura(Aura.damage, 222));
			level.add(new Aura(Aura.lifesteal, 223));
			level.add(new Aura(Aura.health, 224));
			level.add(new Building(6,16,4,1,230));
			level.add(new Building(6,15,4,1,230));
			level.add(new Building(6,14,4,1,230));
			level.add(new Building(6,13,4,1,230));
			level.add(new Aura(Aura.damage, 250));
			level.add(new Aura(Aura.damage, 251));
			level.add(new Aura(Aura.damage, 252));
			break;
		case 8:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {5,10,20,30,40,50,60,62,64,66,68,70});
			level.add(new Aura(Aura.damage, 5));
			level.add(new Aura(Aura.damage, 6));
			level.add(new Aura(Aura.damage, 7));
			level.add(new Aura(Aura.damage, 8));
			level.add(new Building(3,16,5,1,20));
			level.add(new Building(2,16,4,1,20));
			level.add(new Building(3,15,2,1,30));
			level.add(new Building(2,15,2,1,30));
			level.add(new Building(6,16,0,1,45));
			level.add(new Building(7,16,0,1,45));
			level.add(new Building(8,16,0,1,45));
			level.add(new Aura(Aura.lifesteal, 50));
			level.add(new Aura(Aura.lifesteal, 51));
			level.add(new Aura(Aura.lifesteal, 52));
			level.add(new Building(6,15,1,1,110));
			level.add(new Building(6,14,1,1,110));
			level.add(new Building(6,13,1,1,110));
			break;
		case 9:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {40,60,80,100,120,140,160,180,200,220,240,260,280,300});
			level.add(new Building(2,16,2,1,15));
			level.add(new Building(2,15,1,1,15));
			level.add(new Building(2,14,1,1,15));
			level.add(new Building(6,16,2,1,35));
			level.add(new Building(6,15,1,1,35));
			level.add(new Building(6,14,1,1,35));
			level.add(new Building(3,13,0,1,45));
			level.add(new Building(4,13,0,1,45));
			level.add(new Building(5,13,0,1,45));
			level.add(new Tower(0,13,0,1,100));
			level.add(new Tower(1,13,0,1,100));
			level.add(new Tower(7,13,0,1,100));
			level.add(new Tower(8,13,0,1,100));
			level.add(new Building(1,16,4,1,65));
			level.add(new Building(1,15,5,1,65));
			level.add(new Building(1,14,1,1,65));
			level.add(new Building(7,16,4,1,85));
			level.add(new Building(7,15,5,1,85));
			level.add(new Building(7,14,1,1,85));
			level.add(new Building(0,16,2,1,125));
			level.add(new Building(0,15,1,1,125));
			level.add(new Building(0,14,1,1,125));
			level.add(new Building(1,16,2,1,185));
			level.add(new Building(1,15,1,1,185));
			level.add(new Building(1,14,1,1,185));
			level.add(new Aura(Aura.damage, 190));
			level.add(new Aura(Aura.lifesteal, 191));
			level.add(new Aura(Aura.health, 192));
			level.add(new Aura(Aura.health, 193));
			level.add(new Building(8,16,6,1,250));
			level.add(new Building(8,15,6,1,252));
			level.add(new Building(8,14,6,1,254));
			break;
		case 10:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {50,55,60,70,300,301,302,303,500,501,502,503,504,505,506,507,508,509,510});
			level.add(new Aura(Aura.range, 5));
			level.add(new Tower(0,12,0,1,10));
			level.add(new Tower(1,12,0,1,11));
			level.add(new Tower(4,12,0,1,12));
			level.add(new Tower(7,12,0,1,13));
			level.add(new Tower(8,12,0,1,14));
			level.add(new Building(0,16,2,1,18));
			level.add(new Building(0,15,1,1,20));
			level.add(new Building(6,13,0,1,45));
			level.add(new Building(7,13,0,1,45));
			level.add(new Building(8,13,0,1,45));
			level.add(new Building(6,14,2,1,70));
			level.add(new Building(7,14,2,1,70));
			level.add(new Building(8,14,2,1,70));
			level.add(new Building(6,15,2,1,100));
			level.add(new Building(7,15,2,1,100));
			level.add(new Building(8,15,2,1,100));
			level.add(new Aura(Aura.range, 115));
			level.add(new Building(6,16,2,1,140));
			level.add(new Building(7,16,2,1,140));
			level.add(new Building(8,16,2,1,140));
			level.add(new Aura(Aura.damage, 180));
			level.add(new Building(3,13,1,1,210));
			level.add(new Building(4,13,1,1,210));
			level.add(new Building(5,13,1,1,210));
			level.add(new Aura(Aura.damage, 250));
			level.add(new Aura(Aura.damage, 260));
			level.add(new Building(0,13,1,1,310));
			level.add(new Building(1,13,1,1,310));
			level.add(new Building(2,13,1,1,310));
			level.add(new Aura(Aura.lifesteal, 350));
			level.add(new Aura(Aura.lifesteal, 351));
			level.add(new Aura(Aura.lifesteal, 352));
			level.add(new Aura(Aura.armor1, 400));
			level.add(new Aura(Aura.armor1, 401));
			level.add(new Aura(Aura.armor1, 402));
			level.add(new Aura(Aura.armor2, 451));
			level.add(new Aura(Aura.armor2, 452));
			break;
		case 11:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {5,15,30,40,50,60,62,64,66,68,70,190,192,220,222,224,226,300,301,302,303,304,305});
			level.add(new Building(2,16,5,1,20));
			level.add(new Building(2,15,6,1,22));
			level.add(new Building(1,16,0,1,40));
			level.add(new Building(1,15,0,1,40));
			level.add(new Building(0,16,0,1,50));
			level.add(new Building(0,15,0,1,60));
			level.add(new Aura(Aura.armor1,65));
			level.add(new Aura(Aura.damage,65));
			level.add(new Aura(Aura.lifesteal,70));
			level.add(new Aura(Aura.health,70));
			level.add(new Tower(1,12,0,1,75));
			level.add(new Tower(3,12,0,1,75));
			level.add(new Tower(5,12,0,1,75));
			level.add(new Tower(7,12,0,1,75));
			level.add(new Building(3,13,3,1,100));
			level.add(new Building(4,13,5,1,100));
			level.add(new Building(5,13,3,1,100));
			level.add(new Building(6,16,1,1,150));
			level.add(new Building(6,15,1,1,150));
			level.add(new Building(6,14,1,1,150));
			level.add(new Building(6,13,1,1,150));
			level.add(new Building(7,16,2,1,230));
			level.add(new Building(7,15,2,1,230));
			level.add(new Building(7,14,2,1,230));
			level.add(new Building(7,13,2,1,230));
			level.add(new Building(0,14,6,1,330));
			level.add(new Building(1,14,6,1,332));
			level.add(new Building(2,14,6,1,334));
			level.add(new Aura(Aura.damage,350));
			level.add(new Aura(Aura.damage,352));
			level.add(new Aura(Aura.health,370));
			level.add(new Aura(Aura.range,372));
			level.add(new Building(8,16,4,1,400));
			level.add(new Building(8,15,4,1,400));
			level.add(new Building(8,14,4,1,400));
			level.add(new Building(8,13,4,1,400));
			break;
		}
	}

    /**
     * Fills the level list with the creep waves of the game.
     */
    private void addWaves()
    {
        // The script must stay grouped by wave and ordered by wave: updateLevel only releases
        // level.get(0), and it starts the next wave only when the head entry belongs to a later
        // wave and no creep of the current wave is still alive. Within a wave every creep waits
        // for all entries in front of it.
        level.add(new Creep(2, 1, new Float[]{2f, 10f}, 5f, 0));
        level.add(new Creep(3, 1, new Float[]{2f, 10f}, 5f, 0));
        level.add(new Creep(5, 1, new Float[]{2f, 10f}, 5f, 0));
        level.add(new Creep(6, 1, new Float[]{2f, 10f}, 5f, 0));
        level.add(new Creep(2, 1, new Float[]{2f, 10f}, 16f, 0));
        level.add(new Creep(3, 1, new Float[]{2f, 10f}, 16f, 0));
        level.add(new Creep(5, 1, new Float[]{2f, 10f}, 16f, 0));
        level.add(new Creep(6, 1, new Float[]{2f, 10f}, 16f, 0));
        level.add(new Creep(1, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(2, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(3, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(4, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(5, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(6, 1, new Float[]{2f, 10f}, 22f, 0));
        level.add(new Creep(7, 1, new Float[]{2f, 10f}, 22f, 0));

        level.add(new Creep(2, 0, new Float[]{5f, 40f}, 2f, 1));
        level.add(new Creep(6, 0, new Float[]{5f, 40f}, 2f, 1));
        level.add(new Creep(2, 2, new Float[]{5f, 30f}, 10f, 1));
        level.add(new Creep(3, 2, new Float[]{5f, 30f}, 10f, 1));
        level.add(new Creep(2, 2, new Float[]{5f, 30f}, 20f, 1));
        level.add(new Creep(3, 2, new Float[]{5f, 30f}, 20f, 1));
        level.add(new Creep(1, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(2, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(3, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(4, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(5, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(6, 1, new Float[]{12f, 20f}, 30f, 1));
        level.add(new Creep(7, 1, new Float[]{12f, 20f}, 30f, 1));

        level.add(new Creep(0, 2, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(1, 2, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(2, 1, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(3, 1, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(4, 0, new Float[]{5f, 80f}, 2f, 2));
        level.add(new Creep(5, 1, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(6, 1, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(7, 2, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(8, 2, new Float[]{5f, 20f}, 2f, 2));
        level.add(new Creep(1, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(2, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(6, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(7, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(3, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(4, 7, new Float[]{4f, 30f}, 15f, 2));
        level.add(new Creep(4, 7, new Float[]{4f, 30f}, 17f, 2));
        level.add(new Creep(5, 7, new Float[]{4f, 30f}, 17f, 2));
        level.add(new Creep(3, 7, new Float[]{4f, 30f}, 19f, 2));
        level.add(new Creep(4, 7, new Float[]{4f, 30f}, 19f, 2));

        level.add(new Creep(3, 0, new Float[]{15f, 50f}, 2f, 3));
        level.add(new Creep(5, 0, new Float[]{15f, 50f}, 2f, 3));
        level.add(new Creep(4, 0, new Float[]{15f, 50f}, 3f, 3));
        level.add(new Creep(1, 5, new Float[]{5f, 50f}, 15f, 3));
        level.add(new Creep(2, 5, new Float[]{5f, 50f}, 15f, 3));
        level.add(new Creep(6, 5, new Float[]{5f, 50f}, 15f, 3));
        level.add(new Creep(7, 5, new Float[]{5f, 50f}, 15f, 3));
        level.add(new Creep(3, 5, new Float[]{5f, 100f}, 25f, 3));
        level.add(new Creep(4, 5, new Float[]{5f, 100f}, 25f, 3));
        level.add(new Creep(5, 5, new Float[]{5f, 100f}, 25f, 3));
        level.add(new Creep(5, 0, new Float[]{12f, 150f}, 30f, 3));
        level.add(new Creep(6, 0, new Float[]{12f, 150f}, 30f, 3));

        level.add(new Creep(2, 1, new Float[]{2f, 100f}, 2f, 4));
        level.add(new Creep(3, 1, new Float[]{2f, 100f}, 2f, 4));
        level.add(new Creep(4, 1, new Float[]{2f, 100f}, 2f, 4));
        level.add(new Creep(2, 1, new Float[]{2f, 100f}, 3f, 4));
        level.add(new Creep(3, 0, new Float[]{12f, 100f}, 3f, 4));
        level.add(new Creep(4, 1, new Float[]{2f, 100f}, 3f, 4));
        level.add(new Creep(2, 1, new Float[]{2f, 100f}, 4f, 4));
        level.add(new Creep(3, 1, new Float[]{2f, 100f}, 4f, 4));
        level.add(new Creep(4, 1, new Float[]{2f, 100f}, 4f, 4));
        level.add(new Creep(5, 1, new Float[]{2f, 100f}, 7f, 4));
        level.add(new Creep(6, 1, new Float[]{2f, 100f}, 7f, 4));
        level.add(new Creep(7, 1, new Float[]{2f, 100f}, 7f, 4));
        level.add(new Creep(5, 1, new Float[]{2f, 100f}, 8f, 4));
        level.add(new Creep(6, 0, new Float[]{12f, 100f}, 8f, 4));
        level.add(new Creep(7, 1, new Float[]{2f, 100f}, 8f, 4));
        level.add(new Creep(5, 1, new Float[]{2f, 100f}, 9f, 4));
        level.add(new Creep(6, 1, new Float[]{2f, 100f}, 9f, 4));
        level.add(new Creep(7, 1, new Float[]{2f, 100f}, 9f, 4));
        level.add(new Creep(1, 0, new Float[]{15f, 500f}, 15f, 4));
        level.add(new Creep(7, 0, new Float[]{15f, 500f}, 15f, 4));

        level.add(new Creep(0, 6, new Float[]{7f, 100f}, 2f, 5));
        level.add(new Creep(1, 6, new Float[]{7f, 100f}, 2f, 5));
        level.add(new Creep(2, 6, new Float[]{7f, 100f}, 5f, 5));
        level.add(new Creep(3, 6, new Float[]{7f, 100f}, 5f, 5));
        level.add(new Creep(5, 6, new Float[]{7f, 100f}, 8f, 5));
        level.add(new Creep(6, 6, new Float[]{7f, 100f}, 8f, 5));
        level.add(new Creep(7, 6, new Float[]{7f, 100f}, 11f, 5));
        level.add(new Creep(8, 6, new Float[]{7f, 100f}, 11f, 5));
        level.add(new Creep(3, 6, new Float[]{7f, 100f}, 14f, 5));
        level.add(new Creep(4, 6, new Float[]{7f, 100f}, 14f, 5));
        level.add(new Creep(5, 6, new Float[]{7f, 100f}, 14f, 5));
        level.add(new Creep(0, 1, new Float[]{2f, 80f}, 20f, 5));
        level.add(new Creep(1, 1, new Float[]{2f, 80f}, 20f, 5));
        level.add(new Creep(0, 6, new Float[]{7f, 100f}, 21f, 5));
        level.add(new Creep(1, 6, new Float[]{7f, 100f}, 21f, 5));
        level.add(new Creep(2, 1, new Float[]{2f, 80f}, 24f, 5));
        level.add(new Creep(3, 1, new Float[]{2f, 80f}, 24f, 5));
        level.add(new Creep(2, 6, new Float[]{7f, 100f}, 25f, 5));
        level.add(new Creep(3, 6, new Float[]{7f, 100f}, 25f, 5));
        level.add(new Creep(5, 1, new Float[]{2f, 80f}, 28f, 5));
        level.add(new Creep(6, 1, new Float[]{2f, 80f}, 28f, 5));
        level.add(new Creep(5, 6, new Float[]{7f, 100f}, 29f, 5));
        level.add(new Creep(6, 6, new Float[]{7f, 100f}, 29f, 5));
        level.add(new Creep(7, 1, new Float[]{2f, 80f}, 32f, 5));
        level.add(new Creep(8, 1, new Float[]{2f, 80f}, 32f, 5));
        level.add(new Creep(7, 6, new Float[]{7f, 100f}, 33f, 5));
        level.add(new Creep(8, 6, new Float[]{7f, 100f}, 33f, 5));

        level.add(new Creep(3, 0, new Float[]{12f, 400f}, 10f, 6));
        level.add(new Creep(5, 0, new Float[]{12f, 400f}, 10f, 6));
        level.add(new Creep(0, 4, new Float[]{8f, 200f}, 30f, 6));
        level.add(new Creep(8, 4, new Float[]{8f, 200f}, 30f, 6));
        level.add(new Creep(1, 4, new Float[]{8f, 200f}, 31f, 6));
        level.add(new Creep(7, 4, new Float[]{8f, 200f}, 31f, 6));
        level.add(new Creep(2, 4, new Float[]{8f, 200f}, 32f, 6));
        level.add(new Creep(6, 4, new Float[]{8f, 200f}, 32f, 6));
        level.add(new Creep(3, 4, new Float[]{8f, 200f}, 33f, 6));
        level.add(new Creep(5, 4, new Float[]{8f, 200f}, 33f, 6));
        level.add(new Creep(4, 4, new Float[]{8f, 200f}, 34f, 6));

        level.add(new Creep(1, 1, new Float[]{8f, 50f}, 5f, 7));
        level.add(new Creep(7, 1, new Float[]{8f, 50f}, 5f, 7));
        level.add(new Creep(2, 1, new Float[]{8f, 50f}, 6f, 7));
        level.add(new Creep(6, 1, new Float[]{8f, 50f}, 6f, 7));
        level.add(new Creep(3, 1, new Float[]{8f, 50f}, 7f, 7));
        level.add(new Creep(5, 1, new Float[]{8f, 50f}, 7f, 7));
        level.add(new Creep(4, 0, new Float[]{10f, 200f}, 9f, 7));
        level.add(new Creep(4, 0, new Float[]{10f, 200f}, 10f, 7));
        level.add(new Creep(4, 0, new Float[]{10f, 200f}, 11f, 7));
        level.add(new Creep(1, 0, new Float[]{10f, 750f}, 15f, 7));
        level.add(new Creep(7, 0, new Float[]{10f, 750f}, 15f, 7));
        level.add(new Creep(1, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(2, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(3, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(4, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(5, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(6, 2, new Float[]{10f, 150f}, 20f, 7));
        level.add(new Creep(7, 2, new Float[]{10f, 150f}, 20f, 7));

        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 5f, 8));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 5f, 8));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 6f, 8));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 6f, 8));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 7f, 8));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 7f, 8));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 12f, 8));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 12f, 8));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 13f, 8));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 13f, 8));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 14f, 8));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 14f, 8));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 30f, 8));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 30f, 8));

        level.add(new Creep(1, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 100f}, 5f, 9));
        level.add(new Creep(2, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(3, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(4, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(5, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(6, 0, new Float[]{15f, 400f}, 17f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 29f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 40f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 55f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 70f, 9));
        level.add(new Creep(1, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(2, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(3, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(4, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(5, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(6, 3, new Float[]{12f, 200f}, 85f, 9));
        level.add(new Creep(7, 3, new Float[]{12f, 200f}, 85f, 9));

        level.add(new Creep(2, 0, new Float[]{20f, 350f}, 100f, 9));
        level.add(new Creep(3, 0, new Float[]{20f, 350f}, 100f, 9));
        level.add(new Creep(4, 0, new Float[]{20f, 350f}, 100f, 9));
        level.add(new Creep(5, 0, new Float[]{20f, 350f}, 100f, 9));
        level.add(new Creep(6, 0, new Float[]{20f, 350f}, 100f, 9));

        level.add(new Creep(1, 0, new Float[]{10f, 500f}, 5f, 10));
        level.add(new Creep(2, 0, new Float[]{10f, 500f}, 5f, 10));
        level.add(new Creep(6, 0, new Float[]{10f, 500f}, 5f, 10));
        level.add(new Creep(7, 0, new Float[]{10f, 500f}, 5f, 10));
        level.add(new Creep(1, 2, new Float[]{10f, 150f}, 6f, 10));
        level.add(new Creep(2, 2, new Float[]{10f, 150f}, 6f, 10));
        level.add(new Creep(6, 2, new Float[]{10f, 150f}, 6f, 10));
        level.add(new Creep(7, 2, new Float[]{10f, 150f}, 6f, 10));
        level.add(new Creep(1, 2, new Float[]{10f, 150f}, 7f, 10));
        level.add(new Creep(2, 2, new Float[]{10f, 150f}, 7f, 10));
        level.add(new Creep(6, 2, new Float[]{10f, 150f}, 7f, 10));
        level.add(new Creep(7, 2, new Float[]{10f, 150f}, 7f, 10));
        level.add(new Creep(1, 3, new Float[]{10f, 150f}, 8f, 10));
        level.add(new Creep(2, 3, new Float[]{10f, 150f}, 8f, 10));
        level.add(new Creep(6, 3, new Float[]{10f, 150f}, 8f, 10));
        level.add(new Creep(7, 3, new Float[]{10f, 150f}, 8f, 10));
        level.add(new Creep(1, 5, new Float[]{10f, 150f}, 9f, 10));
        level.add(new Creep(2, 5, new Float[]{10f, 150f}, 9f, 10));
        level.add(new Creep(6, 5, new Float[]{10f, 150f}, 9f, 10));
        level.add(new Creep(7, 5, new Float[]{10f, 150f}, 9f, 10));
        level.add(new Creep(1, 7, new Float[]{10f, 250f}, 10f, 10));
        level.add(new Creep(2, 7, new Float[]{10f, 250f}, 10f, 10));
        level.add(new Creep(6, 7, new Float[]{10f, 250f}, 10f, 10));
        level.add(new Creep(7, 7, new Float[]{10f, 250f}, 10f, 10));
        level.add(new Creep(1, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(2, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(3, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(4, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(5, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(6, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(7, 5, new Float[]{10f, 150f}, 15f, 10));
        level.add(new Creep(1, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(2, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(3, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(4, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(5, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(6, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(7, 6, new Float[]{11f, 150f}, 20f, 10));
        level.add(new Creep(1, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(2, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(3, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(4, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(5, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(6, 6, new Float[]{11f, 250f}, 20f, 10));
        level.add(new Creep(7, 6, new Float[]{11f, 250f}, 20f, 10));

        level.add(new Creep(1, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(2, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(3, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(4, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 200f}, 5f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 150f}, 7f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 150f}, 7f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 150f}, 7f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 150f}, 8f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 150f}, 8f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 150f}, 8f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 150f}, 9f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 150f}, 9f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 150f}, 9f, 11));
        level.add(new Creep(1, 0, new Float[]{17f, 1250f}, 10f, 11));
        level.add(new Creep(7, 0, new Float[]{17f, 1250f}, 10f, 11));
        level.add(new Creep(1, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(2, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(3, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(4, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(5, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(6, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(7, 5, new Float[]{12f, 450f}, 15f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 450f}, 17f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 450f}, 17f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 450f}, 17f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 450f}, 18f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 450f}, 18f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 450f}, 18f, 11));
        level.add(new Creep(5, 1, new Float[]{12f, 450f}, 19f, 11));
        level.add(new Creep(6, 1, new Float[]{12f, 450f}, 19f, 11));
        level.add(new Creep(7, 1, new Float[]{12f, 450f}, 19f, 11));

        level.add(new Creep(1, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(2, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(3, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(4, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(5, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(6, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(7, 1, new Float[]{15f, 300f}, 5f, 12));
        level.add(new Creep(1, 0, new Float[]{17f, 5000f}, 10f, 12));
        level.add(new Creep(7, 0, new Float[]{17f, 5000f}, 10f, 12));
        level.add(new Creep(1, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(2, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(3, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(4, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(5, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(6, 5, new Float[]{15f, 500f}, 15f, 12));
        level.add(new Creep(7, 5, new Float[]{15f, 500f}, 15f, 12));
    }

	/**
	 * Cancel handler shared by the end-of-game dialogs: it resumes the simulation and marks no
	 * dialog open. A retry pressed in the dialog only set restartFlag; the render thread performs
	 * the restart on its next frame.
	 */
	private void cancelFinishDialog()
	{
		refer.mode = Refer.mRunning;
		refer.dialog = 0;
	}

	/**
	 * Shown on the UI thread through rDefeatDialog when player 1 has won. The menu button ends the
	 * activity; retry sets restartFlag and cancels, so the cancel listener resumes and the render
	 * thread rebuilds the match. Back also cancels and resumes. Player 0's kill count is submitted
	 * to the leaderboard each time it opens.
	 */
	private void showDefeatedDialog()
	{
		refer.mode = Refer.mPause;
		refer.dialog = 5;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_defeat);
		Button btn = (Button) dialog.findViewById(R.id.btn_menu2);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				finish();
			}
		});

		Button btn1 = (Button) dialog.findViewById(R.id.btn_again2);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag is set before cancel(), so it is already in place when the cancel
				// listener puts mode back to mRunning.
				refer.restartFlag = true;
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelFinishDialog();
			}
		});
		dialog.show();
		incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), refer.kills[0]);
	}

	/**
	 * Story victory dialog: no battle report, but share buttons, menu, retry and next. It also
	 * records progress: the unlock preference for the finished level, the platform achievement,
	 * and story_level when this was the newest level reached.
	 */
	private void showStoryVictoryDialog()
	{
		refer.mode = Refer.mPause;
		refer.dialog = 5;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_victory);

		TextView t = (TextView) dialog.findViewById(R.id.txt_Text);
		// Levels up to 5 name the rescued princess; above 5 the stone knight text is used instead.
		// Either text becomes the argument of victory_text.
		String textpart = String.format(getString(R.string.rescued_princess_x), princess.getName());
		if (refer.mlevel > 5)
		{
			textpart = getString(R.string.defeated_the_stoneknight);
		}
		t.setText(String.format(getString(R.string.victory_text), textpart));

		dialog.findViewById(R.id.llBattleReport).setVisibility(View.GONE);

		initShareLayout(dialog);

		dialog.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				finish();
			}
		});

		dialog.findViewById(R.id.btn_again).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refer.restartFlag = true;
				dialog.cancel();
			}
		});

		Button btn = (Button) dialog.findViewById(R.id.btn_next);
		btn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Without the pro flag, next on level 2 closes the activity instead of loading
				// level 3. Otherwise mlevel is raised and restartFlag is set, so the render
				// thread's restart builds the next level through initGame, which reads
				// refer.mlevel.
				if (refer.mlevel + 1 == 3 && !adfree)
				{
					dialog.cancel();
					finish();
				}
				else
				{
					refer.mlevel++;
					refer.restartFlag = true;
					dialog.cancel();
				}
			}
		});
		// Next is made visible only for levels below 11; on level 11 the button keeps the
		// visibility the layout gives it.
		if (refer.mlevel < 11)
			btn.setVisibility(View.VISIBLE);

		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelFinishDialog();
			}
		});

		// Check if a achievement is completed
		if (refer.gamemode == Refer.STORY && refer.mlevel == 0)
		{
			// Each rescued princess writes a preference that initGame checks: level 0 unlocks
			// upgrade slot 7, level 1 slot 11, level 2 slot 13, level 3 slot 2, level 4 slot 4,
			// level 5 slot 8, and level 11 unlocks the stone knight creep. apply() saves in the
			// background.
			editor.putBoolean("achievement_aura_sword3", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_amirea));
		}
		if (refer.gamemode == Refer.STORY && refer.mlevel == 1)
		{
			editor.putBoolean("achievement_aura_lifesteal3", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_snowdea));
		}
		if (refer.gamemode == Refer.STORY && refer.mlevel == 2)
		{
			editor.putBoolean("achievement_aura_life2", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_jahzerea));
		}
		if (refer.gamemode == Refer.STORY && refer.mlevel == 3)
		{
			editor.putBoolean("achievement_aura_armor3", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_cressea));
		}
		if (refer.gamemode == Refer.STORY && refer.mlevel == 4)
		{
			editor.putBoolean("achievement_aura_armor2b", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_myacea));
		}
		if (refer.gamemode == Refer.STORY && refer.mlevel == 5)
		{
			editor.putBoolean("achievement_aura_sword4", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_annea));
		}
		if (refer.gamemode == Refer.STORY && refer.mlevel == 11)
		{
			editor.putBoolean("achievement_aura_stoneknight", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_defeat_the_stone_knights));
		}
		// story_level holds the next unlocked level. It moves only when the finished level equals
		// it, so replaying an earlier level neither advances progress nor adds another step to the
		// arcade achievement.
		if (preferences.getInt("story_level", 0) == refer.mlevel)
		{
			editor.putInt("story_level", refer.mlevel + 1);
			editor.apply();
			incrementAchievement(getString(R.string.achievement_finish_the_arcade_mode), 1);
		}
		dialog.show();
		incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), refer.kills[0]);
	}

	/**
	 * Victory dialog for the non-story modes, opened after the screenshot is saved. Besides menu,
	 * retry and share it grants achievements, and the preference keys it writes are the ones
	 * initGame checks to unlock content in later matches. Each achievement is saved with a
	 * synchronous commit.
	 */
	private void showVictoryDialog()
	{
		refer.mode = Refer.mPause;
		refer.dialog = 5;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_victory);

		TextView t = (TextView) dialog.findViewById(R.id.txt_Text);
		t.setText(String.format(getString(R.string.victory_text), getString(R.string.the_enemy)));

		initBattleReportLayout(dialog);
		initShareLayout(dialog);

		Button btn = (Button) dialog.findViewById(R.id.btn_menu);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				finish();
			}
		});

		Button btn1 = (Button) dialog.findViewById(R.id.btn_again);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refer.restartFlag = true;
				dialog.cancel();
			}
		});

		// Waves hides the battle report, which compares two players, and writes the draco
		// preference that unlocks that creep.
		if (refer.isWaveMode())
		{
			dialog.findViewById(R.id.llBattleReport).setVisibility(View.GONE);
			editor.putBoolean("achievement_creep_draco", true);
			editor.commit();
			unlockAchievement(getString(R.string.achievement_finish_the_wave_mode));
		}

		// A CPU win unlocks content by difficulty: easy unlocks the bloodhunter, normal the
		// soulstealer and hard upgrade slot 16.
		if (refer.isCPUMode())
		{
			if (refer.dif == Refer.EASY)
			{
				editor.putBoolean("achievement_creep_bloodhunter", true);
				editor.commit();
				unlockAchievement(getString(R.string.achievement_defeat_the_easy_cpu));
			}
			else if (refer.dif == Refer.NORMAL)
			{
				editor.putBoolean("achievement_creep_soulstealer", true);
				editor.commit();
				unlockAchievement(getString(R.string.achievement_defeat_the_medium_cpu));
			}
			else if (refer.dif == Refer.HARD)
			{
				editor.putBoolean("achievement_aura_range2", true);
				editor.commit();
				unlockAchievement(getString(R.string.achievement_defeat_the_hard_cpu));
			}
		}
		// Match length comes from refer.playTime: below 120 grants the short-match achievement and
		// above 900 the long-match one; more than 500 kills by player 0 grants the killer
		// achievement.
		if (refer.playTime < 120)
		{
			editor.putBoolean("achievement_shortmatch", true);
			editor.commit();
			unlockAchievement(getString(R.string.achievement_short_match));
		}
		if (refer.playTime > 900)
		{
			editor.putBoolean("achievement_longmatch", true);
			editor.commit();
			unlockAchievement(getString(R.string.achievement_long_match));
		}
		if (refer.kills[0] > 500)
		{
			editor.putBoolean("achievement_overkill", true);
			editor.commit();
			unlockAchievement(getString(R.string.achievement_killer));
		}
		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelFinishDialog();
			}
		});
		dialog.show();
		incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), refer.kills[0]);
	}

	/**
	 * Splitscreen result dialog: battle report, share buttons and retry only. Cancelling it
	 * resumes the finished match without restarting; retry sets restartFlag first.
	 */
	private void showSplitscreenScoreDialog()
	{
		refer.mode = Refer.mPause;
		refer.dialog = 5;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_splitscreen_score);
		initBattleReportLayout(dialog);
		initShareLayout(dialog);

		Button btn = (Button) dialog.findViewById(R.id.btn_again3);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refer.restartFlag = true;
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelFinishDialog();
			}
		});

		dialog.show();
		incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), refer.kills[0]);
	}

	/**
	 * Copies per-player statistics into the report views, column 0 for player 0 and column 1 for
	 * player 1. The second name is the stored second player name in PVP modes and the CPU string
	 * otherwise. Coins, workers and upgrade totals come from the Player objects, the rest from
	 * refer.
	 */
	private void initBattleReportLayout(final Dialog dialog)
	{
		TextView tvLenght = (TextView) dialog.findViewById(R.id.tvReportLenght);
		tvLenght.setText(refer.getGameLength());

		TextView tvName0 = (TextView) dialog.findViewById(R.id.tvReportName0);
		tvName0.setText(AppManager.getPlayer1Name(this));

		TextView tvName1 = (TextView) dialog.findViewById(R.id.tvReportName1);
		String player2Name;
		if (refer.isPVPMode())
		{
			player2Name = AppManager.getPlayer2Name(this);
		}
		else
		{
			player2Name = getString(R.string.cpu);
		}
		tvName1.setText(player2Name);

		TextView tvBuildingsDestroyed0 = (TextView) dialog.findViewById(R.id.tvReportBuildingDestroyed0);
		tvBuildingsDestroyed0.setText(String.valueOf(refer.destroyedBuildings[0]));

		TextView tvBuildingsDestroyed1 = (TextView) dialog.findViewById(R.id.tvReportBuildingDestroyed1);
		tvBuildingsDestroyed1.setText(String.valueOf(refer.destroyedBuildings[1]));

		TextView tvBuildingsBuilt0 = (TextView) dialog.findViewById(R.id.tvReportBuildingBuilded0);
		tvBuildingsBuilt0.setText(String.valueOf(refer.builedBuildings[0]));

		TextView tvBuildingsBuilt1 = (TextView) dialog.findViewById(R.id.tvReportBuildingBuilded1);
		tvBuildingsBuilt1.setText(String.valueOf(refer.builedBuildings[1]));

		TextView tvUnitKills0 = (TextView) dialog.findViewById(R.id.tvReportUnitKills0);
		tvUnitKills0.setText(String.valueOf(refer.kills[0]));

		TextView tvUnitKills1 = (TextView) dialog.findViewById(R.id.tvReportUnitKills1);
		tvUnitKills1.setText(String.valueOf(refer.kills[1]));

		TextView tvUnitsSummed0 = (TextView) dialog.findViewById(R.id.tvReportUnitSummed0);
		tvUnitsSummed0.setText(String.valueOf(refer.summedUnits[0]));

		TextView tvUnitsSummed1 = (TextView) dialog.findViewById(R.id.tvReportUnitSummed1);
		tvUnitsSummed1.setText(String.valueOf(refer.summedUnits[1]));

		TextView tvCoins0 = (TextView) dialog.findViewById(R.id.tvReportCoins0);
		tvCoins0.setText(String.valueOf(players.get(0).getTotalCoins()));

		TextView tvCoins1 = (TextView) dialog.findViewById(R.id.tvReportCoins1);
		tvCoins1.setText(String.valueOf(players.get(1).getTotalCoins()));

		TextView tvWorker0 = (TextView) dialog.findViewById(R.id.tvReportWorker0);
		tvWorker0.setText(String.valueOf(players.get(0).workers.size()));

		TextView tvWorker1 = (TextView) dialog.findViewById(R.id.tvReportWorker1);
		tvWorker1.setText(String.valueOf(players.get(1).workers.size()));

		// Aura
		TextView tvAuraCosts0 = (TextView) dialog.findViewById(R.id.tvReportAuraCosts0);
		tvAuraCosts0.setText(String.valueOf(players.get(0).getAuraCosts()));

		TextView tvAuraCosts1 = (TextView) dialog.findViewById(R.id.tvReportAuraCosts1);
		tvAuraCosts1.setText(String.valueOf(players.get(1).getAuraCosts()));

		TextView tvAuraCount0 = (TextView) dialog.findViewById(R.id.tvReportAuraCount0);
		tvAuraCount0.setText(String.valueOf(players.get(0).getAuraCount()));

		TextView tvAuraCount1 = (TextView) dialog.findViewById(R.id.tvReportAuraCount1);
		tvAuraCount1.setText(String.valueOf(players.get(1).getAuraCount()));

		// Wins
		TextView tvWins0 = (TextView) dialog.findViewById(R.id.tvReportWins0);
		tvWins0.setText(String.valueOf(refer.wins[0]));

		TextView tvWins1 = (TextView) dialog.findViewById(R.id.tvReportWins1);
		tvWins1.setText(String.valueOf(refer.wins[1]));
	}

	/**
	 * Wires the four share buttons. The first three pass a fragment that initShareIntent looks for
	 * in installed app package and activity names, falling back to share(); the fourth calls
	 * share() directly. All of them send the screenshot SavePNG wrote.
	 */
	private void initShareLayout(Dialog dialog)
	{
		ImageButton ibtn = (ImageButton) dialog.findViewById(R.id.btn_share1);
		ibtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initShareIntent("face");
			}
		});
		ImageButton ibtn1 = (ImageButton) dialog.findViewById(R.id.btn_share2);
		ibtn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initShareIntent("plus");
			}
		});
		ImageButton ibtn2 = (ImageButton) dialog.findViewById(R.id.btn_share3);
		ibtn2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initShareIntent("twi");
			}
		});
		ImageButton ibtn3 = (ImageButton) dialog.findViewById(R.id.btn_share4);
		ibtn3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				share();
			}
		});
	}

	/**
	 * Help dialog. It is not cancelable, so only its button closes it; the button stores the
	 * show-again checkbox and resumes the game. It sets dialog 2 without checking whether another
	 * dialog is already open.
	 */
	private void showHelpDialog()
	{
		refer.mode = Refer.mPause;
		refer.dialog = 2;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_info);

		final CheckBox ckbShowagain = (CheckBox) dialog.findViewById(R.id.checkBox1);
		ckbShowagain.setChecked(preferences.getBoolean("show_help_on_startup", true));

		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editor.putBoolean("show_help_on_startup", ckbShowagain.isChecked());
				editor.commit();
				refer.mode = Refer.mRunning;
				refer.dialog = 0;
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * mode is set to mPause before the guard. A second call while the options dialog is open
	 * returns early and opens no duplicate, but mode still ends up mPause.
	 */
	private void showOptionsDialog()
	{
		refer.mode = Refer.mPause;
		if (refer.dialog == 6)
		{
			return;
		}
		refer.dialog = 6;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_options);
		dialog.findViewById(R.id.tvOptionsPlayerName).setVisibility(View.GONE);
		dialog.findViewById(R.id.etOptionsPlayer).setVisibility(View.GONE);

		final CheckBox ckbSound = (CheckBox) dialog.findViewById(R.id.checkBox1);
		ckbSound.setChecked(preferences.getBoolean("sound", true));

		final CheckBox ckbFullscreen = (CheckBox) dialog.findViewById(R.id.cbFullscreen);
		ckbFullscreen.setChecked(preferences.getBoolean("fullscreen", true));

		// The label starts from the stored step while the seek bar starts from the live gameSpeed;
		// both use speed = 0.5 + step * 0.25, so step 2 shows 1.0.
		int speedSteps = preferences.getInt("speed_step", 2);
		final TextView tvSpeed = (TextView) dialog.findViewById(R.id.tvSpeed);
		tvSpeed.setText(String.valueOf(speedSteps * 0.25f + 0.5f));

		SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.seekBar1);
		seekbar.setMax(6);
		// Inverts the speed formula: gameSpeed 1.25 gives (1.25 - 0.5) / 0.25 = 3.
		seekbar.setProgress((int) ((refer.gameSpeed - 0.5f) / 0.25f));

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
				// The speed is saved and applied only when the finger lifts; onProgressChanged
				// only updates the label, so dragging changes the game speed once per drag.
				int steps = bar.getProgress();
				editor.putInt("speed_step", steps);
				editor.commit();
				refer.gameSpeed = 0.5f + steps * 0.25f;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int step, boolean fromUser)
			{
				tvSpeed.setText(String.valueOf(0.5f + step * 0.25f));
			}
		});

		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The checkboxes are saved first and then read back from preferences to drive the
				// music and fullscreen. getWindowSize runs again because fullscreen changes the
				// usable height that touch mapping uses.
				editor.putBoolean("sound", ckbSound.isChecked());
				editor.putBoolean("fullscreen", ckbFullscreen.isChecked());
				editor.commit();

				if (preferences.getBoolean("sound", true))
				{
					mediaplayer.start();
				}
				else
				{
					mediaplayer.pause();
				}

				Refer.setFullscreen(getWindow(), preferences.getBoolean("fullscreen", true));
				getWindowSize();

				dialog.cancel();
			}
		});

		Button btnRestrt = (Button) dialog.findViewById(R.id.btnRestart);
		btnRestrt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Restarts right away on the UI thread instead of setting restartFlag, then
				// cancels so the listener resumes the game.
				restart();
				dialog.cancel();
			}
		});

		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				refer.mode = Refer.mRunning;
				refer.dialog = 0;
			}
		});
		// Back does not close this dialog, but a touch outside it cancels it, which runs the
		// listener that resumes the game.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

    /**
     * Opens only when no dialog is registered, and marks dialog 1. It does not set the mode;
     * callers set mPause before calling. Its button cancels, and the cancel listener resumes the
     * game.
     */
    private void showPauseDialog(){
		if (refer.dialog == 0) {
			refer.dialog = 1;
			final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_pause);
			Button btn = (Button) dialog.findViewById(R.id.button1);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling sets mode mRunning, which ends the pause.
					refer.mode = Refer.mRunning;
					refer.dialog = 0;
				}
			});

			dialog.show();
		}

    }

	/**
	 * Shown at tutorial start. It neither pauses nor registers a dialog number; closing it sets
	 * mode mRunning and dialog 0.
	 */
	private void showTutorialStartDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tutorial);
		Button btn = (Button) dialog.findViewById(R.id.btnStart);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				refer.mode = Refer.mRunning;
				refer.dialog = 0;
			}
		});

		dialog.show();
	}

	/**
	 * End of the tutorial. The menu button leaves the activity. The other button turns this
	 * activity into an easy CPU match without fog and rebuilds it with restart, whose initGame
	 * reads those refer values.
	 */
	private void showTutorialFinishDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tutorial_finish);
		Button btn = (Button) dialog.findViewById(R.id.btn_menu);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				finish();
			}
		});

		Button btn1 = (Button) dialog.findViewById(R.id.btn_green_cpu);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				refer.gamemode = Refer.CPU;
				refer.fog = false;
				refer.dif = Refer.EASY;
				restart();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				refer.mode = Refer.mRunning;
				refer.dialog = 0;
			}
		});

		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mPause marks the game as paused; onResume shows the pause dialog when it finds it.
		refer.mode = Refer.mPause;
		// Pauses the GL render thread, so neither frames nor simulation run while the activity is
		// in the background.
		mGLView.onPause();
		if (mediaplayer != null && mediaplayer.isPlaying()) {
			mediaplayer.pause();
		}
	}

	/**
	 * onPause always sets mPause, so returning to the activity opens the pause dialog unless
	 * another dialog is still registered in refer.dialog. The music starts again whenever sound is
	 * enabled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		if (refer.mode == Refer.mPause) {
			showPauseDialog();
		}

		if (preferences.getBoolean("sound", true)) {
			mediaplayer.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mediaplayer.release();
		sounds.release();
	}

	@Override
	public void onBackPressed() {
		// Back ends the match at once, with no confirmation.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Restart only sets restartFlag; the render thread rebuilds after drawing its next frame.
	 * Pause sets mPause before calling showPauseDialog because that dialog does not pause by
	 * itself. Every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.restart:
			refer.restartFlag = true;
			break;

		case R.id.pause:
			refer.mode = Refer.mPause;
			showPauseDialog();
			break;

		case R.id.options:
			showOptionsDialog();
			break;

		case R.id.help:
			showHelpDialog();
			break;
		}

		return true;
	}

	/**
	 * Maps each pointer to GL coordinates and dispatches on the touching player's open window: 0
	 * field, 1 building shop, 2 aura shop, 3 info panel, 4 undead guard panel. Nothing happens
	 * before playTime passes 4. The body holds the PlayScreen lock that onDrawFrame also takes, so
	 * a touch never lands in the middle of a frame.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			isTouched = true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouched = false;
		}
		synchronized (this) {
			if (isTouched && refer.playTime > 4) {
				for (int i = 0; i < event.getPointerCount(); i++) {
					int x = (int) event.getX(i);
					int y = (int) event.getY(i);

					if (!isFullscreen) {
						y -= Refer.getStatusBarHeight(getResources());
					}

					// Pixel to GL: x from 0 to width becomes -1 to 1, and y is flipped so the top
					// is 1. In a 1080 x 1920 area a touch at (540, 1440) gives (0, -0.5), which is
					// in player 0's half.
					gltouchx = -1 + (float) x / (float) wWidth * 2F;
					gltouchy = 1 - (float) y / (float) wHeight * 2F;
					Player p;

					// The lower half always belongs to player 0. The upper half belongs to player
					// 1 only in splitscreen; in other modes the first upper-half pointer ends the
					// pointer loop.
					if (gltouchy < 0) {
						p = players.get(0);
					} else {
						if (refer.gamemode != Refer.SPLITSCREEN) {
							break;
						} else {
							p = players.get(1);
						}
					}

					// Cells are 1/6 of the GL width wide and 0.1 tall, counted from a 0.15 margin
					// at the left and bottom. Example: touch (-0.5, -0.6) gives fieldx =
					// (int)(0.35 / 0.1667) = 2 and fieldy = (int)(0.25 / 0.1) = 2.
					float sizex = 0.1666666F;
					float sizey = 0.2F / 2;
					int fieldx = (int) ((gltouchx + 1F - 0.15F) / sizex);
					int fieldy = (int) ((gltouchy + 1F - 0.15F) / sizey);

					// Field window: the middle band is the build grid, the right edge opens the
					// aura shop, and the left edge releases undead guards or, near y = 0, is the
					// options strip.
					if (p.window == 0) {
						if (gltouchx > -0.84F && gltouchx < 0.7F) {

							// A 300 ms gap after the last purchase or window change keeps one tap
							// from being read twice. An empty valid cell opens the building shop
							// for that cell.
							if (System.currentTimeMillis() - p.lastBuy > 300
									&& fieldsFree(fieldx, fieldy)
									&& fieldIsValid(fieldx, fieldy)) {
								// In the tutorial only the expected step passes; any other tap
								// returns at once, dropping the rest of the event, including any
								// remaining pointers.
								if (refer.gamemode == Refer.TUTORIAL) {
									// Tutorial.
									if (refer.mTutorialStage == Refer.mTutorialStageClickOnBattlefield && fieldx >= 3
											&& fieldx <= 5 && fieldy <= 1) {
										Utils.toast(
												getApplicationContext(),
												getString(R.string.buy_a_footman));
										refer.mTutorialStage = Refer.mTutorialStageBuildFootman;
									} else {
										return true;
									}
								}
								showBuildingShop(fieldx, fieldy, p);
							}
							// An occupied cell opens the info panel for the object on it.
							// showBuildingShop has just stamped lastBuy, so a tap that opened the
							// shop fails this 300 ms test and cannot also open the panel.
							if (!fieldsFree(fieldx, fieldy)
									&& System.currentTimeMillis() - p.lastBuy > 300) {
								if (refer.gamemode == Refer.TUTORIAL) {
									// Tutorial.
								} else {
									p.window = 3;
									p.focusedObject = getBuildingObject(fieldx,
											fieldy);
									p.lastBuy = System.currentTimeMillis();
								}
							}
						} else if (gltouchx > 0.7F) {

							// Each player opens the aura shop from their own corner: below -0.85
							// for player 0, above 0.85 for player 1.
							if (((p.id == 0 && gltouchy < -0.85F)
									|| (p.id == 1 && gltouchy > 0.85F)) && System
											.currentTimeMillis() - p.lastBuy > 300) {
								if (refer.gamemode == Refer.TUTORIAL) {
									// Tutorial.
									if (refer.mTutorialStage == Refer.mTutorialStageClickOnShopForAura) {
										Utils.toast(
												getApplicationContext(),
												getString(R.string.buy_armor_aura_for_all_creeps));
										refer.mTutorialStage = Refer.mTutorialStageBuyArmorAuro;
									} else if (refer.mTutorialStage == Refer.mTutorialStageClickOnShopForWorker) {
										Utils.toast(
												getApplicationContext(),
												getString(R.string.buy_a_mineworker));
										refer.mTutorialStage = Refer.mTutorialStageBuyWorker;
									} else {
										return true;
									}
								}

								p.window = 2;
							}
						} else if (gltouchx < -0.84F) {
							// The options strip is skipped inside the loop; the check after the
							// synchronized block opens the options dialog for it.
							if ((gltouchy > -0.1F && gltouchy < 0.1F)) {
								// this area opens the options dialog
								continue;
							}
							// Guards can be released only when at least one has gathered and none
							// are marching yet.
							if (p.lastguard.size() > 0 && !p.undeadsMove) {

								if (refer.gamemode == Refer.TUTORIAL) {
									// Tutorial.
									if (refer.mTutorialStage == Refer.mTutorialStageundaedGuards) {
										Utils.toast(
												getApplicationContext(),
												getString(R.string.release_undead_guards));
										refer.mTutorialStage = Refer.mTutorialStageSendUndaedGuards;
									} else {
										return true;
									}
								}
								p.window = 4;
							}
						}

					} else if (p.window == 2) {
						// z counts shop icons in the order category by category, level by level,
						// which is the order this loop expects in shopicons. The last category of
						// level is not part of this loop.
						int z = 0;
						for (int c = 0; c < p.level.length - 1; c++) {
							for (int c2 = 0; c2 < Player.levelCost[c].length; c2++) {
								if (iconTouch(p.shopicons.get(z).v, gltouchx,
										gltouchy)
										&& !p.shopicons.get(z).locked) {

									if (refer.gamemode == Refer.TUTORIAL) {
										// Tutorial.
										if (refer.mTutorialStage == Refer.mTutorialStageBuyArmorAuro && z == 0) {
											Utils.toast(
													getApplicationContext(),
													getString(R.string.close_shop));
											refer.mTutorialStage = Refer.mTutorialStageCloseShopAfterAura;

										} else {
											return true;
										}
									}
									// addAura repeats the level and money checks, so touching a
									// bought, later or unaffordable level does nothing.
									addAura(p, c, c2);

								}
								z++;
							}
						}
						// select mineworker
						if (iconTouch(
								p.shopicons.get(p.shopicons.size() - 1).v,
								gltouchx, gltouchy)
								&& System.currentTimeMillis() - p.lastBuy > 300
								&& !p.shopicons.get(z).locked
								&& p.workerIsBuyable()) {

							if (refer.gamemode == Refer.TUTORIAL) {
								// Tutorial.
								if (refer.mTutorialStage == Refer.mTutorialStageBuyWorker) {
									Utils.toast(getApplicationContext(),
											getString(R.string.close_shop));
									refer.mTutorialStage = Refer.mTutorialStageCloseShopAfterWorker;
								} else {
									return true;
								}
							}
							// The worker is bought only after workerIsBuyable agreed, and the 300
							// ms gap keeps a resting finger from buying several in a row.
							p.addWorker();
							playSound(sWorker);
						}

						// Close shop
						if (iconTouch(new Vector(p.closeButton), gltouchx,
								gltouchy)) {
							// Tutorial: closing the shop after the aura step moves on to the
							// worker step, and closing it after the worker step also sets
							// undeadsMove on player 1 so its guards march as part of the lesson.
							if (refer.gamemode == Refer.TUTORIAL) {
								// Tutorial.
								if (refer.mTutorialStage == Refer.mTutorialStageCloseShopAfterAura
										|| refer.mTutorialStage == Refer.mTutorialStageCloseShopAfterWorker) {
									if (refer.mTutorialStage == Refer.mTutorialStageCloseShopAfterAura) {
										refer.mTutorialStage = Refer.mTutorialStageClickOnShopForWorker;
									} else if (refer.mTutorialStage == Refer.mTutorialStageCloseShopAfterWorker) {
										Utils.toast(
												getApplicationContext(),
												getString(R.string.undead_guards));
										refer.mTutorialStage = Refer.mTutorialStageundaedGuards;
										Player p2 = players.get(1);
										p2.undeadsMove = true;
									}

								} else {
									return true;
								}
							}
							p.window = 0;
							p.lastBuy = System.currentTimeMillis();
						}
					} else if (p.window == 3) {
						// Close info
						if (iconTouch(new Vector(p.closeButtonInfo), gltouchx,
								gltouchy) && System.currentTimeMillis() - p.lastBuy > 300) {
							// Info panel: close it, upgrade a base tower, collapse the focused
							// object, or tap another occupied cell to switch focus. All of these
							// wait out the 300 ms gap except switching focus.
							p.window = 0;
							p.lastBuy = System.currentTimeMillis();
						}
						// Upgrade
						else if (iconTouch(new Vector(p.upgradeicons.get(0).v),
								gltouchx, gltouchy) && System.currentTimeMillis() - p.lastBuy > 300) {
							// Only a tower still below type 1 can be upgraded, costing
							// Tower.cost[1]; setType applies the new type's values. Buildings have
							// no upgrade here.
							if (p.focusedObject.getClass() == Tower.class) {
								Tower t = ((Tower) p.focusedObject);
								if (t.type < 1 && p.money >= Tower.cost[1]) {
									t.type = 1;
									t.setType();
									p.money -= Tower.cost[1];

									p.lastBuy = System.currentTimeMillis();
								}
							}
						}
						// Collapse
						else if (iconTouch(new Vector(p.collapseButton), gltouchx,
								gltouchy) && System.currentTimeMillis() - p.lastBuy > 300) {
							// Collapse removes the focused object from the list chosen by its
							// class, with no refund, and returns to the field window.
							if (p.focusedObject.getClass() == Tower.class) {
								towers.remove(p.focusedObject);
							} else {
								buildings.remove(p.focusedObject);
							}

							p.window = 0;
							p.lastBuy = System.currentTimeMillis();

							playSound(sCollapse);
						} else {
							if (!fieldsFree(fieldx, fieldy)) {
								p.window = 3;
								p.focusedObject = getBuildingObject(fieldx, fieldy);
								p.lastBuy = System.currentTimeMillis();
							}

						}

					} else if (p.window == 4) {
						// Close info
						if (refer.gamemode != Refer.TUTORIAL) {
							// In the tutorial the close button is ignored so the player has to
							// send the guards.
							if (iconTouch(new Vector(p.closeButtonInfo), gltouchx,
									gltouchy)) {
								p.window = 0;
								p.lastBuy = System.currentTimeMillis();
							}
						}
						// Charge
						if (iconTouch(new Vector(p.fightButton), gltouchx, gltouchy)) {
							if (refer.gamemode == Refer.TUTORIAL) {
								// Tutorial.
								if (refer.mTutorialStage == Refer.mTutorialStageSendUndaedGuards) {
									refer.mTutorialStage = Refer.mTutorialStageFinish;
								} else {
									return true;
								}
							}
							p.window = 0;
							p.lastBuy = System.currentTimeMillis();

							p.undeadsMove = true;
							playSound(sOrc);

						}
					} else {

						// Select buildingtype -> shop2
						if (System.currentTimeMillis() - shopOpenedAt > 400) {
							// Building shop: only items on the current page are tested, and
							// touches within 400 ms of opening are ignored. A successful purchase
							// ends the loop and sets window 0 inside addBuilding or addTower; a
							// failed one lets further items under the same touch be tried.
							for (int c = p.getShopPageExtraIndex(); c < p
									.getShopPageExtraMaximum(); c++) {
								ShopItem sitem = p.shopicons2.get(c);
								if (iconTouch(sitem.v, gltouchx, gltouchy)
										&& !sitem.locked) {
									// Tutorial section...
									if (refer.gamemode == Refer.TUTORIAL) {
										// Tutorial.
										if (refer.mTutorialStage == Refer.mTutorialStageBuildFootman && c == 0) {
											Utils.toast(
													getApplicationContext(),
													getString(R.string.open_shop));
											refer.mTutorialStage = Refer.mTutorialStageClickOnShopForAura;

											// Place the same building for the second player.
											Player p2 = players.get(1);
											// Tutorial: the opponent gets the same building type
											// in row 15 of the column the player picked, paid from
											// player 1's money.
											addBuilding(p.selectedField[0], 15,
													sitem.itemId, p2);
										} else {
											return true;
										}
									}
									if (!sitem.isTower) {
										if (addBuilding(p.selectedField[0],
												p.selectedField[1],
												sitem.itemId, p))
											break;
									} else if (refer.towers) {
										if (addTower(p.selectedField[0],
												p.selectedField[1],
												sitem.itemId, p))
											break;
									}
								}
							}
						}

						// Close and the page arrows are only checked while the shop is still open,
						// so a purchase on this touch skips them.
						if (p.window == 1) {

							if (refer.gamemode != Refer.TUTORIAL) {
								// Close shop
								if (iconTouch(new Vector(p.closeButton), gltouchx,
										gltouchy)
										&& System.currentTimeMillis() - p.lastBuy > 300) {
									p.window = 0;
									p.lastBuy = System.currentTimeMillis();
								}
								// Choose next shop page
								if (p.shopPage == 0
										&& iconTouch(new Vector(p.arrowRightButton),
												gltouchx, gltouchy)
										&& System.currentTimeMillis() - p.lastBuy > 300) {
									p.shopPage = 1;
								} else if (p.shopPage == 1
										&& iconTouch(new Vector(p.arrowLeftButton),
												gltouchx, gltouchy)
										&& System.currentTimeMillis() - p.lastBuy > 300) {
									p.shopPage = 0;
								}
							}
						}
					}
				}
			}
		}

		// Runs outside the lock for every event, including ACTION_UP, using the last stored touch;
		// showOptionsDialog's dialog 6 check keeps a second copy from opening.
		if (gltouchx < -0.84F && gltouchy > -0.1F && gltouchy < 0.1F) {
			showOptionsDialog();
		}

		// Sleeping 30 ms on the UI thread after every event limits how often touches are handled.
		try {
			Thread.sleep(30);
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Online mode accepts columns 0 to 8 and rows 2 to 5. Other modes accept columns 0 to 8 and
	 * rows 0 to 16 except row 8.
	 */
	private boolean fieldIsValid(int fieldx, int fieldy) {

		if (refer.gamemode == Refer.ONLINE) {
			return (fieldx >= 0 && fieldx < 9 && fieldy >= 2 && fieldy < 6);
		} else {
			return (fieldx >= 0 && fieldx < 9 && fieldy >= 0 && fieldy <= 16 && fieldy != 8);
		}
	}

	/**
	 * Buys building type for p at cell (x, y) if p can afford it: subtracts the cost, stamps
	 * lastBuy, closes the shop, plays the cash sound and counts the building in builedBuildings.
	 * Returns false with nothing changed when money is short. The cell is not checked here;
	 * callers check it.
	 */
	private boolean addBuilding(int x, int y, int type, Player p) {
		if (p.money >= Building.cost[type]) {
			buildings.add(new Building(x, y, type, p.id));
			p.money -= Building.cost[type];
			p.lastBuy = System.currentTimeMillis();
			p.window = 0;
			playSound(sCash);

			refer.builedBuildings[p.id]++;

			return true;
		}
		return false;
	}

	/**
	 * Same as addBuilding but for towers, with Tower.cost; tower purchases are not counted in
	 * builedBuildings.
	 */
	private boolean addTower(int x, int y, int type, Player p) {
		if (p.money >= Tower.cost[type]) {
			towers.add(new Tower(x, y, type, p.id));
			p.money -= Tower.cost[type];
			p.lastBuy = System.currentTimeMillis();
			p.window = 0;
			playSound(sCash);

			return true;
		}
		return false;
	}

	/**
	 * Buys only the next level of a category: p.level[cat] is the number of levels already bought.
	 * With level[2] = 1, only icon level 1 of category 2 can be bought, and only if money covers
	 * levelCost[2][1].
	 */
	private void addAura(Player p, int cat, int level) {
		if (p.level[cat] == level && p.money >= Player.levelCost[cat][level]) {
			p.buyAura(cat, level);
			playSound(sAura);
		}
	}

	/**
	 * Reads the sound preference on every call and plays at full volume on both sides, without
	 * looping, at 1.5 times the normal rate.
	 */
	public void playSound(int soundID) {
		if (preferences.getBoolean("sound", true)) {
			sounds.play(soundID, 1.0f, 1.0f, 0, 0, 1.5f);
		}
	}

	/**
	 * Maps player 0 to 1 and any other id to 0.
	 */
	private int opponentId(int id) {
		if (id == 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Remembers the tapped cell for the later purchase and stamps lastBuy and shopOpenedAt, which
	 * the 300 ms and 400 ms gaps in onTouchEvent measure from.
	 */
	private void showBuildingShop(int x, int y, Player p) {
		p.window = 1;
		p.selectedField[0] = x;
		p.selectedField[1] = y;
		p.lastBuy = System.currentTimeMillis();
		shopOpenedAt = System.currentTimeMillis();
	}

	/**
	 * Hit test: true when the current touch lies strictly inside a 0.2 x 0.2 square centered on v.
	 * An icon at (0.85, -0.9) is hit by any touch with x in (0.75, 0.95) and y in (-1.0, -0.8).
	 */
	private boolean iconTouch(Vector v, float x, float y) {
		if (gltouchx > v.x - 0.1F && gltouchx < v.x + 0.1F
				&& gltouchy > v.y - 0.1F && gltouchy < v.y + 0.1F) {
			return true;
		}
		return false;
	}

	/**
	 * A cell is free when no tower and no building of either owner stands on it. Towers are
	 * checked first.
	 */
	private boolean fieldsFree(int x, int y) {
		for (int i = 0; i < towers.size(); i++) {
			Tower t = towers.get(i);
			if (t.x == x && t.y == y) {
				return false;
			}
		}
		for (int i = 0; i < buildings.size(); i++) {
			Building b = buildings.get(i);
			if (b.x == x && b.y == y) {
				return false;
			}
		}
		return true;
	}

	/** Returns correct Building-Class-Object. */
	private Object getBuildingObject(int x, int y) {
		// Towers are searched first, so if both lists hold something at the cell the tower is
		// returned. An empty cell gives null, which drawInfo checks for before drawing stats.
		for (int i = 0; i < towers.size(); i++) {
			Tower tower = towers.get(i);
			if (tower.x == x && tower.y == y) {
				return tower;
			}
		}
		for (int i = 0; i < buildings.size(); i++) {
			Building b = buildings.get(i);
			if (b.x == x && b.y == y) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Registers the saved screenshot with the media store and opens the generic share chooser with
	 * it as a PNG stream. If the file cannot be found the exception is logged and nothing is
	 * shared.
	 */
	public void share() {

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/orc_genocide_victoryscreen.png");
		// Stays empty when insertImage throws; then, as when it answers null, nothing is shared.
		String u = "";
		try {
			u = MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), file.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (u == null || u.isEmpty())
			return;
		Uri uri = Uri.parse(u);

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(shareIntent, "share"));
	}

	/**
	 * Targets one share app: it lists activities that accept an image send and takes the first
	 * whose package or activity name, lower-cased, contains type. With a match the intent gets
	 * subject, text, stream and that package, and the chooser opens for it; with none, share()
	 * runs instead. If no activity accepts image sends at all, nothing happens.
	 */
	private void initShareIntent(String type) {
		boolean found = false;

		String gtype = "";
		// gtype stays empty for game modes other than CPU, WAVES and STORY, and for a dif outside
		// EASY to HARD.
		switch (refer.gamemode) {
		case Refer.CPU:

			if (refer.dif == Refer.EASY) {
				gtype = "(weak cpu) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			} else if (refer.dif == Refer.NORMAL) {
				gtype = "(normal cpu) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			} else if (refer.dif == Refer.HARD) {
				gtype = "(hard cpu) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			}
			break;
		case Refer.WAVES:
			gtype = "(wave) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			break;
		case Refer.STORY:
			gtype = "(story) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			break;
		}

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/orc_genocide_victoryscreen.png");
		String u = "";
		try {
			u = MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), file.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (u == null || u.isEmpty())
			return;
		Uri uri = Uri.parse(u);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Log.d("DEBUG", info.activityInfo.packageName);
				if (info.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains(type)
						|| info.activityInfo.name.toLowerCase(Locale.getDefault()).contains(type)) {
					share.putExtra(Intent.EXTRA_SUBJECT, "Victory");
					share.putExtra(Intent.EXTRA_TEXT, "Orc Genocide " + gtype);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found) {

				share();
				return;
			}

			startActivity(Intent.createChooser(share, "Select"));
		}

	}

	/**
	 * Non-static inner class, so every Aura keeps a reference to the PlayScreen that created it.
	 * Outside PlayScreen, creating one needs an enclosing instance. The constants are compile-time
	 * ints, which Java allows as static members of an inner class.
	 * The constants are the values used for auraid.
	 */
	class Aura {
		/**
		 * Index into a player's level array; updateStory raises players.get(1).level[auraid] by
		 * one when the entry is released.
		 */
		int auraid;
		/**
		 * playTime that must be exceeded before updateStory releases this entry.
		 */
		float start;
		static final int armor1 = 0;
		static final int armor2 = 1;
		static final int damage = 2;
		static final int lifesteal = 3;
		static final int health = 4;
		static final int regen = 5;
		static final int range = 6;

		public Aura(int id, float start) {
			auraid = id;
			this.start = start;
		}
	}

    /**
     * One vertex for getMesh: texture coordinate (xText, yText) and position (x, y, z). The
     * setters take int, so they store whole numbers only.
     */
    public class Coordinates {
    	float xText;
    	float yText;
    	float x;
    	float y;
    	float z;
    	
    	public Coordinates(float xText, float yText, float x, float y, float z) {
    		this.xText = xText;
    		this.yText = yText;
    		this.x = x;
    		this.y = y;
    		this.z = z;
    	}
    	
    	public float getxText() {
    		return xText;
    	}

		public float getyText() {
			return yText;
		}

		public float getX() {
    		return x;
    	}

    	public void setX(int x) {
    		this.x = x;
    	}

		public float getY() {
    		return y;
    	}

    	public void setY(int y) {
    		this.y = y;
    	}

		public float getZ() {
    		return z;
    	}
    }

	/**
	 * Render-thread side of the screen. onSurfaceCreated builds every mesh and loads every
	 * texture, and onDrawFrame runs simulate and draws while holding the PlayScreen lock. The
	 * update methods for units, CPU, waves and story live here and are reached through simulate.
	 */
	public class Renderer implements GLSurfaceView.Renderer {
        // Textures
        Texture shopTexture;
        /**
         * Each texture is an atlas. The meshes below hold one quad per atlas cell, and draw calls
         * choose a cell by passing its first vertex, cell number times 4.
         */
        Texture achievTexture;
        Texture backgroundTexture;
        Texture textTexture;
        Texture wordTexture;
        Texture infoTexture;
        Texture guardinfoTexture;
    	Texture buildingsTexture;
        Texture creepsTexture;
        Texture princessTexture;
    	Texture iconsTexture;
    	Texture explosionTexture;
    	Texture fireworkTexture;
    	Texture countdownTexture;

        // Meshes
        // fighting mesh
        Mesh fightMesh;
    	/**
    	 * Single quad for the stone knight, taken from the princess atlas.
    	 */
    	Mesh knightMesh;
    	Mesh backgroundMesh;
        Mesh quadMesh;
        Mesh creepMesh;
    	Mesh iconMesh;
    	Mesh explosionMesh;
    	/**
    	 * One quad per text glyph, indexed by the numbers getTextTextureIndex returns.
    	 */
    	Mesh[] textMesh;
    	Mesh achievMesh;
    	Mesh wordMesh;
        Mesh countdownMesh;

        /**
         * Not changed in this class, so getMesh pairs each texture coordinate with its own vertex.
         */
        boolean isLandscape = false;
        
    	/**
    	 * nanoTime of the previous frame; 0 means no frame yet, which makes the first delta 0.
    	 */
    	long lastFrame = 0;
    	/**
    	 * Countdown to the CPU's next decision. It starts at 4 and is reset to a random value from
    	 * 2 to 4 after each decision.
    	 */
    	float lastCpuAction = 4;
        /**
         * Accumulated delta for updateFPS.
         */
        float fpsCounter = 0;
        int fps = 0;

        /**
         * Builds a mesh with the renderer's isLandscape setting.
         */
        private Mesh getMesh(GL10 gl, ArrayList<Coordinates> coords) {
    		return getMesh(gl, coords, isLandscape);
    	}

    	// In landscape each texture coordinate is paired with the next vertex, rotating the quad
    	private Mesh getMesh(GL10 gl, ArrayList<Coordinates> coords, boolean isLandscape) {
    		// Vertex count is the list size. Each Coordinates adds one texCoord/vertex pair in
    		// list order, so every four entries form one quad and quad n starts at vertex 4n.
    		Mesh mesh = new Mesh( gl,
    				   			coords.size(),
    				   			false,
    				   			true,
    				   			false);

    		for(int i=0; i<coords.size(); i++) {
    			Coordinates current = coords.get(i);
    			
    			mesh.texCoord(current.getxText(), current.getyText() );
				if (isLandscape) {
					// The last texture coordinate takes the first vertex, so every vertex shifts
					// one step around the quad.
					int next = i == coords.size() - 1 ? 0 : i+1;
						Coordinates neu = coords.get(next);
						mesh.vertex(neu.getX(), neu.getY(), neu.getZ());
				} else {
					mesh.vertex(current.getX(), current.getY(), current.getZ());
				}
    		}
    		return mesh;
    	}

        /**
         * Builds every mesh in GL space, scaling y extents by the aspect ratio so quads stay
         * square on a non-square window, then loads the textures from assets. If one asset fails,
         * the exception is logged and the textures after it stay null.
         */
        @Override
        public void onSurfaceCreated (GL10 gl, EGLConfig config) {
        	// Width over height, below 1 in portrait. For 1080 x 1920 it is 0.5625: a half width
        	// of 0.1 spans 54 px across, and 0.1 * 0.5625 spans 54 px down, so the quad is square
        	// on screen.
        	float aspectRatio = (float)wWidth/(float)wHeight;
        	
        	// Full-screen quad from (-1, 1) to (1, -1) with texture corners matching, drawn first
        	// each frame as the background.
        	backgroundMesh = new Mesh( gl,
        							   4,
        							   false,
        							   true,
        							   false);

        	backgroundMesh.texCoord(0f, 0f);
        	backgroundMesh.vertex(-1f, 1f, 0f);
        	backgroundMesh.texCoord(1f, 0f);
        	backgroundMesh.vertex(1f, 1f, 0f);
        	backgroundMesh.texCoord(1f, 1f);
        	backgroundMesh.vertex(1f, -1f, 0f);
        	backgroundMesh.texCoord(0f, 1f);
         	backgroundMesh.vertex(-1f, -1f, 0f);
            
        	// 0.125f (1/8) is the width and height of one icon
         	float size = 0.06f;
         	// A 0.2-wide quad covering the whole texture. Health bars draw it with texturing off;
         	// the panels draw it scaled with their texture bound.
         	ArrayList<Coordinates> quadCoords = new ArrayList<Coordinates>();
         	quadCoords.add(new Coordinates(0f, 0f, -0.1f, 0.1f*aspectRatio, 0f));
         	quadCoords.add(new Coordinates(1f, 0f, 0.1f, 0.1f*aspectRatio, 0f));
         	quadCoords.add(new Coordinates(1f, 1f, 0.1f, -0.1f*aspectRatio, 0f));
         	quadCoords.add(new Coordinates(0f, 1f, -0.1f, -0.1f*aspectRatio, 0f));

         	quadMesh = getMesh(gl, quadCoords);

        	// 0.125 is the icon size, we are creating 64 first
        	creepMesh = new Mesh( gl,
					  256, // 8x8x4
					  false,
					  true,
					  false);

        	// 64 cells of an 8 x 8 atlas, row by row: cell n = y * 8 + x starts at vertex 4n. The
        	// first vertex, at the left, gets the cell's right u edge, so each image is mirrored
        	// horizontally. For example, cell 9 is column 1 of row 1.
        	for(int y=0; y<8; y++) {
        		for(int x=0; x<8; x++) {
        			creepMesh.texCoord(0.125f + x * 0.125f, 0f + y * 0.125f);
        			creepMesh.vertex(-size, size*aspectRatio, 0f);

        			creepMesh.texCoord(0f + x * 0.125f, 0f + y * 0.125f);
        			creepMesh.vertex(size, size*aspectRatio, 0f);

        			creepMesh.texCoord(0f + x * 0.125f, 0.125f + y * 0.125f);
        			creepMesh.vertex(size, -size*aspectRatio, 0f);

        			creepMesh.texCoord(0.125f + x * 0.125f, 0.125f + y * 0.125f);
        			creepMesh.vertex(-size, -size*aspectRatio, 0f);
        		}
        	}

        	// The icon atlas uses the same 8 x 8 cell layout as creepMesh, with 0.2 half size and
        	// the same mirrored u; cell 56 is column 0 of row 7.
        	ArrayList<Coordinates> iconCoords = new ArrayList<Coordinates>();
        	float sizeBig = 0.2f;
        	for(int y = 0; y < 8; y++) {
        		for (int x = 0; x < 8; x++) {
        			iconCoords.add(new Coordinates((1 + x) * 0.125f, 0f + y * 0.125f, -sizeBig, sizeBig*aspectRatio, 0f));
        			iconCoords.add(new Coordinates((0 + x) * 0.125f, 0f + y * 0.125f, sizeBig, sizeBig*aspectRatio, 0f));
        			iconCoords.add(new Coordinates((0 + x) * 0.125f, (1 + y) * 0.125f, sizeBig, -sizeBig*aspectRatio, 0f));
        			iconCoords.add(new Coordinates((1 + x) * 0.125f, (1 + y) * 0.125f, -sizeBig, -sizeBig*aspectRatio, 0f));

        		}
        	}
        	iconMesh = getMesh(gl, iconCoords);
        	
        	// 16 cells of a 4 x 4 atlas for explosion and firework frames, each 0.12 in half size.
        	explosionMesh = new Mesh( gl,
									  64, // 4x4x4
									  false,
									  true,
									  false);
        
        	for(int y=0; y<4; y++) {
        		for(int x=0; x<4; x++) {
        			explosionMesh.texCoord(0.25f + x * 0.25f, 0f + y * 0.25f);
        			explosionMesh.vertex(-0.12f, 0.12f*aspectRatio, 0f);

        			explosionMesh.texCoord(0f + x * 0.25f, 0f + y * 0.25f);
        			explosionMesh.vertex(0.12f, 0.12f*aspectRatio, 0f);

        			explosionMesh.texCoord(0f + x * 0.25f, 0.25f + y * 0.25f);
        			explosionMesh.vertex(0.12f, -0.12f*aspectRatio, 0f);

        			explosionMesh.texCoord(0.25f + x * 0.25f, 0.25f + y * 0.25f);
        			explosionMesh.vertex(-0.12f, -0.12f*aspectRatio, 0f);
        		}
        	}
        	

        	// Four horizontal strips, one per achievement type, so drawAchievements renders vertex
        	// type * 4.
        	achievMesh = new Mesh( gl,
        			16, // 4x1x4
        			false,
        			true,
        			false);


        	for(int y=0; y<4; y++) {
        		achievMesh.texCoord(0f, 0f + y * 0.25f);
      			achievMesh.vertex(-0.4f, 0.1f*aspectRatio, 0f);
        		achievMesh.texCoord(1f, 0f + y * 0.25f);
      			achievMesh.vertex(0.4f, 0.1f*aspectRatio, 0f);
        		achievMesh.texCoord(1f, 0.25f + y * 0.25f);
      			achievMesh.vertex(0.4f, -0.1f*aspectRatio, 0f);

      			achievMesh.texCoord(0f, 0.25f + y * 0.25f);
      			achievMesh.vertex(-0.4f, -0.1f*aspectRatio, 0f);
      	}        	
        
    	// 32 word slots in a two-column atlas. The column loop is outside, so word n below 16 is
    	// row n of the left half and word n from 16 up is row n - 16 of the right half; word 17 is
    	// the right half's row 1.
    	wordMesh = new Mesh( gl,
 			   128, // 2x16x4
 			   false,
 			   true,
 			   false);

		for(int x=0; x<2; x++) {
	    	for(int y=0; y<16; y++) {
	    		wordMesh.texCoord(0.0f + x * 0.5f, 0f + y * 0.0625f);
	    		wordMesh.vertex(-0.4f, 0.05f*aspectRatio, 0f);
	    		
	    		wordMesh.texCoord(0.5f + x * 0.5f, 0f + y * 0.0625f);
	    		wordMesh.vertex(0.4f, 0.05f*aspectRatio, 0f);
	    		
	    		wordMesh.texCoord(0.5f + x * 0.5f, 0.0625f + y * 0.0625f);
	    		wordMesh.vertex(0.4f, -0.05f*aspectRatio, 0f);
	
	    		wordMesh.texCoord(0.0f + x * 0.5f, 0.0625f + y * 0.0625f);
	    		wordMesh.vertex(-0.4f, -0.05f*aspectRatio, 0f);
	    	}
    	}        	

        
        // 2 x 2 atlas with a half size of 0.5, so drawCountdown's count 0 to 3 picks one of the
        // four cells in row order.
        ArrayList<Coordinates> coords = new ArrayList<Coordinates>();
        sizeBig = 0.5f;
    	for(int y = 0; y < 2; y++) {
    		for (int x = 0; x < 2; x++) {
   				coords.add(new Coordinates(0f + x * 0.5f, 0f + y * 0.5f, -sizeBig, sizeBig*aspectRatio, 0f));
   				coords.add(new Coordinates(0.5f + x * 0.5f, 0f + y * 0.5f, sizeBig, sizeBig*aspectRatio, 0f));
   				coords.add(new Coordinates(0.5f + x * 0.5f, 0.5f + y * 0.5f, sizeBig, -sizeBig*aspectRatio, 0f));
   				coords.add(new Coordinates(0f + x * 0.5f, 0.5f + y * 0.5f, -sizeBig, -sizeBig*aspectRatio, 0f));

    		}
    	}

    	countdownMesh = getMesh(gl, coords);

		   
        	// One quad taken from u 0.5 to 1 and v 0.875 to 1 of the word atlas. It is built
        	// without landscape pairing whatever isLandscape holds.
        	ArrayList<Coordinates> fightCoords = new ArrayList<Coordinates>();
        	sizeBig = 0.4f;


        	// Fighting
   				fightCoords.add(new Coordinates(0.5f, 0.875f, -sizeBig, 0.1f*aspectRatio, 0f));
   				fightCoords.add(new Coordinates(1f, 0.875f, sizeBig, 0.1f*aspectRatio, 0f));
   				fightCoords.add(new Coordinates(1f, 1f, sizeBig, -0.1f*aspectRatio, 0f));
   				fightCoords.add(new Coordinates(0.5f, 1f, -sizeBig, -0.1f*aspectRatio, 0f));
   				
   				
        	fightMesh = getMesh(gl, fightCoords, false);
        	

    		// Knight
    		knightMesh = new Mesh( gl,
        							   4,
        							   false,
        							   true,
        							   false);

    		// Takes the lower-left quarter-wide cell, u 0 to 0.25 and v 0.75 to 1, of the princess
    		// atlas.
    		knightMesh.texCoord(0f, 0.75f);
    		knightMesh.vertex(-0.1f, 0.1f*aspectRatio, 0f);
    		knightMesh.texCoord(0.25f, 0.75f);
    		knightMesh.vertex(0.1f, 0.1f*aspectRatio, 0f);
    		knightMesh.texCoord(0.25f, 1f);
    		knightMesh.vertex(0.1f, -0.1f*aspectRatio, 0f);
    		knightMesh.texCoord(0f, 1f);
     		knightMesh.vertex(-0.1f, -0.1f*aspectRatio, 0f);
     		
            // Each atlas is decoded, uploaded as a texture, and its bitmap recycled right away to
            // free the pixel memory.
            try {
            	Bitmap bmp;
            	// Story, waves and online each have their own background; every other mode uses
            	// the default one.
            	if (refer.gamemode == Refer.STORY) {
                	bmp = BitmapFactory.decodeStream(getAssets().open("bg_story.jpg"));
            	} else if (refer.gamemode == Refer.WAVES) {
            		bmp = BitmapFactory.decodeStream(getAssets().open("bg2.jpg"));
            	} else if (refer.gamemode == Refer.ONLINE) {
            		bmp = BitmapFactory.decodeStream(getAssets().open("bg_online.jpg"));
            	} else {
            		bmp = BitmapFactory.decodeStream(getAssets().open("bg.jpg"));
            	}
                backgroundTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("text.png"));
                textTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();
                
            	// Chinese locales load their own medal and word atlases; the shop atlas is the
            	// same file in both branches.
            	Locale currentLocale = getResources().getConfiguration().locale;
            	Log.d("DEBUG", "language:" + currentLocale);
                if (currentLocale.toString().contains("zh")) {
                    bmp = BitmapFactory.decodeStream(getAssets().open("shop2.png"));
                    shopTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();

                    bmp = BitmapFactory.decodeStream(getAssets().open("medalions_zh.png"));
                    achievTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();
                    
                    bmp = BitmapFactory.decodeStream(getAssets().open("words_zh.png"));
                    wordTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();        
            	} else {
                    bmp = BitmapFactory.decodeStream(getAssets().open("shop2.png"));
                    shopTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();

                    bmp = BitmapFactory.decodeStream(getAssets().open("medalions.png"));
                    achievTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();
                    
                    bmp = BitmapFactory.decodeStream(getAssets().open("words.png"));
                    wordTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();        
            	}
                
                bmp = BitmapFactory.decodeStream(getAssets().open("info.png"));
                infoTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("undead.png"));
                guardinfoTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();
                
                bmp = BitmapFactory.decodeStream(getAssets().open("buildings.png"));
                buildingsTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("creeps.png"));
                creepsTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("princesses.png"));
                princessTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("icons.png"));
                iconsTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("explode.png"));
                explosionTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("firework.png"));
                fireworkTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();
                
                bmp = BitmapFactory.decodeStream(getAssets().open("countdown.png"));
                countdownTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();
            
            } catch (IOException e) {            	
                e.printStackTrace();
            }
            // Twenty-three glyphs on a 5 x 5 grid of the text atlas, each cell 0.2 of the texture.
            textMesh = new Mesh[23];
            
            // Each entry maps to a cell of the 5x5 grid in the text texture
            for (int i=0; i<textMesh.length; i++) {
            	// Index 19 has no case and gets cell (0, 0) in this loop; it is rebuilt right
            	// after the loop.
            	int x=0;
            	int y=0;
            	switch (i) {
            	case 0: x=0; y=2; break;
            	case 1: x=1; y=2; break;
            	case 2: x=2; y=2; break;
            	case 3: x=3; y=2; break; 
            	case 4: x=4; y=2; break;
            	case 5: x=0; y=3; break;
            	case 6: x=1; y=3; break;
            	case 7: x=2; y=3; break;
            	case 8: x=3; y=3; break;
            	case 9: x=4; y=3; break;
            	case 10: x=4; y=0; break;
            	case 11: x=3; y=0; break;
            	case 12: x=4; y=1; break;
            	case 13: x=3; y=1; break; 
            	case 14: x=0; y=0; break;
            	case 15: x=2; y=0; break;
            	case 16: x=1; y=0; break;
            	case 17: x=2; y=1; break;
            	case 18: x=1; y=1; break;
            	case 20: x=0; y=1; break;
            	case 21: x=4; y=4; break;
            	case 22: x=3; y=4; break;
            	}
		        textMesh[i] = new Mesh( gl,
							   4,
							   false,
							   true,
							   false);

		        textMesh[i].texCoord(0f + x * 0.2f, 0f + y * 0.2f);
		        textMesh[i].vertex(-0.1f, 0.1f*aspectRatio, 0f);
		
		        textMesh[i].texCoord((x + 1) * 0.2f, 0f + y * 0.2f);
		        textMesh[i].vertex(0.1f, 0.1f*aspectRatio, 0f);
		
		        textMesh[i].texCoord((x + 1) * 0.2f, (y + 1) * 0.2f);
		        textMesh[i].vertex(0.1f, -0.1f*aspectRatio, 0f);
		
		        textMesh[i].texCoord(0f + x * 0.2f, (y + 1) * 0.2f);
		        textMesh[i].vertex(-0.1f, -0.1f*aspectRatio, 0f);
            }
            // Entry 19 is replaced by a mesh over a wider region of the last row
            textMesh[19] = new Mesh( gl,
					   4,
					   false,
					   true,
					   false);

	        // Entry 19 spans u 0 to 0.6 of the last row, three cells wide, which matches the
	        // threefold x scale drawText gives glyph 19.
	        textMesh[19].texCoord(0f, 0.8f);
	        textMesh[19].vertex(-0.1f, 0.1f*aspectRatio, 0f);
	
	        textMesh[19].texCoord(0.6f, 0.8f);
	        textMesh[19].vertex(0.1f, 0.1f*aspectRatio, 0f);
	
	        textMesh[19].texCoord(0.6f, 1f);
	        textMesh[19].vertex(0.1f, -0.1f*aspectRatio, 0f);
	
	        textMesh[19].texCoord(0f, 1f);
	        textMesh[19].vertex(-0.1f, -0.1f*aspectRatio, 0f);
 
        }

        // Call back after onSurfaceCreated() or whenever the window's size changes.
        @Override
        public void onSurfaceChanged (GL10 gl, int w, int h) {
                // The viewport covers the whole surface; projection stays identity, so GL
                // coordinates run from -1 to 1 across the surface.
                gl.glViewport(0, 0, w, h);
        }

		/**
		 * The whole frame runs under the PlayScreen lock: time step, simulate, then drawing from
		 * back to front: ground, units, buildings, bars, workers, effects, fog, HUD, panels,
		 * countdown, medals. It also handles the end of a match and a pending restart. Any
		 * exception is logged and ends the frame.
		 */
		@Override
		public void onDrawFrame(GL10 gl) {

			synchronized (PlayScreen.this) {
				try {
					// ---------------------------------------------
					// Calculate frame time
					float delta = 0;
					long currentFrameStart = System.nanoTime();
					// Frames 16.7 ms apart give delta = 16,700,000 / 1e9 = 0.0167 before simulate
					// scales it by gameSpeed.
					if (lastFrame != 0)
						delta = (currentFrameStart - lastFrame) / 1000000000.0f;
					lastFrame = currentFrameStart;

					// ---------------------------------------------

					// ---------------------------------------------
					// Simulation
					simulate(delta);
					// ---------------------------------------------

					// ---------------------------------------------
					// Drawing

					// Clear color buffer and depth buffer
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		            gl.glEnable(GL10.GL_TEXTURE_2D);

		            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
					gl.glEnable(GL10.GL_TEXTURE_2D);

					// Reset projection-modelview matrix
					gl.glMatrixMode(GL10.GL_PROJECTION);
					gl.glLoadIdentity();
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glLoadIdentity();

					// enable alpha blending

					gl.glEnable(GL10.GL_BLEND);
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
					// The background is drawn first as a fan over the whole screen.
					backgroundTexture.bind(); 
					 backgroundMesh.render(Mesh.PrimitiveType.TriangleFan);
				

					// Draw order is layering: blood under creeps, creeps under buildings, and
					// health bars above the objects they belong to.
					drawBloodbath(gl);
					drawCreeps(gl);
					drawUndeadGuards(gl);
					drawShots(gl);
					drawBuildings(gl);
					drawHealthbars(gl);
					drawMineworker(gl);

					drawExplosions(gl, explosions);				
					if (refer.fog)
						drawFog(gl);
					drawIcons(gl);
					// Player 0's money and lives at the bottom-left; the trailing '*' and '#'
					// select glyphs 11 and 10 through getTextTextureIndex.
					drawText(gl, ""+players.get(0).money+"*", -0.65f, -0.95f, 0.7f, 0.1f, 1, new float[]{1,1,0});
					drawText(gl, ""+players.get(0).lives+"#", -0.95f, -0.95f, 0.7f, 0.1f, 1, new float[]{1,0,0});
					// Player 1's figures are drawn upside down at the top outside waves and story.
					// In waves, the wave panel replaces them once playTime passes 4.
					if(refer.gamemode!=Refer.WAVES && refer.gamemode!=Refer.STORY){
						drawText(gl, ""+players.get(1).money+"*", -0.65f, 0.95f, 0.7f, 0.1f, 3, new float[]{1,1,0});
						drawText(gl, ""+players.get(1).lives+"#", -0.95f, 0.95f, 0.7f, 0.1f, 3, new float[]{1,0,0});
					}
					else if(refer.gamemode == Refer.WAVES && refer.playTime>4){
						drawWaveInfo(gl);
					}
				
					if(refer.gamemode==Refer.STORY){
						if(!princess.stoneKnight){
							drawPrincess(gl, delta);
						}
						else{
							drawStoneKnight(gl);
						}
					}
					// Once finishTime passes 3 the end screen is handled once, guarded by
					// tookscreen. A splitscreen result or a win for player 0 draws the medals into
					// the frame and saves a screenshot, and SavePNG then posts the dialog; a
					// defeat posts its dialog without a screenshot. Setting mPause stops simulate,
					// and with it the finishTime count.
					if (!refer.tookscreen && refer.finishTime>3f) {
						if (refer.gamemode == Refer.SPLITSCREEN) {
							drawAchievements(gl);
							refer.mode=Refer.mPause;
							// The screenshot is read from the frame buffer here, after the world
							// and HUD are drawn and before panels, countdown and the second medal
							// pass.
							SavePNG(0, 0, wWidth, wHeight, "orc_genocide_victoryscreen.png", gl,
									rScoreDialog);
							refer.tookscreen=true;
						} else {
							if (refer.winner == 0){
								drawAchievements(gl);
								refer.mode=Refer.mPause;
								SavePNG(0, 0, wWidth, wHeight, "orc_genocide_victoryscreen.png", gl,
										rVictoryDialog);
								refer.tookscreen=true;
							}
							else if (refer.winner == 1){
								// A defeat shows no shared screenshot, so its dialog is posted
								// straight away.
								fhandler.post(rDefeatDialog);
								refer.mode=Refer.mPause;
								refer.tookscreen=true;
							}
						}
					}
					// Each player's open window is drawn over the field; panels for player 1 are
					// rotated 180 degrees inside the draw methods.
					for (Player p : players) {
						if (p.window == 1)
							drawBuildingsShop(gl, p);
						else if (p.window == 2)
							drawAuraShop(gl, p);
						else if (p.window == 3)
							drawInfo(gl, p);
						else if (p.window == 4)
							drawUndeadGuardsInfo(gl, p);
					}
				
					// Countdown cells 0 to 3 are shown while playTime is below 4, the same
					// threshold that holds back touches and simulation.
					if (refer.playTime < 4) {
						drawCountdown(gl, (int) refer.playTime);
					}

					// Medals are drawn every frame over everything else.
					drawAchievements(gl);

					// The restart runs after drawing, while the lock is still held, so
					// onTouchEvent never sees half-cleared lists from this path. The flag is
					// cleared after restart so it is not repeated.
					if (refer.restartFlag) {
						restart();
						refer.restartFlag = false;
					}
					// Tutorial: the first prompt appears once, since the stage moves on right
					// away, and the guiding finger is drawn every frame after the countdown.
					if(refer.gamemode == Refer.TUTORIAL && refer.playTime > 4){
						if(refer.mTutorialStage == Refer.mTutorialStageNoStage){
							Looper.getMainLooper();
							Looper.prepare();
							Utils.toast(getApplicationContext(), "Build a Creep-Building");
							refer.mTutorialStage = Refer.mTutorialStageClickOnBattlefield;
						}
						drawTutoriaFinger(gl, delta);
					}

				} catch (Exception e) {
					e.printStackTrace();
			}
			}
		}

		/**
		 * Pulses the finger's scale between 0.75 and 1.5 at one unit per second of delta, then
		 * draws it at the screen position for the current tutorial stage. Stages without a case
		 * draw it at (-2, -2), off-screen. It uses icon cell 7, mirrored by the negative x scale.
		 */
		private void drawTutoriaFinger(GL10 gl, float delta) {
			if(refer.fingerSimulationState){
				refer.fingerSimulationValue += delta;
				if(refer.fingerSimulationValue > 1.5f)
					refer.fingerSimulationState = false;
			}
			else{
				refer.fingerSimulationValue -= delta;
				if(refer.fingerSimulationValue < 0.75f)
					refer.fingerSimulationState = true;
			}
			Vector position = new Vector(-2f, -2f, 0f);
			switch (refer.mTutorialStage) {
			case Refer.mTutorialStageClickOnBattlefield:
				position = Refer.posBuilding;
				break;
			case Refer.mTutorialStageBuildFootman:
				position = Refer.posShopFootman;
				break;
			case Refer.mTutorialStageClickOnShopForAura:
				position = Refer.posShop;
				break;
			case Refer.mTutorialStageBuyArmorAuro:
				position = Refer.posShopAmor;
				break;		
			case Refer.mTutorialStageClickOnShopForWorker:
				position = Refer.posShop;
				break;
			case Refer.mTutorialStageBuyWorker:
				position = Refer.posShopWorker;
				break;
			case Refer.mTutorialStageCloseShopAfterWorker:
				position = Refer.posCloseButton;
				break;	
			case Refer.mTutorialStageCloseShopAfterAura:
				position = Refer.posCloseButton;
				break;
			case Refer.mTutorialStageundaedGuards:
				position = Refer.posUndeadGuards;
				break;
			case Refer.mTutorialStageSendUndaedGuards:
				position = Refer.posSendUndeadGuards;
				break;	
			}
			iconsTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, 0f);
			gl.glScalef(-1, 1, 1);
			gl.glScalef(refer.fingerSimulationValue, refer.fingerSimulationValue, 0);
			iconMesh.render(Mesh.PrimitiveType.TriangleFan, 28, 4);
			gl.glPopMatrix();	
		}		

		/**
		 * Renders countdown cell count; a playTime of 2.3 arrives as 2 and shows cell 2.
		 */
		private void drawCountdown(GL10 gl, int count) {
			countdownTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(0, 0, 0);
			gl.glScalef(0.8f, 0.8f, 1);
			countdownMesh.render(Mesh.PrimitiveType.TriangleFan, count*4, 4);
			gl.glPopMatrix();
		}

		/**
		 * Buildings and towers share creepMesh's cells but bind the buildings atlas, scaled 1.5.
		 * Owner 1's are rotated 180 degrees so they face down the screen.
		 */
		private void drawBuildings(GL10 gl) {
			buildingsTexture.bind();
			for (Building b : buildings) {
				gl.glPushMatrix();
				gl.glTranslatef(b.position.x, b.position.y, 0);
				gl.glScalef(1.5f, 1.5f, 1);
				if (b.getOwner() == 1)
					gl.glRotatef(180f, 0, 0, 1);
				creepMesh.render(Mesh.PrimitiveType.TriangleFan,
						b.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
			for (Tower t : towers) {
				gl.glPushMatrix();
				gl.glTranslatef(t.position.x, t.position.y, 0);
				gl.glScalef(1.5f, 1.5f, 1);
				if (t.owner == 1)
					gl.glRotatef(180f, 0, 0, 1);
				creepMesh.render(Mesh.PrimitiveType.TriangleFan,
						t.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
		}

		/**
		 * Each creep is turned by its angle plus 90 degrees. While it attacks, a weapon sprite is
		 * drawn over it at 0.8 scale with the same turn.
		 */
		private void drawCreeps(GL10 gl) {
			creepsTexture.bind();
			for (Creep c : creeps) {
				gl.glPushMatrix();
				gl.glTranslatef(c.position.x, c.position.y, 0);
				gl.glRotatef(c.angle + 90, 0, 0, 1);
				creepMesh.render(Mesh.PrimitiveType.TriangleFan,
						c.getMeshId() * 4, 4);
				gl.glPopMatrix();

				// The weapon sprite is only shown during the attack state Creep reports.
				if(c.isAttacking()){
					gl.glPushMatrix();
					gl.glTranslatef(c.position.x, c.position.y, 0);
					gl.glScalef(0.8f, 0.8f, 1);
					gl.glRotatef(c.angle + 90, 0, 0, 1);
					creepMesh.render(Mesh.PrimitiveType.TriangleFan,
							c.getWeaponMeshId() * 4, 4);
					gl.glPopMatrix();
				}
			}
		}

		/**
		 * Drawn in place of the princess on stone knight levels, 1.5 times larger and turned by
		 * princess.angle.
		 */
		private void drawStoneKnight(GL10 gl) {
			princessTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(princess.position.x,	princess.position.y, 0);
			gl.glScalef(1.5f, 1.5f, 1.5f);
			gl.glRotatef(princess.angle, 0, 0, 1);
			knightMesh.render(Mesh.PrimitiveType.TriangleFan);
			gl.glPopMatrix();
		}

		/**
		 * Draws the princess and her fireworks.
		 */
		private void drawPrincess(GL10 gl, float delta) {
			princessTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(princess.position.x,	princess.position.y, 0);
			gl.glRotatef(princess.angle, 0, 0, 1);
			creepMesh.render(Mesh.PrimitiveType.TriangleFan, princess.getMeshId()*4, 4);
			gl.glPopMatrix();
			drawFireworks(gl, princess.fireworks);
			
			// The princess only advances while mode is mRunning.
			if (refer.mode == Refer.mRunning)
				princess.update(delta);
		}

		/**
		 * Each firework is tinted with its own color; the color is reset to opaque white
		 * afterwards so later draws are not tinted.
		 */
		private void drawFireworks(GL10 gl, ArrayList<Explosion> fireworks) {
			fireworkTexture.bind();
			for (Explosion explosion : fireworks) {
				gl.glPushMatrix();
				gl.glTranslatef(explosion.position.x, explosion.position.y, 0);
				gl.glColor4f(explosion.color[0],explosion.color[1],explosion.color[2], 1);
				explosionMesh.render(Mesh.PrimitiveType.TriangleFan,
						explosion.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
			gl.glColor4f(1,1,1,1);
		}

		/**
		 * One row per wave group whose alpha is above 0, stacked 0.15 apart from y 0.9, with the
		 * creep's icon, its count, '#' and [3], '-' and [2]. While waveTime is below 3 the wave
		 * number slides down and fades with alpha 3 - waveTime; waveTime 1 puts it at y = 1 - 0.1
		 * = 0.9. Afterwards it stays at the top-left corner.
		 */
		private void drawWaveInfo(GL10 gl) {
			int cy = -1;
			for (float[] tmpwaveinfo : waveinfo) {
				if(tmpwaveinfo[4]>0){
					cy++;
					creepsTexture.bind();
					gl.glPushMatrix();
					gl.glColor4f(1,1,1,tmpwaveinfo[4]);
					float y = 0.9f - cy*0.15f, x = 0.82f;
					gl.glTranslatef(x+0.03f, y, 0);
					gl.glScalef(1, 1, 1);
				    creepMesh.render(Mesh.PrimitiveType.TriangleFan,(int) tmpwaveinfo[1] * 4, 4);
					gl.glPopMatrix();
					drawText(gl, String.valueOf((int) tmpwaveinfo[0]), x-0.11f, y, 0.45f, 0.04f, 1, new float[]{0,0,0,tmpwaveinfo[4]});
					drawText(gl, "# "+String.valueOf((int) tmpwaveinfo[3]), x-0.12f, y-0.06f, 0.35f, 0.03f, 1, new float[]{1,0,0,tmpwaveinfo[4]});
					drawText(gl, "- "+String.valueOf((int) tmpwaveinfo[2]), x+0.05f, y-0.06f, 0.35f, 0.03f, 1, new float[]{0,0,0,tmpwaveinfo[4]});
				}
			}
			// Above 1.5 the number stops moving and stays at y = 0.85 while it fades.
			if(refer.waveTime<3){//when a new wave starts
				float y = 1 - refer.waveTime/10f;
				if (refer.waveTime > 1.5f)
					y = 0.85f;
				drawText(gl, ""+(refer.waveid+1), 0.1f, y, 0.9f, 0.1f, 0, new float[]{0,0,0,3-refer.waveTime});
				drawText(gl, "$", -0.2f, y, 0.9f, 0.1f, 0, new float[]{0,0,0,3-refer.waveTime});				
			}
			else
				drawText(gl, ""+(refer.waveid+1), -0.92f, 0.93f, 0.9f, 0.1f, 0, new float[]{0,0,0});
		}

		/**
		 * Undead guards of both players, turned by angle plus 90 degrees like creeps.
		 */
		private void drawUndeadGuards(GL10 gl) {
			for(Player p : players){
				for (UndeadGuard c : p.lastguard) {
					creepsTexture.bind();
					gl.glPushMatrix();
					gl.glTranslatef(c.position.x, c.position.y, 0);
					gl.glScalef(1, 1, 1);
					gl.glRotatef(c.angle + 90, 0, 0, 1);
				    creepMesh.render(Mesh.PrimitiveType.TriangleFan,c.getMeshId() * 4, 4);
					gl.glPopMatrix();
				}
			}
		}

		/**
		 * A mark with less than one unit of lifetime uses that lifetime as alpha, fading from 1 to
		 * 0; the color is reset after each faded mark.
		 */
		private void drawBloodbath(GL10 gl) {
			for (Blood b : bloodbath) {
				creepsTexture.bind();
				gl.glPushMatrix();
				gl.glTranslatef(b.position.x, b.position.y, 0);
				gl.glScalef(1, 1, 1);
				if(b.lifetime<1){
					gl.glColor4f(1,1,1, b.lifetime);
				}
			    creepMesh.render(Mesh.PrimitiveType.TriangleFan,b.getMesh() * 4, 4);
				gl.glPopMatrix();
				if(b.lifetime<1){
					gl.glColor4f(1,1,1,1);
				}
			}
		}

		/**
		 * Shots reuse creep atlas cells at 0.4 scale.
		 */
		private void drawShots(GL10 gl) {
			for (Shot s : shots) {
				creepsTexture.bind();
				gl.glPushMatrix();
				gl.glTranslatef(s.position.x, s.position.y, 0);
				gl.glScalef(0.4f, 0.4f, 1);
			    creepMesh.render(Mesh.PrimitiveType.TriangleFan,s.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
		}

		/**
		 * Draws aura icon (group, index) with its overlay and texts. For player 1 the position is
		 * negated and the 180-degree rotation negates it back, so the icon sits at the given point
		 * turned upside down; the overlay and texts receive the negated position.
		 */
		private void drawIcon(GL10 gl, float x, float y, Player p, int group,
				int index, boolean locked) {
			if (p.id == 1) {
				x *= -1;
				y *= -1;
			}
			iconsTexture.bind();
			gl.glPushMatrix();
			if (p.id == 1) {
				gl.glRotatef(180f, 0, 0, 1);
			}
			gl.glTranslatef(x, y, 0);
			gl.glScalef(0.5f, 0.5f, 1);
			// Eight cells per group, so slot = 8 * group + index. Group 6 uses group 5's row
			// shifted by one: index i becomes slot 41 + i.
			int iconSlot = 8*group+index;			
			if(group==6)
				iconSlot = 8*(group-1)+index+1;
			iconMesh.render(Mesh.PrimitiveType.TriangleFan, iconSlot * 4, 4);
			gl.glPopMatrix();

			// The current level is darkened when it is unaffordable, and every later level is
			// darkened.
			if (p.level[group] == index && p.money < Player.levelCost[group][index])
				drawIconLayer(gl, x, y, p, 0.5f);
			else if (p.level[group] < index)
				drawIconLayer(gl, x, y, p, 0.5f);

			if (locked) {
				drawIconLayer(gl, x, y, p, 0.5f);
				drawText(gl, ";", x, y+0.042f, 0.4f, 0.03f, p.itemTextDirection, new float[] { 1, 0, 0 });
			} else if (p.level[group] <= index) {
				drawText(gl, Player.levelCost[group][index] + " *", x - 0.02f, y + 0.045f, 0.3f, 0.03f, p.itemTextDirection, new float[] { 1, 1, 0 });
			}
			// The bonus of level index + 1 is shown for the current level and the ones after it;
			// levels bought more than one step ago show none.
			if (p.level[group] - 1 <= index) {
				drawText(gl, "( " + Player.levelBonus[group][index+1], x - 0.01f, y - 0.045f, 0.3f, 0.03f, p.itemTextDirection, new float[] { 1, 1, 1 });
			}
		}

		/**
		 * Worker icon: vertex 24 * 8 = 192 is icon cell 48. It is darkened when money is short,
		 * and in waves always.
		 */
		private void drawWorkerIcon(GL10 gl, float x, float y, Player p,
				boolean locked) {
			iconsTexture.bind();
			gl.glPushMatrix();
			if (p.id == 1) {
				gl.glRotatef(180f, 0, 0, 1);
			}
			gl.glTranslatef(x, y, 0);
			gl.glScalef(0.5f, 0.5f, 1);
			iconMesh.render(Mesh.PrimitiveType.TriangleFan, 24 * 8, 4);
			gl.glPopMatrix();

			if (p.money < p.workerCost() || refer.gamemode == Refer.WAVES)
				drawIconLayer(gl, x, y, p, 0.5f);

			if (locked) {
				drawIconLayer(gl, x, y, p, 0.5f);
				drawText(gl, ";", x, y+0.042f, 0.4f, 0.03f, p.itemTextDirection, new float[] { 1, 0, 0 });
			} else {
				drawText(gl, p.workerCost() + " *", x - 0.02f, y + 0.045f, 0.3f, 0.03f, p.itemTextDirection, new float[] { 1, 1, 0 });
			}
		}

		/**
		 * Untextured black square at 75% alpha over an icon. Texturing is turned off only for this
		 * draw and then back on.
		 */
		private void drawIconLayer(GL10 gl, float x, float y, Player p,
				float size) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glPushMatrix();
			if (p.id == 1) {
				gl.glRotatef(180f, 0, 0, 1);
			}
			gl.glTranslatef(x, y, 0);
			gl.glScalef(size, size, 1);

			gl.glColor4f(0, 0, 0, 0.75f);
			iconMesh.render(Mesh.PrimitiveType.TriangleFan, 0, 4);
			gl.glPopMatrix();
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}

		/**
		 * Each fog patch is an icon-atlas cell chosen by textid, turned by its angle at 0.6 scale.
		 */
		private void drawFog(GL10 gl) {
			iconsTexture.bind();
			for(Fog f : refer.fogs){
				gl.glPushMatrix();
				gl.glTranslatef(f.position.x, f.position.y, 0);
				gl.glScalef(0.6f, 0.6f, 1);
				gl.glRotatef(f.angle, 0, 0, 1);
				iconMesh.render(Mesh.PrimitiveType.TriangleFan, f.textid*4, 4); 
				gl.glPopMatrix();
			}
		}

        /**
         * HUD column of bought upgrades at x 0.85, starting from y -0.57 for player 0 and 0.57 for
         * player 1. Levels 1 to 4 pick the category's cells 0 to 3; group 6 uses its shifted row
         * for any level above 0.
         */
        private void drawIcons(GL10 gl) {

            this.iconsTexture.bind();

            for(Player player : players) {

                float yy = -0.57f;
                if(player.id==1) yy = 0.57f;

                // Player 1 moves the other way and rotates each icon by 180 degrees, mirroring
                // player 0's column.
                for(int i=0; i<player.level.length; i++)  {

                    // Draw icon
                    gl.glPushMatrix();
                    gl.glTranslatef(0.85f, yy, 0.0f);
                    gl.glScalef(0.35f, 0.35f, 1.0f);
                    if(player.id==1) gl.glRotatef(180, 0, 0, 1);
                    // A category at level 0 draws nothing, and its step back cancels the step
                    // forward below, so icons stay packed. Player 0 with two bought categories
                    // gets icons at -0.57 and -0.485.
                    if(i == 6 && player.level[i] > 0) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, ((i-1)*8+player.level[i])*4, 4);
                    else if(player.level[i]==1) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, i*8*4, 4);
                    else if(player.level[i]==2) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, (i*8+1)*4, 4);
                    else if(player.level[i]==3) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, (i*8+2)*4, 4);
                    else if(player.level[i]==4) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, (i*8+3)*4, 4);
                    else {
                        if(player.id==0) {
                            yy-=0.085f;
                        } else {
                            yy+=0.085f;
                        }
                    }
                    
                    if(player.id==0) {
                        yy+=0.085f;
                    } else {
                        yy-=0.085f;
                    }
                    
                    gl.glPopMatrix();
                }
            }

        }

        /**
         * Every worker of both players, at 0.6 scale, turned by its angle.
         */
        private void drawMineworker( GL10 gl) {
            for(Player player : players) {
                for(Player.Worker w : player.workers) {
                    creepsTexture.bind();

                    // Character
                    gl.glPushMatrix();
                    gl.glTranslatef(w.position.x, w.position.y, 0);
                    gl.glScalef(0.6f, 0.6f, 1.0f);
                    gl.glRotatef(w.angle, 0, 0, 1);
                    this.creepMesh.render(Mesh.PrimitiveType.TriangleFan, w.getMeshId()*4, 4);
                    gl.glPopMatrix();
                }
            }
        }

        /**
         * Bars for creeps, buildings and towers, drawn with texturing off; the color is reset to
         * white and texturing turned back on afterwards.
         */
        private void drawHealthbars(GL10 gl) {
            gl.glDisable(GL10.GL_TEXTURE_2D);

            // Green
            gl.glColor4f(0.0f, 0.5f, 0.0f, 1.0f);

            Iterator<Creep> creepIterator = creeps.iterator();
            while (creepIterator.hasNext()) {
                Creep c = creepIterator.next();
                drawBar(gl, c.position, c.owner, c.health, c.maxHealth, 0.05f);
            }

            Iterator<Building> buildingIterator = buildings.iterator();
            while (buildingIterator.hasNext()) {
                Building b = buildingIterator.next();
                drawBar(gl, b.position, b.getOwner(), b.health, b.maxHealth, b.healthbarDistance);
            }

            Iterator<Tower> towerIterator = towers.iterator();
            while (towerIterator.hasNext()) {
                Tower t = towerIterator.next();
                drawBar(gl, t.position, t.owner, t.health, t.maxHealth, -0.03f);
            }

            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

            gl.glEnable(GL10.GL_TEXTURE_2D);
        }

        /**
         * Bar width is 0.5 times the health fraction of quadMesh and its color shifts from green
         * to red: full health gives (0, 0.75, 0), half gives (1, 0.375, 0). Owner 0's bar sits at
         * -yext and owner 1's at +yext. Nothing is drawn at zero or negative health.
         */
        private void drawBar(GL10 gl, Vector position, int owner, float health, float maxHealth, float yext) {
           if(health > 0.0f) {

               gl.glPushMatrix();
               gl.glColor4f(2.0f * (1.0f - health/maxHealth), 0.75f*(health/maxHealth), 0.0f, 1.0f);
               float offset = owner==0?yext*-1:yext;
               gl.glTranslatef(position.x, position.y+offset, 0);
               gl.glScalef(0.5f*(health/maxHealth), 0.1f, 1.0f);
               this.quadMesh.render(Mesh.PrimitiveType.TriangleFan);
               gl.glPopMatrix();
           }
        }

        /**
         * Guard panel: the panel quad scaled 4.3 x 4.0 at y -0.5, then the fight and close buttons
         * at the player's stored positions.
         */
        private void drawUndeadGuardsInfo(GL10 gl, Player p) {

            this.guardinfoTexture.bind();

            // Info panel
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(0.0f, -0.5f, 0.0f);
            gl.glScalef(4.3f, 4.0f, 1.0f);
            this.quadMesh.render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();

            // Fight button
            drawFightButton(gl, p.fightButton.x, p.fightButton.y, p);

            // Close info button
            this.drawCloseButton(gl, p.closeButtonInfo.x, p.closeButtonInfo.y, p);
        }

        /**
         * Info panel for the focused object: stats as glyph-prefixed numbers, a collapse button,
         * and for a base tower the upgrade offer. It closes the panel once the focused object's
         * health is below 0. The large icon is slot 56 + image, where image is the building type,
         * the tower type + 7, or -1 for an upgraded tower.
         */
        private void drawInfo(GL10 gl, Player p) {
            this.infoTexture.bind();

            // Info panel
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(0.0f, -0.5f, 0.0f);
            gl.glScalef(4.3f, 4.0f, 1.0f);
            this.quadMesh.render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();

            int image = 0;

            if(p.focusedObject!=null) {

                drawCollapseIcon(p, gl);

                if(p.focusedObject.getClass() == Building.class) {
                    float xx = 0;
                    float yy = -0.45f;
                    Building b = (Building)p.focusedObject;
                    drawText(gl, "# "+(int)b.health, xx, yy, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                    // Health and damage add the player's current aura bonus to the base creep
                    // stats for the building's type; armor adds both armor auras.
                    drawText(gl, "# "+(Creep.crpHealth[b.type]+Player.levelBonus[Aura.health][p.level[Aura.health]]), xx, yy-0.07f, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                    drawText(gl, "/ "+(int)b.lastSpawn, xx, yy-0.12f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    drawText(gl, "- "+(Creep.atkDamage[b.type]+Player.levelBonus[Aura.damage][p.level[Aura.damage]]), xx+0.2f, yy-0.07f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    drawText(gl, "= "+(int)(Creep.crpArmor[b.type]+Player.levelBonus[Aura.armor1][p.level[Aura.armor1]]+Player.levelBonus[Aura.armor2][p.level[Aura.armor2]]), xx+0.2f, yy-0.12f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    image = b.type;
                    if(b.health < 0) p.window = 0;
                    drawWord(gl, b.type, xx-0.05f, yy+0.052f, 0.8f, p.itemTextDirection);
                }

                if(p.focusedObject.getClass() == Tower.class) {
                    float xx = 0.0f;
                    float yy = -0.45f;
                    Tower t = (Tower)p.focusedObject;
                    drawText(gl, "# "+(int)t.health, xx, yy, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                    drawText(gl, "- "+(int)(t.damage+Player.levelBonus[Aura.damage][p.level[Aura.damage]]), xx, yy-0.05f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    // Range is shown as atkRange / 0.15 plus the range aura bonus, so a range of
                    // 0.45 shows 3 before the bonus.
                    drawText(gl, "! "+(int)(Tower.atkRange[t.type]/0.15f+Player.levelBonus[Aura.range][p.level[Aura.range]]), xx, yy-0.1f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    if(t.health < 0) p.window = 0;
                    drawWord(gl, 17, xx-0.05f, yy+0.052f, 0.8f, p.itemTextDirection);

                    // The upgrade offer appears only on a tower still below type 1, with price,
                    // new health and damage; it is darkened when unaffordable or locked.
                    if(t.type < 1) {
                        // Upgrades
                        ShopItem shopItem = p.upgradeicons.get(0);
                        float minix = shopItem.v.x;
                        float miniy = shopItem.v.y;
                        if(p.id==1) {
                            minix *= -1;
                            miniy *= -1;
                        }

                        this.iconsTexture.bind();
                        // Icon image
                        gl.glPushMatrix();
                        if(p.id==1) gl.glRotatef(180, 0, 0, 1);
                        gl.glTranslatef(minix, miniy, 0.0f);
                        gl.glScalef(0.4f, 0.4f, 1.0f);
                        // Vertex 220 is icon cell 55.
                        this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, 220, 4);
                        gl.glPopMatrix();
                        if(p.money<Tower.cost[1] || shopItem.locked) drawIconLayer(gl, minix, miniy, p, 0.4f);
                        if(shopItem.locked) {
                            drawText(gl, ";", minix, miniy, 0.4f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                        } else {
                            drawText(gl, Tower.cost[1]+" *", minix-0.02f, miniy+0.02f, 0.3f, 0.03f, p.itemTextDirection,  new float[]{1, 1, 0});
                        }
                        drawText(gl, "# "+Tower.tHealth[1], minix+0.105f, miniy+0.02f, 0.3f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                        drawText(gl, "- "+(Tower.atkDamage[1]+Player.levelBonus[Aura.damage][p.level[Aura.damage]]), minix+0.105f, miniy-0.02f, 0.3f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    }

                    // Tower type 0 shows slot 63, and an upgraded tower shows slot 55 because
                    // image becomes -1.
                    image = t.type+7;
                    if(t.type==1) image = -1;
                }

            }

            this.iconsTexture.bind();
            // Icon
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(-0.2f, -0.5f, 0.0f);
            gl.glScalef(0.6f, 0.6f, 1.0f);
            this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, (56+image)*4, 4);
            gl.glPopMatrix();

            // Close info button
            this.drawCloseButton(gl, p.closeButtonInfo.x, p.closeButtonInfo.y, p);

        }

        /**
         * Collapse button at the player's stored position; vertex 204 is icon cell 51.
         */
        private void drawCollapseIcon(Player p, GL10 gl) {

            Vector v = p.collapseButton;
            float minix = v.x;
            float miniy = v.y;
            if(p.id==1) {
                minix *= -1;
                miniy *= -1;
            }
            this.iconsTexture.bind();
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(minix, miniy, 0.0f);
            gl.glScalef(0.4f, 0.4f, 1.0f);
            this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, 204, 4);
            gl.glPopMatrix();
        }

        /**
         * The shop panel is quadMesh scaled 8 times, 1.6 wide. The arrow shown depends on the
         * page: right on page 0, left on page 1.
         */
        private void drawBuildingsShop(GL10 gl, Player p) {
            this.shopTexture.bind();

            // Shop panel
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(0.0f, -0.5f, 0.0f);
            gl.glScalef(8.0f, 8.0f, 1.0f);
            this.quadMesh.render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();

            drawBuildingsShopItems(gl, p);

            // Arrow button
            if(p.shopPage==0) drawArrowButton(gl, p.arrowRightButton.x, p.arrowRightButton.y, p, true);
            else if(p.shopPage==1) drawArrowButton(gl, p.arrowLeftButton.x, p.arrowLeftButton.y, p, false);

            drawCloseButton(gl, p.closeButton.x, p.closeButton.y, p);
        }

        /**
         * Word 16 titles the shop. Building items come from the current page's range of
         * shopicons2, and the tower item is added on page 0 only, shown as locked when towers are
         * off.
         */
        private void drawBuildingsShopItems(GL10 gl, Player p) {
            drawWord(gl, 16, -0.25f, -0.22f, 1.25f, p.itemTextDirection);
            for(int c=p.getShopPageExtraIndex(); c<p.getShopPageExtraMaximum(); c++) {
                ShopItem item = p.shopicons2.get(c);
                if(!item.isTower) {
                    drawShopBuildingItem(gl, item.v.x, item.v.y, item.itemId, p, item.locked);
                }
            }
            if(p.shopPage == 0) drawShopTowerItem(gl, 0.33f, -0.35f, 0, p, !refer.towers);
        }

        /**
         * Price, health, respawn and damage of a building item, with the player's aura bonuses
         * added. A price above 9 has two digits and moves left by 0.03. Outside waves, types 1, 3,
         * 4, 5 and 8 get a small extra icon after ')'.
         */
        private void drawShopBuildingItem(GL10 gl, float x, float y, int id, Player p, boolean locked) {
            if(p.id==1) {
                x *= -1;
                y *= -1;
            }
            x += 0.155f;
            y += 0.011f;

            float offset = 0;
            if(Building.cost[id] > 9) offset = 0.03f;

            drawBuildingIcon(gl, x, y, id, p, 0, locked);
            drawWord(gl, id, x+0.22f, y+0.045f, 0.65f, p.itemTextDirection);

            if(locked) {
                drawText(gl, ";", x-0.08f-offset, y+0.03f, 0.4f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
            } else {
                drawText(gl, Building.cost[id]+" *", x-0.13f-offset, y+0.03f, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 1, 0});
            }
            drawText(gl, "# "+(Creep.crpHealth[id]+Player.levelBonus[Aura.health][p.level[Aura.health]]), x, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
            drawText(gl, "/ "+Building.respawn[id], x, y-0.05f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            drawText(gl, "- "+(Creep.atkDamage[id]+Player.levelBonus[Aura.damage][p.level[Aura.damage]]), x+0.15f, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            if(id==2) drawText(gl, "! "+(int)(Creep.crpAtkRange[id]/0.15f+Player.levelBonus[Aura.range][p.level[Aura.range]]), x+0.15f, y-0.05f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});

            // The small icons name a creep or building cell fixed per type; waves leaves them out.
            if(refer.gamemode!=Refer.WAVES) {
                switch(id) {
                    case 4:
                        drawSmallCreepIcon(gl, x+0.15f, y-0.05f, 2, p);
                        break;
                    case 5:
                        drawSmallCreepIcon(gl, x+0.15f, y-0.05f, 0, p);
                        break;
                    case 3:
                        drawSmallTowerIcon(gl, x+0.15f, y-0.05f, 56, p);
                        break;
                    case 8:
                        drawSmallTowerIcon(gl, x+0.15f, y-0.05f, 56, p);
                        break;
                    case 1:
                        drawSmallCreepIcon(gl, x+0.15f, y-0.05f, 6, p);
                        break;

                }
            }
        }

        /**
         * Draws ')' and then a creep sprite 0.085 to its right; Creep.getMID turns the creep type
         * into its atlas cell.
         */
        private void drawSmallCreepIcon(GL10 gl, float x, float y, int id, Player p) {
            drawText(gl, ")", x, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            this.creepsTexture.bind();

            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(x+0.085f, y, 0.0f);
            gl.glScalef(0.8f, 0.8f, 1.0f);
            int mid = Creep.getMID(id);
            this.creepMesh.render(Mesh.PrimitiveType.TriangleFan, mid*4, 4);
            gl.glPopMatrix();
        }

        /**
         * Like drawSmallCreepIcon but from the buildings atlas with a fixed cell.
         */
        private void drawSmallTowerIcon(GL10 gl, float x, float y, int mid, Player p) {
            drawText(gl, ")", x, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            this.buildingsTexture.bind();

            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(x+0.085f, y, 0.0f);
            gl.glScalef(0.8f, 0.8f, 1.0f);
            this.creepMesh.render(Mesh.PrimitiveType.TriangleFan, mid*4, 4);
            gl.glPopMatrix();
        }

        /**
         * Icon slot is 56 + id, except that building ids 8 and 7 use slots 52 and 53. For action 1
         * the id arrives as a tower id + 7, and greying uses Tower.cost[id - 7].
         */
        private void drawBuildingIcon(GL10 gl, float x, float y, int id, Player p, int action, boolean locked) {
            this.iconsTexture.bind();

            // Icon image
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(x-0.155f, y-0.011f, 0.0f);
            gl.glScalef(0.6f, 0.6f, 1.0f);
            int iid=id+56;
            if(id==8 && action==0) iid=52;
            if(id==7 && action==0) iid=53;
            this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, iid*4, 4);
            gl.glPopMatrix();

            if(action==0) {
                // Id 4 is always greyed in waves mode, even when affordable and unlocked.
                if(p.money<Building.cost[id] || (id==4 && refer.gamemode==Refer.WAVES) || locked) drawIconLayer(gl, x-0.155f, y-0.011f, p, 0.6f);
            } else {
                if(p.money<Tower.cost[id-7] || locked) drawIconLayer(gl, x-0.155f, y-0.011f, p, 0.6f);
            }
        }

        /**
         * Tower shop item: the tower id is passed to drawBuildingIcon as id + 7 with action 1, and
         * its word is id + 17.
         */
        private void drawShopTowerItem(GL10 gl, float x, float y, int id, Player p, boolean locked) {
            float offset = 0;
            if(Tower.cost[id] > 9) offset = 0.03f;

            drawBuildingIcon(gl, x, y, id+7, p, 1, locked);
            drawWord(gl, id+17, x+0.22f, y+0.045f, 0.65f, p.itemTextDirection);

            if(locked) {
                drawText(gl, ";", x-0.08f-offset, y+0.03f, 0.4f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
            } else {
                drawText(gl, Tower.cost[id]+" *", x-0.13f-offset, y+0.03f, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 1, 0});
            }
            drawText(gl, "# "+Tower.tHealth[id], x, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
            drawText(gl, "- "+(Tower.atkDamage[id]+Player.levelBonus[Aura.damage][p.level[Aura.damage]]), x, y-0.05f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            drawText(gl, "! "+(int)(Tower.atkRange[id]/0.15f+Player.levelBonus[Aura.range][p.level[Aura.range]]), x+0.15f, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
        }

        /**
         * Every shopicons entry but the last is an aura icon, and the first level of each category
         * also shows the category word. The last entry is the worker, drawn at a fixed spot with
         * word 24.
         */
        private void drawAuraShop(GL10 gl, Player p) {
            this.shopTexture.bind();

            // Shop panel
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(0.0f, -0.5f, 0.0f);
            gl.glScalef(8.0f, 8.0f, 1.0f);
            this.quadMesh.render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();

            for(int c=0; c<p.shopicons.size()-1; c++) {

                ShopItem item = p.shopicons.get(c);

                drawIcon(gl, item.v.x, item.v.y, p, item.itemId, item.subitemId, item.locked);

                // Icon text
                if(item.subitemId==0) {
                    float x = item.v.x;
                    float y = item.v.y;
                    if(p.id==1) {
                        x *= -1;
                        y *= -1;
                    }
                    x += 0.165f;
                    y += 0.082f;
                    drawWord(gl, item.wordid, x, y, 0.75f, p.itemTextDirection);
                }
            }

            drawWorkerIcon(gl, 0.5f, -0.81f, p, p.shopicons.get(p.shopicons.size()-1).locked);

            drawWord(gl, 24, 0.665f, -0.728f, 0.75F, p.itemTextDirection);

            drawCloseButton(gl, p.closeButton.x, p.closeButton.y, p);
        }

        /**
         * The close button is text glyph 15, turned upside down for player 1.
         */
        private void drawCloseButton(GL10 gl, float x, float y, Player p) {
            this.textTexture.bind();
            gl.glPushMatrix();
            gl.glTranslatef(x, y, 0.0f);
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            this.textMesh[15].render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();
        }

		/**
		 * Fight button: fightMesh on the word atlas at 0.6 scale.
		 */
		private void drawFightButton(GL10 gl, float x, float y, Player p) {
			wordTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			gl.glScalef(0.6f, 0.6f, 1.0f);
			if (p.id == 1) {
				gl.glRotatef(180, 0, 0, 1);
			}
			fightMesh.render(Mesh.PrimitiveType.TriangleFan);
			gl.glPopMatrix();
		}

		/**
		 * Icon cell 14 points right and cell 15 left. Player 1's arrow is mirrored in x instead of
		 * rotated, so it keeps its height.
		 */
		private void drawArrowButton(GL10 gl, float x, float y, Player p,
				boolean pointsRight) {

			iconsTexture.bind();

			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			gl.glScalef(0.5f, 0.5f, 1.0f);

			int index = 15;

			if (pointsRight) {
				index = 14;
			}

			if (p.id == 1) {
				gl.glScalef(-1, 1, 1);
			}

			iconMesh.render(Mesh.PrimitiveType.TriangleFan, (index * 4), 4);
			gl.glPopMatrix();
		}

		/**
		 * Owner 0's medals are rotated 180 degrees before translating, so their stored position is
		 * mirrored through the screen center.
		 */
		private void drawAchievements(GL10 gl) {
			achievTexture.bind();
			for (int i = 0; i < refer.achievements.size(); i++) {
				Achiev achiev = refer.achievements.get(i);
				gl.glPushMatrix();
				if (achiev.owner == 0) {
					gl.glRotatef(180, 0, 0, 1);
				}
				gl.glTranslatef(achiev.position.x, achiev.position.y, 0);
				achievMesh.render(Mesh.PrimitiveType.TriangleFan,
						achiev.type * 4, 4);
				gl.glPopMatrix();
			}
		}

		/**
		 * Explosions at half scale, each showing its current frame cell.
		 */
		private void drawExplosions(GL10 gl, ArrayList<Explosion> explosions2) {
			explosionTexture.bind();
			for (Explosion explosion : explosions2) {
				gl.glPushMatrix();
				gl.glTranslatef(explosion.position.x, explosion.position.y, 0);
				gl.glScalef(0.5f, 0.5f, 0.5f);

				int id = explosion.getMeshId();

				explosionMesh.render(Mesh.PrimitiveType.TriangleFan, id * 4, 4);
				gl.glPopMatrix();
			}
		}

		/**
		 * Scales delta by gameSpeed, so 0.02 at speed 1.5 becomes 0.03. Nothing advances in
		 * mPause. refer.update runs in every other mode, but the game lists move only after
		 * playTime passes 4. Order: buildings spawn, towers fire, creeps move and fight, shots,
		 * effects, workers, then the mode logic, player state and refer's timers.
		 */
		public void simulate(float delta) {

			delta *= refer.gameSpeed;

			if (refer.mode != Refer.mPause) {

				refer.update(delta);

				if (refer.playTime > 4) {

					updateBuildings(delta);
					updateTower(delta);

					updateCreeps(delta);

					updateShots(delta);

					updateBloodbath(delta);

					updateWorker(delta);

					updateExplosions(delta);

					// Each mode's opponent logic: the CPU decides in CPU mode, waves release
					// creeps and fade the panel, story releases its script. Other modes have no
					// scripted opponent.
					switch (refer.gamemode) {
					case Refer.CPU:
						updateCPU(delta);
						break;
					case Refer.WAVES:
						updateLevel(delta);
						updateWaveInfo(delta);
						break;
					case Refer.STORY:
						updateStory(delta);
						break;
					default:
						break;
					}

					updatePlayer(delta);

					updateRefer(delta);

					// Moving the stage to mTutorialStageFinishDialog before posting makes the dialog
					// post only once.
					// fhandler runs it on the thread that built PlayScreen, not on the render
					// thread.
					if (refer.gamemode == Refer.TUTORIAL) {
						if (refer.mTutorialStage == Refer.mTutorialStageFinish) {
							refer.mTutorialStage = Refer.mTutorialStageFinishDialog;
							fhandler.post(rTutorialFinishDialog);
						}
					}
				}
			}
		}

		private void updateFPS(float delta) {
			fps++;
			fpsCounter += delta;
			if (fpsCounter >= 0) {
				Log.d(TAG, "FPS:" + fps);
				fps = 0;
				fpsCounter -= 1;
			}
		}

		/**
		 * Victory comes once both opponent tower cells (3,14) and (5,14) are empty. A princess
		 * ends the level when she walks below y = -0.5; a stone knight ends it at once. At most
		 * one stone knight spawn and one level entry are handled per frame.
		 */
		private void updateStory(float delta) {

			if (fieldsFree(3, 14) && fieldsFree(5, 14)
					&& !princess.finished) {
				princess.victory();
				playGameoverSound();

			}

			if (princess.finished) {
				if (refer.mode != Refer.mFinish
						&& princess.position.y < -.5f) {
					refer.mode = Refer.mFinish;
					refer.winner = 0;
				} else if (princess.stoneKnight
						&& refer.mode != Refer.mFinish) {
					refer.mode = Refer.mFinish;
					refer.winner = 0;
				}
			}

			if (princess.stoneKnight && princess.stoneKnightChilds.size() > 0) {
				if (princess.stoneKnightChilds.get(0).intValue() < refer.playTime) {

					// The child creep belongs to player 1 and takes player 1's current upgrade
					// levels.
					Creep newCreep = new Creep(new Vector(princess.position),
							1, Creep.STONEKNIGHT, players.get(1).level);
					creeps.add(newCreep);
					princess.stoneKnightChilds.remove(0);
				}
			}

			if (level.size() > 0) {

				Object object = level.get(0);
				Class<?> entryClass = object.getClass();

				// Entries are told apart by exact class; Building, Aura and Tower go to their
				// lists, and the entry is removed only once its start time has passed.
				if (Building.class == entryClass) {
					Building b = (Building) object;
					if (refer.playTime > b.start) {
						buildings.add(b);
						level.remove(b);
						playSound(sCash);
					}

				} else if (Aura.class == entryClass) {
					Aura au = (Aura) object;
					if (refer.playTime > au.start) {
						// An Aura entry raises one of player 1's upgrade levels by one.
						players.get(1).level[au.auraid]++;
						level.remove(au);
						playSound(sAura);
					}

				} else if (Tower.class == entryClass) {
					Tower t = (Tower) object;
					if (refer.playTime > t.start) {
						towers.add(t);
						level.remove(t);
						playSound(sCash);
					}

				}

			}
		}

		/**
		 * Releases the head wave creep once its wave is current and waveTime passes its start.
		 * When the head belongs to a later wave, the next wave begins only after every owner 1
		 * creep of the current wave is gone; that resets waveTime and rebuilds waveinfo. Once
		 * level is empty, player 0 wins when no owner 1 creep is left.
		 */
		private void updateLevel(float delta) {
			refer.waveTime += delta;
			if (level.size() > 0) {
				Object object = level.get(0);
				Class<?> entryClass = object.getClass();
				if (Creep.class == entryClass) {

					Creep waveCreep = (Creep) level.get(0);

					if (waveCreep.waveid == refer.waveid
							&& refer.waveTime > waveCreep.wavestart) {
						creeps.add(waveCreep);
						level.remove(waveCreep);
					}

					if (waveCreep.waveid != refer.waveid) {
						boolean waveisalive = false;
						for (int i = creeps.size() - 1; i >= 0; --i) {

							Creep aliveCreep = creeps.get(i);

							if (aliveCreep.owner == 1
									&& aliveCreep.waveid == refer.waveid) {
								waveisalive = true;
							}
						}

						if (!waveisalive) {
							refer.waveTime = 0;
							refer.waveid++;

							newWaveinfo();
						}

					}
				}
				// An empty panel is built on the first call, so the opening wave shows its rows.
				if (waveinfo.size() <= 0) {
					newWaveinfo();
				}

			} else { // every wave has been sent
				if (refer.mode != Refer.mFinish) {
					boolean win = true;
					for (Creep creep : creeps) {
						if (creep.owner == 1) {
							win = false;
							break;
						}
					}
					if (win) {
						refer.mode = Refer.mFinish;
						refer.winner = 0;

						// Type 2 goes to player 1 and type 3 to player 0, the same loser and
						// winner pairing setWinner uses.
						Achiev achiev = new Achiev(1, 2, 20);
						refer.achievements.add(achiev);

						Achiev achiev2 = new Achiev(0, 3, 20);
						refer.achievements.add(achiev2);
					}
				}
			}
		}

		/**
		 * Rebuilds waveinfo for the wave of the head creep: creeps of that wave with the same wave
		 * texture id and damage share one row, and each creep stores its row in waveinfoid for the
		 * kill counter. It also gives player 0 a worker at waves 6 and 11 when they hold fewer
		 * than 2 or 3, and heals every building and tower to full.
		 */
		private void newWaveinfo() {
			waveinfo.clear();

			float[] tmpwaveinfo = new float[5];

			for (int i = 0; i < level.size(); i++) {// every creep

				Object object = level.get(0);
				Class<?> entryClass = object.getClass();

				if (Creep.class == entryClass) {
					Creep creep = (Creep) level.get(i);

					if (i == 0) {
						refer.waveid = creep.waveid;

						if (refer.waveid == 6
								&& players.get(0).workers.size() < 2) {
							players.get(0).newWorker();
						}

						if (refer.waveid == 11
								&& players.get(0).workers.size() < 3) {
							players.get(0).newWorker();
						}
					}

					if (refer.waveid == creep.waveid) {

						boolean exists = false;

						for (int j = 0; j < waveinfo.size(); j++) {

							float[] existing = waveinfo.get(j); // Wave infos
																// which are
																// stored
																// already

							if (creep.getWavetextureid() == existing[1]
									&& creep.damage == existing[2]) {// same
																		// texture
																		// and
																		// damage
								existing[0]++;
								creep.waveinfoid = j;
								exists = true;

							}
						}
						if (!exists) {
							tmpwaveinfo[0] = 1;
							tmpwaveinfo[1] = creep.getWavetextureid();
							tmpwaveinfo[2] = creep.damage;
							tmpwaveinfo[3] = creep.health;
							tmpwaveinfo[4] = 1;
							creep.waveinfoid = waveinfo.size();
							// tmpwaveinfo is reused on every pass, so each row must be a copy;
							// otherwise all rows would be the same array holding the last group's
							// values.
							waveinfo.add(tmpwaveinfo.clone());

						}
					}
				}
			}

			for (Building b : buildings) {
				b.health = b.maxHealth;
			}

			for (Tower t : towers) {
				t.health = t.maxHealth;
			}
		}

		/**
		 * Once a row's count is 0 its alpha drops by half of delta, so a row at alpha 1 disappears
		 * after 2 units of scaled time.
		 */
		private void updateWaveInfo(float delta) {
			for (float tmpwaveinfo[] : waveinfo) {
				if (tmpwaveinfo[0] <= 0) {
					tmpwaveinfo[4] -= delta / 2.f;
				}
			}
		}

		/**
		 * Advances finishTime after a finish, clears fog near player 0's creeps, and ages medals.
		 */
		private void updateRefer(float delta) {
			if (refer.mode == Refer.mFinish) {
				refer.finishTime += delta;
			}

			if (refer.fog) {

				// The fog check is counted in calls, not time: after a check lastFogCheck is 1,
				// the next two calls lower it to 0 and -1, and the third call runs the check
				// again. Every owner 0 creep removes each fog patch within 0.2.
				if (refer.lastFogCheck < 0) {
					for (int i = creeps.size() - 1; i >= 0; --i) {
						Creep creep = creeps.get(i);
						if (creep.owner == 0) {

							for (int j = 0; j < refer.fogs.size(); j++) {
								Fog fog = refer.fogs.get(j);
								if (creep.position.distance(fog.position) < 0.2f) {
									// j-- keeps the index on the element that moved into the
									// removed slot.
									refer.fogs.remove(j--);
								}
							}
						}
					}
					refer.lastFogCheck = 1.0f;
				} else {
					refer.lastFogCheck -= 1.0f;
				}

			}

			// Medals age by delta and are removed when their lifetime drops below 0; i-- keeps the
			// loop on the shifted element.
			for (int i = 0; i < refer.achievements.size(); i++) {
				Achiev achiev = refer.achievements.get(i);
				achiev.update(delta);
				if (achiev.lifetime < 0) {
					refer.achievements.remove(i--);
				}
			}

		}

		/**
		 * Per player: marching guards, guard gathering, regeneration, and the lost condition.
		 */
		private void updatePlayer(float delta) {
			for (Player p : players) {

				// Undeadguards
				if (p.undeadsMove) {

					// While guards march, each kills every enemy creep within its attack range by
					// setting its health to 0. Guards that are gone are collected and removed
					// after the loop so the list is not changed while it is iterated. When none
					// are left, marching stops.
					ArrayList<UndeadGuard> list = new ArrayList<UndeadGuard>();
					for (UndeadGuard guard : p.lastguard) {

						guard.update(delta);

						for (Creep creep : creeps) {
							if (guard.owner != creep.owner) {
								if (guard.position.distance(creep.position) < guard
										.getAttackRange()) {
									creep.health = 0; // Attack enemies
								}
							}
						}

						if (guard.isGone()) {
							list.add(guard);
						}
					}
					p.lastguard.removeAll(list);

					if (p.lastguard.size() == 0) {
						p.undeadsMove = false;
					}
				}

				// While guards are idle and the mode enables them, one more guard gathers every 5
				// units of scaled time.
				if ((p.lastAddguard < 0) && !p.undeadsMove
						&& refer.isUndeadguradsEnabled()) {
					p.addGuard();
					p.lastAddguard = 5.0f;
				} else {
					p.lastAddguard -= delta;
				}

				// With regen bought, every 2 units of scaled time the player's creeps, buildings
				// and towers each gain the regen bonus, capped at their maximum health.
				if (p.level[Aura.regen] > 0) {
					if (p.lastHealing < 0) {

						for (Creep creep : creeps) {
							if (creep.owner == p.id) {
								creep.health += Player.levelBonus[Aura.regen][p.level[Aura.regen]];
								if (creep.health > creep.maxHealth)
									creep.health = creep.maxHealth;
							}
						}

						for (Building b : buildings) {
							if (b.getOwner() == p.id) {
								b.health += Player.levelBonus[Aura.regen][p.level[Aura.regen]];
								if (b.health > b.maxHealth)
									b.health = b.maxHealth;
							}
						}

						for (Tower t : towers) {
							if (t.owner == p.id) {
								t.health += Player.levelBonus[Aura.regen][p.level[Aura.regen]];
								if (t.health > t.maxHealth)
									t.health = t.maxHealth;
							}
						}
						p.lastHealing = 2.0f;
					} else {
						p.lastHealing -= delta;
					}
				}

				// lost condition
				if (p.lives <= 0 && refer.gamemode != Refer.TUTORIAL) {
					// A player at zero lives makes the opponent the winner, outside the tutorial
					// and online mode; setWinner's own gameover check keeps it to once. The
					// loser's lives and money are held at 0.
					if (!refer.gameover && refer.gamemode != Refer.ONLINE) {
						setWinner(opponentId(p.id));
					}
					p.lives = 0;
					p.money = 0;
				}
			}
		}

		/**
		 * The gameover flag makes this run once per game. Achievement type 2 goes to
		 * opponentId(winnerid) and type 3 to the winner, and all fog is cleared.
		 */
		private void setWinner(int winnerid) {
			if (!refer.gameover) {
				refer.mode = Refer.mFinish;

				refer.winner = winnerid;
				// The win is counted and gameover set, so later calls do nothing.
				refer.wins[winnerid]++;
				refer.gameover = true;

				Achiev achiev = new Achiev(opponentId(winnerid), 2, 20);
				refer.achievements.add(achiev);

				Achiev achiev2 = new Achiev(winnerid, 3, 20);
				refer.achievements.add(achiev2);

				// Clearing fog uncovers the whole field for the end screen.
				refer.fogs.clear();

				playGameoverSound();
			}
		}

		/**
		 * Replaces the background track: reset drops the looping music, and the player is prepared
		 * with the game over sound from the raw resource and started. Failures are logged. The
		 * sound preference is checked first.
		 */
		private void playGameoverSound() {
			if (preferences.getBoolean("sound", true)) {
				try {
					AssetFileDescriptor afd = getResources()
							.openRawResourceFd(com.zendavik.orcgenocide.R.raw.gameover);
					mediaplayer.reset();
					mediaplayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					mediaplayer.prepare();
					mediaplayer.start();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Workers of both players advance by the scaled delta.
		 */
		private void updateWorker(float delta) {
			for (Player player : players) {
				for (Player.Worker w : player.workers) {
					w.update(delta);
				}
			}
		}

		/**
		 * Every 2 to 4 units of scaled time player 1 decides, using a snapshot grid fields[x][y]
		 * that holds the owner of each occupied cell or -1. It may save for a worker, pick counter
		 * buildings per column, place a tower in the column with most enemy creeps, release
		 * guards, fill early buildings, buy random buildings and auras, and add workers per
		 * column.
		 */
		private void updateCPU(float delta) {
			// The grid is 10 x 20, larger than the 9 columns and 17 rows read later.
			int[][] fields = new int[10][20];// [x][y]

			// The countdown uses scaled time, so game speed also speeds up the CPU.
			lastCpuAction += -delta;

			if (lastCpuAction < 0) {
				Player p = players.get(1);
				for (int i = 0; i < fields.length; i++) {
					for (int j = 0; j < fields[i].length; j++) {
						fields[i][j] = -1;
					}
				}

				// Structures per owner; towerCount[1] <= buildingCount[1] below keeps the CPU's
				// towers from outnumbering its buildings.
				int[] buildingCount = { 0, 0 };
				// Ends as the smallest y among owner 1 buildings and towers, or 17 if there are
				// none. If the foremost one is at y = 12, the guards' attack below needs 17 - 12 = 5
				// guards.
				int foremostRow = 17;
				for (Building b : buildings) {
					fields[b.x][b.y] = b.getOwner();
					buildingCount[b.getOwner()]++;
					if (foremostRow > b.y && b.getOwner() == 1) {
						foremostRow = b.y;
					}
				}

				int[] towerCount = { 0, 0 };
				for (Tower t : towers) {
					fields[(int) t.x][t.y] = t.owner;
					towerCount[t.owner]++;
					if (foremostRow > t.y && t.owner == 1) {
						foremostRow = t.y;
					}
				}

				// The CPU saves for a worker when it has fewer workers than player 0, fewer than 3
				// after playTime 180, or fewer than 4 after 360. While set, tryAddCpuBuilding and
				// the aura purchase are skipped.
				if (p.workers.size() < players.get(0).workers.size() || (refer.playTime > 180 && p.workers.size() < 3) || (refer.playTime > 360 && p.workers.size() < 4)) {
					p.saveForWorker = true;
				}

				if (!p.saveForWorker) {
					// Per column, owner 0 footman buildings add 1 and each owner 1 building
					// subtracts 1, or 2 for a draco one. A later qualifying column overwrites an
					// earlier one, and within a column a bloodhunter choice overrides draco.
					int[] frow = new int[9];
					int[] brow = new int[9];
					// On hard, a column's towerrow rises for each player 0 tower and falls for
					// each CPU bloodhunter building, and cpuBloodhunters counts those buildings.
					int cpuBloodhunters = 0;
					int[] towerrow = new int[9];
					for (Building b : buildings) {
						if (b.type == Creep.FOOTMAN && b.getOwner() == 0) {
							frow[b.x]++;
						} else if (b.getOwner() == 1) {
							if (b.type == Creep.DRACO) {
								frow[b.x] -= 2;
							} else {
								frow[b.x] -= 1;
							}
						}
						if (b.type == Creep.BOMB && b.getOwner() == 0) {
							brow[b.x]++;
						} else if (b.getOwner() == 1) {
							brow[b.x] -= 1;
						}

						if (refer.dif == Refer.HARD && b.type == Creep.BLOODHUNTER && b.getOwner() == 1) {
							cpuBloodhunters++;
							towerrow[b.x]--;
						}
					}
					if (refer.dif == Refer.HARD) {
						for (Tower t : towers) {
							if (t.getOwner() == 0) {
								towerrow[(int) t.x]++;
							}
						}
					}

					// frow above 3 means the column is short of answers, for example five player 0
					// footman buildings against one plain CPU building gives 4, so the CPU saves
					// for a draco there.
					for (int i = 0; i < frow.length; i++) {
						if (frow[i] > 3) {
							p.saveForCreepType = Creep.DRACO;
							p.saveForCreepPos = i;
						}
						// Two or more extra player 0 bomb buildings in a column get two footman
						// attempts there.
						if (brow[i] > 1) {
							tryAddCpuBuilding(i, Creep.FOOTMAN, p);
							tryAddCpuBuilding(i, Creep.FOOTMAN, p);
						}
						// On hard, with no bloodhunter of its own, the CPU saves for one in a
						// column where player 0 has towers.
						if (refer.dif == Refer.HARD && towerrow[i] > 0 && cpuBloodhunters == 0) {
							p.saveForCreepType = Creep.BLOODHUNTER;
							p.saveForCreepPos = i;
						}
					}
				}

				// A saved type is bought as soon as money allows, and then the save is cleared.
				if (p.saveForCreepType != -1) {
					if (tryAddCpuBuilding(p.saveForCreepPos, p.saveForCreepType, p)) {
						p.saveForCreepType = -1;
					}
				}

				int[] creepCount = { 0, 0 };
				// Nine column bands around -0.76 + i * 0.1666, each 0.1666 wide. A player 0 creep
				// at x = 0 falls in band 5, centered at 0.073, since 0.073 - 0.0833 < 0 < 0.073 +
				// 0.0833.
				int[] creepRange = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				for (Creep c : creeps) {
					if (c.owner == 0) {
						float start = -0.76f;
						float size = 0.1666f;
						for (int count = 0; count < creepRange.length; count++) {
							if (c.position.x > start + count * size - size / 2 && c.position.x < start + size / 2 + count * size) {
								creepRange[count]++;
							}
						}
					}
					creepCount[c.owner]++;
				}

				// When outnumbered below 35% after playTime 15 and nothing is being saved for, the
				// CPU puts a tower in the busiest band's column in row 10, 11 or 12, if that
				// snapshot cell is empty and it has the money.
				if (refer.playTime > 15 && creepCount[1] < creepCount[0] * 0.35f && towerCount[1] <= buildingCount[1] && p.saveForCreepType == -1 && !p.saveForWorker) {
					int x = 0;
					for (int i = 0; i < creepRange.length; i++) {
						if (creepRange[i] > creepRange[x]) {
							x = i;
						}
					}
					int y = (int) (10 + Math.random() * 3);
					if (p.money >= Tower.cost[0] && fields[x][y] == -1) {
						Tower t = new Tower(x, y, 0, 1);
						towers.add(t);
						p.money -= Tower.cost[0];
						playSound(sCash);
					}
				}

				// Guards march when the CPU has less than 60% of player 0's creeps, enough guards
				// have gathered, playTime passes 40 and none are marching yet.
				if (creepCount[1] < creepCount[0] * 0.6f && p.lastguard.size() >= 17 - foremostRow && refer.playTime > 40 && !p.undeadsMove) {
					p.undeadsMove = true;
					playSound(sOrc);
				}

				if (refer.playTime > 6 && buildings.size() <= 3) {
					// With three or fewer buildings after playTime 6, a footman or tank building
					// goes into a free column: first try 3 to 6, retries 3 to 7, starting from row
					// 16.
					int x = (int) (3f + Math.random() * 4f);
					int y = 16;
					while (!fieldsFree(x, y)) {
						x = (int) (3f + Math.random() * 5f);
					}
					int type = (int) (Math.random() * 2f);
					tryAddCpuBuilding(x, type, p);
				}

				// Between playTime 30 and 120, and again after 200, a random type 0 to 3 is tried
				// in a random column 0 to 8.
				if (refer.playTime > 30 && refer.playTime < 120) {
					int type = (int) (Math.random() * 4f);
					int x = (int) (Math.random() * 9f);
					tryAddCpuBuilding(x, type, p);
				}

				if (refer.playTime > 200) {
					int type = (int) (Math.random() * 4f);
					int x = (int) (Math.random() * 9f);
					tryAddCpuBuilding(x, type, p);
				}

				// Picks a category from 0 to level.length - 2 and buys its next level when money
				// is strictly above the cost.
				int auraCategory = (int) (Math.random() * (p.level.length - 1f));
				if (refer.playTime > 25 && !p.saveForWorker && p.saveForCreepType == -1 && p.level[auraCategory] < Player.levelCost[auraCategory].length && p.money > Player.levelCost[auraCategory][p.level[auraCategory]]) {
					p.buyAura(auraCategory, p.level[auraCategory]);
					playSound(sAura);
				}

				// Per column: buy a worker when the CPU holds more structures there than it has
				// workers (up to 6) or is saving for one, and answer a column where player 0 holds
				// more structures with a random type 0 to 2.
				for (int x = 0; x < 9; x++) {
					int fieldsPerOwner[] = { 0, 0 };
					for (int y = 0; y < 17; y++) {
						if (fields[x][y] > -1) {
							fieldsPerOwner[fields[x][y]]++;
						}
					}
					if (((fieldsPerOwner[1] > p.workers.size() && p.workers.size() < 6) || p.saveForWorker) && p.workerIsBuyable()) {
						p.addWorker();
						playSound(sWorker);
					}

					if (refer.playTime > 6 && buildings.size() <= 3) {
						float rand2 = (float) Math.random();
						if (rand2 > 0.4f && fieldsPerOwner[0] <= fieldsPerOwner[1] + 1 && p.workerIsBuyable()) {
							p.addWorker();
							playSound(sWorker);
						}
					}

					if (fieldsPerOwner[0] > fieldsPerOwner[1] && fieldsPerOwner[1] < 5) {
						int type = (int) (Math.random() * 3f);
						tryAddCpuBuilding(x, type, p);
					}
				}
				// The next decision comes after a random 2 to 4 units of scaled time.
				lastCpuAction = (float) (2f + Math.random() * 2f);
			}
		}

		/**
		 * Builds type for player 1 in column x if it can afford it, is not saving for a worker,
		 * and type matches the saved type or none is saved. Starting at row 16 it moves up past
		 * occupied cells and builds in the first free row above 8: with rows 16 and 15 taken it
		 * builds on 14, and with 9 to 16 all taken nothing is built.
		 */
		private boolean tryAddCpuBuilding(int x, int type, Player p) {
			if (p.money >= Building.cost[type] && !p.saveForWorker && (p.saveForCreepType == type || p.saveForCreepType == -1)) {
				int y = 16;
				while (!fieldsFree(x, y)) {
					y--;
				}
				if (y > 8) {
					Building b2 = new Building(x, y, type, 1);
					buildings.add(b2);
					p.money -= Building.cost[type];
					refer.builedBuildings[p.id]++;
					playSound(sCash);
					return true;
				}
			}
			return false;
		}

		/**
		 * Walks creeps from the end so removing the current creep leaves the lower indices still
		 * to visit unchanged. Each creep updates, picks a target, switches to fighting in attack
		 * range, hits when its cooldown allows, is checked for leaving the field, and finally has
		 * its death handled.
		 */
		private void updateCreeps(float delta) {
			for (int i = creeps.size() - 1; i >= 0; i--) {
				Creep c = creeps.get(i);
				c.update(delta, refer.gamemode);
				if (refer.gamemode != Refer.ONLINE) {
					if (c.isRunning() || c.isCharging()) {
						boolean charged = false;
						for (Creep c2 : creeps) {
							// Bomb creeps are never chosen as targets, and each match overwrites
							// chargeposition, so the last enemy in list order within view is
							// chased, not the nearest.
							if (c.owner != c2.owner && c.position.distance(c2.position) < c.viewrange && c2.type != Creep.BOMB) {
								c.setMode(Creep.mCharge);
								c.chargeposition = new Vector(c2.position);
								charged = true;
							}
						}
						// Buildings and towers count only once the creep has crossed the center
						// line: y > 0 for owner 0, y < 0 for owner 1.
						if (!charged && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Building b : buildings) {
								if (c.owner != b.getOwner() && c.position.distance(b.position) < c.viewrange) {
									c.setMode(Creep.mCharge);
									c.chargeposition = new Vector(b.position);
									charged = true;
								}
							}
						}
						if (!charged && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Tower t : towers) {
								if (c.owner != t.owner && c.position.distance(t.position) < c.viewrange) {
									c.setMode(Creep.mCharge);
									c.chargeposition = new Vector(t.position);
									charged = true;
								}
							}
						}
						// A bomb creep charges an enemy range creep and links the pair through
						// chargedbombar, overriding any target chosen above.
						if (c.type == Creep.BOMB) {
							for (int j = creeps.size() - 1; j >= 0; j--) {
								Creep c2 = creeps.get(j);
								// Pairs a bomb creep with one enemy range creep through
								// chargedbombar. It takes a creep that is unpaired on both sides
								// or already paired with c.
								if (c.owner != c2.owner && c2.type == Creep.RANGE && ((c2.chargedbombar == null && c.chargedbombar == null) || c2.chargedbombar == c)) {
									c.setMode(Creep.mCharge);
									c.chargeposition = new Vector(c2.position);
									c2.chargedbombar = c;
									c.chargedbombar = c2;
									charged = true;
								}
							}
						}
						// With no target in view, a charging creep goes back to running.
						if (!charged) {
							if (c.mode == Creep.mCharge) {
								c.mode = Creep.mRunning;
							}
						}
					}
					// A charging creep starts fighting once any enemy creep, or past the center a
					// building or tower, is within attackrange.
					if (c.isCharging()) {
						boolean fight = false;
						for (Creep c2 : creeps) {
							if (c.owner != c2.owner && c.position.distance(c2.position) < c.attackrange) {
								c.setMode(Creep.mFighting);
								fight = true;
							}
						}
						if (!fight && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Building b : buildings) {
								if (c.owner != b.getOwner() && c.position.distance(b.position) < c.attackrange) {
									c.setMode(Creep.mFighting);
									fight = true;
								}
							}
						}
						if (!fight && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Tower t : towers) {
								if (c.owner != t.owner && c.position.distance(t.position) < c.attackrange) {
									c.setMode(Creep.mFighting);
								}
							}
						}
					}
					// Creeps are hit first; buildings and towers only when no creep was hit and
					// the attacker is past the center. A splash attacker keeps hitting every
					// target in range, anything else stops after the first.
					if (c.isFighting() && c.canAttack()) {
						boolean attacked = false;
						for (Creep c2 : creeps) {
							if (c.owner != c2.owner && c.position.distance(c2.position) < c.attackrange) {
								float damage = c.damage;
								if (c2.type == Creep.DRACO && c.type == Creep.FOOTMAN) {
									damage = damage * 0.6f;
								}

								// Armor is subtracted after the 0.6 factor and the result is
								// clamped at 0. For example, damage 10 against armor 2 on a draco
								// target from a footman attacker gives 6 - 2 = 4.
								damage = damage - c2.armor;
								if (damage < 0) {
									damage = 0;
								}
								c2.health -= damage;

								// Lifesteal heals the attacker by a fixed amount per hit, capped
								// at its maximum health.
								c.health += c.lifesteal;
								if (c.health > c.maxHealth) {
									c.health = c.maxHealth;
								}
								// A bomb creep dies on its first hit and leaves an explosion at
								// its position.
								if (c.type == Creep.BOMB) {
									c.health = 0;
									explosions.add(new Explosion(c.position));
								}
								c.lastAttack = c.attackSpeed;
								c.angle = c.calcAngle(c.position, c2.position);
								attacked = true;
								if (!c.splash) {
									break;
								}
							}
						}
						if (!attacked && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Building b : buildings) {
								if (c.owner != b.getOwner() && c.position.distance(b.position) < c.attackrange) {
									float damage = c.damage;
									// Buildings take the raw damage; armor and the draco reduction
									// apply to creep targets only.
									b.health -= damage;

									c.lastAttack = c.attackSpeed;
									c.angle = c.calcAngle(c.position, b.position);
									if (c.type == Creep.BOMB) {
										c.health = 0;
										explosions.add(new Explosion(c.position));
									}
									attacked = true;
									if (!c.splash) {
										break;
									}
								}
							}
						}
						if (!attacked && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Tower t : towers) {
								if (c.owner != t.owner && c.position.distance(t.position) < c.attackrange) {
									float damage = c.damage;
									// Catapults deal double damage to towers.
									if (c.type == Creep.CATAPULT) {
										damage = damage * 2;
									}
									t.health -= damage;

									c.lastAttack = c.attackSpeed;
									c.angle = c.calcAngle(c.position, t.position);
									if (c.type == Creep.BOMB) {
										c.health = 0;
										explosions.add(new Explosion(c.position));
									}
									if (!c.splash) {
										break;
									}
								}
							}
						}
						// After an attack the creep goes back to charging, so its range is tested
						// again before the next hit.
						c.mode = Creep.mCharge;
					}

					// A creep outside the [-1,1] square is killed and flagged so it does not count
					// as a kill. It costs a life to players.get(opponentId(c.owner)).
					if (c.position.x > 1 || c.position.x < -1 || c.position.y > 1 || c.position.y < -1) {
						// Leaving the square means the creep got through, so the opponent of its
						// owner loses a life.
						Player p = players.get(opponentId(c.owner));
						p.lives = p.lives - 1;
						c.health = 0;
						c.diedForOtherResons = true;
					}

					if (c.isDead()) {

						bloodbath.add(new Blood(c.position));
						// Creeps that died by leaving the field give no kill credit.
						if (!c.diedForOtherResons) {
							refer.kills[opponentId(c.owner)]++;
						}
						// In waves, a dying owner 1 creep lowers its group's count, so the row
						// fades once the whole group is dead.
						if (refer.gamemode == Refer.WAVES && c.owner == 1 && waveinfo.size() > c.waveinfoid) {
							waveinfo.get(c.waveinfoid)[0]--;
						}

						// On death, a soulstealer sends a shot to every enemy creep within 0.45. Tank
						// creeps and armor above damage get 0 damage.
						if (c.type == Creep.SOULSTEALER) {
							for (Creep c2 : creeps) {
								if (c.owner != c2.owner && c.position.distance(c2.position) < 0.45f) {
									float damage = c.damage;
									damage = damage - c2.armor;
									if (c2.type == Creep.TANK || damage < 0) {
										damage = 0;
									}

									Shot s = new Shot(c.position, c2, damage, 1);
									shots.add(s);
								}
							}
						}
						// A stone knight with lives left splits into two at 0.1 on each side, each
						// with one life fewer. A knight with n lives leads to up to 2^(n+1) - 1
						// knights in total.
						if (c.type == Creep.STONEKNIGHT && c.stoneKnightLifes > 0) {
							Creep c3 = new Creep(new Vector(c.position.x - 0.1f, c.position.y, c.position.z), c.owner, c.type, players.get(c.owner).level);
							c3.stoneKnightLifes = c.stoneKnightLifes - 1;
							creeps.add(c3);
							c3 = new Creep(new Vector(c.position.x + 0.1f, c.position.y, c.position.z), c.owner, c.type, players.get(c.owner).level);
							c3.stoneKnightLifes = c.stoneKnightLifes - 1;
							creeps.add(c3);
						}
						// Removed by identity; the children were appended at the end, after the
						// part of the list still to visit.
						creeps.remove(c);
					}
				}
			}
		}

		/**
		 * Ages each blood mark and removes the ones that are gone after the loop.
		 */
		private void updateBloodbath(float delta) {
			ArrayList<Blood> l = new ArrayList<Blood>();
			for (Blood b : bloodbath) {
				b.update(delta);
				if (b.isGone()) {
					l.add(b);
				}
			}
			bloodbath.removeAll(l);
		}

		/**
		 * Advances each shot and removes the finished ones after the loop, so the list is not
		 * changed during iteration.
		 */
		private void updateShots(float delta) {
			ArrayList<Shot> l = new ArrayList<Shot>();
			for (Shot s : shots) {
				s.update(delta);
				if (s.isGone()) {
					l.add(s);
				}
			}
			shots.removeAll(l);
		}

		/**
		 * When a building can spawn, its timer is reset and a creep of its type is added for its
		 * owner with the owner's current upgrade levels, and the owner's summedUnits rises. A
		 * destroyed building credits the opponent's destroyedBuildings, plays the collapse sound
		 * and is removed after the loop.
		 */
		private void updateBuildings(float delta) {
			ArrayList<Building> l = new ArrayList<Building>();
			for (Building b : buildings) {
				b.update(delta);
				if (b.canSpawn()) {
					b.lastSpawn = b.spawnDuration;
					Creep c = new Creep(new Vector(b.position), b.getOwner(), b.type, players.get(b.getOwner()).level);

					creeps.add(c);
					refer.summedUnits[b.getOwner()]++;
				}
				if (b.isDestroyed()) {
					playSound(sCollapse);
					refer.destroyedBuildings[opponentId(b.getOwner())]++;
					l.add(b);
				}
			}
			buildings.removeAll(l);
		}

		private void updateTower(float delta) {
			ArrayList<Tower> l = new ArrayList<Tower>();
			for (Tower t : towers) {
				t.update(delta);
				// A ready tower fires one shot at the first enemy creep in range, then waits for
				// its cooldown.
				if (t.canAttack()) {
					// shoot at the first enemy creep in range
					for (Creep c2 : creeps) {
						// The range aura's bonus is scaled by 0.12; the damage bonus below is
						// added unscaled. Bloodhunters are never targeted.
						float attackrangebonus = Player.levelBonus[Aura.range][players.get(t.owner).level[Aura.range]] * 0.12f;
						if (t.owner != c2.owner && t.position.distance(c2.position) < t.attackrange + attackrangebonus && c2.type != Creep.BLOODHUNTER) {
							float damage = t.damage;
							float damageBonus = Player.levelBonus[Aura.damage][players.get(t.owner).level[Aura.damage]];
							damage = damage + damageBonus;

							Shot s = new Shot(t.position, c2, damage, 0);
							shots.add(s);

							// The cooldown is set only when a shot was fired, so an idle tower
							// fires at once when a target enters range.
							t.lastAttack = t.attackSpeed;
							break;
						}
					}
				}
				if (t.isDestroyed()) {
					l.add(t);
					playSound(sCollapse);
				}
			}
			towers.removeAll(l);
		}

		/**
		 * Explosion frames advance by delta, and finished ones are removed after the loop.
		 */
		private void updateExplosions(float delta) {
			ArrayList<Explosion> l = new ArrayList<Explosion>();
			for (Explosion e : explosions) {
				e.update(delta);
				if (e.isGone()) {
					l.add(e);
				}
			}
			explosions.removeAll(l);
		}

		private void drawWord(GL10 gl, int word, float x, float y, float size, int textDirection) {
			wordTexture.bind();
			gl.glPushMatrix();
			// Rotating before translating turns the word about the screen origin. Direction 3 rotates
			// after scaling, so the word flips in place.
			if (textDirection == 5) {
				gl.glRotatef(180, 0, 0, 1);
			}
			gl.glTranslatef(x, y, 0);
			gl.glScalef(size, size, 1);
			if (textDirection == 3) {
				gl.glRotatef(180, 0, 0, 1);
			}
			// Word n starts at vertex 4n of wordMesh.
			wordMesh.render(Mesh.PrimitiveType.TriangleFan, word * 4, 4);
			gl.glPopMatrix();
		}

		/**
		 * Draws text one glyph per character, space apart, in the given color; a fourth color
		 * value is alpha. Direction 5 rotates about the screen origin before placing; direction 3
		 * flips each glyph and draws the characters in reverse, so "12" puts '2' first and reads
		 * correctly upside down. The color is reset to white afterwards.
		 */
		private void drawText(GL10 gl, String text, float xText, float yText, float size, float space, int textDirection, float[] color) {

			float alpha = 1f;
			// Three-value colors are drawn opaque.
			if (color.length > 3) {
				alpha = color[3];
			}
			gl.glColor4f(color[0], color[1], color[2], alpha);

			textTexture.bind();
			for (int i = 0; i < text.length(); i++) {
				int textureindex = getTextTextureIndex(text, i);
				gl.glPushMatrix();
				if (textDirection == 5) {
					gl.glRotatef(180.0f, 0.0f, 0.0f, 1.0f);
				}

				gl.glTranslatef(xText + i * space, yText, 0); // translation + Abstand Zeichen
				float sizex = size;
				if (textureindex == 19) { // '$' is drawn three times as wide
					sizex = size * 3f;
				}
				gl.glScalef(sizex, size, 1.f); // zoom

				if (textDirection == 3) {
					gl.glRotatef(180.0f, 0.0f, 0.0f, 1.0f); // rotate Text
					textureindex = getTextTextureIndex(text, text.length() - 1 - i); // draw characters in reverse order
				}

				textMesh[textureindex].render(Mesh.PrimitiveType.TriangleFan);
				gl.glPopMatrix();
			}
			gl.glColor4f(1, 1, 1, 1);

		}

		/**
		 * Digits map to glyphs 0 to 9 through parseInt. Any other character throws and is looked
		 * up in the switch; characters not listed there use glyph 0.
		 */
		private int getTextTextureIndex(String text, int i) {

			int textureindex = 0;
			try {
				textureindex = Integer.parseInt(String.valueOf(text.charAt(i)));
			} catch (Exception e) {
				char SelectedChar = text.charAt(i);
				switch (SelectedChar) {
					case '-':
						textureindex = 12;
						break;
					case '#':
						textureindex = 10;
						break;
					case '=':
						textureindex = 18;
						break;
					case '/':
						textureindex = 13;
						break;
					case '*':
						textureindex = 11;
						break;
					case '|':
						textureindex = 17;
						break;
					case '(':
						textureindex = 16;
						break;
					case ')':
						textureindex = 20;
						break;
					case '!':
						textureindex = 22;
						break;
					case ';':
						textureindex = 21;
						break;
					case ' ':
						textureindex = 14;
						break;
					case '$':
						textureindex = 19;
						break;
				}
			}
			return textureindex;
		}

		/**
		 * Reads w x h RGBA pixels from the frame buffer. GL rows run bottom-up, so row i is
		 * written to row h - 1 - i of the bitmap, and the lowest and third bytes of each int are
		 * swapped: 0xFF112233 becomes 0xFF332211.
		 */
		public Bitmap SavePixels(int x, int y, int w, int h, GL10 gl) {
			int b[] = new int[w * h];
			int bt[] = new int[w * h];
			IntBuffer ib = IntBuffer.wrap(b);
			ib.position(0);
			gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

			// swap red and blue channels and flip the image vertically
			for (int i = 0, k = 0; i < h; i++, k++) {
				for (int j = 0; j < w; j++) {
					int pix = b[i * w + j];
					int pb = (pix >> 16) & 0xff;
					int pr = (pix << 16) & 0x00ff0000;
					int pix1 = (pix & 0xff00ff00) | pr | pb;
					bt[(h - k - 1) * w + j] = pix1;
				}
			}
			// RGB_565 keeps 16 bits per pixel and drops alpha.
			Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.RGB_565);
			return sb;
		}

		/**
		 * Writes the screenshot as a PNG named name in the root of external storage, replacing the
		 * previous file. Errors are logged, and runwhenfinish is posted to the UI thread whether
		 * or not the write succeeded, so the dialog always follows.
		 */
		public void SavePNG(int x, int y, int w, int h, String name, GL10 gl, Runnable runwhenfinish) {
			Bitmap bmp = SavePixels(x, y, w, h, gl);
			try {
				FileOutputStream fos =
						new FileOutputStream(
								Environment.getExternalStorageDirectory() + "/" + name,
								false);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			fhandler.post(runwhenfinish);
		}
	}

}
