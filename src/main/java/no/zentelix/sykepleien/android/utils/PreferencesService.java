/*
 * Stores boolean settings in the private "UserPrefs" file, turning each string resource id into
 * its key through the context on every read and write.
 */
package no.zentelix.sykepleien.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's preferences, each keyed by the string resource that names it.
 */
@Singleton
public class PreferencesService {
	private static final String PREFERENCES_NAME = "UserPrefs";

	private final Context _context;
	private final SharedPreferences _preferences;

	@Inject
	public PreferencesService(final Context context, final SharedPreferencesFactory sharedPreferencesFactory) {
		_context = context;
		_preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Boxed, yet never null, since the default is a primitive.
	 */
	public Boolean getBoolean(final int keyResId, final boolean defaultValue) {
		return _preferences.getBoolean(_context.getString(keyResId), defaultValue);
	}

	public void setBoolean(final int keyResId, final boolean value) {
		// apply updates the in-memory copy at once and writes to disk in the background.
		_preferences.edit().putBoolean(_context.getString(keyResId), value).apply();
	}
}
