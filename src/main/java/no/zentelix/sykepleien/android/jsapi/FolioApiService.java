package no.zentelix.sykepleien.android.jsapi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.signal.Signal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service that shows folios to the page and sends the changed properties of the folios it
 * watches.
 */
public abstract class FolioApiService extends JsApiService
{
    private final Map<Folio, Signal.Handler<List<String>>> _folioHandlers = new ConcurrentHashMap<Folio, Signal.Handler<List<String>>>();

    /**
     * Prepares the service before it starts watching folios; stops watching any folio watched before.
     */
    protected void init()
    {
        for (Map.Entry<Folio, Signal.Handler<List<String>>> entry : _folioHandlers.entrySet())
        {
            entry.getKey().getChangedSignal().remove(entry.getValue());
        }
        _folioHandlers.clear();
    }

    /**
     * Sends an update holding the changed properties of the folio.
     */
    protected abstract void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException;

    protected void addFolioSignals(final Folio folio)
    {
        if (folio == null || _folioHandlers.containsKey(folio))
        {
            return;
        }

        Signal.Handler<List<String>> handler = new Signal.Handler<List<String>>()
        {
            @Override
            public void onDispatch(List<String> properties)
            {
                onFolioChanged(folio, properties);
            }
        };
        _folioHandlers.put(folio, handler);
        folio.getChangedSignal().add(handler);
    }

    protected void removeFolioSignals(Folio folio)
    {
        if (folio == null)
        {
            return;
        }

        Signal.Handler<List<String>> handler = _folioHandlers.remove(folio);
        if (handler != null)
        {
            folio.getChangedSignal().remove(handler);
        }
    }

    /**
     * The folio's id and the properties its cover shows, or null for no folio.
     */
    protected JSONObject getFolioJson(Folio folio) throws JSONException
    {
        if (folio == null)
        {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("id", folio.getId());
        json.put(Folio.PROPERTY_TITLE, folio.getTitle());
        json.put(Folio.PROPERTY_DESCRIPTION, folio.getDescription());
        json.put(Folio.PROPERTY_PUBLICATION_DATE, folio.getPublicationDate());
        json.put(Folio.PROPERTY_VIEWABLE, folio.isViewable());
        return json;
    }

    private void onFolioChanged(Folio folio, List<String> properties)
    {
        try
        {
            // Only the properties the page knows of are sent; the articles are not.
            JSONObject folioJson = getFolioJson(folio);
            JSONObject update = new JSONObject();
            for (String property : properties)
            {
                if (folioJson.has(property))
                {
                    update.put(property, folioJson.get(property));
                }
            }

            if (update.length() > 0)
            {
                sendFolioUpdate(update, folio);
            }
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }
}
