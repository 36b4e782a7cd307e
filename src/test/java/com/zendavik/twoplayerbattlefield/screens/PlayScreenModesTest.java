package com.zendavik.twoplayerbattlefield.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Splitscreen, waves and tutorial, each started as the menu starts it. Instrumented, the game's
 * System.nanoTime and currentTimeMillis follow the clock that GLDriver steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zendavik")
public class PlayScreenModesTest {
	private PlayScreen screen;
	private GLDriver gl;

	@Before
	public void setUp() {
		// An hour of music, so the looping player does not flood the main looper.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
	}

	@After
	public void tearDown() {
		if (gl != null)
			gl.close();
	}

	/** Clicks the menu's button and starts the PlayScreen it asks for, with a GL thread. */
	private void startFromMenu(int buttonId) {
		StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
		menu.findViewById(buttonId).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		screen = Robolectric.buildActivity(PlayScreen.class, intent).setup().get();
		gl = new GLDriver(screen, screen.wWidth, screen.wHeight);
	}

	/** Closes the help dialog and draws until touches count (playTime above 4). */
	private void closeHelpAndCountDown() {
		click(ShadowDialog.getLatestDialog(), R.id.button1);
		assertTrue(gl.drawUntil(100, 100, () -> screen.refer.playTime > 4));
	}

	/** Taps the screen at a GL position, then lets 500 ms pass (the shops wait 300 and 400 ms). */
	private void tap(float glx, float gly) {
		float x = (glx + 1f) / 2f * screen.wWidth;
		float y = (1f - gly) / 2f * screen.wHeight;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		gl.drawUntil(5, 100, () -> false);
	}

	/** Taps the field cell (x, y) of the grid, then the shop item at the given GL position. */
	private void build(int x, int y, float itemx, float itemy) {
		tap(-0.85f + (x + 0.5f) / 6f, -0.85f + (y + 0.5f) / 10f);
		tap(itemx, itemy);
	}

	/** The latest dialog if it is showing and holds the view id, else null. */
	private static Dialog shown(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Taps the tutorial's finger position and checks the stage reached and its hint. */
	private void step(Vector finger, int stage, Integer hint) {
		tap(finger.x, finger.y);
		assertEquals(stage, screen.refer.mTutorialStage);
		if (hint != null)
			assertEquals(screen.getString(hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splitscreenEndsInTheScoreDialogAndAgainKeepsTheWins() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(Refer.prefLife, 1).commit();
		startFromMenu(R.id.btnSplitscreen);
		closeHelpAndCountDown();
		// Player 1's half is turned 180 degrees: its field row 15, its footman item mirrored.
		build(4, 15, 0.605f, 0.361f);
		assertEquals(1, screen.buildings.get(0).getOwner());
		assertTrue(gl.drawUntil(400, 100, () -> shown(R.id.btn_again3) != null));
		Dialog score = shown(R.id.btn_again3);
		assertEquals("0", text(score, R.id.tvReportWins0));
		assertEquals("1", text(score, R.id.tvReportWins1));

		click(score, R.id.btn_again3);
		gl.drawUntil(1, 100, () -> false);
		assertEquals(1, screen.players.get(0).lives);
		assertTrue(screen.buildings.isEmpty());
		assertTrue(gl.drawUntil(100, 100, () -> screen.refer.playTime > 4));
		build(4, 1, -0.605f, -0.361f);
		assertEquals(0, screen.buildings.get(0).getOwner());
		assertTrue(gl.drawUntil(400, 100, () -> shown(R.id.btn_again3) != null && shown(R.id.btn_again3) != score));
		assertEquals("1", text(shown(R.id.btn_again3), R.id.tvReportWins0));
		assertEquals("1", text(shown(R.id.btn_again3), R.id.tvReportWins1));
	}

	@Test
	public void wavesAdvanceUntilTheMatchEnds() {
		startFromMenu(R.id.btnWaves);
		closeHelpAndCountDown();
		for (int x = 2; x <= 6; x++)
			build(x, 5, 0.175f, -0.361f);
		assertEquals(4 + 5, screen.towers.size());
		assertTrue(gl.drawUntil(3000, 200, () -> shown(R.id.btn_again2) != null));
		System.out.println("WAVES ended at wave " + screen.refer.waveid + " playTime " + screen.refer.playTime);
		assertTrue(screen.refer.waveid >= 1);
		assertEquals(0, screen.players.get(0).lives);
	}

	@Test
	public void tutorialRunsItsStagesToTheFinishDialogThenGreenCpu() {
		startFromMenu(R.id.btnTutorial);
		assertEquals(13, screen.players.get(0).money);
		click(ShadowDialog.getLatestDialog(), R.id.btnStart);

		assertTrue(gl.drawUntil(50, 100, () -> screen.refer.mTutorialStage == 0));
		assertEquals("Build a Creep-Building", ShadowToast.getTextOfLatestToast());
		step(Refer.posBuilding, 1, R.string.buy_a_footman);
		step(Refer.posShopFootman, 2, R.string.open_shop);
		assertEquals(2, screen.buildings.size());
		step(Refer.posShop, 3, R.string.buy_armor_aura_for_all_creeps);
		step(Refer.posShopAmor, 7, R.string.close_shop);
		assertEquals(1, screen.players.get(0).level[0]);
		step(Refer.posCloseButton, 4, null);
		step(Refer.posShop, 5, R.string.buy_a_mineworker);
		// 13 - 2 (footman) - 2 (armor) leaves 9: the worker brings the tenth coin for the new one.
		assertTrue(gl.drawUntil(100, 100, () -> screen.players.get(0).workerIsBuyable()));
		step(Refer.posShopWorker, 6, R.string.close_shop);
		assertEquals(2, screen.players.get(0).workers.size());
		step(Refer.posCloseButton, 8, R.string.undead_guards);
		assertTrue(gl.drawUntil(100, 100, () -> !screen.players.get(0).lastguard.isEmpty()));
		step(Refer.posUndeadGuards, 9, R.string.release_undead_guards);
		tap(Refer.posSendUndeadGuards.x, Refer.posSendUndeadGuards.y);
		assertTrue(gl.drawUntil(10, 100, () -> shown(R.id.btn_green_cpu) != null));

		click(shown(R.id.btn_green_cpu), R.id.btn_green_cpu);
		assertEquals(Refer.CPU, screen.refer.gamemode);
		assertFalse(screen.refer.fog);
		assertEquals(10, screen.players.get(0).money);
		assertTrue(gl.drawUntil(200, 100, () -> !screen.buildings.isEmpty() && screen.buildings.get(0).getOwner() == 1));
	}
}
