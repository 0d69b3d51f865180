package no.zentelix.sykepleien.android.jsapi;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

import org.json.JSONObject;

/**
 * One entry of the actions array of a LibraryAPIActions event:
 * {"action": "add" | "call", "path": service name, "data": {"method": ..., ...}}.
 * A missing action or path is kept as "" and a missing data as an empty object, so the services
 * warn about it or the mediator ignores it instead of the whole event failing.
 */
public class JsApiAction
{
    public final String action;
    public final JSONObject data;

    private final String _path;

    public JsApiAction(JSONObject json)
    {
        action = json.optString("action");
        _path = json.optString("path");
        JSONObject data = json.optJSONObject("data");
        this.data = data != null ? data : new JSONObject();

        if (_path.isEmpty())
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "JS action without path: %s", json);
        }
    }

    /**
     * The name of the service the action is for, e.g. "configurationService".
     */
    public String getDestination()
    {
        return _path;
    }
}
