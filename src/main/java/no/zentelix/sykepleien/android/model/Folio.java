/*
 * Reads a folio from the JSON manifest in its folder: id, text properties, preview image files,
 * and articles built from tiles and image-pan overlays, with every asset path resolved inside the
 * folder. Construction works out viewability once by checking that each tile's content file
 * exists. update copies a newer reading onto this instance and dispatches the names of the changed
 * properties, so code holding the instance sees changes without replacing it. The static signal
 * factory must be injected before any read, because each instance creates its signal in a field
 * initializer.
 */
package no.zentelix.sykepleien.android.model;

import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.foliomodel.Asset;
import no.zentelix.sykepleien.android.foliomodel.Dimension;
import no.zentelix.sykepleien.android.foliomodel.HtmlAsset;
import no.zentelix.sykepleien.android.foliomodel.ImagePanOverlay;
import no.zentelix.sykepleien.android.foliomodel.Overlay;
import no.zentelix.sykepleien.android.foliomodel.PdfAsset;
import no.zentelix.sykepleien.android.foliomodel.RasterAsset;
import no.zentelix.sykepleien.android.foliomodel.Tile;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folio (an issue), read from the manifest MANIFEST_FILE in its folder. Its properties can be
 * updated in place from a newer reading of the same folder; the names of the properties that
 * changed are then dispatched on the changed signal.
 */
public class Folio
{
    public static final String MANIFEST_FILE = "folio.json";

    public static final String PROPERTY_TITLE = "title";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_PUBLICATION_DATE = "publicationDate";
    public static final String PROPERTY_VIEWABLE = "isViewable";
    public static final String PROPERTY_PREVIEWS = "previews";

    /**
     * Set by the application graph's static injection before any folio is read.
     */
    @Inject
    static SignalFactory _signalFactory;

    /**
     * Each instance has its own signal, and update only replaces property values, so listeners
     * stay attached across updates.
     */
    private final SignalFactory.SignalImpl<List<String>> _changedSignal = _signalFactory.createSignal();

    private final String _id;
    private final File _directory;
    private String _title;
    private String _description;
    private String _publicationDate;
    private File _portraitPreview;
    private File _landscapePreview;
    private List<Article> _articles;
    private boolean _viewable;

    /**
     * Only id is required; getString throws JSONException when it is missing. The text properties
     * use optString, so a missing key reads as an empty string rather than null.
     */
    private Folio(final File directory, final JSONObject json) throws JSONException
    {
        _directory = directory;
        _id = json.getString("id");
        _title = json.optString("title");
        _description = json.optString("description");
        _publicationDate = json.optString("publicationDate");
        final JSONObject previews = json.optJSONObject("previews");
        // A missing previews object or key leaves the preview null; a path "p.png" in folder f
        // becomes f/p.png.
        _portraitPreview = previews == null ? null : optFile(previews, "portrait");
        _landscapePreview = previews == null ? null : optFile(previews, "landscape");
        final List<Article> articles = new ArrayList<Article>();
        final JSONArray articlesJson = json.optJSONArray("articles");
        // A missing articles array gives an empty list, which makes the folio not viewable; one
        // malformed article throws and fails the whole read.
        for (int i = 0; articlesJson != null && i < articlesJson.length(); i++)
        {
            articles.add(readArticle(articlesJson.getJSONObject(i)));
        }
        _articles = Collections.unmodifiableList(articles);
        // Checked only here, against the files present at read time; a file added later counts
        // only after a new reading is passed to update.
        _viewable = contentPresent();
    }

    /**
     * Reads the folio in the folder; throws when the manifest is missing or malformed.
     */
    public static Folio read(final File directory) throws IOException, JSONException
    {
        // A missing manifest throws IOException and malformed JSON throws JSONException; both
        // reach the caller.
        final String manifest = new String(Files.readAllBytes(new File(directory, MANIFEST_FILE).toPath()), StandardCharsets.UTF_8);
        return new Folio(directory, new JSONObject(manifest));
    }

    public String getId()
    {
        return _id;
    }

    public String getTitle()
    {
        return _title;
    }

    public String getDescription()
    {
        return _description;
    }

    public String getPublicationDate()
    {
        return _publicationDate;
    }

    /**
     * The preview image for the orientation, or null when the manifest names none.
     */
    public File getPreviewFile(final Orientation orientation)
    {
        // Any orientation other than LANDSCAPE gets the portrait preview.
        return orientation == Orientation.LANDSCAPE ? _landscapePreview : _portraitPreview;
    }

    public List<Article> getArticles()
    {
        return _articles;
    }

    /**
     * True when the folio has articles and every tile's content file is present.
     */
    public boolean isViewable()
    {
        return _viewable;
    }

    /**
     * Dispatches the names of the properties that changed in an update.
     */
    public Signal<List<String>> getChangedSignal()
    {
        return _changedSignal;
    }

    /**
     * Takes the properties of a newer reading of this folio's folder. Nothing is dispatched when
     * none of the tracked properties changed.
     */
    public void update(final Folio newer)
    {
        // Objects.equals lets null values compare equal. File equality compares paths, not
        // contents, so an image replaced at the same path is not reported.
        final List<String> changed = new ArrayList<String>();
        if (!Objects.equals(_title, newer._title))
        {
            changed.add(PROPERTY_TITLE);
        }
        if (!Objects.equals(_description, newer._description))
        {
            changed.add(PROPERTY_DESCRIPTION);
        }
        if (!Objects.equals(_publicationDate, newer._publicationDate))
        {
            changed.add(PROPERTY_PUBLICATION_DATE);
        }
        if (_viewable != newer._viewable)
        {
            changed.add(PROPERTY_VIEWABLE);
        }
        // Both previews share one property name, so listeners learn only that some preview
        // changed.
        if (!Objects.equals(_portraitPreview, newer._portraitPreview) || !Objects.equals(_landscapePreview, newer._landscapePreview))
        {
            changed.add(PROPERTY_PREVIEWS);
        }
        _title = newer._title;
        _description = newer._description;
        _publicationDate = newer._publicationDate;
        _portraitPreview = newer._portraitPreview;
        _landscapePreview = newer._landscapePreview;
        // Articles are replaced without being compared, so an article change alone dispatches
        // nothing unless it also changes viewability.
        _articles = newer._articles;
        _viewable = newer._viewable;
        // Every field is assigned before dispatch, so listeners read the new values.
        if (!changed.isEmpty())
        {
            _changedSignal.dispatch(changed);
        }
    }

    private boolean contentPresent()
    {
        if (_articles.isEmpty())
        {
            return false;
        }
        for (final Article article : _articles)
        {
            for (final Tile tile : article.getTiles())
            {
                // One tile without content, or with a missing content file, makes the whole folio
                // not viewable: two complete articles plus one article lacking a single tile file
                // give false.
                if (tile.content == null || !new File(tile.content.uri.getPath()).isFile())
                {
                    return false;
                }
            }
        }
        return true;
    }

    private File optFile(final JSONObject json, final String name)
    {
        // With null as the fallback, a missing key gives null rather than an empty string, so no
        // file is made for an absent path.
        final String path = json.optString(name, null);
        return path == null ? null : new File(_directory, path);
    }

    private Article readArticle(final JSONObject json) throws JSONException
    {
        final List<Tile> tiles = new ArrayList<Tile>();
        final JSONArray tilesJson = json.optJSONArray("tiles");
        for (int i = 0; tilesJson != null && i < tilesJson.length(); i++)
        {
            final JSONObject tile = tilesJson.getJSONObject(i);
            // content is required, since getJSONObject throws when it is missing; the thumbnail is
            // optional and becomes null through readAsset.
            tiles.add(new Tile(readAsset(tile.getJSONObject("content")), readAsset(tile.optJSONObject("thumbnail"))));
        }
        final List<Overlay> overlays = new ArrayList<Overlay>();
        final JSONArray overlaysJson = json.optJSONArray("overlays");
        for (int i = 0; overlaysJson != null && i < overlaysJson.length(); i++)
        {
            final JSONObject overlay = overlaysJson.getJSONObject(i);
            // Overlays of any other type are skipped, but each one still needs a type string or
            // the read fails.
            if ("imagePan".equals(overlay.getString("type")))
            {
                final JSONObject bounds = overlay.getJSONObject("bounds");
                final JSONObject anchor = overlay.optJSONObject("anchorPoint");
                final JSONObject portrait = overlay.getJSONObject("portraitAsset");
                final JSONObject landscape = overlay.getJSONObject("landscapeAsset");
                // Bounds for both orientations and both assets are required; the initial viewports
                // are optional and read as null, and a missing anchor point becomes (0, 0).
                overlays.add(new ImagePanOverlay(overlay.getString("id"),
                    readRect(bounds.getJSONObject("portrait")), readRect(bounds.getJSONObject("landscape")),
                    readAsset(portrait), readAsset(landscape),
                    readRect(portrait.optJSONObject("initialViewport")), readRect(landscape.optJSONObject("initialViewport")),
                    anchor == null ? new PointF(0, 0) : new PointF((float)anchor.getDouble("x"), (float)anchor.getDouble("y")),
                    overlay.optString("description")));
            }
        }
        // trusted is false when absent.
        return new Article(json.getString("id"), json.optBoolean("trusted"),
            Collections.unmodifiableList(tiles), Collections.unmodifiableList(overlays));
    }

    /**
     * An asset is {"type": "raster" | "pdf" | "html", "file": path in the folio folder, "width", "height"}.
     */
    private Asset readAsset(final JSONObject json) throws JSONException
    {
        if (json == null)
        {
            return null;
        }
        // The path is kept as a file URI inside the folio folder; contentPresent turns it back
        // into a path to test that the file exists.
        final Uri uri = Uri.fromFile(new File(_directory, json.getString("file")));
        final Dimension size = new Dimension(json.getInt("width"), json.getInt("height"));
        final String type = json.getString("type");
        if ("raster".equals(type))
        {
            return new RasterAsset(uri, size);
        }
        else if ("pdf".equals(type))
        {
            return new PdfAsset(uri, size);
        }
        else if ("html".equals(type))
        {
            return new HtmlAsset(uri, size);
        }
        // An unknown type fails the whole folio read, not just this asset.
        throw new JSONException("Unknown asset type: " + type);
    }

    /**
     * A rectangle is {"x", "y", "width", "height"}; null stays null.
     */
    private static Rect readRect(final JSONObject json) throws JSONException
    {
        if (json == null)
        {
            return null;
        }
        final int x = json.getInt("x");
        final int y = json.getInt("y");
        // Width and height become the right and bottom edges: x 10 with width 30 gives left 10 and
        // right 40.
        return new Rect(x, y, x + json.getInt("width"), y + json.getInt("height"));
    }
}
