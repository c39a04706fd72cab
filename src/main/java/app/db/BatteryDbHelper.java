/*
 * Defines the app's SQLite schema and brings older databases up to it. onCreate builds all seven
 * tables for a fresh install, onUpgrade replays the steps of each version past the stored one, and
 * onOpen re-creates his_volt_info on every open. The test and battery tables keep one serialized
 * blob in data per row next to the mac, while new_his_volt_table and new_record key each row by
 * the pair (mac, longTime).
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BatteryDbHelper extends SQLiteOpenHelper {

    BatteryDbHelper(Context context) {
        // Database file name and schema version 7; raising the number makes the framework call
        // onUpgrade, so each new number needs its own case below.
        super(context, "bm_db_helper", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建启动测试数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS crank_test(id integer PRIMARY KEY autoincrement,mac TEXT,test_time INTEGER,data TEXT)");
        // 创建充电测试数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS charge_test(id integer PRIMARY KEY autoincrement,mac TEXT,test_time INTEGER,data TEXT)");
        // 创建历史电压数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS voltage_page(id integer PRIMARY KEY autoincrement,mac TEXT unique,data TEXT)");
        // 创建连接过的电池信息数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS battery_info(id integer PRIMARY KEY autoincrement,mac TEXT,data TEXT)");
        // 创建历史电压表
        db.execSQL("CREATE TABLE IF NOT EXISTS his_volt_info(id integer PRIMARY KEY autoincrement,mac TEXT,time TEXT,day INTEGER,abnormal INTEGER)");
        // 创建新的历史电压表
        db.execSQL("CREATE TABLE IF NOT EXISTS new_his_volt_table(mac TEXT,strTime TEXT,longTime INTEGER,data TEXT, constraint id primary key (mac,longTime))");
        // 创建新的驾驶行程表
        db.execSQL("CREATE TABLE IF NOT EXISTS new_record(mac TEXT,startTime TEXT,longTime INTEGER,data TEXT, constraint id primary key (mac,longTime))");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs on every open, after any create or upgrade; IF NOT EXISTS makes the statement a
        // no-op once the table is there.
        super.onOpen(db);
        // 创建历史电压表
        db.execSQL("CREATE TABLE IF NOT EXISTS his_volt_info(id integer PRIMARY KEY autoincrement,mac TEXT,time TEXT,day INTEGER,abnormal INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs the steps of every version between the old one and the new one, in order.
        for (int version = oldVersion + 1; version <= newVersion; version++)
        switch (version) {
            case 5:
                // 创建历史电压表
                db.execSQL("CREATE TABLE IF NOT EXISTS his_volt_info(id integer PRIMARY KEY autoincrement,mac TEXT,time TEXT,day INTEGER,abnormal INTEGER)");

                break;
            // These statements repeat ones from case 5 and onCreate, which IF NOT EXISTS allows:
            // an upgrade from 4 to 7 runs cases 5, 6 and 7 in turn without failing.
            case 6:
                // 创建历史电压表
                db.execSQL("CREATE TABLE IF NOT EXISTS his_volt_info(id integer PRIMARY KEY autoincrement,mac TEXT,time TEXT,day INTEGER,abnormal INTEGER)");
                // 创建新的历史电压表
                db.execSQL("CREATE TABLE IF NOT EXISTS new_his_volt_table(mac TEXT,strTime TEXT,longTime INTEGER,data TEXT, constraint id primary key (mac,longTime))");
                // 创建新的驾驶行程表
                db.execSQL("CREATE TABLE IF NOT EXISTS new_record(mac TEXT,startTime TEXT,longTime INTEGER,data TEXT, constraint id primary key (mac,longTime))");

                break;
            // Dropping first discards every stored voltage_page row, so the re-created table
            // starts empty, with mac unique.
            case 7:
                // 重建历史电压数据表
                db.execSQL("DROP TABLE IF EXISTS voltage_page");
                db.execSQL("CREATE TABLE IF NOT EXISTS voltage_page(id integer PRIMARY KEY autoincrement,mac TEXT unique,data TEXT)");
                break;
            // Versions without schema steps, such as 1 to 4, land here and change nothing.
            default:
                break;
        }
    }
}
