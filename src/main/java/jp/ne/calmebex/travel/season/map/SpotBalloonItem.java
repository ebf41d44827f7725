/*
 * Map balloon item for one spot. SpotItem copies the location, texts and image path from either a
 * SpotEntity or a thumbnail. The item turns that location into a microdegree GeoPoint and picks a
 * pin icon by slider id. The balloon view is inflated once and cached, and its image is fetched
 * through ContentManager. Each load result refreshes the owning overlay, so the balloon bitmap is
 * redrawn showing the image or the failure icon.
 */
package jp.ne.calmebex.travel.season.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import jp.ne.calmebex.travel.season.R;
import jp.ne.calmebex.travel.season.app.ServiceResourceManager;
import jp.ne.calmebex.travel.season.app.content.ContentManager;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;
import jp.ne.calmebex.travel.season.app.content.entity.ThumbnailEntity;
import jp.ne.calmebex.travel.season.app.content.loader.BitmapLoader;

public class SpotBalloonItem extends BalloonItemBase {
	private final ContentManager contentManager;
	private final Drawable marker;
	private final SpotItem spot;
	private final GeoPoint point;
	private final LayoutInflater inflater;
	private final boolean showIndicator;
	/**
	 * Balloon view built on the first getBalloonView call and then reused. Because of this, the
	 * image load starts only once per item, and later refreshes render the updated children.
	 */
	private View view;

	/**
	 * Holds the spot fields the balloon needs. The enclosing class reads its private fields
	 * directly.
	 */
	public static final class SpotItem {
		private final Location location;
		private final String sliderId;
		private final String name;
		private final String description;
		private final String imagePath;
		private final String spotPath;

		public SpotItem(SpotEntity spot) {
			this.location = spot.getLocation();
			this.sliderId = spot.getSliderId();
			this.name = spot.getMapName();
			this.description = spot.getMapDescription();
			this.imagePath = spot.getMapImagePath();
			// Entities of this type carry no spot path, so getSpotPath returns null for them.
			this.spotPath = null;
		}
		public SpotItem(ThumbnailEntity.Thumbnail spot) {
			this.location = spot.getLocation();
			this.sliderId = spot.getSliderId();
			this.name = spot.getSpotName();
			this.description = spot.getMapDescription();
			this.imagePath = spot.getMapImagePath();
			this.spotPath = spot.getSpotPath();
		}
		
		public Location getLocation() {
			return location;
		}
		
		public String getSliderId() {
			return sliderId;
		}
		
		public String getName() {
			return name;
		}
		
		public String getDescription() {
			return description;
		}
		
		public String getImagePath() {
			return imagePath;
		}

		public String getSpotPath() {
			return spotPath;
		}
	}

	public SpotBalloonItem(Context context, ContentManager contentManager, SpotItem spot) {
		// Shows the indicator by default.
		this(context, contentManager, spot, true);
	}

	public SpotBalloonItem(Context context, ContentManager contentManager, SpotItem spot, boolean showIndicator) {
		super(context);
		this.contentManager = contentManager;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The pin icon resource is chosen by slider id. The same drawable instance is returned by
		// every getMarker call.
		marker = context.getResources().getDrawable(ServiceResourceManager.getPinIcon(spot.sliderId));
		this.showIndicator = showIndicator;

		double lat = spot.location.getLatitude();
		double lng = spot.location.getLongitude();
		this.spot = spot;
		// GeoPoint takes integer microdegrees, so latitude 35.5 becomes 35500000. The int cast
		// truncates any fraction toward zero.
		this.point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	public SpotItem getSpot() {
		return spot;
	}

	@Override
	public GeoPoint getPoint() {
		return point;
	}

	@Override
	public Drawable getMarker(BalloonOverlay<?> overlay) {
		return marker;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected View getBalloonView(final BalloonOverlay<?> overlay) {
		if(view == null) {
			// Children are found by tag, so the layout needs views tagged name, description,
			// indicator, failed and image.
			view = inflater.inflate(R.layout.map_balloon_item, null);
			((TextView)view.findViewWithTag("name")).setText(spot.name);
			((TextView)view.findViewWithTag("description")).setText(spot.description);
			if(!showIndicator) {
				view.findViewWithTag("indicator").setVisibility(View.GONE);
			}

			final ImageView failed = (ImageView)view.findViewWithTag("failed");
			final ImageView image = (ImageView)view.findViewWithTag("image");
			// Both image views start hidden. One of them is shown after the path check or when the
			// load reports back.
			failed.setVisibility(View.GONE);
			image.setVisibility(View.GONE);

			String path = spot.imagePath;
			if(path == null || path.length() == 0) {
				failed.setVisibility(View.VISIBLE);
			} else {
				// The callbacks change views inside the view that was already returned.
				// overlay.refresh then re-runs populate, so createItem asks for a fresh balloon
				// bitmap that includes the change.
				contentManager.load(new BitmapLoader(path) {
					@Override
					public void onContentLoaderStart() {
					}

					@Override
					public void onContentLoaderSucceed(Bitmap entity) {
						image.setVisibility(View.VISIBLE);
						image.setImageBitmap(entity);
						overlay.refresh();
					}

					@Override
					public void onContentLoaderFailed(Throwable e) {
						failed.setVisibility(View.VISIBLE);
						image.setVisibility(View.GONE);
						overlay.refresh();
					}
				});
			}
		}
		return view;
	}
}
