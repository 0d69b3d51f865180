/*
 * Tests ImagePanOverlayView under Robolectric with native graphics, driving its ScrollView2D with
 * synthetic touch events. overlayView writes a one-overlay folio manifest, a blank 2000x1600 PNG
 * and a minimal PDF into the app's files directory, then builds the overlay for one orientation.
 * It must run first in each test, because it sets _view, which assertState, send and the gesture
 * helpers all read. Gestures are built from send, which stamps each event 50 ms after the last,
 * and each gesture helper ends with idle. After each step the tests check visibility, content
 * scale and scroll offset together.
 */
package no.zentelix.sykepleien.android.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.content.CrossfadeView;
import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle;
import no.zentelix.sykepleien.android.folioview.controller.WindowLocation;
import no.zentelix.sykepleien.android.folioview.view.ScrollView2D;
import no.zentelix.sykepleien.android.foliomodel.ImagePanOverlay;
import no.zentelix.sykepleien.android.model.Article;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.model.Orientation;
import no.zentelix.sykepleien.android.signal.SignalFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePanOverlayViewTest
{
    // A 2000x1600 map in 500x400 bounds: a raster in portrait, a PDF with a 1000x500 initial
    // viewport at (100, 200) in landscape, anchored at the middle.
    private static final String MANIFEST = "{'id':'f','articles':[{'id':'a','overlays':[{'type':'imagePan','id':'map',"
        + "'bounds':{'portrait':{'x':0,'y':0,'width':500,'height':400},'landscape':{'x':0,'y':0,'width':500,'height':400}},"
        + "'anchorPoint':{'x':0.5,'y':0.5},'portraitAsset':{'type':'raster','file':'map.png','width':2000,'height':1600},"
        + "'landscapeAsset':{'type':'pdf','file':'map.pdf','width':2000,'height':1600,"
        + "'initialViewport':{'x':100,'y':200,'width':1000,'height':500}}}]}]}";

    /**
     * The overlay's scroll view, set by overlayView; its content view is the ImageView or
     * CrossfadeView whose visibility and scale the tests check.
     */
    private ScrollView2D _view;
    /**
     * Down time shared by every event of the current gesture; only an ACTION_DOWN resets it, so
     * pointer-down, move and up events report the same gesture start.
     */
    private long _downTime;
    /**
     * Time of the last sent event; it only grows, so events never go back in time even after idle
     * has advanced the looper clock.
     */
    private long _time;

    @Test
    public void rasterOverlayShowsOnTapPansScalesAndHidesOnDoubleTapOrUnfocus() throws Exception
    {
        final ImagePanOverlayView overlay = overlayView(Orientation.PORTRAIT);
        final ImageView content = (ImageView)_view.getContentView();
        // Being near and inside the window starts the raster load; the drawable arrives
        // asynchronously, hence the await.
        overlay.getLifecycleDelegate().onNear(0, WindowLocation.INSIDE);
        await(() -> content.getDrawable() != null);

        // Fit scale is 500 / 2000 = 400 / 1600 = 0.25, so the whole map fits the bounds and no
        // scroll is possible; the overlay starts hidden.
        assertState(false, 0.25f, 0, 0);
        // A pinch while hidden must leave scale and scroll untouched.
        pinch(200, 300, 1500);
        assertState(false, 0.25f, 0, 0);

        // A single tap shows the content at its current fit scale.
        tap();
        assertState(true, 0.25f, 0, 0);
        // Scaled about the pinch's focus at (200, 200), up to 1 at most.
        pinch(200, 300, 1500);
        // Span 300 to 1500 multiplies the scale by 5, from 0.25 to 1.25, clamped to 1; the map
        // point under the focus, 200 / 0.25 = 800, stays at 200 on screen, so the scroll is 800 -
        // 200 = 600 on both axes.
        assertState(true, 1f, 600, 600);
        drag(450, 350, 150, 150);
        // Dragging by (-300, -200) moves the scroll by (+300, +200).
        assertState(true, 1f, 900, 800);
        drag(450, 350, -2000, -2000);
        // Scroll clamps at content size minus bounds: 2000 - 500 = 1500 and 1600 - 400 = 1200.
        assertState(true, 1f, 1500, 1200);
        pinch(1500, 1400, 300);
        // Span 1500 to 300 divides the scale by 5, from 1 to 0.2, which is clamped to the 0.25 fit
        // scale; there the map fits and the scroll returns to 0.
        assertState(true, 0.25f, 0, 0);

        pinch(200, 300, 1500);
        // This bare down and up, sent without idling, forms a double tap with the tap right after
        // it; the double tap hides the content and resets scale and scroll.
        send(ACTION_DOWN, 10, 10);
        send(ACTION_UP, 10, 10);
        tap();
        assertState(false, 0.25f, 0, 0);

        tap();
        pinch(200, 300, 1500);
        // Losing focus also hides and resets, even after a zoom.
        overlay.getLifecycleDelegate().onUnfocus();
        assertState(false, 0.25f, 0, 0);
    }

    @Test
    public void pdfOverlayShowsThroughCrossfadeWithViewportAtInitialViewport() throws Exception
    {
        final ImagePanOverlayView overlay = overlayView(Orientation.LANDSCAPE);
        final CrossfadeView crossfade = (CrossfadeView)_view.getContentView();
        // Child 1 of the crossfade is the sharp viewport layer, which loads separately from the
        // base layer.
        final ImageView viewport = (ImageView)crossfade.getChildAt(1);

        // Scale max(500 / 1000, 400 / 500) = 0.8; origin (100 + 250 * -0.2, 200 + 200 * -0.2) scaled.
        assertState(false, 0.8f, 40, 128);

        // Being near brings the crossfade to FULL readiness but leaves the viewport layer empty;
        // only onInView loads it.
        overlay.getLifecycleDelegate().onNear(0, WindowLocation.INSIDE);
        await(() -> crossfade.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL);
        assertNull(viewport.getDrawable());

        overlay.getLifecycleDelegate().onInView();
        // The viewport layer is loaded at the asset's full 2000-pixel width.
        await(() -> viewport.getDrawable() != null && viewport.getDrawable().getIntrinsicWidth() == 2000);
    }

    private ImagePanOverlayView overlayView(final Orientation orientation) throws Exception
    {
        final MainApplication app = MainApplication.getApplication();
        final File dir = app.getFilesDir();
        // The manifest is written with single quotes so it reads easily inside Java; they become
        // double quotes here to make valid JSON.
        Files.write(new File(dir, Folio.MANIFEST_FILE).toPath(), MANIFEST.replace('\'', '"').getBytes());
        Files.write(new File(dir, "map.pdf").toPath(), "%PDF-1.4 1 0 obj /Type /Page /MediaBox [0 0 2000 1600] endobj".getBytes());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "map.png")))
        {
            // A blank bitmap gives the raster asset the 2000x1600 size the manifest declares.
            Bitmap.createBitmap(2000, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Article article = Folio.read(dir).getArticles().get(0);
        final ImagePanOverlayView overlay = new ImagePanOverlayView(app, article,
            (ImagePanOverlay)article.getOverlays().get(0), orientation, new SignalFactory());
        _view = (ScrollView2D)overlay.getView();
        return overlay;
    }

    private void assertState(final boolean shown, final float scale, final int x,
        final int y)
    {
        final View content = _view.getContentView();
        // Hidden content is INVISIBLE, not GONE, so it keeps its layout.
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, content.getVisibility());
        // Only scaleX is compared, within 1e-4 to absorb float rounding.
        assertEquals(scale, content.getScaleX(), 1e-4f);
        assertEquals(x, _view.getScrollX());
        assertEquals(y, _view.getScrollY());
    }

    private static void await(final BooleanSupplier condition) throws InterruptedException
    {
        // Polls up to 250 times, 20 ms apart, about 5 s in all, idling the main looper each round
        // so results posted from background loads run; the final assert fails the test on timeout.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle()
    {
        // Past the double-tap timeout, so a lone tap is confirmed.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private void tap()
    {
        // Both events land at (10, 10), 50 ms apart, so the pair reads as a tap rather than a
        // drag.
        send(ACTION_DOWN, 10, 10);
        send(ACTION_UP, 10, 10);
        idle();
    }

    private void drag(final float fromX, final float fromY, final float toX, final float toY)
    {
        // A single move goes straight to the end point, so the whole delta arrives in one scroll
        // step.
        send(ACTION_DOWN, fromX, fromY);
        send(ACTION_MOVE, toX, toY);
        send(ACTION_UP, toX, toY);
        idle();
    }

    /** Two fingers on a line through (200, 200), moved to each span in turn. */
    private void pinch(final float... spans)
    {
        // The first finger goes down at the left end of the first span; pointer 2 joins at the
        // right end, its index encoded with ACTION_POINTER_INDEX_SHIFT.
        send(ACTION_DOWN, 200 - spans[0] / 2, 200);
        final int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(MotionEvent.ACTION_POINTER_DOWN | second, 200 - spans[0] / 2, 200, 200 + spans[0] / 2, 200);
        // Each later span is one move with both fingers symmetric about x = 200, so the focus
        // stays at (200, 200) and only the span changes.
        for (int i = 1; i < spans.length; i++)
        {
            send(ACTION_MOVE, 200 - spans[i] / 2, 200, 200 + spans[i] / 2, 200);
        }
        final float last = spans[spans.length - 1] / 2;
        // The second finger lifts first, then the first finger, both at the ends of the last span.
        send(MotionEvent.ACTION_POINTER_UP | second, 200 - last, 200, 200 + last, 200);
        send(ACTION_UP, 200 - last, 200);
        idle();
    }

    /** An event 50 ms after the last, a pointer at each (x, y). */
    private void send(final int action, final float... xy)
    {
        // Coordinates come in x, y pairs, one pair per pointer; each pointer's id is the index of
        // its pair.
        final int count = xy.length / 2;
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Stepping from the larger of the last event time and the looper clock keeps event times
        // increasing after idle has advanced the clock.
        _time = Math.max(_time, SystemClock.uptimeMillis()) + 50;
        if (action == ACTION_DOWN)
        {
            _downTime = _time;
        }
        // Events go through dispatchTouchEvent on the scroll view, so they reach the overlay's
        // gesture handling as touchscreen input.
        _view.dispatchTouchEvent(MotionEvent.obtain(_downTime, _time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
            InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
