/*
 * Forwards analytics events from the JavaScript bridge to TrackerService. The call method reads
 * "method", "event" and "event.variables" from the action data, picks one of three tracking calls
 * by method name, and passes the variable strings through as they are. Unknown methods and
 * malformed payloads are logged as warnings rather than thrown. getInitJson reports only the
 * service path, which it builds from getName. The inject adapter builds the single instance with
 * the injected TrackerService.
 */
package no.zentelix.sykepleien.android.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.analytics.PurchaseType;
import no.zentelix.sykepleien.android.analytics.TrackEventType;
import no.zentelix.sykepleien.android.analytics.TrackerService;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {

    /**
     * Package-private and set only by the constructor; every tracking call in call goes through
     * it.
     */
    TrackerService _trackerService;

    @Override
    public String getName() {
        // Also written as the "path" value in getInitJson.
        return "analyticsService";
    }

    @Inject
    AnalyticsApi(TrackerService trackerService) {
        this._trackerService = trackerService;
    }

    @Override
    protected JSONObject getInitJson() {

        // The object stays null if building fails, so callers of getInitJson get null instead of a
        // partial object.
        JSONObject root = null;
        try {
            root = new JSONObject();

            root.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            root = null;
        }

        return root;
    }

    @Override
    protected void call(final JsApiAction action) {
        try {
            // getString and getJSONObject throw JSONException when the key is missing. A payload
            // without "method", "event" or "event.variables" therefore skips straight to the catch
            // and tracks nothing, even for trackCustomEvent.
            String method = action.data.getString("method");

            JSONObject eventJSON = action.data.getJSONObject("event");
            JSONObject variablesJSON = eventJSON.getJSONObject("variables");

            // optString returns "" for absent keys, so missing variables reach the tracker as
            // empty strings, not null.
            if (method.equals("trackPurchaseStart")) {
                // This differs from the trackPurchaseComplete branch only in the event type and in
                // passing "" where that branch passes purchasePrice.
                _trackerService.trackFolioPurchaseExtra(
                        TrackEventType.FOLIO_PURCHASE_START,
                        PurchaseType.fromString(variablesJSON.optString("entitlementCategory")),
                        variablesJSON.optString("productId"), "",
                        variablesJSON.optString("folioManifestId"), "", null, null,
                        variablesJSON.optString("screenId"),
                        variablesJSON.optString("stackId"),
                        variablesJSON.optString("stackTitle"),
                        variablesJSON.optString("customVariable1"),
                        variablesJSON.optString("customVariable2"),
                        variablesJSON.optString("customVariable3"),
                        variablesJSON.optString("customVariable4"),
                        variablesJSON.optString("customVariable5"),
                        variablesJSON.optString("customVariable6"),
                        variablesJSON.optString("customVariable7"),
                        variablesJSON.optString("customVariable8"),
                        variablesJSON.optString("customVariable9"),
                        variablesJSON.optString("customVariable10"));
            } else if (method.equals("trackPurchaseComplete")) {
                _trackerService.trackFolioPurchaseExtra(
                        TrackEventType.FOLIO_PURCHASE_COMPLETE,
                        PurchaseType.fromString(variablesJSON.optString("entitlementCategory")),
                        variablesJSON.optString("productId"), "",
                        variablesJSON.optString("folioManifestId"),
                        variablesJSON.optString("purchasePrice"),
                        null, null,
                        variablesJSON.optString("screenId"),
                        variablesJSON.optString("stackId"),
                        variablesJSON.optString("stackTitle"),
                        variablesJSON.optString("customVariable1"),
                        variablesJSON.optString("customVariable2"),
                        variablesJSON.optString("customVariable3"),
                        variablesJSON.optString("customVariable4"),
                        variablesJSON.optString("customVariable5"),
                        variablesJSON.optString("customVariable6"),
                        variablesJSON.optString("customVariable7"),
                        variablesJSON.optString("customVariable8"),
                        variablesJSON.optString("customVariable9"),
                        variablesJSON.optString("customVariable10"));
            } else if (method.equals("trackCustomEvent")) {
                // The custom event name is read from the event object itself, not from its
                // variables. If it is absent, optString gives "", which maps to no type.
                String analyticsEvent = eventJSON.optString("analyticsEvent");
                TrackEventType trackEventType = getCustomEventType(analyticsEvent);
                // Names that do not map to a type are dropped silently, with no log entry.
                if (trackEventType != null) {
                    _trackerService.trackCustom(trackEventType,
                            variablesJSON.optString("productId"),
                            variablesJSON.optString("folioManifestId"),
                            variablesJSON.optString("purchasePrice"),
                            variablesJSON.optString("screenId"),
                            variablesJSON.optString("stackId"),
                            variablesJSON.optString("stackTitle"),
                            variablesJSON.optString("customVariable1"),
                            variablesJSON.optString("customVariable2"),
                            variablesJSON.optString("customVariable3"),
                            variablesJSON.optString("customVariable4"),
                            variablesJSON.optString("customVariable5"),
                            variablesJSON.optString("customVariable6"),
                            variablesJSON.optString("customVariable7"),
                            variablesJSON.optString("customVariable8"),
                            variablesJSON.optString("customVariable9"),
                            variablesJSON.optString("customVariable10"));
                }
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            // This catch handles any missing required key (method, event or variables), not only a
            // missing method.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Maps exact, case-sensitive names to types. "customEvent10" yields CUSTOM_EVENT10 because
     * equals is used, so it never matches the "customEvent1" test. "CustomEvent1", "customEvent11"
     * or null yield null.
     */
    private TrackEventType getCustomEventType(String analyticsEvent) {
        TrackEventType result = null;

        if (analyticsEvent != null) {
            if (analyticsEvent.equals("customEvent1"))
                result = TrackEventType.CUSTOM_EVENT1;
            else if (analyticsEvent.equals("customEvent2"))
                result = TrackEventType.CUSTOM_EVENT2;
            else if (analyticsEvent.equals("customEvent3"))
                result = TrackEventType.CUSTOM_EVENT3;
            else if (analyticsEvent.equals("customEvent4"))
                result = TrackEventType.CUSTOM_EVENT4;
            else if (analyticsEvent.equals("customEvent5"))
                result = TrackEventType.CUSTOM_EVENT5;
            else if (analyticsEvent.equals("customEvent6"))
                result = TrackEventType.CUSTOM_EVENT6;
            else if (analyticsEvent.equals("customEvent7"))
                result = TrackEventType.CUSTOM_EVENT7;
            else if (analyticsEvent.equals("customEvent8"))
                result = TrackEventType.CUSTOM_EVENT8;
            else if (analyticsEvent.equals("customEvent9"))
                result = TrackEventType.CUSTOM_EVENT9;
            else if (analyticsEvent.equals("customEvent10"))
                result = TrackEventType.CUSTOM_EVENT10;
        }

        return result;
    }
}
