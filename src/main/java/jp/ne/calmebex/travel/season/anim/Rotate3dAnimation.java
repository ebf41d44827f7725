/*
 * Builds the per-frame matrix for a turn about a vertical axis combined with a move along the
 * depth axis. The angle and the depth both follow the interpolated time. The result is shifted so
 * that the turn pivots on the given centre point rather than on the view's origin.
 */
package jp.ne.calmebex.travel.season.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * (centerX, centerY) を通る Y 軸まわりにビューを回転させるアニメーションです.
 * depthZ だけ奥へ移動し、reverse が true なら奥へ遠ざかり、false なら手前へ戻ります.
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	/**
	 * Created in initialize, so applyTransformation depends on initialize having run first; the
	 * framework calls it before the first frame.
	 */
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the two angles: for example, with fromDegrees 0, toDegrees 90 and time
		// 0.5, the view is turned 45 degrees.
		final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		final Matrix matrix = t.getMatrix();

		// The one Camera is reused every frame, so save and restore keep each frame's translate
		// and rotate from piling onto the previous ones.
		camera.save();
		// With depthZ 300 the depth runs 0 to 300 when reverse is true and 300 to 0 when it is
		// false, so the view ends far away or back at rest.
		camera.translate(0f, 0f, reverse ? depthZ * interpolatedTime : depthZ * (1f - interpolatedTime));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// 回転の中心をビューの中心に合わせます.
		matrix.preTranslate(-centerX, -centerY);
		// The pre-translate moves the centre to the origin before the camera transform, and this
		// post-translate moves it back afterwards.
		matrix.postTranslate(centerX, centerY);
	}
}
