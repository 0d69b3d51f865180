package no.zentelix.sykepleien.android.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens PDF files and renders their pages. A document may be kept open for later renderings until
 * closeAll; PdfRenderer allows one page open at a time, so rendering is serialised.
 */
@Singleton
public class PdfManager
{
    private final Map<String, PdfRenderer> _openDocuments = new HashMap<String, PdfRenderer>();

    @Inject
    public PdfManager()
    {
    }

    /**
     * Renders the page scaled to width x height on a white bitmap. With keepOpen the document
     * stays open for the next rendering of the same file; otherwise it is closed afterwards.
     */
    public synchronized Bitmap renderPage(final File file, final int pageIndex, final int width, final int height,
        final boolean keepOpen) throws IOException
    {
        PdfRenderer document = _openDocuments.remove(file.getPath());
        if (document == null)
        {
            document = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        }
        try
        {
            final PdfRenderer.Page page = document.openPage(pageIndex);
            try
            {
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            }
            finally
            {
                page.close();
            }
        }
        finally
        {
            if (keepOpen)
            {
                _openDocuments.put(file.getPath(), document);
            }
            else
            {
                document.close();
            }
        }
    }

    /**
     * Closes the documents kept open.
     */
    public synchronized void closeAll()
    {
        for (final PdfRenderer document : _openDocuments.values())
        {
            document.close();
        }
        _openDocuments.clear();
    }
}
