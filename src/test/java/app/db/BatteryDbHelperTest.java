package app.db;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BatteryDbHelperTest {

    @Test
    public void newDatabaseHasEveryTable() {
        SQLiteDatabase db = new BatteryDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : new String[]{"crank_test", "charge_test", "voltage_page", "battery_info",
                "his_volt_info", "new_his_volt_table", "new_record"}) {
            assertTrue(t, tables.contains(t));
        }
        assertTrue(db.getVersion() == 7);
    }
}
