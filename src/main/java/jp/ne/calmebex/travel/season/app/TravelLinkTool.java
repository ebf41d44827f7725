/*
 * Recognizes links in the companion app's URI scheme and launches that app by its explicit class
 * name, recording each step in analytics. If the app is not installed, a dialog offers to open its
 * store page. Cancelling the dialog, or having no store app, simply closes the prompt.
 */
package jp.ne.calmebex.travel.season.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.ne.calmebex.travel.season.R;

/**
 * tabihikakuの起動と起動リンクの解析に使用するクラスです
 * 
 */
public class TravelLinkTool {
	/** 旅browserのスキーム */
	private static final String TRAVEL_SCHEME = "tabihikakunet";

	/** 旅browserのパッケージ名 */
	private static final String TRAVEL_PACKAGE = "jp.ne.calmebex.travel.hotel";

	/** 旅browserのActivity */
	private static final String TRAVEL_ACTIVITY = TRAVEL_PACKAGE + ".SplashActivity";

	/**
	 * 旅browserのスキームであるかを判定
	 * 
	 * @param uri
	 * @return true：旅browserのスキームである、false：旅browserのスキームではない
	 */
	public static boolean isTravelLink(Uri uri) {
		// The scheme match ignores case, so "TabihikakuNet" counts. A null URI or a URI without a
		// scheme gives false.
		return uri != null && uri.getScheme() != null && uri.getScheme().toLowerCase().equals(TRAVEL_SCHEME);
	}

	/**
	 * 旅browserを起動する
	 * 
	 * @param context
	 */
	public static void startTravelApp(final Activity context, final String serviceId) {
		// Recorded before the launch attempt, so the tap counts whether or not the app opens.
		GATool.trackTapped(serviceId);

		Intent intent = new Intent();
		// Uses an explicit component rather than the scheme, so startActivity throws
		// ActivityNotFoundException when the package is absent.
		intent.setClassName(TRAVEL_PACKAGE, TRAVEL_ACTIVITY);
		try {
			context.startActivity(intent);
			GATool.trackOpenTabihikaku(serviceId);
		} catch (ActivityNotFoundException e) {
			// Only this path shows the store dialog. A successful launch records
			// trackOpenTabihikaku instead.
			GATool.trackNotInstalledTabihikaku(serviceId);

			/* クライアントにインストールされていない */

			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setMessage(R.string.travel_market_message);
			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GATool.trackOpenMarket(serviceId);

					/* マーケットからの検索をGoogleマーケットにて行う */
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + TRAVEL_PACKAGE));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No store app either: the prompt just closes.
					}
				}
			});
			b.setNegativeButton(android.R.string.cancel, null);
			b.show();
		}
	}
}
