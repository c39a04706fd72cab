/*
 * Stores and reads per-day abnormal flags for a device, kept in the his_volt_info table under a
 * month string. insertAll writes a batch in one transaction and is package-private, so only
 * classes in app.db, such as the voltage repository that computes the flags, can call it.
 * queryAbnormalDays reads one mac and month back as a day-to-flag map.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dc.battery.monitor2.bean.HisVoltInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("Range")
public class HisVoltInfoDao {

    public static HisVoltInfoDao getInstance() {
        return InstanceHolder.getInstance();
    }


    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and only once, with JVM class initialization guarding concurrent first calls.
     */
    private static class InstanceHolder {
        private static HisVoltInfoDao instance = new HisVoltInfoDao();

        static HisVoltInfoDao getInstance() {
            return instance;
        }
    }

    /**
     * 返回不同天的异常状况
     */
    public Map<Integer, Boolean> queryAbnormalDays(String time, String mac) {
        // Returns null for empty input but an empty map when no rows match, so callers must handle
        // both.
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(mac)) {
            return null;
        }

        String selection = "mac =? and time =?";
        String[] selectionArgs = new String[]{mac, time};
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor cursor = db.query("his_volt_info", null, selection, selectionArgs, null, null, null);
        Map<Integer, Boolean> abnormalDays = new HashMap<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int day = cursor.getInt(cursor.getColumnIndex("day"));
                int abnormal = cursor.getInt(cursor.getColumnIndex("abnormal"));
                // Only a stored 1 counts as abnormal; if a day has several rows, the last one read
                // wins.
                abnormalDays.put(day, abnormal == 1);
            }
            cursor.close();
        }
        return abnormalDays;
    }

    static void insertAll(List<HisVoltInfo> hisVoltInfos) {
        if (hisVoltInfos == null || hisVoltInfos.size() <= 0) {
            return;
        }
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        boolean successful = false;

        // All inserts share one transaction that is marked successful only when every insert
        // returns a row id, so a single failed insert rolls back the whole batch at
        // endTransaction.
        db.beginTransaction();
        for (int i = 0; i < hisVoltInfos.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("mac", hisVoltInfos.get(i).mac);
            contentValues.put("time", hisVoltInfos.get(i).time);
            contentValues.put("day", hisVoltInfos.get(i).day);
            contentValues.put("abnormal", hisVoltInfos.get(i).abnormal);
            long result = db.insert("his_volt_info", null, contentValues);
            if (result < 0) {
                successful = false;
                break;
            }
            successful = true;
        }
        if (successful) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }
}
