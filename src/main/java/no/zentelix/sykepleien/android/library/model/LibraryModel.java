package no.zentelix.sykepleien.android.library.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.signal.collection.SignalingHashMap;

/**
 * The folios of the library by id, one for each folder in the folios folder. Read at start and on
 * each refresh (the library screen refreshes it when it resumes).
 */
@Singleton
public class LibraryModel
{
	private static final String FOLIOS_FOLDER = "folios";

	private final Context _context;
	private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();

	@Inject
	public LibraryModel(Context context)
	{
		_context = context;
		refresh();
	}

	public SignalingHashMap<String, Folio> getFolios()
	{
		return _folios;
	}

	public File getFoliosDirectory()
	{
		return new File(_context.getFilesDir(), FOLIOS_FOLDER);
	}

	/**
	 * Reads the folios folder again: folios of new folders are added, those whose folder is gone
	 * are removed, and the others take their folder's current manifest (Folio.update).
	 */
	public void refresh()
	{
		Map<String, Folio> found = new HashMap<String, Folio>();
		File[] folders = getFoliosDirectory().listFiles();
		for (int i = 0; folders != null && i < folders.length; i++)
		{
			if (folders[i].isDirectory())
			{
				try
				{
					Folio folio = Folio.read(folders[i]);
					found.put(folio.getId(), folio);
				}
				catch (IOException | JSONException e)
				{
					DpsLog.w(DpsLogCategory.LIBRARY, e, "Skipping folio folder %s", folders[i]);
				}
			}
		}

		List<String> gone = new ArrayList<String>();
		for (String id : _folios.keySet())
		{
			if (!found.containsKey(id))
			{
				gone.add(id);
			}
		}
		_folios.removeAll(gone);

		Map<String, Folio> added = new HashMap<String, Folio>();
		for (Folio folio : found.values())
		{
			Folio existing = _folios.get(folio.getId());
			if (existing == null)
			{
				added.put(folio.getId(), folio);
			}
			else
			{
				existing.update(folio);
			}
		}
		_folios.putAll(added);
		DpsLog.d(DpsLogCategory.LIBRARY, "Library refreshed: %d folios, %d added, %d removed", _folios.size(), added.size(), gone.size());
	}
}
