/*
 * Checks the app's bundled assets for an index.html directly inside the banner or library asset
 * folder. The two methods apply the same test, and an IOException from listing yields false after
 * an error log.
 */
package no.zentelix.sykepleien.android.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

@Singleton
public class AssetUtils {

	private Context _context;
	
	
	
	
	@Inject
	public AssetUtils(Context context) {
		_context = context;
	}




	public boolean evaluateBannerAvailability() {
        boolean bannerInstalled = false;
        try {
	        String[] files = _context.getAssets().list("banner");
	        for (String fileName: files) {
	            // Only a direct child named exactly index.html counts; subfolders are not
	            // searched.
	            if ("index.html".equals(fileName)) {
	                bannerInstalled = true;
	                break;
	            }
	        }
        } catch (IOException e) {
        	bannerInstalled = false;
    		DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
        }
        
        return bannerInstalled;
	}
	
	
	public boolean isHtmlLibraryAvailable() {
		boolean isAvailable = false;
		try {
			// isAvailable stays false if list throws, so the catch block needs no assignment.
			isAvailable = Arrays.asList(_context.getAssets().list("library")).contains("index.html");
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
		}
		
		return isAvailable;
	}
}
