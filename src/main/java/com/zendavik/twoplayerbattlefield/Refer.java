/*
 * Shared match state: game mode, difficulty, fog and undead-guard switches, tutorial stage, play
 * timers, and per-player statistics stored as two-element arrays indexed by player. reset() starts
 * a new match by zeroing timers and most statistics, clearing achievements and fog, and refilling
 * fog when enabled. update() accumulates playTime, which getGameLength formats. The static helpers
 * toggle and read the Android full-screen window flag and estimate the status bar height in
 * pixels.
 */
package com.zendavik.twoplayerbattlefield;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Window;
import android.view.WindowManager;

import com.zendavik.twoplayerbattlefield.models.Fog;

import java.util.ArrayList;

public class Refer {
	public static final int CPU = 0;
	public static final int SPLITSCREEN = 1;
	public static final int EASY = 0;
	public static final int NORMAL = 1;
	public static final int HARD = 2;
	/**
	 * Values for the mode field.
	 */
	public static final int mRunning = 1;
	public static final int mFinish = 2;
	public static final int mPause = 3;

	public static final int startMoneyDefault = 10;
	public static final boolean startUndeadDefault = true;
	public static final boolean startTowersDefault = true;
	public static final int startLifesDefault = 20;
	public static final int startWorkersDefault = 1;
	public static final String prefMoney = "splitMoney";
	public static final String prefWorkers = "splitWorkers";
	public static final String prefUndead = "splitUndead";
	public static final String prefLife = "splitLife";
	public static final String prefTowers = "splitTowers";

	public static final Vector posShop = new Vector(0.9f, -0.95f, 0);
	public static final Vector posBuilding = new Vector(-0.05f, -0.85f, 0);

	public static final Vector posShopWorker = new Vector(0.54f, -0.88f, 0);
	public static final Vector posShopFootman = new Vector(-0.55f, -0.40f, 1);
	public static final Vector posShopAmor = new Vector(-0.53f, -0.52f, 0);
	public static final Vector posCloseButton = new Vector(0.70f, -0.25f, 0);
	public static final Vector posUndeadGuards = new Vector(-0.930f, -0.520f, 0);
	public static final Vector posSendUndeadGuards = new Vector(0, -0.63f, 0);

	/**
	 * Tutorial stage values held in mTutorialStage; -1 means no tutorial is active.
	 */
	public static final int mTutorialStageClickOnBattlefield = 0;
	public static final int mTutorialStageBuildFootman = 1;
	public static final int mTutorialStageClickOnShopForAura = 2;
	public static final int mTutorialStageBuyArmorAuro = 3;
	public static final int mTutorialStageClickOnShopForWorker = 4;
	public static final int mTutorialStageBuyWorker = 5;
	public static final int mTutorialStageCloseShopAfterWorker = 6;
	public static final int mTutorialStageCloseShopAfterAura = 7;
	public static final int mTutorialStageundaedGuards = 8;
	public static final int mTutorialStageSendUndaedGuards = 9;
	public static final int mTutorialStageFinish = 10;
	public static final int mTutorialStageFinishDialog = 11;

	public static final int mTutorialStageNoStage = -1;

	public static final float fingerSimulationValueMin = 0.75f;
	public static final float fingerSimulationValueMax = 1.5f;

	public int mTutorialStage = mTutorialStageNoStage;

	public int gamemode = CPU;
	public boolean fingerSimulationState = false;
	/**
	 * Starts at 1, inside the Min and Max bounds declared above.
	 */
	public float fingerSimulationValue = 1f;

	public boolean fog = false;
	public int dif = EASY;
	public float lastFogCheck = 1;
	public ArrayList<Fog> fogs = new ArrayList<Fog>();

	/**
	 * These share the gamemode field with CPU and SPLITSCREEN above.
	 */
	public static final int STORY = 4;
	public static final int WAVES = 3;
	public static final int ONLINE = 7;
	public static final int mWFP = 4;
	public static final int TUTORIAL = 8;

	public float finishTime = 0;
	public float playTime = 0;
	public float waveTime = 0;

	public boolean undeadguards = true;

	public int mode = mRunning;
	public int winner = -1;
	public float gameSpeed = 1;
	public int waveid = 0;

	public ArrayList<Achiev> achievements = new ArrayList<Achiev>();

	public int[] kills = { 0, 0 };

	public int[] destroyedBuildings = { 0, 0 };

	public int[] totalCoins = { 0, 0 };

	/**
	 * reset() does not touch this array, so win counts carry over between restarted matches.
	 */
	public int[] wins = { 0, 0 };

	public int[] builedBuildings = { 0, 0 };

	public int[] summedUnits = { 0, 0 };

	public int dialog = 0;
	public boolean tookscreen = false;
	public Bitmap screenshot = null;

	public boolean restartFlag = false;
	public int mlevel = 0;
	public boolean gameover = false;
	public boolean towers = true;

	public static void setFullscreen(Window window, boolean on) {
		// Read-modify-write of the flags; the change only reaches the window once setAttributes is
		// called.
		WindowManager.LayoutParams winParams = window.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;

		if (on)
			winParams.flags |= bits;
		else
			winParams.flags &= ~bits;
		window.setAttributes(winParams);
	}

	public static boolean isFullscreen(Window window) {
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		return (window.getAttributes().flags & bits) != 0;
	}

	public static int getStatusBarHeight(Resources res) {
		// Converts 25 density-independent pixels to pixels and rounds up; a density of 1.5 gives
		// 37.5, returned as 38.
		return (int) Math.ceil(25 * res.getDisplayMetrics().density);
	}

	public Refer(boolean isfog) {
		fog = isfog;
	}

	public void reset() {
		finishTime = 0;
		mode = mRunning;
		winner = -1;
		playTime = 0;
		// New arrays replace the old ones, so any reference to the previous arrays held elsewhere
		// keeps the old counts.
		kills = new int[] { 0, 0 };
		destroyedBuildings = new int[] { 0, 0 };
		totalCoins = new int[] { 0, 0 };
		builedBuildings = new int[] { 0, 0 };
		summedUnits = new int[] { 0, 0 };

		achievements.clear();
		fogs.clear();
		// Fog is refilled only if it was enabled at construction; fogs was already cleared, so
		// cells are never duplicated.
		if (fog)
			addFog();
		tookscreen = false;
		screenshot = null;
		gameover = false;
	}

	public void addFog() {
		// 9 columns by 8 rows gives 72 cells covering x from -0.76 to about 0.57 and y from 0.1 to
		// 0.8, the upper half of the field.
		for (int x = 0; x < 9; x++) {
			for (int y = 9; y < 17; y++) {
				fogs.add(new Fog(new Vector(-0.76f + 0.1666f * x, y * 0.1f - 0.80f, 0)));
			}
		}

		// extra fog cells on the right edge
		fogs.add(new Fog(new Vector(0.85f, 0.91f, 0)));
		// The three right-edge cells bring the total to 75.
		fogs.add(new Fog(new Vector(0.85f, 0.81f, 0)));
		fogs.add(new Fog(new Vector(0.85f, 0.71f, 0)));
	}

	public boolean isUndeadguradsEnabled() {
		// Story and wave modes disable guards even when the undeadguards flag is true.
		return gamemode != STORY && gamemode != WAVES && undeadguards;
	}

	public boolean isFogEnabled() {
		return fog;
	}

	public void update(float delta) {
		playTime += delta;
	}

	public boolean isWaveMode() {
		return gamemode == WAVES;
	}

	public boolean isCPUMode() {
		return gamemode == CPU;
	}

	public boolean isPVPMode() {
		return gamemode == SPLITSCREEN;
	}

	public String getGameLength() {
		// Example: playTime 3725.4 gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; hours
		// above 99 just widen the field.
		int hours = (int) (playTime / (60 * 60));
		int minutes = (int) ((playTime % (60 * 60)) / 60);
		int seconds = (int) (playTime % 60);

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
}
