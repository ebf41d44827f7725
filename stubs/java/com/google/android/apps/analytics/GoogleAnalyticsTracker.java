/*
 * Stand-in for the analytics service's tracker: not the real library and sends nothing. It keeps
 * the page views of the open session and writes them to the log on dispatch(). See README.md,
 * "Stand-ins".
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	public static final String TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pageViews = new ArrayList<String>();
	private String account;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startNewSession(String account, int dispatchPeriod, Context context) {
		this.account = account;
		pageViews.clear();
	}

	public synchronized void trackPageView(String page) {
		if (account != null) {
			pageViews.add(page);
		}
	}

	/** Writes the kept page views to the log, one line each, and forgets them. */
	public synchronized boolean dispatch() {
		if (account == null) {
			return false;
		}
		for (String page : pageViews) {
			Log.i(TAG, account + " pageview " + page);
		}
		pageViews.clear();
		return true;
	}

	public synchronized void stopSession() {
		account = null;
		pageViews.clear();
	}
}
