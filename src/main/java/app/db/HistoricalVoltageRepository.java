/*
 * Keeps voltage history in SQLite: each new_his_volt_table row holds a Java-serialized
 * HistoricalVoltage blob with the device mac, a yyyy-MM-dd day string and a millisecond time used
 * for ordering. Readers decode these blobs to return one day's smoothed readings, the newest
 * reading or the newest type-2 time, and checkAbnormalDays reduces a month to per-day flags that
 * it also saves through HisVoltInfoDao.insertAll. Rows from the history_voltage table move over
 * through loadSyncBatch then replaceSyncVolts, whose 0 to 50 and 50 to 100 progress values reach
 * Observable observers as one scale; hasTable and dropTable check for and remove that table.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dc.battery.monitor2.bean.HisVoltInfo;
import com.dc.battery.monitor2.bean.HistoricalVoltage;
import com.dc.battery.monitor2.bean.SyncHisVolt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

@SuppressLint("Range")
public class HistoricalVoltageRepository extends Observable {

    public static HistoricalVoltageRepository getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and only once.
     */
    private static class InstanceHolder {
        private static HistoricalVoltageRepository instance = new HistoricalVoltageRepository();

        static HistoricalVoltageRepository getInstance() {
            return instance;
        }
    }

    /**
     * 删旧历史电压表
     */
    public void dropTable() {
        // IF EXISTS makes this a no-op when the table is already gone, so it can run even when
        // hasTable returns false.
        DbManager.getInstance().getDatabase().execSQL("DROP TABLE IF EXISTS history_voltage");
    }

    /**
     * 查询某一天的电压数据
     */
    public List<HistoricalVoltage> queryVoltages(String strTime, String mac) {
        // Returns null for null input, otherwise a list that may be empty; strTime must be a
        // yyyy-MM-dd string to match the strTime values that saveVoltages writes.
        if (strTime == null || mac == null) return null;
        //选择条件
        String[] columns = new String[]{"data", "strTime"};
        String selection = "mac = ? and strTime = ?";
        String[] selectionArgs = new String[]{mac, strTime};
        //基于选择条件获取游标
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor cursor = db.query("new_his_volt_table",
                columns, selection, selectionArgs, null, null, null);
        List<HistoricalVoltage> hisVolts = new ArrayList<>();
        // Substitute used when the day's first readings are out of range, since no in-range value
        // has been seen yet.
        float lastNormalVoltage = 12.6f;
        boolean isDirty;
        if (cursor != null) {
            // Rows are taken in the order the query returns them, as it has no ORDER BY, so the
            // substitute is the previous row in that order.
            while (cursor.moveToNext()) {
                isDirty = false;
                byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    HistoricalVoltage hisVolt = (HistoricalVoltage) ois.readObject();
                    // 超出9~20V的值用上一个正常值代替
                    if (hisVolt.voltage > 20f || hisVolt.voltage < 9f) {
                        hisVolt.voltage = lastNormalVoltage;
                        isDirty = true;
                    }
                    // Bounds 9 and 20 count as normal. Readings 12.3, 25.0, 8.5, 12.5 come out as
                    // 12.3, 12.3, 12.3, 12.5; if the first reading were 25.0 it would become 12.6.
                    if (!isDirty) lastNormalVoltage = hisVolt.voltage;
                    hisVolts.add(hisVolt);
                    ois.close();
                    bais.close();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return hisVolts;
    }

    /**
     * 检查某月每一天是否有电压异常，并保存结果
     *
     * @param strict true 电压低于12.8记为异常
     *               false 仅电压低于12.0记为异常
     */
    public Map<Integer, Boolean> checkAbnormalDays(String strTime, String mac, boolean strict) {
        // strTime must start with a numeric year and month joined by '-', otherwise the parsing
        // below throws.
        if (TextUtils.isEmpty(strTime) || TextUtils.isEmpty(mac)) return null;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.valueOf(strTime.split("-")[0]));
        cal.set(Calendar.MONTH, Integer.valueOf(strTime.split("-")[1]) - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // roll changes only the day field without carrying into the month, so rolling day 1 back
        // by one gives the month's last day, for example 30 for a 30-day month, which bounds the
        // loop.
        cal.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDate = cal.get(Calendar.DATE);
        // The yyyy-MM-dd pattern makes each day's query string match the strTime values written by
        // saveVoltages.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM-dd");
        Map<Integer, Boolean> abnormalDays = new HashMap<>();
        List<HisVoltInfo> hisVoltInfos = new ArrayList<>();
        // 查询用
        String selection = "mac =? and strTime =?";
        String[] selectionArgs = new String[2];
        // One query per day of the month, each selecting all readings of that device on that day.
        for (int i = 1; i <= maxDate; i++) {
            cal.set(Calendar.DATE, i);
            //选择条件
            selectionArgs[0] = mac;
            selectionArgs[1] = dateFormat.format(cal.getTime());
            //基于选择条件获取游标
            SQLiteDatabase db = DbManager.getInstance().getDatabase();
            Cursor cursor = db.query("new_his_volt_table", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                // Days with no readings get neither a map entry nor a saved row; a day with
                // readings starts as normal.
                if (count > 0) {
                    abnormalDays.put(i, false);
                    HisVoltInfo hisVoltInfo = new HisVoltInfo();
                    hisVoltInfo.mac = mac;
                    // The month string, not the day string, is stored as time, which is what
                    // HisVoltInfoDao.queryAbnormalDays matches on.
                    hisVoltInfo.time = strTime;
                    hisVoltInfo.day = i;
                    while (cursor.moveToNext()) {
                        byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        try {
                            ObjectInputStream ois = new ObjectInputStream(bais);
                            HistoricalVoltage hisVolt = (HistoricalVoltage) ois.readObject();
                            // Strict mode flags below 12.8, relaxed mode below 12.0, so a 12.5
                            // reading marks the day only in strict mode. The first low reading
                            // breaks out, skipping the day's remaining rows.
                            if (strict) {
                                if (hisVolt.voltage < 12.8) {
                                    abnormalDays.put(i, true);
                                    hisVoltInfo.abnormal = 1;
                                    break;
                                }
                            } else {
                                if (hisVolt.voltage < 12.0f) {
                                    abnormalDays.put(i, true);
                                    hisVoltInfo.abnormal = 1;
                                    break;
                                }
                            }
                            ois.close();
                            bais.close();
                        } catch (IOException | ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Every day with readings is saved, with abnormal set to 1 only for flagged
                    // days.
                    hisVoltInfos.add(hisVoltInfo);
                }
                cursor.close();
            }
        }
        // All days are written in one batch after the loop, so a failed insert there discards the
        // whole month's flags while the returned map is still complete.
        HisVoltInfoDao.insertAll(hisVoltInfos);
        return abnormalDays;
    }

    /**
     * 获取某设备最新的电压数据
     */
    public HistoricalVoltage getLatestVoltage(String mac) {
        if (mac == null) return null;
        //选择条件
        String[] columns = new String[]{"data"};
        String selection = "mac = ?";
        String[] selectionArgs = new String[]{mac};
        // Newest first by longTime, and only the first row is decoded.
        String orderBy = "longTime DESC";
        //基于选择条件获取游标
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor cursor = db.query("new_his_volt_table",
                columns, selection, selectionArgs, null, null, orderBy);
        HistoricalVoltage hisVolt = null;
        // hisVolt stays null when the device has no rows or the blob fails to decode.
        if (cursor != null && cursor.moveToFirst()) {
            byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                hisVolt = (HistoricalVoltage) ois.readObject();
                ois.close();
                bais.close();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) cursor.close();
        return hisVolt;
    }

    /**
     * 按时间倒序查找类型为2的最新数据时间，遇到类型为3的数据则停止查找
     */
    public long getLatestTime(String mac) {
        if (mac == null) return -1;
        //选择条件
        String[] columns = new String[]{"data"};
        String selection = "mac = ?";
        String[] selectionArgs = new String[]{mac};
        String orderBy = "longTime DESC";
        //基于选择条件获取游标
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor cursor = db.query("new_his_volt_table",
                columns, selection, selectionArgs, null, null, orderBy);
        // -1 is returned for a null mac, no rows, or when no type-2 record is found before the
        // search stops.
        long latestTime = -1;
        boolean hasFound = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    HistoricalVoltage hisVolt = (HistoricalVoltage) ois.readObject();
                    // Reading newest first, the first type-2 or type-3 record ends the search:
                    // types 1, 2, 3 give the type-2 record's time, while 1, 3, 2 give -1. Other
                    // types are passed over.
                    switch (hisVolt.type) {
                        case 2:
                            hasFound = true;
                            latestTime = hisVolt.time;
                            break;
                        case 3:
                            hasFound = true;
                            break;
                        default:
                            break;
                    }
                    if (hasFound) break;
                    ois.close();
                    bais.close();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return latestTime;
    }

    /**
     * 判断是否存在旧历史电压表
     */
    public boolean hasTable() {
        boolean result = false;
        try {
            SQLiteDatabase db = DbManager.getInstance().getDatabase();
            // Counts sqlite_master entries for a table named history_voltage; any exception leaves
            // the result false.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='history_voltage' ";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从旧历史电压表读取待同步的数据，并通知进度（0~50）
     */
    public List<SyncHisVolt> loadSyncBatch(long start) {
        // SQLite LIMIT in "offset,count" form reads at most 100000 rows, starting at row start.
        String limit = String.format("%s,100000", start);
        //基于选择条件获取游标
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor cursor = db.query("history_voltage",
                null, null, null, null, null, null, limit);
        List<SyncHisVolt> hisVolts = new ArrayList<>();
        int progress = 0;
        int lastProgress = 0;
        long total = 0;
        if (cursor != null) {
            // total counts only the rows of this limited batch, so progress is relative to the
            // batch; with no rows the loop never runs and no division by zero happens.
            total = cursor.getCount();
            while (cursor.moveToNext()) {
                SyncHisVolt syncHisVolt = new SyncHisVolt();
                syncHisVolt.mac = cursor.getString(cursor.getColumnIndex("mac"));
                syncHisVolt.strTime = cursor.getString(cursor.getColumnIndex("time"));
                byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    syncHisVolt.hisVolt = (HistoricalVoltage) ois.readObject();
                    ois.close();
                    bais.close();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
                hisVolts.add(syncHisVolt);
                // Integer math yields 0 to 50; with 200 rows the value rises by one every 4 rows,
                // and observers are told only when it changes. setChanged must come first or
                // Observable delivers nothing.
                progress = (int) (hisVolts.size() * 50 / total);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    setChanged();
                    notifyObservers(progress);
                }
            }
            cursor.close();
        }
        return hisVolts;
    }

    /**
     * 将电压数据写入新历史电压表
     */
    public void saveVoltages(String mac, List<HistoricalVoltage> voltages) {
        // Nothing is written for an empty mac or an empty list.
        if (TextUtils.isEmpty(mac) || voltages == null || voltages.size() == 0) return;

        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM-dd");
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        db.beginTransaction();
        boolean successful = false;
        try {
            for (int i = 0; i < voltages.size(); i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(voltages.get(i));
                oos.flush();
                byte[] data = baos.toByteArray();
                oos.close();
                baos.close();
                ContentValues contentValues = new ContentValues();
                contentValues.put("mac", mac);
                // DateFormat formats a Number as milliseconds, so readings from the same day share
                // one strTime that queryVoltages and checkAbnormalDays select by.
                contentValues.put("strTime", dateFormat.format(voltages.get(i).time));
                contentValues.put("longTime", voltages.get(i).time);
                contentValues.put("data", data);
                // replace inserts the row, or on a uniqueness conflict deletes the conflicting row
                // first, and returns -1 on error.
                long result = db.replace("new_his_volt_table", null, contentValues);
                if (result < 0) {
                    successful = false;
                    break;
                }
                successful = true;
            }
            // Commits only if every row was written; a negative result or an exception leaves
            // endTransaction to roll back all rows of this call.
            if (successful) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 将同步数据写入新历史电压表，并通知进度（50~100）
     */
    public void replaceSyncVolts(List<SyncHisVolt> hisVolts) {
        if (hisVolts == null || hisVolts.size() == 0) {
            return;
        }
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        db.beginTransaction();
        boolean successful = false;
        try {
            int progress = 0;
            int lastProgress = 0;
            long offset = 0;
            // total includes entries that are later skipped, so the offset divides by the full
            // list size.
            long total = hisVolts.size();
            for (SyncHisVolt syncHisVolt : hisVolts) {
                // A row whose blob could not be read has no voltage; it is skipped so the rest of
                // the batch is still moved.
                if (syncHisVolt.hisVolt == null) continue;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(syncHisVolt.hisVolt);
                oos.flush();
                byte[] data = baos.toByteArray();
                oos.close();
                baos.close();

                ContentValues contentValues = new ContentValues();
                contentValues.put("mac", syncHisVolt.mac);
                contentValues.put("strTime", syncHisVolt.strTime);
                contentValues.put("longTime", syncHisVolt.hisVolt.time);
                contentValues.put("data", data);
                long result = db.replace("new_his_volt_table", null, contentValues);
                if (result < 0) {
                    successful = false;
                    break;
                }
                successful = true;
                // The offset is incremented before the multiply, so progress runs from just above
                // 50 up to exactly 100 on the last row when none was skipped. For example, with 4
                // rows the values are 62, 75, 87 and 100.
                progress = (int) (50 + ++offset * 50 / total);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    setChanged();
                    notifyObservers(progress);
                }
            }
            // If every entry was skipped, successful stays false and nothing is committed, though
            // nothing was written either.
            if (successful) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
