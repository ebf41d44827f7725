/*
 * Shows the app's error notices to the user. Two are modal dialogs with a single OK button, and a
 * failed load is shown as a short toast.
 */
package jp.ne.calmebex.travel.season.app;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import jp.ne.calmebex.travel.season.R;

/**
 * 共通アラートクラス
 * 
 * 
 */
public class CommonAlert {
	/**
	 * ネットワークエラー
	 * 
	 * @param context
	 */
	public static void noInternetAccess(Context context) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setMessage(R.string.load_error_msg);
		// The null listener means the button only dismisses the dialog, and no follow-up action
		// runs.
		b.setNegativeButton(android.R.string.ok, null);
		b.show();
	}

	/**
	 * スポット不明
	 * 
	 * @param context
	 */
	public static void notFoundSpot(Context context, String spotName) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(spotName);
		b.setMessage(R.string.spot_not_found_msg);
		b.setNegativeButton(android.R.string.ok, null);
		b.show();
	}

	/**
	 * ロード失敗
	 * 
	 * @param context
	 */
	public static void loadFailed(Context context) {
		// A toast does not block the user and disappears by itself after the short duration.
		Toast.makeText(context, R.string.load_retry_msg, Toast.LENGTH_SHORT).show();
	}
}
