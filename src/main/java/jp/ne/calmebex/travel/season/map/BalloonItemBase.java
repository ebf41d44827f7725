/*
 * Renders an item's balloon into a single bitmap. The subclass view from getBalloonView is drawn
 * at the top and the marker drawable is drawn centred beneath it. The result is wrapped as a
 * drawable scaled to the display density read in the constructor.
 */
package jp.ne.calmebex.travel.season.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/*
 * Note :	This class must not have overlay or view instances.
 * 			All view and drawable must create from getBalloonView() and getMarker() method.
 */
public abstract class BalloonItemBase implements BalloonItem {
	/**
	 * Screen density read once in the constructor and used as the target density of every balloon
	 * bitmap made here.
	 */
	private final int densityDpi;

	public BalloonItemBase(Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		densityDpi = dm.densityDpi;
	}

	@Override
	public Drawable getBalloonDrawable(BalloonOverlay<?> overlay) {
		View view = getBalloonView(overlay);
		if(view == null) {
			return null;
		}

		int viewWidth, viewHeight;
		int iconWidth, iconHeight, iconLeft;
		Bitmap bitmap;

		// Measures with unconstrained specs so the view reports its natural size, which then sets
		// the bitmap's width and height.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		viewWidth = view.getMeasuredWidth();
		viewHeight = view.getMeasuredHeight();

		Drawable icon = getMarker(overlay);
		// Width and height come from the marker's current bounds, so a marker with no bounds set
		// contributes zero size.
		Rect dstRect = icon.copyBounds();
		iconWidth = dstRect.width();
		iconHeight = dstRect.height();

		// The bitmap is as wide as the wider of view and marker, and tall enough to stack the view
		// over the marker. For example, a 200x80 view and a 40x50 marker give a 200x130 bitmap.
		bitmap = Bitmap.createBitmap(
				(viewWidth > iconWidth) ? viewWidth : iconWidth,
						viewHeight + iconHeight,
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// With those numbers the marker starts at x = (200-40)/2 = 80 and y = 80, just under the
		// view.
		iconLeft = (viewWidth > iconWidth) ? (viewWidth - iconWidth) / 2 : 0;
		dstRect.offsetTo(iconLeft,  viewHeight);
		icon.setBounds(dstRect);
		icon.draw(canvas);

		// When the marker is the wider one, the view is centred instead. The canvas translation
		// matches the layout offset so the view is actually drawn at that x.
		iconLeft = (viewWidth > iconWidth) ? 0 : (iconWidth - viewWidth) / 2;
		view.layout(iconLeft, 0, iconLeft + viewWidth, viewHeight);
		canvas.translate(iconLeft, 0);
		view.draw(canvas);

		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTargetDensity(densityDpi);
		return drawable;
	}

	protected abstract View getBalloonView(BalloonOverlay<?> overlay);
}
