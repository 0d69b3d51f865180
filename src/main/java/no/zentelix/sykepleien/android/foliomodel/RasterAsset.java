/*
 * An image asset that RendererFactory decodes from its file.
 */
package no.zentelix.sykepleien.android.foliomodel;

import android.net.Uri;

public class RasterAsset extends Asset
{
    public RasterAsset(final Uri uri, final Dimension size)
    {
        super(uri, size);
    }
}
