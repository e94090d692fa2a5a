package com.norvono.dmvapp;

/** Constants declared in the application manifest.
 */
public final class Manifest {

	/** Permissions that an application can request.
	 */
	public static final class permission {
		/**
		 * Must match the permission name declared in the application manifest.
		 */
		public static final String C2D_MESSAGE = "com.norvono.dmvapp.permission.C2D_MESSAGE";
	
		public permission() {}
	}
	
	public Manifest() {}

}
