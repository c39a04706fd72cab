/*
 * Stores charge test results as Java-serialized ChargeTestResultBean blobs in charge_test, one new
 * row per save tagged with mac and test_time, and reads back the most recently inserted one for a
 * mac. This class only inserts and reads, so every saved result stays in the table.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.battery.util.LogHelper;

import com.dc.battery.monitor2.bean.ChargeTestResultBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

@SuppressLint("Range")
public class ChargeTestDao {

    private static class InstanceHolder {
        private static ChargeTestDao instance = new ChargeTestDao();

        static ChargeTestDao getInstance() {
            return instance;
        }
    }

    public static ChargeTestDao getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Ordering by id DESC puts the last inserted row first, which is the latest by insertion, not
     * by test_time. Returns null for a null mac, no rows, or a blob that fails to deserialize.
     */
    public ChargeTestResultBean getLatest(String mac) {
        if (mac == null) {
            return null;
        }
        SQLiteDatabase database = DbManager.getInstance().getDatabase();
        String[] columns = new String[]{"data"};
        String[] selectionArgs = new String[]{mac};
        Cursor cursor = database.query("charge_test", columns, "mac =?",
                selectionArgs, null, null, "id DESC");
        ChargeTestResultBean newBean = null;
        // The formatter only feeds the log line below, which prints testTime with the yyyy-MM-dd
        // HH:mm:ss pattern beside idleVolt.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream byteIs = new ByteArrayInputStream(data);
                try {
                    ObjectInputStream ois = new ObjectInputStream(byteIs);
                    newBean = (ChargeTestResultBean) ois.readObject();
                    ois.close();
                    byteIs.close();
                    LogHelper.log(0, "ChargeTestDao", "getLatest2Beans: "
                            + sdf.format(newBean.testTime) + " voltage: " + newBean.idleVolt);
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                    LogHelper.log(3, "ChargeTestDao", "getLatest2Beans: 读取启动测试数据失败---------");
                }
            }
            cursor.close();
        }
        return newBean;
    }

    /**
     * A null mac, a testTime of zero or less, or a null bean is dropped. testTime goes into its
     * own column while the whole bean is serialized into data; insert returns the new row id or
     * -1, so the log reports success when it is above zero.
     */
    public void save(String mac, long testTime, ChargeTestResultBean bean) {
        if (mac == null || testTime <= 0 || bean == null) {
            return;
        }
        byte[] data;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(bean);
            oos.flush();
            data = bao.toByteArray();
            oos.close();
            bao.close();

            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("test_time", testTime);
            values.put("data", data);
            SQLiteDatabase db = DbManager.getInstance().getDatabase();
            long count = db.insert("charge_test", null, values);
            LogHelper.log(0, "ChargeTestDao", "save: 保存充电测试数据成功：" + (count > 0));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
