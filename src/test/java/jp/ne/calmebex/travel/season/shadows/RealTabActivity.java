package jp.ne.calmebex.travel.season.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Lets TabActivity use its real TabHost and TabWidget instead of Robolectric's fakes. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowTabActivity {
	@RealObject
	private TabActivity real;

	@Implementation
	@Override
	protected TabHost getTabHost() {
		return reflector(Real.class, real).getTabHost();
	}

	@Implementation
	@Override
	protected TabWidget getTabWidget() {
		return reflector(Real.class, real).getTabWidget();
	}

	@ForType(TabActivity.class)
	interface Real {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}
}
