/*
 * Runs the app once as a plain program under Robolectric. main runs the single test through
 * JUnitCore, prints each failure's trace and exits with 0 on success or 1 otherwise. The test
 * starts ContentServer on files under stubs/content, builds MainActivity through its full setup,
 * and lets loads settle. It may tap a tab named by the start.tab system property, then prints the
 * tab labels and every visible non-empty text, and draws the window into a PNG. The server is
 * started before the activity so that loads during setup can reach it, and it is stopped last.
 */
package jp.ne.calmebex.travel.season;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import jp.ne.calmebex.travel.season.app.AppConfig;

/**
 * Starts the app under Robolectric, its host here (README: "Start"): the content stand-in,
 * then MainActivity; prints what the first screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		final Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// The exit code carries the outcome to a calling script, since a failing test would
		// otherwise still end the JVM normally.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Must come before buildActivity: setup() runs onCreate and onResume, which can already
		// request content from this base URL.
		ContentServer.start(AppConfig.getBaseUrl(), new File("stubs/content"));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForLoads();
		final View decor = main.getWindow().getDecorView();
		final ViewGroup tabbar = (ViewGroup) main.findViewById(R.id.tabbar);
		// -Dstart.tab=<label> taps that tab first, as a user would.
		for (int i = 0; i < tabbar.getChildCount(); i++) {
			final View item = tabbar.getChildAt(i);
			// With start.tab unset, getProperty returns null and equals(null) is false, so no tab
			// is tapped; each tab item must hold a TextView tagged "title".
			if (((TextView) item.findViewWithTag("title")).getText().toString().equals(System.getProperty("start.tab"))) {
				item.performClick();
				waitForLoads();
			}
		}
		final StringBuilder tabs = new StringBuilder("tabs:");
		for (int i = 0; i < tabbar.getChildCount(); i++) {
			final View item = tabbar.getChildAt(i);
			// The selected tab gets a trailing "*", so two tabs with the second selected print as
			// "tabs: A B*".
			tabs.append(' ').append(((TextView) item.findViewWithTag("title")).getText()).append(item.isSelected() ? "*" : "");
		}
		System.out.println(tabs);
		System.out.println("screen:");
		printTexts(decor);

		// Uses the decor's laid-out size; createBitmap throws IllegalArgumentException if either
		// size is zero.
		final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		final File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + png.getPath());
		main.finish();
		ContentServer.stop();
	}

	private static void waitForLoads() throws InterruptedException {
		// 30 rounds advance the main looper by 3 s in total, and about 1.5 s of real sleep gives
		// background threads time to post their results.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static void printTexts(View view) {
		// Skips a view that is INVISIBLE or GONE together with its whole subtree, so only texts a
		// user could see are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts are printed depth-first in child order, each indented by two spaces under
		// "screen:".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
