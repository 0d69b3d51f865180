/*
 * A fixed width and height, used as an asset's laid-out size.
 */
package no.zentelix.sykepleien.android.foliomodel;

public class Dimension
{
    public final int width;
    public final int height;

    public Dimension(final int width, final int height)
    {
        this.width = width;
        this.height = height;
    }
}
