package no.zentelix.sykepleien.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

/**
 * Opens URIs in other apps.
 */
@Singleton
public class ExternalIntentHandler {
	private final Context _context;

	@Inject
	public ExternalIntentHandler(Context context) {
		_context = context;
	}

	/**
	 * Whether an installed activity handles ACTION_VIEW of the URI.
	 */
	public boolean canHandleUri(Uri uri) {
		return !_context.getPackageManager().queryIntentActivities(getViewIntent(uri), 0).isEmpty();
	}

	/**
	 * Starts the activity that views the URI, unless the URI is one of the app's own files or
	 * assets. Returns whether an activity was started.
	 */
	public boolean handleUri(Uri uri) {
		if (UriUtils.isAppFileUri(uri) || !canHandleUri(uri)) {
			return false;
		}
		try {
			_context.startActivity(getViewIntent(uri));
			return true;
		} catch (ActivityNotFoundException e) {
			DpsLog.w(DpsLogCategory.WEBVIEW, e, "No activity for %s", uri);
			return false;
		}
	}

	private Intent getViewIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Started from the application context, so it needs a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
