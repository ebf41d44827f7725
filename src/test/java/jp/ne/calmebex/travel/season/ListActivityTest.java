/*
 * Tests the photo list tab under Robolectric against the stub content server that Robot starts.
 * The tests cover the slider of category values, the paged thumbnail grid with its dot indicator,
 * the switch to the next category, thumbnail taps into a spot or an alert, and the path from a
 * failed load through reload. Page scrolls and smooth scrolls are pushed forward by advancing the
 * clock or calling computeScroll by hand.
 */
package jp.ne.calmebex.travel.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import contentserver.ContentServer;
import jp.ne.calmebex.travel.season.adapter.SliderAdapter;
import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.widget.SliderWidget;
import jp.ne.calmebex.travel.season.widget.ViewFlipper;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	@Test
	public void listShowsFirstSliderValuesAndPagesItsThumbnails() throws Exception {
		final ListActivity list = Robot.openList(Robot.launch());
		// The slider's adapter holds the current category; the first one shown has id 11101.
		final SliderAdapter slider = (SliderAdapter) ((SliderWidget) list.findViewById(R.id.slider)).getAdapter();
		assertEquals("11101", slider.getSlider().getId());
		final List<String> values = new ArrayList<String>();
		for (int i = 0; i < slider.getCount(); i++) {
			values.add(slider.getItem(i).getName());
		}
		assertEquals(List.of("見頃", "色づき始め", "散り始め"), values);

		// 10 spots: 8 and 2 a page, each page with the switch button
		final ViewFlipper grid = (ViewFlipper) list.findViewById(R.id.list_grid);
		// Two pages, one per ViewFlipper child.
		assertEquals(2, grid.getChildCount());
		final ViewGroup dots = (ViewGroup) list.findViewById(R.id.page_controll);
		// One dot per page, with the first page's dot selected at the start.
		assertEquals(2, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());

		list.findViewById(R.id.page_controll_next).performClick();
		// The page scroll reposts itself until its time is up; Robolectric's clock stands still
		// while the looper runs.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		// Position 1 is the second page, and the second dot is now selected.
		assertEquals(1, grid.getCurrentPosition());
		assertTrue(dots.getChildAt(1).isSelected());
		// Thumbnails load asynchronously; the image view turns visible once its picture is in.
		// Robot.cell searches every page.
		Robot.idleUntil("thumbnail image", () -> Robot.cell(list, "清水寺").findViewWithTag("image").getVisibility() == View.VISIBLE);

		// every value is drawn inside the row, the chosen one centred under the frame
		final SliderWidget widget = (SliderWidget) list.findViewById(R.id.slider);
		// The widget's first child is the row holding one view per value.
		final ViewGroup row = (ViewGroup) widget.getChildAt(0);
		assertTrue(underFrame(widget, 0));
		for (int i = 0; i < row.getChildCount(); i++) {
			// Each value's right edge must stay inside the row's right padding; the failure
			// message names the value.
			assertTrue(values.get(i), row.getChildAt(i).getRight() <= row.getWidth() - row.getPaddingRight());
		}
		// Tapping the third value should scroll it under the frame.
		row.getChildAt(2).performClick();
		// A drawn frame advances the smooth scroll; Robolectric draws none, so the wait does.
		Robot.idleUntil("last value under the frame", () -> {
			// computeScroll advances the smooth scroll one step, as a drawn frame would.
			widget.computeScroll();
			return underFrame(widget, 2);
		});
	}

	private static boolean underFrame(SliderWidget widget, int position) {
		final View value = ((ViewGroup) widget.getChildAt(0)).getChildAt(position);
		// A value is centred when its middle, in scroll coordinates, meets the widget's middle;
		// doubling avoids halves. For example, widget 300 wide, value 100 wide at left 400,
		// scrollX 300: 2*(100)+100-300 = 0. The tolerance of 1 allows for odd widths, and a value
		// not yet laid out has width 0 and is rejected.
		return value.getWidth() > 0 && Math.abs(2 * (value.getLeft() - widget.getScrollX()) + value.getWidth() - widget.getWidth()) <= 1;
	}

	@Test
	public void switchButtonShowsTheNextCategory() throws Exception {
		final ListActivity list = Robot.openList(Robot.launch());
		final ViewFlipper grid = (ViewFlipper) list.findViewById(R.id.list_grid);
		// The old adapter is kept so that its replacement can be detected.
		final Object first = grid.getAdapter();
		// A null name picks the cell whose title is hidden, which is the switch button's cell.
		Robot.cell(list, null).findViewWithTag("button").performClick();

		final SliderWidget slider = (SliderWidget) list.findViewById(R.id.slider);
		Robot.idleUntil("second slider", () -> "11102".equals(((SliderAdapter) slider.getAdapter()).getSlider().getId()));
		// The grid gets a new adapter, and the next category fits on one page.
		Robot.idleUntil("its thumbnails", () -> grid.getAdapter() != first && grid.getChildCount() == 1);
		assertNotNull(Robot.cell(list, "松風堂 本店"));
	}

	@Test
	public void thumbnailOpensTheSpotInTheTabAndADisabledSpotAlerts() throws Exception {
		final MainActivity main = Robot.launch();
		final ListActivity list = Robot.openList(main);

		// This spot is expected to fail to open and raise the not-found alert.
		Robot.cell(list, "毘沙門堂").findViewWithTag("button").performClick();
		Robot.idleUntil("not-found alert", () -> list.getString(R.string.spot_not_found_msg).equals(Robot.alertMessage()));
		// The alert leaves the list on top; nothing is pushed onto the tab.
		assertSame(list, Robot.top(main));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		Robot.cell(list, "清水寺").findViewWithTag("button").performClick();
		final SpotActivity spot = Robot.waitForTop(main, SpotActivity.class);
		assertEquals("清水寺", ((TextView) spot.findViewById(R.id.spot_name)).getText().toString());
		// The spot opens inside the tab, so its parent is the main activity.
		assertSame(main, spot.getParent());
		// The analytics page is "/11/spot?" followed by the base URL and the spot's file path, and
		// the logged line ends with it.
		final String page = " pageview /11/spot?" + AppConfig.getBaseUrl() + "11/spot/s101.json";
		assertTrue(ShadowLog.getLogsForTag(GoogleAnalyticsTracker.TAG).stream().anyMatch(l -> l.msg.endsWith(page)));
	}

	@Test
	public void failedLoadAlertsAndReloadRetries() throws Exception {
		// With the server stopped, the first load fails.
		ContentServer.stop();
		// The activity is built directly because Robot.launch would start the server again.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListActivity list = (ListActivity) Robot.tapTab(main, ListActivity.class);
		final View reload = list.findViewById(R.id.list_reload_button);
		Robot.idleUntil("reload button", () -> reload.getVisibility() == View.VISIBLE);
		// The failure is shown as an alert carrying the load error message.
		assertEquals(list.getString(R.string.load_error_msg), Robot.alertMessage());
		// With no pages loaded, the next-page button must do nothing and must not fail.
		list.findViewById(R.id.page_controll_next).performClick(); // no pages: nothing happens

		// The server comes back with the same stub content before the retry.
		ContentServer.start(AppConfig.getBaseUrl(), new File("stubs/content"));
		reload.performClick();
		// A grid adapter only appears once the content has arrived.
		Robot.idleUntil("thumbnails after retry", () -> ((ViewFlipper) list.findViewById(R.id.list_grid)).getAdapter() != null);
	}
}
