package no.zentelix.sykepleien.android.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import no.zentelix.sykepleien.android.MainApplication;

public final class UriUtils {
	private static final String ASSET_PATH = "/android_asset/";

	private UriUtils() {
	}

	/**
	 * Whether the URI can be reached now: the app's own files and assets always, network
	 * (http, https) URIs only while online, other file URIs never, and other schemes (handled by
	 * other apps, e.g. mailto) always.
	 */
	public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
		String scheme = uri.getScheme();
		if ("file".equalsIgnoreCase(scheme)) {
			return isAppFileUri(uri);
		}
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			return networkUtils.isOnline();
		}
		return true;
	}

	/**
	 * Whether the URI is a file URI of the app's assets or of a file in the app's data folder.
	 */
	public static boolean isAppFileUri(Uri uri) {
		String path = uri.getPath();
		if (!"file".equalsIgnoreCase(uri.getScheme()) || path == null) {
			return false;
		}
		if (path.startsWith(ASSET_PATH)) {
			return true;
		}
		try {
			Context context = MainApplication.getAppContext();
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(dataDir);
		} catch (IOException e) {
			return false;
		}
	}
}
