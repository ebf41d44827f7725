package jp.ne.calmebex.travel.season;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServer;
import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.widget.ViewFlipper;

/** Test helper: starts the app as its launcher does and drives it like a user. */
final class Robot {
	private Robot() {
	}

	static MainActivity launch() throws Exception {
		ContentServer.start(AppConfig.getBaseUrl(), new File("stubs/content"));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
		final long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps the bar item of the tab whose root is the given activity class; returns the tab's top. */
	static Activity tapTab(MainActivity main, Class<? extends Activity> root) {
		final ViewGroup tabbar = (ViewGroup) main.findViewById(R.id.tabbar);
		for (int i = 0; i < tabbar.getChildCount(); i++) {
			final View item = tabbar.getChildAt(i);
			if (((String) item.getTag()).endsWith("/" + root.getName() + "}")) {
				item.performClick();
				idle(10);
				return top(main);
			}
		}
		throw new AssertionError("no tab for " + root);
	}

	/** The activity shown in the current tab: the top of its stack, or its root. */
	static Activity top(MainActivity main) {
		final SimpleTabActivity.TabItem tab = main.getCurrentTabItem();
		final SimpleTabActivity.ActivityItem item = tab.stack.isEmpty() ? tab.root : tab.stack.peek();
		return main.getLocalActivityManager().getActivity(item.id);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T waitForTop(MainActivity main, Class<T> type) throws InterruptedException {
		idleUntil(type.getSimpleName() + " on top", () -> type.isInstance(top(main)));
		return (T) top(main);
	}

	/** Opens the photo tab and waits for the first value's thumbnails. */
	static ListActivity openList(MainActivity main) throws InterruptedException {
		final ListActivity list = (ListActivity) tapTab(main, ListActivity.class);
		final ViewFlipper grid = (ViewFlipper) list.findViewById(R.id.list_grid);
		idleUntil("thumbnails", () -> grid.getAdapter() != null);
		return list;
	}

	/** The visible grid cell showing the spot name, or the switch button's cell for null. */
	static View cell(ListActivity list, String name) {
		final ViewFlipper grid = (ViewFlipper) list.findViewById(R.id.list_grid);
		for (int p = 0; p < grid.getChildCount(); p++) {
			final ViewGroup page = (ViewGroup) grid.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				final View cell = page.getChildAt(i);
				final TextView title = (TextView) cell.findViewWithTag("title");
				if (cell.getVisibility() == View.VISIBLE && (name == null
						? title.getVisibility() != View.VISIBLE : name.equals(title.getText().toString()))) {
					return cell;
				}
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** The message of the latest alert dialog, or null. */
	static String alertMessage() {
		final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : String.valueOf(((TextView) alert.findViewById(android.R.id.message)).getText());
	}

	/** Opens the spot from its thumbnail on the photo tab's first page set. */
	static SpotActivity openSpot(MainActivity main, String name) throws InterruptedException {
		cell(openList(main), name).findViewWithTag("button").performClick();
		final SpotActivity spot = waitForTop(main, SpotActivity.class);
		idle(100);
		return spot;
	}
}
