/*
 * Tests sign-in end to end against an EntitlementServerStub that listens on the port of the
 * configured EntitlementServerUrl. It covers three paths: the library page's JavaScript bridge and
 * sign-in dialog, a later application start that restores and renews the stored sign-in, and
 * refusals and network failures. Services come from the application graph through get; after
 * MainApplication.onCreate runs again, get returns a different EntitlementService instance.
 * Asynchronous work is awaited with waitFor, which polls while idling the main looper. The page's
 * view of the user is read back from the last javascript: URL loaded into the WebView.
 */
package no.zentelix.sykepleien.android.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import no.zentelix.sykepleien.android.LibraryActivity;
import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.R;
import no.zentelix.sykepleien.android.configuration.SettingsService;
import no.zentelix.sykepleien.android.jsapi.LibraryApiMediator;
import no.zentelix.sykepleien.android.utils.DeviceUtils;
import no.zentelix.sykepleien.android.utils.SharedPreferencesFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    /**
     * Null when a test never started the stub or has already stopped it itself, in which case
     * stopServer skips it.
     */
    private EntitlementServerStub _server;

    @After
    public void stopServer()
    {
        if (_server != null)
        {
            _server.stop();
        }
    }

    private void startServer() throws Exception
    {
        // The stub takes its port from the same setting the app connects to, so the app reaches it
        // with no extra wiring.
        String url = new SettingsService(MainApplication.getAppContext()).getString("EntitlementServerUrl");
        _server = new EntitlementServerStub(URI.create(url).getPort());
        _server.start();
    }

    private static <T> T get(Class<T> type)
    {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 500 polls 10 ms apart, about 5 s, idling the main looper each round so callbacks
        // posted there run; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static JSONObject lastUpdate(WebView webView) throws Exception
    {
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        // Updates arrive as javascript:bridge.input([...],'_update'), where bridge is the location
        // the test set with BridgeInitialized.
        assertTrue(url, url.startsWith("javascript:bridge.input(") && url.endsWith(",'_update')"));
        // Parses the JSON array between the prefix and the suffix and takes its first element,
        // whose update object goes to the caller.
        JSONObject update = new JSONArray(url.substring("javascript:bridge.input(".length(), url.length() - ",'_update')".length())).getJSONObject(0);
        assertEquals("authenticationService", update.getString("path"));
        return update.getJSONObject("update");
    }

    private static TextView submit(AlertDialog dialog, String userName, String password)
    {
        ((EditText)dialog.findViewById(R.id.signin_user_name)).setText(userName);
        ((EditText)dialog.findViewById(R.id.signin_password)).setText(password);
        // Clicking the positive button submits the form; on an error the dialog stays open and
        // shows the error in the returned message view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return (TextView)dialog.findViewById(R.id.signin_message);
    }

    @Test
    public void pageOpensSignInAndGetsTheSignedInUser() throws Exception
    {
        startServer();
        // The sign-in dialog needs a showing activity to attach to.
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        WebView webView = new WebView(activity);
        LibraryApiMediator mediator = new LibraryApiMediator(webView);
        // The bridge and the library API are announced first so that the page's later actions are
        // handled and answered.
        mediator.out("[{event:{type:'BridgeInitialized',bridgeLocation:'bridge'}},"
            + "{event:{type:'LibraryAPIReady',version:'1.0',id:'banner'}}]");
        // A call action on authenticationService with method displaySignIn opens the dialog.
        mediator.out("{event:{type:'LibraryAPIActions',actions:[{action:'call',path:'authenticationService',"
            + "data:{method:'displaySignIn'}}]}}");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // An empty password is refused locally with the empty-fields message, and the dialog stays
        // open.
        TextView message = submit(dialog, "anna", "");
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.signin_empty_fields), message.getText().toString());
        assertTrue(dialog.isShowing());

        submit(dialog, "anna", "secret");
        waitFor(() -> !dialog.isShowing());
        EntitlementService service = get(EntitlementService.class);
        assertTrue(service.isAuthenticated());

        JSONObject user = lastUpdate(webView);
        assertTrue(user.getBoolean("isUserAuthenticated"));
        assertEquals("anna", user.getString("userName"));
        // An empty token would let the equality below pass trivially.
        assertFalse(service.getToken().isEmpty());
        assertEquals(service.getToken(), user.getString("token"));

        // Signing in as another user tells the page the new user.
        service.signIn("ola", "secret", new Outcome());
        // The new user's name appearing in the last loaded URL shows that a fresh update was
        // pushed to the page.
        waitFor(() -> Shadows.shadowOf(webView).getLastLoadedUrl().contains("ola"));
        assertEquals("ola", lastUpdate(webView).getString("userName"));
    }

    @Test
    public void laterStartBeginsSignedInAndRenewsTheToken() throws Exception
    {
        startServer();
        EntitlementService first = get(EntitlementService.class);
        first.signIn("anna", "secret", new Outcome());
        waitFor(first::isAuthenticated);
        String firstToken = first.getToken();

        // A later start after an upgrade from 31.2, which queues device registration and renewal.
        Context context = MainApplication.getAppContext();
        // commit writes synchronously, so the onCreate below already reads the old version.
        context.getSharedPreferences("UpgradePrefs", 0).edit().putString("oldViewerVersion", "31.2.0").commit();
        // Running onCreate again stands for a later start; the service it yields is a new instance
        // that must restore the stored sign-in.
        MainApplication.getApplication().onCreate();
        EntitlementService later = get(EntitlementService.class);
        assertTrue(later != first && later.isAuthenticated());
        assertEquals("anna", later.getUserName());
        // Renewal runs in the background; the token changes only once it completes.
        waitFor(() -> !Objects.equals(firstToken, later.getToken()));
        assertTrue(_server.isDeviceRegistered(new DeviceUtils(context, new SharedPreferencesFactory(context)).getDeviceId()));
        // The upgrade work leaves the current version as the stored one.
        assertEquals("31.4.0", context.getSharedPreferences("UpgradePrefs", 0).getString("oldViewerVersion", null));
        assertTrue(later.isAuthenticated());
        String token = later.getToken();

        // With the server unreachable the renewal fails and the sign-in stays.
        _server.stop();
        // With no server, the renewal failure is logged with "keeping" and the sign-in is left
        // untouched.
        later.queueAuthenticate();
        waitFor(() -> ShadowLog.getLogsForTag("Dps.ENTITLEMENT").stream().anyMatch(log -> log.msg.contains("keeping")));
        // One more idle lets anything posted after the log line run before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(later.isAuthenticated());
        assertEquals(token, later.getToken());

        // A server that did not issue the ticket refuses the renewal: the user is signed out.
        startServer();
        later.queueAuthenticate();
        waitFor(() -> !later.isAuthenticated());
        assertNull(later.getToken());
        // Signing out also clears the stored ticket from EntitlementPrefs.
        assertNull(context.getSharedPreferences("EntitlementPrefs", 0).getString("entitlementTicket", null));
    }

    @Test
    public void refusedOrFailedSignInSaysWhyAndKeepsTheSignIn() throws Exception
    {
        startServer();
        EntitlementService service = get(EntitlementService.class);
        service.signIn("anna", "secret", new Outcome());
        waitFor(service::isAuthenticated);
        Outcome refusal = new Outcome();
        // The stub refuses an empty user name; the refusal message starts with signin_refused, and
        // the existing sign-in survives.
        service.signIn("", "secret", refusal);
        waitFor(() -> refusal.message != null);
        assertTrue(refusal.message, refusal.message.startsWith(string(R.string.signin_refused)));
        assertEquals("anna", service.getUserName());

        _server.stop();
        // Cleared so stopServer does not stop the stub a second time.
        _server = null;
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // showAuthentication opens the same dialog the page opens.
        activity.showAuthentication();
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
        TextView message = submit(dialog, "anna", "secret");
        String failed = string(R.string.signin_failed);
        // A network failure is reported with the signin_failed prefix, and the dialog stays open
        // for a retry.
        waitFor(() -> message.getText().toString().startsWith(failed));
        assertTrue(dialog.isShowing());
        assertTrue(service.isAuthenticated());
        assertEquals("anna", service.getUserName());
    }

    /**
     * Records a failure message for tests to poll; success is ignored because the tests check the
     * service itself.
     */
    private static class Outcome implements EntitlementService.SignInCallback
    {
        /**
         * volatile, so a message written by whatever thread runs the callback is seen by the
         * polling test thread.
         */
        volatile String message;

        @Override
        public void onSignedIn()
        {
        }

        @Override
        public void onSignInFailed(String message)
        {
            this.message = message;
        }
    }

    private static String string(int id)
    {
        // Formatted with an empty argument, so the fixed text before any placeholder can be
        // matched with startsWith.
        return MainApplication.getAppContext().getString(id, "");
    }
}
