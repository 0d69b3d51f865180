/*
 * Creates and opens the SQLite library database through SQLiteOpenHelper, which calls onCreate on
 * a database that does not exist yet and onUpgrade when the stored version is below
 * DATABASE_VERSION. onCreate builds four tables: folio, keyed by id, and article, section and
 * otherfoliopart, which all end with one shared column list keyed by localStorageId. onUpgrade
 * does no work itself and passes both version numbers to the injected UpgradeHelper.
 */
package no.zentelix.sykepleien.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The library database. A new one is created in its current form; an older one is brought up to
 * date by UpgradeHelper.upgradeDatabase.
 */
@Singleton
public class LibraryDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper opens or creates the file under this name in the app's database folder.
     */
    public static final String DATABASE_NAME = "library.db";
    /**
     * A database made by onCreate is stamped with this number, so its tables should match what the
     * upgrade path reaches from any older number; raising it makes existing installs run
     * onUpgrade.
     */
    public static final int DATABASE_VERSION = 6;

    private final UpgradeHelper _upgradeHelper;

    @Inject
    public LibraryDatabaseHelper(final Context context, final UpgradeHelper upgradeHelper)
    {
        // A null CursorFactory makes queries use the default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        _upgradeHelper = upgradeHelper;
    }

    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        // Holds the trailing columns and the closing ") );", so it can only go last in a CREATE
        // TABLE. The three tables that end with it get identical columns and are keyed by
        // localStorageId, not by id.
        final String part = "`id` VARCHAR , "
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
            + "`shouldPersist` SMALLINT , "
            + "`volumeId` VARCHAR , "
            + "PRIMARY KEY (`localStorageId`) );";
        // Folio rows are keyed by their id.
        db.execSQL("CREATE TABLE `folio` ("
            + "`id` VARCHAR , "
            + "`title` VARCHAR , "
            + "`isFree` SMALLINT , "
            + "`entitlementType` VARCHAR , "
            + "`installedVersion` INTEGER , "
            + "`localRoot` BLOB , "
            + "`isInstantViewable` SMALLINT , "
            + "`storeDescription` TEXT , "
            + "`downloadEntitlementType` VARCHAR , "
            + "`priceAmountMicros` VARCHAR , "
            + "`priceCurrencyCode` VARCHAR , "
            + "`shouldPersist` SMALLINT , "
            + "`volumeId` VARCHAR , "
            + "PRIMARY KEY (`id`) );");
        // Article rows hold the article's own columns followed by the shared part; `index` is
        // quoted because INDEX is an SQL keyword.
        db.execSQL("CREATE TABLE `article` ("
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
            + "`isTrustedContent` SMALLINT , "
            + part);
        // Section and otherfoliopart rows carry only the shared columns.
        db.execSQL("CREATE TABLE `section` (" + part);
        db.execSQL("CREATE TABLE `otherfoliopart` (" + part);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        // SQLiteOpenHelper runs this inside a transaction and stores newVersion only after it
        // returns without throwing.
        _upgradeHelper.upgradeDatabase(db, oldVersion, newVersion);
    }
}
