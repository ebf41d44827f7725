package jp.ne.calmebex.travel.season.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** A child activity's finish runs the real code, which hands it to its parent's finishFromChild. */
@Implements(Activity.class)
public class ChildFinishingActivity extends ShadowActivity {
	@Implementation
	@Override
	protected void finish() {
		super.finish();
		if (getParent() != null) {
			reflector(Real.class, realActivity).finish();
		}
	}

	@ForType(Activity.class)
	interface Real {
		@Direct
		void finish();
	}
}
