/*
 * Checks PlayScreen's story mode. Each level is launched with the intent extras a story-map button
 * gives, and a win is forced by running the screen's victory runnable directly instead of playing.
 * Assertions read the aura achievements and story_level that a win stores in the default
 * preferences, the victory dialog's text and next button, and whether next restarts the screen on
 * another level or finishes it. One test renders a stone-knight level with GLDriver, to see his
 * creeps spawn and the end follow once his towers fall.
 */
package com.zendavik.twoplayerbattlefield.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.Princess;
import com.zendavik.twoplayerbattlefield.models.Tower;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
// Instrumented, the game's System.nanoTime and currentTimeMillis follow the clock GLDriver steps.
public class PlayScreenStoryTest {
	/**
	 * Reward stored by winning each level, indexed by level; null where winning the level adds no
	 * aura achievement.
	 */
	static final String[] REWARDS = { "achievement_aura_sword3", "achievement_aura_lifesteal3",
			"achievement_aura_life2", "achievement_aura_armor3", "achievement_aura_armor2b",
			"achievement_aura_sword4", null, null, null, null, null, "achievement_aura_stoneknight" };

	/**
	 * The test application's default preferences, shared with every PlayScreen built here.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// A long tune: a short looping one floods the main looper with the shadow's loop events.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Clears the paid flag that one test sets, so every test starts unpaid.
		Billing.setPaidForTest(false);
	}

	/** Starts PlayScreen with the extras a level button of the story map gives. */
	static PlayScreen startLevel(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayScreen.class)
				.putExtra("gamemode", 4).putExtra("level", level);
		// setup runs the activity through create, start and resume, so the level is loaded before
		// the test touches it.
		return Robolectric.buildActivity(PlayScreen.class, intent).setup().get();
	}

	/** The end of a won story level, as the renderer posts it. */
	static Dialog win(PlayScreen play) {
		// Runs on the calling thread, so the dialog it shows is the latest one when this returns.
		play.rVictoryDialog.run();
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.txt_Text)).getText().toString();
	}

	@Test
	public void eachWonLevelStoresItsRewardAndAdvancesStoryLevel() {
		TreeSet<String> expected = new TreeSet<String>();
		// Levels are won in order within one test, so rewards accumulate. After level n, expected
		// holds every non-null reward up to n, and only achievement_aura keys stored as true
		// count.
		for (int level = 0; level < 12; level++) {
			PlayScreen play = startLevel(level);
			assertEquals(level > 5, play.princess.stoneKnight);
			Dialog victory = win(play);
			if (REWARDS[level] != null)
				expected.add(REWARDS[level]);
			TreeSet<String> stored = new TreeSet<String>();
			for (Map.Entry<String, ?> e : prefs.getAll().entrySet())
				if (e.getKey().startsWith("achievement_aura") && Boolean.TRUE.equals(e.getValue()))
					stored.add(e.getKey());
			assertEquals("level " + level, expected, stored);
			// story_level becomes one past the level won. Levels above 5 face the stone knight;
			// the others name a princess from Princess.names by level.
			assertEquals(level + 1, prefs.getInt("story_level", 0));
			assertEquals(level > 5 ? "You defeated the stone knight!"
					: "You rescued princess " + Princess.names[level] + "!", text(victory));
			// Only the last level, 11, hides the next button.
			assertEquals(level < 11 ? View.VISIBLE : View.GONE, victory.findViewById(R.id.btn_next).getVisibility());
		}
		// replaying an earlier level leaves the progress as it is
		win(startLevel(4));
		assertEquals(12, prefs.getInt("story_level", 0));
	}

	@Test
	public void nextFromLevel2ToLevel3NeedsTheProVersion() {
		PlayScreen play = startLevel(1);
		// From level 1, next switches the same activity to level 2 and sets restartFlag.
		win(play).findViewById(R.id.btn_next).performClick();
		assertEquals(2, play.refer.mlevel);
		assertTrue(play.refer.restartFlag);

		play = startLevel(2);
		// From level 2 without the paid flag, next finishes the screen and the level stays 2.
		win(play).findViewById(R.id.btn_next).performClick();
		assertTrue(play.isFinishing());
		assertEquals(2, play.refer.mlevel);

		// bought through the menu's purchase, "next" goes on to level 3
		Billing.setPaidForTest(true);
		// The menu is started with the buyproversion extra while paid. Afterwards, next from level
		// 2 goes on to level 3 in place.
		Robolectric.buildActivity(StartScreen.class, new Intent(RuntimeEnvironment.getApplication(),
				StartScreen.class).putExtra("buyproversion", true)).setup();
		play = startLevel(2);
		win(play).findViewById(R.id.btn_next).performClick();
		assertFalse(play.isFinishing());
		assertEquals(3, play.refer.mlevel);
	}

	@Test
	public void stoneKnightSendsHisCreepsAndFallsWithTheTowers() {
		PlayScreen play = startLevel(6);
		// Closes the help dialog before any frame is drawn.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		try (GLDriver gl = new GLDriver(play, play.wWidth, play.wHeight)) {
			// his first child comes at 9 s of play time, from where he stands
			assertTrue(gl.drawUntil(60, 250, () -> play.refer.playTime > 9.5f));
			// Exactly one creep of type 7 owned by player 1 is out by then, while his
			// stoneKnightChilds list holds 20.
			int children = 0;
			for (Creep c : play.creeps)
				if (c.owner == 1 && c.type == 7)
					children++;
			assertEquals(1, children);
			assertEquals(20, play.princess.stoneKnightChilds.size());

			// The change goes through onGLThread, running on the thread that draws the frames
			// rather than on the test thread.
			gl.onGLThread(() -> {
				// Only player 1's towers are zeroed. Within 30 frames of 250 ms, or 7.5 s, the
				// victory dialog with its next button must then appear.
				for (Tower t : play.towers)
					if (t.owner == 1)
						t.health = 0;
			});
			// no walk away as a princess does: the end follows the finish time alone
			assertTrue(gl.drawUntil(30, 250, () -> StoryScreenTest.shownDialogWith(R.id.btn_next) != null));
			assertEquals("You defeated the stone knight!", text(ShadowDialog.getLatestDialog()));
		}
	}
}
