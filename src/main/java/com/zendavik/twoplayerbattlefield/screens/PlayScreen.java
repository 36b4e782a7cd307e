package com.zendavik.twoplayerbattlefield.screens;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.manager.AppManager;
import com.zendavik.twoplayerbattlefield.models.Blood;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.Explosion;
import com.zendavik.twoplayerbattlefield.models.Princess;
import com.zendavik.twoplayerbattlefield.models.Shot;
import com.zendavik.twoplayerbattlefield.models.Tower;
import java.util.ArrayList;

public class PlayScreen extends GameActivity {

	static final String EXTRA_GAMEMMODE = "gamemode";
	static final String EXTRA_LEVEL = "level";

	ArrayList<Explosion> explosions = new ArrayList<Explosion>();

	ArrayList<Building> buildings = new ArrayList<Building>();
	ArrayList<Tower> towers = new ArrayList<Tower>();
	ArrayList<Creep> creeps = new ArrayList<Creep>();
	ArrayList<Object> level = new ArrayList<Object>();
	ArrayList<Player> players = new ArrayList<Player>();
	ArrayList<Blood> bloodbath = new ArrayList<Blood>();
	ArrayList<Shot> shots = new ArrayList<Shot>();
	ArrayList<float[]> waveinfo = new ArrayList<float[]>();
	Princess princess = new Princess();

	SoundPool sounds;
	int sCash, sAura, sCollapse, sWorker, sOrc;

	MediaPlayer mediaplayer;

	Refer refer;

	int wWidth, wHeight;

	float gltouchx, gltouchy;

	private GLSurfaceView mGLView;
	Renderer render = new Renderer();

	boolean adfree = false;

	Handler fhandler = new Handler();

	Runnable runnablev = new Runnable() {
		@Override
		public void run() {
			// In story mode 4, victory shows the story dialog instead of the normal one.
			if (refer.gamemode == 4) {
				showStoryVictoryDialog();
			} else {
				showVictoryDialog();
			}
		}
	};

	Runnable runnabled = new Runnable() {
		@Override
		public void run() {
			showDefeatedDialog();
		}
	};

	Runnable runnables = new Runnable() {
		@Override
		public void run() {
			showSplitscreenScoreDialog();
		}
	};

	Runnable runnablet = new Runnable() {
		@Override
		public void run() {
			showTutorialFinishDialog();
		}
	};

	boolean isTouched = false;
	boolean isFullscreen = false;
	long startShopping = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_glsurface);

		mGLView = (GLSurfaceView) findViewById(R.id.glSurface);
		mGLView.setRenderer(render);

		getWindowSize();

		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so this screen must be started with an intent that
		// carries extras.
		boolean isFogEnabled = intent.getExtras().getBoolean("fog", false);
		refer = new Refer(isFogEnabled);
		refer.gamemode = intent.getExtras().getInt(EXTRA_GAMEMMODE, 0);
		refer.mlevel = intent.getExtras().getInt(EXTRA_LEVEL, 0);
		refer.dif = intent.getExtras().getInt("dif", 0);

		initGame();
		initSound();

		// game mode 8 is the tutorial
		if (refer.gamemode == 8) {
			// The tutorial never shows the help dialog, whatever the preference says.
			showTutorialStartDialog();
		} else if (preferences.getBoolean("show_help_on_startup", true)) {
			showHelpDialog();
		}
	}

	@Override
	public int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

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
		// The looping music starts only when sound is enabled. The sound pool is loaded either
		// way.
		if (AppManager.isSoundEnabled(this))
			mediaplayer.start();
	}

	public void getWindowSize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		wHeight = displaymetrics.heightPixels;
		wWidth = displaymetrics.widthPixels;
		isFullscreen = Refer.isFullscreen(getWindow());
		// Outside fullscreen, the usable height excludes the status bar.
		if (!isFullscreen)
			wHeight -= Refer.getStatusBarHeight(getResources());
	}

	private void initGame() {
		{ // SET UP PLAYERS WITH THEIR LOCKED CREATURES AND UPGRADES
			boolean[] lockedlist = { false, false, false, false, false, false,
					false, false, false, };
			boolean[] lockedlist_all = { false, false, false, false, false,
					false, false, false, false, };
			{ // lock creatures that are not unlocked yet

				if (!preferences.getBoolean("achievement_creep_bloodhunter", false))
					lockedlist[3] = true;
				if (!preferences.getBoolean("achievement_creep_draco", false))
					lockedlist[5] = true;
				if (!preferences.getBoolean("achievement_creep_soulstealer", false))
					lockedlist[6] = true;
				if (!preferences.getBoolean("achievement_aura_stoneknight", false))
					lockedlist[7] = true;
				// Unlike the others, this preference defaults to true, so catapult slot 8 is
				// locked only when the value is stored as false.
				if (!preferences.getBoolean("achievement_creep_catapult", true))
					lockedlist[8] = true;
			}
			boolean[] lockedlist2 = new boolean[18];
			boolean[] lockedlist2_all = new boolean[18];
			for (int i = 0; i < 18; i++) {
				lockedlist2[i] = false;
				if ((i == 2 && !preferences.getBoolean("achievement_aura_armor3", false))
						|| (i == 4 && !preferences.getBoolean("achievement_aura_armor2b", false))
						|| (i == 7 && !preferences.getBoolean("achievement_aura_sword3", false))
						|| (i == 8 && !preferences.getBoolean("achievement_aura_sword4", false))
						|| (i == 11 && !preferences.getBoolean("achievement_aura_lifesteal3", false))
						|| (i == 13 && !preferences.getBoolean("achievement_aura_life2", false))
						|| (i == 16 && !preferences.getBoolean("achievement_aura_range2", false)))
					lockedlist2[i] = true;
				lockedlist2_all[i] = false;
				if (i == 8)
					lockedlist2_all[i] = !preferences.getBoolean("achievement_aura_sword4", false);
			}
			// game mode 1 is splitscreen
			if (refer.gamemode == 1) {

				// This assigns the array itself, not a copy, so the splitscreen settings below
				// overwrite lockedlist_all. Locks that came from achievements are discarded, and
				// the splitscreen toggles decide every creature slot.
				lockedlist = lockedlist_all;
				lockedlist[0] = !AppManager.isFootmanEnabledForSplitscreen(this);
				lockedlist[1] = !AppManager.isTankEnabledForSplitscreen(this);
				lockedlist[2] = !AppManager.isRangeEnabledForSplitscreen(this);
				lockedlist[5] = !AppManager.isDracoEnabledForSplitscreen(this);
				lockedlist[4] = !AppManager.isBombardianEnabledForSplitscreen(this);
				lockedlist[7] = !AppManager.isStoneKnightEnabledForSplitscreen(this);
				lockedlist[6] = !AppManager.isSoulstealerEnabledForSplitscreen(this);
				lockedlist[3] = !AppManager.isBloodhunterEnabledForSplitscreen(this);
				lockedlist[8] = !AppManager.isCatapultEnabledForSplitscreen(this);

				// In splitscreen the only upgrade that can stay locked is index 8, and only while
				// the sword4 achievement is missing.
				lockedlist2 = lockedlist2_all;
			}
			if (refer.gamemode == 1) {
				refer.undeadguards = preferences.getBoolean("splitUndead", true);
				refer.towers = preferences.getBoolean("splitTowers", true);
			}
			// This runs after the splitscreen branch, so in mode 3 creature slot 4 and upgrade 17
			// stay locked whatever the other rules said.
			if (refer.gamemode == 3) {
				lockedlist[4] = true;
				lockedlist2[17] = true;
			}

			// Both players are built from the same two array objects, so in every mode they start
			// with identical locks.
			players.add(new Player(0, lockedlist, lockedlist2));
			players.add(new Player(1, lockedlist, lockedlist2));
		}
		refer.reset();
		// GET SPEED PREFERENCE AND SET INGAME SPEED
		int speedSteps = preferences.getInt("speed_step", 2);
		// Each speed step adds 0.25 to a base of 0.5. The default step 2 gives 1.0, and step 0
		// gives 0.5.
		refer.gameSpeed = 0.5f + speedSteps * 0.25f;

		if (refer.isFogEnabled())
			refer.addFog();
		// SETS PLAYERSTATS ACCORDING TO DIFFICULTY
		switch (refer.dif) {
		case 0:
			// Difficulty adjusts mainly player 1: difficulty 0 gives it 2 less money, difficulty 2
			// gives it 2 more. Difficulty 2 also starts player 0 at 1 life.
			players.get(1).money -= 2;
			break;
		case 1:
			players.get(1).level[2] = 1;
			players.get(1).level[0] = 1;
			break;
		case 2:
			players.get(1).money += 2;
			players.get(1).level[2] = 1;
			players.get(1).level[0] = 1;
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
		} else if (refer.gamemode == 4) {
			Player p = players.get(1);
			p.workers.clear();
			towers.add(new Tower(3, 14, 3, p.id));
			towers.add(new Tower(5, 14, 3, p.id));
			players.get(1).lives = 99999;
			players.get(0).lives = 5;

			players.get(0).money += 2;

			level.clear();
			addStoryLevels(refer.mlevel);
		} else if (refer.gamemode == 1) {
			players.get(0).lives = players.get(1).lives = preferences
					.getInt("splitLife", 20);
			players.get(0).money = players.get(1).money = preferences
					.getInt("splitMoney", 10);
			// The loop starts at 1, so a setting of n adds n-1 workers per player, and a setting
			// of 1 or less adds none.
			for (int i = 1; i < preferences.getInt("splitWorkers", 1); i++) {
				players.get(0).newWorker();
				players.get(1).newWorker();
			}
		}

		else if (refer.gamemode == 8) {
			players.get(0).money = 13;
			refer.playTime = 3;
		}
	}

	private void restart() {
		buildings.clear();
		creeps.clear();
		shots.clear();
		towers.clear();
		bloodbath.clear();
		explosions.clear();
		// Players must be emptied because initGame appends two new ones, and everything after that
		// reads get(0) and get(1).
		players.clear();

		initGame();
	}

}
