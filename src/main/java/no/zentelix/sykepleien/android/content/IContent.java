package no.zentelix.sykepleien.android.content;

import android.view.View;

import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle;

/**
 * A piece of an article's content: its view and the lifecycle the reader drives it through.
 */
public interface IContent
{
    View getView();

    IContentLifecycle getLifecycleDelegate();

    /**
     * Sets the view's layer type (View.LAYER_TYPE_*); true when that changed anything.
     */
    boolean setLayerType(int requiredLayerType);

    /**
     * The bytes the content holds in memory while in the given lifecycle state.
     */
    int getMemoryEstimate(IContentLifecycle.LifecycleState state);
}
