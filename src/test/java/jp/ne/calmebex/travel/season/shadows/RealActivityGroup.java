package jp.ne.calmebex.travel.season.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Empty: the real ActivityGroup code runs over its LocalActivityManager. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ChildFinishingActivity {
}
