/*
 * Stand-in for the device maps add-on (com.google.android.maps): not the real library and no
 * map renderer. It draws a plain background and the overlays on a Web Mercator projection so the
 * app's map screens run under Robolectric. See README.md, "Stand-ins".
 */
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
