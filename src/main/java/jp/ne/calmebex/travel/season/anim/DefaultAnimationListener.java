/*
 * Implements all three AnimationListener callbacks as empty bodies, so an anonymous subclass can
 * override only the callback it needs and still be passed wherever a listener is required.
 */
package jp.ne.calmebex.travel.season.anim;

import android.view.animation.Animation;

/**
 * 何もしない AnimationListener です. 必要なメソッドだけをオーバーライドして使います.
 */
public class DefaultAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
