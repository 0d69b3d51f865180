/*
 * An HTML asset; RendererFactory has no renderer for it and throws.
 */
package no.zentelix.sykepleien.android.foliomodel;

import android.net.Uri;

public class HtmlAsset extends Asset
{
    public HtmlAsset(final Uri uri, final Dimension size)
    {
        super(uri, size);
    }
}
