package no.zentelix.sykepleien.android.foliomodel;

/**
 * One piece of an article: its content and the thumbnail shown while the content loads.
 */
public class Tile
{
    public final Asset content;
    public final Asset browseThumbnail;

    public Tile(final Asset content, final Asset browseThumbnail)
    {
        this.content = content;
        this.browseThumbnail = browseThumbnail;
    }
}
