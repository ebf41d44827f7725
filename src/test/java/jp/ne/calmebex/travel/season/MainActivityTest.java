/*
 * Tests the tabbed main screen under Robolectric: the tabs built at start, the start pageview, the
 * double-back exit, and the per-tab stack of screens that back and a tab tap unwind. Back presses
 * are sent as down and up key events with explicit times, then the looper is idled.
 */
package jp.ne.calmebex.travel.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsTheManifestTabsAndTracksTheStart() throws Exception {
		final MainActivity main = Robot.launch();

		final ViewGroup tabbar = (ViewGroup) main.findViewById(R.id.tabbar);
		final List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabbar.getChildCount(); i++) {
			labels.add(((TextView) tabbar.getChildAt(i).findViewWithTag("title")).getText().toString());
		}
		// The labels are sorted, so the order of the tabs in the bar does not matter.
		labels.sort(null);
		assertEquals(List.of("お気に入り", "トピックス", "写真", "地図"), labels);
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());

		// The start is tracked as a pageview of "/".
		assertTrue(ShadowLog.getLogsForTag(GoogleAnalyticsTracker.TAG).stream().anyMatch(l -> l.msg.endsWith(" pageview /")));
	}

	private static void back(MainActivity main, long time) {
		main.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		main.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		Robot.idle(10);
	}

	@Test
	public void backTwiceWithinTwoSecondsOnATabRootClosesAndOtherKeysGoOn() throws Exception {
		final MainActivity main = Robot.launch();
		final List<Integer> keys = new ArrayList<Integer>();
		final View content = Robot.top(main).findViewById(android.R.id.content);
		// The tab's content view must hold focus for the key events dispatched through main to
		// reach its listener.
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		// The listener returns the result of List.add, which is always true for an ArrayList, so
		// each key is consumed here.
		content.setOnKeyListener((v, code, event) -> keys.add(code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("other keys reach the tab", List.of(KeyEvent.KEYCODE_VOLUME_UP), keys);
		// Times are passed explicitly, and the asserts show that the exit window is judged by
		// them.
		final long t = SystemClock.uptimeMillis() + 10000;
		back(main, t);
		assertEquals(main.getString(R.string.app_exit_message), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2500 ms after the first press is outside two seconds, so this press starts a new window
		// instead of closing.
		back(main, t + 2500);
		assertFalse(main.isFinishing());
		// 500 ms after the previous press, within two seconds, so the activity finishes.
		back(main, t + 3000);
		assertTrue(main.isFinishing());
	}

	@Test
	public void screensStackInTheirTabBackPopsAndTappingTheTabPopsToItsRoot() throws Exception {
		final MainActivity main = Robot.launch();
		final SpotActivity spot = Robot.openSpot(main, "清水寺");
		spot.findViewById(R.id.title_bar).findViewWithTag("detail").performClick();
		Robot.waitForTop(main, SpotDetailActivity.class);
		// Two screens are stacked above the tab's root: the spot and its detail.
		assertEquals(2, main.getCurrentTabItem().stack.size());

		// Back pops the detail and returns to the spot rather than exiting.
		back(main, SystemClock.uptimeMillis());
		assertSame(spot, Robot.top(main));
		assertFalse(main.isFinishing());

		spot.findViewById(R.id.title_bar).findViewWithTag("detail").performClick();
		Robot.waitForTop(main, SpotDetailActivity.class);
		// Tapping the current tab pops to its root: the stack empties and the stacked activities
		// are destroyed.
		final Activity root = Robot.tapTab(main, ListActivity.class);
		assertTrue(root instanceof ListActivity);
		assertTrue(main.getCurrentTabItem().stack.isEmpty());
		assertTrue(spot.isDestroyed());
	}
}
