/*
 * Stand-in for the device maps add-on (com.google.android.maps): not the real library and no
 * map renderer. It draws a plain background and the overlays on a Web Mercator projection so the
 * app's map screens run under Robolectric. See README.md, "Stand-ins".
 */
package com.google.android.maps;

/** A point in microdegrees. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

}
