/*
 * Shows the views of an Adapter as horizontal pages that the user swipes between. Pages are
 * measured to the size of the largest one and laid side by side with a 1-pixel gap, and the view
 * moves between them by scrolling its own content. dispatchTouchEvent feeds every event to a
 * GestureDetector: drags scroll directly, flings step a page, and a release without a fling lets
 * adjustPosition snap to a page. mPosition is the current page index shared by these paths;
 * setCurrentPosition animates to it through scrollWithAnim and tells the listener when it changes.
 */
package jp.ne.calmebex.travel.season.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * ViewPager風のViewFlipper<br />
 *
 */
public class ViewFlipper extends ViewGroup {
	/** アダプター */
	private Adapter adapter = null;

	/** ポジション（位置）の変化、特にスクロールの遷移が確定した場合に実行される */
	private OnPositionChangeListener listener = null;
	
	/** タッチイベントを子Viewに渡しているか否か */
	private boolean eventHandling = false;
	
	/** ジェスチャーを受け取るためのリスナーを定義 */
	private final GestureDetector detector = new GestureDetector(new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Accepting the DOWN keeps the detector tracking the gesture so later scrolls and
			// flings are reported.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			// Nothing...
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (getChildCount() > 0) {
				// distanceX is the finger's movement since the last event, added to the scroll
				// offset. Outside the range from this view's left to the last page's left only
				// half is applied, e.g. 30 px moves 15, giving resistance at the ends.
				int toX = getScrollX() + (int)distanceX;

				View lastChild = getChildAt(getChildCount() - 1);

				if (toX < ViewFlipper.this.getLeft() || toX > lastChild.getLeft()) {
					toX = getScrollX() + (int)distanceX / 2;
				}

				scrollTo(toX, getScrollY());
			}

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Nothing...
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A positive velocity means the finger moved right, giving the previous page; zero or
			// negative, including a vertical fling, gives the next page.
			if (velocityX > 0f) {
				showPrevious();
			} else {
				showNext();
			}

			return true;
		}
	});

	/** アダプターが保持しているViewの位置 */
	private int mPosition = 0;

	/** スクロール処理をフックするためのスクローラー */
	private final Scroller scroller = new Scroller(getContext());

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		public void onChanged() {
			// Rebinds in place: each existing child is removed, passed back to getView as
			// convertView and re-inserted at the same index, and new indexes are appended.
			// Example: 5 children and a count of 3 rebinds 0 to 2, drops 3 and 4, and a current
			// page of 4 becomes 2.
			int c = adapter.getCount();
			int child = getChildCount();
			for (int i = 0; i < c; i ++) {
				View view = null;
				if (i < child) {
					view = getChildAt(i);
					removeViewAt(i);
				}
				view = adapter.getView(i, view, null);
				if (i < child) {
					addView(view, i);
				} else {
					addView(view);
				}
			}
			if (c < child) {
				// 余分な子Viewを後ろから削除する
				for (int i = child - 1; i >= c; i --) {
					removeViewAt(i);
				}
				// A current page that is gone gives way to the new last page.
				mPosition = Math.max(0, Math.min(mPosition, c - 1));
			}

			requestLayout();
		}
	};

	public ViewFlipper(Context context) {
		super(context);
	}

	public ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * ポジション（位置）の変化が確定した場合に実行されるリスナーを設定する。<br />
	 * @param listener
	 */
	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 取り扱うAdapterを設定する。
	 * @param adapter
	 */
	public void setAdapter(Adapter adapter) {
		// Only BaseAdapter subclasses are observed; other adapters are read once here and later
		// changes are not picked up.
		if (this.adapter != null && this.adapter instanceof BaseAdapter) {
			((BaseAdapter) this.adapter).unregisterDataSetObserver(mDataSetObserver);
		}
		this.adapter = adapter;
		if (this.adapter != null && this.adapter instanceof BaseAdapter) {
			((BaseAdapter) this.adapter).registerDataSetObserver(mDataSetObserver);
		}
		// All pages are rebuilt without convertViews and the view returns to the first page; the
		// listener is not called for this reset.
		this.removeAllViews();
		for (int i = 0; adapter != null && i < this.adapter.getCount(); i ++) {
			this.addView(adapter.getView(i, null, null));
		}
		this.mPosition = 0;
		scrollTo(0, 0);
		this.requestLayout();
	}

	public Adapter getAdapter() {
		return this.adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Children are first measured with this view's specs to find the largest width and height,
		// then measured again at exactly that size so every page matches. The wanted width is all
		// pages plus a 1 px gap between each, e.g. three 320 px pages ask for 962, which
		// resolveSize limits to the spec.
		int w = 0;
		int h = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
			w = Math.max(w, child.getMeasuredWidth());
			h = Math.max(h, child.getMeasuredHeight());
		}
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
		w = resolveSize(w * count + count - 1, widthMeasureSpec);
		h = resolveSize(h, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 子Viewの座標は親(このView)基準
		t = 0;
		// Page i starts at i × (page width + 1), the same gap counted in onMeasure, so a page's
		// getLeft() is the scroll offset that shows it.
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			child.layout(left, t, left + childWidth, t + childHeight);
			left += child.getMeasuredWidth() + 1; // Space...
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getChildCount() > 0) {
			final int action = ev.getAction();

			// A new touch halts a running page animation so the finger takes over from the current
			// offset.
			if (action == MotionEvent.ACTION_DOWN) {
				scroller.forceFinished(true);
			}

			final boolean ret = detector.onTouchEvent(ev);

			// The detector returns false on a release without a fling, or on a cancel, so the page
			// is snapped there; after a fling onFling has already chosen the page.
			if (!ret && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
				adjustPosition();
			}

			// Children get the DOWN and each later event until the detector claims one; that event
			// reaches them as CANCEL and forwarding stops, so a swipe does not also act on a
			// child. The action is changed only after the detector has seen the real event.
			if (action == MotionEvent.ACTION_DOWN) {
				super.dispatchTouchEvent(ev);

				eventHandling = true;
			} else if (eventHandling) {
				if (ret) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
					
					eventHandling = false;
				}
				
				super.dispatchTouchEvent(ev);
			}

			// Returning true asks for the rest of the gesture even when no child took the DOWN;
			// with no pages the event is left to the parent.
			return true;
		}
		return false;
	}

	/**
	 * 次のViewに切り替える。<br />
	 */
	public void showNext() {
		setCurrentPosition(mPosition + 1);
	}

	/**
	 * 前のViewに切り替える。<br />
	 */
	public void showPrevious() {
		setCurrentPosition(mPosition - 1);
	}

	/**
	 * 指定した位置のViewに切り替える。<br />
	 */
	public void setCurrentPosition(final int index) {
		final int lastPos = mPosition;
		// Example: with 3 pages, index 3 is out of range, so the call repeats with the current
		// page and scrolls back to it; the listener hears only of real changes, and before the
		// animation ends.
		if (0 <= index && index < getChildCount()) {
			mPosition = index;

			scrollWithAnim(getChildAt(mPosition).getLeft());

			if (listener != null && mPosition != lastPos) {
				listener.onPositionChanged(adapter, mPosition);
			}
		} else if (index != mPosition) {
			// 範囲外の場合 (with no page at mPosition either, nothing happens)
			setCurrentPosition(mPosition);
		}
	}

	/**
	 * 現在のViewの位置を返却する。<br />
	 * @return
	 */
	public int getCurrentPosition() {
		return mPosition;
	}

	/**
	 * スクロールに合わせて位置を調整する
	 */
	private void adjustPosition() {
		if (getChildCount() > 0) {
			// A third of the width is the threshold: with width 300 and the current page at 301,
			// an offset of 401 or more goes next, 201 or less goes previous, and anything between
			// snaps back.
			final int left = getChildAt(mPosition).getLeft();
			final int w = getWidth() / 3;
			final int x = getScrollX();

			if (x >= left + w) {
				showNext();
			} else if (x <= left - w ) {
				showPrevious();
			} else if (x != left) {
				setCurrentPosition(mPosition);
			}
		}
	}

	/**
	 * アニメーションを伴いスクロールする<br />
	 * @param toX
	 */
	public void scrollWithAnim(final int toX) {
		scroller.forceFinished(true);
		// The vertical offset is kept; the scroller interpolates x over its default duration.
		scroller.startScroll(getScrollX(), getScrollY(), toX - getScrollX(), 0);

		// The runnable re-posts itself on the UI thread, applying the scroller's current position
		// each run until the scroller reports finished.
		post(new Runnable() {
			@Override
			public void run() {
				scroller.computeScrollOffset();

				scrollTo(scroller.getCurrX(), scroller.getCurrY());

				if (!scroller.isFinished()) {
					post(this);
				}
			}
		});
	}
	
	/** ポジション（位置）の変化に対処するリスナー */
	public static interface OnPositionChangeListener {
		/**
		 * position is the new current page index.
		 */
		public void onPositionChanged(Adapter adapter, int position);
	}
}
