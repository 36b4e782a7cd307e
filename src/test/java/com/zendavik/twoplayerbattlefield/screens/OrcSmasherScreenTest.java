/*
 * Drives the orc-smashing minigame end to end under Robolectric. Each test opens it from the start
 * menu, closes the help dialog and renders frames through GLDriver, whose drawUntil takes a frame
 * limit, a step in milliseconds and a stop condition. Touches are sent as real MotionEvents at GL
 * coordinates. Once the countdown has run, creeps are placed by adding them straight into the
 * screen's creep list. Assertions read the screen's counters (kills, points, lifes, combo texts,
 * explosions), the dialogs Robolectric records as shown, and the default shared preferences.
 */
package com.zendavik.twoplayerbattlefield.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Creep;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
// Instrumented, so the screen's System.nanoTime and currentTimeMillis follow Robolectric's clock.
public class OrcSmasherScreenTest {
	/**
	 * Screen size in pixels, given to GLDriver; tap converts GL coordinates with the same numbers,
	 * so the two must stay in step.
	 */
	static final int W = 480, H = 800;

	/**
	 * Kept so a test can drive the activity lifecycle, such as pause and resume, after launch.
	 */
	ActivityController<OrcSmasherScreen> controller;
	OrcSmasherScreen screen;
	GLDriver gl;

	@Before
	public void setUp() {
		// Gives every data source a 100 ms duration and no preparation delay, since the shadow
		// media player needs media info for each source the screen loads.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void tearDown() {
		// gl is still null when a test fails before launch reaches the driver.
		if (gl != null)
			gl.close();
	}

	/** Starts the screen as StartScreen's button does, closes the help dialog and starts the GL thread. */
	private Dialog launch() {
		// Going through the menu's button checks that it really starts OrcSmasherScreen, and
		// passes on whatever extras the button puts in the intent.
		StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
		menu.findViewById(R.id.btnOrcSmasher).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(OrcSmasherScreen.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(OrcSmasherScreen.class, intent).setup();
		screen = controller.get();
		// The help dialog is open after setup; button1 closes it, and it is returned so tests can
		// read its highscore or tell it apart from later dialogs.
		Dialog help = ShadowDialog.getLatestDialog();
		help.findViewById(R.id.button1).performClick();
		gl = new GLDriver(screen, W, H);
		return help;
	}

	/** Launches and runs the 4 s countdown, then leaves the field empty. */
	private void pastCountdown() {
		launch();
		// 100 frames of 100 ms allow up to 10 s for the 4 s countdown; creeps spawned meanwhile
		// are cleared so each test starts from an empty field.
		assertTrue(gl.drawUntil(100, 100, () -> screen.waveTime > 4));
		screen.creeps.clear();
	}

	/** Touches the screen at a GL position, as a finger down and up. */
	private void tap(float gx, float gy) {
		// GL runs from -1 to 1 with y pointing up, while pixels start at 0 with y pointing down:
		// (0.5, 0.5) becomes x = 1.5 / 2 * 480 = 360 and y = 0.5 / 2 * 800 = 200.
		float x = (gx + 1) / 2 * W, y = (1 - gy) / 2 * H;
		long t = SystemClock.uptimeMillis();
		// Down and up share one timestamp and position, so the pair reads as a tap with no
		// movement.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private Creep creep(int type, float x, float y) {
		// Added straight to screen.creeps at the given GL position, not through the screen's own
		// spawning.
		Creep c = new Creep(type, 0, 10, 0.2f, 1);
		c.position = new Vector(x, y, 0);
		screen.creeps.add(c);
		return c;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void tappedGameEndsInScoreDialogStoringHighscore() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the stored 3 is in place before launch reads it.
		prefs.edit().putInt("minigame_highscore", 3).commit();
		Dialog help = launch();
		assertEquals("3", text(help, R.id.textHighscore));

		// Up to 2000 frames of 50 ms. Each frame taps at most one creep, and the wait ends as soon
		// as some dialog other than the help one has been shown.
		assertTrue(gl.drawUntil(2000, 50, () -> {
			// Taps creeps on screen for the first kills, then lets the rest reach the centre.
			for (Creep c : screen.creeps)
				if (screen.kills < 10 && Math.abs(c.position.x) < 0.9f && Math.abs(c.position.y) < 0.9f) {
					tap(c.position.x, c.position.y);
					break;
				}
			return ShadowDialog.getLatestDialog() != help;
		}));
		Dialog score = ShadowDialog.getLatestDialog();
		assertTrue(score.isShowing());
		// At least ten points beat the stored 3, so the score dialog shows the score as both
		// current and best, flags a new highscore and writes it back.
		assertTrue(screen.points >= 10);
		assertEquals(String.valueOf(screen.points), text(score, R.id.textYourscoreScore));
		assertEquals(String.valueOf(screen.points), text(score, R.id.textHighscoreScore));
		assertEquals(screen.points, prefs.getInt("minigame_highscore", 0));
		assertEquals(View.VISIBLE, score.findViewById(R.id.divNewhighscore).getVisibility());
		// The kill count is stored as a long under the key read from the leaderboard string
		// resource.
		assertTrue(prefs.getLong(screen.getString(R.string.leaderboard_orc_kills), 0) >= 10);
	}

	@Test
	public void againRestartsOnRenderThreadAndMenuGoesBack() {
		pastCountdown();
		// Forcing 1000 points and no lives ends the game on the next frame, and this first score
		// dialog shows the new-achievement image.
		screen.points = 1000;
		screen.lifes = 0;
		gl.drawUntil(1, 100, () -> true);
		Dialog score = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, score.findViewById(R.id.imgNewAchievement).getVisibility());

		// Again closes the dialog at once, but the reset shows only once frames are drawn: after
		// 20 frames lives are back at 10 and no new dialog has appeared.
		score.findViewById(R.id.btnmAgain).performClick();
		assertFalse(score.isShowing());
		gl.drawUntil(20, 100, () -> false);
		assertEquals(10, screen.lifes);
		assertSame(score, ShadowDialog.getLatestDialog());

		// The achievement shows the first time only.
		screen.points = 1000;
		screen.lifes = 0;
		gl.drawUntil(1, 100, () -> true);
		Dialog again = ShadowDialog.getLatestDialog();
		// A second game over builds a new score dialog rather than reusing the first.
		assertNotSame(score, again);
		assertEquals(View.GONE, again.findViewById(R.id.imgNewAchievement).getVisibility());
		// Menu finishes the activity.
		again.findViewById(R.id.btnmMenu).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pauseAndResumeShowPauseDialog() {
		Dialog help = launch();
		// With the help dialog already closed, pausing and resuming opens a separate pause dialog.
		controller.pause().resume();
		Dialog pause = ShadowDialog.getLatestDialog();
		assertNotSame(help, pause);
		assertTrue(pause.isShowing());
		// While the pause dialog is open, 10 frames leave waveTime at exactly 0, so the wave clock
		// does not run.
		gl.drawUntil(10, 100, () -> false);
		assertEquals(0f, screen.waveTime, 0f);
		pause.findViewById(R.id.button1).performClick();
		// Its button1 resumes play, and the clock moves within 10 frames.
		assertTrue(gl.drawUntil(10, 100, () -> screen.waveTime > 0));

		// The score dialog, like the help dialog, keeps the pause dialog away.
		screen.lifes = 0;
		gl.drawUntil(1, 100, () -> true);
		Dialog score = ShadowDialog.getLatestDialog();
		controller.pause().resume();
		assertSame(score, ShadowDialog.getLatestDialog());
	}

	@Test
	public void tapsWaitForTheFrameBeingDrawn() throws Exception {
		pastCountdown();
		creep(0, 0.5f, 0.5f);
		// actsDuringFrame must return false for the tap, and the tap is still handled: the creep
		// placed under it dies.
		assertFalse(gl.actsDuringFrame(() -> tap(0.5f, 0.5f)));
		assertEquals(1, screen.kills);
	}

	@Test
	public void killsScoreByComboWeights() {
		pastCountdown();
		// One creep of each type in the four quadrants, tapped in order, gives combo texts of 1,
		// 2, 3 and 2; within 40 frames these add up to 1 + 2 + 3 + 2 = 8 points.
		creep(Creep.FOOTMAN, -0.5f, 0.5f);
		creep(Creep.TANK, 0.5f, 0.5f);
		creep(Creep.RANGE, -0.5f, -0.5f);
		creep(Creep.BOMB, 0.5f, -0.5f);
		tap(-0.5f, 0.5f);
		tap(0.5f, 0.5f);
		tap(-0.5f, -0.5f);
		tap(0.5f, -0.5f);
		assertEquals(4, screen.kills);
		assertEquals(1, screen.combotext.get(0).combo);
		assertEquals(2, screen.combotext.get(1).combo);
		assertEquals(3, screen.combotext.get(2).combo);
		assertEquals(2, screen.combotext.get(3).combo);
		assertTrue(gl.drawUntil(40, 100, () -> screen.points == 8));

		// One tap hurts every creep in its range.
		creep(Creep.FOOTMAN, 0f, 0.5f);
		creep(Creep.FOOTMAN, 0.05f, 0.5f);
		creep(Creep.FOOTMAN, -0.05f, 0.5f);
		tap(0f, 0.5f);
		assertEquals(7, screen.kills);
		assertEquals(3, screen.combotext.get(screen.combotext.size() - 1).combo);
	}

	@Test
	public void dyingBombardianExplodesOnce() {
		pastCountdown();
		// near is 0.25 below the tap but only 0.15 from the bomb, and it dies with the bomb; far,
		// across the field, survives. That makes two kills and two explosions.
		Creep near = creep(Creep.FOOTMAN, 0.5f, 0.25f);
		Creep far = creep(Creep.FOOTMAN, -0.5f, -0.5f);
		creep(Creep.BOMB, 0.5f, 0.4f);
		tap(0.5f, 0.5f);
		assertFalse(screen.creeps.contains(near));
		assertTrue(screen.creeps.contains(far));
		assertEquals(2, screen.kills);
		assertEquals(2, screen.explosions.size());
		// Once the combo texts are gone, the points settle at 3.
		assertTrue(gl.drawUntil(40, 100, () -> screen.combotext.isEmpty()));
		assertEquals(3, screen.points);
	}

	@Test
	public void workerCostsLifeWhenKilledAndGivesOneAtCentre() {
		pastCountdown();
		// A creep of type -1 acts as a worker here: tapping it costs a life, taking lives from 10
		// to 9.
		creep(-1, 0.5f, 0.5f);
		tap(0.5f, 0.5f);
		assertEquals(9, screen.lifes);

		// Placed 0.1 from the centre, the worker gives the life back once frames run, and a
		// footman at the same spot takes it away again. Each wait also lets the combo texts
		// finish.
		creep(-1, 0f, 0.1f);
		assertTrue(gl.drawUntil(40, 100, () -> screen.lifes == 10 && screen.combotext.isEmpty()));
		creep(Creep.FOOTMAN, 0f, 0.1f);
		assertTrue(gl.drawUntil(40, 100, () -> screen.lifes == 9 && screen.combotext.isEmpty()));
	}
}
