package no.zentelix.sykepleien.android.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's transactionService. It has no properties or methods yet: its init payload is only {"path": name}.
 */
@Singleton
public class TransactionApi extends JsApiService
{
    @Inject
    TransactionApi()
    {
    }

    @Override
    public String getName()
    {
        return "transactionService";
    }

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
