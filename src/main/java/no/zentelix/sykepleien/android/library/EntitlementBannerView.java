/*
 * WebView that shows the bundled banner page together with the library script bridge. It is
 * injected and configured in its constructor and finishes its setup once inflation completes. It
 * consumes long presses and move and scroll touches, so the banner stays fixed.
 */
package no.zentelix.sykepleien.android.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.jsapi.LibraryApiMediator;
import no.zentelix.sykepleien.android.web.DpsWebChromeClient;
import no.zentelix.sykepleien.android.web.WebViewUtils;

public class EntitlementBannerView extends WebView {
	@Inject WebViewUtils _webViewUtils;

    public EntitlementBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        _webViewUtils.applyViewerConfig(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
		// Registered before loadUrl so that the page loaded next can reach the bridge under this
		// name.
		addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
		loadUrl("file:///android_asset/banner/index.html");
		
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		
		// Returning true consumes the long press, so the WebView's own long-press handling does
		// not run.
		setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		setLongClickable(false);
		
		setWebChromeClient(new DpsWebChromeClient());
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swallow move and scroll events so the banner can't be scrolled; other events still reach the WebView
		if (event.getAction()==MotionEvent.ACTION_MOVE || event.getAction()==MotionEvent.ACTION_SCROLL)
			return true;
		else
			super.onTouchEvent(event);
		// Every event reports as handled, including the move and scroll events that never reach
		// the WebView.
		return true;
	}
}
