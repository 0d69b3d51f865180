package no.zentelix.sykepleien.android.foliomodel;

import android.net.Uri;

/**
 * A file of a folio with the size it is laid out at.
 */
public abstract class Asset
{
    public final Uri uri;
    public final Dimension size;

    protected Asset(final Uri uri, final Dimension size)
    {
        this.uri = uri;
        this.size = size;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "(" + uri + ")";
    }
}
