/*
 * Plays matches against the CPU from start to end. Each test opens the match through StartScreen's
 * real buttons and closes the help dialog, then alternates GLDriver frames with touches that tap()
 * converts from GL coordinates to window pixels. startFromMenu fills controller, play, me and cpu,
 * and startMatch also creates gl, so every test calls one of them first. Shop touches are spaced
 * by pause(), because the screen ignores a shop touch that follows the previous one too soon.
 * End-of-match dialogs are told apart from the help dialog by identity, through endDialog.
 */
package com.zendavik.twoplayerbattlefield.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.Fog;
import com.zendavik.twoplayerbattlefield.models.Tower;
import com.zendavik.twoplayerbattlefield.models.UndeadGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * A match vs the CPU (gamemode 0), started from StartScreen's buttons and played through touches
 * on the window, with the Renderer driven by GLDriver (100 ms a frame).
 */
@RunWith(RobolectricTestRunner.class)
// Instrumented, so the screen's System.nanoTime and currentTimeMillis follow Robolectric's clock.
public class PlayScreenTest {
	/**
	 * Kept so that tests can drive the lifecycle themselves, with pause, resume, stop and destroy.
	 */
	private ActivityController<PlayScreen> controller;
	private PlayScreen play;
	/**
	 * Stays null in tests that never draw a frame, such as difficultySetsTheStart.
	 */
	private GLDriver gl;
	/**
	 * players.get(0) is the human side and players.get(1) the CPU, which the report's "CPU" name
	 * in column 1 confirms.
	 */
	private Player me, cpu;

	@Before
	public void setUp() {
		// The music loops; a short clip makes Robolectric's looping media player flood the main
		// looper, so the clip is a day long.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
	}

	@After
	public void tearDown() {
		// Only tests that went through startMatch or built a driver have one to close.
		if (gl != null)
			gl.close();
	}

	/** Clicks the menu's button as the user does and starts the intent it sends. */
	private void startFromMenu(int buttonId, boolean fog) {
		StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
		((CheckBox) menu.findViewById(R.id.cbFog)).setChecked(fog);
		menu.findViewById(buttonId).performClick();
		// Robolectric records the started intent instead of launching it, so the test builds
		// PlayScreen itself from that same intent; the gamemode, dif and fog extras therefore come
		// from the menu exactly as in the app.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(PlayScreen.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(PlayScreen.class, intent).setup();
		play = controller.get();
		me = play.players.get(0);
		cpu = play.players.get(1);
	}

	/** Starts the match, closes the help dialog and runs the 4 s countdown. */
	private void startMatch(int buttonId, boolean fog) {
		startFromMenu(buttonId, fog);
		// button1 dismisses the help dialog that PlayScreen shows on creation; until it is closed
		// the match is not driven.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// The driver uses the window size PlayScreen measured, so tap()'s pixel mapping and the
		// rendered field agree.
		gl = new GLDriver(play, play.wWidth, play.wHeight);
		// 60 frames of 100 ms allow up to 6 s of clock; 4.1 puts the match just past the 4 s
		// countdown.
		assertTrue(frames(60, () -> play.refer.playTime > 4.1f));
	}

	private boolean frames(int max, java.util.function.BooleanSupplier until) {
		// Returns whether until became true within max frames. Callers that pass () -> false just
		// run a fixed number of frames and ignore the result.
		return gl.drawUntil(max, 100, until);
	}

	/** Touches the window at GL coordinates (x right, y up, -1 to 1). */
	private void tap(float glx, float gly) {
		// GL x from -1 to 1 maps to pixels 0 to wWidth, and y is flipped because window y grows
		// downward. For example, (-1, 1) is pixel (0, 0) and (0, 0) is the window's centre.
		float px = (glx + 1) / 2 * play.wWidth;
		float py = (1 - gly) / 2 * play.wHeight;
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point 10 ms apart form one tap; both share the down time t.
		play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, px, py, 0));
	}

	private void tap(Vector v) {
		tap(v.x, v.y);
	}

	private void tapField(int fx, int fy) {
		// Maps field column fx and row fy to the centre of that field: columns are 1/6 wide and
		// rows 0.1 high, both starting at -0.85. Example: tapField(4, 2) gives x = -0.85 + 4.5/6 =
		// -0.1 and y = -0.85 + 2.5 × 0.1 = -0.6.
		tap(-0.85f + (fx + 0.5f) / 6f, -0.85f + (fy + 0.5f) * 0.1f);
	}

	/** Lets the time pass that the screen waits between two touches of a shop. */
	private static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void buyFromShop(int fx, int fy, int item) {
		pause();
		tapField(fx, fy);
		// An empty field on the player's own half opens the shop, window 1; the assertion catches
		// a touch that was swallowed.
		assertEquals(1, me.window);
		pause();
		// The second pause separates the item touch from the touch that opened the shop; without
		// it the purchase is ignored, as fieldsAndShopPrices shows.
		tap(me.shopicons2.get(item).v);
	}

	private static Dialog endDialog(Dialog before) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Yields null unless a new dialog is showing, so it works directly as a frames() condition
		// that waits for the end dialog.
		return d != before && d != null && d.isShowing() ? d : null;
	}

	/** Clicks a dialog's button; the dialog's cancel listener runs from the main looper. */
	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Without idling the looper, the work the click posts would not have run when the test
		// inspects the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void matchFromMenuBuysByTouchAndEndsInItsDialog() {
		startFromMenu(R.id.btnNormal, true);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(((CheckBox) help.findViewById(R.id.checkBox1)).isChecked());
		help.findViewById(R.id.button1).performClick();
		assertFalse(help.isShowing());
		// The Normal button gives dif 1, and fog was checked in the menu, so fog patches exist.
		assertEquals(1, play.refer.dif);
		assertFalse(play.refer.fogs.isEmpty());
		gl = new GLDriver(play, play.wWidth, play.wHeight);

		// The countdown: touches are ignored for its 4 s.
		frames(20, () -> false);
		tapField(4, 2);
		assertEquals(0, me.window);
		assertTrue(frames(30, () -> play.refer.playTime > 4.1f));

		buyFromShop(4, 2, 0);
		Building footmen = play.buildings.get(0);
		assertEquals(4, footmen.x);
		assertEquals(2, footmen.y);
		assertEquals(0, footmen.getOwner());
		// The player starts with 10 coins, as difficultySetsTheStart checks, and a successful buy
		// closes the shop again.
		assertEquals(10 - Building.cost[0], me.money);
		assertEquals(0, me.window);

		// Up to 600 s of frames: the match then plays on with only the CPU's builds and this one
		// building until either side wins.
		assertTrue(frames(6000, () -> endDialog(help) != null));
		Dialog end = endDialog(help);
		assertTrue(play.refer.summedUnits[0] > 0);
		assertTrue(play.refer.builedBuildings[1] > 0);
		// Either side may win this unattended match, so each outcome checks its own dialog: the
		// report when the player wins, btn_again2 and zero lives when the CPU wins.
		if (play.refer.winner == 0) {
			assertEquals(View.VISIBLE, end.findViewById(R.id.llBattleReport).getVisibility());
			assertEquals("1", text(end, R.id.tvReportBuildingBuilded0));
			assertEquals("CPU", text(end, R.id.tvReportName1));
		} else {
			assertEquals(1, play.refer.winner);
			assertEquals(0, me.lives);
			assertNotNull(end.findViewById(R.id.btn_again2));
		}
	}

	@Test
	public void aPurchaseWaitsForTheFrameBeingDrawn() throws Exception {
		startMatch(R.id.btnEasy, false);
		pause();
		tapField(4, 2);
		pause();
		// The tap runs while a frame is being drawn, and the test expects actsDuringFrame to
		// return false. Afterwards the shop is closed and the building exists, so a purchase made
		// mid-frame is held back, not lost.
		assertFalse(gl.actsDuringFrame(() -> tap(me.shopicons2.get(0).v)));
		assertEquals(0, me.window);
		assertTrue(play.buildings.stream().anyMatch(b -> b.x == 4 && b.y == 2 && b.getOwner() == 0));
	}

	@Test
	public void fieldsAndShopPrices() {
		startMatch(R.id.btnEasy, false);
		// Row 8, the strip between both halves, takes no building.
		tap(-0.1f, -0.02f);
		assertEquals(0, me.window);

		// A touch right after the shop opens buys nothing.
		tapField(0, 7);
		// No pause() before this touch, so it comes too soon after the shop opened and is ignored.
		tap(me.shopicons2.get(0).v);
		assertTrue(play.buildings.isEmpty());
		// The bloodhunter is locked until its achievement.
		pause();
		tap(me.shopicons2.get(3).v);
		assertTrue(play.buildings.isEmpty());
		assertEquals(1, me.window);
		// Building type 1 costs 4 coins here, as the money check 10 - 4 shows.
		tap(me.shopicons2.get(1).v);
		assertEquals(1, play.buildings.get(0).type);
		assertEquals(10 - 4, me.money);

		// Item 7 of the building shop places a tower, not a building, so it lands in play.towers.
		buyFromShop(1, 0, 7);
		assertEquals(1, play.towers.size());
		assertEquals(6 - Tower.cost[0], me.money);
		// Page 2 holds the catapult at 6 coins.
		pause();
		tapField(2, 0);
		pause();
		tap(me.arrowRightButton);
		assertEquals(1, me.shopPage);
		// The money left after the tower is below the 6-coin price, so this first touch buys
		// nothing and the shop stays open. Setting exactly 6 then shows that the exact price is
		// enough and leaves 0.
		tap(me.shopicons2.get(9).v);
		assertEquals(1, play.buildings.size());
		assertEquals(1, me.window);
		me.money = 6;
		pause();
		tap(me.shopicons2.get(9).v);
		assertEquals(8, play.buildings.get(1).type);
		assertEquals(0, me.money);

		// A taken field opens its info panel instead of the shop.
		pause();
		tapField(0, 7);
		// Window 3 is the info panel, focused on the object standing on the touched field.
		assertEquals(3, me.window);
		assertSame(play.buildings.get(0), me.focusedObject);
		pause();
		tap(me.closeButtonInfo);
		assertEquals(0, me.window);
	}

	@Test
	public void aurasWorkersAndTheirEffects() {
		startMatch(R.id.btnEasy, false);
		// The bottom-right corner opens window 2, the aura and worker shop, whose icons are in
		// shopicons rather than shopicons2.
		tap(0.85f, -0.92f);
		assertEquals(2, me.window);
		tap(me.shopicons.get(0).v); // armor, level 1: 2 coins
		assertEquals(1, me.level[0]);
		tap(me.shopicons.get(2).v); // armor level 3 needs level 2 first
		assertEquals(1, me.level[0]);
		tap(me.shopicons.get(14).v); // regeneration: 5 coins
		assertEquals(1, me.level[5]);
		assertEquals(10 - 2 - 5, me.money);
		me.money = 10;
		tap(me.shopicons.get(17).v); // a second mineworker: 10 coins
		assertEquals(2, me.workers.size());
		assertEquals(0, me.money);
		pause();
		tap(me.closeButton);
		assertEquals(0, me.window);

		// The buy itself is not asserted here; play.buildings.get(0) relies on it having
		// succeeded.
		me.money = 2;
		buyFromShop(4, 3, 0);
		Building b = play.buildings.get(0);
		// Health is lowered so that regeneration shows as growth. The first creep appears within
		// 40 frames (4 s), so at 1 health every 2 s the building gains 1 or 2, landing between 11
		// and 12.
		b.health = 10;
		assertTrue(frames(40, () -> !play.creeps.isEmpty()));
		Creep footman = play.creeps.get(0);
		// Armor level 1, bought above, gives the new footman armor 1, while its maximum health
		// stays the base value for creep type 0.
		assertEquals(1f, footman.armor, 0f);
		assertEquals(Creep.crpHealth[0], footman.maxHealth, 0f);
		// Regeneration heals 1 every 2 s; both workers earn a coin a round.
		assertTrue(b.health >= 11 && b.health <= 12);
		// Another 4 s let the two workers' income lift the money back to at least 2.
		frames(40, () -> false);
		assertTrue(me.money >= 2);
	}

	@Test
	public void towerUpgradesAtExactlyItsPriceAndIsDemolished() {
		startMatch(R.id.btnEasy, false);
		buyFromShop(2, 5, 7);
		Tower tower = play.towers.get(0);
		assertEquals(0, tower.type);
		pause();
		tapField(2, 5);
		assertEquals(3, me.window);
		assertSame(tower, me.focusedObject);

		// One coin below Tower.cost[1] leaves the tower at type 0, and exactly the price upgrades
		// it and leaves 0 coins.
		me.money = Tower.cost[1] - 1;
		pause();
		tap(me.upgradeicons.get(0).v);
		assertEquals(0, tower.type);
		me.money = Tower.cost[1];
		pause();
		tap(me.upgradeicons.get(0).v);
		assertEquals(1, tower.type);
		// Upgrading also resets maxHealth to the new type's value.
		assertEquals(Tower.tHealth[1], tower.maxHealth, 0f);
		assertEquals(0, me.money);

		pause();
		// Demolishing removes the tower from play.towers and closes the info panel.
		tap(me.collapseButton);
		assertTrue(play.towers.isEmpty());
		assertEquals(0, me.window);
	}

	@Test
	public void difficultySetsTheStart() {
		// Row index equals dif. Each pass builds a new menu and PlayScreen without drawing, so gl
		// stays null and only the starting values are checked.
		int[] buttons = { R.id.btnEasy, R.id.btnNormal, R.id.btnHard };
		int[] cpuMoney = { 8, 10, 12 };
		int[] cpuLevel = { 0, 1, 1 };
		int[] myLives = { 20, 20, 1 };
		for (int dif = 0; dif < 3; dif++) {
			startFromMenu(buttons[dif], false);
			assertEquals(dif, play.refer.dif);
			assertEquals(0, play.refer.gamemode);
			assertEquals(cpuMoney[dif], cpu.money);
			assertEquals(cpuLevel[dif], cpu.level[0]);
			assertEquals(cpuLevel[dif], cpu.level[2]);
			assertEquals(myLives[dif], me.lives);
			assertEquals(10, me.money);
			// Fog was off in the menu, so no fog patches are made at all.
			assertTrue(play.refer.fogs.isEmpty());
		}
	}

	@Test
	public void fogCoversTheEnemyHalfUntilOwnCreepsClearIt() {
		startMatch(R.id.btnNormal, true);
		// At the start, fog covers only the upper half, y > 0.
		for (Fog f : play.refer.fogs)
			assertTrue(f.position.y > 0);
		Creep scout = new Creep(new Vector(-0.76f, 0.1f, 0), 0, 0, me.level);
		Creep enemy = new Creep(new Vector(0.57f, 0.1f, 0), 1, 0, cpu.level);
		// Speed 0 keeps both creeps where they were placed, so the fog checks after 10 frames
		// refer to fixed positions.
		scout.speed = enemy.speed = 0;
		play.creeps.add(scout);
		play.creeps.add(enemy);
		frames(10, () -> false);
		boolean nearScout = false, nearEnemy = false;
		for (Fog f : play.refer.fogs) {
			// Any fog patch within 0.2 of a creep counts as near it. Fog around the player's own
			// creep must be cleared, while fog around the CPU's creep stays.
			nearScout |= f.position.distance(scout.position) < 0.2f;
			nearEnemy |= f.position.distance(enemy.position) < 0.2f;
		}
		assertFalse(nearScout);
		assertTrue(nearEnemy);
	}

	@Test
	public void undeadGuardsGatherAndTheFightButtonSendsThem() {
		startMatch(R.id.btnEasy, false);
		// Up to 15 s of frames, until at least two guards have gathered at x = -0.925 on the left
		// edge.
		assertTrue(frames(150, () -> me.lastguard.size() >= 2));
		assertEquals(-0.925f, me.lastguard.get(0).position.x, 0.001f);
		// The enemy is placed at (-0.5, -0.8), close to the guards on the player's half, and does
		// not move.
		Creep enemy = new Creep(new Vector(-0.5f, -0.8f, 0), 1, 1, cpu.level);
		enemy.speed = 0;
		play.creeps.add(enemy);

		UndeadGuard first = me.lastguard.get(0);

		// A touch near the lower left edge opens window 4, the guards' panel, which holds the
		// fight button.
		tap(-0.9f, -0.5f);
		assertEquals(4, me.window);
		tap(me.fightButton);
		assertTrue(me.undeadsMove);
		assertTrue(frames(40, () -> !play.creeps.contains(enemy)));
		// kills[0] counts the enemy as killed by player 0.
		assertEquals(1, play.refer.kills[0]);
		// Past the right edge the guards are gone, and new ones gather at the left edge.
		assertTrue(frames(120, () -> !me.lastguard.contains(first)));
		assertFalse(me.undeadsMove);
		assertEquals(-0.925f, me.lastguard.get(0).position.x, 0.001f);
	}

	/** Lets one of my creeps walk out at the top while the CPU has one life left. */
	private Dialog winMatch() {
		startMatch(R.id.btnNormal, true);
		Dialog help = ShadowDialog.getLatestDialog();
		// With one life left, the single creep walking out at the top ends the match.
		cpu.lives = 1;
		// Placed at y = 0.98, just below the top edge of the CPU's half, so it needs few frames to
		// walk out.
		play.creeps.add(new Creep(new Vector(0.3f, 0.98f, 0), 0, 0, me.level));
		assertTrue(frames(60, () -> endDialog(help) != null));
		return endDialog(help);
	}

	@Test
	public void victoryShowsTheReportAndStoresTheAchievements() {
		Dialog victory = winMatch();
		assertEquals(0, play.refer.winner);
		assertEquals(0, cpu.lives);
		assertTrue(play.refer.fogs.isEmpty());
		assertEquals("You defeated the enemy!", text(victory, R.id.txt_Text));
		assertEquals(View.VISIBLE, victory.findViewById(R.id.llBattleReport).getVisibility());
		assertEquals("Player 1", text(victory, R.id.tvReportName0));
		assertEquals("CPU", text(victory, R.id.tvReportName1));
		assertEquals("1", text(victory, R.id.tvReportWins0));
		// The match lasts under 10 s, so the report reads "00:00:0" plus the whole seconds; for
		// example, playTime 4.6 gives "00:00:04".
		assertEquals("00:00:0" + (int) play.refer.playTime, text(victory, R.id.tvReportLenght));
		// btn_next stays hidden in this mode; it appears in story victories.
		assertEquals(View.GONE, victory.findViewById(R.id.btn_next).getVisibility());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(play)
				.getBoolean("achievement_creep_soulstealer", false));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(play).getBoolean("achievement_shortmatch", false));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(play).getBoolean("achievement_longmatch", false));

		victory.findViewById(R.id.btn_menu).performClick();
		assertTrue(play.isFinishing());
	}

	@Test
	public void lastLifeLostShowsDefeatAndAgainRestarts() {
		// Hard gives the player a single life, so the one CPU creep near the bottom edge ends the
		// match.
		startMatch(R.id.btnHard, false);
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(1, me.lives);
		play.creeps.add(new Creep(new Vector(0.3f, -0.98f, 0), 1, 0, cpu.level));
		assertTrue(frames(60, () -> endDialog(help) != null));
		Dialog defeat = endDialog(help);
		assertEquals(1, play.refer.winner);
		assertNotNull(defeat.findViewById(R.id.btn_menu2));

		// btn_again2 starts the same match again; the frame that follows applies the restart.
		click(defeat, R.id.btn_again2);
		assertFalse(defeat.isShowing());
		frames(1, () -> false);
		// The CPU's win is kept across the restart, while lives, the CPU's 12 coins and the creeps
		// return to hard's starting state.
		assertEquals(1, play.refer.wins[1]);
		assertEquals(1, play.players.get(0).lives);
		assertEquals(12, play.players.get(1).money);
		assertTrue(play.creeps.isEmpty());
		// mode 1 is also the value seen after the pause dialog closes, and gameover is cleared.
		assertEquals(1, play.refer.mode);
		assertFalse(play.refer.gameover);
	}

	@Test
	public void shareButtonsSendTheSavedScreen() {
		Dialog victory = winMatch();
		// Winning saved the victory screen as this PNG; its length shows it was written.
		File png = new File(Environment.getExternalStorageDirectory(), "orc_genocide_victoryscreen.png");
		assertTrue(png.length() > 0);

		// Registers an activity that accepts ACTION_SEND of images, so btn_share1 finds a matching
		// app and addresses the send intent to its package.
		ComponentName app = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		try {
			filter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(play.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(play.getPackageManager()).addIntentFilterForActivity(app, filter);

		victory.findViewById(R.id.btn_share1).performClick();
		Intent chooser = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
		// The shared text names the match's difficulty.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("(normal cpu)"));
		assertStoredInMedia(send.getParcelableExtra(Intent.EXTRA_STREAM));

		// No app matches "twi": the general chooser takes the PNG.
		victory.findViewById(R.id.btn_share3).performClick();
		send = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertNull(send.getPackage());
		assertStoredInMedia(send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Without the saved PNG the media store takes nothing, and nothing is shared.
		assertTrue(png.delete());
		victory.findViewById(R.id.btn_share1).performClick();
		victory.findViewById(R.id.btn_share4).performClick();
		assertNull(shadowOf(play).getNextStartedActivity());
	}

	/** Each share stores the saved PNG anew in the host's media store, which answers its content URI. */
	private void assertStoredInMedia(Uri stored) {
		// The trailing numeric id is stripped before comparing; for example, ".../images/media/5"
		// becomes ".../images/media".
		assertEquals("content://media/external/images/media", stored.toString().replaceAll("/\\d+$", ""));
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(play.getContentResolver()).getInsertStatements();
		// Only the newest insert is checked, because every share inserts the PNG again.
		assertEquals("orc_genocide_victoryscreen.png",
				inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	@Test
	public void optionsDialogSetsTheSpeed() {
		startMatch(R.id.btnEasy, false);
		tap(-0.9f, 0f); // the middle of the left edge
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options.isShowing());
		// mode 3 holds while the options dialog is open; against the CPU there is no player-name
		// field, so etOptionsPlayer is gone.
		assertEquals(3, play.refer.mode);
		assertEquals(View.GONE, options.findViewById(R.id.etOptionsPlayer).getVisibility());
		SeekBar speed = (SeekBar) options.findViewById(R.id.seekBar1);
		assertEquals(2, speed.getProgress());
		speed.setProgress(6);
		// setProgress does not call onStopTrackingTouch, so the listener is read from the
		// SeekBar's field and called as a finished drag would call it. Progress 6 then shows speed
		// 2.0.
		SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(speed, "mOnSeekBarChangeListener");
		listener.onStopTrackingTouch(speed);
		assertEquals("2.0", text(options, R.id.tvSpeed));
		assertEquals(2f, play.refer.gameSpeed, 0f);

		// Restarting keeps the chosen speed and returns to mode 1.
		click(options, R.id.btnRestart);
		assertFalse(options.isShowing());
		assertEquals(1, play.refer.mode);
		assertEquals(2f, play.refer.gameSpeed, 0f);
		frames(1, () -> false);
		float time = play.refer.playTime;
		frames(10, () -> false);
		// 10 frames are 1 s of clock; at speed 2.0 that adds 2 s of playTime, within 0.01.
		assertEquals(time + 2f, play.refer.playTime, 0.01f);
	}

	@Test
	public void optionMenuAndPause() {
		startMatch(R.id.btnEasy, false);
		shadowOf(play).clickMenuItem(R.id.pause);
		Dialog paused = ShadowDialog.getLatestDialog();
		assertTrue(paused.isShowing());
		float time = play.refer.playTime;
		frames(5, () -> false);
		// While the pause dialog is open, frames do not advance playTime at all.
		assertEquals(time, play.refer.playTime, 0f);
		click(paused, R.id.button1);
		assertEquals(1, play.refer.mode);
		frames(5, () -> false);
		assertTrue(play.refer.playTime > time);

		// Going through onPause and onResume opens a new pause dialog, not the earlier one.
		controller.pause().resume();
		Dialog pausedAgain = ShadowDialog.getLatestDialog();
		assertTrue(pausedAgain != paused && pausedAgain.isShowing());
		click(pausedAgain, R.id.button1);

		shadowOf(play).clickMenuItem(R.id.help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertNotNull(help.findViewById(R.id.checkBox1));
		click(help, R.id.button1);

		me.money = 2;
		buyFromShop(4, 2, 0);
		// The restart menu item clears the buildings and resets playTime once the next frame has
		// run.
		shadowOf(play).clickMenuItem(R.id.restart);
		frames(1, () -> false);
		assertTrue(play.buildings.isEmpty());
		assertTrue(play.refer.playTime < 1);

		play.onBackPressed();
		assertTrue(play.isFinishing());
		// Destroying the activity releases its media player, whose shadow then reports END.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(play.mediaplayer).getState());
	}
}
