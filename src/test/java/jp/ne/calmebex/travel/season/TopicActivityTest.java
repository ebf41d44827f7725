/*
 * Robolectric tests of the web tab TopicActivity that call its WebViewClient callbacks by hand to
 * simulate page starts, finishes and errors, because the shadow WebView loads nothing. Each test
 * reaches the tab through Robot and checks the processing panel, the stop, back and reload
 * buttons, the handling of the custom link scheme, and what is loaded again after the app is
 * stopped or recreated. Together they pin one rule: the panel shows only while the first page,
 * START, has not yet finished loading cleanly. Error text, cancelling and later pages never end
 * that first-load state, and none of them show the panel.
 */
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
	/**
	 * The tab's first URL. Later pages are built from it by appending "next.html".
	 */
	private static final String START = "http://travel-info.example/smartphone-apps/tabikaido_kyoto/";

	@Test
	public void firstLoadShowsTheProcessingPanelUntilItFinishes() throws Exception {
		final TopicActivity topic = (TopicActivity) Robot.tapTab(Robot.launch(), TopicActivity.class);
		final WebView web = (WebView) topic.findViewById(R.id.webview);
		// Only the URL is recorded by the shadow; nothing is fetched.
		assertEquals(START, shadowOf(web).getLastLoadedUrl());
		final WebViewClient client = shadowOf(web).getWebViewClient();
		final View panel = topic.findViewById(R.id.processingView);

		client.onPageStarted(web, START, null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(topic.findViewById(R.id.stop).isEnabled());
		client.onPageFinished(web, START);
		// The panel is hidden after more looper work rather than at once, so it is polled instead
		// of asserted directly.
		Robot.idleUntil("panel hidden", () -> panel.getVisibility() == View.GONE);
		assertFalse(topic.findViewById(R.id.stop).isEnabled());

		// Once the first load has finished, a later page start leaves the panel hidden.
		client.onPageStarted(web, START + "next.html", null);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void cancelHidesThePanelAndAFailedFirstLoadShowsTheErrorUntilItLoads() throws Exception {
		final TopicActivity topic = (TopicActivity) Robot.tapTab(Robot.launch(), TopicActivity.class);
		final WebView web = (WebView) topic.findViewById(R.id.webview);
		final WebViewClient client = shadowOf(web).getWebViewClient();
		final View panel = topic.findViewById(R.id.processingView);

		client.onPageStarted(web, START, null);
		// The cancel control is looked up by its tag inside the panel.
		panel.findViewWithTag("cancel").performClick();
		Robot.idleUntil("panel hidden", () -> panel.getVisibility() == View.GONE);

		// Cancelling did not finish the first load, so starting START again shows the panel again.
		client.onPageStarted(web, START, null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// An error replaces the page with the error description, loaded as text/plain data through
		// loadDataWithBaseURL.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", START);
		assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/plain", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
		// These callbacks match what the WebView reports when it shows that error text.
		client.onPageStarted(web, "about:blank", null);
		client.onPageFinished(web, "about:blank");

		// the error text is no clean first load; a reload that loads the page is
		topic.findViewById(R.id.reload).performClick();
		client.onPageStarted(web, START, null);
		client.onPageFinished(web, START);
		Robot.idleUntil("panel hidden", () -> panel.getVisibility() == View.GONE);
		// Only after the reloaded START has finished does a later page start leave the panel
		// hidden.
		client.onPageStarted(web, START + "next.html", null);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void travelLinkStartsTheTravelAppOrOffersItsStorePage() throws Exception {
		final TopicActivity topic = (TopicActivity) Robot.tapTab(Robot.launch(), TopicActivity.class);
		final WebView web = (WebView) topic.findViewById(R.id.webview);
		final WebViewClient client = shadowOf(web).getWebViewClient();
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		// An ordinary http link returns false, so the WebView loads it itself and no activity is
		// started.
		assertFalse(client.shouldOverrideUrlLoading(web, START + "page.html"));
		assertNull(app.getNextStartedActivity());

		// The custom scheme is handled by the app, which starts the other package's SplashActivity
		// directly.
		assertTrue(client.shouldOverrideUrlLoading(web, "tabihikakunet://search?area=kyoto"));
		assertEquals("jp.ne.calmebex.travel.hotel.SplashActivity", app.getNextStartedActivity().getComponent().getClassName());

		// With checkActivities(true), startActivity throws ActivityNotFoundException for any
		// intent nothing resolves, so the travel app now counts as not installed.
		app.checkActivities(true);
		// The scheme still matches in mixed case, and a missing app leads to a prompt with
		// travel_market_message.
		assertTrue(client.shouldOverrideUrlLoading(web, "TabihikakuNet://search"));
		assertEquals(topic.getString(R.string.travel_market_message), Robot.alertMessage());
		// with no store app either, OK just closes the prompt
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Robot.idle(10);
		assertNull(app.getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "TabihikakuNet://search"));
		// With resolution checks off, pressing OK starts a market intent for the other package.
		app.checkActivities(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Robot.idle(10);
		final Intent store = app.getNextStartedActivity();
		assertEquals("market://details?id=jp.ne.calmebex.travel.hotel", store.getDataString());
	}

	@Test
	public void aFirstLoadStoppedByLeavingTheAppLoadsAgainAndThenEnds() throws Exception {
		// The controller is kept so the test can drive the activity's lifecycle.
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final TopicActivity topic = (TopicActivity) Robot.tapTab(controller.get(), TopicActivity.class);
		final WebView web = (WebView) topic.findViewById(R.id.webview);
		final WebViewClient client = shadowOf(web).getWebViewClient();
		final View panel = topic.findViewById(R.id.processingView);

		client.onPageStarted(web, START, null);
		// Leaving and returning while the first load is still running calls reload() exactly once.
		controller.pause().stop().restart().resume();
		assertEquals("the stopped first load is reloaded", 1, shadowOf(web).getReloadInvocations());
		client.onPageStarted(web, START, null);
		client.onPageFinished(web, START);
		Robot.idleUntil("panel hidden", () -> panel.getVisibility() == View.GONE);

		client.onPageStarted(web, START + "next.html", null);
		assertEquals(View.GONE, panel.getVisibility());
		controller.pause().stop().restart().resume();
		// The count stays at 1 because a finished first load is not reloaded.
		assertEquals("a finished first load is not reloaded", 1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void theShownPageSurvivesTheAppsRecreation() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		WebView web = (WebView) Robot.tapTab(controller.get(), TopicActivity.class).findViewById(R.id.webview);
		// Builds the history START then next.html, and marks START finished in between so the
		// first load counts as done.
		shadowOf(web).pushEntryToHistory(START);
		shadowOf(web).getWebViewClient().onPageFinished(web, START);
		shadowOf(web).pushEntryToHistory(START + "next.html");

		// recreate() builds new activity instances from saved state, so views must be looked up
		// again through Robot.top.
		controller = controller.recreate();
		TopicActivity topic = (TopicActivity) Robot.top(controller.get());
		web = (WebView) topic.findViewById(R.id.webview);
		assertEquals(START + "next.html", web.getUrl());
		assertTrue(web.canGoBack());
		// The restored page loads as a later page: no panel, and back is enabled.
		shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
		assertEquals(View.GONE, topic.findViewById(R.id.processingView).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		assertTrue(topic.findViewById(R.id.back).isEnabled());

		// A failed first load is loaded again after the recreation.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		web = (WebView) Robot.tapTab(controller.get(), TopicActivity.class).findViewById(R.id.webview);
		// An error followed by a finish leaves the first load failed, so after recreation the new
		// tab loads START again.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", START);
		shadowOf(web).getWebViewClient().onPageFinished(web, START);
		controller = controller.recreate();
		web = (WebView) Robot.top(controller.get()).findViewById(R.id.webview);
		assertEquals(START, shadowOf(web).getLastLoadedUrl());
	}
}
