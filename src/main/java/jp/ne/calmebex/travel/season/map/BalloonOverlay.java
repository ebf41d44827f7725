/*
 * Map overlay that shows each BalloonItem as its marker, with at most one selected item shown as
 * its full balloon drawable. Every time populate runs, createItem rebuilds the OverlayItems from
 * the item list and picks the balloon for selectedIndex. The first tap on an item selects it and
 * can animate the map to it. A tap on the already selected item goes to the tap listener, and a
 * tap elsewhere clears the selection. Every change to the items or the selection is followed by
 * populate so the drawn markers match.
 */
package jp.ne.calmebex.travel.season.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.List;

public class BalloonOverlay<Item extends BalloonItem> extends ItemizedOverlay<OverlayItem> {

	static public interface OnBalloonTapListener {
		void onBalloonTap(BalloonItem balloon);
	}

	private final MapView mapView;
	private OnBalloonTapListener listener = null;
	private List<Item> items = null;
	/**
	 * Index into items of the balloon being shown, or null. It is cleared whenever the list is
	 * replaced.
	 */
	private Integer selectedIndex = null;
	private boolean enableMoveCenter = true;

	public BalloonOverlay(Context context, MapView mapView) {
		// No default marker is passed, because each item sets its own marker in createItem. The
		// populate call here sees size 0, since items is still null.
		super(null);
		this.mapView = mapView;
		populate();
	}

	public void setItems(List<Item> data) {
		items = data;
		selectedIndex = null;
		populate();
	}

	/**
	 * Rebuilds every OverlayItem, so changed balloon views are rendered again, then redraws the
	 * map.
	 */
	public void refresh() {
		populate();
		mapView.invalidate();
	}

	public void setOnBalloonTapListener(OnBalloonTapListener listener) {
		this.listener = listener;
	}

	public void setEnableMoveCenter(boolean isEnable) {
		enableMoveCenter = isEnable;
	}

	@Override
	protected OverlayItem createItem(int i) {
		Item item = items.get(i);
		// Both the marker and the balloon are anchored bottom-centre, so the marker at the bottom
		// of the balloon bitmap stays on the same pin point.
		Drawable marker = boundCenterBottom(item.getMarker(this));
		if(selectedIndex != null && selectedIndex == i) {
			marker = boundCenterBottom(item.getBalloonDrawable(this));
		}
		OverlayItem overlayItem = new OverlayItem(item.getPoint(), null, null);
		overlayItem.setMarker(marker);
		return overlayItem;
	}

	@Override
	public int size() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tapPoint = projection.toPixels(p, null);
		boolean found = false;

		if(selectedIndex != null) {
			OverlayItem selectedItem = getItem(selectedIndex);
			int balloonHeight = items.get(selectedIndex).getMarker(this).getBounds().height();
			// Cuts the marker's height off the balloon's hit area, so only the view part above the
			// pin counts. This edits the bounds rectangle in place.
			selectedItem.getMarker(0).getBounds().bottom -= balloonHeight;
			Point point = projection.toPixels(selectedItem.getPoint(), null);
			if(hitTest(selectedItem, point, tapPoint)) {
				found = onTap(selectedIndex);
			}
		}

		// The loop stops at the first hit. The selected index is skipped because it was already
		// tested above.
		for(int i = 0;!found && i < size(); i++) {
			OverlayItem item = getItem(i);
			if(selectedIndex != null && selectedIndex == i) {
				continue;
			} else {
				Point point = projection.toPixels(item.getPoint(), null);
				if(hitTest(item, point, tapPoint)) {
					found = onTap(i);
				}
			}
		}
		// A tap that hits nothing clears the selection. Returning false lets other overlays handle
		// the same tap.
		if(!found) {
			selectedIndex = null;
			populate();
		}
		return false;
	}

	/**
	 * Shifts the marker bounds to screen pixels around the pin point, then delegates to
	 * ItemizedOverlay's bounds hit test. This also edits the marker's bounds in place.
	 */
	private boolean hitTest(OverlayItem item, Point pinPoint, Point tapPoint) {
		Drawable marker = item.getMarker(0);
		Rect rect = marker.getBounds();
		rect.offset(pinPoint.x, pinPoint.y);
		return hitTest(item, marker, tapPoint.x, tapPoint.y);
	}

	/**
	 * Returns true in every case, which ends the search in onTap(GeoPoint, MapView).
	 */
	protected boolean onTap(int index) {
		if(selectedIndex != null && selectedIndex == index) {
			if(listener != null) {
				listener.onBalloonTap(items.get(index));
			}
		} else {
			selectedIndex = index;
			if(enableMoveCenter) {
				mapView.getController().animateTo(getItem(index).getPoint());
			}
		}
		populate();
		return true;
	}
}
