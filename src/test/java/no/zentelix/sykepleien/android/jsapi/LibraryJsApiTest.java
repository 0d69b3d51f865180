/*
 * Plays the library page's side of the JavaScript API against a LibraryApiMediator bound to a
 * plain WebView, and reads the app's replies from the last javascript: URL loaded into it. setUp
 * writes folio f1 and refreshes the LibraryModel before creating the mediator, so the library
 * already holds one folio when a test sends the ready events. play is the one way in: it passes
 * JSON to out, idles the main looper so posted work runs, and returns the last URL. lastUpdate, or
 * the _initialize parsing in the first test, then unpacks that URL. Other tests check
 * HtmlLibraryView's link handling, the metered-download warning and auto-open, all through the
 * application graph.
 */
package no.zentelix.sykepleien.android.jsapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import no.zentelix.sykepleien.android.LibraryActivity;
import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.library.FolioOpenController;
import no.zentelix.sykepleien.android.library.HtmlLibraryView;
import no.zentelix.sykepleien.android.library.model.LibraryModel;
import no.zentelix.sykepleien.android.utils.AlertUtils;

/**
 * The library's JavaScript API played as a page plays it: JSON into the bridge's out(), the app's
 * answer read from what it loads into the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJsApiTest
{
    /**
     * The application whose graph, package manager and connectivity service the tests work on.
     */
    private MainApplication _app;
    private LibraryModel _libraryModel;
    private WebView _webView;
    private LibraryApiMediator _bridge;

    @Before
    public void setUp() throws Exception
    {
        _app = MainApplication.getApplication();
        _libraryModel = _app.getApplicationGraph().get(LibraryModel.class);
        writeFolio("f1", "One");
        // refresh makes the model pick up the folio written to disk.
        _libraryModel.refresh();
        _webView = new WebView(_app);
        // The mediator is created after refresh, so f1 is part of its initial state.
        _bridge = new LibraryApiMediator(_webView);
    }

    @Test
    public void readyLoadsOneInitializeWithAllServices() throws Exception
    {
        play("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.bridge\"}},"
            + "{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"lib\"}}]");
        String url = shadowOf(_webView).getLastLoadedUrl();
        // The reply to LibraryAPIReady is one input call, tagged '_initialize', that holds every
        // service.
        assertTrue(url, url.startsWith("javascript:window.bridge.input(") && url.endsWith(",'_initialize')"));

        // The array lies between the first '(' and the last ",'", which comes before the tag.
        JSONArray init = new JSONArray(url.substring(url.indexOf('(') + 1, url.lastIndexOf(",'")));
        // There are eight service entries, each found below by its path.
        assertEquals(8, init.length());
        JSONObject library = service(init, "libraryService");
        JSONObject folio = library.getJSONArray("folioMap").getJSONObject(0);
        assertEquals("f1", folio.getString("id"));
        assertEquals("One", folio.getString("title"));
        assertTrue(folio.getBoolean("isViewable"));
        assertFalse(service(init, "authenticationService").getBoolean("isUserAuthenticated"));
        JSONObject configuration = service(init, "configurationService");
        assertEquals(_app.getPackageName(), configuration.getString("applicationID"));
        JSONObject device = service(init, "deviceService");
        assertEquals(36, device.getString("deviceId").length());
        // The device reports online until goOffline changes the active network.
        assertTrue(device.getBoolean("isOnline"));
        assertFalse(device.getBoolean("isPurchasingEnabled"));
    }

    @Test
    public void canOpenUrlIsAnsweredWithItsCallbackId() throws Exception
    {
        ready();
        // Without a registered handler, canOpenURL answers false, as the nohandler URL shows.
        addBrowser("https://example.org/");

        // The callbackId sent with the call comes back in the update, which matches the answer to
        // its request.
        JSONObject answer = lastUpdate(call("configurationService", "{\"method\":\"canOpenURL\",\"url\":\"https://example.org/\",\"callbackId\":\"c1\"}"));
        assertEquals("c1", answer.getJSONObject("update").getString("callbackId"));
        assertTrue(answer.getJSONObject("update").getBoolean("urlCanBeOpened"));
        answer = lastUpdate(call("configurationService", "{\"method\":\"canOpenURL\",\"url\":\"nohandler:x\",\"callbackId\":\"c2\"}"));
        assertFalse(answer.getJSONObject("update").getBoolean("urlCanBeOpened"));
    }

    @Test
    public void folioAndNetworkChangesAreSentAsUpdates() throws Exception
    {
        ready();
        writeFolio("f2", "Two");
        _libraryModel.refresh();
        // A refresh that finds a new folio pushes an update on libraryService.folioMap with that
        // folio in its add list.
        JSONObject update = lastUpdate(shadowOf(_webView).getLastLoadedUrl());
        assertEquals("libraryService.folioMap", update.getString("path"));
        assertEquals("f2", update.getJSONArray("add").getJSONObject(0).getString("id"));

        writeFolio("f1", "One, revised");
        _libraryModel.refresh();
        update = lastUpdate(shadowOf(_webView).getLastLoadedUrl());
        assertEquals("libraryService.folioMap['f1']", update.getString("path"));
        // A changed folio is sent at its own path and carries only the changed field, here the
        // title.
        assertEquals("{\"title\":\"One, revised\"}", update.getJSONObject("update").toString());

        goOffline();
        // The connectivity broadcast makes the app read the network state again; idling delivers
        // it.
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        update = lastUpdate(shadowOf(_webView).getLastLoadedUrl());
        assertEquals("deviceService", update.getString("path"));
        assertFalse(update.getJSONObject("update").getBoolean("isOnline"));
        // A disconnected network reports the type UNKNOWN.
        assertEquals("UNKNOWN", update.getJSONObject("update").getString("networkType"));
    }

    @Test
    public void customEventsAreLoggedOnlyForKnownNames() throws Exception
    {
        ready();
        // customEvent3 is logged as CUSTOM_EVENT3; the empty productId is left out, so only
        // customVariable2 appears.
        call("analyticsService", "{\"method\":\"trackCustomEvent\",\"event\":{\"analyticsEvent\":\"customEvent3\","
            + "\"variables\":{\"customVariable2\":\"cover\",\"productId\":\"\"}}}");
        // customEvent11 produces no log line.
        call("analyticsService", "{\"method\":\"trackCustomEvent\",\"event\":{\"analyticsEvent\":\"customEvent11\",\"variables\":{}}}");
        assertEquals(1, ShadowLog.getLogsForTag("Dps.ANALYTICS").size());
        assertEquals("CUSTOM_EVENT3: customVariable2=cover", ShadowLog.getLogsForTag("Dps.ANALYTICS").get(0).msg);
    }

    @Test
    public void badActionsChangeNothingAndWarn() throws Exception
    {
        ready();
        // Any reply would replace this URL.
        String before = shadowOf(_webView).getLastLoadedUrl();
        // Four malformed actions follow: an unknown method, canOpenURL without a callbackId,
        // trackCustomEvent without an event, and a call without a path sent straight through out.
        call("configurationService", "{\"method\":\"openSesame\"}");
        call("configurationService", "{\"method\":\"canOpenURL\",\"url\":\"https://example.org/\"}");
        call("analyticsService", "{\"method\":\"trackCustomEvent\"}");
        _bridge.out("[{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":[{\"action\":\"call\",\"data\":{\"method\":\"canOpenURL\"}}]}}]");
        assertEquals(before, shadowOf(_webView).getLastLoadedUrl());
        long warnings = ShadowLog.getLogsForTag("Dps.JS_BRIDGE").stream().filter(l -> l.type == Log.WARN).count();
        // These four actions log exactly three warnings under Dps.JS_BRIDGE.
        assertEquals(3, warnings);
        assertTrue(ShadowLog.getLogsForTag("Dps.ANALYTICS").isEmpty());
    }

    @Test
    public void meteredWarningAndAutoOpenWorkOnTheAppGraph() throws Exception
    {
        AtomicInteger downloads = new AtomicInteger();
        AtomicInteger refusals = new AtomicInteger();
        AlertUtils alertUtils = _app.getApplicationGraph().get(AlertUtils.class);
        // With no screen to ask on, the download is refused.
        alertUtils.warnUserIfMeteredConnectionBeforeDownload(downloads::incrementAndGet, refusals::incrementAndGet);
        assertEquals(1, refusals.get());

        // Once a LibraryActivity is set up, the warning shows a dialog.
        Robolectric.buildActivity(LibraryActivity.class).setup();
        // The refusal callback is null here; only the positive button is pressed.
        alertUtils.warnUserIfMeteredConnectionBeforeDownload(downloads::incrementAndGet, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The download waits for the user's answer.
        assertEquals(0, downloads.get());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the click and an idle, the download callback has run once.
        assertEquals(1, downloads.get());

        // f1 is viewable; settings.json sets AutoOpenFolioAfterDownload to false.
        assertFalse(_app.getApplicationGraph().get(FolioOpenController.class).canAutoOpenFolio(_libraryModel.getFolios().get("f1")));
    }

    @Test
    public void libraryPageLinksLeaveTheAppOnlyWhenReachable() throws Exception
    {
        // Built without attributes; onFinishInflate is called by hand because no inflation
        // happens, and the client is read after it.
        HtmlLibraryView page = new HtmlLibraryView(_app, null);
        page.onFinishInflate();
        WebViewClient client = shadowOf(page).getWebViewClient();
        addBrowser("https://example.org/");
        addBrowser("file:///android_asset/library/next.html");

        // A link to another bundled library page stays in the WebView: it is not overridden and no
        // activity starts.
        assertFalse(client.shouldOverrideUrlLoading(page, "file:///android_asset/library/next.html"));
        assertNull(shadowOf(_app).getNextStartedActivity());
        // A reachable web link is overridden and handed to an external activity with the URL as
        // its data.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.org/"));
        assertEquals(Uri.parse("https://example.org/"), shadowOf(_app).getNextStartedActivity().getData());
        // A URL with no handler is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://nohandler.example.org/"));

        goOffline();
        // Offline, a web link is still overridden, but nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.org/"));
        assertNull(shadowOf(_app).getNextStartedActivity());
    }

    /** Installs a browser that opens the url. */
    public static void addBrowser(String url)
    {
        // The resolve info matches only ACTION_VIEW intents for this exact URI.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(MainApplication.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    private void goOffline()
    {
        // Making a disconnected Wi-Fi network the active one puts the app offline.
        shadowOf((ConnectivityManager)_app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private void ready()
    {
        play("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.bridge\"}},"
            + "{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"lib\"}}]");
    }

    private String call(String service, String data)
    {
        return play("{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":[{\"action\":\"call\",\"path\":\"" + service + "\",\"data\":" + data + "}]}}");
    }

    private String play(String json)
    {
        _bridge.out(json);
        // Idling runs the work that out posted to the main thread before the URL is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(_webView).getLastLoadedUrl();
    }

    private static JSONObject lastUpdate(String url) throws Exception
    {
        assertTrue(url, url.endsWith(",'_update')"));
        // Slices the URL as the _initialize parse does; the first element of the array is the
        // update.
        return new JSONArray(url.substring(url.indexOf('(') + 1, url.lastIndexOf(",'"))).getJSONObject(0);
    }

    private static JSONObject find(JSONArray init, String path) throws Exception
    {
        for (int i = 0; i < init.length(); i++)
        {
            if (path.equals(init.getJSONObject(i).optString("path")))
            {
                return init.getJSONObject(i);
            }
        }
        // Null when no entry has the path, in which case service throws NullPointerException.
        return null;
    }

    private static JSONObject service(JSONArray init, String path) throws Exception
    {
        return find(init, path).getJSONObject("update");
    }

    private void writeFolio(String id, String title) throws Exception
    {
        File dir = new File(_libraryModel.getFoliosDirectory(), id);
        dir.mkdirs();
        // Viewable: its one tile's content is the manifest itself.
        Files.writeString(new File(dir, "folio.json").toPath(), new JSONObject().put("id", id).put("title", title).put("articles",
            new JSONArray("[{id:'a',tiles:[{content:{type:'html',file:'folio.json',width:1,height:1}}]}]")).toString());
    }
}
