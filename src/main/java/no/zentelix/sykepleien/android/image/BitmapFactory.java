package no.zentelix.sykepleien.android.image;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapFactory
{
    @Inject
    public BitmapFactory()
    {
    }

    /**
     * Decodes the image file at no less than the given size where it can: large images are
     * subsampled by the largest power of two that keeps them at least that size. Returns null when
     * the file is no image it can decode; throws when it cannot be read.
     */
    public Bitmap decodeFile(final File file, final int width, final int height) throws IOException
    {
        final android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(file, bounds);

        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height)
        {
            sampleSize *= 2;
        }
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decode(file, options);
    }

    private static Bitmap decode(final File file, final android.graphics.BitmapFactory.Options options) throws IOException
    {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file)))
        {
            return android.graphics.BitmapFactory.decodeStream(in, null, options);
        }
    }
}
