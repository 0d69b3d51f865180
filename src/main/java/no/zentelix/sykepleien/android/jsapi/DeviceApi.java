/*
 * Reports device, purchasing and network state to JavaScript. getInitJson sends a snapshot of
 * device id, OS release, device name, purchasing availability and connectivity. onActivate
 * registers a handler on NetworkUtils' network-changed signal, and the handler pushes fresh
 * isOnline and networkType values through sendUpdate on each change.
 */
package no.zentelix.sykepleien.android.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.purchasing.PurchasingServiceFactory;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.utils.DeviceUtils;
import no.zentelix.sykepleien.android.utils.NetworkType;
import no.zentelix.sykepleien.android.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {

    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;

    @Override
    public String getName() {
        return "deviceService";
    }

    @Inject
    DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
        this._deviceUtils = deviceUtils;
        this._networkUtils = networkUtils;
        this._purchasingServiceFactory = purchasingServiceFactory;
    }

    @Override
    public JSONObject onActivate() {
        _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
            @Override
            public void onDispatch(final NetworkInfo info) {
                JSONObject root = new JSONObject();
                JSONObject update = new JSONObject();

                // A null NetworkInfo counts as offline. When offline, networkType is reported as
                // UNKNOWN whatever type the info names; for example, a disconnected network sends
                // isOnline false and networkType UNKNOWN.
                boolean isOnline = info != null && info.isConnected();
                try {
                    update.put("networkType", isOnline ? NetworkType.getNetworkType(info).toString() : NetworkType.UNKNOWN.toString());
                    update.put("isOnline", isOnline);
                    root.put("update", update);
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
                sendUpdate(root);
            }
        };
        // The handler is kept in a field and added to the signal before the superclass activation
        // result is returned.
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject root = null;
        try {
            root = new JSONObject();
            JSONObject update = new JSONObject();
            root.put("path", getName());
            update.put("deviceId", _deviceUtils.getDeviceId());
            update.put("os", "Android " + Build.VERSION.RELEASE);
            update.put("deviceName", _deviceUtils.getDeviceName());
            // Purchasing counts as enabled exactly when the factory returns a non-null purchasing
            // service.
            update.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
            update.put("isOnline", _networkUtils.isOnline());
            // Here the type comes straight from getNetworkInfo even when offline, unlike the
            // change handler, which forces UNKNOWN in that case.
            update.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // Set omniture visitor ID to deviceID
            update.put("omnitureVisitorId", _deviceUtils.getDeviceId());
            root.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // On a JSONException, null is returned instead of a partly filled object.
            root = null;
        }
        return root;
    }
}
