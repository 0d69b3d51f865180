package no.zentelix.sykepleien.android.jsapi;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service with no properties or methods yet: its init payload is only {"path": name}.
 */
public abstract class EmptyJsApiService extends JsApiService
{
    @Override
    protected JSONObject getInitJson()
    {
        JSONObject root = null;
        try
        {
            root = new JSONObject();
            root.put("path", getName());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            root = null;
        }
        return root;
    }
}
