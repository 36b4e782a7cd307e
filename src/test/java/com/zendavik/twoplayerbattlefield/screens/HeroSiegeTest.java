/*
 * Robolectric tests that play Hero Siege through its real activity. launch builds it from an
 * intent, clears the help checkbox, presses start, and attaches a GLDriver with a 1080 by 1920
 * surface. Tests then draw frames, tap at GL coordinates turned into pixels, and read and set the
 * screen's own fields, so they rely on its xp table, item stats and prices. closeDriver ends each
 * driver's thread after the test.
 */
package com.zendavik.twoplayerbattlefield.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Cage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Hero Siege, started as the menu starts it. The screens package is instrumented so that the
 * renderer's System.nanoTime follows Robolectric's clock, which GLDriver steps each frame.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroSiegeTest {
	private static final int W = 1080, H = 1920;

	private HeroSiege siege;
	private GLDriver gl;

	/** Launches the screen, presses the help dialog's start button and creates the surface. */
	private void launch(Intent intent) {
		siege = Robolectric.buildActivity(HeroSiege.class, intent).setup().get();
		Dialog help = ShadowDialog.getLatestDialog();
		((CheckBox) help.findViewById(R.id.cbInfoSiege)).setChecked(false);
		help.findViewById(R.id.btnInfoSiegeStart).performClick();
		gl = new GLDriver(siege, W, H);
	}

	@After
	public void closeDriver() {
		if (gl != null)
			gl.close();
	}

	/** Taps at a GL position, in the surface's pixels that onTouchEvent maps back. */
	private void tap(float glx, float gly) {
		// GL x from -1 to 1 maps to 0..W, and GL y from 1 to -1 maps to 0..H. The shop icon at
		// (0.7, -0.85) lands on pixel (918, 1776).
		float x = (glx + 1f) / 2f * W, y = (1f - gly) / 2f * H;
		siege.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		siege.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Dialog dialogWith(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null unless the newest dialog is showing and has that button, which tells the defeat
		// dialog (btn_again2) from the victory dialog (btn_again, btn_menu).
		return dialog != null && dialog.isShowing() && dialog.findViewById(buttonId) != null ? dialog : null;
	}

	private long killsReported() {
		// The running total that GameActivity saves under the kills leaderboard id; above 0 means
		// a finished match reported its kills.
		return siege.preferences.getLong(siege.getString(R.string.leaderboard_orc_kills), 0);
	}

	@Test
	public void releasedCreepsFightTheHeroThroughAStageUntilTheDefeatDialog() {
		StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
		menu.findViewById(R.id.btnHeroSiege).performClick();
		// Uses the intent the menu's button started, so the screen gets exactly what the menu
		// sends.
		launch(shadowOf(menu).getNextStartedActivity());
		assertFalse(siege.preferences.getBoolean("show_help_on_startup_siege", true));

		// Creeps appear only after some frames; 50 frames of 100 ms allow 5 s.
		assertTrue(gl.drawUntil(50, 100, () -> siege.creeps.size() > 0));
		tap(Cage.startPosition[0].x, Cage.startPosition[0].y);
		assertFalse(siege.levels.get(0).groups.get(0).caged);
		// A tap on open ground walks the hero there, and later it must stand within 0.11 of that
		// point.
		tap(-0.6f, 0.4f);
		// only the hero's blows give xp
		assertTrue(gl.drawUntil(300, 100, () -> siege.hero.xp + siege.hero.level > 0));
		assertTrue(siege.hero.position.distance(new Vector(-0.6f, 0.4f, 0f)) < 0.11f);
		// Allows up to 100 s of game time for stage 0 to end.
		assertTrue(gl.drawUntil(1000, 100, () -> siege.stage == 1));

		// Each frame, every cage holding more than 3 creeps is opened, so the hero faces many
		// creeps until it loses.
		assertTrue(gl.drawUntil(5000, 100, () -> {
			for (int c = 0; c < siege.levels.get(siege.stage).groups.size(); c++) {
				HeroSiege.HeroCreepGroup group = siege.levels.get(siege.stage).groups.get(c);
				if (group.caged && group.size > 3)
					tap(Cage.startPosition[c].x, Cage.startPosition[c].y);
			}
			return dialogWith(R.id.btn_again2) != null;
		}));
		assertEquals(siege.mLost, siege.mode);
		// The defeat moves the match's kills into the leaderboard total and zeroes them.
		assertTrue(killsReported() > 0);
		assertEquals(0, siege.kills);

		dialogWith(R.id.btn_again2).findViewById(R.id.btn_again2).performClick();
		// Again starts over from stage 0, running, with full health of 100.
		assertEquals(0, siege.stage);
		assertEquals(siege.mRunning, siege.mode);
		assertEquals(100f, siege.hero.health, 0f);
	}

	@Test
	public void cageTapsAndRestartsWaitForTheFrameBeingDrawn() throws Exception {
		launch(null);
		// Waits for creeps, so the cage tap has a live list to walk.
		assertTrue(gl.drawUntil(50, 100, () -> siege.creeps.size() > 0));
		// The cage tap walks the creeps that the frame spawns; the restart clears the lists it draws.
		assertFalse(gl.actsDuringFrame(() -> tap(Cage.startPosition[0].x, Cage.startPosition[0].y)));
		assertFalse(siege.levels.get(0).groups.get(0).caged);
		assertFalse(gl.actsDuringFrame(siege::start));
	}

	@Test
	public void shopBuysOnlyAffordableUpgradesAndSlotsUseStackedItems() {
		launch(null);
		// 30 gold, less two potions and the 2-gold health item, leaves 26, so a potion costs 1.
		siege.hero.gold = 30;
		tap(0.7f, -0.85f); // shop icon
		assertTrue(siege.showShop);

		// page 0: two health potions stack in one slot; a health item raises health and its maximum
		tap(-0.56f, 0.1f);
		tap(-0.56f, 0.1f);
		assertEquals(1, siege.hero.items.size());
		assertEquals(2, siege.hero.items.get(0).size());
		tap(-0.28f, -0.27f); // +100 health for 2 gold
		tap(-0.56f, -0.27f); // +50 is no upgrade
		// The base of 100 plus the +100 item; health rises along with the maximum.
		assertEquals(200, siege.hero.getMaxHealth());
		assertEquals(200f, siege.hero.health, 0f);
		assertEquals(26, siege.hero.gold);

		// page 1: a weapon for 10, no downgrade, nothing beyond the gold left
		tap(0.83f, -0.05f);
		tap(0.28f, 0.1f);
		tap(-0.56f, 0.1f);
		// 16 gold is left after the 10-gold weapon, which is too little for this one. Damage is 2
		// base plus the weapon's 5.
		tap(0.56f, 0.1f); // costs 20
		assertEquals(2 + 5, siege.hero.getDamage());
		assertEquals(HeroSiege.Hero.wSword, siege.hero.weaponType);
		assertEquals(16, siege.hero.gold);

		// page 2: armor
		tap(0.83f, -0.05f);
		tap(-0.28f, 0.1f);
		assertEquals(3, siege.hero.getArmor());
		assertEquals(11, siege.hero.gold);
		tap(0.65f, 0.3f); // close
		assertFalse(siege.showShop);

		// a slot heals by its item up to the maximum, and the empty stack goes
		siege.hero.health = 10;
		tap(-0.7f, -0.87f);
		// Each potion heals 150: 10 to 160, then 160 to 200, where the maximum caps it.
		assertEquals(160f, siege.hero.health, 0f);
		tap(-0.7f, -0.87f);
		assertEquals(200f, siege.hero.health, 0f);
		assertTrue(siege.hero.items.isEmpty());
	}

	@Test
	public void killsGiveXpAndLevelUpsUpToTheTopLevel() {
		launch(null);
		siege.hero.xp = 29;
		assertTrue(gl.drawUntil(50, 100, () -> siege.creeps.size() > 0));
		tap(Cage.startPosition[0].x, Cage.startPosition[0].y);
		tap(Cage.doorPosition[0].x, Cage.doorPosition[0].y - 0.2f);
		assertTrue(gl.drawUntil(300, 100, () -> siege.hero.level == 1));
		assertEquals(1, siege.hero.xp); // a 2 xp kill, 30 xp for the level
		assertEquals(4, siege.hero.getDamage());
		assertEquals(105, siege.hero.getMaxHealth());

		// all levels' xp and 7 more: one level a frame, then it stops at the top and the game goes on
		siege.hero.xp = 30 + 100 + 220 + 500 + 900 + 1400 + 2000 + 3000 + 5000 - 30 + 7;
		// Reaching stage 1 leaves ample frames for the eight remaining level-ups.
		assertTrue(gl.drawUntil(1000, 100, () -> siege.stage == 1));
		assertTrue(siege.hero.isOutLeveld());
		assertEquals(7, siege.hero.xp);
		assertEquals(43, siege.hero.getDamage());
		assertEquals(11, siege.hero.getArmor());
		assertEquals(755, siege.hero.getMaxHealth());
	}

	@Test
	public void regenerationFillsHealthUpToTheMaximumWithTheHealthItem() {
		launch(null);
		siege.hero.healthItem = siege.healthItems.get(0);
		siege.hero.health = 147;
		// Ten seconds of frames. Health of exactly 150 afterwards shows that regeneration stops at
		// the maximum this item gives.
		gl.drawUntil(100, 100, () -> false);
		assertEquals(150f, siege.hero.health, 0f);
	}

	@Test
	public void bossStageSendsOneBossAtTheHeroAndEndsWhenItDies() {
		launch(null);
		siege.stage = 4;
		// Two frames are enough for stage 4 to send its boss.
		gl.drawUntil(2, 100, () -> false);
		assertEquals(1, siege.creeps.size());
		SiegeCreep boss = siege.creeps.get(0);
		assertEquals(500f, boss.health, 0f);
		tap(Cage.startPosition[1].x, Cage.startPosition[1].y); // no cage to open
		assertEquals(1, siege.creeps.size());

		assertTrue(gl.drawUntil(300, 100, () -> siege.hero.health < 100f));
		assertEquals(85f, siege.hero.health, 1f); // one blow of 15
		// With weaponItems 10 and armorItems 7 equipped, the hero has to win within 50 s.
		siege.hero.weaponItem = siege.weaponItems.get(10);
		siege.hero.armorItem = siege.armorItems.get(7);
		assertTrue(gl.drawUntil(500, 100, () -> siege.stage == 5));
		// the boss's 50 xp make level 1 (30 xp), and the next stage refills the new maximum
		assertEquals(1, siege.hero.level);
		assertEquals(20, siege.hero.xp);
		assertEquals(2 + 10, siege.hero.gold);
		assertEquals(105f, siege.hero.health, 0f);
	}

	@Test
	public void aStrongHeroBeatsTheLastBossAndSeesTheVictoryDialog() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("speed_step", 4).commit();
		launch(null);
		// With speed_step 4 saved before launch, two 1 s frames take 1.5 off stage 0's 80 s timer.
		gl.drawUntil(2, 1000, () -> false);
		assertEquals(80f - 1.5f, siege.levels.get(0).time, 0.01f);

		siege.hero.weaponItem = siege.weaponItems.get(10);
		siege.hero.armorItem = siege.armorItems.get(7);
		siege.hero.healthItem = siege.healthItems.get(4);
		// 13150 is every threshold from 30 to 5000 added up: enough xp for the top level.
		siege.hero.xp = 13150;
		// Allows up to 1000 s of game time in 200 ms frames.
		assertTrue(gl.drawUntil(5000, 200, () -> dialogWith(R.id.btn_again) != null));
		assertEquals(siege.levels.size(), siege.stage);
		assertTrue(siege.preferences.getBoolean("achievement_herosiege", false));
		assertTrue(killsReported() > 0);
		assertEquals(0, siege.kills);

		// Back leaves the dialog up: closed, it would leave stage past the last level for the next tap.
		Dialog victory = dialogWith(R.id.btn_menu);
		victory.onBackPressed();
		assertTrue(victory.isShowing());
		victory.findViewById(R.id.btn_menu).performClick();
		assertTrue(siege.isFinishing());
	}
}
