/*
 * Stores crank test results as serialized CrankTestResultBean blobs in crank_test, one new row per
 * save tagged with mac and test_time, and reads back the two most recently inserted results for a
 * mac, newest first. Nothing in this class deletes rows.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dc.battery.monitor2.bean.CrankTestResultBean;

import app.battery.util.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Range")
public class CrankTestDao {

    private static class InstanceHolder {
        private static CrankTestDao instance = new CrankTestDao();

        static CrankTestDao getInstance() {
            return instance;
        }
    }

    public static CrankTestDao getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns null only for a null mac; a null database or no rows give an empty list. Rows are
     * read newest first by id, and a row that fails to deserialize is skipped, so the scan moves
     * on to older rows: if the newest fails, the result holds the second and third.
     */
    public List<CrankTestResultBean> getLatest2(String mac) {
        if (mac == null) {
            return null;
        }
        String[] columns = new String[]{"data"};
        String[] selectionArgs = new String[]{mac};
        List<CrankTestResultBean> list = new ArrayList<>(2);

        SQLiteDatabase database = DbManager.getInstance().getDatabase();
        if (database != null) {
            Cursor cursor = database.query("crank_test", columns, "mac =?", selectionArgs, null, null, "id DESC");
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Checking before the read stops the loop once two beans are held, without
                    // deserializing further rows.
                    if (list.size() >= 2) {
                        break;
                    }
                    byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                    ByteArrayInputStream byteIs = new ByteArrayInputStream(data);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(byteIs);
                        CrankTestResultBean bean = (CrankTestResultBean) ois.readObject();
                        ois.close();
                        byteIs.close();
                        list.add(bean);
                    } catch (IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                LogHelper.log(0, "CrankTestDao", "getLatest2Beans: 启动数据的个数：" + list.size());
                cursor.close();
            }
        }
        return list;
    }


    /**
     * A null mac, non-positive testTime or null bean is dropped; nothing keys the table on
     * testTime, so saving the same test twice stores two rows, and the insert result is not
     * checked.
     */
    public void save(String mac, long testTime, CrankTestResultBean bean) {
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
            db.insert("crank_test", null, values);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
