package no.zentelix.sykepleien.android.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

/**
 * Shows a page's JavaScript alerts only when they are enabled; they are off by default.
 */
public class DpsWebChromeClient extends WebChromeClient
{
    private boolean _jsAlertsEnabled = false;

    public void setJsAlertsEnabled(boolean jsAlertsEnabled)
    {
        _jsAlertsEnabled = jsAlertsEnabled;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        if (_jsAlertsEnabled)
        {
            // Not handled here: the WebView shows its own alert dialog.
            return super.onJsAlert(view, url, message, result);
        }
        DpsLog.d(DpsLogCategory.WEBVIEW, "JS alert suppressed: %s", message);
        result.cancel();
        return true;
    }
}
