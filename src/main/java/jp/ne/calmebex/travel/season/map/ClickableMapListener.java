/*
 * Callback receiving the geographic point where the map was clicked.
 */
package jp.ne.calmebex.travel.season.map;

import com.google.android.maps.GeoPoint;

public interface ClickableMapListener {
	void onMapClicked(GeoPoint point);
}
