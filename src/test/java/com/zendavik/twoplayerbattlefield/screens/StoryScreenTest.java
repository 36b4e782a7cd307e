/*
 * Checks the story map and a story level end to end. The map's level buttons are enabled from the
 * stored story_level and page, and a fight starts PlayScreen in gamemode 4 with the level. Winning
 * raises story_level and offers the next level. Without pro, level 3 sends the player to
 * StartScreen's purchase. Each map is given its surface size through a short-lived GLDriver before
 * its buttons are checked.
 */
package com.zendavik.twoplayerbattlefield.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.manager.AppManager;
import com.zendavik.twoplayerbattlefield.models.Tower;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Instrumented, the game's System.nanoTime and currentTimeMillis follow the clock GLDriver steps.
public class StoryScreenTest {
	/**
	 * Button i here is level i on the current page, so index 0 is the first button on the page.
	 */
	static final int[] BUTTONS = { R.id.btnStory1, R.id.btnStory2, R.id.btnStory3, R.id.btnStory4,
			R.id.btnStory5, R.id.btnStory6 };

	SharedPreferences prefs;

	@Before
	public void setUp() {
		// A long tune: a short looping one floods the main looper with the shadow's loop events.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Logger's AsyncTask sends its hit at once, so the Analytics stand-in's log holds it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Billing.setPaidForTest(false);
	}

	/** Opens the map as the menu's Story button does, and lets its surface get its size. */
	static StoryScreen openMap(ActivityController<StoryScreen> map) {
		StoryScreen story = map.setup().get();
		// The driver is created and closed at once, only so the surface gets its size; button
		// states are asserted only after this.
		new GLDriver(story, story.wWidth, story.wHeight).close();
		return story;
	}

	static StoryScreen openMap() {
		return openMap(Robolectric.buildActivity(StoryScreen.class));
	}

	static void assertEnabled(StoryScreen story, boolean... enabled) {
		for (int i = 0; i < BUTTONS.length; i++)
			assertEquals("button " + (i + 1), enabled[i], story.findViewById(BUTTONS[i]).isEnabled());
	}

	static String infoText(Dialog info) {
		// The help text is the first child of the layout that also holds the dialog's check box.
		return ((TextView) ((ViewGroup) info.findViewById(R.id.checkBox1).getParent()).getChildAt(0)).getText().toString();
	}

	static Dialog shownDialogWith(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the dialog only if it is showing and contains id, so it can serve as a drawUntil
		// condition that waits for the victory dialog.
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	@Test
	public void storyLevelFromMenuIsWonAndNextLevelFollows() {
		StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
		menu.findViewById(R.id.btnStory).performClick();
		ActivityController<StoryScreen> mapController = Robolectric.buildActivity(StoryScreen.class,
				shadowOf(menu).getNextStartedActivity());
		StoryScreen story = mapController.setup().get();
		// With no stored story_level, the map opens on page 0 and shows the plain story help.
		assertEquals(menuText(R.string.story_help), infoText(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnStoryFight).performClick();
		new GLDriver(story, story.wWidth, story.wHeight).close();
		assertEnabled(story, true, false, false, false, false, false);

		story.findViewById(R.id.btnStory1).performClick();
		Intent intent = shadowOf(story).getNextStartedActivity();
		assertEquals(PlayScreen.class.getName(), intent.getComponent().getClassName());
		// Story fights use gamemode 4, and the first button is level 0.
		assertEquals(4, intent.getIntExtra("gamemode", -1));
		assertEquals(0, intent.getIntExtra("level", -1));
		// Starting the level logs a tracker hit; the synchronous executor in setUp makes sure it
		// is already in the log.
		assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("Game-Story-Level-0"));

		// The map is paused and stopped as it would be behind the play screen, so it can be
		// restarted later.
		mapController.pause().stop();
		ActivityController<PlayScreen> playController = Robolectric.buildActivity(PlayScreen.class, intent);
		PlayScreen play = playController.setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		try (GLDriver gl = new GLDriver(play, play.wWidth, play.wHeight)) {
			// Here a frame is 250 ms, so 40 frames allow up to 10 s for the 4 s countdown.
			assertTrue(gl.drawUntil(40, 250, () -> play.refer.playTime > 4));
			// stands in for the player's creeps bringing the enemy's two towers down
			gl.onGLThread(() -> {
				for (Tower t : play.towers)
					if (t.owner == 1)
						t.health = 0;
			});
			assertTrue(gl.drawUntil(120, 250, () -> shownDialogWith(R.id.btn_next) != null));
			Dialog victory = ShadowDialog.getLatestDialog();
			assertEquals("You rescued princess Amirea!",
					((TextView) victory.findViewById(R.id.txt_Text)).getText().toString());
			assertTrue(prefs.getBoolean("achievement_aura_sword3", false));
			// The win stores story_level 1, which the map later reads to enable the second button.
			assertEquals(1, prefs.getInt("story_level", 0));

			View next = victory.findViewById(R.id.btn_next);
			assertEquals(View.VISIBLE, next.getVisibility());
			next.performClick();
			// One frame applies the switch to the next level, whose princess has a different name.
			gl.drawUntil(1, 100, () -> true);
			assertEquals(1, play.refer.mlevel);
			assertEquals("Snowdea", play.princess.getName());
			assertFalse(play.isFinishing());
		}

		// back on the map, whose surface is made again, the next level is open
		playController.pause().stop().destroy();
		mapController.restart().resume();
		new GLDriver(story, story.wWidth, story.wHeight).close();
		assertEnabled(story, true, true, false, false, false, false);
	}

	String menuText(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void levelsUpToStoryLevelAreOpenOnTheirPageAndTheArrowTurnsIt() {
		// story_level 2 enables the first three buttons on page 0.
		prefs.edit().putInt("story_level", 2).commit();
		assertEnabled(openMap(), true, true, true, false, false, false);

		// past level 5 the map opens on page 1 (levels 6 to 11), with its own info dialog
		prefs.edit().putInt("story_level", 7).commit();
		StoryScreen story = openMap();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(menuText(R.string.story_help_mountains), infoText(info));
		((CheckBox) info.findViewById(R.id.checkBox1)).setChecked(false);
		info.findViewById(R.id.btnStoryFight).performClick();
		assertFalse(prefs.getBoolean("show_storyhelp2_on_startup", true));
		// On page 1, story_level 7 enables the first two buttons.
		assertEnabled(story, true, true, false, false, false, false);

		// the arrow at the top left leads back to page 0, where all six levels are open
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The arrow sits at GL (-0.85, 0.61); the same mapping as PlayScreenTest's tap gives x =
		// 0.075 × wWidth and y = 0.195 × wHeight.
		float x = (1 - 0.85f) / 2 * story.wWidth, y = (1 - 0.61f) / 2 * story.wHeight;
		long now = SystemClock.uptimeMillis();
		story.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		story.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(0, story.page);
		assertEnabled(story, true, true, true, true, true, true);
		assertEquals(menuText(R.string.story_help), infoText(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void level3WithoutProLeadsToThePurchaseAndStaysLocked() {
		// story_level 3 enables the fourth button, level 3, but without pro it reads "unlock"
		// instead of "fight".
		prefs.edit().putInt("story_level", 3).commit();
		StoryScreen story = openMap();
		Button level3 = (Button) story.findViewById(R.id.btnStory4);
		assertTrue(level3.isEnabled());
		assertEquals(menuText(R.string.unlock), level3.getText().toString());
		level3.performClick();
		Intent buy = shadowOf(story).getNextStartedActivity();
		assertEquals(StartScreen.class.getName(), buy.getComponent().getClassName());
		assertTrue(buy.getBooleanExtra("buyproversion", false));
		// The map finishes as it hands over to the purchase.
		assertTrue(story.isFinishing());

		// the purchase answers unpaid
		Robolectric.buildActivity(StartScreen.class, buy).setup();
		// Replaying the purchase intent while unpaid shows the not-bought toast and leaves the
		// button locked.
		assertTrue(ShadowToast.showedCustomToast(menuText(R.string.pro_version_not_bought), R.id.txtToastMessage));
		story = openMap();
		assertEquals(menuText(R.string.unlock), ((Button) story.findViewById(R.id.btnStory4)).getText().toString());
		story.findViewById(R.id.btnStory4).performClick();
		assertEquals(StartScreen.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());

		// once bought, level 3 is a fight like the others
		Billing.setPaidForTest(true);
		Robolectric.buildActivity(StartScreen.class, buy).setup();
		assertTrue(AppManager.isProVersion(story));
		story = openMap();
		Button bought = (Button) story.findViewById(R.id.btnStory4);
		assertEquals(menuText(R.string.fight), bought.getText().toString());
		bought.performClick();
		Intent fight = shadowOf(story).getNextStartedActivity();
		assertEquals(PlayScreen.class.getName(), fight.getComponent().getClassName());
		assertEquals(3, fight.getIntExtra("level", -1));
		// A normal fight keeps the map open underneath, unlike the purchase.
		assertFalse(story.isFinishing());
	}
}
