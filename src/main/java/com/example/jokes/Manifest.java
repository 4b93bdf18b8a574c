package com.example.jokes;

public final class Manifest {

	/**
	 * Name is prefixed with the application ID set in BuildConfig.
	 */
	public static final class permission {
		/**
		 * Permission used for preventing other apps from accessing the registration messages and messages the
		 * intent service receives.
		 */
		public static final String C2D_MESSAGE = "whatsapp.hindi.status.permission.C2D_MESSAGE";
	}
}
