/*
 * Checks StartScreen's routing and its purchase flow. Each button click is read back as the intent
 * it started, including the extras PlayScreen reads, and Billing's paid flag, set for tests,
 * decides whether the pro purchase unlocks. The leaderboard test adds two increments and reads the
 * stored total back.
 */
package com.zendavik.twoplayerbattlefield.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.manager.AppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	@After
	public void unpaid() {
		// Resets the paid flag so that a later test does not start already paid.
		Billing.setPaidForTest(false);
	}

	@Test
	public void eachButtonStartsItsScreenWithItsExtras() {
		StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
		Object[][] buttons = { { R.id.btnStory, StoryScreen.class }, { R.id.btnOrcSmasher, OrcSmasherScreen.class },
				{ R.id.btnOrcJumper, OrcJumperScreen.class }, { R.id.btnHeroSiege, HeroSiege.class } };
		for (Object[] b : buttons) {
			menu.findViewById((Integer) b[0]).performClick();
			// getNextStartedActivity consumes the intent, so each check sees exactly the intent of
			// its own click.
			assertEquals(((Class<?>) b[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}

		// Each row holds the button, the gamemode it must send and the dif it must send.
		int[][] matches = { { R.id.btnEasy, 0, 0 }, { R.id.btnNormal, 0, 1 }, { R.id.btnHard, 0, 2 },
				{ R.id.btnSplitscreen, 1, 0 }, { R.id.btnWaves, 3, 0 }, { R.id.btnTutorial, 8, 0 } };
		menu.cbFog.setChecked(true);
		for (int[] m : matches) {
			menu.findViewById(m[0]).performClick();
			Intent i = shadowOf(menu).getNextStartedActivity();
			assertEquals(PlayScreen.class.getName(), i.getComponent().getClassName());
			assertEquals(m[1], i.getExtras().getInt("gamemode"));
			assertEquals(m[2], i.getExtras().getInt("dif"));
			// The default of -1 tells a missing level extra apart from level 0.
			assertEquals(0, i.getExtras().getInt("level", -1));
			assertTrue(i.getExtras().getBoolean("fog"));
		}
	}

	@Test
	public void theProPurchaseUnlocksOnlyWhenPaid() {
		Intent buy = new Intent().putExtra("buyproversion", true);
		StartScreen menu = Robolectric.buildActivity(StartScreen.class, buy).setup().get();
		// Runs the posted purchase result, which shows the not-bought toast when unpaid.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppManager.isProVersion(menu));
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastMessage);
		assertEquals(menu.getString(R.string.pro_version_not_bought), toast.getText().toString());

		Billing.setPaidForTest(true);
		menu = Robolectric.buildActivity(StartScreen.class, buy).setup().get();
		assertTrue(AppManager.isProVersion(menu));
	}

	@Test
	public void leaderboardScoresAddUpToTheSubmittedTotal() {
		OrcSmasherScreen screen = Robolectric.buildActivity(OrcSmasherScreen.class).setup().get();
		screen.incrementLeaderBoardScore("board", 7);
		screen.incrementLeaderBoardScore("board", 5);
		// Increments add up: 7 + 5 is stored as 12.
		assertEquals(12, AppManager.getPreferences(screen).getLong("board", 0));
	}
}
