/*
 * Keeps the user's entitlement sign-in, a ticket, user name and token, loaded from private shared
 * preferences at construction and written back on each change. signIn, queueAuthenticate and
 * queueReregisterDevice each post a JSON body through post() on the background executor, then use
 * ThreadUtils to change state and fire signals on the main thread. isAuthenticated rests on the
 * ticket alone. The token signal fires on each change of token, while the authentication signal
 * fires only when the signed-in status or user name changes.
 */
package no.zentelix.sykepleien.android.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.R;
import no.zentelix.sykepleien.android.auth.AuthenticationProvider;
import no.zentelix.sykepleien.android.configuration.SettingsService;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;
import no.zentelix.sykepleien.android.utils.DeviceUtils;
import no.zentelix.sykepleien.android.utils.SharedPreferencesFactory;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;
import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in against the entitlement server named by the setting "EntitlementServerUrl".
 * Protocol (JSON bodies, POST): signin {userName, password} -> {ticket, token}; renew {ticket} ->
 * {token}; devices {deviceId} -> {}. A refusal is any other status than 200, with {error}; only a
 * 401 on renewal (the ticket refused) signs the user out.
 * Server calls run on the BackgroundExecutor; state changes and signals happen on the main thread.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider
{
    /**
     * Name of the private preferences file holding the three keys below; signOut removes all
     * three.
     */
    public static final String PREFERENCES_NAME = "EntitlementPrefs";
    public static final String TICKET_KEY = "entitlementTicket";
    public static final String USER_NAME_KEY = "entitlementUserName";
    public static final String TOKEN_KEY = "entitlementToken";
    /**
     * Settings key whose value is the base URL that post resolves each path against.
     */
    public static final String SERVER_URL_SETTING = "EntitlementServerUrl";

    /**
     * In milliseconds, applied to both the connect and the read timeout of each request.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Told on the main thread how a sign-in ended.
     */
    public interface SignInCallback
    {
        void onSignedIn();

        void onSignInFailed(String message);
    }

    private final Context _context;
    private final SettingsService _settingsService;
    private final SharedPreferences _preferences;
    private final BackgroundExecutor _backgroundExecutor;
    private final ThreadUtils _threadUtils;
    private final DeviceUtils _deviceUtils;
    private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
    private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

    /**
     * Changed only by runnables posted to the main thread and read from the background in
     * queueAuthenticate; volatile makes each write visible there.
     */
    private volatile String _ticket;
    private volatile String _userName;
    private volatile String _token;

    @Inject
    EntitlementService(final Context context, final SettingsService settingsService,
                       final SharedPreferencesFactory sharedPreferencesFactory,
                       final BackgroundExecutor backgroundExecutor, final ThreadUtils threadUtils,
                       final DeviceUtils deviceUtils, final SignalFactory signalFactory)
    {
        _context = context;
        _settingsService = settingsService;
        _preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        _backgroundExecutor = backgroundExecutor;
        _threadUtils = threadUtils;
        _deviceUtils = deviceUtils;
        _authenticationChangedSignal = signalFactory.createSignal();
        _tokenChangedSignal = signalFactory.createSignal();

        // Restores an earlier sign-in, so isAuthenticated is true from launch while a ticket is
        // stored; absent keys leave nulls.
        _ticket = _preferences.getString(TICKET_KEY, null);
        _userName = _preferences.getString(USER_NAME_KEY, null);
        _token = _preferences.getString(TOKEN_KEY, null);
    }

    @Override
    public boolean isAuthenticated()
    {
        // Only the ticket counts, so a stored ticket without a token still reports authenticated.
        return _ticket != null;
    }

    public String getUserName()
    {
        return _userName;
    }

    public String getToken()
    {
        return _token;
    }

    @Override
    public Signal<Boolean> getAuthenticationChangedSignal()
    {
        return _authenticationChangedSignal;
    }

    public Signal<String> getTokenChangedSignal()
    {
        return _tokenChangedSignal;
    }

    /**
     * Signs in on the BackgroundExecutor; the callback is told the outcome on the main thread. A
     * refused or failed sign-in leaves the stored sign-in as it was.
     */
    public void signIn(final String userName, final String password, final SignInCallback callback)
    {
        _backgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final JSONObject request = new JSONObject();
                    request.put("userName", userName);
                    request.put("password", password);
                    final JSONObject response = post("signin", request);
                    // getString throws JSONException when a key is missing, so a reply lacking
                    // either value ends in onSignInFailed rather than half a sign-in.
                    final String ticket = response.getString("ticket");
                    final String token = response.getString("token");
                    // The state changes on the main thread before the callback runs, so onSignedIn
                    // already sees isAuthenticated true and the new token.
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setSignedIn(userName, ticket, token);
                            callback.onSignedIn();
                        }
                    });
                }
                catch (final RefusedException e)
                {
                    // A refusal carries the server's error text, or "HTTP <status>", in the
                    // message and is not logged as a warning.
                    failSignIn(callback, _context.getString(R.string.signin_refused, e.getMessage()));
                }
                catch (final IOException | JSONException e)
                {
                    // Network and parse faults are logged with their stack trace; String.valueOf
                    // turns a null message into "null".
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Sign-in failed");
                    failSignIn(callback, _context.getString(R.string.signin_failed, String.valueOf(e.getMessage())));
                }
            }
        });
    }

    /**
     * Renews the token from the stored ticket. Only the server's refusal of the ticket signs the
     * user out; a renewal that fails otherwise keeps the sign-in.
     */
    public void queueAuthenticate()
    {
        _backgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The volatile is read once, so the check and the request use the same ticket even
                // if signOut clears it meanwhile.
                final String ticket = _ticket;
                if (ticket == null)
                {
                    DpsLog.i(DpsLogCategory.ENTITLEMENT, "No ticket stored, nothing to renew");
                    return;
                }
                try
                {
                    final JSONObject request = new JSONObject();
                    request.put("ticket", ticket);
                    // The new token goes to the main thread, where setToken dispatches only if it
                    // differs.
                    final String token = post("renew", request).getString("token");
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setToken(token);
                        }
                    });
                }
                catch (final RefusedException | IOException | JSONException e)
                {
                    // An IOException, a JSONException or a refusal with another status such as 500
                    // returns here and keeps the sign-in; only a RefusedException with status 401
                    // falls through to signOut.
                    if (!(e instanceof RefusedException) || ((RefusedException)e).status != HttpURLConnection.HTTP_UNAUTHORIZED)
                    {
                        DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Token renewal failed, keeping the sign-in: %s", e.getMessage());
                        return;
                    }
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Ticket refused, signing out: %s", e.getMessage());
                    // Signing out runs on the main thread like every other state change.
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            signOut();
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers this device's id with the entitlement server.
     */
    public void queueReregisterDevice()
    {
        _backgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final JSONObject request = new JSONObject();
                    // The request carries only the device id; the reply is parsed but not used.
                    request.put("deviceId", _deviceUtils.getDeviceId());
                    post("devices", request);
                    DpsLog.i(DpsLogCategory.ENTITLEMENT, "Device registered");
                }
                catch (final RefusedException | IOException | JSONException e)
                {
                    // A failed registration is logged and not retried.
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Device registration failed: %s", e.getMessage());
                }
            }
        });
    }

    /**
     * Posts the failure to the main thread, so the callback hears about failure on the same thread
     * as success.
     */
    private void failSignIn(final SignInCallback callback, final String message)
    {
        _threadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onSignInFailed(message);
            }
        });
    }

    private void setSignedIn(final String userName, final String ticket, final String token)
    {
        // Computed before the fields change: true for a first sign-in or a new user name, false
        // when the same user name signs in again with a new ticket.
        final boolean changed = !isAuthenticated() || !userName.equals(_userName);
        _ticket = ticket;
        _userName = userName;
        // apply writes the preferences asynchronously; the fields are already set, so readers see
        // the new values at once.
        _preferences.edit().putString(TICKET_KEY, ticket).putString(USER_NAME_KEY, userName).apply();
        // The token first: the authentication update that follows carries the user name and token.
        setToken(token);
        if (changed)
        {
            _authenticationChangedSignal.dispatch(true);
        }
    }

    private void setToken(final String token)
    {
        // Equal tokens change and dispatch nothing; token comes from JSONObject.getString here.
        if (token.equals(_token))
        {
            return;
        }
        _token = token;
        _preferences.edit().putString(TOKEN_KEY, token).apply();
        _tokenChangedSignal.dispatch(token);
    }

    private void signOut()
    {
        // Both flags are read before clearing, so each signal fires only when there was something
        // to clear.
        final boolean wasAuthenticated = isAuthenticated();
        final boolean hadToken = _token != null;
        _ticket = null;
        _userName = null;
        _token = null;
        _preferences.edit().remove(TICKET_KEY).remove(USER_NAME_KEY).remove(TOKEN_KEY).apply();
        // The token signal carries null and fires before the authentication signal, the same order
        // as in setSignedIn.
        if (hadToken)
        {
            _tokenChangedSignal.dispatch(null);
        }
        if (wasAuthenticated)
        {
            _authenticationChangedSignal.dispatch(false);
        }
    }

    private JSONObject post(final String path, final JSONObject request) throws IOException, JSONException, RefusedException
    {
        // The path is resolved by URL rules: a base of ".../api/" with "renew" gives
        // ".../api/renew", while a base of ".../api" gives ".../renew".
        final URL url = new URL(new URL(_settingsService.getString(SERVER_URL_SETTING)), path);
        final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        try
        {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // try-with-resources closes the output stream, finishing the body, before the response
            // code is read.
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            final int status = connection.getResponseCode();
            // getErrorStream may return null when the server sends no body, hence the empty
            // string.
            final InputStream in = (status == HttpURLConnection.HTTP_OK) ? connection.getInputStream() : connection.getErrorStream();
            final String body = (in == null) ? "" : readAll(in);
            if (status != HttpURLConnection.HTTP_OK)
            {
                // An empty error body still gives a refusal, with message "HTTP <status>"; an
                // error body that is not JSON throws JSONException instead.
                final JSONObject error = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                throw new RefusedException(status, error.optString("error", "HTTP " + status));
            }
            // A 200 with an empty body throws JSONException, which callers treat as a failure.
            return new JSONObject(body);
        }
        finally
        {
            // disconnect runs on every path, including refusals and exceptions.
            connection.disconnect();
        }
    }

    private static String readAll(final InputStream in) throws IOException
    {
        // Closes the stream after reading it whole and decodes the bytes as UTF-8.
        try (InputStream stream = in)
        {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Carries the HTTP status so queueAuthenticate can tell a 401 from other refusals.
     */
    private static class RefusedException extends Exception
    {
        final int status;

        RefusedException(final int status, final String message)
        {
            super(message);
            this.status = status;
        }
    }
}
