/*
 * Switches between slider strips in the window, animating the old strip out and the new one in,
 * and relays selection changes to the caller's listener. Each Slider gets one cached SliderAdapter
 * plus its last position, so a returning slider keeps its loaded images and position. While the
 * show animation runs, selection events are held in pendingItem. Only the latest event is
 * delivered afterwards, through the handler.
 */
package jp.ne.calmebex.travel.season.app;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;

import java.util.HashMap;
import java.util.Map;

import jp.ne.calmebex.travel.season.R;
import jp.ne.calmebex.travel.season.adapter.SliderAdapter;
import jp.ne.calmebex.travel.season.anim.DefaultAnimationListener;
import jp.ne.calmebex.travel.season.app.content.entity.SliderEntity;
import jp.ne.calmebex.travel.season.app.content.entity.SliderEntity.Slider;
import jp.ne.calmebex.travel.season.widget.SliderWidget;
import jp.ne.calmebex.travel.season.widget.SliderWidget.OnSliderChangeListener;

/**
 * スライダー表示を制御するクラスです
 * 
 */
public class SliderTool implements OnSliderChangeListener {
	private final View sliderHolder;
	private final SliderWidget sliderWidget;
	private final Animation hideAnimation;
	private final Animation showAnimation;
	private final Map<Slider, AdapterHolder> cache = new HashMap<SliderEntity.Slider, SliderTool.AdapterHolder>();
	/**
	 * Created on the constructing thread, so runnables posted to it run on that thread's looper.
	 */
	private final Handler handler = new Handler();
	private final SliderEntity sliderEntity;
	private final Context context;
	private final OnSliderChangeListener listener;

	/**
	 * Both this flag and pendingItem are guarded by this object's monitor.
	 */
	private boolean isAnimating = false;
	private PendingItem pendingItem = null;

	private Slider currentSlider;

	public SliderTool(Context context, Window window, OnSliderChangeListener listener, SliderEntity sliderEntity) {
		// Adapters built later receive the application context rather than the context passed in.
		this.context = context.getApplicationContext();
		this.listener = listener;
		View view = window.getDecorView();

		sliderHolder = view.findViewById(R.id.slider_holder);
		sliderWidget = (SliderWidget) view.findViewById(R.id.slider);
		sliderWidget.setOnSliderChangeListener(this);
		sliderWidget.setSelectedFrameResource(R.drawable.slider_selected_frame);

		this.sliderEntity = sliderEntity;

		this.hideAnimation = AnimationUtils.loadAnimation(context, R.anim.slider_out);
		this.showAnimation = AnimationUtils.loadAnimation(context, R.anim.slider_in);
	}

	public void showNextSlider() {
		if (sliderEntity.hasNext()) {
			// Adapter オブジェクトをキャッシュしておくことで画像のロード状態を保持します
			final Slider next = sliderEntity.nextSlider(true);
			AdapterHolder holder = cache.get(next);
			if (holder == null) {
				holder = new AdapterHolder();
				holder.adapter = new SliderAdapter(context, next);
				holder.lastPos = 0;
				cache.put(next, holder);
			}

			// アニメーションの開始を宣言し、もしアニメーションの開始前にタップしていた場合は遅れてそのイベントを発行します。最後のアニメーションを表示するために途中のタップは無視
			synchronized (this) {
				isAnimating = true;
			}
			// The listener is replaced on every call, so only the latest one handles the end of a
			// show animation.
			showAnimation.setAnimationListener(new DefaultAnimationListener() {
				@Override
				public void onAnimationEnd(Animation anim) {
					synchronized (SliderTool.this) {
						isAnimating = false;
						// The deferred event is posted to the handler instead of being called
						// directly inside the lock.
						if (pendingItem != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSliderChanged(pendingItem.adapter, pendingItem.pos);
									pendingItem = null;
								}
							});
						}
					}
				}
			});

			// Adapter が異なる場合は HideAnimation を開始、イベントリスナの変更で ShowAnimate を開始するので何もイベントリスナを設定しません
			final Adapter current = sliderWidget.getAdapter();
			// On the first call nothing is showing yet, so the new adapter is attached and only
			// the show animation plays.
			if (current == null) {
				sliderWidget.setAdapter(holder.adapter);
				sliderHolder.startAnimation(showAnimation);
				sliderHolder.setVisibility(View.VISIBLE);
			} else if (current != holder.adapter) {
				// Saves the outgoing slider's position in its cache entry before the widget
				// switches adapters. currentSlider is set here because an earlier call attached
				// the current adapter and assigned it.
				cache.get(currentSlider).lastPos = sliderWidget.getCurrentPosition();
				final SliderAdapter a = holder.adapter;
				final int lastPos = holder.lastPos;
				hideAnimation.setAnimationListener(new DefaultAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// The adapter swap and position restore wait until the old strip is fully
						// hidden; then the show animation starts.
						sliderWidget.setAdapter(a);
						sliderWidget.setCurrentPosition(lastPos);
						sliderHolder.startAnimation(showAnimation);
						sliderHolder.setVisibility(View.VISIBLE);
					}
				});
				sliderHolder.startAnimation(hideAnimation);
			}
			// Updated on every call that advanced, so getCurrentSlider reflects the slider just
			// requested.
			currentSlider = next;
		}
	}

	/**
	 * 次のスライダーがあるかどうか
	 * 
	 * @return 次のスライダーがある場合は true
	 */
	public boolean hasNext() {
		return sliderEntity.hasNext();
	}

	/**
	 * カレントのスライダーを取得します
	 * 
	 * @return 現在のスライダー
	 */
	public Slider getCurrentSlider() {
		return currentSlider;
	}

	/**
	 * 次のスライダーを取得します
	 * 
	 * @return 次のスライダー
	 */
	public Slider getNextSlider() {
		// Passes false where showNextSlider passes true, and returns the slider without showing
		// it.
		return sliderEntity.nextSlider(false);
	}

	/**
	 * 指定番目のスライダーを取得します
	 * 
	 * @return 次のスライダー
	 */
	public Slider getNextSlider(int num) {
		return sliderEntity.nextSlider(num, false);
	}

	@Override
	public void onSliderChanged(Adapter adapter, int pos) {
		synchronized (this) {
			// During the animation each new event overwrites the previous one. For example, taps
			// at positions 2 then 4 deliver only (adapter, 4) once the animation ends.
			if (isAnimating) {
				pendingItem = new PendingItem();
				pendingItem.adapter = adapter;
				pendingItem.pos = pos;
				return;
			}
		}
		// Called outside the synchronized block, so the listener's work does not hold this
		// monitor.
		listener.onSliderChanged(adapter, pos);
	}

	/**
	 * Adapterとその最後の位置を保存するためのクラス
	 * 
	 */
	private static class AdapterHolder {
		SliderAdapter adapter;
		int lastPos = 0;
	}

	/**
	 * {@link SliderTool#onSliderChanged(Adapter, int)} が呼び出されたがアニメーションのため遅延させる場合に保存するためのクラス
	 * 
	 */
	private static class PendingItem {
		Adapter adapter;
		int pos;
	}
}
