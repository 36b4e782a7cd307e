// Stand-in for Google Play services' ConnectionResult: there is no Play services here, so the
// only result handed out is SERVICE_MISSING.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SERVICE_MISSING = 1;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
