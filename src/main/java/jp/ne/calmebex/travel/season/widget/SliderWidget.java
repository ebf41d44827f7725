/*
 * Horizontal strip with one adapter view per item. Every item is sized to match the largest one,
 * and both ends are padded so the selected item can sit in a centre slot. The selection lives in
 * mPosition and changes in three ways: tapping a child, releasing a drag (a snap 250 ms later
 * picks the nearest item), or calling setCurrentPosition. Deferred work goes through one Handler:
 * message 0 snaps to the nearest item, 1 notifies the listener after a 200 ms debounce, and 2
 * jumps to a requested position. When a BaseAdapter reports a change, a data set observer rebuilds
 * the children in place. An optional frame drawable is painted over the centre slot.
 */
package jp.ne.calmebex.travel.season.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SliderWidget extends HorizontalScrollView implements Handler.Callback {
	private final Handler handler = new Handler(this);
	private Adapter adapter;
	private OnSliderChangeListener listener;
	/**
	 * Single child of the scroll view, holding one view per adapter position, so the child index
	 * equals the adapter position.
	 */
	private final LinearLayout sliderViews;
	private Drawable selectedFrame = null;
	/**
	 * Selected index. adjustPosition and the jump message check it against the child count before
	 * using it.
	 */
	private int mPosition = 0;

	private final DataSetObserver observer = new DataSetObserver() {
		public void onChanged() {
			int adapterCount = adapter.getCount();
			int viewsCount = sliderViews.getChildCount();
			int i;

			// Each position reuses the existing child as convertView. The child is detached,
			// handed to getView, and the returned view is inserted back at the same index.
			for(i = 0; i < adapterCount; i++) {
				View oldView = null;
				if(i < viewsCount) {
					oldView = sliderViews.getChildAt(i);
					sliderViews.removeViewAt(i);
				}
				View view = adapter.getView(i, oldView, null);
				view.setOnClickListener(childClickListener);
				view.setSoundEffectsEnabled(false);
				if(i < viewsCount) {
					sliderViews.addView(view, i);
				} else {
					sliderViews.addView(view);
				}
			}
			// remove views left over from a larger data set
			if(viewsCount > adapterCount) {
				// Removes children from the end. With 5 old children and 3 items, index 4 is
				// removed and then index 3.
				for(i = 1; i <= viewsCount - adapterCount; i++) {
					sliderViews.removeViewAt(viewsCount - i);
				}
			}
			requestLayout();
			adjustPosition();
		}
	};

	private final OnClickListener childClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping another child selects it and cancels any pending snap, which would otherwise
			// override the choice. It then schedules the debounced listener call.
			int idx = sliderViews.indexOfChild(v);
			if(idx != mPosition) {
				mPosition = idx;
				handler.removeMessages(0);
				adjustPosition();
				sliderChangeEvent();
			}
		}
	};

	/**
	 * Left and right padding of the strip, equal to half the free width, so the first and last
	 * items can reach the centre slot.
	 */
	private int mPadding = 0;
	private int mChildWidth = 0;
	private int mChildHeight = 0;


	public interface OnSliderChangeListener {
		void onSliderChanged(Adapter adapter, int position);
	}

	public SliderWidget(Context context) {
		super(context);
		sliderViews = new LinearLayout(context);
		initView();
	}

	public SliderWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		sliderViews = new LinearLayout(context, attrs);
		initView();
	}

	public SliderWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sliderViews = new LinearLayout(context, attrs);
		initView();
	}

	private void initView() {
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setFadingEdgeLength(0);
		sliderViews.setOrientation(LinearLayout.HORIZONTAL);
		sliderViews.setSoundEffectsEnabled(false);
		super.addView(sliderViews);
	}

	public void setOnSliderChangeListener(OnSliderChangeListener listener) {
		this.listener = listener;
	}

	public void setSelectedFrameResource(int resId) {
		selectedFrame = getResources().getDrawable(resId);
	}

	public void setAdapter(Adapter adapter) {
		// The observer moves to the new adapter, so changes in the old one no longer rebuild the
		// strip. Only a BaseAdapter is observed; any other adapter is shown once, as given.
		if(this.adapter != null && this.adapter instanceof BaseAdapter) {
			((BaseAdapter)this.adapter).unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if(this.adapter instanceof BaseAdapter) {
			((BaseAdapter)this.adapter).registerDataSetObserver(observer);
		}
		sliderViews.removeAllViews();
		for(int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, null);
			v.setOnClickListener(childClickListener);
			v.setSoundEffectsEnabled(false);
			sliderViews.addView(v);
		}

		// Resets to the first item. The listener is notified after the debounce, but only if one
		// is already set.
		mPosition = 0;
		scrollTo(0, 0);
		if(listener != null) {
			sliderChangeEvent();
		}
		requestLayout();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public int getCurrentPosition() {
		return mPosition;
	}

	public void setCurrentPosition(int position) {
		// Cancels the pending snap and notification so they cannot override the requested
		// position. The jump itself runs later on the handler.
		handler.removeMessages(0);
		handler.removeMessages(1);
		
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures every child unconstrained and keeps the largest width and height. Each child is
		// then given exactly that size, so all slots are equal.
		int childWidth = 0, childHeight = 0;
		int unSpecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		// get Maximum size of Item's space
		for(int i = 0; i < sliderViews.getChildCount(); i++) {
			View child = sliderViews.getChildAt(i);
			child.measure(unSpecified, unSpecified);
			childWidth = Math.max(childWidth, child.getMeasuredWidth());
			childHeight = Math.max(childHeight, child.getMeasuredHeight());
		}
		mChildWidth = childWidth;
		mChildHeight = childHeight;
		
		// re-set LayoutParams for items
		for(int i = 0; i < sliderViews.getChildCount(); i++) {
			View child = sliderViews.getChildAt(i);
			child.setLayoutParams(new LinearLayout.LayoutParams(childWidth, childHeight));
		}
		
		// Centring padding: a widget 480 wide with items 120 wide gives (480-120)/2 = 180 on each
		// side.
		mPadding = (MeasureSpec.getSize(widthMeasureSpec) - childWidth) / 2;
		sliderViews.setPadding(mPadding, 0, mPadding, 0);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(selectedFrame != null) {
			// The frame sits at the centre slot, offset by the scroll position, so it stays fixed
			// on screen while the items scroll under it.
			int l = getScrollX() + mPadding;
			int r = l + mChildWidth;
			int t = getScrollY();
			int b = t + mChildHeight;
			
			selectedFrame.setBounds(l, t, r, b);
			selectedFrame.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeMessages(0);
			// After a drag is released, waits 250 ms before snapping to the nearest item. Each new
			// release restarts the wait.
			handler.sendEmptyMessageDelayed(0, 250);
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	private void adjustPosition() {
		if(mPosition < sliderViews.getChildCount()) {
			// Scroll offset that puts the child's left edge on the padding line, which places the
			// child in the centre slot.
			smoothScrollTo(
					sliderViews.getChildAt(mPosition).getLeft() - mPadding,
					getScrollY());
			playSoundEffect(SoundEffectConstants.CLICK);
		}
	}

	private void sliderChangeEvent() {
		// Debounce: several changes within 200 ms produce one listener call with the latest
		// position.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 200);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 0) {
			int oldPosition = mPosition;
			// Content x of the centre slot's left edge.
			int left = getScrollX() + mPadding;
			int position = 0;
			// Picks the last child whose left edge is at or before the slot. It picks the next
			// child instead when the slot falls within two thirds of that child's width before its
			// left edge. Example with width 120, lefts 180 and 300, and the slot at 230: child 0
			// is passed, and child 1 gives 300-80 = 220 <= 230, so the result is position 1.
			for(int i = 0; i < sliderViews.getChildCount(); i++) {
				View child = sliderViews.getChildAt(i);
				if(child.getLeft() <= left) {
					position = i;
					continue;
				} else if(child.getLeft() - child.getWidth() * 2 / 3 <= left) {
					position = i;
				}
				break;
			}
			mPosition = position;
			adjustPosition();
			
			if(mPosition != oldPosition) {
				if(listener != null) {
					sliderChangeEvent();
				}
			}
		} else
		if(msg.what == 1) {
			if(listener != null) {
				listener.onSliderChanged(adapter, mPosition);
			}
		} else {
			// Jumps without animation, then notifies the listener after the debounce even if the
			// position did not change.
			mPosition = msg.arg1;
			if(mPosition < sliderViews.getChildCount()) {
				scrollTo(
						sliderViews.getChildAt(mPosition).getLeft() - mPadding,
						getScrollY());
			}
			sliderChangeEvent();
		}
		return true;
	}
}
