/*
 * Decides whether a downloaded folio opens automatically, and starts the folio viewer activity for
 * either a folio or a folio directory. The auto-open setting is read once and cached in the single
 * shared instance. Both open methods depend on whichever activity is current.
 */
package no.zentelix.sykepleien.android.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.configuration.SettingsService;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.folioview.FolioActivity;
import no.zentelix.sykepleien.android.model.Folio;

@Singleton
public class FolioOpenController {
	@Inject SettingsService _settingsService;
	/**
	 * Null means the setting has not been read yet. After the first canAutoOpenFolio call it holds
	 * true or false for the life of this instance, so later changes to the setting are not seen.
	 */
	private Boolean _autoOpenConfig = null;

	@Inject
    public FolioOpenController() {
    }

	public boolean canAutoOpenFolio(Folio folio) {
		if(_autoOpenConfig == null) {
			_autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
			// Default behaviour is to not open
			if(_autoOpenConfig == null) {
				_autoOpenConfig = false;
			}
		}

		// The folio opens automatically only when the setting is on and the folio is viewable.
		return _autoOpenConfig && folio.isViewable();
	}

	public void openFolio(Folio folio) {
		Activity currentActivity = MainApplication.getCurrentActivity();

		if(currentActivity != null) {
			Intent intent = new Intent(currentActivity, FolioActivity.class);
			intent.putExtra("folioId", folio.getId());
			// REORDER_TO_FRONT brings an existing FolioActivity in the task to the front instead
			// of starting another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			currentActivity.startActivity(intent);
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
		}
	}

	public void openFolio(File folioDirectory) {
		Activity currentActivity = MainApplication.getCurrentActivity();

		if(currentActivity != null) {
			Intent intent = new Intent(currentActivity, FolioActivity.class);
			// Passes the directory as a file Uri under "folio_dir", where the other overload
			// passes an id under "folioId".
			intent.putExtra("folio_dir", Uri.fromFile(folioDirectory));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			currentActivity.startActivity(intent);
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
		}
	}
}
