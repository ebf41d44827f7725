/*
 * Contract for a map item supplying its pin marker, balloon drawable and geographic position.
 */
package jp.ne.calmebex.travel.season.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

public interface BalloonItem {
	Drawable getMarker(BalloonOverlay<?> overlay);
	Drawable getBalloonDrawable(BalloonOverlay<?> overlay);
	GeoPoint getPoint();
}
