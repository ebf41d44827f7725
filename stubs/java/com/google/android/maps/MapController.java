/*
 * Stand-in for the device maps add-on (com.google.android.maps): not the real library and no
 * map renderer. It draws a plain background and the overlays on a Web Mercator projection so the
 * app's map screens run under Robolectric. See README.md, "Stand-ins".
 */
package com.google.android.maps;

/** Moves and zooms its map view; animateTo moves at once. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}
}
