/*
 * Tests the spot screen and its detail screen under Robolectric. The tests check photo credits,
 * nearby spots and hotel links, how a nearby spot replaces the content in place, adding and
 * removing a favorite, and the detail fields that are hidden or linked. Links that leave the app
 * are checked through the intents Robolectric records.
 */
package jp.ne.calmebex.travel.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.ne.calmebex.travel.season.db.SQLite;
import jp.ne.calmebex.travel.season.widget.ViewFlipper;

@RunWith(RobolectricTestRunner.class)
public class SpotActivityTest {
	private static String text(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getText().toString();
	}

	/**
	 * Removes and returns the next intent in Robolectric's record, so successive clicks are read
	 * back in order.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void spotShowsPhotosAndNearbySpotsAndItsHotelLinks() throws Exception {
		final MainActivity main = Robot.launch();
		final SpotActivity spot = Robot.openSpot(main, "清水寺");

		final ViewFlipper photos = (ViewFlipper) spot.findViewById(R.id.spot_photo_holder);
		// The spot has two photos, one per flipper child.
		assertEquals(2, photos.getChildCount());
		assertEquals("写真提供：清水寺写真部", text(photos.getChildAt(0), "name"));
		// The second photo has no credit, so its name label is invisible.
		assertEquals(View.INVISIBLE, photos.getChildAt(1).findViewWithTag("name").getVisibility());

		final ViewGroup rows = (ViewGroup) spot.findViewById(R.id.spot_relation_holder);
		// Four rows: hotel links at 0 and 3, with nearby spots between them.
		assertEquals(4, rows.getChildCount());
		assertEquals("東福寺", text(rows.getChildAt(1), "name"));
		assertEquals("0.4km", text(rows.getChildAt(1), "distance"));
		// Nearby images load asynchronously and become visible once they are in.
		Robot.idleUntil("nearby image", () -> rows.getChildAt(1).findViewWithTag("image").getVisibility() == View.VISIBLE);
		for (int i : new int[] { 0, 3 }) {
			assertEquals(spot.getString(R.string.travel_link_name), text(rows.getChildAt(i), "name"));
			rows.getChildAt(i).findViewWithTag("button").performClick();
			final Intent browser = nextStarted();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			// The link carries the spot's latitude, longitude and a 3km radius; %2C is the
			// URL-encoded comma.
			assertTrue(browser.getDataString(), browser.getDataString().contains("geocode=34.994856%2C135.785046%2C3km"));
		}
	}

	@Test
	public void nearbySpotReplacesTheContentInPlace() throws Exception {
		final MainActivity main = Robot.launch();
		final SpotActivity spot = Robot.openSpot(main, "清水寺");
		final ViewGroup rows = (ViewGroup) spot.findViewById(R.id.spot_relation_holder);
		// Taps the nearby spot in row 1.
		rows.getChildAt(1).findViewWithTag("button").performClick();
		final TextView name = (TextView) spot.findViewById(R.id.spot_name);
		Robot.idleUntil("nearby spot shown", () -> "東福寺".equals(name.getText().toString()));
		// The same activity stays on top, and the stack does not grow.
		assertSame(spot, Robot.top(main));
		assertEquals(1, main.getCurrentTabItem().stack.size());
		// The nearby rows are rebuilt for the new spot.
		assertEquals("永観堂", text(rows.getChildAt(1), "name"));
	}

	@Test
	public void favoriteButtonAddsAndRemovesTheSpot() throws Exception {
		final SpotActivity spot = Robot.openSpot(Robot.launch(), "清水寺");
		final View add = spot.findViewById(R.id.title_bar).findViewWithTag("add");
		final SQLite db = new SQLite(spot);

		// The first click adds the favorite, keyed by service "11" and spot "s101", and selects
		// the button.
		add.performClick();
		assertNotNull(db.getFavorite("11", "s101"));
		assertTrue(add.isSelected());
		assertEquals(spot.getString(R.string.favorite_add_message), ShadowToast.getTextOfLatestToast());

		// The second click deletes it, clears the selection and shows the remove message.
		add.performClick();
		assertNull(db.getFavorite("11", "s101"));
		assertFalse(add.isSelected());
		assertEquals(spot.getString(R.string.favorite_del_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailHidesEmptyDescriptionAndAbsentExemptionsAndListsItems() throws Exception {
		final MainActivity main = Robot.launch();
		final SpotActivity spot = Robot.openSpot(main, "東福寺");
		spot.findViewById(R.id.title_bar).findViewWithTag("detail").performClick();
		final SpotDetailActivity detail = Robot.waitForTop(main, SpotDetailActivity.class);

		assertEquals("東福寺", ((TextView) detail.findViewById(R.id.spot_detail_name)).getText().toString());
		assertEquals("とうふくじ", ((TextView) detail.findViewById(R.id.spot_detail_yomi)).getText().toString());
		// The description frame is hidden for an empty description, and the exemptions frame is
		// hidden when there are none.
		assertEquals(View.GONE, detail.findViewById(R.id.spot_detail_description_frame).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.spot_detail_exemptions_frame).getVisibility());
		final ViewGroup table = (ViewGroup) detail.findViewById(R.id.spot_detail_table);
		// The table has five rows, one per item.
		assertEquals(5, table.getChildCount());
		assertEquals("電話", text(table.getChildAt(2), "label"));
		// The phone value is linked, while the first row's value carries no link.
		assertTrue(((TextView) table.getChildAt(2).findViewWithTag("value")).getUrls().length > 0);
		assertEquals(0, ((TextView) table.getChildAt(0).findViewWithTag("value")).getUrls().length);

		detail.findViewById(R.id.spot_detail_travel_button).performClick();
		// The travel button uses this spot's own coordinates.
		assertTrue(nextStarted().getDataString().contains("geocode=34.976536%2C135.773921%2C3km"));
	}
}
