/*
 * Shows one service's spots as balloons on a map and lets the user switch between slider values to
 * change which spots appear. onCreate builds the map, its overlays and the buttons. onPostCreate
 * posts a delayed task that loads the slider data and moves the map to the position given in the
 * intent. Choosing a slider value cancels pending loads and fetches thumbnails, which become
 * balloon items. Tapping a balloon loads that spot and opens SpotActivity. The ContentManager is
 * started, paused, resumed and stopped along with the activity lifecycle, and the map centre and
 * zoom are kept across pauses.
 */
package jp.ne.calmebex.travel.season;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.ImageButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ne.calmebex.travel.season.anim.DefaultAnimationListener;
import jp.ne.calmebex.travel.season.anim.Rotate3dAnimation;
import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.app.CommonAlert;
import jp.ne.calmebex.travel.season.app.GATool;
import jp.ne.calmebex.travel.season.app.ServiceResourceManager;
import jp.ne.calmebex.travel.season.app.SliderTool;
import jp.ne.calmebex.travel.season.app.TitleBarTool;
import jp.ne.calmebex.travel.season.app.content.ContentManager;
import jp.ne.calmebex.travel.season.app.content.entity.SliderEntity;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;
import jp.ne.calmebex.travel.season.app.content.entity.ThumbnailEntity;
import jp.ne.calmebex.travel.season.app.content.loader.SliderLoader;
import jp.ne.calmebex.travel.season.app.content.loader.SpotLoader;
import jp.ne.calmebex.travel.season.app.content.loader.ThumbnailLoader;
import jp.ne.calmebex.travel.season.map.BalloonItem;
import jp.ne.calmebex.travel.season.map.BalloonOverlay;
import jp.ne.calmebex.travel.season.map.SpotBalloonItem;
import jp.ne.calmebex.travel.season.widget.SliderWidget;

public class MapListActivity
	extends MapActivity
	implements SliderWidget.OnSliderChangeListener
			 , BalloonOverlay.OnBalloonTapListener
{
	/**
	 * Intent extra keys. EXTRA_LAT and EXTRA_LON are read as double degrees and EXTRA_ZOOM as an
	 * int, all in the delayed task posted from onPostCreate.
	 */
	public static final String
		  EXTRA_SERVICE = "extra_service"
		, EXTRA_LAT		= "extra_lat"
		, EXTRA_LON		= "extra_lon"
		, EXTRA_ZOOM	= "extra_zoom"
		;

	/** Handler */
	private final Handler handler = new Handler();

	/** Content Manager */
	private ContentManager contentManager;
	/** Map View */
	private MapView mapView;
	/**
	 * Progress view that fades in while thumbnails for the chosen slider value load, and fades out
	 * when they arrive or fail.
	 */
	private View mapListProgress;
	/**
	 * Shown after the slider load fails or its dialog is cancelled; tapping it hides itself and
	 * calls loadSlider again.
	 */
	private View reloadButton;
	private BalloonOverlay<SpotBalloonItem> balloonOverlay;
	private MyLocationOverlay myLocationOverlay;
	/**
	 * Stays invisible until the first slider data arrives; its icon always shows the slider that
	 * the next tap will bring up.
	 */
	private ImageButton sliderChangeButton;

	private String serviceId;
	/**
	 * Created only on the first successful slider load and null until then, so button taps before
	 * that do nothing.
	 */
	private SliderTool sliderTool;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	/** Map position saved on pause and restored on resume */
	private GeoPoint lastPoint = null;
	/**
	 * -1 together with a null lastPoint means nothing has been saved yet, so the first onResume
	 * leaves the map alone.
	 */
	private int lastZoom = -1;

	@Override
	protected boolean isRouteDisplayed()
	{
		// No route is drawn on this map, which MapActivity requires subclasses to report.
		return false;
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.map_list);

		// Started here and stopped in onDestroy; it is paused and resumed in onPause and onResume.
		contentManager = new ContentManager(this);
		contentManager.start();
		serviceId = getIntent().getStringExtra(EXTRA_SERVICE);
		fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		// build title
		TitleBarTool titlebar = new TitleBarTool(getWindow());
		titlebar.getLabel().setText(R.string.title_map);
		{
			// Back Button
			titlebar.getLeftButton().setVisibility(View.VISIBLE);
			titlebar.getLeftButton().setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					finish();
				}
			});
		}

		// The map view is built in code with the key from AppConfig and inserted at index 0 of the
		// holder, so it is drawn beneath any siblings already in it.
		mapView = new MapView(this, AppConfig.getGoogleMapApiKey());
		mapView.setLayoutParams(new ViewGroup.LayoutParams(
			  ViewGroup.LayoutParams.FILL_PARENT
			, ViewGroup.LayoutParams.FILL_PARENT
			));
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		
		ViewGroup mapHolder = (ViewGroup)findViewById(R.id.map_list_holder);
		mapHolder.addView(mapView, 0);

		myLocationOverlay = new MyLocationOverlay(this, mapView);
		balloonOverlay = new BalloonOverlay<SpotBalloonItem>(this, mapView);
		balloonOverlay.setOnBalloonTapListener(this);
		// Overlays are drawn in list order, so balloons appear on top of the location marker.
		mapView.getOverlays().add(myLocationOverlay);
		mapView.getOverlays().add(balloonOverlay);

		mapListProgress = findViewById(R.id.map_list_progress);
		
		reloadButton = findViewById(R.id.map_list_reaload);
		reloadButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				reloadButton.setVisibility(View.GONE);
				loadSlider();
			}
		});

		sliderChangeButton = (ImageButton)findViewById(R.id.map_list_slider_change);
		sliderChangeButton.setVisibility(View.INVISIBLE);
		sliderChangeButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Ignores taps until slider data exists, and when there is no next slider.
				if (sliderTool == null || !sliderTool.hasNext()) return;

				// Disabled for the whole flip so a second tap cannot start overlapping animations;
				// showAnim's end listener re-enables it.
				sliderChangeButton.setClickable(false);

				// The slider to show after the flip is captured now, so hideAnim's end listener
				// can set its icon.
				final SliderEntity.Slider nextSlider = sliderTool.getNextSlider(2);
				final int halfWidth = sliderChangeButton.getWidth() / 2;
				final int halfHeight = sliderChangeButton.getHeight() / 2;

				// The flip runs as two 125 ms halves, 250 ms in all: hideAnim ends by swapping the
				// icon and starting showAnim, and showAnim's end advances the slider and
				// re-enables the button.
				final Rotate3dAnimation hideAnim = new Rotate3dAnimation(
						  0f
						, 90f
						, halfWidth
						, halfHeight
						, 0f
						, false
						);
				
				hideAnim.setDuration(125L);
				
				final Rotate3dAnimation showAnim = new Rotate3dAnimation(
						  -90f
						, 0f
						, halfWidth
						, halfHeight
						, 0f
						, false
						);

				showAnim.setDuration(125L);

				hideAnim.setAnimationListener(new DefaultAnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation anim)
					{
						// The icon is swapped between the two halves, after the first rotation has
						// run 0 to 90 and before the second runs -90 to 0.
						sliderChangeButton.setImageResource(
								ServiceResourceManager.getSliderButtonIcon(nextSlider.getId()));
						sliderChangeButton.startAnimation(showAnim);
					}
				});
				
				showAnim.setAnimationListener(new DefaultAnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation anim)
					{
						// The slider only advances after both halves finish.
						sliderTool.showNextSlider();
						sliderChangeButton.setClickable(true);
					}
				});

				sliderChangeButton.startAnimation(hideAnim);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// Runs on the main thread 500 ms after creation: it loads the slider data, then zooms and
		// pans to the position from the intent.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				loadSlider();

				// Missing extras fall back to 0.0, 0.0 and zoom 0. GeoPoint takes microdegrees, so
				// a latitude of 35.5 becomes 35500000.
				double lat = getIntent().getDoubleExtra(EXTRA_LAT, 0.0);
				double lon = getIntent().getDoubleExtra(EXTRA_LON, 0.0);
				int zoom = getIntent().getIntExtra(EXTRA_ZOOM, 0);
				GeoPoint geo = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));

				mapView.getController().setZoom(zoom);
				mapView.getController().animateTo(geo);
			}
		}, 500);						
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Restores the view only after onPause has saved it; on the first resume the delayed task
		// from onPostCreate positions the map instead.
		if (lastPoint != null && lastZoom >= 0)
		{
			mapView.getController().setZoom(lastZoom);
			mapView.getController().setCenter(lastPoint);
		}
		myLocationOverlay.enableMyLocation();
		contentManager.resume();
		mapView.requestLayout();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		lastPoint = mapView.getMapCenter();
		lastZoom = mapView.getZoomLevel();
		mapView.getZoomButtonsController().setVisible(false);
		// Location updates stop while the activity is paused and are turned back on in onResume.
		myLocationOverlay.disableMyLocation();
		contentManager.pause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		contentManager.stop();
	}

	/**
	 * Loads the slider data for serviceId behind a cancellable progress dialog. Cancelling or
	 * failing shows the reload button. Only the first success builds the SliderTool; later
	 * successes from a reload just close the dialog.
	 */
	private void loadSlider()
	{
		contentManager.load(new SliderLoader(serviceId)
		{
			ProgressDialog progress;

			@Override
			public void onContentLoaderSucceed(SliderEntity entity)
			{
				if (progress != null) progress.dismiss();

				if (sliderTool == null)
				{
					// slider setting 
					sliderTool = new SliderTool(
							  getApplicationContext()
							, getWindow()
							, MapListActivity.this
							, entity);
					// Shows the first slider, then sets the button icon to the slider that would
					// come after it.
					sliderTool.showNextSlider();
					sliderChangeButton.setImageResource(
						ServiceResourceManager.getSliderButtonIcon(
								sliderTool.getNextSlider().getId()));
					sliderChangeButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onContentLoaderStart()
			{
				progress = ProgressDialog.show(MapListActivity.this
						, null, getText(R.string.loading_message));
				progress.setCancelable(true);
				final SliderLoader loader = this;
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						// Cancels this specific loader, then offers a retry through the reload
						// button.
						contentManager.cancel(loader);
						// show reaload button.
						reloadButton.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onContentLoaderFailed(Throwable t)
			{
				if (progress != null) progress.dismiss();
				CommonAlert.noInternetAccess(MapListActivity.this);
				// show reaload button.
				reloadButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Called when the user picks a slider value. All pending loads are cancelled before the
	 * thumbnail list for that value's path is requested, so only the newest choice is fetched.
	 */
	public void onSliderChanged(Adapter adapter, int position)
	{
		final SliderEntity.SliderValue value = 
			(SliderEntity.SliderValue)adapter.getItem(position);
		contentManager.cancelAll();
		contentManager.load(new ThumbnailLoader(value.getThumbnailPath())
		{
			public void onContentLoaderSucceed(ThumbnailEntity entity)
			{
				// Each thumbnail becomes one balloon item, and the whole list replaces the
				// overlay's items.
				List<SpotBalloonItem> items = new ArrayList<SpotBalloonItem>();
				for (ThumbnailEntity.Thumbnail t : entity.getThumbnails())
				{
					items.add(new SpotBalloonItem(getApplicationContext()
							, contentManager, new SpotBalloonItem.SpotItem(t)));
				}
				balloonOverlay.setItems(items);
				mapView.invalidate();
				mapView.setEnabled(true);
				// Fades out only if the progress view is still visible, so the animation is not
				// replayed on a view that is already hidden.
				if (mapListProgress.getVisibility() == View.VISIBLE)
				{
					mapListProgress.startAnimation(fadeOutAnimation);
					mapListProgress.setVisibility(View.GONE);
				}
			}

			public void onContentLoaderStart()
			{
				// The map is disabled and the balloons are cleared while loading, so no stale
				// spots stay on screen.
				mapView.setEnabled(false);
				balloonOverlay.setItems(Collections.<SpotBalloonItem>emptyList());
				mapListProgress.startAnimation(fadeInAnimation);
				mapListProgress.setVisibility(View.VISIBLE);
			}

			public void onContentLoaderFailed(Throwable t)
			{
				// On failure the map is enabled again, but the balloon list stays empty because
				// onContentLoaderStart cleared it.
				mapView.setEnabled(true);
				mapListProgress.startAnimation(fadeOutAnimation);
				mapListProgress.setVisibility(View.GONE);
				CommonAlert.loadFailed(MapListActivity.this);
			}
		});
	}

	/**
	 * Loads the tapped balloon's spot behind a cancellable dialog titled with the spot name. A
	 * disabled spot gets a not-found alert. An enabled spot is tracked with its full URL, which is
	 * the base URL plus the spot path, and then opened in SpotActivity with the entity as an
	 * extra.
	 */
	public void onBalloonTap(BalloonItem _item)
	{
		final SpotBalloonItem.SpotItem spot = ((SpotBalloonItem)_item).getSpot();
		contentManager.load(new SpotLoader(spot.getSpotPath())
		{
			ProgressDialog progress;
	
			@Override
			public void onContentLoaderSucceed(SpotEntity entity)
			{
				if (progress != null) progress.dismiss();
				
				if (entity.isEnabled())
				{
					// Open local spot ga_tracker.
					GATool.trackOpenSpot(serviceId, AppConfig.getBaseUrl() + spot.getSpotPath());
					
					Intent intent = new Intent(MapListActivity.this, SpotActivity.class);
					intent.putExtra(SpotActivity.EXTRA_SERVICE, serviceId);
					intent.putExtra(SpotActivity.EXTRA_SPOT, entity);
					startActivity(intent);						
				}
				else CommonAlert.notFoundSpot(MapListActivity.this, entity.getName());
			}
	
			@Override
			public void onContentLoaderStart()
			{
				progress = ProgressDialog.show(MapListActivity.this
						, spot.getName(), getText(R.string.loading_message));
				progress.setCancelable(true);
				final SpotLoader loader = this;
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						contentManager.cancel(loader);
					}
				});
			}
	
			@Override
			public void onContentLoaderFailed(Throwable t)
			{
				if (progress != null) progress.dismiss();
				CommonAlert.loadFailed(MapListActivity.this);
			}
		}, true);
	}
}
