/*
 * Bridges authentication state to JavaScript. onActivate registers a handler on the provider's
 * authentication-changed signal. When the provider is also an EntitlementService, it registers a
 * second handler on the token-changed signal. Each dispatch pushes an update through sendUpdate.
 * getUpdateJson builds the payload for the initial state and for both kinds of update. The call
 * method handles only "displaySignIn", which opens the sign-in screen on a LibraryActivity when
 * the user is not yet authenticated.
 */
package no.zentelix.sykepleien.android.jsapi;

import android.app.Activity;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.LibraryActivity;
import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.auth.AuthenticationProvider;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.entitlement.EntitlementService;
import no.zentelix.sykepleien.android.signal.Signal;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {

    private AuthenticationProvider _authenticationProvider;
    /**
     * These fields hold the handlers registered in onActivate and stay null until then. The token
     * handler stays null for providers that are not an EntitlementService.
     */
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;

    @Override
    public String getName() {
        return "authenticationService";
    }

    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider) {
        _authenticationProvider = authenticationProvider;
    }

    @Override
    public JSONObject onActivate() {
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isAuthenticated) {
                try {
                    // The update path is null, unlike the init JSON, which uses getName.
                    sendUpdate(getUpdateJson(null, isAuthenticated));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        // Only an EntitlementService exposes a token signal, token and user name.
        if (_authenticationProvider instanceof EntitlementService) {
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String token) {
                    try {
                        // Passing no authentication flag makes the update carry only "token",
                        // without isUserAuthenticated or userName.
                        sendUpdate(getTokenUpdateJson(null));
                    } catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };
            ((EntitlementService)_authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
        }

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject root = null;
        try {
            // The initial state reads isAuthenticated directly from the provider, because no
            // signal has fired yet.
            root = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        return root;
    }

    @Override
    protected void call(final JsApiAction action) {
        try{
            String method = action.data.getString("method");
            if(method.equals("displaySignIn")) {
                if(!_authenticationProvider.isAuthenticated()) {
                    // Only a LibraryActivity can show authentication. With any other current
                    // activity, or none, the request is ignored silently.
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    if (!(currentActivity instanceof  LibraryActivity)) {
                        return;
                    }

                    // showAuthentication is posted to the activity's UI thread instead of running
                    // on the thread that invoked call.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LibraryActivity) currentActivity).showAuthentication();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private JSONObject getTokenUpdateJson(String path) throws JSONException {
        return getUpdateJson(path, null);
    }

    /**
     * With a null path, isUserAuthenticated false and a provider that is not an
     * EntitlementService, the result is
     * {"update":{"isUserAuthenticated":false,"userName":"","token":""}}. The "path" key is omitted
     * because org.json's put with a null value removes the key.
     */
    private JSONObject getUpdateJson(String path, Boolean isUserAuthenticated) throws JSONException {
        JSONObject root = new JSONObject();
        JSONObject update = new JSONObject();
        String token = null;
        String userName = null;

        if (_authenticationProvider instanceof EntitlementService) {
            EntitlementService entitlementService = ((EntitlementService)_authenticationProvider);
            token = entitlementService.getToken();
            userName = entitlementService.getUserName();
        }

        root.put("path", path);

        if (isUserAuthenticated != null) {
            update.put("isUserAuthenticated", isUserAuthenticated);
            update.put("userName", userName == null ? "" : userName);
        }

        // "token" is always present and falls back to "" when there is none. userName appears only
        // alongside the authentication flag.
        update.put("token",token == null ? "" : token);

        root.put("update", update);

        return root;
    }
}
