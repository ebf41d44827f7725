/*
 * Splits a shuffled copy of the thumbnails into pages of up to eight, each with one extra item
 * that switches back to the slider, and shows each page as a grid. Items inside a page are
 * shuffled too, so the switch item lands in a random cell. getView maps the grid's cells to
 * Holders once per inflated view, fills each cell from the page's items, hides unused cells and
 * fetches thumbnail images through the ContentManager. Clicks go to an optional
 * OnThumbnailClickListener: a thumbnail click passes its Thumbnail, and the switch item calls
 * onSliderChangeClicked.
 */
package jp.ne.calmebex.travel.season.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.ne.calmebex.travel.season.R;
import jp.ne.calmebex.travel.season.app.ServiceResourceManager;
import jp.ne.calmebex.travel.season.app.content.ContentManager;
import jp.ne.calmebex.travel.season.app.content.entity.SliderEntity;
import jp.ne.calmebex.travel.season.app.content.entity.ThumbnailEntity;
import jp.ne.calmebex.travel.season.app.content.loader.BitmapLoader;

/**
 * サムネイルアダプタ
 *
 */
public class ThumbAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ContentManager contentManager;
	private final ThumbnailEntity entity;
	/**
	 * The slider the switch item leads to; its id picks the icon shown on that item.
	 */
	private final SliderEntity.Slider next;
	private final List<Page> pages = new ArrayList<Page>();
	private OnThumbnailClickListener listener;

	public ThumbAdapter(final Context context, final ContentManager contentManager, final ThumbnailEntity entity, final SliderEntity.Slider next) {
		super();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentManager = contentManager;
		this.entity = entity;
		this.next = next;
		// A copy is shuffled and consumed, so the entity's own list keeps its order.
		LinkedList<ThumbnailEntity.Thumbnail> list = new LinkedList<ThumbnailEntity.Thumbnail>(this.entity.getThumbnails());
		Collections.shuffle(list);
		// The do-while builds at least one page, so no thumbnails gives one page holding only the
		// switch item. Example: 17 thumbnails give pages of 8, 8 and 1, each plus the switch item,
		// so 3 pages; 16 give 2.
		do {
			this.pages.add(new Page(list));
		} while (list.isEmpty() == false);
	}

	/**
	 * Register a callback to be invoked when this entry list is clicked
	 *
	 * @param listener
	 */
	public void setOnThumbnailClickListener(final OnThumbnailClickListener listener) {
		// Null turns off click handling; both click handlers check for it.
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}

	@Override
	public Page getItem(final int position) {
		return this.pages.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		View v;
		Holder[] holders;
		if (view == null) {
			v = this.inflater.inflate(R.layout.list_grid, null);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Sized for a page's nine items, eight thumbnails plus the switch item; holders follow
			// the grid's child order.
			holders = new Holder[9];
			int idx = 0;
			ViewGroup table = (ViewGroup)v;
			for (int i = 0; i < table.getChildCount(); ++i) {
				View item = table.getChildAt(i);
				Holder holder = new Holder();
				holder.item = item;
				holder.button = (Button)item.findViewWithTag("button");
				holder.title = (TextView)item.findViewWithTag("title");
				holder.image = (ImageView)item.findViewWithTag("image");
				holder.failed = item.findViewWithTag("failed");
				holder.progress = item.findViewWithTag("progress");
				holders[idx++] = holder;
			}
			v.setTag(holders);
		} else {
			v = view;
			holders = (Holder[])v.getTag();
		}

		Page page = getItem(position);

		for (int i = 0; i < holders.length; ++i) {
			PageItem item = null;
			// A page with fewer than nine items leaves the remaining cells with null, and those
			// cells are hidden.
			if (i < page.items.size()) {
				item = page.items.get(i);
			}

			final Holder h = holders[i];
			// A load started for an earlier item of this cell checks this and leaves the cell alone.
			h.pageItem = item;
			// An empty cell is INVISIBLE rather than GONE, so it still takes its space and the
			// grid keeps its shape.
			if (item == null) {
				h.item.setVisibility(View.INVISIBLE);
				h.item.setOnClickListener(null);
				continue;
			}

			// A null thumbnail marks the switch item: it shows the next slider's icon with no
			// title and starts no loader.
			if (item.thumbnail == null) {
				// スライダーに戻るボタン
				h.item.setVisibility(View.VISIBLE);
				h.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (ThumbAdapter.this.listener != null) {
							ThumbAdapter.this.listener.onSliderChangeClicked();
						}
					}
				});
				h.title.setVisibility(View.INVISIBLE);
				h.failed.setVisibility(View.GONE);
				h.progress.setVisibility(View.GONE);
				h.image.setVisibility(View.VISIBLE);
				h.image.setImageResource(ServiceResourceManager.getSliderIcon(this.next.getId()));
				h.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				continue;
			}

			// サムネイル
			h.item.setVisibility(View.VISIBLE);
			// Final copy for the click and loader callbacks.
			final PageItem pageItem = item;
			h.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (ThumbAdapter.this.listener != null) {
						ThumbAdapter.this.listener.onThumbnailClicked(pageItem.thumbnail);
					}
				}
			});
			h.title.setText(item.thumbnail.getSpotName());
			h.title.setVisibility(View.VISIBLE);
			h.progress.setVisibility(View.INVISIBLE);
			h.image.setVisibility(View.INVISIBLE);
			h.failed.setVisibility(View.INVISIBLE);

            // サムネイル画像を通信して取得する
			String pathId = item.thumbnail.getThumbImagePath();
			// A null or empty path skips the fetch and shows the failed marker.
			if (pathId != null && pathId.length() != 0) {
				this.contentManager.load(new BitmapLoader(pathId) {
					@Override
					public void onContentLoaderSucceed(final Bitmap entity) {
						// Drops the result when this cell was rebound to another item, as happens
						// when the grid view is recycled.
						if (h.pageItem != pageItem) return;
						h.image.setImageBitmap(entity);
						h.image.setVisibility(View.VISIBLE);
						h.progress.setVisibility(View.GONE);
						h.failed.setVisibility(View.GONE);
					}
					@Override
					public void onContentLoaderStart() {
						h.progress.setVisibility(View.VISIBLE);
					}
					@Override
					public void onContentLoaderFailed(final Throwable e) {
                        if (h.pageItem != pageItem) return;
                        h.progress.setVisibility(View.GONE);
                        h.failed.setVisibility(View.VISIBLE);
					}
				});
			} else {
				h.failed.setVisibility(View.VISIBLE);
			}
		}
		return v;
	}

	/**
	 * サムネイルアイテムホルダー
	 *
	 */
	private static class Holder {
		View item;
		Button button;
		TextView title;
		ImageView image;
		View failed;
		View progress;
		PageItem pageItem;
	}

	/**
	 * サムネイルアイテムクリックリスナーインターフェース
	 *
	 */
	public interface OnThumbnailClickListener {

		/**
		 * サムネイルアイテムがクリックされた際に呼び出される
		 *
		 * @param thumbnail
		 */
		void onThumbnailClicked(ThumbnailEntity.Thumbnail thumbnail);

		/**
		 * スライダーに切り替える場合に呼ばれる
		 */
		void onSliderChangeClicked();
	}

	/**
	 * 1ページ分のアイテム（最大8件のサムネイルとスライダー切替ボタン）
	 *
	 */
	private static class Page {

		List<PageItem> items = new ArrayList<PageItem>();

		Page(final LinkedList<ThumbnailEntity.Thumbnail> source) {
			super();
			// Takes at most eight thumbnails, stopping early when the source runs out.
			for (int i = 0; i < 8; ++i) {
				if (source.isEmpty()) {
					break;
				}
				ThumbnailEntity.Thumbnail thumb = source.removeFirst();
				PageItem item = new PageItem();
				item.thumbnail = thumb;
				this.items.add(item);
			}
			// Every page gets exactly one switch item, whose thumbnail stays null.
			this.items.add(new PageItem());
			// Shuffling after adding the switch item puts it in a random cell.
			Collections.shuffle(this.items);
		}
	}

	/**
	 * サムネイルが null の場合はスライダー切替ボタン
	 *
	 */
	private static class PageItem {
		ThumbnailEntity.Thumbnail thumbnail;
	}
}
