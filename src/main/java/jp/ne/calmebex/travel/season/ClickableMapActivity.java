/*
 * Shows a bundled HTML map from the app's assets in a WebView with JavaScript enabled, and exposes
 * a bridge object so script on the page can report a clicked point. Each report hands latitude,
 * longitude and zoom, together with the selected service id, to MapListActivity. The bridge
 * re-posts the work through a handler so that the new activity is started from the main thread
 * rather than from the WebView's JavaScript thread.
 */
package jp.ne.calmebex.travel.season;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import jp.ne.calmebex.travel.season.app.TitleBarTool;

public class ClickableMapActivity extends Activity {
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    private final Handler handler = new Handler();
    private WebView webView;
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clickable_map);

        // サービスを選択します.
        serviceId = "11";

        // タイトルバーの設定です.
        TitleBarTool titleBar = new TitleBarTool(getWindow());
        titleBar.getLabel().setText(R.string.title_clickable_map);

        // ウェブの表示を設定します.
        webView = (WebView) findViewById(R.id.clickable_map_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the methods of JavaScriptInterface through the global name
        // "Android".
        webView.addJavascriptInterface(new JavaScriptInterface(), "Android");

        showMap(serviceId);
    }

    private void showMap(String serviceId) {
        webView.loadUrl(String.format("file:///android_asset/map/%s/index.html", serviceId));
    }

    /**
     * JavaScriptからの呼び出しを処理します.
     */
    private class JavaScriptInterface {

        /**
         * The parameters are final so the posted Runnable can capture them.
         */
        public void onMapClicked(final double lat, final double lon, final int zoom) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), MapListActivity.class);
                    intent.putExtra(MapListActivity.EXTRA_SERVICE, serviceId);
                    intent.putExtra(MapListActivity.EXTRA_LAT, lat);
                    intent.putExtra(MapListActivity.EXTRA_LON, lon);
                    intent.putExtra(MapListActivity.EXTRA_ZOOM, zoom);
                    startActivity(intent);
                }
            });
        }
    }
}
