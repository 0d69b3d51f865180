/*
 * Builds alert dialogs on the current activity and shows a warning before a download on a metered
 * network. Preferences decide whether to skip the warning, network state decides whether it is
 * needed, and ThreadUtils moves dialog work to the UI thread.
 */
package no.zentelix.sykepleien.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.R;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

@Singleton
public class AlertUtils {

	@Inject
	ThreadUtils _threadUtils;
	@Inject
	NetworkUtils _networkUtils;
	@Inject
	PreferencesService _preferencesService;

	@Inject
	public AlertUtils() {
	}
	
	/**
	 * Returns null when there is no current activity, so every caller must check before using the
	 * builder.
	 */
	public AlertDialog.Builder createAlertBuilder() {
		AlertDialog.Builder alertDialogBuilder = null;
		
		Activity activity = MainApplication.getCurrentActivity();
		if (activity != null) {
			alertDialogBuilder = new AlertDialog.Builder(activity);
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
		}
		
		return alertDialogBuilder;
	} // createAlertBuilder()
	

	/**
	 * When the user has opted out or the network is not metered, positiveRunnable runs at once on
	 * the caller's thread. Otherwise the click handler runs it; with no current activity to ask on,
	 * negativeRunnable runs instead. negativeRunnable may be null; positiveRunnable must not be.
	 */
	public void warnUserIfMeteredConnectionBeforeDownload(final Runnable positiveRunnable, final Runnable negativeRunnable) {
		Boolean doNotShowMe = _preferencesService.getBoolean(R.string.reservedPreference_noDownloadWarning, false);
		// Because of the short circuit, the network is not queried when the user has already opted
		// out.
		if (doNotShowMe || _networkUtils.isNetworkMetered() == false) {
			positiveRunnable.run();
		} else {
			// The dialog is built and shown on the UI thread, as Android requires for dialogs.
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The builder is fetched inside the UI runnable, so it uses whichever activity
					// is current when the dialog is shown.
					AlertDialog.Builder alertDialogBuilder = createAlertBuilder();
					if (alertDialogBuilder == null) {
						if (negativeRunnable != null) {
							negativeRunnable.run();
						}
						return;
					}
					alertDialogBuilder.setTitle(R.string.warningBeforeDownload_title);
					alertDialogBuilder.setMessage(R.string.warningBeforeDownload);
					// Back presses and outside touches cannot dismiss the dialog, so the only way
					// out is one of the three buttons.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					alertDialogBuilder.setNeutralButton(R.string.alwaysYes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The opt-out is saved before running the positive action, so later
							// calls skip the dialog entirely.
							_preferencesService.setBoolean(R.string.reservedPreference_noDownloadWarning, true);
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							// negativeRunnable is optional, but the dialog is dismissed either
							// way.
							if (negativeRunnable != null) {
								negativeRunnable.run();
							}
							dialog.dismiss();
						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
		}
	}
}
