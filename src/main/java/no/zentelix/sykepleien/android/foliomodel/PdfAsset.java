/*
 * A PDF asset, of which PdfManager renders the first page.
 */
package no.zentelix.sykepleien.android.foliomodel;

import android.net.Uri;

public class PdfAsset extends Asset
{
    public PdfAsset(final Uri uri, final Dimension size)
    {
        super(uri, size);
    }
}
