/*
 * Stores device records as Java-serialized blobs in SQLite tables reached through DbManager, keyed
 * by Bluetooth MAC. Writers serialize each RecordBean with ObjectOutputStream and write it with
 * replace into new_record, next to a yyyy-MM-dd startTime string and the raw longTime value.
 * Readers page through new_record ordered by longTime, or collect day numbers from startTime. A
 * second path copies rows of the record table into new_record: loadSyncRecords reports progress
 * 0–50 and saveSyncRecords 50–100 to Observable observers, so passing one's result to the other
 * gives one continuous scale. tableExists checks for that table and dropTable removes it.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dc.battery.monitor2.bean.RecordBean;
import com.dc.battery.monitor2.bean.SyncRecord;

import app.battery.util.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Record数据库操作类（单例）
 */
@SuppressLint("Range")
public class RecordDao extends Observable {
    /**
     * Holder idiom: the JVM initializes Holder, and so creates the single instance, on the first
     * getInstance call, and class initialization runs it once even across threads.
     */
    private static class Holder {
        private static RecordDao instance = new RecordDao();

        static RecordDao getInstance() {
            return instance;
        }
    }

    public static RecordDao getInstance() {
        return Holder.getInstance();
    }

    /**
     * 删除数据表
     */
    public void dropTable() {
        // Drops only the record table, so tableExists returns false afterward and loadSyncRecords
        // can no longer query it.
        DbManager.getInstance().getDatabase().execSQL("DROP TABLE IF EXISTS record");
    }

    /**
     * 加载记录列表
     *
     * @param mac   蓝牙MAC地址
     * @param start 偏移量
     * @return 一页记录列表
     */
    public List<RecordBean> loadRecords(String mac, int start) {
        // A null MAC yields null rather than an empty list, so callers must check for both.
        if (mac == null) {
            return null;
        }

        String[] columns = new String[]{"data"};
        String[] args = new String[]{mac};
        // SQLite "offset,count" limit: start 40 gives "40,20", the 41st to 60th rows in
        // newest-first longTime order.
        String limit = String.format("%s,20", start);
        Cursor cursor = DbManager.getInstance().getDatabase()
                .query("new_record", columns, "mac = ?", args, null, null, "longTime DESC", limit);
        List<RecordBean> records = new ArrayList<>();
        if (cursor != null) {
            // A blob that fails to deserialize is logged and skipped, so a page can hold fewer
            // than 20 records.
            while (cursor.moveToNext()) {
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    records.add((RecordBean) ois.readObject());
                    ois.close();
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return records;
    }

    /**
     * 加载月记录天数列表（yyyy-MM-dd）
     *
     * @param yearMonth 年月
     * @param mac       蓝牙mac
     * @return 天数列表
     */
    public List<Integer> listRecordDays(String yearMonth, String mac) {

        if (TextUtils.isEmpty(yearMonth) || TextUtils.isEmpty(mac)) {
            return null;
        }

        String[] columns = new String[]{"startTime"};
        // startTime holds yyyy-MM-dd strings, so this is a text comparison in which every day
        // string of the month sorts between "-01" and "-31" whatever the month's length.
        String[] args = new String[]{yearMonth + "-01", yearMonth + "-31", mac};
        Cursor cursor = DbManager.getInstance().getDatabase()
                .query("new_record", columns, "startTime between ? and ? and mac = ?", args, null, null, null);
        List<Integer> dayList = new ArrayList<>();
        if (cursor != null) {
            LogHelper.log(0, "RecordDao", "getRecordsOfMonth: count: " + cursor.getCount());
            while (cursor.moveToNext()) {
                String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
                // Characters 8–9 of yyyy-MM-dd are the day, so "...-07" parses to 7; each row adds
                // one entry, so a day with several records appears several times.
                int day = Integer.parseInt(startTime.substring(8, 10));
                dayList.add(day);
            }
            cursor.close();
        }
        return dayList;
    }

    /**
     * record表是否存在
     *
     * @return true-record表存在；false-record表不存在
     */
    public boolean tableExists() {
        boolean flag = false;
        try {
            // Counts sqlite_master entries of type table named record; any exception leaves the
            // result false.
            Cursor cursor = DbManager.getInstance().getDatabase()
                    .rawQuery("select count(*) as c from Sqlite_master  where type ='table' and name ='record' ", null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                flag = count > 0;
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 加载记录列表(record表)，进度（0-50）通过观察者通知
     */
    public List<SyncRecord> loadSyncRecords() {
        // Reads every row and column of record at once; mac and time are copied as they are and
        // data is deserialized into recordBean.
        Cursor cursor = DbManager.getInstance().getDatabase().query("record", null, null, null, null, null, null);
        List<SyncRecord> recordList = new ArrayList<>();
        if (cursor != null) {
            int lastProgress = 0;
            long count = cursor.getCount();
            int curProgress;
            while (cursor.moveToNext()) {
                SyncRecord record = new SyncRecord();
                record.mac = cursor.getString(cursor.getColumnIndex("mac"));
                record.strTime = cursor.getString(cursor.getColumnIndex("time"));

                byte[] bytes = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    record.recordBean = (RecordBean) ois.readObject();
                    ois.close();
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                recordList.add(record);

                // count makes the arithmetic long; with 200 rows the value becomes 1 after the 4th
                // row and 50 after the last, integer division dropping fractions.
                curProgress = (int) (50 * recordList.size() / count);
                // Observers hear only changes, at most 50 per call; setChanged is needed because
                // notifyObservers does nothing unless the changed flag is set.
                if (curProgress != lastProgress) {
                    setChanged();
                    notifyObservers(curProgress);
                    lastProgress = curProgress;
                }

            }
            cursor.close();
        }
        return recordList;
    }

    /**
     * 保存记录列表
     *
     * @param mac         设备蓝牙地址
     * @param recordBeans 待保存的记录
     */
    public void saveRecords(String mac, List<RecordBean> recordBeans) {

        if (TextUtils.isEmpty(mac) || recordBeans == null || recordBeans.size() == 0) {
            return;
        }

        boolean ret = true;
        // applyPattern replaces the default-locale formatter's pattern so startTime is stored as a
        // day string matching the between query in listRecordDays.
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // One transaction for all rows: a failed replace breaks the loop and an exception jumps to
        // catch, and in both cases setTransactionSuccessful is skipped, so endTransaction rolls
        // back every row of this call.
        db.beginTransaction();
        try {
            for (RecordBean recordBean : recordBeans) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(recordBean);
                oos.flush();
                byte[] bytes = baos.toByteArray();
                oos.close();
                baos.close();

                ContentValues values = new ContentValues();
                values.put("mac", mac);
                values.put("startTime", sdf.format(recordBean.startTime));
                values.put("longTime", recordBean.startTime);
                values.put("data", bytes);
                // replace runs INSERT OR REPLACE, overwriting a row that clashes with a unique
                // constraint of new_record, and returns -1 on error.
                long result = db.replace("new_record", null, values);
                if (result < 0) {
                    ret = false;
                    break;
                }
            }
            if (ret) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 保存记录列表到new_record表，进度（50-100）通过观察者通知
     *
     * @param recordList 待保存的记录
     */
    public void saveSyncRecords(List<SyncRecord> recordList) {

        if (recordList == null || recordList.size() == 0) {
            return;
        }

        boolean ret = true;
        // count includes records skipped for a null recordBean while saved does not, so with skips
        // the last reported progress stays below 100.
        long count = recordList.size();
        long saved = 0;
        int lastProgress = 0;
        int curProgress;
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (SyncRecord record : recordList) {
                // recordBean is null if its blob could not be read in loadSyncRecords; that record
                // is skipped so the rest of the batch is still saved.
                if (record.recordBean == null) continue;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(record.recordBean);
                oos.flush();
                byte[] bytes = baos.toByteArray();
                oos.close();
                baos.close();

                ContentValues values = new ContentValues();
                values.put("mac", record.mac);
                // Takes the record table's time string unchanged instead of formatting startTime
                // as saveRecords does.
                values.put("startTime", record.strTime);
                values.put("longTime", record.recordBean.startTime);
                values.put("data", bytes);
                long result = db.replace("new_record", null, values);
                if (result < 0) {
                    ret = false;
                    break;
                }

                saved++;
                // Maps saved rows onto 50–100: with 10 records the 1st save gives 55 and the 10th
                // 100; lastProgress starts at 0, so the first save always notifies.
                curProgress = (int) (50 + (50 * saved / count));
                if (curProgress != lastProgress) {
                    setChanged();
                    notifyObservers(curProgress);
                    lastProgress = curProgress;
                }
            }
            if (ret) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 保存一条记录
     *
     * @param mac        设备蓝牙地址
     * @param recordBean 记录对象
     */
    public void saveRecord(String mac, RecordBean recordBean) {

        if (TextUtils.isEmpty(mac) || recordBean == null) {
            return;
        }

        // Same steps as one pass of saveRecords' loop in its own transaction, so a failed replace
        // or an exception leaves new_record unchanged.
        boolean ret = true;
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        db.beginTransaction();
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(recordBean);
            oos.flush();
            byte[] bytes = baos.toByteArray();
            oos.close();
            baos.close();

            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("startTime", sdf.format(recordBean.startTime));
            values.put("longTime", recordBean.startTime);
            values.put("data", bytes);
            long result = db.replace("new_record", null, values);
            if (result < 0) {
                ret = false;
            }
            if (ret) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
