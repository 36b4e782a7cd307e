/*
 * Reports a named screen view to Google Analytics. The send runs on an AsyncTask, so a caller on
 * the UI thread is not blocked by the network. The STORYSCREEN and TUTORIAL constants are screen
 * names callers can pass.
 */
package com.zendavik.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Logger
{
	public static final String STORYSCREEN = "Storyscreen";
	public static final String TUTORIAL = "Tutorial";

	public static void track(Activity activity, String name)
	{
		Tracker t = GoogleAnalytics.getInstance(activity).getTracker("UA-XXXXXXXX-X");

		GASend googleTrackingTask = new GASend(t);
		googleTrackingTask.execute(name);
	}

	// Sends the screen view off the UI thread
	static class GASend extends AsyncTask<String, Void, String>
	{
		Tracker tracker;

		public GASend(Tracker t)
		{
			tracker = t;
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Only the first argument is used; any failure, including an empty argument list,
				// is caught and printed rather than thrown.
				String name = params[0];
				tracker.send(MapBuilder.createAppView().set("&cd", name).build());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return "";
		}
	}

}
