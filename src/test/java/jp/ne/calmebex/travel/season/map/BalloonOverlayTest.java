/*
 * Tests BalloonOverlay on a MapView: selecting a spot by tapping its pin, reporting a tap on the
 * balloon, and clearing on a tap elsewhere. setUp lays out a 480x800 map at zoom 13 and adds one
 * SpotBalloonItem for each thumbnail in a JSON file. tapAbove turns a pixel offset above a spot
 * into a GeoPoint and passes it to onTap. Selecting an item swaps its marker bounds from the pin
 * to the taller balloon, and clearing the selection swaps them back.
 */
package jp.ne.calmebex.travel.season.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import jp.ne.calmebex.travel.season.app.content.ContentManager;
import jp.ne.calmebex.travel.season.app.content.entity.ThumbnailEntity;

@RunWith(RobolectricTestRunner.class)
public class BalloonOverlayTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<BalloonItem> tapped = new ArrayList<BalloonItem>();
	private final List<SpotBalloonItem> items = new ArrayList<SpotBalloonItem>();
	private MapView map;
	private BalloonOverlay<SpotBalloonItem> overlay;

	@Before
	public void setUp() throws Exception {
		map = new MapView(context, "key");
		// Measure and layout give the map its size before the projection converts between pixels
		// and points.
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		map.getController().setZoom(13);
		// In microdegrees, this is latitude 35.0 and longitude 135.77.
		map.getController().setCenter(new GeoPoint(35000000, 135770000));
		final ThumbnailEntity thumbs = new ThumbnailEntity(new JSONObject(
				new String(Files.readAllBytes(Paths.get("stubs/content/11/json/thumb_11101_2.json")), "UTF-8")));
		// This manager is never started; the items only need it to be built.
		final ContentManager manager = new ContentManager(context);
		for (ThumbnailEntity.Thumbnail t : thumbs.getThumbnails()) {
			items.add(new SpotBalloonItem(context, manager, new SpotBalloonItem.SpotItem(t)));
		}
		overlay = new BalloonOverlay<SpotBalloonItem>(context, map);
		overlay.setItems(items);
		overlay.setOnBalloonTapListener(b -> tapped.add(b));
		map.getOverlays().add(overlay);
	}

	/**
	 * Screen y grows downward, so subtracting dy moves the tap dy pixels above the spot's point.
	 */
	private void tapAbove(GeoPoint point, int dy) {
		final Point p = map.getProjection().toPixels(point, null);
		overlay.onTap(map.getProjection().fromPixels(p.x, p.y - dy), map);
	}

	@Test
	public void tapSelectsASecondTapReportsAndATapOnNothingClears() {
		final SpotBalloonItem kibune = items.get(1);
		final int pin = kibune.getMarker(overlay).getIntrinsicHeight();
		// Half the pin height above the anchor lands on the pin and selects item 1.
		tapAbove(kibune.getPoint(), pin / 2);
		// Once item 1 is selected, its marker bounds are the balloon's, so this height includes
		// the balloon.
		final int balloon = overlay.getItem(1).getMarker(0).getBounds().height();
		assertTrue(balloon > pin);

		// This taps midway up the part of the balloon above the pin; with a pin of 40 and a
		// balloon of 120 it lands 80 px above the point.
		tapAbove(kibune.getPoint(), pin + (balloon - pin) / 2);
		assertEquals(1, tapped.size());
		assertSame(kibune, tapped.get(0));

		final Point p = map.getProjection().toPixels(kibune.getPoint(), null);
		// 300 px below the spot hits no item and clears the selection, so the marker is back to
		// pin height.
		overlay.onTap(map.getProjection().fromPixels(p.x, p.y + 300), map);
		assertEquals(pin, overlay.getItem(1).getMarker(0).getBounds().height());
		tapAbove(kibune.getPoint(), pin + (balloon - pin) / 2);
		// With no balloon shown, the same tap hits nothing and the listener is not called again.
		assertEquals(1, tapped.size());
	}

	@Test
	public void balloonIsTheViewAboveTheMarker() {
		final SpotBalloonItem item = items.get(0);
		final View view = item.getBalloonView(overlay);
		final BitmapDrawable marker = (BitmapDrawable) item.getMarker(overlay);
		final Bitmap balloon = ((BitmapDrawable) item.getBalloonDrawable(overlay)).getBitmap();
		// The balloon bitmap is as wide as the wider of the view and the marker, and as tall as
		// the view stacked on the marker.
		assertEquals(Math.max(view.getMeasuredWidth(), marker.getBounds().width()), balloon.getWidth());
		assertEquals(view.getMeasuredHeight() + marker.getBounds().height(), balloon.getHeight());
	}
}
