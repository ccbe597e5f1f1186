/*
 * Holds the maps-receive permission name as a string constant.
 */
package com.dalvevan.stromtanken;

public final class Manifest {

	public static final class permission {
		public static final String MAPS_RECEIVE = "com.dalvevan.stromtanken.permission.MAPS_RECEIVE";
	}
}
