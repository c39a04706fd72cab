/*
 * Reads and deletes rows of an older database opened through OldDbHelper: voltage samples in
 * VOL_HISTORY_TABLE and trip entries in DRIVE_LOG, both matched by their address column.
 * getInstance must run with a Context first, since it creates the shared helper. Each public
 * method after getInstance brackets its work with acquireDatabase and releaseDatabase, so the
 * database opens on the first acquire and closes when the count falls back to zero. Dates and
 * times are compared as the stored values.
 */
package legacy.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.battery.util.LogHelper;
import app.db.BatteryInfoDao;

import com.dc.battery.monitor2.bean.OldHistoricalVoltBean;
import com.dc.battery.monitor2.bean.OldRecordBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class OldDbDao {
    private static OldDbDao sInstance;
    private static OldDbHelper helper;
    private SQLiteDatabase database;
    private AtomicInteger openCount = new AtomicInteger();

    private OldDbDao() {
    }

    /**
     * The first call creates the helper from context and the instance; later calls return the same
     * instance and ignore context. The lock taken is the BatteryInfoDao class object.
     */
    public static OldDbDao getInstance(Context context) {
        if (null == sInstance) {
            synchronized (BatteryInfoDao.class) {
                if (null == sInstance) {
                    helper = new OldDbHelper(context);
                    sInstance = new OldDbDao();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized so the count change and the open happen together; only the step from 0 to 1
     * opens, and a handle that is already open is reused.
     */
    private synchronized void acquireDatabase() {
        if (openCount.incrementAndGet() == 1) {
            // Opening new database
            if (database == null || !database.isOpen()) {
                database = helper.getReadableDatabase();
            }
        }
    }

    /**
     * Closes only when the count drops to 0; the closed handle stays in the field, and
     * acquireDatabase replaces it because it checks isOpen.
     */
    private synchronized void releaseDatabase() {
        if (openCount.decrementAndGet() == 0) {
            // Closing database
            if (database != null && database.isOpen()) {
                database.close();
            }

        }
    }

    /**
     * Deletes this address's rows whose date lies between the two bounds, both included; the
     * bounds are compared with the stored date values, so they must use the same format. Any empty
     * argument returns without opening the database.
     */
    public void deleteHistoricalData(String bleMac, String strStartTime, String strEndTime) {
        if (TextUtils.isEmpty(bleMac)
                || TextUtils.isEmpty(strStartTime)
                || TextUtils.isEmpty(strEndTime)) {
            return;
        }
        acquireDatabase();
        String[] args = new String[]{bleMac, strStartTime, strEndTime};
        int count = database.delete("VOL_HISTORY_TABLE", "address = ? and date between ? and ?", args);
        if (count > 0) {
            LogHelper.log(0, "OldDBDao", "deleteHistoricalData: 删除已兼容的数据成功！");
        }
        releaseDatabase();
    }

    public void deleteRecords(String bleMac) {
        if (TextUtils.isEmpty(bleMac)) {
            return;
        }
        acquireDatabase();
        String[] args = new String[]{bleMac};
        int count = database.delete("DRIVE_LOG", "address = ?", args);
        if (count > 0) {
            LogHelper.log(0, "OldDBDao", "deleteRecords: 删除老版本数据成功！");
        }
        releaseDatabase();
    }

    /**
     * Returns null for an empty mac, otherwise a list, empty when nothing matches, ordered by
     * starttime descending and filling only time and type of each bean.
     */
    public List<OldRecordBean> getRecords(String bleMac) {
        if (TextUtils.isEmpty(bleMac)) {
            return null;
        }

        acquireDatabase();
        String[] args = new String[]{bleMac};
        Cursor cursor = database.query("DRIVE_LOG", null, "address = ?", args, null, null, "starttime DESC");
        List<OldRecordBean> beans = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                OldRecordBean bean = new OldRecordBean();
                bean.time = cursor.getString(cursor.getColumnIndex("starttime"));
                bean.type = cursor.getInt(cursor.getColumnIndex("type"));
                beans.add(bean);
            }
            cursor.close();
        }
        releaseDatabase();
        return beans;
    }

    /**
     * Returns null for any empty argument; matching rows come oldest date first, each carrying
     * address, date and vol read as a float.
     */
    public List<OldHistoricalVoltBean> getHistoricalVolts(String bleMac, String strStartTime, String strEndTime) {
        if (TextUtils.isEmpty(bleMac)
                || TextUtils.isEmpty(strStartTime)
                || TextUtils.isEmpty(strEndTime)) {
            return null;
        }
        acquireDatabase();
        String[] args = new String[]{bleMac, strStartTime, strEndTime};
        Cursor cursor = database.query("VOL_HISTORY_TABLE", null, "address = ? and date between ? and ?", args, null, null, "date ASC");
        // Stays null only when the cursor is null; a query with no matches gives an empty list.
        List<OldHistoricalVoltBean> histories = null;
        if (cursor != null) {
            histories = new ArrayList<>();
            while (cursor.moveToNext()) {
                OldHistoricalVoltBean historicalVoltBean = new OldHistoricalVoltBean();
                historicalVoltBean.mac = cursor.getString(cursor.getColumnIndex("address"));
                historicalVoltBean.date = cursor.getString(cursor.getColumnIndex("date"));
                historicalVoltBean.voltage = cursor.getFloat(cursor.getColumnIndex("vol"));
                histories.add(historicalVoltBean);
            }
            cursor.close();
        }

        releaseDatabase();
        return histories;
    }

    /**
     * True when at least one VOL_HISTORY_TABLE row has this address; the rows are only counted.
     */
    public boolean hasHistoricalData(String bleMac) {
        if (TextUtils.isEmpty(bleMac)) {
            return false;
        }

        acquireDatabase();
        String[] args = new String[]{bleMac};
        Cursor cursor = database.query("VOL_HISTORY_TABLE", null, "address = ?", args, null, null, null);
        boolean hasData = false;
        if (cursor != null) {
            hasData = cursor.getCount() > 0;
            cursor.close();
        }

        releaseDatabase();
        return hasData;
    }

    /**
     * Same count check, against DRIVE_LOG.
     */
    public boolean hasRecords(String bleMac) {
        if (TextUtils.isEmpty(bleMac)) {
            return false;
        }

        acquireDatabase();
        String[] args = new String[]{bleMac};
        Cursor cursor = database.query("DRIVE_LOG", null, "address = ?", args, null, null, null);
        boolean hasData = false;
        if (cursor != null) {
            hasData = cursor.getCount() > 0;
            cursor.close();
        }
        releaseDatabase();
        return hasData;
    }

    /**
     * Counts tables of this name in SQLite's schema table, whose name SQLite matches
     * case-insensitively, so Sqlite_master works. The name is trimmed first, so " DRIVE_LOG "
     * checks DRIVE_LOG, and an empty name returns false.
     */
    public boolean tableExists(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }

        acquireDatabase();
        String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
        Cursor cursor = database.rawQuery(sql, new String[]{tableName.trim()});
        boolean exists = false;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                exists = cursor.getInt(0) > 0;
            }
            cursor.close();
        }
        releaseDatabase();
        return exists;
    }
}
