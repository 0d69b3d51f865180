package no.zentelix.sykepleien.android.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * An image that the reader pans and zooms inside the overlay's bounds. The initial viewports may be
 * null; the anchor point is a share (0 to 1) of the bounds.
 */
public class ImagePanOverlay extends Overlay
{
    public final Asset portraitAsset;
    public final Asset landscapeAsset;
    public final Rect portraitInitialViewport;
    public final Rect landscapeInitialViewport;
    public final PointF anchorPoint;
    public final String contentDescriptionForAutomation;

    public ImagePanOverlay(final String id, final Rect portraitBounds, final Rect landscapeBounds,
        final Asset portraitAsset, final Asset landscapeAsset, final Rect portraitInitialViewport,
        final Rect landscapeInitialViewport, final PointF anchorPoint, final String contentDescriptionForAutomation)
    {
        super(id, portraitBounds, landscapeBounds);
        this.portraitAsset = portraitAsset;
        this.landscapeAsset = landscapeAsset;
        this.portraitInitialViewport = portraitInitialViewport;
        this.landscapeInitialViewport = landscapeInitialViewport;
        this.anchorPoint = anchorPoint;
        this.contentDescriptionForAutomation = contentDescriptionForAutomation;
    }
}
