/*
 * A test helper for GL screens. The constructor pulls the renderer out of the activity's
 * GLSurfaceView and runs surface creation and sizing on the helper's single GL thread. drawUntil
 * then draws frames one after another, and actsDuringFrame holds one frame open to see whether a
 * UI action can get inside it. Every call blocks until its GL work ends and then drains the main
 * looper, so the test's checks always run between frames. close has to follow each test so the
 * thread does not outlive it.
 */
package com.zendavik.twoplayerbattlefield.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.zendavik.orcgenocide.R;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.NoDrawGL;

/**
 * Drives a screen's Renderer as Android's GL thread does: on a thread of its own, with the GL10
 * stand-in, while the main looper runs what the renderer posts. Each frame steps the clock first.
 */
public final class GLDriver implements AutoCloseable {
	private final ExecutorService glThread = Executors.newSingleThreadExecutor();
	private final GL10 gl = NoDrawGL.create();
	public final GLSurfaceView.Renderer renderer;

	public GLDriver(Activity activity, int width, int height) {
		GLSurfaceView view = (GLSurfaceView) activity.findViewById(R.id.glSurface);
		// Reads the view's private mRenderer field by reflection, so the activity must already
		// have set its renderer.
		renderer = ReflectionHelpers.getField(view, "mRenderer");
		onGLThread(() -> {
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, width, height);
		});
	}

	/** Runs the task on the GL thread, waits for it, then runs what it posted to the main looper. */
	public void onGLThread(Runnable task) {
		Future<?> done = glThread.submit(task);
		try {
			// A failure inside the task comes back here and fails the test as an AssertionError.
			done.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws up to maxFrames frames, frameMillis apart, until the condition holds; says whether it did. */
	public boolean drawUntil(int maxFrames, long frameMillis, BooleanSupplier condition) {
		for (int i = 0; i < maxFrames; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frameMillis));
			onGLThread(() -> renderer.onDrawFrame(gl));
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}

	/**
	 * Runs the action on this (the UI) thread while a frame stands in its first glClear, which
	 * waits up to 300 ms for it; says whether the action finished inside the frame.
	 */
	public boolean actsDuringFrame(Runnable action) throws Exception {
		CountDownLatch inFrame = new CountDownLatch(1), acted = new CountDownLatch(1);
		AtomicBoolean during = new AtomicBoolean();
		GL10 pausing = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// Only the first glClear waits; once inFrame is down its count is 0.
					if (method.getName().equals("glClear") && inFrame.getCount() > 0) {
						inFrame.countDown();
						during.set(acted.await(300, TimeUnit.MILLISECONDS));
					}
					return method.invoke(gl, args);
				});
		Future<?> frame = glThread.submit(() -> renderer.onDrawFrame(pausing));
		if (!inFrame.await(5, TimeUnit.SECONDS))
			throw new AssertionError("the frame reached no glClear");
		// Runs on the test thread, as a UI event would, while the GL thread is parked in glClear.
		action.run();
		acted.countDown();
		try {
			frame.get();
		} catch (ExecutionException e) {
			// A frame that an action inside it broke is told by the answer; any other break is a fault.
			if (!during.get())
				throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// If the action blocks until the frame ends, the 300 ms wait runs out first and this is
		// false, which is what the screen tests expect.
		return during.get();
	}

	@Override
	public void close() {
		// shutdownNow also interrupts a task still running, such as a frame held in its wait.
		glThread.shutdownNow();
	}
}
