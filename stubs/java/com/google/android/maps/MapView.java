/*
 * Stand-in for the device maps add-on (com.google.android.maps): not the real library and no
 * map renderer. It draws a plain background and the overlays on a Web Mercator projection so the
 * app's map screens run under Robolectric. See README.md, "Stand-ins".
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map: a background and the overlays, on a Web Mercator projection of 256 px tiles
 * around the centre. A tap (touch up) is handed to the overlays, top first.
 */
public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private ZoomButtonsController zoomButtonsController;

	/**
	 * The API key is ignored here, while the maps add-on uses it to fetch map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * The argument is ignored and no zoom controls appear, unlike the maps add-on, which shows
	 * built-in zoom buttons when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtonsController == null) {
			zoomButtonsController = new ZoomButtonsController(this);
		}
		return zoomButtonsController;
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		invalidate();
		return zoom;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	public Projection getProjection() {
		final double scale = 256.0 * Math.pow(2, zoom);
		final double cx = worldX(center, scale);
		final double cy = worldY(center, scale);
		final int halfWidth = getWidth() / 2;
		final int halfHeight = getHeight() / 2;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				final Point p = (out == null) ? new Point() : out;
				p.set((int) Math.round(worldX(in, scale) - cx) + halfWidth, (int) Math.round(worldY(in, scale) - cy) + halfHeight);
				return p;
			}

			public GeoPoint fromPixels(int x, int y) {
				final double wx = cx + x - halfWidth;
				final double wy = cy + y - halfHeight;
				final double lon = wx / scale * 360.0 - 180.0;
				final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
			}
		};
	}

	private static double worldX(GeoPoint p, double scale) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * scale;
	}

	private static double worldY(GeoPoint p, double scale) {
		final double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Only touch up is acted on, so dragging never pans this map, as it does on a clickable
		// map of the add-on.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}
}
