/*
 * Combines up to three IContent layers into one tile. The constructor adds each non-null layer in
 * the order background, foreground, viewport. The composite delegate updates its own state, then
 * passes every lifecycle call on to all layers. Each layer's ready signal runs
 * onLayerReadyStateChanged, which fades that layer in or hides it and then recomputes the
 * composite ready state. The viewport's readiness affects only its own fade, never the composite
 * state. Memory estimates are summed over the layers, and a layer-type request is passed to each
 * of them.
 */
package no.zentelix.sykepleien.android.content;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import no.zentelix.sykepleien.android.content.delegates.ContentLifecycleDelegate;
import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle;
import no.zentelix.sykepleien.android.folioview.controller.WindowLocation;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;

/**
 * Stacks up to three layers of one tile: an optional background (a thumbnail), the foreground and
 * an optional viewport (a sharper rendering). The lifecycle is passed on to every layer; the
 * foreground and viewport stay transparent until they are ready and then fade in. The view is FULL
 * when its foreground is, PARTIAL when only its background is.
 */
public class CrossfadeView extends FrameLayout implements IContent
{
    /**
     * Used when the caller passes a negative fadeMillis; 0 makes a ready layer appear at once.
     */
    private static final int DEFAULT_FADE_MILLIS = 300;

    private final IContent _background;

    private final IContent _foreground;

    /**
     * The non-null layers in drawing order, background first; every forwarding loop below uses
     * this list.
     */
    private final List<IContent> _layers = new ArrayList<IContent>();

    private final int _fadeMillis;

    private final ContentLifecycleDelegate _lifecycleDelegate;

    /**
     * background and viewport may be null; fadeMillis -1 takes the default fade time.
     */
    public CrossfadeView(final Context context, final LoadPriority.ContentType contentType, final IContent background,
        final IContent foreground, final IContent viewport, final SignalFactory signalFactory, final int fadeMillis)
    {
        super(context);
        _background = background;
        _foreground = foreground;
        _fadeMillis = fadeMillis < 0 ? DEFAULT_FADE_MILLIS : fadeMillis;
        // The array order sets the stacking order, because FrameLayout draws later children above
        // earlier ones, so the viewport sits on top of the foreground.
        for (final IContent layer : new IContent[] { background, foreground, viewport })
        {
            if (layer != null)
            {
                _layers.add(layer);
                addView(layer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // The background is visible from the start, so it shows through while the other
                // layers are still transparent.
                if (layer != background)
                {
                    layer.getView().setAlpha(0f);
                }
            }
        }

        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory)
        {
            @Override
            public void onInView()
            {
                // Each override updates this view's own state through super first, then passes the
                // same call to every layer so the layers load and free with the tile.
                super.onInView();
                for (final IContent layer : _layers)
                {
                    layer.getLifecycleDelegate().onInView();
                }
            }

            @Override
            public void onNear(final int priority, final WindowLocation windowLocation)
            {
                super.onNear(priority, windowLocation);
                for (final IContent layer : _layers)
                {
                    layer.getLifecycleDelegate().onNear(priority, windowLocation);
                }
            }

            @Override
            public void onFar(final int priority, final WindowLocation windowLocation)
            {
                super.onFar(priority, windowLocation);
                for (final IContent layer : _layers)
                {
                    layer.getLifecycleDelegate().onFar(priority, windowLocation);
                }
            }

            @Override
            public void onOutside()
            {
                super.onOutside();
                for (final IContent layer : _layers)
                {
                    layer.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                for (final IContent layer : _layers)
                {
                    layer.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus()
            {
                super.onFocus();
                for (final IContent layer : _layers)
                {
                    layer.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                for (final IContent layer : _layers)
                {
                    layer.getLifecycleDelegate().onUnfocus();
                }
            }
        };

        // A single handler serves all layers; it receives whichever layer's ready state changed.
        final Signal.Handler<IContent> layerReadyHandler = new Signal.Handler<IContent>()
        {
            @Override
            public void onDispatch(final IContent layer)
            {
                onLayerReadyStateChanged(layer);
            }
        };
        for (final IContent layer : _layers)
        {
            layer.getLifecycleDelegate().addReadyToDisplayHandler(layerReadyHandler);
        }
    }

    private void onLayerReadyStateChanged(final IContent layer)
    {
        if (layer != _background)
        {
            final View view = layer.getView();
            // Cancelling first stops a fade in progress, so a layer that drops out of FULL
            // mid-fade is hidden at once instead of finishing the fade-in.
            view.animate().cancel();
            if (isFull(layer))
            {
                view.animate().alpha(1f).setDuration(_fadeMillis);
            }
            else
            {
                // Any state other than FULL, including PARTIAL, hides a non-background layer.
                view.setAlpha(0f);
            }
        }
        // For example: foreground FULL gives FULL whatever the background is; foreground NONE with
        // background FULL gives PARTIAL; no background and a foreground not FULL gives NONE.
        _lifecycleDelegate.setReadyState(isFull(_foreground) ? IContentLifecycle.ReadyState.FULL
            : (_background != null && isFull(_background)) ? IContentLifecycle.ReadyState.PARTIAL
            : IContentLifecycle.ReadyState.NONE);
    }

    private static boolean isFull(final IContent layer)
    {
        return layer.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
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
        boolean changed = false;
        for (final IContent layer : _layers)
        {
            // The |= operator still calls every layer after one reports a change, so all layers
            // get the new type, and the result is true if any of them changed.
            changed |= layer.setLayerType(requiredLayerType);
        }
        return changed;
    }

    @Override
    public int getMemoryEstimate(final IContentLifecycle.LifecycleState state)
    {
        int estimate = 0;
        for (final IContent layer : _layers)
        {
            // Each layer estimates for the same state, so a tile with two 1024x768 bitmap layers
            // in a state that loads sums to about 6.3 million bytes.
            estimate += layer.getMemoryEstimate(state);
        }
        return estimate;
    }
}
