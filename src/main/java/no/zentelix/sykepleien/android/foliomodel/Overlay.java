package no.zentelix.sykepleien.android.foliomodel;

import android.graphics.Rect;

/**
 * Interactive content laid over an article, at its bounds for each orientation.
 */
public class Overlay
{
    public final String id;
    public final Rect portraitBounds;
    public final Rect landscapeBounds;

    public Overlay(final String id, final Rect portraitBounds, final Rect landscapeBounds)
    {
        this.id = id;
        this.portraitBounds = portraitBounds;
        this.landscapeBounds = landscapeBounds;
    }
}
