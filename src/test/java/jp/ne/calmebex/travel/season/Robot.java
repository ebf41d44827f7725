package jp.ne.calmebex.travel.season;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import contentserver.ContentServer;
import jp.ne.calmebex.travel.season.app.AppConfig;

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
		final SimpleTabActivity.ActivityItem item = tab.statck.isEmpty() ? tab.root : tab.statck.peek();
		return main.getLocalActivityManager().getActivity(item.id);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T waitForTop(MainActivity main, Class<T> type) throws InterruptedException {
		idleUntil(type.getSimpleName() + " on top", () -> type.isInstance(top(main)));
		return (T) top(main);
	}
}
