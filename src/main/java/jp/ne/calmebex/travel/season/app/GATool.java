/*
 * Wraps one shared Google Analytics tracker. start opens a session with the account from
 * AppConfig, the track helpers turn events into page-view paths, and stop ends the session. Every
 * access to the static tracker goes through synchronized static methods. start must run before any
 * track call; otherwise the event is only logged as an error and dropped.
 */
package jp.ne.calmebex.travel.season.app;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Google Analytics ツール
 */
public class GATool {
	/**
	 * Null whenever no session is open, so it also serves as the started flag checked by track and
	 * stop.
	 */
	private static GoogleAnalyticsTracker tracker = null;

	/**
	 * Google Analytics の処理を開始します
	 *
	 * @param context
	 */
	public static synchronized void start(Context context) {
		// A repeated start ends the previous session first, so two sessions never overlap.
		if (tracker != null) {
			stop(context);
		}
		String account = AppConfig.getGoogleAnalyticsAccount();
		tracker = GoogleAnalyticsTracker.getInstance();
		// Passes -1 as the dispatch period; track sends hits itself by calling dispatch after each
		// page view.
		tracker.startNewSession(account, -1, context);
	}

	/**
	 * Google Analytics の処理を停止します
	 */
	public static synchronized void stop(Context context) {
		if (tracker != null) {
			GoogleAnalyticsTracker.getInstance().stopSession();
			tracker = null;
		}
	}

	/**
	 * Google Analytics の登録を実施中に利用します
	 *
	 * @param page
	 */
	private synchronized static void track(String page) {
		if (tracker == null) {
			Log.e(GATool.class.getSimpleName(), "instance is null");
		} else {
			tracker.trackPageView(page);
			// Sends the queued page view immediately instead of leaving it queued.
			tracker.dispatch();
			Log.v(GATool.class.getSimpleName(), page);
		}
	}

	public static void trackStarted() {
		track("/");
	}

	public static void trackTapped(String serviceId) {
		// For example, serviceId "11" yields the path "/11/tapedTabihikaku".
		track(String.format("/%s/tapedTabihikaku", serviceId));
	}

	public static void trackOpenTabihikaku(String serviceId) {
		track(String.format("/%s/openTabihikakuApp", serviceId));
	}

	public static void trackNotInstalledTabihikaku(String serviceId) {
		track(String.format("/%s/notInstalledTabihikakuApp", serviceId));
	}

	public static void trackOpenMarket(String serviceId) {
		track(String.format("/%s/connectStoreTabihikakuApp", serviceId));
	}

	public static void trackOpenSpot(String serviceId, String requestUrl) {
		track(String.format("/%s/spot?%s", serviceId, requestUrl));
	}

	public static void trackOpenNearSpot(String serviceId, String spotId) {
		track(String.format("/%s/tabihikaku.net/?spotId=%s&from=kyoto_tabikaido_hotelnear", serviceId, spotId));
	}
}
