/*
 * Stand-in for the device maps add-on (com.google.android.maps): not the real library and no
 * map renderer. It draws a plain background and the overlays on a Web Mercator projection so the
 * app's map screens run under Robolectric. See README.md, "Stand-ins".
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** One item of an ItemizedOverlay: a point and its marker. */
public class OverlayItem {
	private final GeoPoint point;
	private Drawable marker;

	/** Title and snippet are not shown by this stand-in. */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The marker set by setMarker, whatever the state; null if none was set. */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
