/*
 * Shows one spot: its name, a swipeable photo flipper with left/right arrows, and a row of
 * nearby-spot buttons. The row starts and ends with a hotel-search link. Title bar buttons toggle
 * a SQLite favorite and open the map and detail screens. The spot arrives as a parcelable
 * SpotEntity in the intent, and displaySpot rebuilds the whole screen from it. When a nearby spot
 * finishes loading, its entity is posted to the Handler, and handleMessage fades the window out,
 * calls displaySpot and fades it back in. All content loads go through one ContentManager, whose
 * start, resume, pause and stop follow the activity lifecycle.
 */
package jp.ne.calmebex.travel.season;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

import jp.ne.calmebex.travel.season.adapter.PhotoAdapter;
import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.app.CommonAlert;
import jp.ne.calmebex.travel.season.app.GATool;
import jp.ne.calmebex.travel.season.app.TitleBarTool;
import jp.ne.calmebex.travel.season.app.content.ContentManager;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;
import jp.ne.calmebex.travel.season.app.content.loader.BitmapLoader;
import jp.ne.calmebex.travel.season.app.content.loader.SpotLoader;
import jp.ne.calmebex.travel.season.db.Favorite;
import jp.ne.calmebex.travel.season.db.SQLite;
import jp.ne.calmebex.travel.season.widget.ViewFlipper;

public class SpotActivity extends Activity implements
		ViewFlipper.OnPositionChangeListener, Callback {
	public static final String EXTRA_SPOT = "extra_spot";
	public static final String EXTRA_SERVICE = "extra_service";

	/**
	 * Built with this activity as its Callback, so every message sent here ends up in
	 * handleMessage.
	 */
	private final Handler handler = new Handler(this);
	/**
	 * Message codes: EVENT_INDICATOR hides the arrows, and EVENT_CHANGE_SPOT replaces the shown
	 * spot with the entity in msg.obj.
	 */
	private final int EVENT_INDICATOR = 100;
	private final int EVENT_CHANGE_SPOT = 200;

	private ContentManager contentManager;
	private SQLite db;
	private TitleBarTool titlebar;
	/**
	 * The spot currently shown. displaySpot replaces it when a nearby spot opens, so the click
	 * handlers read it at click time and act on the new spot.
	 */
	private SpotEntity spotEntity;
	private String serviceId;
	private TextView spotName;
	private View leftIndicator;
	private View rightIndicator;
	private ViewFlipper photoFlipper;
	private ViewGroup relationHolder;

	/**
	 * The arrows and the window transition each get their own pair, because the transition puts a
	 * listener on outAnimation that the arrow fades must not trigger.
	 */
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Animation inAnimation;
	private Animation outAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spot);

		db = new SQLite(this);
		contentManager = new ContentManager(this);
		// Started before displaySpot, which queues the thumbnail and photo loads.
		contentManager.start();

		fadeInAnimation = AnimationUtils
				.loadAnimation(this, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);

		inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		outAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);

		serviceId = getIntent().getStringExtra(EXTRA_SERVICE);
		// displaySpot dereferences this right away, so the intent must carry a spot.
		spotEntity = getIntent().getParcelableExtra(EXTRA_SPOT);

		titlebar = new TitleBarTool(getWindow());
		titlebar.getLeftButton().setVisibility(View.VISIBLE);
		titlebar.getAddButton().setVisibility(View.VISIBLE);
		titlebar.getMapButton().setVisibility(View.VISIBLE);
		titlebar.getDetailButton().setVisibility(View.VISIBLE);

		titlebar.getLeftButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SpotActivity.this.finish();
			}
		});
		titlebar.getAddButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles the favorite, keyed by service id and spot id. If no row exists, a new
				// one is filled from the spot and inserted; if one exists, it is removed.
				// updateFavorite then syncs the button's selected state.
				Favorite fav = db
						.getFavorite(serviceId, spotEntity.getId());
				
				int msgId;
				if (fav == null) {
					fav = new Favorite();
					fav.setServiceId(serviceId);
					fav.setSpotId(spotEntity.getId());
					fav.setSliderId(spotEntity.getSliderId());
					fav.setName(spotEntity.getName());
					fav.setArea(spotEntity.getAreaName());
					fav.setSpotPath(spotEntity.getSpotPath());
					db.insertOrUpdate(fav);
					msgId = R.string.favorite_add_message;
				} else {
					db.removeFavorite(fav.getServiceId(),
							fav.getSpotId());
					msgId = R.string.favorite_del_message;
				}
				SpotActivity.this.updateFavorite();
				Toast.makeText(SpotActivity.this, msgId, Toast.LENGTH_SHORT).show();
			}
		});
		titlebar.getMapButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SpotActivity.this,
						MapSpotDetailActivity.class);
				intent.putExtra(MapSpotDetailActivity.EXTRA_SPOT, spotEntity);
				startActivity(intent);
			}
		});
		titlebar.getDetailButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SpotActivity.this,
						SpotDetailActivity.class);
				intent.putExtra(SpotDetailActivity.EXTRA_SPOT, spotEntity);
				intent.putExtra(SpotDetailActivity.EXTRA_SERVICE, serviceId);
				startActivity(intent);
			}
		});

		spotName = (TextView) findViewById(R.id.spot_name);
		leftIndicator = findViewById(R.id.spot_left_indicator);
		leftIndicator.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photoFlipper.showPrevious();
			}
		});
		rightIndicator = findViewById(R.id.spot_right_indicator);
		rightIndicator.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photoFlipper.showNext();
			}
		});

		// The arrow listeners above refer to photoFlipper before this assignment. That works
		// because they only run on a click, after onCreate has finished.
		photoFlipper = (ViewFlipper) findViewById(R.id.spot_photo_holder);
		photoFlipper.setOnPositionChangeListener(this);
		// Tapping a photo only brings the arrows back for the current position; it does not move
		// the flipper.
		photoFlipper.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Adapter adapter = photoFlipper.getAdapter();
				if (adapter != null) {
					flashIndicator(adapter.getCount(),
							photoFlipper.getCurrentPosition());
				}
			}
		});
		relationHolder = (ViewGroup) findViewById(R.id.spot_relation_holder);

		displaySpot(spotEntity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateFavorite();
		// The arrows are flashed again here because the delayed hide may have run while the screen
		// was away.
		contentManager.resume();

		Adapter adapter = photoFlipper.getAdapter();
		if (adapter != null) {
			flashIndicator(adapter.getCount(), photoFlipper.getCurrentPosition());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		contentManager.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		contentManager.stop();
	}

	/**
	 * Rebuilds the screen for the given spot: name, photo adapter, arrows, favorite state, and the
	 * nearby-spot row.
	 */
	private void displaySpot(final SpotEntity spot) {
		this.spotEntity = spot;
		// The coordinates are captured as finals so the hotel-link click handlers build their URL
		// from this spot.
		final double lat = spotEntity.getLocation().getLatitude();
		final double lng = spotEntity.getLocation().getLongitude();
		
		spotName.setText(spotEntity.getName());
		// Both arrows start hidden, so the onPositionChanged call below fades in whichever ones
		// apply to the first photo.
		leftIndicator.setVisibility(View.INVISIBLE);
		rightIndicator.setVisibility(View.INVISIBLE);

		photoFlipper.setAdapter(new PhotoAdapter(this, contentManager, spotEntity
				.getPhotos()));
		onPositionChanged(photoFlipper.getAdapter(),
				photoFlipper.getCurrentPosition());

		updateFavorite();

		// Old items are cleared before the rebuild. With the two added ends, 3 near spots give 5
		// items.
		relationHolder.removeAllViews();
		LinkedList<SpotEntity.NearSpot> spots = new LinkedList<SpotEntity.NearSpot>(
				spotEntity.getNearSpots());
		// null entries at both ends become hotel search links
		spots.addFirst(null);
		spots.addLast(null);
		for (final SpotEntity.NearSpot nearSpot : spots) {
			// The item is inflated against relationHolder to get its layout params but not
			// attached; addView below attaches it.
			final View view = getLayoutInflater().inflate(
					R.layout.spot_relation_item, relationHolder, false);
			Button button = (Button) view.findViewWithTag("button");
			final TextView name = (TextView) view.findViewWithTag("name");
			final TextView dist = (TextView) view.findViewWithTag("distance");
			final ImageView image = (ImageView) view.findViewWithTag("image");
			final View failed = view.findViewWithTag("failed");
			final View progress = view.findViewWithTag("progress");
			if (nearSpot == null) {
				image.setVisibility(View.VISIBLE);
				failed.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				dist.setVisibility(View.GONE);
				name.setText(R.string.travel_link_name);
				image.setImageResource(R.drawable.bt_yadohotel);
				image.setScaleType(ScaleType.FIT_CENTER);
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						GATool.trackOpenNearSpot(serviceId, spotEntity.getId());
						// The geocode value is latitude, longitude and radius joined by %2C (an
						// encoded comma), with km after the radius.
						Uri uri = Uri.parse("http://hotels.example/hotel/search.html?geocode="
								+ String.valueOf(lat) + "%2C" + String.valueOf(lng) + "%2C"
								+ AppConfig.GetSearchRadius() + "km&from=kyoto_tabikaido_hotelnear_android");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			} else {
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Clicking loads the full spot from its path. The start callback shows a
						// cancelable progress dialog, and cancelling it removes the load from the
						// ContentManager.
						contentManager.load(
								new SpotLoader(nearSpot.getSpotPath()) {
									private ProgressDialog dialog;

									@Override
									public void onContentLoaderFailed(
											Throwable error) {
										if (progress != null) {
											dialog.dismiss();
										}
										CommonAlert.loadFailed(SpotActivity.this);
									}

									@Override
									public void onContentLoaderStart() {
										dialog = ProgressDialog
												.show(
														SpotActivity.this,
														nearSpot.getName(),
														getText(R.string.loading_message));
										dialog.setCancelable(true);
										// The loader is kept in a variable because inside the
										// OnCancelListener below, this refers to the listener.
										final SpotLoader loader = this;
										dialog
												.setOnCancelListener(new OnCancelListener() {
													public void onCancel(
															DialogInterface dialog) {
														contentManager
																.cancel(loader);
													}
												});
									}

									@Override
									public void onContentLoaderSucceed(
											SpotEntity entity) {
										if (progress != null) {
											dialog.dismiss();
										}

										// Only an enabled spot replaces the screen. A disabled one
										// shows an alert with its name instead.
										if (entity.isEnabled()) {
											GATool.trackOpenSpot(serviceId, AppConfig.getBaseUrl()+nearSpot.getSpotPath());
											// Posted through the Handler rather than calling
											// displaySpot here, so the rebuild happens in
											// handleMessage behind the fade-out.
											sendChangeSpotEvent(entity);
										}
										else {
											CommonAlert.notFoundSpot(SpotActivity.this, entity.getName());
										}
									}
								}, true);
					}
				});

				name.setText(nearSpot.getName());
				dist.setText(nearSpot.getDistance());
				image.setVisibility(View.INVISIBLE);
				failed.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.INVISIBLE);

				// Each thumbnail shows the progress view on start, the image on success, and the
				// failed marker on failure; only one is visible at a time after start.
				contentManager.load(new BitmapLoader(nearSpot.getImagePath()) {
					@Override
					public void onContentLoaderSucceed(Bitmap entity) {
						image.setImageBitmap(entity);
						image.setVisibility(View.VISIBLE);
						failed.setVisibility(View.GONE);
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onContentLoaderStart() {
						image.setVisibility(View.INVISIBLE);
						failed.setVisibility(View.INVISIBLE);
						progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onContentLoaderFailed(Throwable error) {
						image.setVisibility(View.INVISIBLE);
						failed.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
					}
				});
			}
			relationHolder.addView(view);
		}
		
		((ViewGroup)relationHolder.getParent()).scrollTo(0, 0);
	}

	private void updateFavorite() {
		// The add button is selected exactly when a favorite row exists for this service and spot.
		Favorite f = db.getFavorite(serviceId, spotEntity.getId());
		titlebar.getAddButton().setSelected(f != null);
	}

	public void onPositionChanged(Adapter adapter, int position) {
		flashIndicator(adapter.getCount(), position);
	}

	/**
	 * Cancels any pending hide, sets each arrow by position, fades in only arrows that were hidden
	 * and now show, then schedules a hide. Example: maxCount 4 gives max 3. Position 0 shows right
	 * only, position 2 shows both, and position 3 shows left only. With maxCount 1, position 0
	 * shows neither.
	 */
	private void flashIndicator(int maxCount, int position) {
		handler.removeMessages(EVENT_INDICATOR);

		leftIndicator.clearAnimation();
		rightIndicator.clearAnimation();

		// The prior visibility is recorded so repeat calls on a shown arrow don't replay its
		// fade-in.
		boolean isLeftInvisibled = leftIndicator.getVisibility() != View.VISIBLE;
		boolean isRightInvisibled = rightIndicator.getVisibility() != View.VISIBLE;

		int max = maxCount - 1;
		if (position > 0 && position < max) {
			leftIndicator.setVisibility(View.VISIBLE);
			rightIndicator.setVisibility(View.VISIBLE);
		} else if (position > 0) {
			leftIndicator.setVisibility(View.VISIBLE);
			rightIndicator.setVisibility(View.INVISIBLE);
		} else if (position < max) {
			leftIndicator.setVisibility(View.INVISIBLE);
			rightIndicator.setVisibility(View.VISIBLE);
		} else {
			leftIndicator.setVisibility(View.INVISIBLE);
			rightIndicator.setVisibility(View.INVISIBLE);
		}
		
		if (isLeftInvisibled && leftIndicator.getVisibility() == View.VISIBLE) {
			leftIndicator.startAnimation(fadeInAnimation);
		}
		if (isRightInvisibled && rightIndicator.getVisibility() == View.VISIBLE) {
			rightIndicator.startAnimation(fadeInAnimation);
		}

		// After 5000 ms, EVENT_INDICATOR fades the arrows out. Each new call pushes this back,
		// because it removes the old message first.
		handler.sendEmptyMessageDelayed(EVENT_INDICATOR, 5000);
	}

	private void sendChangeSpotEvent(SpotEntity spot) {
		Message msg = new Message();
		msg.what = EVENT_CHANGE_SPOT;
		msg.obj = spot;
		handler.sendMessage(msg);
	}

	/**
	 * Always returns true, so the Handler does no further handling of these messages.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case EVENT_INDICATOR: {
			if (leftIndicator.getVisibility() == View.VISIBLE) {
				// The parent keeps drawing a view while it has an animation, so the fade-out plays
				// even though the view turns invisible right away.
				leftIndicator.startAnimation(fadeOutAnimation);
				leftIndicator.setVisibility(View.INVISIBLE);
			}
			if (rightIndicator.getVisibility() == View.VISIBLE) {
				rightIndicator.startAnimation(fadeOutAnimation);
				rightIndicator.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case EVENT_CHANGE_SPOT: {
			final SpotEntity entity = (SpotEntity) msg.obj;
			// Drops pending loads for the outgoing spot before the screen is rebuilt for the new
			// one.
			contentManager.cancelAll();
			
			this.getWindow().getDecorView().startAnimation(outAnimation);
			outAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) { }
				public void onAnimationRepeat(Animation animation) { }
				// The rebuild waits until the window has fully faded out, then fades the new
				// content in.
				public void onAnimationEnd(Animation animation) {
					displaySpot(entity);
					getWindow().getDecorView().startAnimation(inAnimation);
				}
			});
			
			break;
		}
		}

		return true;
	}
}
