/*
 * Stateless singleton helpers that read the screen orientation from a context's configuration and
 * choose an overlay's landscape or portrait bounds to match.
 */
package no.zentelix.sykepleien.android.folioview.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.foliomodel.Overlay;
import no.zentelix.sykepleien.android.model.Orientation;

@Singleton
public class FolioViewUtils
{
    @Inject
    public FolioViewUtils()
    {
    }

    /**
     * The overlay's bounds in its article for the orientation.
     */
    public Rect getCurrentOverlayBounds(final Overlay overlay, final Orientation orientation)
    {
        // Anything but LANDSCAPE, null included, selects the portrait bounds.
        return orientation == Orientation.LANDSCAPE ? overlay.landscapeBounds : overlay.portraitBounds;
    }

    /**
     * The orientation of the screen the context shows on.
     */
    public Orientation getOrientation(final Context context)
    {
        // Only ORIENTATION_LANDSCAPE maps to LANDSCAPE; undefined or square configurations fall to
        // PORTRAIT.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
            ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }
}
