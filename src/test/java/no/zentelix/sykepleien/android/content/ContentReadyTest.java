/*
 * Checks ContentReadyHandler with two CrossfadeView tiles at the PARTIAL threshold. Show is
 * expected only once both tiles are ready, hide when one tile is freed, and a rendering that
 * finishes after its tile is freed must leave nothing behind. settle lets queued background work
 * finish and then runs what it posted to the main looper, so each assertion sees the settled
 * state.
 */
package no.zentelix.sykepleien.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle.ReadyState;
import no.zentelix.sykepleien.android.foliomodel.Dimension;
import no.zentelix.sykepleien.android.foliomodel.RasterAsset;
import no.zentelix.sykepleien.android.folioview.controller.WindowLocation;
import no.zentelix.sykepleien.android.signal.SignalFactory;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;
import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

@RunWith(RobolectricTestRunner.class)
public class ContentReadyTest
{
    /**
     * Records the listener calls in order, so assertions check both their sequence and their
     * count.
     */
    private final List<String> _calls = new ArrayList<String>();

    private static void settle() throws InterruptedException
    {
        final CountDownLatch latch = new CountDownLatch(1);
        // The latch task runs on the same single background thread after all work queued before
        // it, so once it counts down the earlier renderings are done.
        MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class).execute(latch::countDown);
        latch.await(10, TimeUnit.SECONDS);
        // Runs the results that the background work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tile of a thumbnail (loaded from far) and a full image (loaded from near). */
    private static CrossfadeView tile()
    {
        final Context context = RuntimeEnvironment.getApplication();
        final SignalFactory signals = new SignalFactory();
        // The renderer ignores the asset and returns a blank bitmap of the requested size.
        final RendererFactory.Renderer renderer = (width, height) -> Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final RasterAsset asset = new RasterAsset(Uri.parse("file:///tile.png"), new Dimension(8, 8));
        // Both AssetViews share the same asset and renderer and differ only in their content type.
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND,
            new AssetView(context, asset, renderer, LoadPriority.ContentType.TILE_BACKGROUND, signals),
            new AssetView(context, asset, renderer, LoadPriority.ContentType.TILE_FOREGROUND, signals), null, signals, -1);
    }

    @Test
    public void shownOnceEveryTileIsPartialHiddenWhenOneIsFreed() throws Exception
    {
        final CrossfadeView a = tile();
        final CrossfadeView b = tile();
        // The handler watches both tiles, reports under the key "k", and counts a tile as ready
        // from PARTIAL on.
        new ContentReadyHandler("k", Arrays.<IContent>asList(a, b),
            new ContentReadyHandler.ContentReadyListener()
            {
                public void onShowContent(final Object key) { _calls.add("show " + key); }

                public void onHideContent(final Object key) { _calls.add("hide " + key); }
            }, ReadyState.PARTIAL, new ThreadUtils());
        // Once a is far it reaches PARTIAL, but nothing is shown, because b is not ready yet.
        a.getLifecycleDelegate().onFar(1, WindowLocation.AFTER);
        settle();
        assertEquals(ReadyState.PARTIAL, a.getLifecycleDelegate().getReadyState());
        assertEquals(0, _calls.size());

        // With b near as well, both tiles are ready, so settling fires show; freeing b with
        // onOutside then fires hide.
        b.getLifecycleDelegate().onNear(0, WindowLocation.INSIDE);
        settle();
        b.getLifecycleDelegate().onOutside();
        assertEquals(Arrays.asList("show k", "hide k"), _calls);

        // A rendering that finishes after its tile was freed is dropped.
        b.getLifecycleDelegate().onNear(0, WindowLocation.INSIDE);
        // b is freed before settle lets its rendering finish.
        b.getLifecycleDelegate().onOutside();
        settle();
        // The late rendering leaves no image on the child and no ready state.
        assertNull(((AssetView)b.getChildAt(1)).getDrawable());
        assertEquals(ReadyState.NONE, b.getLifecycleDelegate().getReadyState());
    }
}
