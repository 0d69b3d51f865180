package no.zentelix.sykepleien.android.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
 * implementation under Robolectric. It takes the page count and each page's size (in points) from
 * the file, simply: every object holding "/Type /Page" is a page, sized by its /MediaBox or else by
 * the first /MediaBox of the file (one inherited from the page tree). Rendering a page paints its
 * area of the bitmap white: a blank page. Registered for the tests and the start by the `shadows=`
 * line of src/test/resources/robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer
{
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private static final Pattern MEDIA_BOX = Pattern.compile(
        "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

    @RealObject
    private PdfRenderer _realRenderer;

    private final List<int[]> _pageSizes = new ArrayList<int[]>();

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
        final Matcher firstBox = MEDIA_BOX.matcher(text);
        final int[] inheritedSize = firstBox.find() ? size(firstBox) : new int[] { 612, 792 };
        final Matcher object = OBJECT.matcher(text);
        while (object.find())
        {
            if (PAGE.matcher(object.group(1)).find())
            {
                final Matcher box = MEDIA_BOX.matcher(object.group(1));
                _pageSizes.add(box.find() ? size(box) : inheritedSize);
            }
        }
    }

    @Implementation
    protected void __constructor__(final ParcelFileDescriptor input, final LoadParams params) throws IOException
    {
        __constructor__(input);
    }

    @Implementation
    protected int getPageCount()
    {
        return _pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(final int index)
    {
        if (index < 0 || index >= _pageSizes.size())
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

    private static int[] size(final Matcher box)
    {
        return new int[] {
            Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
            Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))) };
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage
    {
        private int _index;

        private int _width;

        private int _height;

        @Implementation
        protected void __constructor__(final PdfRenderer renderer, final int index)
        {
            final int[] size = ((ShadowPdfRenderer)Shadow.extract(renderer))._pageSizes.get(index);
            _index = index;
            _width = size[0];
            _height = size[1];
        }

        @Implementation
        protected int getIndex()
        {
            return _index;
        }

        @Implementation
        protected int getWidth()
        {
            return _width;
        }

        @Implementation
        protected int getHeight()
        {
            return _height;
        }

        /**
         * Paints the page's area white: the whole bitmap (or the clip) without a transform, else the
         * page's rectangle mapped by the transform, within the clip.
         */
        @Implementation
        protected void render(final Bitmap destination, final Rect destClip, final Matrix transform, final int renderMode)
        {
            final RectF area = new RectF(0, 0, destination.getWidth(), destination.getHeight());
            if (transform != null)
            {
                final RectF page = new RectF(0, 0, _width, _height);
                transform.mapRect(page);
                if (!area.intersect(page))
                {
                    return;
                }
            }
            if (destClip != null && !area.intersect(new RectF(destClip)))
            {
                return;
            }
            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            new Canvas(destination).drawRect(area, paint);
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
