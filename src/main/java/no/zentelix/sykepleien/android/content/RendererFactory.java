package no.zentelix.sykepleien.android.content;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.foliomodel.Asset;
import no.zentelix.sykepleien.android.foliomodel.PdfAsset;
import no.zentelix.sykepleien.android.foliomodel.RasterAsset;
import no.zentelix.sykepleien.android.image.BitmapFactory;
import no.zentelix.sykepleien.android.model.Article;
import no.zentelix.sykepleien.android.pdf.PdfManager;

/**
 * Makes the renderers that turn an article's assets into bitmaps.
 */
@Singleton
public class RendererFactory
{
    /**
     * Renders an asset; called off the main thread. Returns null, or throws, when the asset cannot be
     * rendered.
     */
    public interface Renderer
    {
        Bitmap render(int width, int height) throws IOException;
    }

    private final BitmapFactory _bitmapFactory;

    private final PdfManager _pdfManager;

    @Inject
    public RendererFactory(final BitmapFactory bitmapFactory, final PdfManager pdfManager)
    {
        _bitmapFactory = bitmapFactory;
        _pdfManager = pdfManager;
    }

    /**
     * A renderer for a raster asset, or for a PDF asset at the requested size with its document
     * closed after each rendering. Other assets have no renderer.
     */
    public Renderer rendererForAsset(final Article article, final Asset asset)
    {
        if (asset instanceof PdfAsset)
        {
            return rendererForPdfAsset(article, (PdfAsset)asset, false, false);
        }
        if (!(asset instanceof RasterAsset))
        {
            throw new IllegalArgumentException("No renderer for " + asset + " of article " + article.getId());
        }
        final File file = new File(asset.uri.getPath());
        return new Renderer()
        {
            @Override
            public Bitmap render(final int width, final int height) throws IOException
            {
                return _bitmapFactory.decodeFile(file, width, height);
            }
        };
    }

    /**
     * Renders the PDF asset's page. keepInMemory keeps the document open between renderings; a
     * viewport renderer renders at the asset's full size for a sharp view, whatever size is asked.
     */
    public Renderer rendererForPdfAsset(final Article article, final PdfAsset asset, final boolean keepInMemory,
        final boolean viewport)
    {
        final File file = new File(asset.uri.getPath());
        return new Renderer()
        {
            @Override
            public Bitmap render(final int width, final int height) throws IOException
            {
                return viewport
                    ? _pdfManager.renderPage(file, 0, asset.size.width, asset.size.height, keepInMemory)
                    : _pdfManager.renderPage(file, 0, width, height, keepInMemory);
            }
        };
    }
}
