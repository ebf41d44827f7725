/*
 * Tests the map screens under Robolectric. The map tab is a WebView page, so the helpers call its
 * JavaScript bridge as the page's script would. That opens a map list holding a MapView, whose
 * last overlay carries the pins. The tests cover centre and zoom, a pin tap that opens a balloon,
 * a balloon tap that opens the spot, the category flip, and a spot's own map that hands its
 * coordinates to a map app.
 */
package jp.ne.calmebex.travel.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import jp.ne.calmebex.travel.season.adapter.SliderAdapter;
import jp.ne.calmebex.travel.season.widget.SliderWidget;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	/** Opens the map tab and taps its page at the given place, as the page's script does. */
	static MapListActivity tapClickableMap(MainActivity main, double lat, double lon, int zoom) throws Exception {
		final ClickableMapActivity map = (ClickableMapActivity) Robot.tapTab(main, ClickableMapActivity.class);
		final WebView web = (WebView) map.findViewById(R.id.clickable_map_view);
		// The page loaded is the map page for service 11 from the app's assets.
		assertEquals("file:///android_asset/map/11/index.html", shadowOf(web).getLastLoadedUrl());
		final Object bridge = shadowOf(web).getJavascriptInterface("Android");
		// The bridge's class is only known at runtime, so its method is found by reflection;
		// setAccessible lets the call through even if that class is not public.
		final java.lang.reflect.Method m = bridge.getClass().getMethod("onMapClicked", double.class, double.class, int.class);
		m.setAccessible(true);
		m.invoke(bridge, lat, lon, zoom);
		return Robot.waitForTop(main, MapListActivity.class);
	}

	static MapView mapView(MapListActivity list) {
		// The MapView is added at runtime as the holder's first child.
		return (MapView) ((ViewGroup) list.findViewById(R.id.map_list_holder)).getChildAt(0);
	}

	static ItemizedOverlay<?> pins(MapView map) {
		final java.util.List<Overlay> overlays = map.getOverlays();
		// The pin overlay is taken to be the last overlay added.
		return (ItemizedOverlay<?>) overlays.get(overlays.size() - 1);
	}

	static void tap(MapView map, int x, int y) {
		final long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at the same point make a short tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void mapPageTapOpensTheMapListThereWithPinsAndABalloonThatOpensTheSpot() throws Exception {
		final MainActivity main = Robot.launch();
		final MapListActivity list = tapClickableMap(main, 35.01, 135.76, 13);
		// The map list is pushed onto the map tab's stack.
		assertEquals(1, main.getCurrentTabItem().stack.size());
		final MapView map = mapView(list);
		Robot.idleUntil("pins", () -> pins(map).size() == 10);
		// E6 values are degrees times one million: 35.01 gives 35010000.
		assertEquals(35010000, map.getMapCenter().getLatitudeE6());
		assertEquals(135760000, map.getMapCenter().getLongitudeE6());
		assertEquals(13, map.getZoomLevel());

		final ItemizedOverlay<?> pins = pins(map);
		final GeoPoint kiyomizu = pins.getItem(0).getPoint();
		// The pin's height is read before the tap, while its marker is still the plain pin.
		final int pinHeight = pins.getItem(0).getMarker(0).getBounds().height();
		Point p = map.getProjection().toPixels(kiyomizu, null);
		// The tap aims at the middle of the pin, which the test places above its point.
		tap(map, p.x, p.y - pinHeight / 2);
		// The tap centres the map on the pin.
		assertEquals(kiyomizu.getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		final int balloonHeight = pins.getItem(0).getMarker(0).getBounds().height();
		// After the tap the item's marker is a taller balloon.
		assertTrue(balloonHeight > pinHeight);

		p = map.getProjection().toPixels(kiyomizu, null);
		// The point is projected again because the map has moved. The tap aims at the middle of
		// the balloon's part above the pin: with pin 40 and balloon 100 it lands at y - 40 - 30.
		tap(map, p.x, p.y - pinHeight - (balloonHeight - pinHeight) / 2);
		final SpotActivity spot = Robot.waitForTop(main, SpotActivity.class);
		assertEquals("清水寺", ((TextView) spot.findViewById(R.id.spot_name)).getText().toString());
	}

	@Test
	public void flipButtonTurnsToTheNextCategory() throws Exception {
		final MapListActivity list = tapClickableMap(Robot.launch(), 35.01, 135.76, 13);
		final MapView map = mapView(list);
		Robot.idleUntil("pins", () -> pins(map).size() == 10);
		list.findViewById(R.id.map_list_slider_change).performClick();
		final SliderWidget slider = (SliderWidget) list.findViewById(R.id.slider);
		Robot.idleUntil("second category", () -> "11102".equals(((SliderAdapter) slider.getAdapter()).getSlider().getId()));
		// The second category shows 3 pins.
		Robot.idleUntil("its pins", () -> pins(map).size() == 3);
	}

	@Test
	public void spotOnTheMapCentresOnItAndHandsItToAMapApp() throws Exception {
		final MainActivity main = Robot.launch();
		Robot.openSpot(main, "清水寺").findViewById(R.id.title_bar).findViewWithTag("map").performClick();
		final MapSpotDetailActivity detail = Robot.waitForTop(main, MapSpotDetailActivity.class);
		final MapView map = (MapView) ((ViewGroup) detail.findViewById(R.id.map_spot_detail_holder)).getChildAt(0);
		// The zoom is set later, so the test waits for it before checking the centre.
		Robot.idleUntil("zoom 16", () -> map.getZoomLevel() == 16);
		assertEquals(34994856, map.getMapCenter().getLatitudeE6());
		assertEquals(135785046, map.getMapCenter().getLongitudeE6());
		// Only the one spot is pinned.
		assertEquals(1, pins(map).size());

		final Button geo = (Button) detail.findViewById(R.id.title_bar).findViewWithTag("rightButton");
		assertEquals(detail.getString(R.string.title_bar_button_map_geo), geo.getText().toString());
		geo.performClick();
		// Robolectric records started intents instead of starting them, and this returns the next
		// one.
		final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The geo URI carries the coordinates, then a query with the same coordinates and an
		// encoded label.
		assertEquals("geo:34.994856,135.785046?q=34.994856,135.785046+(%E6%B8%85%E6%B0%B4%E5%AF%BA)", intent.getDataString());

		// With this set, Robolectric throws for an intent that no activity resolves, which drives
		// the app's no-map-app alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		geo.performClick();
		assertEquals(detail.getString(R.string.not_found_map_app), Robot.alertMessage());
	}
}
