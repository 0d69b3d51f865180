package no.zentelix.sykepleien.android.content.delegates;

import no.zentelix.sykepleien.android.content.IContent;
import no.zentelix.sykepleien.android.folioview.controller.WindowLocation;
import no.zentelix.sykepleien.android.signal.Signal;

/**
 * The lifecycle of a piece of content as the reader scrolls: the view drives it from outside
 * through far and near to in view and focused, and back. The content loads and frees what it shows
 * as its state changes, and reports how ready it is to be displayed.
 */
public interface IContentLifecycle
{
    /**
     * How ready the content is to be displayed, from least to most ready; ContentReadyHandler
     * compares ordinals, so the order matters.
     */
    public enum ReadyState
    {
        NONE,
        PARTIAL,
        FULL
    }

    /**
     * Where the content is in its lifecycle, from farthest to closest to the reader.
     */
    public enum LifecycleState
    {
        OUTSIDE,
        FAR,
        NEAR,
        IN_VIEW,
        FOCUSED
    }

    /** The content is on screen. */
    void onInView();

    /** The content is on screen or close to it; priority 0 is the most urgent. */
    void onNear(int priority, WindowLocation windowLocation);

    /** The content is some way off the screen. */
    void onFar(int priority, WindowLocation windowLocation);

    /** The content has left the screen and its neighbourhood. */
    void onOutside();

    /** The content has left the far range. */
    void onExitFar();

    /** The content is the one the reader is looking at. */
    void onFocus();

    /** The content is no longer the one the reader is looking at; it stays in view. */
    void onUnfocus();

    ReadyState getReadyState();

    /**
     * The handler is called with the content each time its ready state changes.
     */
    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
}
