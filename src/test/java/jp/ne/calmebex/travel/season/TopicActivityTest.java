package jp.ne.calmebex.travel.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {
	private static final String START = "http://travel-info.example/smartphone-apps/tabikaido_kyoto/";

	@Test
	public void firstLoadShowsTheProcessingPanelUntilItFinishes() throws Exception {
		final TopicActivity topic = (TopicActivity) Robot.tapTab(Robot.launch(), TopicActivity.class);
		final WebView web = (WebView) topic.findViewById(R.id.webview);
		assertEquals(START, shadowOf(web).getLastLoadedUrl());
		final WebViewClient client = shadowOf(web).getWebViewClient();
		final View panel = topic.findViewById(R.id.processingView);

		client.onPageStarted(web, START, null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(topic.findViewById(R.id.stop).isEnabled());
		client.onPageFinished(web, START);
		Robot.idleUntil("panel hidden", () -> panel.getVisibility() == View.GONE);
		assertFalse(topic.findViewById(R.id.stop).isEnabled());

		client.onPageStarted(web, START + "next.html", null);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void cancelHidesThePanelAndAFailedFirstLoadShowsTheError() throws Exception {
		final TopicActivity topic = (TopicActivity) Robot.tapTab(Robot.launch(), TopicActivity.class);
		final WebView web = (WebView) topic.findViewById(R.id.webview);
		final WebViewClient client = shadowOf(web).getWebViewClient();
		final View panel = topic.findViewById(R.id.processingView);

		client.onPageStarted(web, START, null);
		panel.findViewWithTag("cancel").performClick();
		Robot.idleUntil("panel hidden", () -> panel.getVisibility() == View.GONE);

		client.onPageStarted(web, START, null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", START);
		assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/plain", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
	}

	@Test
	public void travelLinkStartsTheTravelAppOrOffersItsStorePage() throws Exception {
		final TopicActivity topic = (TopicActivity) Robot.tapTab(Robot.launch(), TopicActivity.class);
		final WebView web = (WebView) topic.findViewById(R.id.webview);
		final WebViewClient client = shadowOf(web).getWebViewClient();
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		assertFalse(client.shouldOverrideUrlLoading(web, START + "page.html"));
		assertNull(app.getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(web, "tabihikakunet://search?area=kyoto"));
		assertEquals("jp.ne.calmebex.travel.hotel.SplashActivity", app.getNextStartedActivity().getComponent().getClassName());

		app.checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "TabihikakuNet://search"));
		assertEquals(topic.getString(R.string.travel_market_message), Robot.alertMessage());
		app.checkActivities(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Robot.idle(10);
		final Intent store = app.getNextStartedActivity();
		assertEquals("market://details?id=jp.ne.calmebex.travel.hotel", store.getDataString());
	}

	@Test
	public void stateSurvivesRecreation() throws Exception {
		ActivityController<TopicActivity> controller = Robolectric.buildActivity(TopicActivity.class).setup();
		WebView web = (WebView) controller.get().findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, START);

		controller = controller.recreate();
		web = (WebView) controller.get().findViewById(R.id.webview);
		assertNull("a finished first page is restored, not loaded again", shadowOf(web).getLastLoadedUrl());

		controller = Robolectric.buildActivity(TopicActivity.class).setup();
		web = (WebView) controller.get().findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", START);
		shadowOf(web).getWebViewClient().onPageFinished(web, START);
		controller = controller.recreate();
		web = (WebView) controller.get().findViewById(R.id.webview);
		assertEquals("a failed first load starts again", START, shadowOf(web).getLastLoadedUrl());
	}
}
