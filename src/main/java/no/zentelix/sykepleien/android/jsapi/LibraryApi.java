/*
 * Mirrors the LibraryModel folio map to the JavaScript side as libraryService.folioMap. On first
 * activation it builds its signal handlers, subscribes to the map's add and remove signals and to
 * each folio already present, and returns the full folio list as initial JSON. After that,
 * additions send an add list of folio JSON and removals send a remove list of ids. Per-folio
 * changes arrive through sendFolioUpdate. As a singleton it is shared by every mediator that
 * registers it.
 */
package no.zentelix.sykepleien.android.jsapi;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.library.model.LibraryModel;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.collection.SignalingMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS-API service that exposes the folio map of the LibraryModel to the JS side and keeps it
 * updated when folios are added, removed or changed.
 */
@Singleton
public class LibraryApi extends FolioApiService
{
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
    private Signal.Handler<List<Folio>> _folioAddedHandler = null;

    private LibraryModel _libraryModel = null;

    @Inject
    LibraryApi(LibraryModel libraryModel)
    {
        _libraryModel = libraryModel;
    }

    @Override
    public String getName()
    {
        return "libraryService";
    }

    @Override
    public JSONObject onActivate()
    {
        // Must run first: it creates the handlers that the calls below register, which would
        // otherwise be null.
        init();

        SignalingMap<String, Folio> folios = _libraryModel.getFolios();
        if (folios != null)
        {

            // Start observing the folio map.
            folios.getAddSignal().add(_folioAddedHandler);
            folios.getRemoveSignal().add(_folioRemovedHandler);

            for (Folio folio : folios.values())
            {
                // Folios already in the map get their per-folio signals here, since the add signal
                // only reports folios added later.
                addFolioSignals(folio);
            }

        }

        // Returns getInitJson, so the first activation also gets the full folio list.
        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject result = null;
        try
        {
            result = new JSONObject();
            // The result has the form {"path":"libraryService","update":{"folioMap":[...]}}; with
            // no folio map the array is empty.
            result.put("path", getName());

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            SignalingMap<String, Folio> folios = _libraryModel.getFolios();
            Map<String, Folio> map = folios != null ? folios.clone() : null;

            if( map != null )
            {
			    for (Folio folio : map.values())
			    {
			        jsonArray.put(getFolioJson(folio));
			    }
            }
            jsonObject.put("folioMap", jsonArray);

            result.put("update", jsonObject);
        }
        catch (JSONException ex)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            // Null makes the mediator leave this service out of the _initialize message.
            result = null;
        }
        return result;
    }

    @Override
    protected void init()
    {
        super.init();

        _folioAddedHandler = new Signal.Handler<List<Folio>>()
        {
            @Override
            public void onDispatch(List<Folio> message)
            {
                onFolioAdded(message);
            }
        };

        _folioRemovedHandler = new Signal.Handler<List<Folio>>()
        {
            @Override
            public void onDispatch(List<Folio> folios)
            {
                onFolioRemoved(folios);
            }
        };

    }

    @Override
    protected void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("update", update);
        // Through sendUpdate the path becomes libraryService.folioMap['<id>'], e.g.
        // libraryService.folioMap['abc'] for folio id abc, with the change wrapped under update.
        sendUpdate(obj, "folioMap['" + folio.getId() + "']");
    }

    private void sendFolioMapUpdate(JSONObject update) throws JSONException
    {
        sendUpdate(update,"folioMap");
    }

    private void onFolioAdded(List<Folio> folios)
    {
        try
        {
            JSONObject update = new JSONObject();
            JSONArray arr = new JSONArray();

            for (Folio folio : folios)
            {
                // Each new folio is subscribed before its JSON is added. A JSONException ends the
                // loop and no add message is sent, though folios handled before it stay
                // subscribed.
                addFolioSignals(folio);
                arr.put(getFolioJson(folio));
            }
            update.put("add", arr);
            sendFolioMapUpdate(update);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    private void onFolioRemoved(List<Folio> folios)
    {
        try
        {
            JSONObject update = new JSONObject();
            JSONArray arr = new JSONArray();

            for (Folio folio : folios)
            {
                removeFolioSignals(folio);
                // Only ids are sent for removals, e.g. {"remove":["abc"]} under path
                // libraryService.folioMap.
                arr.put(folio.getId());
            }
            update.put("remove", arr);
            sendFolioMapUpdate(update);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

}
