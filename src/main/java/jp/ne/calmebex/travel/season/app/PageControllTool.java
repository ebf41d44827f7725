/*
 * Drives a page indicator found in the window's layout. setMaxCount builds one dot view per page,
 * and setCurrentPosition marks which dot is selected. Taps on the prev and next buttons go to
 * whichever listener was set last, and taps before any listener is set are ignored.
 */
package jp.ne.calmebex.travel.season.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.ne.calmebex.travel.season.R;

/**
 * ページコントロールウィジェットとのやりとりを行うためのツールクラスです
 * 
 */
public class PageControllTool {
	private final ViewGroup pageControll;
	private final LayoutInflater inflater;

	private OnPageControllListener listener;

	public PageControllTool(Context context, Window window) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = window.getDecorView();
		pageControll = (ViewGroup) view.findViewById(R.id.page_controll);

		view.findViewById(R.id.page_controll_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set or replaced after
				// construction.
				if (listener != null) {
					listener.onPageControllPrevClicked();
				}
			}
		});
		view.findViewById(R.id.page_controll_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPageControllNextClicked();
				}
			}
		});
	}

	/**
	 * リスナを指定する
	 * 
	 * @param listener
	 *            リスナ
	 */
	public void setOnPageControllListener(OnPageControllListener listener) {
		this.listener = listener;
	}

	/**
	 * ページ数を設定する
	 * 
	 * @param max
	 */
	public void setMaxCount(int max) {
		// Clears the old dots so that a repeat call rebuilds the row instead of appending to it. A
		// max of zero or less leaves the container empty.
		pageControll.removeAllViews();
		for (int i = 0; i < max; i++) {
			// The parent is passed so layout params resolve against the container, while addView
			// below does the attaching.
			View view = inflater.inflate(R.layout.page_controll_item, pageControll, false);
			// The first page starts selected; for example, max 3 gives selected, unselected,
			// unselected.
			view.setSelected(i == 0);
			pageControll.addView(view);
		}
	}

	/**
	 * カレントページを指定する
	 * 
	 * @param position
	 */
	public void setCurrentPosition(int position) {
		for (int i = 0; i < pageControll.getChildCount(); i++) {
			// A position outside 0 to childCount minus 1 leaves every dot unselected.
			pageControll.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * リスナインターフェース定義
	 * 
	 */
	public static interface OnPageControllListener {
		void onPageControllPrevClicked();

		void onPageControllNextClicked();
	}
}
