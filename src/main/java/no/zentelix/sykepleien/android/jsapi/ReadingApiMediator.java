package no.zentelix.sykepleien.android.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

/**
 * The bridge of a trusted article page: it offers the reading API (readingService).
 */
public class ReadingApiMediator extends JsApiMediator
{
    @Inject
    ReadingApi _readingApi;

    public ReadingApiMediator(WebView webView)
    {
        super(webView);

        _services.put(_readingApi.getName(), _readingApi);
    }

    @Override
    protected String getJsApiReadyEventType()
    {
        return "ReadingAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType()
    {
        return "ReadingAPIActions";
    }
}
