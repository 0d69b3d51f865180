/*
 * Gives JavaScript the app's identity and version data at init and answers "canOpenURL" queries.
 * For a query, call reads url and callbackId, asks ExternalIntentHandler whether the parsed URI
 * can be handled, and sends back a boolean tagged with the same callbackId, so the script can
 * match the reply to its request. Unlike the other bridge services, it is not annotated
 * @Singleton.
 */
package no.zentelix.sykepleien.android.jsapi;

import android.net.Uri;

import com.google.common.base.Strings;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.utils.DeviceUtils;
import no.zentelix.sykepleien.android.utils.ExternalIntentHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {

    private DeviceUtils _deviceUtils;

    private ExternalIntentHandler _externalIntentHandler;

    @Override
    public String getName() {
        return "configurationService";
    }

    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
        this._deviceUtils = deviceUtils;
        this._externalIntentHandler = externalIntentHandler;
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject root = null;
        try {
            root = new JSONObject();
            JSONObject update = new JSONObject();
            root.put("path", getName());
            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());
            // This value comes from MainApplication's viewer version, not from DeviceUtils like
            // the two fields above.
            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            root.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            root = null;
        }
        return root;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");

            if (method.equals("canOpenURL")) {
                // A missing url or callbackId throws and reaches the catch. An empty one returns
                // early. Either way, no reply is sent.
                String url = action.data.getString("url");
                String callbackId = action.data.getString("callbackId");
                if (Strings.isNullOrEmpty(url) || Strings.isNullOrEmpty(callbackId))
                    return;

                JSONObject root = new JSONObject();
                JSONObject update = new JSONObject();
                // The reply carries no "path", only the echoed callbackId and the result.
                update.put("callbackId", callbackId);
                update.put("urlCanBeOpened", canUrlBeOpened(url));
                root.put("update", update);

                sendUpdate(root);
            }
            else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Any exception from parsing or from the handler yields false, so a malformed URL still gets a
     * reply rather than aborting call.
     */
    private boolean canUrlBeOpened(String url) {
        boolean canUrlBeOpened = false;
        try {
            Uri uri = Uri.parse(url);
            canUrlBeOpened = _externalIntentHandler.canHandleUri(uri);
        } catch (Exception e) {
            // Parse exceptions (malformed url and more)
        }
        return canUrlBeOpened;
    }
}
