/*
 * Routes JSON messages between a WebView's JavaScript bridge and named JsApiService instances. The
 * bridge calls out with an object or an array of objects, and each event is dispatched by type.
 * BridgeInitialized records where the bridge lives. The subclass's ready event stores the version
 * and id and activates every registered service. The subclass's actions event forwards each action
 * to the service named as its destination. Initial service state and later updates are serialized
 * and loaded back into the page as a javascript: URL on the UI thread.
 */
package no.zentelix.sykepleien.android.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.utils.Version;
import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base class for JS-API implementations that routes messages between the JS bridge and the registered services.
 */
public class JsApiMediator
{
    public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;

    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    /**
     * Computed from _apiVersion by canSendPartialInput on first use and kept from then on, even if
     * a later ready event reports another version.
     */
    private Boolean _canSendPartialInput = null;

    private WebView _webView = null;

    /**
     * Maps service name to service; LinkedHashMap keeps insertion order, so services are activated
     * and their initial JSON sent in the order subclasses put them.
     */
    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    @Inject
    ThreadUtils _threadUtils;

    public JsApiMediator(WebView webView)
    {
        _webView = webView;

        // Requests member injection for this instance; subclass constructors read their injected
        // fields only after this returns.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    // Called from JS engine
    @JavascriptInterface
    public void out(String data)
    {
        try
        {
            // nextValue reads one top-level value: an array is processed element by element, a
            // single object directly, and any other value such as a bare string is ignored.
            Object object = new JSONTokener(data).nextValue();
            if (object instanceof JSONArray)
            {
                JSONArray array = (JSONArray)object;
                for (int i = 0, length = array.length(); i < length; i++)
                {
                    // getJSONObject throws if an element is not an object, which ends the loop so
                    // later elements are skipped; the whole input is then logged.
                    processJson(array.getJSONObject(i));
                }
            }
            else if (object instanceof JSONObject)
            {
                processJson((JSONObject)object);
            }
        }
        catch (JSONException ex)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", data);
        }
    }

    public void sendJsonUpdate(JSONObject update, String path)
    {
        try
        {
            // Adds the path to the caller's own object, then wraps it in a one-element array so
            // the bridge gets the same array shape as for _initialize.
            update.put("path", path);
            JSONArray arr = new JSONArray();
            arr.put(update);
            sendToBridge(arr,"_update");
        }
        catch (JSONException ex)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
    }

    /**
     * Subclasses return their event names; processJson checks them after BridgeInitialized, so
     * that name always takes precedence.
     */
    protected String getJsApiReadyEventType()
    {
        return "";
    }

    protected String getJsApiActionsEventType()
    {
        return "";
    }

    private void initializeServices()
    {
    	JSONArray updates = new JSONArray();
        for (JsApiService service : _services.values())
        {
            // activate returns the service's initial JSON or null; nulls are left out, so an empty
            // array is still sent when no service has initial data.
            JSONObject update = service.activate(this);
            if(update != null)
            {
                updates.put(update);
            }
        }
        sendToBridge(updates,"_initialize");
    }

    private void processJson(JSONObject obj) throws JSONException
    {
        // A missing event, type or required field throws JSONException, which out catches and
        // logs.
        JSONObject eventObj = obj.getJSONObject("event");
        String event = eventObj.getString("type");

        if (event.equals("BridgeInitialized"))
        {
            _bridgeLocation = eventObj.getString("bridgeLocation");
        }
        else if (event.equals(getJsApiReadyEventType()))
        {
            _apiVersion = Version.fromString(eventObj.getString("version"));
            _apiId = eventObj.getString("id");
            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);
            initializeServices();
        }
        else if (event.equals(getJsApiActionsEventType()))
        {
            JSONArray actions = eventObj.getJSONArray("actions");
            for (int i = 0, length = actions.length(); i < length; i++)
            {
                JsApiAction action = new JsApiAction(actions.getJSONObject(i));

                // Ignore all actions with unknown destination.
                if (_services.containsKey(action.getDestination()))
                {
                    _services.get(action.getDestination()).processAction(action);
                }
            }
        }
    }

    private boolean canSendPartialInput()
    {
        if (_canSendPartialInput == null)
        {
            // True only for versions above 1.0, e.g. 1.1 or 2.0; exactly 1.0 gives false.
            _canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
        }

        return _canSendPartialInput;
    }

    private void sendToBridge(JSONArray array, final String type)
    {
        // Serialized on the calling thread; only the finished string is handed to the UI thread.
        final String messageString = array.toString();

        if (canSendPartialInput() && messageString.length() > MESSAGE_CHUNK_SIZE)
        {
        }
        _threadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // WebView methods must be called on the UI thread, hence the Runnable. With bridge
                // location B, array [{...}] and type _update the URL is
                // javascript:B.input([{...}],'_update'). _bridgeLocation is read when the Runnable
                // runs, not when it is queued.
                _webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation ,messageString,type));
            }
        });
    }

    /**
     * Id from the last ready event, or null before one arrives.
     */
    public String getId()
    {
        return _apiId;
    }


}
