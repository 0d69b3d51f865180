package no.zentelix.sykepleien.android.model;

import java.util.List;

import no.zentelix.sykepleien.android.foliomodel.Overlay;
import no.zentelix.sykepleien.android.foliomodel.Tile;

/**
 * One article of a folio: its tiles, shown one after another, and the overlays laid over them.
 */
public class Article
{
    private final String _id;
    private final boolean _trustedContent;
    private final List<Tile> _tiles;
    private final List<Overlay> _overlays;
    private String _namedAnchor = null;

    public Article(final String id, final boolean trustedContent, final List<Tile> tiles, final List<Overlay> overlays)
    {
        _id = id;
        _trustedContent = trustedContent;
        _tiles = tiles;
        _overlays = overlays;
    }

    public String getId()
    {
        return _id;
    }

    /**
     * Trusted HTML content may talk to the app through the reading API.
     */
    public boolean isTrustedContent()
    {
        return _trustedContent;
    }

    public List<Tile> getTiles()
    {
        return _tiles;
    }

    public List<Overlay> getOverlays()
    {
        return _overlays;
    }

    /**
     * The anchor to show the next time the article's HTML is opened; it is used once.
     */
    public String getAndResetNamedAnchor()
    {
        final String namedAnchor = _namedAnchor;
        _namedAnchor = null;
        return namedAnchor;
    }
}
