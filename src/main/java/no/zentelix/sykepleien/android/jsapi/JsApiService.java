package no.zentelix.sykepleien.android.jsapi;

import com.google.common.base.Strings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

import org.json.JSONObject;

/**
 * A Service provides certain API functionality, e.g. the Library includes the library API
 */
public abstract class JsApiService
{
	protected Set<JsApiMediator>	_mediators	= new CopyOnWriteArraySet<JsApiMediator>();
    protected boolean				_active	    = false;

    /*-------------------------------------------------------------------------
     * ACTIVATION
     *-----------------------------------------------------------------------*/
	/**
	 * Adds service to mediators. Returns the initial json or null if the service has no initial json
	 * @param jsApiMediator
	 * @return initial json or null
	 */
	public JSONObject activate(JsApiMediator jsApiMediator)
	{
	    JSONObject update = null;
	    _mediators.add(jsApiMediator);
		
	    // only activate once
	    if (!_active)
		{
            _active = true;
            update = onActivate();
		}
	    else
	    {
	        update = getInitJson();
	    }
	    return update;
	}

	/**
     * Called when the service is activated for the first time.
     */
	public JSONObject onActivate()
	{
		return getInitJson();
	}

    /**
     * Returns the initial json of this service, or null if there is none.
     */
	protected abstract JSONObject getInitJson();

    /**
     * Returns name of this service e.g. "libraryService" or "readingService"
     */
	public abstract String getName();

	public void processAction(JsApiAction action)
    {
        // Dispatch action
        if (action.action.equals("add"))
        {
            add(action);
        }
        else if (action.action.equals("call"))
        {
            call(action);
        }
        else
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s" , action.action);
        }

    }

    /**
     * Handles an "add" action; does nothing by default.
     */
    protected void add(JsApiAction action)
    {

    }

    /**
     * Handles a "call" action; does nothing by default.
     */
    protected void call(JsApiAction action)
    {

    }

    /**
     * Shorthand for sending an update for this service.
     * @param update an update bundled in data
     */
    protected void sendUpdate(JSONObject update)
    {
        sendUpdate(update,null);
    }

    /**
     * Shorthand for sending an update for a property of this service.
     * @param update an update bundled in data
     * @param property name of the property that changed or null to send the update for the service.
     */
    protected void sendUpdate(JSONObject update,String property)
    {
        if (_active)
        {
            String path = getName();
            if (!Strings.isNullOrEmpty(property))
            {
                path += "." + property;
            }
            for (JsApiMediator mediator : _mediators)
            {
                mediator.sendJsonUpdate(update, path);
            }
        }
    }

}
