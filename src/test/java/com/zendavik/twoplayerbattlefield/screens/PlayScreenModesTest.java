/*
 * Plays PlayScreen in its splitscreen, waves and tutorial modes, each opened through the matching
 * start-menu button and rendered by GLDriver at the screen's own size. Touches are GL coordinates
 * turned into MotionEvents. After each one, tap draws five 100 ms frames so that delayed handling
 * runs, and build chains two taps: a grid cell, then a shop item. Dialogs are found through
 * ShadowDialog, and clicks idle the main looper so the work they post is done before the next
 * assertion. Some tests edit preferences before the screen is built, to steer its setup.
 */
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
import android.view.View;
import android.widget.TextView;

import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.manager.AppManager;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.ShopItem;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Splitscreen, waves and tutorial, each started as the menu starts it. Instrumented, the game's
 * System.nanoTime and currentTimeMillis follow the clock that GLDriver steps.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenModesTest {
	/**
	 * Replaced each time startFromMenu starts a new screen.
	 */
	private PlayScreen screen;
	/**
	 * Only one driver lives at a time: startFromMenu closes the previous one, and tearDown closes
	 * the last.
	 */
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
		// Builds a fresh menu; the overload lets a test reuse a menu it has already built and
		// edited preferences through.
		startFromMenu(Robolectric.buildActivity(StartScreen.class).setup().get(), buttonId);
	}

	private void startFromMenu(StartScreen menu, int buttonId) {
		if (gl != null)
			gl.close();
		menu.findViewById(buttonId).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// Built from the very intent the menu fired, so the button's own extras choose the mode.
		screen = Robolectric.buildActivity(PlayScreen.class, intent).setup().get();
		// Sized from wWidth and wHeight, which tap also uses, so GL positions map to the same
		// pixels the driver draws.
		gl = new GLDriver(screen, screen.wWidth, screen.wHeight);
	}

	/**
	 * Closes the help dialog and the pause dialog that onResume opens over it, top first, then
	 * draws until touches count (playTime above 4).
	 */
	private void closeHelpAndCountDown() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walking from the newest dialog down closes the pause dialog before the help dialog
		// beneath it. Dialogs already closed, or without button1, are skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.button1) != null)
				click(dialogs.get(i), R.id.button1);
		// 100 frames of 100 ms allow up to 10 s for playTime to pass 4.
		assertTrue(gl.drawUntil(100, 100, () -> screen.refer.playTime > 4));
	}

	/** Taps the screen at a GL position, then lets 500 ms pass (the shops wait 300 and 400 ms). */
	private void tap(float glx, float gly) {
		// Maps GL -1..1 to pixels with y flipped: (0.5, 0.5) lands at x = 0.75 * wWidth and y =
		// 0.25 * wHeight.
		float x = (glx + 1f) / 2f * screen.wWidth;
		float y = (1f - gly) / 2f * screen.wHeight;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		gl.drawUntil(5, 100, () -> false);
	}

	/** Taps the field cell (x, y) of the grid, then the shop item at the given GL position. */
	private void build(int x, int y, float itemx, float itemy) {
		// Cells are 1/6 wide and 1/10 high in GL units, counted from -0.85, and are tapped at
		// their centres. For example, cell (4, 15) is x = -0.85 + 4.5 / 6 = -0.1 and y = -0.85 +
		// 15.5 / 10 = 0.7.
		tap(-0.85f + (x + 0.5f) / 6f, -0.85f + (y + 0.5f) / 10f);
		tap(itemx, itemy);
	}

	/** The latest dialog if it is showing and holds the view id, else null. */
	private static Dialog shown(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the newest dialog is checked, so a dialog still showing underneath it yields null.
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// The click may post work to the main looper; idling runs that work before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The creep shop item of the given creep type (the tower item left out). */
	private static ShopItem creepItem(Player p, int type) {
		// shopicons2 holds both creep and tower items. An item matches only if it is not a tower
		// and its itemId equals the type; a missing item fails the test with the type as the
		// message.
		for (ShopItem item : p.shopicons2)
			if (!item.isTower && item.itemId == type)
				return item;
		throw new AssertionError(type);
	}

	/** Draws one frame 100 ms on. */
	private void frame() {
		gl.drawUntil(1, 100, () -> false);
	}

	/** Taps the tutorial's finger position and checks the stage reached and its hint. */
	private void step(Vector finger, int stage, Integer hint) {
		// The tap's 500 ms of frames give the stage time to change before it is read.
		tap(finger.x, finger.y);
		assertEquals(stage, screen.refer.mTutorialStage);
		if (hint != null)
			assertEquals(screen.getString(hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splitscreenEndsInTheScoreDialogAndAgainKeepsTheWins() {
		// Stored before the screen is built, so each player starts with one life, as the lives
		// check after Again confirms.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(Refer.prefLife, 1).commit();
		startFromMenu(R.id.btnSplitscreen);
		closeHelpAndCountDown();
		// Player 1's half is turned 180 degrees: its field row 15, its footman item mirrored.
		build(4, 15, 0.605f, 0.361f);
		assertEquals(1, screen.buildings.get(0).getOwner());
		// Up to 400 frames of 100 ms. Only player 1 has a building, and the first score dialog
		// credits the win to player 1.
		assertTrue(gl.drawUntil(400, 100, () -> shown(R.id.btn_again3) != null));
		Dialog score = shown(R.id.btn_again3);
		assertEquals("0", text(score, R.id.tvReportWins0));
		assertEquals("1", text(score, R.id.tvReportWins1));

		// After Again and one frame, lives are back at the stored 1 and the buildings are gone,
		// while the win tally is kept.
		click(score, R.id.btn_again3);
		gl.drawUntil(1, 100, () -> false);
		assertEquals(1, screen.players.get(0).lives);
		assertTrue(screen.buildings.isEmpty());
		assertTrue(gl.drawUntil(100, 100, () -> screen.refer.playTime > 4));
		// Now player 0 builds, using the item at the unmirrored position. The second dialog, told
		// apart from the first, shows one win each.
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
		// Builds in cells 2 to 6 of row 5 with the item at (0.175, -0.361); the mode's 4 starting
		// towers plus these 5 make 9.
		for (int x = 2; x <= 6; x++)
			build(x, 5, 0.175f, -0.361f);
		assertEquals(4 + 5, screen.towers.size());
		// Up to 3000 frames of 200 ms, which is 600 s of game time, for the match to end. By then
		// at least one wave has passed and player 0 has no lives left.
		assertTrue(gl.drawUntil(3000, 200, () -> shown(R.id.btn_again2) != null));
		assertTrue(screen.refer.waveid >= 1);
		assertEquals(0, screen.players.get(0).lives);
	}

	@Test
	public void tutorialRunsItsStagesToTheFinishDialogThenGreenCpu() {
		startFromMenu(R.id.btnTutorial);
		// The tutorial starts player 0 with 13 coins, which the purchases below spend.
		assertEquals(13, screen.players.get(0).money);
		click(ShadowDialog.getLatestDialog(), R.id.btnStart);

		// The stage becomes 0 within 50 frames after the start button is pressed.
		assertTrue(gl.drawUntil(50, 100, () -> screen.refer.mTutorialStage == 0));
		assertEquals("Build a Creep-Building", ShadowToast.getTextOfLatestToast());
		// Stages do not run in numeric order: buying armor gives 7, closing the shop gives 4, and
		// the worker and guards follow as 5, 6, 8 and 9.
		step(Refer.posBuilding, 1, R.string.buy_a_footman);
		step(Refer.posShopFootman, 2, R.string.open_shop);
		// Two buildings after the footman: the player's, and one owned by the CPU, which
		// tutorialStagesTakeOnlyTheTouchTheyAskFor checks further.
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
		// Waits until guards have gathered in player 0's lastguard before tapping them.
		assertTrue(gl.drawUntil(100, 100, () -> !screen.players.get(0).lastguard.isEmpty()));
		step(Refer.posUndeadGuards, 9, R.string.release_undead_guards);
		tap(Refer.posSendUndeadGuards.x, Refer.posSendUndeadGuards.y);
		// Sending the guards leads to the finish dialog, the one holding the green CPU button.
		assertTrue(gl.drawUntil(10, 100, () -> shown(R.id.btn_green_cpu) != null));

		// The button switches this same screen to CPU mode without fog and sets money to 10. The
		// test then waits for the CPU, owner 1, to hold the first building.
		click(shown(R.id.btn_green_cpu), R.id.btn_green_cpu);
		assertEquals(Refer.CPU, screen.refer.gamemode);
		assertFalse(screen.refer.fog);
		assertEquals(10, screen.players.get(0).money);
		assertTrue(gl.drawUntil(200, 100, () -> !screen.buildings.isEmpty() && screen.buildings.get(0).getOwner() == 1));
	}

	@Test
	public void splitscreenTakesTheSplitDefaultsOrPreferencesAndTheCreepToggles() {
		startFromMenu(R.id.btnSplitscreen);
		// Defaults when nothing is stored: 20 lives, 10 money and one worker for both players,
		// with guards and towers on.
		for (Player p : screen.players) {
			assertEquals(20, p.lives);
			assertEquals(10, p.money);
			assertEquals(1, p.workers.size());
			// No achievement is stored, yet the toggles (all on) open every creep but sword4.
			for (int type = 0; type <= 8; type++)
				assertFalse(creepItem(p, type).locked);
			assertTrue(p.shopicons.get(8).locked);
			assertFalse(p.shopicons.get(2).locked);
		}
		assertTrue(screen.refer.isUndeadguradsEnabled());
		assertTrue(screen.refer.towers);

		StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
		// The overrides are written before the second start, so the new screen reads 7 lives, 4
		// money, 3 workers, and no guards or towers.
		PreferenceManager.getDefaultSharedPreferences(menu).edit().putInt(Refer.prefLife, 7)
				.putInt(Refer.prefMoney, 4).putInt(Refer.prefWorkers, 3).putBoolean(Refer.prefUndead, false)
				.putBoolean(Refer.prefTowers, false).commit();
		// Turning the draco and bombardian toggles off locks those creep items for both players,
		// while others such as the tank stay open.
		AppManager.setDracoEnabledForSplitscreen(menu, false);
		AppManager.setBombardianEnabledForSplitscreen(menu, false);
		startFromMenu(menu, R.id.btnSplitscreen);
		for (Player p : screen.players) {
			assertEquals(7, p.lives);
			assertEquals(4, p.money);
			assertEquals(3, p.workers.size());
			assertTrue(creepItem(p, Creep.DRACO).locked);
			assertTrue(creepItem(p, Creep.BOMB).locked);
			assertFalse(creepItem(p, Creep.TANK).locked);
		}
		closeHelpAndCountDown();
		// Without towers the tower item buys nothing; without guards none gather.
		build(4, 2, 0.175f, -0.361f);
		assertTrue(screen.towers.isEmpty());
		// 80 frames of 100 ms give 8 s of play in which no guards gather.
		gl.drawUntil(80, 100, () -> false);
		assertTrue(screen.players.get(0).lastguard.isEmpty());
		assertTrue(screen.players.get(1).lastguard.isEmpty());
	}

	@Test
	public void splitscreenPlayerOneWorksItsHalfTurnedAround() {
		startFromMenu(R.id.btnSplitscreen);
		closeHelpAndCountDown();
		// Player 1 plays the top half. Every tap here is at its mirrored position and must change
		// only that player's state.
		Player top = screen.players.get(1);
		build(4, 15, 0.605f, 0.361f);
		tap(-0.1f, 0.7f); // its building: the info panel
		// The window reads 3 after tapping the building, 2 in the aura shop, 0 once the shop is
		// closed, and 4 at the guards.
		assertEquals(3, top.window);
		tap(-0.2f, 0.65f); // collapse, mirrored from (0.2, -0.65)
		assertTrue(screen.buildings.isEmpty());
		tap(0.9f, 0.95f); // aura shop, at the top
		assertEquals(2, top.window);
		tap(0.55f, 0.47f); // armor, mirrored from (-0.55, -0.47)
		assertEquals(1, top.level[0]);
		tap(-0.651f, 0.214f); // close
		assertEquals(0, top.window);
		// Waits until the guards have gathered before tapping them.
		assertTrue(gl.drawUntil(100, 100, () -> !top.lastguard.isEmpty()));
		tap(-0.93f, 0.52f); // the undead guards
		assertEquals(4, top.window);
		tap(0f, 0.57f); // fight
		assertTrue(top.undeadsMove);
		// Player 0's window and armor level are untouched, so no tap reached the bottom half.
		assertEquals(0, screen.players.get(0).window);
		assertEquals(0, screen.players.get(0).level[0]);
	}

	@Test
	public void wavesComeInOrderAndTheNextWaitsUntilTheLastIsGone() {
		startFromMenu(R.id.btnWaves);
		// Player 1 is the wave side with 99999 lives; player 0 defends with 10 lives and the 4
		// towers the mode places.
		assertEquals(10, screen.players.get(0).lives);
		assertEquals(99999, screen.players.get(1).lives);
		assertEquals(4, screen.towers.size());
		assertTrue(creepItem(screen.players.get(0), Creep.BOMB).locked);
		assertTrue(screen.players.get(0).shopicons.get(17).locked);
		int last = 0;
		// The wave ids in screen.level start at 0, rise by at most one per entry and end at 12, so
		// the queue holds 13 waves in order.
		for (Object o : screen.level) {
			int id = ((Creep) o).waveid;
			assertTrue(id == last || id == last + 1);
			last = id;
		}
		assertEquals(12, last);

		closeHelpAndCountDown();
		// Wave 0 sends its first four (one a frame) at 5 s of wave time, the next four at 16 s.
		assertTrue(gl.drawUntil(100, 100, () -> !screen.creeps.isEmpty()));
		assertTrue(screen.refer.waveTime > 5);
		// Another 50 frames, or 5 s, add no creep beyond the first four, and the first waveinfo
		// entry holds 15.
		gl.drawUntil(50, 100, () -> false);
		assertEquals(4, screen.creeps.size());
		assertEquals(15, (int) screen.waveinfo.get(0)[0]);

		// Emptying wave 0 from the queue is not enough on its own: the wave id moves on only once
		// the field is also clear, and then waveTime restarts near 0.
		screen.level.removeIf(o -> ((Creep) o).waveid == 0);
		frame();
		assertEquals(0, screen.refer.waveid);
		screen.creeps.clear();
		frame();
		assertEquals(1, screen.refer.waveid);
		assertTrue(screen.refer.waveTime < 0.2f);

		// Jumping ahead to wave 6, then to wave 11, adds a worker to player 0 at each step, giving
		// 2 and then 3.
		screen.level.removeIf(o -> ((Creep) o).waveid < 6);
		frame();
		assertEquals(6, screen.refer.waveid);
		assertEquals(2, screen.players.get(0).workers.size());
		screen.level.removeIf(o -> ((Creep) o).waveid < 11);
		frame();
		assertEquals(11, screen.refer.waveid);
		assertEquals(3, screen.players.get(0).workers.size());

		// With the queue empty, the match ends in the again dialog without a battle report, and
		// the draco achievement is stored.
		screen.level.clear();
		assertTrue(gl.drawUntil(50, 100, () -> shown(R.id.btn_again) != null));
		assertEquals(View.GONE, shown(R.id.btn_again).findViewById(R.id.llBattleReport).getVisibility());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("achievement_creep_draco", false));
	}

	@Test
	public void tutorialStagesTakeOnlyTheTouchTheyAskFor() {
		startFromMenu(R.id.btnTutorial);
		click(shown(R.id.btnStart), R.id.btnStart);
		assertTrue(gl.drawUntil(50, 100, () -> screen.refer.mTutorialStage == 0));
		Player p = screen.players.get(0);
		// Taps away from the finger position, on the shop and on field cell (0, 0), change neither
		// the stage nor the window.
		tap(Refer.posShop.x, Refer.posShop.y);
		tap(-0.75f, -0.8f); // field (0, 0), off the finger
		assertEquals(0, screen.refer.mTutorialStage);
		assertEquals(0, p.window);
		step(Refer.posBuilding, 1, R.string.buy_a_footman);
		// At stage 1, taps on the close button and on the tank item are ignored as well: the shop
		// stays open and nothing is built.
		tap(p.closeButton.x, p.closeButton.y);
		tap(creepItem(p, Creep.TANK).v.x, creepItem(p, Creep.TANK).v.y);
		assertEquals(1, p.window);
		assertTrue(screen.buildings.isEmpty());
		step(Refer.posShopFootman, 2, R.string.open_shop);
		// The footman purchase makes the CPU build too, at index 0 of the buildings: owner 1, row
		// 15, in the same column as the player's building.
		Building cpu = screen.buildings.get(0);
		assertEquals(1, cpu.getOwner());
		assertEquals(15, cpu.y);
		assertEquals(screen.buildings.get(1).x, cpu.x);

		// Lives running out end no tutorial; stage 10 (fight pressed) posts the finish once.
		p.lives = 0;
		screen.refer.mTutorialStage = 10;
		gl.drawUntil(5, 100, () -> false);
		// The mode stays running despite zero lives, stage 10 moves on to 11, and only one finish
		// dialog is shown over the five frames.
		assertEquals(Refer.mRunning, screen.refer.mode);
		assertEquals(11, screen.refer.mTutorialStage);
		int finishDialogs = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.btn_green_cpu) != null)
				finishDialogs++;
		assertEquals(1, finishDialogs);
		// Menu in the finish dialog finishes the activity.
		click(shown(R.id.btn_menu), R.id.btn_menu);
		assertTrue(screen.isFinishing());
	}
}
