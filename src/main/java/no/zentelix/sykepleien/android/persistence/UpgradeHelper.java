/*
 * Does the one-off migration work for a new viewer version and for a database schema change.
 * upgradeViewer compares the version stored in the "UpgradePrefs" preferences with
 * MainApplication.VIEWER_VERSION. For older installs it queues entitlement work, and then it
 * records the current version. On every call it also checks a preference flag and, until that flag
 * is set, schedules deletion of legacy folders on external storage on a background executor.
 * upgradeDatabase applies schema steps cumulatively from the old database version, and each step
 * is guarded by tableExists so a missing table is skipped.
 */
package no.zentelix.sykepleien.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.entitlement.EntitlementService;
import no.zentelix.sykepleien.android.utils.FileUtils;
import no.zentelix.sykepleien.android.utils.SharedPreferencesFactory;
import no.zentelix.sykepleien.android.utils.Version;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;

@Singleton
public class UpgradeHelper {
    private static final String SETTINGS_KEY = "UpgradePrefs";
    private static final String OLD_VERSION_KEY = "oldViewerVersion";
    private static final String CLEAN_UP_LEGACY_FOLIOS_DONE = "cleanUpLegacyFoliosDone";

    /**
     * Runs on the background executor. It deletes three hidden folders under the app's external
     * files directory and only then sets the done flag. If the process stops partway through, the
     * flag stays false, and the next launch schedules the deletion again.
     */
    protected Runnable _cleanUpLegacyFolios = new Runnable() {
        public void run() {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
            File base = MainApplication.getAppContext().getExternalFilesDir(null);
            String[] temporaryFolders = new String[]{".library", ".previews", ".temp"};
            for (String tempFolderName : temporaryFolders) {
                File folder = _fileUtils.createFile(base, tempFolderName);
                // Folders that are missing, or that are plain files, are left alone. Only existing
                // directories are deleted recursively.
                if (folder.exists() && folder.isDirectory()) {
                    _fileUtils.recursiveDelete(folder, null);
                }
            }

            // The flag is written even when none of the folders existed, so the cleanup is
            // scheduled again only until one run completes.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(CLEAN_UP_LEGACY_FOLIOS_DONE, true);
            editor.apply();
        }
    };

    /**
     * These four fields are filled by UpgradeHelper$$InjectAdapter after construction. Each of
     * them is null on an instance that has not been injected, and every method below depends on
     * them.
     */
    @Inject
    BackgroundExecutor _backgroundExecutor;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    FileUtils _fileUtils;
    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    public void upgradeViewer() {
        Version currentViewerVersion = MainApplication.VIEWER_VERSION;
        Version oldViewerVersion = getOldVersion();

        // The cleanup check runs before the version comparison, so it happens even when the stored
        // version already matches the current one.
        cleanUpLegacyViewerFoliosIfNeeded();

        // A missing preference reads as 0.0.0. If there is also no entitlement ticket, the install
        // counts as fresh and only the version is recorded. If a ticket exists, 0.0.0 counts as an
        // old install and falls through to both queued calls, because it is below both 31.3 and
        // 31.4.
        if (!oldViewerVersion.equals(currentViewerVersion)) {
            if (oldViewerVersion.equals(new Version(0, 0, 0)) && !oldPreferencesFound()) {
                setCurrentVersion();
            } else {
                // For example, an old version below 31.3 queues both device re-registration and
                // authentication. A version at or above 31.3 but below 31.4 queues only
                // authentication.
                if (oldViewerVersion.compareTo(new Version(31, 3)) < 0) {
                    _entitlementService.queueReregisterDevice();
                }

                if (oldViewerVersion.compareTo(new Version(31, 4)) < 0) {
                    _entitlementService.queueAuthenticate();
                }
                // The version is written only when it differed from the stored one. Writing it
                // after the queue calls means a later launch with the same version does not queue
                // them again.
                setCurrentVersion();
            }
        }
    }

    /**
     * The steps are cumulative. An oldVersion of 1 runs every block from "< 2" through "< 6",
     * while an oldVersion of 4 runs only the "< 5" and "< 6" blocks. A later block can rely on the
     * columns that earlier blocks added.
     */
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            if (tableExists(db, "article")) {
                // Rebuilds article with localStorageId as the primary key, which SQLite's ALTER
                // TABLE cannot add. The INSERT ... SELECT * maps columns by position, so the old
                // table must have these 41 columns in this order. A duplicate localStorageId in
                // the old rows makes the insert fail on the key.
                String queryString = "CREATE TABLE `article_temp` ("
                        + "`articleScrollPosition` BLOB , "
                        + "`orientations` VARCHAR , "
                        + "`title` VARCHAR , "
                        + "`description` TEXT , "
                        + "`author` VARCHAR , "
                        + "`kicker` VARCHAR , "
                        + "`hasPhoto` SMALLINT , "
                        + "`hasVideo` SMALLINT , "
                        + "`hasAudio` SMALLINT , "
                        + "`hasSlideshow` SMALLINT , "
                        + "`isAdvertisement` SMALLINT , "
                        + "`hideFromToc` SMALLINT , "
                        + "`portraitPages` INTEGER , "
                        + "`landscapePages` INTEGER , "
                        + "`portraitSmoothScrolling` SMALLINT , "
                        + "`landscapeSmoothScrolling` SMALLINT , "
                        + "`targetDimensions` BLOB , "
                        + "`formatVersion` BLOB , "
                        + "`targetViewerVersion` BLOB , "
                        + "`portraitThumbnail` VARCHAR , "
                        + "`landscapeThumbnail` VARCHAR , "
                        + "`tocThumbnail` VARCHAR , "
                        + "`lastUpdated` VARCHAR , "
                        + "`alwaysDisplayOverlays` SMALLINT , "
                        + "`enableZooming` SMALLINT , "
                        + "`collectionData` TEXT , "
                        + "`index` INTEGER , "
                        + "`id` VARCHAR , "
                        + "`folioId` VARCHAR , "
                        + "`section` VARCHAR , "
                        + "`downloadSize` BIGINT , "
                        + "`uncompressedSize` BIGINT , "
                        + "`md5` VARCHAR , "
                        + "`downloadPriority` VARCHAR , "
                        + "`currentServerVersion` INTEGER , "
                        + "`installedVersion` INTEGER , "
                        + "`isInstalled` SMALLINT , "
                        + "`currentStateChangingOperation` VARCHAR , "
                        + "`tempFile` BLOB , "
                        + "`localStorageId` VARCHAR , "
                        + "`localRoot` BLOB , "
                        + "PRIMARY KEY (`localStorageId`) );";

                db.execSQL(queryString);

                // The rows are copied before the drop so no data is lost, and the rename comes
                // last so the table keeps its original name.
                queryString = "INSERT INTO `article_temp` SELECT * FROM `article`;";
                db.execSQL(queryString);

                queryString = "DROP TABLE `article`;";
                db.execSQL(queryString);

                queryString = "ALTER TABLE `article_temp` RENAME TO `article`;";
                db.execSQL(queryString);
            }


            // Same copy, drop and rename rebuild for otherfoliopart, with 14 columns that must
            // match the old table by position.
            if (tableExists(db, "otherfoliopart")) {
                String queryString = "CREATE TABLE `otherfoliopart_temp` ("
                        + "`id` VARCHAR , "
                        + "`folioId` VARCHAR , "
                        + "`section` VARCHAR , "
                        + "`downloadSize` BIGINT , "
                        + "`uncompressedSize` BIGINT , "
                        + "`md5` VARCHAR , "
                        + "`downloadPriority` VARCHAR , "
                        + "`currentServerVersion` INTEGER , "
                        + "`installedVersion` INTEGER , "
                        + "`isInstalled` SMALLINT , "
                        + "`currentStateChangingOperation` VARCHAR , "
                        + "`tempFile` BLOB , "
                        + "`localStorageId` VARCHAR , "
                        + "`localRoot` BLOB , "
                        + "PRIMARY KEY (`localStorageId`) );";

                db.execSQL(queryString);
                queryString = "INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;";

                db.execSQL(queryString);
                queryString = "DROP TABLE `otherfoliopart`;";
                db.execSQL(queryString);

                queryString = "ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;";
                db.execSQL(queryString);
            }

            // IF EXISTS means there is no error when the table is absent, so this step needs no
            // tableExists check.
            String queryString = "DROP TABLE IF EXISTS `partdownload`;";
            db.execSQL(queryString);
        }

        // Both columns are added without defaults, so the existing rows read NULL in them.
        if (oldVersion < 3 && tableExists(db, "folio")) {
            db.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
            db.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
        }

        if (oldVersion < 4) {
            if(tableExists(db, "article")) {
                String queryString = "ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;";
                db.execSQL(queryString);
            }

            if (tableExists(db, "folio")) {
                String queryString = "ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;";
                db.execSQL(queryString);
                // When isFree is 1 the value becomes 'free', and when isFree is 0 it copies
                // entitlementType. Any other isFree value, such as NULL, gives NULL. Rows whose
                // installedVersion is -1 or lower are not updated and keep NULL.
                queryString = "UPDATE `folio` SET `downloadEntitlementType` = CASE `isFree` WHEN 1 THEN 'free' WHEN 0 THEN `entitlementType` END WHERE `installedVersion` > -1;";
                db.execSQL(queryString);
            }
        }

        // SQLite accepts ADD without the COLUMN keyword.
        if (oldVersion < 5 && tableExists(db, "folio")) {
            String queryString = "ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;";
            db.execSQL(queryString);
            queryString = "ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;";
            db.execSQL(queryString);
        }

        if (oldVersion < 6) {
            if (tableExists(db, "folio")) {
                String queryString = "ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;";
                db.execSQL(queryString);
                // There is no WHERE clause, so every existing folio row is marked 1. Rows inserted
                // later get whatever the insert supplies.
                queryString = "UPDATE `folio` SET `shouldPersist` = 1";
                db.execSQL(queryString);
                queryString = "ALTER TABLE `folio` ADD `volumeId` VARCHAR;";
                db.execSQL(queryString);
                // These two updates split on installedVersion. A value of -1 clears localRoot, and
                // a value above -1 sets volumeId to 'internal'. Rows below -1, or with NULL, get
                // neither change.
                queryString = "UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;";
                db.execSQL(queryString);
                queryString = "UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;";
                db.execSQL(queryString);
            }

            // Unlike folio, the article, section and otherfoliopart tables get shouldPersist = 1
            // but leave volumeId NULL on every existing row.
            if (tableExists(db, "article")) {
                String queryString = "ALTER TABLE `article` ADD `shouldPersist` SMALLINT;";
                db.execSQL(queryString);
                queryString = "UPDATE `article` SET `shouldPersist` = 1";
                db.execSQL(queryString);
                queryString = "ALTER TABLE `article` ADD `volumeId` VARCHAR;";
                db.execSQL(queryString);
            }

            if (tableExists(db, "section")) {
                String queryString = "ALTER TABLE `section` ADD `shouldPersist` SMALLINT;";
                db.execSQL(queryString);
                queryString = "UPDATE `section` SET `shouldPersist` = 1";
                db.execSQL(queryString);
                queryString = "ALTER TABLE `section` ADD `volumeId` VARCHAR;";
                db.execSQL(queryString);
            }

            if (tableExists(db, "otherfoliopart")) {
                String queryString = "ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;";
                db.execSQL(queryString);
                queryString = "UPDATE `otherfoliopart` SET `shouldPersist` = 1";
                db.execSQL(queryString);
                queryString = "ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;";
                db.execSQL(queryString);
            }
        }
    }

    /**
     * Returns true only when a non-null ticket string is stored in "EntitlementPrefs".
     * upgradeViewer consults it only when the stored version reads as 0.0.0.
     */
    private boolean oldPreferencesFound() {
        SharedPreferences entitlementPreferences = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);

        //A stored entitlement ticket marks preferences left by an earlier install
        String ticket = entitlementPreferences.getString("entitlementTicket", null);

        return ticket != null;
    }

    private Version getOldVersion() {
        SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        // "0.0.0" is the default when no version was ever saved, and upgradeViewer treats that
        // value as having no previous version.
        String version = upgradePrefs.getString(OLD_VERSION_KEY, "0.0.0");
        return Version.fromString(version);
    }

    private void setCurrentVersion() {
        SharedPreferences upgradePrefs = _sharedPreferencesFactory.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = upgradePrefs.edit();
        preferencesEditor.putString(OLD_VERSION_KEY, MainApplication.VIEWER_VERSION.toString());
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // later getOldVersion in the same process already sees the new value.
        preferencesEditor.apply();
    }

    /**
     * Checks sqlite_master by name alone with a bound parameter, so an index, view or trigger with
     * that name also returns true. The cursor is closed on both outcomes, and a null cursor gives
     * false.
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        String sql = "SELECT `name` FROM `sqlite_master` WHERE `name` = ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{ tableName });
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }

            cursor.close();
        }

        return false;
    }

    protected void cleanUpLegacyViewerFoliosIfNeeded() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        boolean cleanUpLegacyViewerFoliosDone = prefs.getBoolean(CLEAN_UP_LEGACY_FOLIOS_DONE, false);
        // The flag is read on every call. The Runnable is posted only while the flag is false, and
        // the flag is set only at the end of a finished cleanup run.
        if (!cleanUpLegacyViewerFoliosDone) {
            _backgroundExecutor.execute(_cleanUpLegacyFolios);
        }
    }
}
