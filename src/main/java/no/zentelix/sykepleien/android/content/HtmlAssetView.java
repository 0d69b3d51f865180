/*
 * Presents a WebView as tile content. The constructor applies the viewer's WebView configuration,
 * adds the JavaScript bridge only when trustedContent is true, builds the URL, and installs a
 * delegate that loads the page once. It also adds handlers to the app-wide activity signals that
 * pause and resume the WebView for its own activity. All three handlers are removed when that
 * activity is destroyed. Nothing in this class unloads the page or lowers the ready state after
 * loading.
 */
package no.zentelix.sykepleien.android.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.content.delegates.ContentLifecycleDelegate;
import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.foliomodel.HtmlAsset;
import no.zentelix.sykepleien.android.jsapi.ReadingApiMediator;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;
import no.zentelix.sykepleien.android.utils.ActivityLifecycleService;
import no.zentelix.sykepleien.android.web.WebViewUtils;

/**
 * An HTML tile: a WebView on the asset's file, at the named anchor when one is given. The page is
 * loaded the first time the view comes near; the WebView draws it as it loads, so the view reports
 * FULL from then on. Trusted content gets the reading bridge, untrusted content no bridge. The
 * WebView is paused and resumed with its activity.
 */
public class HtmlAssetView extends WebView implements IContent
{
    /**
     * The global name under which scripts in the page reach the ReadingApiMediator.
     */
    public static final String BRIDGE_NAME = "_adobedps_native_bridge";

    @Inject
    WebViewUtils _webViewUtils;

    private final ContentLifecycleDelegate _lifecycleDelegate;

    private boolean _pageLoaded = false;

    public HtmlAssetView(final Context context, final HtmlAsset asset, final LoadPriority.ContentType contentType,
        final String namedAnchor, final boolean trustedContent, final SignalFactory signalFactory,
        final ActivityLifecycleService activityLifecycleService)
    {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // The configuration is applied before the bridge and before any loadUrl, so the first page
        // load already uses it.
        _webViewUtils.applyViewerConfig(this);
        if (trustedContent)
        {
            addJavascriptInterface(new ReadingApiMediator(this), BRIDGE_NAME);
        }

        // For example, an asset URI ending in page.html with anchor "sec2" loads page.html#sec2.
        final String url = namedAnchor == null ? asset.uri.toString() : asset.uri.toString() + "#" + namedAnchor;
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory)
        {
            @Override
            protected void onLifecycleStateChanged(final LifecycleState oldState, final LifecycleState newState)
            {
                // _pageLoaded makes this one-shot: later state changes, including leaving the
                // loading range and coming back, do not reload.
                if (!_pageLoaded && contentType.isLoadedIn(newState))
                {
                    _pageLoaded = true;
                    DpsLog.d(DpsLogCategory.HTML, "Loading %s", url);
                    loadUrl(url);
                    // FULL is reported right after loadUrl is called, not when the page finishes
                    // loading.
                    setReadyState(ReadyState.FULL);
                }
            }
        };

        final Signal.Handler<Activity> resumedHandler = new Signal.Handler<Activity>()
        {
            @Override
            public void onDispatch(final Activity activity)
            {
                // The signals fire for every activity, so the handler acts only when the activity
                // is the one this view was created with.
                if (activity == getContext())
                {
                    onResume();
                }
            }
        };
        final Signal.Handler<Activity> pausedHandler = new Signal.Handler<Activity>()
        {
            @Override
            public void onDispatch(final Activity activity)
            {
                if (activity == getContext())
                {
                    onPause();
                }
            }
        };
        activityLifecycleService.getActivityResumedSignal().add(resumedHandler);
        activityLifecycleService.getActivityPausedSignal().add(pausedHandler);
        activityLifecycleService.getActivityDestroyedSignal().add(new Signal.Handler<Activity>()
        {
            @Override
            public void onDispatch(final Activity activity)
            {
                if (activity == getContext())
                {
                    // After the view's activity is destroyed, the signals no longer call into this
                    // view.
                    activityLifecycleService.getActivityResumedSignal().remove(resumedHandler);
                    activityLifecycleService.getActivityPausedSignal().remove(pausedHandler);
                    // Here this is the anonymous destroyed handler itself, not the view.
                    activityLifecycleService.getActivityDestroyedSignal().remove(this);
                }
            }
        });
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(final int requiredLayerType)
    {
        // Reports whether the layer type changed, and skips the call when it already matches.
        if (getLayerType() == requiredLayerType)
        {
            return false;
        }
        setLayerType(requiredLayerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(final IContentLifecycle.LifecycleState state)
    {
        // After loading, the estimate stays non-zero in every state because the page is never
        // unloaded here: a 1080x1920 view estimates 8,294,400 bytes. Before layout the size is 0
        // and so is the estimate.
        return _pageLoaded || _lifecycleDelegate.getContentType().isLoadedIn(state) ? getWidth() * getHeight() * 4 : 0;
    }
}
