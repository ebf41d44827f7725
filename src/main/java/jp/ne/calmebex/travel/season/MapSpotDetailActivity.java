/*
 * Shows one spot, passed as a parcelable extra, on a map with a balloon overlay holding only that
 * spot. A task posted 500 ms after creation replaces the overlays and animates to the spot at zoom
 * 16. The right title button hands the spot's coordinates and name to an external map app through
 * a geo: URI, and shows an alert when no app can handle it. The map centre and zoom are saved in
 * onPause and restored in onResume.
 */
package jp.ne.calmebex.travel.season;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.app.TitleBarTool;
import jp.ne.calmebex.travel.season.app.content.ContentManager;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;
import jp.ne.calmebex.travel.season.map.BalloonOverlay;
import jp.ne.calmebex.travel.season.map.SpotBalloonItem;

public class MapSpotDetailActivity
	extends MapActivity
{
	public static final String
		  EXTRA_SPOT = "extra_spot"
		;

	private final Handler handler = new Handler();

	private ContentManager contentManager;
	private MapView mapView;
	private MyLocationOverlay myLocation;

	/**
	 * Read from the intent in onCreate; used by the delayed setSpotEntity and by the geo button.
	 */
	private SpotEntity entity;

	/** Map position saved on pause and restored on resume */
	private GeoPoint lastPoint = null;
	/**
	 * -1 together with a null lastPoint means nothing has been saved yet.
	 */
	private int lastZoom = -1;

	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_spot_detail);

		contentManager = new ContentManager(this);
		contentManager.start();

		mapView = new MapView(this, AppConfig.getGoogleMapApiKey());
		mapView.setLayoutParams(new ViewGroup.LayoutParams(
				  ViewGroup.LayoutParams.FILL_PARENT
				, ViewGroup.LayoutParams.FILL_PARENT
				));
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		
		ViewGroup mapHolder = (ViewGroup)findViewById(R.id.map_spot_detail_holder);
		mapHolder.addView(mapView);

		myLocation = new MyLocationOverlay(this, mapView);

		entity = getIntent().getParcelableExtra(EXTRA_SPOT);

		// build title
		TitleBarTool titlebar = new TitleBarTool(getWindow());
		titlebar.getLabel().setText(R.string.title_map);
		{
			// back button
			titlebar.getLeftButton().setVisibility(View.VISIBLE);
			titlebar.getLeftButton().setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		{
			// open the spot in an external map app via a geo: intent
			titlebar.getRightButton().setVisibility(View.VISIBLE);
			titlebar.getRightButton().setText(R.string.title_bar_button_map_geo);
			// Builds the URI from the coordinates and the URL-encoded name. For example, lat 35.0,
			// lon 135.5 and name "A B" give geo:35.0,135.5?q=35.0,135.5+(A+B), because URLEncoder
			// turns a space into a plus sign.
			titlebar.getRightButton().setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					try {
						String lat = String.valueOf(entity.getLocation().getLatitude());
						String lon = String.valueOf(entity.getLocation().getLongitude());
						String name = URLEncoder.encode(entity.getName(), "UTF-8");
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(String.format("geo:%s,%s?q=%s,%s+(%s)",
								lat, lon, lat, lon, name)));
						startActivity(intent);						
					}
					catch (ActivityNotFoundException e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MapSpotDetailActivity.this);
						builder.setMessage(R.string.not_found_map_app);
						builder.setPositiveButton(android.R.string.ok, null);
						builder.show();
					}
					catch (UnsupportedEncodingException e) {}
				}
			});
		}	
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				setSpotEntity(entity);
			}
		}, 500);								
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Restores only after onPause has saved a position; on the first resume the delayed
		// setSpotEntity positions the map.
		if (lastPoint != null && lastZoom >= 0)
		{
			mapView.getController().setZoom(lastZoom);
			mapView.getController().setCenter(lastPoint);
		}
		myLocation.enableMyLocation();
		mapView.requestLayout();
		contentManager.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		lastPoint = mapView.getMapCenter();
		lastZoom = mapView.getZoomLevel();
		mapView.getZoomButtonsController().setVisible(false);
		myLocation.disableMyLocation();
		contentManager.pause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes the pending delayed setSpotEntity task, so it cannot run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		contentManager.stop();
	}

	private void setSpotEntity(SpotEntity entity)
	{
		// GeoPoint needs integer microdegrees, so each degree value is multiplied by 1E6 and
		// truncated.
		Location l = entity.getLocation();
		GeoPoint point = new GeoPoint(
				  (int)(l.getLatitude() * 1E6)
				, (int)(l.getLongitude() * 1E6));

		// Clearing first means repeated calls replace the overlays instead of stacking them. The
		// location overlay is added before the spot overlay, so it is drawn underneath.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(myLocation);
		mapView.getOverlays().add(new PointOverlay(entity));
		mapView.getController().setZoom(16);
		mapView.getController().animateTo(point);
	}

	/**
	 * Balloon overlay holding just the given spot.
	 */
	private class PointOverlay
		extends BalloonOverlay<SpotBalloonItem>
	{
		public PointOverlay(SpotEntity spot)
		{
			super(getApplicationContext(), mapView);
			SpotBalloonItem item = new SpotBalloonItem(
					  getApplicationContext()
					, contentManager
					, new SpotBalloonItem.SpotItem(spot)
					, false
					);
			// onTap(0) refers to index 0, so the single item must be set before it is called.
			setItems(Arrays.asList(item));
			onTap(0);
			populate();
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView)
		{
			return true;
		}
	}
}
