// Stand-in for Google Play games' Games entry point. No game service is reachable here: each call
// checks that the client is connected, which the GoogleApiClient stand-in never is, and sends nothing.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final AchievementsClient Achievements = new AchievementsClient();
	public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();

	private Games() {
	}

	static void requireConnected(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static final class AchievementsClient {
		public void unlock(GoogleApiClient client, String id) {
			requireConnected(client);
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			requireConnected(client);
		}
	}

	public static final class LeaderboardsClient {
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			requireConnected(client);
		}
	}
}
