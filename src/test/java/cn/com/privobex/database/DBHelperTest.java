package cn.com.privobex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> column(SQLiteDatabase db, String sql, String name) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    private static List<String> tables(SQLiteDatabase db) {
        return column(db, "SELECT name FROM sqlite_master WHERE type = 'table'", "name");
    }

    private static List<String> cacheColumns(SQLiteDatabase db) {
        return column(db, "PRAGMA table_info(" + DBHelper.CACHE_TABLE + ")", "name");
    }

    @Test
    public void newDatabaseHoldsCacheAndAppTables() {
        // The fourth argument runs when the database is created, so "note" exists afterwards.
        DBHelper helper = new DBHelper(context, 1, "new.db", "CREATE TABLE IF NOT EXISTS note (id INTEGER);", null);
        // SQL added before the first getWritableDatabase also runs on create.
        helper.addSql("CREATE TABLE IF NOT EXISTS extra (id INTEGER)", false);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Even a new database gets app_cache with last_modified.
        assertTrue(cacheColumns(db).contains("last_modified"));
        assertTrue(tables(db).contains("note"));
        assertTrue(tables(db).contains("extra"));
        db.close();

        // a later version of the same app: its app_cache already has last_modified
        db = new DBHelper(context, 2, "new.db", null, null).getWritableDatabase();
        // Going from 1 to 2 must not fail when last_modified already exists.
        assertEquals(2, db.getVersion());
        db.close();
    }

    @Test
    public void olderDatabaseIsUpgraded() {
        SQLiteDatabase old = context.openOrCreateDatabase("old.db", Context.MODE_PRIVATE, null);
        // This is app_cache as it looked before last_modified, set to version 1.
        old.execSQL("CREATE TABLE " + DBHelper.CACHE_TABLE + " (id INTEGER PRIMARY KEY, key NVARCHAR(255), "
                + "file NVARCHAR(255), size NUMERIC, status INTEGER, time NUMERIC, expire NUMERIC)");
        old.setVersion(1);
        assertFalse(cacheColumns(old).contains("last_modified"));
        old.close();

        // Opening at version 2 upgrades the table. The fifth argument and added upgrade SQL run
        // only on upgrade.
        DBHelper helper = new DBHelper(context, 2, "old.db", "CREATE TABLE IF NOT EXISTS note (id INTEGER);",
                "CREATE TABLE IF NOT EXISTS moved (id INTEGER);");
        helper.addUpgradeSql("CREATE TABLE IF NOT EXISTS added (id INTEGER)");
        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(2, db.getVersion());
        // The upgrade adds last_modified to the existing table.
        assertTrue(cacheColumns(db).contains("last_modified"));
        assertTrue(tables(db).contains("moved"));
        assertTrue(tables(db).contains("added"));
        db.close();
    }

}
