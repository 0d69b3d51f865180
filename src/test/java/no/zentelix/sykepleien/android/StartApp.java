/*
 * Drives the app end to end inside one Robolectric test method, taking services from the
 * application object graph. The EntitlementServerStub listens on the port of the configured
 * entitlement URL, and the folios are copied before any activity is built. Each screen goes
 * through show, which pumps the main looper, prints the visible texts and draws the decor view
 * into a PNG. The reader screen is built from the intent that openFolio leaves recorded on the
 * library activity.
 */
package no.zentelix.sykepleien.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import no.zentelix.sykepleien.android.configuration.SettingsService;
import no.zentelix.sykepleien.android.entitlement.EntitlementServerStub;
import no.zentelix.sykepleien.android.library.FolioOpenController;
import no.zentelix.sykepleien.android.library.model.LibraryModel;

/**
 * The app's start command, not a test: runs the app in Robolectric, its host, and is left out of the
 * plain test run. It starts the entitlement server's stand-in, copies the folio folders of -Dfolios into the app's folios folder, starts the
 * manifest's launcher activity, prints the texts on the screen and writes target/library.png; with
 * -DfolioId it opens that folio through FolioOpenController and does the same (target/folio.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        final MainApplication app = MainApplication.getApplication();
        // The port comes from the configured URL so the app's requests reach this server;
        // URI.getPort gives -1 when the URL names no port.
        final String serverUrl = app.getApplicationGraph().get(SettingsService.class).getString("EntitlementServerUrl");
        final EntitlementServerStub server = new EntitlementServerStub(URI.create(serverUrl).getPort());
        server.start();
        final LibraryModel libraryModel = app.getApplicationGraph().get(LibraryModel.class);
        final String folios = System.getProperty("folios");
        if (folios != null)
        {
            // Copied before the launcher activity is built, so the files are in place when it
            // starts.
            copyTree(new File(folios).toPath(), libraryModel.getFoliosDirectory().toPath());
        }

        // The launcher class comes from the manifest through getLaunchIntentForPackage instead of
        // being named here.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        final Class<? extends Activity> launcher = (Class<? extends Activity>)Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        final Activity library = Robolectric.buildActivity(launcher, launch).setup().get();
        show(library, "library");

        final String folioId = System.getProperty("folioId");
        // An empty -DfolioId counts as absent.
        if (folioId != null && !folioId.isEmpty())
        {
            app.getApplicationGraph().get(FolioOpenController.class).openFolio(libraryModel.getFolios().get(folioId));
            // Robolectric only records activity starts, so the intent is read from the library
            // activity's shadow and the reader activity is built from it by hand.
            final Intent open = Shadows.shadowOf(library).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            final Class<? extends Activity> reader = (Class<? extends Activity>)Class.forName(open.getComponent().getClassName());
            show(Robolectric.buildActivity(reader, open).setup().get(), "folio");
        }
        server.stop();
    }

    private static void show(final Activity activity, final String name) throws Exception
    {
        // Lets background loading finish and its results reach the main thread.
        for (int i = 0; i < 40; i++)
        {
            // Forty rounds with 50 ms sleeps give background threads about two seconds in all, and
            // each idle runs whatever they posted in the meantime.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        final View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("=== " + name + " screen (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        // Math.max keeps both sizes at least 1, because createBitmap throws for a width or height
        // of 0, which a view that was never laid out reports.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so FileOutputStream throws if no target
        // folder exists there.
        final File png = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(png))
        {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(final View view)
    {
        // Views that are hidden or gone are skipped, together with all their children.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Empty texts are skipped; for a WebView the URL that its shadow recorded last is printed
        // instead.
        if (view instanceof TextView && ((TextView)view).getText().length() > 0)
        {
            System.out.println(((TextView)view).getText());
        }
        else if (view instanceof WebView)
        {
            System.out.println("[page " + Shadows.shadowOf((WebView)view).getLastLoadedUrl() + "]");
        }
        // A group is printed before its children, so the output follows the tree depth-first.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                printTexts(((ViewGroup)view).getChildAt(i));
            }
        }
    }

    private static void copyTree(final Path from, final Path to) throws Exception
    {
        try (Stream<Path> paths = Files.walk(from))
        {
            for (final Path path : (Iterable<Path>)paths::iterator)
            {
                // Relativizing and resolving keeps the layout: with from /a, the file /a/x/f.pdf
                // goes to to/x/f.pdf, and from itself maps to to.
                final Path target = to.resolve(from.relativize(path).toString());
                // Files.walk gives a directory before its contents, so each parent folder exists
                // before its files are copied.
                if (Files.isDirectory(path))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    // Replacing existing files lets a rerun overwrite earlier copies.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
