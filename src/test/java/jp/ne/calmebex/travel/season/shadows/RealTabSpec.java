package jp.ne.calmebex.travel.season.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Empty: the real TabSpec code runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
