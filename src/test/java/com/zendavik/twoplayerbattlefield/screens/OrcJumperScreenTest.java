/*
 * Robolectric tests that play Orc Jumper with 1 to 4 players. launch opens it through the menu and
 * picks the player count in the start dialog. start presses that dialog's button and attaches a
 * fresh GLDriver at 1920 by 1080, and the tests then draw 40 ms frames and tap as players. To get
 * far enough to reach the checkpoints and the end, steer looks ahead with the test's own copy of
 * the runner's motion, Sim. It flips gravity only when a search over later flips says the flip
 * lives longer.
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
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.manager.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashSet;
import java.util.Set;

/**
 * Orc Jumper, started as the menu starts it. The screens package is instrumented so that the
 * renderer's System.nanoTime follows Robolectric's clock, which GLDriver steps 40 ms a frame.
 */
@RunWith(RobolectricTestRunner.class)
public class OrcJumperScreenTest {
	static final int[] PLAYER_BUTTONS = { R.id.btnJumperTank, R.id.btnJumperArcher, R.id.btnJumperBloodhunter,
			R.id.btnJumperWorker };

	OrcJumperScreen screen;
	Dialog startDialog;
	GLDriver gl;
	/** The level's blockable cells, column * 100 + row, read from the screen's first level. */
	Set<Long> level;

	@Before
	public void setUp() {
		// Every media source reports a 100 ms length and no preparation delay, so the screen's
		// MediaPlayer can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void tearDown() {
		if (gl != null)
			gl.close();
	}

	/** Starts the screen through StartScreen's button and picks the number of players. */
	void launch(int players) {
		StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
		menu.findViewById(R.id.btnOrcJumper).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		screen = Robolectric.buildActivity(OrcJumperScreen.class, intent).setup().get();
		startDialog = ShadowDialog.getLatestDialog();
		((Spinner) startDialog.findViewById(R.id.spinner)).setSelection(players - 1);
		// Runs the work the spinner selection posts, so the dialog shows the layout for that
		// player count.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void start() {
		startDialog.findViewById(R.id.button1).performClick();
		// Closes the previous driver, so a second game in one test leaves no extra GL thread.
		tearDown();
		gl = new GLDriver(screen, 1920, 1080);
		// Makes steer reread the blocks for the new game.
		level = null;
	}

	OrcJumperScreen.Runner runner(int i) {
		return screen.runners.get(i);
	}

	/** Player i's button in several-player games, a tap on the screen for one player. */
	void tap(int i) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
		if (screen.runners.size() == 1)
			screen.dispatchTouchEvent(down);
		else
			screen.findViewById(PLAYER_BUTTONS[i]).dispatchTouchEvent(down);
	}

	boolean has(int x, int y) {
		// Column 3, row 4 is key 304, as steer stores it, so rows must stay below 100.
		return level.contains(x * 100L + y);
	}

	static final float DT = 0.04f;

	/** The test's own model of a runner's motion (as Renderer.simulation moves it), to look ahead. */
	class Sim implements Cloneable {
		/**
		 * g is the runner's gravity: true moves y up by DT a frame, false moves it down.
		 */
		float x, y, cam, speed;
		boolean g, force, docked, free;

		Sim(OrcJumperScreen.Runner r) {
			x = r.position.x;
			y = r.position.y;
			cam = screen.refer.camera_x;
			speed = screen.refer.speed;
			g = r.gravity;
			force = r.forceFlip;
			docked = r.isDocked;
			free = r.isWayFree;
		}

		/**
		 * All fields are primitives, so clone gives a fully separate copy.
		 */
		Sim copy() {
			try {
				return (Sim) clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}

		/**
		 * Flipping while the way ahead is blocked sets force, which keeps docked false so the
		 * runner pulls off the surface.
		 */
		void flip() {
			g = !g;
			force |= !free;
		}

		/** One frame; false when the runner dies. */
		boolean step() {
			// The camera's advance this frame is 0.1 a second plus speed; at speed 0.3 that is 0.4
			// * 0.04 = 0.016.
			float bonus = 0.1f * DT + speed * DT;
			cam += bonus;
			// Speed grows with the square root of the camera's distance and is capped at 1: at cam
			// 3 it is 0.3 + sqrt(0.09) = 0.6.
			speed = Math.min(1f, (float) (0.3f + Math.sqrt(cam * 0.03f)));
			// Twelve rows of height 1/6 cover y from -1 to 1, less half a row: y 0 gives 5.5,
			// which is row 5.
			int py = (int) (((y + 1) * 6) - 0.5f);
			// Ten columns a unit, taken at the runner's centre; the wall check looks half a column
			// further ahead.
			float px = x * 10 + 0.5f;
			// Docked on a blocked cell on the gravity side (row py + 1 under g, py otherwise),
			// unless a forced flip is under way.
			docked = !force && has((int) px, g ? py + 1 : py);
			// The way is free when the cell ahead, on the other row, is open.
			free = !has((int) (px + 0.5f), g ? py : py + 1);
			// When blocked, the runner holds still while the camera goes on. When free, it keeps
			// pace and edges ahead at 0.03 a second until it is 0.2 in front.
			if (free) {
				x += bonus;
				if (x - cam < 0.2f)
					x += 0.03f * DT;
			}
			if (!docked)
				y += g ? DT : -DT;
			// force lasts only while the way is blocked.
			force &= !free;
			// The runner is dead above or below the screen, or once the camera is a full unit
			// ahead of it.
			return !(y < -1 || y > 1 || x - cam < -1);
		}
	}

	/**
	 * Frames the runner lives, up to horizon, with up to depth flips at their best times; living
	 * through it scores more the farther ahead of the camera it ends.
	 */
	float survive(Sim s, int depth, int horizon) {
		float best = 0;
		for (int t = 0; t < horizon; t++) {
			// At each docked frame after the first, also try flipping there, counting the t frames
			// already lived.
			if (depth > 0 && t > 0 && s.docked) {
				Sim f = s.copy();
				f.flip();
				best = Math.max(best, t + survive(f, depth - 1, horizon - t));
			}
			if (!s.step())
				return Math.max(best, t);
		}
		// Living through the whole horizon adds 0 to 1 for the runner's place against the camera:
		// level with it gives 0.5, a unit ahead gives 1.
		return Math.max(best, horizon + (s.x - s.cam + 1) / 2);
	}

	/** A player that taps when a flip now does better over the next 2 s than no flip. */
	void steer(int i) {
		if (level == null) {
			level = new HashSet<Long>();
			// The first steer after start collects the cells, casting block coordinates down to
			// whole cells.
			for (OrcJumperScreen.Block b : screen.blocks)
				if (b.blockable)
					level.add((long) b.x * 100L + (long) b.y);
		}
		OrcJumperScreen.Runner r = runner(i);
		// Only a docked runner's flip is weighed; otherwise nothing is tapped.
		if (!r.isDocked)
			return;
		Sim stay = new Sim(r);
		Sim flip = stay.copy();
		flip.flip();
		// Both choices look 50 frames (2 s) ahead with two more flips allowed; a tie keeps the
		// current gravity.
		if (survive(flip, 2, 50) > survive(stay, 2, 50))
			tap(i);
	}

	boolean newDialog(Dialog old) {
		// For example, the victory or score dialog that follows the start dialog.
		return ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing();
	}

	String score(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void onePlayerRunsToVictoryAndTwoPlayersToTheScore() {
		launch(1);
		assertEquals(View.VISIBLE, startDialog.findViewById(R.id.llJumperCharacter).getVisibility());
		// Choosing the Archer picture is saved as character 1, which is checked after start.
		startDialog.findViewById(R.id.ivJumperArcher).performClick();
		startDialog.findViewById(R.id.btnOrcJumperOnlineDownload).performClick();
		assertEquals("market://details?id=com.zendavik.orcjumper", shadowOf(screen).getNextStartedActivity().getDataString());
		start();
		assertEquals(1, AppManager.getJumperCharacter(screen));
		assertEquals(8, runner(0).getProgressMeshId());
		// Allows up to 160 s of frames for the steered runner to pass every checkpoint and bring
		// up the victory dialog.
		assertTrue(gl.drawUntil(4000, 40, () -> {
			steer(0);
			return newDialog(startDialog);
		}));
		Dialog victory = ShadowDialog.getLatestDialog();
		assertEquals(screen.refer.checkpoints.size(), screen.refer.checks);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("achievement_orc_jumper", false));
		victory.findViewById(R.id.btn_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		// Two players: the Archer does nothing and dies first, so the Tank scores as the last alive.
		launch(2);
		assertEquals(View.GONE, startDialog.findViewById(R.id.llJumperCharacter).getVisibility());
		start();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnJumperArcher).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btnJumperBloodhunter).getVisibility());
		assertTrue(gl.drawUntil(1000, 40, () -> {
			steer(0);
			return screen.refer.score[0] > 0;
		}));
		assertTrue(gl.drawUntil(1000, 40, () -> newDialog(startDialog)));
		Dialog scores = ShadowDialog.getLatestDialog();
		assertEquals("1", score(scores, R.id.tvJumperScoreTank));
		assertEquals("0", score(scores, R.id.tvJumperScoreArcher));
		assertEquals(View.GONE, scores.findViewById(R.id.trJumperScoreRowBloodhunter).getVisibility());
		assertEquals(View.GONE, scores.findViewById(R.id.trJumperScoreRowWorker).getVisibility());

		scores.findViewById(R.id.btnJumperScoreAgain).performClick();
		// One frame lets the restart show: the dialog is gone, and the camera and runners are back
		// near the start.
		gl.drawUntil(1, 40, () -> false);
		assertFalse(scores.isShowing());
		assertTrue(screen.refer.camera_x < 0.1f && runner(1).position.x < 0.3f);
	}

	/** Steps until runner 0 is moved back, as a death in single player does; false if it isn't. */
	boolean drawUntilRespawn() {
		// An array, since the lambda cannot assign a local. A move back means x fell below the
		// previous frame's value.
		final float[] last = { 0 };
		return gl.drawUntil(1000, 40, () -> {
			boolean back = runner(0).position.x < last[0];
			last[0] = runner(0).position.x;
			return back;
		});
	}

	@Test
	public void startingTheGameWaitsForTheFrameBeingDrawn() throws Exception {
		launch(2);
		// The driver is made before the start click, so the click can land while a frame is held.
		gl = new GLDriver(screen, 1920, 1080);
		assertFalse(gl.actsDuringFrame(() -> {
			startDialog.findViewById(R.id.button1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertEquals(2, screen.runners.size());
	}

	@Test
	public void flipsOnlyWhileDocked() {
		launch(1);
		start();
		// In the countdown the runner hangs in the air: a tap is retried for 200 ms, then dropped.
		gl.drawUntil(2, 40, () -> false);
		tap(0);
		// Ten frames are 400 ms, past the 200 ms a held tap is retried, so gravity has not
		// changed.
		gl.drawUntil(10, 40, () -> false);
		assertFalse(runner(0).gravity);
		// Falling onto the floor, a tap made just before landing flips on landing.
		assertTrue(gl.drawUntil(100, 40, () -> runner(0).position.y < -0.5f));
		assertFalse(runner(0).isDocked);
		tap(0);
		assertTrue(gl.drawUntil(5, 40, () -> runner(0).gravity));
		// Docked under the ceiling, the gamepad's A flips back.
		assertTrue(gl.drawUntil(50, 40, () -> runner(0).isDocked));
		screen.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0,
				InputDevice.SOURCE_GAMEPAD));
		gl.drawUntil(1, 40, () -> false);
		assertFalse(runner(0).gravity);

		// Four players: each button flips its own player's runner only.
		launch(4);
		start();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnJumperWorker).getVisibility());
		assertTrue(gl.drawUntil(100, 40, () -> runner(0).isDocked));
		tap(1);
		tap(3);
		gl.drawUntil(1, 40, () -> false);
		assertEquals("false true false true", runner(0).gravity + " " + runner(1).gravity + " " + runner(2).gravity + " " + runner(3).gravity);
	}

	@Test
	public void deathRespawnsAtTheLastCheckpoint() {
		launch(1);
		start();
		// Without taps the runner is stopped by the first wall and pushed out: back to the start.
		assertTrue(drawUntilRespawn());
		assertEquals(0.2f, runner(0).position.x, 0);
		assertEquals(0, screen.refer.camera_x, 0);
		// Past the first checkpoint, a death brings the runner and the camera back to it.
		assertTrue(gl.drawUntil(1000, 40, () -> {
			steer(0);
			return screen.refer.checks == 1;
		}));
		assertTrue(drawUntilRespawn());
		assertEquals(1, screen.refer.checks);
		// The first checkpoint puts the runner and the camera at 7.5, at mid-height with gravity
		// false.
		assertEquals(7.5f, runner(0).position.x, 0.001f);
		assertEquals(7.5f, screen.refer.camera_x, 0.001f);
		assertEquals(0, runner(0).position.y, 0);
		assertFalse(runner(0).gravity);
	}

	@Test
	public void firstAtTheEndScoresAndASharedDeathScoresNobody() {
		launch(3);
		start();
		// The Tank does nothing and dies first; Archer and Bloodhunter play alike and reach the end in
		// one frame: the Archer, first in order, scores.
		assertTrue(gl.drawUntil(4000, 40, () -> {
			steer(1);
			steer(2);
			return newDialog(startDialog);
		}));
		Dialog scores = ShadowDialog.getLatestDialog();
		assertEquals(screen.refer.checkpoints.size(), screen.refer.checks);
		assertEquals("0 1 0", score(scores, R.id.tvJumperScoreTank) + " " + score(scores, R.id.tvJumperScoreArcher) + " "
				+ score(scores, R.id.tvJumperScoreBloodhunter));
		assertEquals(View.VISIBLE, scores.findViewById(R.id.trJumperScoreRowBloodhunter).getVisibility());
		assertEquals(View.GONE, scores.findViewById(R.id.trJumperScoreRowWorker).getVisibility());

		// Again, nobody taps: all three hit the first wall together and nobody scores.
		scores.findViewById(R.id.btnJumperScoreAgain).performClick();
		// Allows up to 40 s for all three to die at the first wall.
		assertTrue(gl.drawUntil(1000, 40, () -> newDialog(scores)));
		Dialog next = ShadowDialog.getLatestDialog();
		// Scores carry over between rounds: the Archer keeps its 1 and nobody gains.
		assertEquals("0 1 0", score(next, R.id.tvJumperScoreTank) + " " + score(next, R.id.tvJumperScoreArcher) + " "
				+ score(next, R.id.tvJumperScoreBloodhunter));
	}
}
