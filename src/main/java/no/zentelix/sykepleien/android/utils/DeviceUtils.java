package no.zentelix.sykepleien.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

/**
 * Facts about the app and the device it runs on.
 */
@Singleton
public class DeviceUtils {
	private static final String PREFERENCES_NAME = "Device";
	private static final String DEVICE_ID_KEY = "deviceId";

	private final Context _context;
	private final SharedPreferences _preferences;

	@Inject
	public DeviceUtils(Context context, SharedPreferencesFactory sharedPreferencesFactory) {
		_context = context;
		_preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The package name.
	 */
	public String getApplicationId() {
		return _context.getPackageName();
	}

	/**
	 * The manifest's versionName, or null if the package can't be read.
	 */
	public String getMarketingVersion() {
		try {
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DpsLog.e(DpsLogCategory.ACTIVITY, e);
			return null;
		}
	}

	/**
	 * A random id made on first use and kept for as long as the app stays installed.
	 */
	public synchronized String getDeviceId() {
		String deviceId = _preferences.getString(DEVICE_ID_KEY, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			_preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply();
		}
		return deviceId;
	}

	/**
	 * Manufacturer and model, e.g. "samsung SM-T800".
	 */
	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
