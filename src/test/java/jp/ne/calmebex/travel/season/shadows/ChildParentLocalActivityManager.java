/*
 * Robolectric shadow for LocalActivityManager. Its startActivity runs the platform's own method
 * and reads the manager's private mParent field. It then sets that activity as the parent on the
 * started child's shadow, so the child's getParent returns the hosting group. The window is
 * returned unchanged, and no parent is set when no activity is recorded under the id.
 */
package jp.ne.calmebex.travel.season.shadows;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Runs the real startActivity, then tells the child's shadow who its parent is. */
@Implements(LocalActivityManager.class)
public class ChildParentLocalActivityManager {
	@RealObject
	private LocalActivityManager real;

	@Implementation
	public Window startActivity(String id, Intent intent) {
		final Real r = reflector(Real.class, real);
		final Window window = r.startActivity(id, intent);
		final Activity child = real.getActivity(id);
		if (child != null) {
			shadowOf(child).setParent(r.getParent());
		}
		return window;
	}

	@ForType(LocalActivityManager.class)
	interface Real {
		@Direct
		Window startActivity(String id, Intent intent);

		@Accessor("mParent")
		Activity getParent();
	}
}
