/*
 * Stores one VoltTestResultBean per Bluetooth MAC as a Java-serialized blob in the voltage_page
 * table through DbManager: saveVoltTest serializes the bean and writes it with replace, and
 * loadVoltTest reads the first matching row back.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dc.battery.monitor2.bean.VoltTestResultBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * VoltTest数据库操作类（单例）
 */
@SuppressLint("Range")
public class VoltTestDao {
    /**
     * Lazy holder: the single instance is created when Holder is first initialized, on the first
     * getInstance call.
     */
    private static class Holder {
        private static VoltTestDao instance = new VoltTestDao();

        static VoltTestDao getInstance() {
            return instance;
        }
    }

    public static VoltTestDao getInstance() {
        return Holder.getInstance();
    }

    /**
     * 加载电瓶测试数据
     *
     * @param mac 蓝牙MAC地址
     * @return 电瓶测试数据，无记录时为null
     */
    public VoltTestResultBean loadVoltTest(String mac) {

        // An empty or null MAC, no matching row, or a blob that can't be deserialized all yield
        // null.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }

        VoltTestResultBean voltTestResultBean = null;
        String[] columns = new String[]{"data"};
        String[] selectionArgs = new String[]{mac};
        Cursor cursor = DbManager.getInstance().getDatabase().query("voltage_page", columns,
                "mac =?", selectionArgs, null, null, null);
        if (cursor != null) {
            // Only the first matching row is read; no ordering is given, so if several rows share
            // the MAC which one comes first is not fixed.
            if (cursor.moveToFirst()) {
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex("data"));
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                try {
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    voltTestResultBean = (VoltTestResultBean) ois.readObject();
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
        return voltTestResultBean;
    }

    /**
     * 保存电瓶测试数据
     *
     * @param mac               蓝牙MAC地址
     * @param voltTestResultBean 电瓶测试数据
     */
    public void saveVoltTest(String mac, VoltTestResultBean voltTestResultBean) {

        if (TextUtils.isEmpty(mac)) {
            return;
        }

        SQLiteDatabase db = DbManager.getInstance().getDatabase();

        // A null bean is still written, since ObjectOutputStream serializes null, and loadVoltTest
        // then returns null for that MAC.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(voltTestResultBean);
            oos.flush();
            byte[] bytes = baos.toByteArray();
            oos.close();
            baos.close();

            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("data", bytes);
            // INSERT OR REPLACE with no transaction; its returned row id isn't used, so only an
            // IOException while serializing gets logged.
            db.replace("voltage_page", null, values);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
