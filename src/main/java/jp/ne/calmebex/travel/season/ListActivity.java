/*
 * Shows the list tab. A slider configuration is loaded for the service and handed to SliderTool,
 * and this activity serves as the listener for slider changes. Each selected slider value maps to
 * a grid of thumbnails, shown in a paged ViewFlipper with a page indicator. changeThumbnail loads
 * a ThumbnailEntity the first time a value is seen, caches the resulting ThumbAdapter, and reuses
 * it afterwards. Tapping a thumbnail loads that spot and opens SpotActivity. While loads run, the
 * grid holder and the progress view swap visibility with fades, and the reload button appears
 * after a slider load is cancelled or fails.
 */
package jp.ne.calmebex.travel.season;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;

import java.util.HashMap;
import java.util.Map;

import jp.ne.calmebex.travel.season.adapter.ThumbAdapter;
import jp.ne.calmebex.travel.season.anim.DefaultAnimationListener;
import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.app.CommonAlert;
import jp.ne.calmebex.travel.season.app.GATool;
import jp.ne.calmebex.travel.season.app.PageControllTool;
import jp.ne.calmebex.travel.season.app.SliderTool;
import jp.ne.calmebex.travel.season.app.content.ContentManager;
import jp.ne.calmebex.travel.season.app.content.entity.SliderEntity;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;
import jp.ne.calmebex.travel.season.app.content.entity.ThumbnailEntity;
import jp.ne.calmebex.travel.season.app.content.loader.SliderLoader;
import jp.ne.calmebex.travel.season.app.content.loader.SpotLoader;
import jp.ne.calmebex.travel.season.app.content.loader.ThumbnailLoader;
import jp.ne.calmebex.travel.season.widget.SliderWidget;
import jp.ne.calmebex.travel.season.widget.ViewFlipper;

/**
 * 一覧タブの画面表示を行います.
 */
public class ListActivity extends Activity
        implements SliderWidget.OnSliderChangeListener, ThumbAdapter.OnThumbnailClickListener {
    /**
     * Each animation is loaded once and reused. Listeners are reassigned on these shared objects,
     * so each use sets or clears its listener before the animation starts.
     */
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private Animation slideOutBottomAnimation;
    private ViewFlipper viewFlipper;
    private PageControllTool pageControllTool;
    private SliderTool sliderTool;
    private View holderView;
    private View progressView;
    private View reloadButton;
    private String serviceId;
    private ContentManager contentManager;

    /**
     * The map is keyed by SliderValue, so lookups rely on that type's equals and hashCode. Entries
     * are only ever added, and they last as long as the activity.
     */
    private final Map<SliderEntity.SliderValue, ThumbAdapter> thumbnailAdapterCache = new HashMap<SliderEntity.SliderValue, ThumbAdapter>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        // サービスを選択します.
        serviceId = "11";

        // ページ切替ボタンを表示します.
        pageControllTool = new PageControllTool(this, getWindow());
        // The prev and next buttons page the flipper, and the flipper's position listener then
        // updates the indicator, which keeps the two in step.
        pageControllTool.setOnPageControllListener(new PageControllTool.OnPageControllListener() {
            @Override
            public void onPageControllPrevClicked() {
                viewFlipper.showPrevious();
            }

            @Override
            public void onPageControllNextClicked() {
                viewFlipper.showNext();
            }
        });

        contentManager = new ContentManager(this);
        contentManager.start();

        // アニメーションリソースをロードします.
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        slideOutBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slider_change);

        // サムネイル一覧を表示します.
        holderView = findViewById(R.id.list_grid_holder);
        viewFlipper = (ViewFlipper) findViewById(R.id.list_grid);
        viewFlipper.setOnPositionChangeListener(new ViewFlipper.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Adapter adapter, int position) {
                pageControllTool.setCurrentPosition(position);
            }
        });
        progressView = findViewById(R.id.list_progress);
        reloadButton = findViewById(R.id.list_reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before the retry, and the cancel or failure path of the
                // load shows it again.
                reloadButton.setVisibility(View.GONE);
                loadSlider();
            }
        });

        loadSlider();
    }

    @Override
    protected void onPause() {
        super.onPause();
        contentManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentManager.resume();
    }

    @Override
    protected void onDestroy() {
        contentManager.stop();
        super.onDestroy();
    }

    /**
     * スライダーの設定ロードを行います.
     */
    private void loadSlider() {
        // Every call starts a new slider load, so on a retry a SliderTool may already exist.
        contentManager.load(new SliderLoader(serviceId) {
            ProgressDialog progress;

            @Override
            public void onContentLoaderStart() {
                progress = ProgressDialog.show(ListActivity.this, null, ListActivity.this.getText(R.string.loading_message));
                progress.setCancelable(true);

                final SliderLoader loader = this;
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface listener) {
                        contentManager.cancel(loader);
                        // Cancelling also brings back the reload button so the user can try again.
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onContentLoaderSucceed(SliderEntity entity) {
                if (progress != null) progress.dismiss();
                // SliderTool is built only on the first successful load, and later successes leave
                // the existing one in place. showNextSlider starts the display.
                if (sliderTool == null) {
                    sliderTool = new SliderTool(getApplicationContext(), getWindow(), ListActivity.this, entity);
                    sliderTool.showNextSlider();
                }
            }

            @Override
            public void onContentLoaderFailed(Throwable error) {
                if (progress != null) progress.dismiss();
                // Any failure here is reported as having no internet access.
                CommonAlert.noInternetAccess(ListActivity.this);
                reloadButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSliderChanged(Adapter adapter, int position) {
        // The slider adapter's items are SliderValue objects, and the cast would fail on any other
        // item type.
        changeThumbnail((SliderEntity.SliderValue) adapter.getItem(position));
    }

    @Override
    public void onThumbnailClicked(final ThumbnailEntity.Thumbnail thumb) {
        contentManager.load(new SpotLoader(thumb.getSpotPath()) {
            ProgressDialog progress;

            @Override
            public void onContentLoaderStart() {
                progress = ProgressDialog.show(ListActivity.this, thumb.getSpotName(), ListActivity.this.getText(R.string.loading_message));
                progress.setCancelable(true);

                final SpotLoader loader = this;
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface listener) {
                        contentManager.cancel(loader);
                    }
                });
            }

            @Override
            public void onContentLoaderSucceed(SpotEntity entity) {
                if (progress != null) progress.dismiss();
                if (entity.isEnabled()) {
                    // The tracked URL is the base URL joined with the thumbnail's relative spot
                    // path.
                    GATool.trackOpenSpot(serviceId, AppConfig.getBaseUrl() +thumb.getSpotPath());
                    Intent intent = new Intent(ListActivity.this, SpotActivity.class);
                    intent.putExtra(SpotActivity.EXTRA_SERVICE, serviceId);
                    intent.putExtra(SpotActivity.EXTRA_SPOT, entity);
                    startActivity(intent);
                }
                else {
                    CommonAlert.notFoundSpot(ListActivity.this, entity.getName());
                }
            }

            @Override
            public void onContentLoaderFailed(Throwable error) {
                if (progress != null) progress.dismiss();
                CommonAlert.loadFailed(ListActivity.this);
            }
        }, true);
    }

    @Override
    public void onSliderChangeClicked() {
        // コンテンツの読み込みをキャンセルします.
        contentManager.cancelAll();

        // The listener is set again on the shared animation each time. When the slide-out ends,
        // the progress view appears and the next slider is shown.
        slideOutBottomAnimation.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.VISIBLE);
                sliderTool.showNextSlider();
            }
        });
        holderView.startAnimation(slideOutBottomAnimation);
        // The holder is made invisible right after the animation starts, so the grid stays hidden
        // once the slide-out finishes.
        holderView.setVisibility(View.INVISIBLE);
    }

    /**
     * There are three cases. With no cached adapter, the thumbnails are loaded. With a cached
     * adapter that is not current, the grid is swapped with a fade. With the current adapter, the
     * code only makes sure the grid is visible.
     */
    private void changeThumbnail(final SliderEntity.SliderValue value) {
        ThumbAdapter adapter = thumbnailAdapterCache.get(value);
        if (adapter == null) {
            // コンテンツの読み込みをキャンセルします.
            contentManager.cancelAll();

            // スライダーに対応したサムネイルの読込を行います.
            contentManager.load(new ThumbnailLoader(value.getThumbnailPath()) {
                @Override
                public void onContentLoaderStart() {
                    if (holderView.getVisibility() == View.VISIBLE) {
                        // The listener is cleared because the shared fade-out may still carry the
                        // swap listener from the cached branch, which would set that branch's
                        // adapter when the animation ends.
                        fadeOutAnimation.setAnimationListener(null);
                        holderView.startAnimation(fadeOutAnimation);
                        holderView.setVisibility(View.INVISIBLE);
                    }
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onContentLoaderSucceed(ThumbnailEntity entity) {
                    // The next slider is passed only when SliderTool has one; otherwise null is
                    // passed.
                    SliderEntity.Slider nextSlider = null;
                    if (sliderTool.hasNext()) {
                        nextSlider = sliderTool.getNextSlider();
                    }
                    ThumbAdapter adapter = new ThumbAdapter(getApplicationContext(), contentManager, entity, nextSlider);
                    adapter.setOnThumbnailClickListener(ListActivity.this);
                    // The adapter is cached before it is shown, so returning to this value reuses
                    // it without loading again.
                    thumbnailAdapterCache.put(value, adapter);

                    // The indicator's maximum is taken from the adapter's count before the flipper
                    // receives that adapter.
                    pageControllTool.setMaxCount(adapter.getCount());
                    viewFlipper.setAdapter(adapter);
                    progressView.setVisibility(View.GONE);
                    holderView.setVisibility(View.VISIBLE);
                    holderView.startAnimation(fadeInAnimation);
                }

                @Override
                public void onContentLoaderFailed(Throwable error) {
                    // Nothing is cached on failure, so selecting the same value again retries the
                    // load.
                    holderView.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.GONE);
                    CommonAlert.loadFailed(ListActivity.this);
                }
            });
        }
        else if (viewFlipper.getAdapter() != adapter) {
            // The adapter is cached but not shown, so the progress view appears while the old grid
            // fades out.
            progressView.setVisibility(View.VISIBLE);
            if (holderView.getVisibility() == View.VISIBLE) {

                fadeOutAnimation.setAnimationListener(new DefaultAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The swap happens only after the fade-out ends, so the old page
                        // disappears before the new content fades in.
                        pageControllTool.setMaxCount(adapter.getCount());
                        viewFlipper.setAdapter(adapter);
                        progressView.setVisibility(View.GONE);
                        holderView.setVisibility(View.VISIBLE);
                        holderView.startAnimation(fadeInAnimation);
                    }
                });

                holderView.startAnimation(fadeOutAnimation);
            }
            else {
                fadeInAnimation.setAnimationListener(null);

                pageControllTool.setMaxCount(adapter.getCount());
                viewFlipper.setAdapter(adapter);
                progressView.setVisibility(View.GONE);
                holderView.setVisibility(View.VISIBLE);
                holderView.startAnimation(fadeInAnimation);
            }
        } 
        else {
            // The adapter is already current, so the grid fades in only if it is hidden, for
            // example after the slide-out in onSliderChangeClicked.
            if (holderView.getVisibility() != View.VISIBLE) {
                holderView.startAnimation(fadeInAnimation);
            }
            viewFlipper.setAdapter(adapter);
            holderView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }
}
