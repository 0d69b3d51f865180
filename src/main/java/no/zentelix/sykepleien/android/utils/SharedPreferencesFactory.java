/*
 * Hands out Context.getSharedPreferences so other classes get their preference files through
 * injection.
 */
package no.zentelix.sykepleien.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedPreferencesFactory {
	private final Context _context;

	@Inject
	public SharedPreferencesFactory(final Context context) {
		_context = context;
	}

	public SharedPreferences getSharedPreferences(final String name, final int mode) {
		// Within one process, each name gives back the same cached SharedPreferences instance.
		return _context.getSharedPreferences(name, mode);
	}
}
