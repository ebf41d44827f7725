package jp.ne.calmebex.travel.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
		labels.sort(null);
		assertEquals(List.of("お気に入り", "トピックス", "写真", "地図"), labels);
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());

		assertTrue(ShadowLog.getLogsForTag(GoogleAnalyticsTracker.TAG).stream().anyMatch(l -> l.msg.endsWith(" pageview /")));
	}
}
