// Stand-in for AdMob's AdRequest: holds the targeting that the caller sets.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int GENDER_MALE = 1;

	final int gender;

	private AdRequest(int gender) {
		this.gender = gender;
	}

	public static class Builder {
		private int gender;

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(gender);
		}
	}
}
