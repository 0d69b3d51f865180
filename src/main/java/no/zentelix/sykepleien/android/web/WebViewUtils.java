package no.zentelix.sykepleien.android.web;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils
{
    @Inject
    public WebViewUtils()
    {
    }

    /**
     * The settings every viewer page needs: JavaScript, DOM storage and access to files.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void applyViewerConfig(WebView webView)
    {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }
}
