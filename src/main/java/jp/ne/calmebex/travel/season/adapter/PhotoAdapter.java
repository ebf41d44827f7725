/*
 * Supplies one item per photo of a spot, with the owner's name when present and a bitmap fetched
 * through the ContentManager. An empty photo list still yields a single item, for which getItem
 * returns null, so the failed marker shows in place of a photo. getView recycles rows through a
 * Holder, resets all its views and records the photo the row now shows; the loader callbacks
 * compare against that record, so a slow load for an earlier photo does not overwrite a reused
 * row.
 */
package jp.ne.calmebex.travel.season.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.ne.calmebex.travel.season.R;
import jp.ne.calmebex.travel.season.app.content.ContentManager;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;
import jp.ne.calmebex.travel.season.app.content.loader.BitmapLoader;

/**
 * 写真アダプター
 *
 */
public class PhotoAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final ContentManager contentManager;
	private final List<SpotEntity.Photo> photos;

    public PhotoAdapter(final Context context, final ContentManager contentManager, final List<SpotEntity.Photo> photos) {
		super();
		// The application context is kept for building the owner text.
		this.context = context.getApplicationContext();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentManager = contentManager;
		this.photos = photos;
    }

    @Override
    public int getCount() {
    	int size = this.photos.size();
    	// Example: zero photos gives a count of 1, not 0.
    	if (size <= 0) {
    		size = 1;
    	}
        return size;
    }

    @Override
    public SpotEntity.Photo getItem(final int position) {
        // With no photos every position maps to null, matching the single item from getCount.
        return this.photos.size() > 0 ? this.photos.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        View v;
        Holder holder;
        if (view == null) {
            // A new row is inflated and its tagged views cached in a Holder set as the view's tag;
            // a recycled row reuses that Holder.
            v = this.inflater.inflate(R.layout.spot_photo_item, null);
            holder = new Holder();
            holder.photo = (ImageView)v.findViewWithTag("image");
            holder.owner = (TextView)v.findViewWithTag("name");
            holder.failed = v.findViewWithTag("failed");
            holder.progress = v.findViewWithTag("progress");
            v.setTag(holder);
        } else {
            v = view;
            holder = (Holder)v.getTag();
        }

        // 準備
        holder.owner.setVisibility(View.INVISIBLE);
        // All four views start hidden because a recycled row can still show the previous photo's
        // text, image or markers; the branches below reveal only what applies.
        holder.photo.setVisibility(View.INVISIBLE);
        holder.failed.setVisibility(View.INVISIBLE);
        holder.progress.setVisibility(View.INVISIBLE);

        // 表示前処理
        final Holder rowHolder = holder;
        final SpotEntity.Photo p = getItem(position);
        // A load started for an earlier photo of this row checks this and leaves the row alone.
        holder.item = p;
        if (p == null) {
        	// 写真が無い場合
        	holder.failed.setVisibility(View.VISIBLE);
        } else {
        	String owner = p.getOwner();
        	// The owner line stays hidden when the owner is null or empty.
        	if (owner != null && owner.length() > 0) {
        		holder.owner.setText(this.context.getString(R.string.spot_photo_owner, owner));
        		holder.owner.setVisibility(View.VISIBLE);
        	}
        	String pathId = p.getImagePath();
        	if (pathId != null && pathId.length() != 0) {
    	        // The loader is handed to the ContentManager; its callbacks update the row when
    	        // the bitmap arrives or fails.
    	        this.contentManager.load(new BitmapLoader(pathId, false) {
                    @Override
                    public void onContentLoaderSucceed(final Bitmap entity) {
                        // Example: the row shows photo A, is recycled for photo B, then A's bitmap
                        // arrives; item is now B, so the callback returns without touching the
                        // row.
                        if (rowHolder.item != p) return;
                    	rowHolder.photo.setImageBitmap(entity);
                        rowHolder.failed.setVisibility(View.GONE);
                        rowHolder.progress.setVisibility(View.GONE);
                    	rowHolder.photo.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onContentLoaderStart() {
                    	rowHolder.progress.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onContentLoaderFailed(final Throwable e) {
                        if (rowHolder.item != p) return;
                    	rowHolder.progress.setVisibility(View.GONE);
                    	rowHolder.failed.setVisibility(View.VISIBLE);
                    }
                });
        	} else {
        		// 写真が無い場合
        		holder.failed.setVisibility(View.VISIBLE);
        	}
        }
        return v;

    }

    /**
     * 写真ビューホルダー
     *
     */
    private static class Holder {
        ImageView photo;
        TextView owner;
        View failed;
        View progress;
        SpotEntity.Photo item;
    }
}
