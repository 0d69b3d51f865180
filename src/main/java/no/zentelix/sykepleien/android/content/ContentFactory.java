/*
 * Builds the displayable content for one tile of an article by checking the runtime type of the
 * tile's content asset. Raster and PDF assets become a CrossfadeView that layers a background view
 * built from the tile's raster thumbnail under a foreground view, and PDF adds a third viewport
 * view; HTML assets become an HtmlAssetView. Each asset view gets its renderer from the injected
 * RendererFactory and shares the injected SignalFactory. The fields are filled by injection after
 * the no-argument constructor runs, so the factory must be obtained from the object graph rather
 * than created with new.
 */
package no.zentelix.sykepleien.android.content;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.foliomodel.HtmlAsset;
import no.zentelix.sykepleien.android.foliomodel.PdfAsset;
import no.zentelix.sykepleien.android.foliomodel.RasterAsset;
import no.zentelix.sykepleien.android.foliomodel.Tile;
import no.zentelix.sykepleien.android.folioview.controller.FolioViewUtils;
import no.zentelix.sykepleien.android.folioview.model.FolioViewModel;
import no.zentelix.sykepleien.android.image.BitmapFactory;
import no.zentelix.sykepleien.android.model.Article;
import no.zentelix.sykepleien.android.pdf.PdfManager;
import no.zentelix.sykepleien.android.signal.SignalFactory;
import no.zentelix.sykepleien.android.utils.ActivityLifecycleService;

/**
 * Singleton scope makes the object graph hand out one shared instance of this factory.
 */
@Singleton
public class ContentFactory
{
    /**
     * Injected fields are package-private so the generated adapter in this package can assign them
     * directly in injectMembers.
     */
    @Inject
    RendererFactory _rendererFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    PdfManager _pdfManager;

    @Inject
    FolioViewModel _folioViewModel;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    ActivityLifecycleService _activityLifecycleService;

    /**
     * The body is empty because every dependency arrives afterwards through field injection, so
     * the fields are still null while the constructor runs.
     */
    @Inject
    public ContentFactory()
    {
    }

    /**
     * Returns null when the tile is null or its content is none of the three handled asset types.
     * A thumbnail that is not a RasterAsset is treated as absent, so a PDF tile with an HTML
     * thumbnail gets a PDF view with no background.
     */
    public IContent contentForTile(final Article article, final Tile tile, final Context context)
    {
        IContent content = null;
        if (tile != null)
        {
            final RasterAsset thumbnailAsset = (tile.browseThumbnail instanceof RasterAsset) ? (RasterAsset)tile
                .browseThumbnail : null;
            if (tile.content instanceof RasterAsset)
            {
                content = contentForRasterAsset(article, (RasterAsset)tile.content, thumbnailAsset, context);
            }
            else if (tile.content instanceof PdfAsset)
            {
                content = contentForPdfAsset(article, (PdfAsset)tile.content, thumbnailAsset, context);
            }
            else if (tile.content instanceof HtmlAsset)
            {
                content = contentForHtmlAsset(article, (HtmlAsset)tile.content, thumbnailAsset, context);
            }
        }
        return content;
    }

    /**
     * No viewport view is passed here, so raster tiles are only a background and a foreground
     * layer, with the background left out when there is no raster thumbnail.
     */
    private CrossfadeView contentForRasterAsset(final Article article, final RasterAsset rasterAsset,
        final RasterAsset thumbnailAsset, final Context context)
    {
        // Background
        final AssetView backgroundView = (thumbnailAsset == null) ? null
            : new AssetView(
                context,
                thumbnailAsset,
                _rendererFactory.rendererForAsset(article, thumbnailAsset),
                LoadPriority.ContentType.TILE_BACKGROUND,
                _signalFactory);

        // Foreground
        final AssetView tileImageView = new AssetView(
            context,
            rasterAsset,
            _rendererFactory.rendererForAsset(article, rasterAsset),
            LoadPriority.ContentType.TILE_FOREGROUND,
            _signalFactory);

        // ContentView
        return new CrossfadeView(
            context,
            LoadPriority.ContentType.TILE_BACKGROUND,
            backgroundView,
            tileImageView,
            null, // No viewport view
            _signalFactory,
            -1);
    }

    /**
     * The background view is null when the tile has no raster thumbnail.
     */
    private CrossfadeView contentForPdfAsset(final Article article, final PdfAsset pdfAsset,
        final RasterAsset thumbnailAsset, final Context context)
    {
        // The ternary lets the log line run when there is no thumbnail, while pdfAsset is never
        // null here because contentForTile only calls this after an instanceof check.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", pdfAsset.uri.toString(), (thumbnailAsset == null) ? null
            : thumbnailAsset.uri.toString());

        // Both PDF renderers share this flag and the same asset; they differ only in the last
        // argument, false for the foreground renderer and true for the viewport renderer.
        final boolean keepInMemory = false;

        // Background
        final AssetView backgroundView = (thumbnailAsset == null) ? null
            : new AssetView(
                context,
                thumbnailAsset,
                _rendererFactory.rendererForAsset(article, thumbnailAsset),
                LoadPriority.ContentType.TILE_BACKGROUND,
                _signalFactory);

        // Foreground
        final AssetView foregroundView = new AssetView(
            context,
            pdfAsset,
            _rendererFactory.rendererForPdfAsset(article, pdfAsset, keepInMemory, false),
            LoadPriority.ContentType.TILE_FOREGROUND,
            _signalFactory);

        // Viewport
        final AssetView viewportView = new AssetView(
            context,
            pdfAsset,
            _rendererFactory.rendererForPdfAsset(article, pdfAsset, keepInMemory, true),
            LoadPriority.ContentType.TILE_VIEWPORT,
            _signalFactory);

        // ContentView
        return new CrossfadeView(
            context,
            LoadPriority.ContentType.TILE_BACKGROUND,
            backgroundView,
            foregroundView,
            viewportView,
            _signalFactory,
            -1);
    }

    /**
     * The thumbnail is accepted for a uniform signature but not used, so HTML tiles get no
     * background layer and no renderer from the factory.
     */
    private IContent contentForHtmlAsset(final Article article, final HtmlAsset asset,
        final RasterAsset thumbnailAsset, final Context context)
    {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
        // The article supplies the named anchor and the trusted-content flag at build time, and
        // only this view type also receives the activity lifecycle service.
        return new HtmlAssetView(context, asset, LoadPriority.ContentType.TILE_FOREGROUND, article
            .getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory, _activityLifecycleService);
    }
}
