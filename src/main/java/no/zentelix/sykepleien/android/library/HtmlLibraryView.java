/*
 * WebView that hosts the bundled HTML library page. The constructor injects helpers and sets
 * viewport and zoom options. onFinishInflate installs the script bridge, loads the page and routes
 * link clicks. The WebViewClient blocks URIs that cannot be resolved and offers the rest to the
 * external intent handler. The WebView itself loads only the URIs that handler declines.
 */
package no.zentelix.sykepleien.android.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.jsapi.LibraryApiMediator;
import no.zentelix.sykepleien.android.utils.ExternalIntentHandler;
import no.zentelix.sykepleien.android.utils.NetworkUtils;
import no.zentelix.sykepleien.android.utils.UriUtils;
import no.zentelix.sykepleien.android.web.DpsWebChromeClient;
import no.zentelix.sykepleien.android.web.WebViewUtils;

public class HtmlLibraryView extends WebView {
	@Inject WebViewUtils _webViewUtils;
	@Inject NetworkUtils _networkUtils;
	@Inject ExternalIntentHandler _externalIntentHandler;

    @SuppressLint("NewApi")
	public HtmlLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        _webViewUtils.applyViewerConfig(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        	getSettings().setAllowUniversalAccessFromFileURLs(true);
		// Together with the wide viewport, this fits the page to the view's width when it loads.
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		getSettings().setDisplayZoomControls(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
		addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
		loadUrl("file:///android_asset/library/index.html");
		
		setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		setLongClickable(false);
		
		 setWebViewClient(new WebViewClient() {
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load errors are only logged; the page stays as the WebView left it.
				DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
	        }
	        
	        @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels the load, so a URI that cannot be resolved goes nowhere.
				if(!UriUtils.isResolvableUri(Uri.parse(url), _networkUtils))
				{
					DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
					return true;
				}
				
				boolean handled = _externalIntentHandler.handleUri(Uri.parse(url));
				
				if (!handled) {
					// Not handled externally, so let the WebView load the URL itself
					DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
					return false;
				}
				
				// The external handler took the URI, so the WebView must not load it as well.
				return true;
			}
	     });

        DpsWebChromeClient dpsWebChromeClient = new DpsWebChromeClient();
        // Lets the library page show JavaScript alerts.
        dpsWebChromeClient.setJsAlertsEnabled(true);
        setWebChromeClient(dpsWebChromeClient);
    }
}
