/*
 * Publishes the folio that FolioViewModel currently shows as readingService.currentFolio. On first
 * activation it subscribes to that folio's signals and to the model's current-folio change signal.
 * When the current folio changes, it moves the per-folio subscription and sends the new folio's
 * full JSON. Per-folio changes are sent under the same path.
 */
package no.zentelix.sykepleien.android.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.folioview.model.FolioViewModel;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.signal.ChangeSignalMessage;
import no.zentelix.sykepleien.android.signal.Signal;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ReadingApi extends FolioApiService
{
	private Signal.Handler<ChangeSignalMessage<Folio>>	_currentFolioChanged	= null;
	private FolioViewModel								_folioViewModel;

	@Inject
	public ReadingApi(FolioViewModel folioViewModel)
	{
		_folioViewModel = folioViewModel;
	}

	@Override
	public String getName()
	{
		return "readingService";
	}

	@Override
	protected JSONObject getInitJson()
	{
        JSONObject result = null;
        try
        {
            result = getFolioUpdateJson(getCurrentFolio());
        }
        catch (JSONException ex)
        {
        	DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
        }
        return result;
	}

	@Override
	public JSONObject onActivate()
	{
		// Creates _currentFolioChanged, which must exist before it is registered below.
		init();

		addFolioSignals(getCurrentFolio());
		_folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);

		return super.onActivate();
	}

	@Override
	protected void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException
	{
        JSONObject obj = new JSONObject();
        obj.put("update", update);
        // The folio argument does not affect the path: there is only one current folio, so every
        // change goes to readingService.currentFolio.
        sendUpdate(obj, "currentFolio");
	}

	@Override
	protected void init()
	{
		super.init();
		_currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>()
		{

			@Override
			public void onDispatch(ChangeSignalMessage<Folio> message)
			{
				onCurrentFolioChanged(message.getOldValue(), message.getNewValue());
			}
		};
	}

	private Folio getCurrentFolio()
	{
		return _folioViewModel.getCurrentFolio();
	}

	private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio)
	{
		// The old folio is unsubscribed first; when the new one is null, no update is sent.
		removeFolioSignals(oldFolio);

		if (newFolio != null)
		{
			addFolioSignals(newFolio);
			try
			{
				// With no property the path is just readingService, which matches the path already
				// inside the payload.
				sendUpdate(getFolioUpdateJson(newFolio));
			}
			catch (JSONException e)
			{
				DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			}
		}
	}

	private JSONObject getFolioUpdateJson(Folio newFolio) throws JSONException
	{
        JSONObject result = new JSONObject();
        result.put("path", getName());

        JSONObject update = new JSONObject();
        update.put("currentFolio", getFolioJson(newFolio));
        result.put("update", update);

        return result;
	}
}
