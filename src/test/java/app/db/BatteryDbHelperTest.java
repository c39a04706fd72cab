/*
 * Checks that BatteryDbHelper ends with the same seven tables at version 7 whether it creates a
 * new database or opens a version 4 file that holds only the first four tables, and that DbManager
 * reopens its database after release. Both schema tests compare TABLES against the names that the
 * tables helper reads from sqlite_master. The upgrade test depends on the helper opening a file
 * named bm_db_helper.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BatteryDbHelperTest {

    /**
     * Both schema tests require all seven tables. The version 4 file in the upgrade test holds
     * only the first four, so the last three must come from the upgrade steps.
     */
    private static final String[] TABLES = {"crank_test", "charge_test", "voltage_page", "battery_info",
            "his_volt_info", "new_his_volt_table", "new_record"};

    /**
     * Reads sqlite_master again on each call, so the loop sees the tables as they stand once the
     * helper has opened the database. The cursor is closed by try-with-resources.
     */
    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        return tables;
    }

    @Test
    public void newDatabaseHasEveryTable() {
        SQLiteDatabase db = new BatteryDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String t : TABLES) assertTrue(t, tables(db).contains(t));
        assertEquals(7, db.getVersion());
    }

    @Test
    public void upgradeFromVersionFourRunsEveryStep() {
        Context context = RuntimeEnvironment.getApplication();
        // The databases directory may not exist yet in a new Robolectric environment, and SQLite
        // cannot create a file in a missing directory, so the parent is made first.
        context.getDatabasePath("bm_db_helper").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("bm_db_helper"), null);
        old.execSQL("CREATE TABLE crank_test(id integer PRIMARY KEY autoincrement,mac TEXT,test_time INTEGER,data TEXT)");
        old.execSQL("CREATE TABLE charge_test(id integer PRIMARY KEY autoincrement,mac TEXT,test_time INTEGER,data TEXT)");
        old.execSQL("CREATE TABLE voltage_page(id integer PRIMARY KEY autoincrement,mac TEXT unique,data TEXT)");
        old.execSQL("CREATE TABLE battery_info(id integer PRIMARY KEY autoincrement,mac TEXT,data TEXT)");
        // With version 4 stored and the file closed, the helper finds an existing database older
        // than 7. It therefore takes its upgrade path instead of the create path.
        old.setVersion(4);
        old.close();

        SQLiteDatabase db = new BatteryDbHelper(context).getWritableDatabase();
        for (String t : TABLES) assertTrue(t, tables(db).contains(t));
        assertEquals(7, db.getVersion());
    }

    @Test
    public void releasedDatabaseOpensAgainOnNextUse() {
        // The first getDatabase opens the singleton's database, so release has an open database to
        // close before the reopen is checked.
        DbManager manager = DbManager.getInstance();
        manager.getDatabase();
        manager.release();
        assertTrue(manager.getDatabase().isOpen());
    }
}
