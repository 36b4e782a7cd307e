// Stand-in for Google Play services' GoogleApiClient: there is no sign-in service here, so
// connect() answers through onConnectionFailed and isConnected() stays false.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<OnConnectionFailedListener> failedListeners;

	private GoogleApiClient(List<OnConnectionFailedListener> failedListeners) {
		this.failedListeners = failedListeners;
	}

	/**
	 * Real Play services connects asynchronously; here the failure listeners run inside connect()
	 * itself.
	 */
	public void connect() {
		for (OnConnectionFailedListener listener : failedListeners)
			listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
	}

	public boolean isConnected() {
		return false;
	}

	public static class Builder {
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		/** Kept for the caller's sake: a client that never connects calls no callback. */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * Real Play services refuses to build a client without an addApi call; this stub needs
		 * none.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(failedListeners);
		}
	}
}
