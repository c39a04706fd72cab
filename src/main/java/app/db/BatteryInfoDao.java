/*
 * Keeps one record per connected battery in battery_info, storing a Java-serialized BatteryInfo in
 * data next to its mac, on the database shared through DbManager. save writes the record; getAll,
 * getBatteryName and getBleName read it back by deserializing; exists counts rows for a mac and
 * deleteByMac removes them. The mac column is not unique, so the caller picks insert or update in
 * save, for example by asking exists first. Read and write failures are printed or logged rather
 * than thrown.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.battery.util.LogHelper;

import com.dc.battery.monitor2.bean.BatteryInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Silences lint about getColumnIndex possibly returning -1; every query here asks for the data
 * column, so the index is found.
 */
@SuppressLint("Range")
public class BatteryInfoDao {

    /**
     * The JVM creates instance when this holder class is first used, so the singleton is built
     * lazily and once, with no explicit locking.
     */
    private static class InstanceHolder {
        private static BatteryInfoDao instance = new BatteryInfoDao();

        static BatteryInfoDao getInstance() {
            return instance;
        }
    }

    public static BatteryInfoDao getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Removes every row with this mac; an empty or null mac returns before touching the database,
     * and any exception is printed and dropped.
     */
    public void deleteByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        try {
            SQLiteDatabase database = DbManager.getInstance().getDatabase();
            database.delete("battery_info", "mac=?", new String[]{mac});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserializes each row in query order; a row that fails to read is logged and skipped, so the
     * list can be shorter than the table. No rows or a null cursor give an empty list, not null.
     */
    public List<BatteryInfo> getAll() {
        SQLiteDatabase database = DbManager.getInstance().getDatabase();
        String[] columns = new String[]{"data"};
        Cursor cursor = database.query("battery_info", columns, null, null, null, null, null);
        List<BatteryInfo> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
                BatteryInfo batteryInfo;
                ByteArrayInputStream byteIs = new ByteArrayInputStream(blob);
                try {
                    ObjectInputStream ois = new ObjectInputStream(byteIs);
                    batteryInfo = (BatteryInfo) ois.readObject();
                    ois.close();
                    byteIs.close();
                    list.add(batteryInfo);
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                    LogHelper.log(3, "BatteryInfoDao", "getAllConnectedBattery: 获取所有的已连接电池信息失败---------");
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Joins each battery's batteryMac with commas: two batteries A and B give A,B, and an empty
     * table gives an empty string.
     */
    public String getAllMacs() {
        StringBuilder builder = new StringBuilder();
        List<BatteryInfo> batteries = getAll();
        if (batteries != null && batteries.size() > 0) {
            for (BatteryInfo batteryInfo : batteries) {
                builder.append(batteryInfo.batteryMac);
                builder.append(",");
            }
        }
        String macs = builder.toString();
        // The loop leaves a comma after every item, so only the last one is cut here.
        if (macs.endsWith(",")) {
            macs = macs.substring(0, macs.length() - 1);
        }

        return macs;
    }

    /**
     * Reads only the first matching row; with duplicate macs, which row that is depends on query
     * order. Returns null for an empty mac, no row, or a blob that fails to deserialize.
     */
    public String getBatteryName(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        SQLiteDatabase database = DbManager.getInstance().getDatabase();
        String[] columns = new String[]{"data"};
        String[] args = new String[]{mac};
        Cursor cursor = database.query("battery_info", columns, "mac = ?", args, null, null, null);
        BatteryInfo battery = null;
        String batteryName = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream byteIs = new ByteArrayInputStream(blob);
                try {
                    ObjectInputStream ois = new ObjectInputStream(byteIs);
                    battery = (BatteryInfo) ois.readObject();
                    ois.close();
                    byteIs.close();

                    batteryName = battery.batteryName;
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return batteryName;
    }

    /**
     * Same lookup as getBatteryName but returns the bleName field, with the same null cases.
     */
    public String getBleName(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        SQLiteDatabase database = DbManager.getInstance().getDatabase();
        String[] columns = new String[]{"data"};
        String[] args = new String[]{mac};
        Cursor cursor = database.query("battery_info", columns, "mac = ?", args, null, null, null);
        BatteryInfo battery = null;
        String bleName = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream byteIs = new ByteArrayInputStream(blob);
                try {
                    ObjectInputStream ois = new ObjectInputStream(byteIs);
                    battery = (BatteryInfo) ois.readObject();
                    ois.close();
                    byteIs.close();

                    bleName = battery.bleName;
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return bleName;
    }

    /**
     * insert true adds a row, which duplicates the mac if one already exists; insert false
     * replaces data in every row with this mac and does nothing when none matches. An empty mac or
     * null info is ignored, and a serialization error is printed without writing.
     */
    public void save(String mac, BatteryInfo batteryInfo, boolean insert) {
        if (TextUtils.isEmpty(mac) || batteryInfo == null) {
            return;
        }
        byte[] data;
        ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(byteOs);
            oos.writeObject(batteryInfo);
            oos.flush();
            // Taken after flush so the buffer holds the whole serialized object.
            data = byteOs.toByteArray();
            oos.close();
            byteOs.close();

            if (insert) {
                ContentValues values = new ContentValues();
                values.put("mac", mac);
                values.put("data", data);
                db.insert("battery_info", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("data", data);
                db.update("battery_info", values, "mac = ?", new String[]{mac});
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row has this mac; all columns are fetched but only the row count is
     * used.
     */
    public boolean exists(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        SQLiteDatabase database = DbManager.getInstance().getDatabase();
        Cursor cursor = database.query("battery_info", null, "mac = ?", new String[]{mac}, null, null, null);
        boolean hasBleMac = false;
        if (cursor != null) {
            hasBleMac = cursor.getCount() > 0;
            cursor.close();
        }
        return hasBleMac;
    }
}
