/*
 * Shows a fixed web page in a WebView with back, forward, reload and stop buttons, and hands
 * travel links to a separate app instead of loading them. Four flags drive the lifecycle:
 * firstLoad stays set until the starting page finishes with no stop and no error, receivedError
 * marks an error text being shown, stopLoading marks a load cut short by onStop, and canceled
 * records a user cancel of the loading dialog. The loading dialog appears only while firstLoad is
 * set. firstLoad and canceled survive recreation through the saved-state bundle, together with the
 * WebView's own saved state.
 */
package jp.ne.calmebex.travel.season;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ne.calmebex.travel.season.app.TitleBarTool;
import jp.ne.calmebex.travel.season.app.TravelLinkTool;

public class TopicActivity extends Activity {
	public static final String SAVED_KEY_FIRST_LOAD = "firstLoad";
	public static final String SAVED_KEY_CANCEL = "canceled";

	public static final String SAVED_KEY_WEB_VIEW = "webView";

	private WebView webView;
	private View backButton;
	private View forwardButton;
	private View reloadButton;
	private View stopButton;

	private boolean firstLoad = false;
	private boolean receivedError = false;
	private boolean canceled = false;
	private boolean stopLoading = false;

	/**
	 * The starting page, loaded on a fresh start and again whenever the first load has not
	 * completed.
	 */
	private final String requestURL = "http://travel-info.example/smartphone-apps/tabikaido_kyoto/";

	private ProcessingDialog processingDialog = null;

	private String serviceId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic);

		// Passed to TravelLinkTool.startTravelApp when a travel link is tapped.
		serviceId = "11";

		/**************************************************
		 * Title bar
		 **************************************************/
		new TitleBarTool(getWindow()).getLabel().setText(R.string.title_topic);

		webView = (WebView)findViewById(R.id.webview);
		webView.setWebChromeClient(new WebChromeClient(){
		});

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A travel link starts the travel app instead of loading in this view.
                if (TravelLinkTool.isTravelLink(Uri.parse(url))) {
                    // Returning true tells the WebView not to load this URL itself.
                    TravelLinkTool.startTravelApp(TopicActivity.this, serviceId);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new page clears an earlier error. The error text, loaded without a base URL,
                // starts as about:blank and keeps it.
                if(!"about:blank".equals(url)) {
                    receivedError = false;
                }

                // The dialog only covers the first load; later navigations show no dialog.
                if(firstLoad) {
                    showLoadingView();
                }

                // backButton and the other buttons are assigned further down in onCreate, but
                // these callbacks only fire once a load is under way, and that load starts at the
                // end of onCreate after the fields are set.
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
                stopButton.setEnabled(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the first load, a later page that finishes cleanly clears a user cancel.
                if(!firstLoad && !stopLoading && !receivedError && canceled) {
                    canceled = false;
                }

                // A stopped or failed first load leaves firstLoad set, so onResume or a recreated
                // activity loads the page again; e.g. onStop during loading sets stopLoading, this
                // check fails, and the next onResume clicks reload.
                if(firstLoad && !stopLoading && !receivedError) {
                	firstLoad = false;
                }

                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
                stopButton.setEnabled(false);

                hideLoadingView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only errors during the first load replace the page with the error description as
                // plain text; later errors only update the buttons.
                if(firstLoad) {
                    receivedError = true;
                    view.loadDataWithBaseURL(
                            null,
                            description,
                            "text/plain",
                            "UTF-8",
                            null
                    );
                }



                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
                stopButton.setEnabled(false);
            }

        });

		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				webView.goBack();
			}
		});

		forwardButton = findViewById(R.id.forward);
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				webView.goForward();
			}
		});

		reloadButton = findViewById(R.id.reload);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				webView.reload();
			}
		});

		stopButton = findViewById(R.id.stop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				webView.stopLoading();
			}
		});

	    processingDialog = new ProcessingDialog(this);
	    // Cancelling stops the load without setting stopLoading, so onResume does not retry it;
	    // canceled records the cancel instead.
	    processingDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.stopLoading();
                hideLoadingView();
                canceled = true;
            }

        });

        //WebView設定
        webView.getSettings().setJavaScriptEnabled(true);

		if(savedInstanceState == null) {
		    firstLoad = true;
			webView.loadUrl(requestURL);
		} else {
		    // Missing keys default to true, so a bundle without them makes the page load from
		    // scratch.
		    firstLoad = savedInstanceState.getBoolean(SAVED_KEY_FIRST_LOAD, true);
		    canceled = savedInstanceState.getBoolean(SAVED_KEY_CANCEL, true);
		    if(firstLoad) {
		        webView.loadUrl(requestURL);
		    }
		    else {
		        // After a completed first load, the WebView's saved back/forward state is restored
		        // instead of loading again.
		        webView.restoreState(savedInstanceState.getBundle(SAVED_KEY_WEB_VIEW));

		    }
		}
	}

	private void showLoadingView() {
	    processingDialog.show("\ufffd\u01c2\u074d\ufffd\ufffd\u0752\ufffd...");
	}

    private void hideLoadingView() {
        processingDialog.hide();
    }

    /**
     * Marks the stop so onPageFinished keeps firstLoad set and onResume can retry.
     */
    private void stopLoading() {
        stopLoading = true;
        webView.stopLoading();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_KEY_FIRST_LOAD, firstLoad);
		outState.putBoolean(SAVED_KEY_CANCEL, canceled);
		Bundle bundle = new Bundle();
		// The WebView state is nested in its own bundle under SAVED_KEY_WEB_VIEW for restoreState
		// in onCreate.
		webView.saveState(bundle);
		outState.putBundle(SAVED_KEY_WEB_VIEW, bundle);
	}

    @Override
    protected void onResume() {
        super.onResume();

        processingDialog.setActive(true);

        // Retries a first load that onStop interrupted; performClick runs the reload button's
        // listener, which calls webView.reload().
        if(firstLoad && stopLoading) {
            reloadButton.performClick();
        }
        // Cleared on every resume, so the flag only covers the time between onStop and the next
        // onResume.
        stopLoading = false;

    }

    @Override
    protected void onPause() {
        super.onPause();

        processingDialog.setActive(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop of the activity halts loading; onResume decides whether to retry.
        stopLoading();
    }
}
