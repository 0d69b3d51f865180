package no.zentelix.sykepleien.android.library;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import no.zentelix.sykepleien.android.LibraryActivity;
import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.R;
import no.zentelix.sykepleien.android.library.preview.FolioPreviewProvider;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;
import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewCachingTest
{
    private final BackgroundExecutor _executor = new BackgroundExecutor();
    private final List<List<Folio>> _memoryWindows = new ArrayList<List<Folio>>();

    private FolioPreviewProvider newProvider()
    {
        return new FolioPreviewProvider(MainApplication.getApplication(), _executor, new ThreadUtils())
        {
            @Override
            public void setFoliosToCacheInMemory(List<Folio> folios)
            {
                _memoryWindows.add(folios);
            }
        };
    }

    @Test
    public void theMemoryWindowReachesEightRowsPastTheLastVisibleOne() throws Exception
    {
        for (int i = 10; i < 40; i++)
        {
            LibraryActivityTest.writeFolio("f" + i, "F" + i, "2026-01-01");
        }
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        LibraryActivityTest.covers(activity);
        CoverGridView grid = (CoverGridView)activity.findViewById(R.id.cover_grid);
        int last = grid.getLastVisiblePosition();

        new PreviewCachingStrategy(grid, newProvider()).onLayoutChange(grid, 0, 0, 0, 0, 0, 0, 0, 0);
        // Position 0 is the info text; each row holds two covers on this screen.
        List<Folio> window = _memoryWindows.get(_memoryWindows.size() - 1);
        assertEquals(2 * (last + 8), window.size());
        assertEquals("f" + (10 + window.size() - 1), window.get(window.size() - 1).getId());
    }

    @Test
    public void theDiskCacheKeepsScaledCopiesOfJustTheGivenFolios() throws Exception
    {
        List<Folio> folios = new ArrayList<Folio>();
        for (int i = 0; i < 3; i++)
        {
            folios.add(Folio.read(LibraryActivityTest.writeFolio("d" + i, "D" + i, "2026-01-01")));
        }
        FolioPreviewProvider provider = newProvider();
        provider.setPortraitWidthToCache(20);
        provider.setFoliosToCacheOnDisk(folios.subList(0, 2));
        assertEquals(new HashSet<String>(Arrays.asList("d0", "d1")), cachedFolioIds(20));
        provider.setFoliosToCacheOnDisk(folios.subList(1, 3));
        assertEquals(new HashSet<String>(Arrays.asList("d1", "d2")), cachedFolioIds(20));
        provider.setPortraitWidthToCache(10);
        provider.setFoliosToCacheOnDisk(folios.subList(1, 3));
        assertEquals(new HashSet<String>(Arrays.asList("d1", "d2")), cachedFolioIds(10));
    }

    /**
     * The folios with a copy in the cache folder, each copy checked to be of the width.
     */
    private Set<String> cachedFolioIds(int width) throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        _executor.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        Set<String> ids = new HashSet<String>();
        for (File file : new File(MainApplication.getApplication().getCacheDir(), "previews").listFiles())
        {
            try (InputStream in = new FileInputStream(file))
            {
                assertEquals(width, BitmapFactory.decodeStream(in).getWidth());
            }
            ids.add(file.getName().substring(0, file.getName().indexOf('_')));
        }
        return ids;
    }
}
