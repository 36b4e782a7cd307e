/*
 * Prepares each game screen in onCreate before the subclass adds its own layout: orientation, no
 * title bar, the fullscreen setting, the default preferences with one editor kept for later, and a
 * games client that starts connecting in every onStart. Achievement and leaderboard reports go out
 * only while that client is connected and are dropped otherwise. The leaderboard total is still
 * saved to preferences first. The connection callbacks do nothing.
 */
package com.zendavik.twoplayerbattlefield.screens;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.manager.AppManager;

/**
 * The base of the game screens: orientation, fullscreen, preferences, and the Play games
 * client through which achievements and leaderboards are reported.
 */
public abstract class GameActivity extends Activity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	protected GoogleApiClient mGoogleApiClient;
	protected SharedPreferences preferences;
	protected SharedPreferences.Editor editor;

	public abstract int getScreenOrientation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(getScreenOrientation());
		// Window features must be requested before any content view is set, so this comes ahead of
		// the subclass's layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Refer.setFullscreen(getWindow(), AppManager.isFullscreenEnabled(this));

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// connect() returns at once; isConnected stays false until the connection is made.
		mGoogleApiClient.connect();
	}

	public void unlockAchievement(String id) {
		if (mGoogleApiClient.isConnected())
			Games.Achievements.unlock(mGoogleApiClient, id);
	}

	public void incrementAchievement(String id, int steps) {
		if (mGoogleApiClient.isConnected())
			Games.Achievements.increment(mGoogleApiClient, id, steps);
	}

	/**
	 * Leaderboards keep a player's best score, so the running total is kept here under the
	 * leaderboard's id, and the total is what gets submitted.
	 */
	public void incrementLeaderBoardScore(String id, int amount) {
		// Example: a stored 40 and an amount of 5 save and submit 45. While offline the total
		// still grows, and the next connected call submits all of it.
		long total = preferences.getLong(id, 0) + amount;
		editor.putLong(id, total).apply();
		if (mGoogleApiClient.isConnected())
			Games.Leaderboards.submitScore(mGoogleApiClient, id, total);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
}
