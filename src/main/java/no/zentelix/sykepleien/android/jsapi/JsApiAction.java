package no.zentelix.sykepleien.android.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the actions array of a LibraryAPIActions event:
 * {"action": "add" | "call", "path": service name, "data": {"method": ..., ...}}.
 * An entry missing any of them is malformed and throws.
 */
public class JsApiAction
{
    public final String action;
    public final JSONObject data;

    private final String _path;

    public JsApiAction(JSONObject json) throws JSONException
    {
        action = json.getString("action");
        _path = json.getString("path");
        data = json.getJSONObject("data");
    }

    /**
     * The name of the service the action is for, e.g. "configurationService".
     */
    public String getDestination()
    {
        return _path;
    }
}
