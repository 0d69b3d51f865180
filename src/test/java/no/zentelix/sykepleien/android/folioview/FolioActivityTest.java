/*
 * Opens FolioActivity on folios written to disk and checks what its article views show as the
 * scroll position changes. The checks cover which articles and tile layers hold loaded bitmaps,
 * how tiles and an overlay are scaled to the 320-pixel screen width, when a PDF tile's sharp layer
 * loads and is freed, and how HTML articles get or lack the JavaScript bridge. writeFolio builds
 * each folio from blank images, a minimal PDF and an HTML page, turning single-quoted JSON into
 * valid JSON. Every open or scroll is followed by settle, so asynchronous loads finish before the
 * assertions. Views are found by child index: articles, tiles in each article's child 0, and
 * layers inside each CrossfadeView tile.
 */
package no.zentelix.sykepleien.android.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.content.AssetView;
import no.zentelix.sykepleien.android.content.CrossfadeView;
import no.zentelix.sykepleien.android.content.HtmlAssetView;
import no.zentelix.sykepleien.android.jsapi.JsApiMediator;
import no.zentelix.sykepleien.android.library.model.LibraryModel;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;

/**
 * Folio "a": a raster article of two tiles with an image-pan overlay, a PDF article and a trusted
 * HTML article; folio "b": an untrusted HTML article and a PDF article with no thumbnail. The
 * screen is 320 x 470.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioActivityTest
{
    private static <T> T get(final Class<T> type)
    {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    private static String asset(final String type, final String file, final int width, final int height)
    {
        // The single quotes here become double quotes when writeFolio writes the manifest.
        return "{'type':'" + type + "','file':'" + file + "','width':" + width + ",'height':" + height + "}";
    }

    private static File writeFolio(final String id, final String articles) throws Exception
    {
        // Folios live under the LibraryModel's folios directory, where the activity looks them up
        // by id.
        final File dir = new File(get(LibraryModel.class).getFoliosDirectory(), id);
        dir.mkdirs();
        for (final String png : new String[] { "page.png", "thumb.png", "map.png" })
        {
            // Every folio gets the same three blank 32x20 PNGs; sizes on screen follow the
            // manifest's declared sizes, not these pixel sizes.
            ImageIO.write(new BufferedImage(32, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, png));
        }
        Files.writeString(new File(dir, "index.html").toPath(), "<html><body>Artikkel</body></html>");
        Files.writeString(new File(dir, "page.pdf").toPath(), "%PDF-1.4 1 0 obj << /Type /Page >> endobj");
        Files.writeString(new File(dir, "folio.json").toPath(),
            ("{'id':'" + id + "','title':'T','articles':[" + articles + "]}").replace('\'', '"'));
        return dir;
    }

    private static File writeFolioA() throws Exception
    {
        final String thumb = asset("raster", "thumb.png", 32, 20);
        final String map = asset("raster", "map.png", 400, 200);
        // Bounds are in the coordinates of the 640-wide raster; at half scale the x of 32 becomes
        // a 16-pixel left margin.
        final String bounds = "{'x':32,'y':40,'width':200,'height':100}";
        // The same tile is used twice, so article r has two tiles.
        final String raster = "{'content':" + asset("raster", "page.png", 640, 400) + ",'thumbnail':" + thumb + "}";
        return writeFolio("a", "{'id':'r','tiles':[" + raster + "," + raster + "],'overlays':[{'type':'imagePan','id':'m',"
            + "'bounds':{'portrait':" + bounds + ",'landscape':" + bounds + "},'portraitAsset':" + map + ",'landscapeAsset':" + map
            + "}]},{'id':'p','tiles':[{'content':" + asset("pdf", "page.pdf", 640, 800) + ",'thumbnail':" + thumb + "}]},"
            + "{'id':'h','trusted':true,'tiles':[{'content':" + asset("html", "index.html", 320, 1200) + "}]}");
    }

    private static FolioActivity open(final Intent intent) throws Exception
    {
        // setup runs create, start and resume and makes the activity visible, so layout happens
        // before settle.
        final FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets layout run and the loads it starts finish on the background executor and reach the main thread. */
    private static void settle() throws Exception
    {
        // Several rounds let main-thread work start background loads and let their results return
        // to the main thread, more than once.
        for (int i = 0; i < 3; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            // The latch task is queued on the executor after the work the idle started; if it has
            // not run within 10 s, the test fails.
            final CountDownLatch latch = new CountDownLatch(1);
            get(BackgroundExecutor.class).execute(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup articles(final FolioActivity activity)
    {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // android.R.id.content holds the ScrollView, whose single child holds the article views.
        return (ViewGroup)((ViewGroup)content.getChildAt(0)).getChildAt(0);
    }

    private static boolean hasImage(final View layer)
    {
        // A layer counts as loaded only when it holds a BitmapDrawable.
        return ((AssetView)layer).getDrawable() instanceof BitmapDrawable;
    }

    /** The article is visible and its tiles' thumbnails and full images are loaded. */
    private static void assertLoaded(final ViewGroup article, final boolean loaded)
    {
        // Unloaded articles are INVISIBLE, so they keep their place in the scroll.
        assertEquals(loaded ? View.VISIBLE : View.INVISIBLE, article.getVisibility());
        final ViewGroup tiles = (ViewGroup)article.getChildAt(0);
        for (int i = 0; i < tiles.getChildCount(); i++)
        {
            final CrossfadeView tile = (CrossfadeView)tiles.getChildAt(i);
            // In each tile, layer 0 is the thumbnail and layer 1 the full image.
            assertEquals(loaded, hasImage(tile.getChildAt(0)));
            assertEquals(loaded, hasImage(tile.getChildAt(1)));
        }
    }

    private static HtmlAssetView html(final ViewGroup article)
    {
        // The HTML view is the article's first tile view itself.
        return (HtmlAssetView)((ViewGroup)article.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void opensByIdAndLoadsAndFreesArticlesAsTheyScroll() throws Exception
    {
        writeFolioA();
        final ViewGroup articles = articles(open(new Intent().putExtra("folioId", "a")));
        // The articles are r, p and h, in manifest order.
        assertEquals(3, articles.getChildCount());
        assertEquals(2, ((ViewGroup)((ViewGroup)articles.getChildAt(0)).getChildAt(0)).getChildCount());
        assertLoaded((ViewGroup)articles.getChildAt(0), true);
        assertLoaded((ViewGroup)articles.getChildAt(1), true);
        // The HTML article has no CrossfadeView tiles, so only its visibility is checked.
        assertEquals(View.VISIBLE, articles.getChildAt(2).getVisibility());
        // Tiles of the 640-wide PDF article are halved to the screen width; so is the overlay.
        assertEquals(400, articles.getChildAt(1).getHeight());
        // The overlay is the article's second child, after the tile container.
        final View overlay = ((ViewGroup)articles.getChildAt(0)).getChildAt(1);
        assertEquals(16, ((FrameLayout.LayoutParams)overlay.getLayoutParams()).leftMargin);
        // The layout width stays 200, and scaleX of 0.5 draws it 100 pixels wide.
        assertEquals(200, overlay.getWidth());
        assertEquals(0.5f, overlay.getScaleX(), 0f);
        // The overlay's content is laid out at its 400x200 asset's size, not the overlay's.
        assertEquals(400, ((ViewGroup)overlay).getChildAt(0).getWidth());
        assertEquals(200, ((ViewGroup)overlay).getChildAt(0).getHeight());

        // The PDF's sharp viewport layer loads only while its article is focused.
        final ViewGroup pdfTile = (ViewGroup)((ViewGroup)((ViewGroup)articles.getChildAt(1)).getChildAt(0)).getChildAt(0);
        // Layer 2 is the sharp viewport layer, empty while article r is at the top.
        assertFalse(hasImage(pdfTile.getChildAt(2)));
        final ScrollView scrollView = (ScrollView)articles.getParent();
        // Article r is two 640x400 tiles halved to 200 each, 400 in all, so y = 400 brings the PDF
        // article to the top.
        scrollView.scrollTo(0, 400);
        settle();
        // The page is rendered at its declared 640-pixel width, not the screen's 320.
        assertEquals(640, ((BitmapDrawable)((AssetView)pdfTile.getChildAt(2)).getDrawable()).getBitmap().getWidth());
        // Heights of 400 + 400 + 1200 make the content 2000 tall; scrolling toward its end moves
        // article r far off screen, which frees it and the PDF's viewport layer.
        scrollView.scrollTo(0, 2000);
        settle();
        assertLoaded((ViewGroup)articles.getChildAt(0), false);
        assertFalse(hasImage(pdfTile.getChildAt(2)));
        scrollView.scrollTo(0, 0);
        settle();
        // Scrolling back reloads article r.
        assertLoaded((ViewGroup)articles.getChildAt(0), true);
    }

    @Test
    public void pdfArticleShowsItsThumbnailWhileItsPageIsNotRendered() throws Exception
    {
        // Replacing the PDF with plain text means the page cannot be rendered.
        Files.writeString(new File(writeFolioA(), "page.pdf").toPath(), "not rendered");
        final ViewGroup article = (ViewGroup)articles(open(new Intent().putExtra("folioId", "a"))).getChildAt(1);
        final ViewGroup pdfTile = (ViewGroup)((ViewGroup)article.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, article.getVisibility());
        // The article stays visible and its thumbnail in layer 0 still shows.
        assertTrue(hasImage(pdfTile.getChildAt(0)));
        assertFalse(hasImage(pdfTile.getChildAt(1)));
    }

    @Test
    public void trustedHtmlGetsReadingServiceAndUntrustedOpenedByFolderNoBridge() throws Exception
    {
        writeFolioA();
        final WebView trusted = html((ViewGroup)articles(open(new Intent().putExtra("folioId", "a"))).getChildAt(2));
        // The bridge is looked up under the name it is registered with in the trusted WebView.
        final JsApiMediator bridge = (JsApiMediator)shadowOf(trusted).getJavascriptInterface("_adobedps_native_bridge");
        // BridgeInitialized sets window.b as the bridge location, and ReadingAPIReady requests the
        // reading service's state.
        bridge.out("[{'event':{'type':'BridgeInitialized','bridgeLocation':'window.b'}},{'event':{'type':'ReadingAPIReady','version':'1.0','id':'x'}}]"
            .replace('\'', '"'));
        shadowOf(Looper.getMainLooper()).idle();
        final String url = shadowOf(trusted).getLastLoadedUrl();
        // The first entry is the readingService update, which names the open folio a.
        assertTrue(url, url.startsWith("javascript:window.b.input([{\"path\":\"readingService\",\"update\":{\"currentFolio\":{\"id\":\"a\","));

        // Folio b's PDF tile has no thumbnail: the page alone shows.
        final File dir = writeFolio("b", "{'id':'u','tiles':[{'content':" + asset("html", "index.html", 320, 400) + "}]},"
            + "{'id':'p','tiles':[{'content':" + asset("pdf", "page.pdf", 640, 800) + "}]}");
        // Opening by folio_dir reads the folio straight from that directory instead of looking it
        // up by id.
        final ViewGroup articles = articles(open(new Intent().putExtra("folio_dir", Uri.fromFile(dir))));
        final WebView untrusted = html((ViewGroup)articles.getChildAt(0));
        // An untrusted article gets no bridge at all, and its page loads by its file URL.
        assertNull(shadowOf(untrusted).getJavascriptInterface("_adobedps_native_bridge"));
        assertEquals(Uri.fromFile(new File(dir, "index.html")).toString(), shadowOf(untrusted).getLastLoadedUrl());
        assertEquals(View.VISIBLE, articles.getChildAt(1).getVisibility());
        final ViewGroup pdfTile = (ViewGroup)((ViewGroup)((ViewGroup)articles.getChildAt(1)).getChildAt(0)).getChildAt(0);
        // Layer 0 is loaded even though the manifest gives this tile no thumbnail.
        assertTrue(hasImage(pdfTile.getChildAt(0)));
    }

    @Test
    public void unknownIdFinishesWithAMessage() throws Exception
    {
        // Only create runs; the activity already finishes there when the id is not in the library.
        final FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, new Intent().putExtra("folioId", "none")).create().get();
        assertTrue(activity.isFinishing());
        // The user is told through the folio_not_available toast.
        assertEquals(activity.getString(no.zentelix.sykepleien.android.R.string.folio_not_available), ShadowToast.getTextOfLatestToast());
    }
}
