/*
 * Loads assets/settings.json on the first lookup and caches the parsed object for the life of the
 * instance. Each typed getter returns a value only when the stored JSON value has exactly that
 * type, so a "true" string read with getBoolean gives null.
 */
package no.zentelix.sykepleien.android.configuration;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read once from the JSON object in assets/settings.json. A setting that is
 * not there reads as null.
 */
@Singleton
public class SettingsService
{
    public static final String SETTINGS_FILE = "settings.json";

    private final Context _context;
    private JSONObject _settings = null;

    @Inject
    public SettingsService(final Context context)
    {
        _context = context;
    }

    public Boolean getBoolean(final String name)
    {
        final Object value = getSettings().opt(name);
        return (value instanceof Boolean) ? (Boolean)value : null;
    }

    public String getString(final String name)
    {
        final Object value = getSettings().opt(name);
        return (value instanceof String) ? (String)value : null;
    }

    /**
     * Synchronized so that concurrent first calls read and parse the file only once.
     */
    private synchronized JSONObject getSettings()
    {
        if (_settings == null)
        {
            // The empty object is stored before reading, so a missing or malformed file leaves a
            // non-null cache. The file is then not retried, and every setting reads as null from
            // then on.
            _settings = new JSONObject();
            try (InputStream stream = _context.getAssets().open(SETTINGS_FILE))
            {
                _settings = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
            }
            catch (java.io.IOException | JSONException e)
            {
                DpsLog.w(DpsLogCategory.ACTIVITY, e, "No readable %s, all settings unset", SETTINGS_FILE);
            }
        }
        return _settings;
    }
}
