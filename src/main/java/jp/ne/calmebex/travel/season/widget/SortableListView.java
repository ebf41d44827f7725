/*
 * Turns a ListView into a list whose rows can be reordered by dragging a handle. setAdapter wraps
 * the caller's SortableAdapter in AdapterWrapper, whose getView puts each row next to a handle
 * that is shown only while sorting is on. Touching a handle calls dragStart, which floats a
 * translucent snapshot of the row through the WindowManager and sets dragMode. From then on
 * dispatchTouchEvent takes every event, moves the snapshot, records the target row in hoverItem
 * and rebinds rows so the list previews the new order. Lifting the finger reports the move through
 * onCommitSort, and postDrag clears the drag state.
 */
package jp.ne.calmebex.travel.season.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ソート可能なListView。
 */
public class SortableListView extends ListView implements Handler.Callback {
	
	/** 表示担当 */
	private WindowManager windowManager;

	/** ドラッグ中チェック */
	private boolean dragMode = false;

	/** ソート開始アニメーション */
	private Animation editInAnimation;

	/** ソート終了アニメーション */
	private Animation editOutAnimation;

	/** 自動スクロール担当 */
	private final Handler handler = new Handler(this);

	/** 上方向スクロールイベント */
	private final int EVENT_UP = 100;

	/** 下方向スクロールイベント */
	private final int EVENT_DOWN = 200;

	/** ソートボタンリソースID */
	private Integer buttonResourceId;

	/** ドラッグ用Viewオブジェクト */
	private HoverItem hoverItem;

	public SortableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public SortableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	private void initView() {
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		// Both animations slide along x by the view's own width: editIn starts one width to the
		// right and ends in place, editOut does the reverse, each over 250 ms; setEnableSort plays
		// them on the row handles.
		editInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		editOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

		editInAnimation.setDuration(250L);
		editOutAnimation.setDuration(250L);
	}

	/**
	 * ソートボタンのリソースIDを指定する。<br />
	 * ソートモードを有効にする前に実行した場合は、無効化後も保持される。<br />
	 * @param id
	 */
	public void setSortButtonResource(int id) {
		// Read only when getView builds a new row container, so rows already created keep their
		// icon; while this is null the platform's sort-by-size icon is used.
		buttonResourceId = id;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Outside a drag, events reach the rows normally, including the handle listener that
		// starts a drag.
		if (!dragMode) {
			return super.dispatchTouchEvent(ev);
		}

		final AdapterWrapper adapter = (AdapterWrapper)super.getAdapter();
		final int action = ev.getAction();

		final int x = (int) ev.getX();
		// y is taken in the parent's coordinates, like getTop() and getBottom() below.
		final int y = (int) ev.getY() + this.getTop();

		if (action == MotionEvent.ACTION_MOVE) {
			final View hover = hoverItem.view;
			final int height = hover.getHeight();
			final boolean up;
			final boolean down;

			int finalYAxis = y;

			// Clamps the snapshot inside the list and asks for auto-scroll at the edges. Example
			// with top 100, bottom 900 and a row 80 high: y 850 is past 820, so the snapshot is
			// pinned with its top at 820 and scrolling down starts; any y above 100 pins it at 100
			// and scrolls up.
			if (y < this.getTop()) {
				finalYAxis = this.getTop();
				up = (y < (this.getTop() + height));
				down = false;
			} else if (y > (this.getBottom() - height)) {
				finalYAxis = this.getBottom() - height;
				up = false;
				down = (y > finalYAxis);
			} else {
				up = down = false;
			}

			WindowManager.LayoutParams params = (WindowManager.LayoutParams)hoverItem.view.getLayoutParams();

			params.x = this.getLeft();
			params.y = finalYAxis;
			windowManager.updateViewLayout(hoverItem.view, params);

			// The row is looked up under the snapshot's top edge, converted back to list
			// coordinates; pointToPosition gives -1 over no row, which updateViewsByDrag ignores
			// once a target exists.
			final int pos = pointToPosition(x, finalYAxis - this.getTop());

			updateViewsByDrag(pos);

			if(up || down) {
				int msg = up ? EVENT_UP : EVENT_DOWN;
				// Only one scroll message of each kind is queued at a time; handleMessage keeps
				// re-posting it, so repeated MOVE events must not start extra loops.
				if (!handler.hasMessages(msg)) {
					Message m = new Message();
					m.what = msg;
					m.obj = ev;
					handler.sendMessage(m);
				}
			} else {
				handler.removeMessages(EVENT_UP);
				handler.removeMessages(EVENT_DOWN);
			}
		} else {
			// UP, CANCEL and any other action end the drag; scroll messages are removed first so
			// no queued step fires after hoverItem is cleared.
			handler.removeMessages(EVENT_UP);
			handler.removeMessages(EVENT_DOWN);
			if (action == MotionEvent.ACTION_UP) {
				final Integer source = hoverItem.sourceIndex;
				final Integer dest = hoverItem.destIndex;

				// The move is reported only when both ends are known, they differ, and the target
				// is a real adapter index; a CANCEL drops the move.
				if(source != null && dest != null && !source.equals(dest) && 0 <= dest && dest < getAdapter().getCount()) {
					adapter.onCommitSort(source, dest);
				}
			}
			postDrag();
		}

		// Returning true keeps the whole gesture here while dragging, so neither the rows nor the
		// list's own scrolling see it.
		return true;
	}

	/**
	 * ドラッグに伴うItemの入れ替え処理
	 * @param pos
	 */
	private void updateViewsByDrag(int pos) {
		if (hoverItem == null) return;

		// The first position is always taken, even -1; after that, -1 and unchanged positions are
		// skipped, so the target stays on the last real row passed.
		if (hoverItem.destIndex == null || (hoverItem.destIndex != pos && pos >= 0)) {
			hoverItem.destIndex = pos;

			// Clears the INVISIBLE state dragStart put on the picked row; the rebind from
			// invalidateViews then lets getView hide whichever row now stands for the dragged
			// item.
			for (int i = 0; i < getChildCount(); ++i) {
				View view = getChildAt(i);
				view.setVisibility(View.VISIBLE);
			}

			invalidateViews();
		}
	}

	/*
	 * Handler.Callback
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// One auto-scroll step: the target moves to the row just above the first visible one, or
		// to the last visible row, and setSelection moves the list by one row. Example: first
		// visible 0 going up gives -1, which fails the range check, so scrolling stops and no
		// further message is sent.
		int pos = getFirstVisiblePosition();
		if (msg.what == EVENT_UP) {
			--pos;
			updateViewsByDrag(pos);
		} else {
			++pos;
			updateViewsByDrag(getLastVisiblePosition());
		}

		if (0 <= pos && pos < getAdapter().getCount()) {
			setSelection(pos);

			// Message.obtain(msg) sends a copy, since the message being handled cannot be queued
			// again; the step repeats every 200 ms until the finger leaves the edge or the drag
			// ends.
			handler.sendMessageDelayed(Message.obtain(msg), 200L);
		}

		return true;
	}

	private void postDrag() {
		// Undoes dragStart: the snapshot is removed, and with hoverItem null getView maps
		// positions one to one again.
		windowManager.removeView(hoverItem.view);
		hoverItem = null;

		dragMode = false;

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);

			view.setVisibility(View.VISIBLE);
		}

		invalidateViews();
	}

	/**
	 * ドラッグの開始処理
	 * @param position
	 */
	private void dragStart(int position) {
		// position is the adapter index captured by the handle's listener; the child is found by
		// subtracting the first visible position, so the row must be on screen.
		hoverItem = new HoverItem();
		hoverItem.sourceIndex = position;

		View v = getChildAt(position - getFirstVisiblePosition());
		Rect rect = new Rect();

		// rect receives the row's visible part in this list's coordinates; adding the list's left
		// and top places the snapshot over the row in the parent coordinates dispatchTouchEvent
		// uses.
		getChildVisibleRect(v, rect, null);

		int width = v.getWidth();

		int height = v.getHeight();

		// The row is drawn once into a bitmap, so the floating image does not change during the
		// drag.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas();
		canvas.setBitmap(b);
		v.draw(canvas);

		hoverItem.view = new ImageView(getContext());
		// The white background fills transparent parts of the snapshot; the window itself is drawn
		// at 60% opacity.
		hoverItem.view.setBackgroundColor(Color.WHITE);
		hoverItem.view.setImageBitmap(b);
		hoverItem.view.setAdjustViewBounds(true);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.alpha = 0.6f;
		params.width = width;
		params.height = height;
		params.x = this.getLeft() + rect.left;
		params.y = this.getTop() + rect.top;
		windowManager.addView(hoverItem.view, params);

		// From here dispatchTouchEvent takes over the gesture; the source row stays invisible
		// until updateViewsByDrag or postDrag shows it again.
		dragMode = true;

		v.setVisibility(View.INVISIBLE);
	}

	/**
	 * このListViewにAdapterを設定する。<br />
	 * {@link AdapterWrapper}でラップされることに注意。
	 * @param adapter
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any adapter passed here must implement SortableAdapter or be null; other types fail the
		// cast with ClassCastException.
		setAdapter((SortableAdapter)adapter);
	}
	
	/**
	 * このListViewに{@link SortableAdapter}を設定する。<br />
	 * {@link AdapterWrapper}でラップされることに注意。
	 * @param adapter Adapterオブジェクト
	 */
	public void setAdapter(SortableAdapter adapter) {
		// The ListView only holds the wrapper; getAdapter unwraps it, so code here that needs the
		// wrapper calls super.getAdapter().
		super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
	}

	@Override
	public SortableAdapter getAdapter() {
		final AdapterWrapper wrapper = (AdapterWrapper)super.getAdapter();

		return wrapper == null ? null : wrapper.adapter;
	}

	/**
	 * Itemのソートを許可するかどうかを上書く。<br />
	 * 有効化すると、Itemが初期状態でも処理が行われることから、Adapter#getViewを再度呼び出される場合があることに留意するべし。<br />
	 * @param b
	 */
	public void setEnableSort(boolean b) {
		// invalidateViews rebinds rows so getView shows or hides each handle, and each child's
		// tag, the handle frame, then slides in or out. sortEnabled lives in the wrapper, so a
		// later setAdapter turns sorting off.
		final Animation animation = b ? editInAnimation : editOutAnimation;
		final AdapterWrapper adapter = (AdapterWrapper)super.getAdapter();

		if (adapter != null) {
			adapter.sortEnabled = b;

			invalidateViews();

			for (int i = 0; i < getChildCount(); ++i) {
				View view = getChildAt(i);

				((View)view.getTag()).startAnimation(animation);
			}
		}
	}

	/**
	 * Itemのソートが許可されているかどうかを取得する。
	 * @return 許可されている場合はtrue。そうでない場合はfalse。
	 */
	public boolean getEnableSort() {
		final AdapterWrapper adapter = (AdapterWrapper)super.getAdapter();

		return adapter != null ? adapter.sortEnabled : false;
	}
	
	/**
	 * ドラッグ可能なオブジェクトを保持するクラス
	 */
	private final class HoverItem {
		/**
		 * sourceIndex is the adapter index being dragged; destIndex stays null until the first
		 * move and may hold -1 if that move is over no row.
		 */
		Integer sourceIndex = null;
		Integer destIndex = null;
		ImageView view = null;
	}
	
	/**
	 * 対応するListAdapter
	 */
	public static interface SortableAdapter extends ListAdapter {
		/**
		 * ソート確定時の処理を定義する<br />
		 *
		 * @param oldPos ソート前のインデックス番号
		 * @param newPos ソート後のインデックス番号
		 */
		public void onCommitSort(int oldPos, int newPos);
	}
	
	/**
	 * Itemのドラッグを有効にするためにはAdapterをこのクラスでラップする
	 */
	private final class AdapterWrapper extends BaseAdapter implements SortableAdapter {
		/**
		 * sortEnabled decides whether handles are shown and whether getView remaps positions
		 * during a drag.
		 */
		private final SortableAdapter adapter;
		private boolean sortEnabled = false;

		public AdapterWrapper(SortableAdapter adapter) {
			this.adapter = adapter;
		}

		/*
		 * BaseAdapter
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows built here are a horizontal LinearLayout holding the caller's view at index 0
			// and a handle frame at index 1, with the frame stored as the tag; convertView is cast
			// on the assumption it is such a row.
			LinearLayout layout = (LinearLayout)view;

			if (view == null) {
				layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);

				ImageView button = new ImageView(getContext());
				button.setImageResource(buttonResourceId == null ? android.R.drawable.ic_menu_sort_by_size : buttonResourceId);
				button.setAdjustViewBounds(true);
				button.setScaleType(ImageView.ScaleType.FIT_CENTER);

				FrameLayout f = new FrameLayout(getContext());
				f.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
				layout.addView(f);

				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				fl.gravity = Gravity.CENTER;

				button.setLayoutParams(fl);
				f.addView(button);

				layout.setTag(f);
			}

			View content = null;
			// The caller's previous view is detached and handed back as its convertView, then
			// re-added at index 0.
			if (layout.getChildCount() > 1) {
				content = layout.getChildAt(0);
				layout.removeViewAt(0);
			}

			// Remaps positions so the list shows the order the drop would produce. Example with
			// src 2 and dest 5: rows 2 to 4 show items 3 to 5 and row 5 shows item 2; with src 5
			// and dest 2, row 2 shows item 5 and rows 3 to 5 show items 2 to 4.
			int convPos = position;
			if (sortEnabled && hoverItem != null) {
				int src = hoverItem.sourceIndex;
				int dest = hoverItem.destIndex;

				if (dest >= 0) {
					if (position == dest) {
						convPos = src;
					} else {
						if (position > dest) {
							convPos = position <= src ? position - 1 : position;
						} else {
							convPos = position >= src ? position + 1 : position;
						}
					}
				}

				content = adapter.getView(convPos, content, parent);

				// Only the row showing the dragged item is hidden, leaving a gap at the drop
				// point; with dest -1 nothing is remapped and the gap stays at the source row.
				layout.setVisibility(convPos == src ? View.INVISIBLE : View.VISIBLE);
			} else {
				content = adapter.getView(position, content, parent);

				layout.setVisibility(View.VISIBLE);
			}

			// Weight 1 lets the caller's view take the width the wrap-content handle leaves;
			// params the caller already set are kept.
			if (content.getLayoutParams() == null) {
				content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}

			layout.addView(content, 0);

			((View)layout.getTag()).setVisibility(sortEnabled ? View.VISIBLE : View.GONE);

			((View)layout.getTag()).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A fresh listener on each bind captures this row's current position, so a
					// recycled handle drags the right item; only a DOWN outside a drag starts one.
					if (!dragMode && event.getAction() == MotionEvent.ACTION_DOWN) {
						dragStart(position);
						return true;
					}
					return false;
				}
			});

			return layout;
		}

		@Override public int getCount() { return adapter.getCount(); }
		@Override public Object getItem(int position) { return adapter.getItem(position); }
		@Override public long getItemId(int position) { return adapter.getItemId(position); }

		@Override public void onCommitSort(int oldPos, int newPos) { adapter.onCommitSort(oldPos, newPos); }

		/*
		 * ListAdapter
		 */
		@Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
		@Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
		@Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
		@Override public boolean hasStableIds() { return adapter.hasStableIds(); }
		@Override public boolean isEmpty() { return adapter.isEmpty(); }
		@Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }

		/*
		 * Adapter
		 */
		@Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
		/**
		 * Observers go to the caller's adapter, so its notifyDataSetChanged refreshes this list
		 * directly.
		 */
		@Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
	}
}
