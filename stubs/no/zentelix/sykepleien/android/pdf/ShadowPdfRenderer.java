package no.zentelix.sykepleien.android.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * STAND-IN, not a PDF engine: a Robolectric shadow of android.graphics.pdf.PdfRenderer, which has no
 * implementation under Robolectric, with just what PdfManager calls. It counts the file's pages
 * simply: every object holding "/Type /Page" is a page. Rendering a page paints the bitmap white: a
 * blank page. Registered for the tests and the start by the `shadows=` line of
 * src/test/resources/robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer
{
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    @RealObject
    private PdfRenderer _realRenderer;

    private int _pageCount;

    private ParcelFileDescriptor _input;

    @Implementation
    protected void __constructor__(final ParcelFileDescriptor input) throws IOException
    {
        _input = input;
        // The stream is not closed: the descriptor belongs to the caller's ParcelFileDescriptor.
        final String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(),
            StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-"))
        {
            closeInput();
            throw new IOException("file not in PDF format or corrupted");
        }
        final Matcher object = OBJECT.matcher(text);
        while (object.find())
        {
            if (PAGE.matcher(object.group(1)).find())
            {
                _pageCount++;
            }
        }
    }

    @Implementation
    protected PdfRenderer.Page openPage(final int index)
    {
        if (index < 0 || index >= _pageCount)
        {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
            ClassParameter.from(PdfRenderer.class, _realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close()
    {
        closeInput();
    }

    @Implementation
    protected void finalize()
    {
    }

    /**
     * Closes the input, as PdfRenderer does. ParcelFileDescriptor.close() fails under Robolectric on
     * Java 17 unless java.io is opened to it (robolectric issue 7456), so this closes the file that
     * Robolectric's ParcelFileDescriptor reads from instead.
     */
    private void closeInput()
    {
        try
        {
            ((RandomAccessFile)ReflectionHelpers.getField(Shadow.extract(_input), "file")).close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The page, made by openPage; the real constructor and finalizer would call native code.
     */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage
    {
        @Implementation
        protected void __constructor__(final PdfRenderer renderer, final int index)
        {
        }

        @Implementation
        protected void render(final Bitmap destination, final Rect destClip, final Matrix transform, final int renderMode)
        {
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close()
        {
        }

        @Implementation
        protected void finalize()
        {
        }
    }
}
