package no.zentelix.sykepleien.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import no.zentelix.sykepleien.android.LibraryActivity;
import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.R;
import no.zentelix.sykepleien.android.folioview.FolioActivity;
import no.zentelix.sykepleien.android.jsapi.LibraryJsApiTest;
import no.zentelix.sykepleien.android.library.model.LibraryModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class LibraryActivityTest
{
    static File writeFolio(String id, String title, String date) throws Exception
    {
        File dir = new File(MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).getFoliosDirectory(), id);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "portrait.png")))
        {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, "folio.json").toPath(), ("{\"id\":\"" + id + "\",\"title\":\"" + title
            + "\",\"publicationDate\":\"" + date + "\",\"previews\":{\"portrait\":\"portrait.png\"}}").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** The covers shown, once their previews are there. */
    static List<CoverView> covers(LibraryActivity activity) throws InterruptedException
    {
        List<CoverView> covers = new ArrayList<CoverView>();
        // Previews are decoded in the background and delivered on the main thread.
        for (int wait = 0; wait < 200; wait++)
        {
            ShadowLooper.idleMainLooper();
            covers.clear();
            ViewGroup grid = (ViewGroup)activity.findViewById(R.id.cover_grid);
            boolean loaded = true;
            for (int i = 0; i < grid.getChildCount(); i++)
            {
                if (grid.getChildAt(i) instanceof CoverGroup)
                {
                    CoverGroup group = (CoverGroup)grid.getChildAt(i);
                    for (int c = 0; c < group.getNumColumns(); c++)
                    {
                        CoverView cover = group.getCoverView(c);
                        if (cover.getVisibility() == View.VISIBLE)
                        {
                            covers.add(cover);
                            loaded &= ((ImageView)cover.findViewById(R.id.cover_image)).getDrawable() != null;
                        }
                    }
                }
            }
            if (loaded)
            {
                return covers;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("previews not shown");
    }

    private static List<String> titles(LibraryActivity activity) throws InterruptedException
    {
        List<String> titles = new ArrayList<String>();
        for (CoverView cover : covers(activity))
        {
            titles.add(((TextView)cover.findViewById(R.id.cover_title)).getText().toString());
        }
        return titles;
    }

    private static void tapLink(LibraryActivity activity, int textViewId)
    {
        TextView text = (TextView)activity.findViewById(textViewId);
        ClickableSpan[] links = ((Spanned)text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
    }

    @Test
    public void showsEachFolioFolderAsACoverBelowTheBannerAndOpensIt() throws Exception
    {
        for (int i = 1; i <= 3; i++)
        {
            writeFolio("issue-" + i, "Issue " + i, "2026-0" + i + "-01");
        }
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity activity = controller.get();
        assertEquals(Arrays.asList("Issue 3", "Issue 2", "Issue 1"), titles(activity));
        assertEquals("file:///android_asset/banner/index.html",
            Shadows.shadowOf((EntitlementBannerView)activity.findViewById(R.id.entitlement_banner)).getLastLoadedUrl());

        writeFolio("issue-4", "Issue 4", "2026-04-01");
        controller.pause().resume();
        assertEquals(Arrays.asList("Issue 4", "Issue 3", "Issue 2", "Issue 1"), titles(activity));
        File gone = writeFolio("issue-2", "Issue 2", "2026-02-01");
        for (File file : gone.listFiles())
        {
            file.delete();
        }
        gone.delete();
        controller.pause().resume();
        assertEquals(Arrays.asList("Issue 4", "Issue 3", "Issue 1"), titles(activity));
        writeFolio("issue-1", "Issue one", "2026-01-01");
        controller.pause().resume();
        assertEquals(Arrays.asList("Issue 4", "Issue 3", "Issue one"), titles(activity));

        // The manifest names a new, older preview file only: the cover shows it, not a cached copy.
        File red = new File(gone.getParentFile(), "issue-4/red.png");
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(red))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        red.setLastModified(0);
        File manifest = new File(red.getParentFile(), "folio.json");
        Files.writeString(manifest.toPath(), Files.readString(manifest.toPath()).replace("portrait.png", "red.png"));
        controller.pause().resume();
        ImageView cover = (ImageView)covers(activity).get(0).findViewById(R.id.cover_image);
        for (int wait = 0; wait < 200 && ((BitmapDrawable)cover.getDrawable()).getBitmap().getPixel(0, 0) != Color.RED; wait++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Color.RED, ((BitmapDrawable)cover.getDrawable()).getBitmap().getPixel(0, 0));

        covers(activity).get(1).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FolioActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("issue-3", intent.getStringExtra("folioId"));
    }

    @Test
    public void signInLinkOpensSignInAndTheOtherLinkLeavesTheApp() throws Exception
    {
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        tapLink(activity, R.id.textview_signin_info);
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.signin_user_name));

        LibraryJsApiTest.addBrowser("https://sykepleien.no/");
        tapLink(activity, R.id.textview_learn_more);
        Intent started = Shadows.shadowOf(MainApplication.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://sykepleien.no/"), started.getData());
    }

    @Test
    public void aLibraryPageReplacesTheNativeLibrary() throws Exception
    {
        // An asset package holding library/index.html, as if the app shipped one.
        File apk = new File(MainApplication.getApplication().getCacheDir(), "library.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
        {
            zip.putNextEntry(new ZipEntry("assets/library/index.html"));
            zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
        }
        MainApplication.getApplication().getAssets().addAssetPath(apk.getPath());
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        assertEquals("file:///android_asset/library/index.html",
            Shadows.shadowOf((HtmlLibraryView)activity.findViewById(R.id.html_library)).getLastLoadedUrl());
        assertNull(activity.findViewById(R.id.cover_grid));
    }
}
