package no.zentelix.sykepleien.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dagger.ObjectGraph;
import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest
{
    private final MainApplication _app = MainApplication.getApplication();
    private final ObjectGraph _graph = _app.getApplicationGraph();

    @Test
    public void startRecordsVersionAndDeletesLegacyFoldersOnce() throws Exception
    {
        final SharedPreferences prefs = _app.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        assertEquals("31.4.0", prefs.getString("oldViewerVersion", null));
        awaitBackground();
        assertTrue(prefs.getBoolean("cleanUpLegacyFoliosDone", false));

        final File legacy = new File(_app.getExternalFilesDir(null), ".previews");
        assertTrue(new File(legacy, "sub").mkdirs());
        _graph.get(UpgradeHelper.class).upgradeViewer();
        awaitBackground();
        assertTrue("cleaned once only", legacy.exists());

        prefs.edit().putBoolean("cleanUpLegacyFoliosDone", false).commit();
        _graph.get(UpgradeHelper.class).upgradeViewer();
        awaitBackground();
        assertFalse(legacy.exists());
    }

    @Test
    public void versionOneDatabaseIsUpgradedToSix()
    {
        _graph.get(LibraryDatabaseHelper.class).close();
        assertTrue(_app.deleteDatabase(LibraryDatabaseHelper.DATABASE_NAME));
        final SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(_app.getDatabasePath(LibraryDatabaseHelper.DATABASE_NAME), null);
        final StringBuilder articleColumns = new StringBuilder();
        for (final String column : ("articleScrollPosition orientations title description author kicker hasPhoto hasVideo hasAudio "
            + "hasSlideshow isAdvertisement hideFromToc portraitPages landscapePages portraitSmoothScrolling landscapeSmoothScrolling "
            + "targetDimensions formatVersion targetViewerVersion portraitThumbnail landscapeThumbnail tocThumbnail lastUpdated "
            + "alwaysDisplayOverlays enableZooming collectionData index id folioId section downloadSize uncompressedSize md5 "
            + "downloadPriority currentServerVersion installedVersion isInstalled currentStateChangingOperation tempFile "
            + "localStorageId localRoot").split(" "))
        {
            articleColumns.append(articleColumns.length() == 0 ? "" : ", ").append('`').append(column).append('`');
        }
        old.execSQL("CREATE TABLE `article` (" + articleColumns + ")");
        old.execSQL("CREATE TABLE `folio` (`id` VARCHAR, `isFree` SMALLINT, `entitlementType` VARCHAR, `installedVersion` INTEGER, `localRoot` BLOB)");
        old.execSQL("INSERT INTO `folio` VALUES (?, ?, ?, ?, ?)", new Object[]{ "f1", 1, "paid", 2, "root" });
        old.execSQL("INSERT INTO `folio` VALUES (?, ?, ?, ?, ?)", new Object[]{ "f2", 0, "paid", -1, "root" });
        old.setVersion(1);
        old.close();

        final SQLiteDatabase db = new LibraryDatabaseHelper(_app, _graph.get(UpgradeHelper.class)).getWritableDatabase();
        assertEquals(6, db.getVersion());
        assertTrue(columns(db, "article").containsAll(List.of("isTrustedContent", "shouldPersist", "volumeId")));
        assertTrue(columns(db, "folio").containsAll(List.of("isInstantViewable", "storeDescription", "downloadEntitlementType",
            "priceAmountMicros", "priceCurrencyCode", "shouldPersist", "volumeId")));
        try (Cursor cursor = db.rawQuery("SELECT `downloadEntitlementType`, `volumeId`, `localRoot` FROM `folio` ORDER BY `id`", null))
        {
            assertTrue(cursor.moveToNext());
            assertEquals("free", cursor.getString(0));
            assertEquals("internal", cursor.getString(1));
            assertTrue(cursor.moveToNext());
            assertTrue(cursor.isNull(0) && cursor.isNull(1) && cursor.isNull(2));
        }
        db.close();
    }

    private List<String> columns(final SQLiteDatabase db, final String table)
    {
        final List<String> result = new ArrayList<String>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null))
        {
            while (cursor.moveToNext())
            {
                result.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        return result;
    }

    private void awaitBackground() throws InterruptedException
    {
        final CountDownLatch latch = new CountDownLatch(1);
        _graph.get(BackgroundExecutor.class).execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }
}
