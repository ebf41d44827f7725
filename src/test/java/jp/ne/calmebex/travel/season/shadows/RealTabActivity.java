package jp.ne.calmebex.travel.season.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Empty: TabActivity uses its real TabHost and TabWidget instead of Robolectric's fakes. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
