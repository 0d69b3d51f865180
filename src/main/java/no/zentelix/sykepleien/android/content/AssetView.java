/*
 * Connects the content lifecycle to bitmap rendering. The delegate's state callback calls load or
 * free. load renders on the background executor and posts the result to the UI thread, where
 * onLoaded keeps it only if no later load or free has happened. Three fields live only on the main
 * thread: _loading, _bitmap and _generation. Together they show whether a render is pending or a
 * bitmap is held, and they keep either action from repeating.
 */
package no.zentelix.sykepleien.android.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.content.delegates.ContentLifecycleDelegate;
import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.foliomodel.Asset;
import no.zentelix.sykepleien.android.signal.SignalFactory;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;
import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

/**
 * Shows one asset as rendered by its renderer. When its lifecycle state reaches the one its content
 * type loads in, it renders the asset on the background executor at its laid-out size (the asset's
 * size before layout), shows it and reports FULL; when the state falls below, it frees the bitmap
 * and reports NONE. A rendering that finishes after the view was freed is dropped.
 */
public class AssetView extends ImageView implements IContent
{
    @Inject
    BackgroundExecutor _backgroundExecutor;

    @Inject
    ThreadUtils _threadUtils;

    private final Asset _asset;

    private final RendererFactory.Renderer _renderer;

    private final LoadPriority.ContentType _contentType;

    private final ContentLifecycleDelegate _lifecycleDelegate;

    // Main thread only. Each load or free starts a new generation, so stale results are dropped.
    private int _generation = 0;

    private boolean _loading = false;

    private Bitmap _bitmap = null;

    public AssetView(final Context context, final Asset asset, final RendererFactory.Renderer renderer,
        final LoadPriority.ContentType contentType, final SignalFactory signalFactory)
    {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;
        setScaleType(ScaleType.FIT_XY);
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory)
        {
            @Override
            protected void onLifecycleStateChanged(final LifecycleState oldState, final LifecycleState newState)
            {
                if (_contentType.isLoadedIn(newState))
                {
                    // Moving between two states that both load, such as near to in view, neither
                    // restarts a pending render nor redraws a bitmap already held.
                    if (!_loading && _bitmap == null)
                    {
                        load();
                    }
                }
                else if (_loading || _bitmap != null)
                {
                    free();
                }
            }
        };
    }

    private void load()
    {
        _loading = true;
        // For example, a load takes generation 1; if free runs before the render returns,
        // _generation becomes 2 and the posted onLoaded(1, ...) is ignored. A new load would then
        // use 3.
        final int generation = ++_generation;
        // The size is read on the main thread before the task starts, so the render uses the size
        // at request time even if layout changes later.
        final int width = renderWidth();
        final int height = renderHeight();
        _backgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                try
                {
                    bitmap = _renderer.render(width, height);
                }
                catch (IOException | RuntimeException e)
                {
                    DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Cannot render %s", _asset);
                }
                final Bitmap result = bitmap;
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onLoaded(generation, result);
                    }
                });
            }
        });
    }

    private void onLoaded(final int generation, final Bitmap bitmap)
    {
        if (generation != _generation)
        {
            return;
        }
        _loading = false;
        // A failed render sets no ready state and leaves both flags clear, so the next state
        // change that still loads this content type tries again.
        if (bitmap == null)
        {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "No image for %s", _asset);
            return;
        }
        _bitmap = bitmap;
        setImageBitmap(bitmap);
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    private void free()
    {
        _generation++;
        _loading = false;
        _bitmap = null;
        setImageDrawable(null);
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    }

    private int renderWidth()
    {
        // Before layout getWidth is 0, so an asset sized 1024x768 that has not been laid out
        // renders at 1024x768.
        return getWidth() > 0 ? getWidth() : _asset.size.width;
    }

    private int renderHeight()
    {
        return getHeight() > 0 ? getHeight() : _asset.size.height;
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
        // Four bytes per pixel: a 1024x768 view in a state that loads estimates 3,145,728 bytes.
        // Any other state estimates 0, whether or not a bitmap is still held.
        return _contentType.isLoadedIn(state) ? renderWidth() * renderHeight() * 4 : 0;
    }
}
