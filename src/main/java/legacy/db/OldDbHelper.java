package legacy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the app's older version: its voltage history (VOL_HISTORY_TABLE) and its drive
 * log (DRIVE_LOG, a row for each engine start or stall). Times are "yyyy-MM-dd HH:mm:ss" text.
 */
public class OldDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "battery_old.db";
    /** DRIVE_LOG type of an engine start; any other type is a stall. */
    public static final int ENGINE_START = 1;

    public OldDbHelper(Context context) {
        // Version 1 with an empty onUpgrade, so the schema is never migrated.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is new. Tables in an existing file stay as they are, which is
        // why BleService checks tableExists first.
        db.execSQL("CREATE TABLE IF NOT EXISTS VOL_HISTORY_TABLE(address TEXT,date TEXT,vol REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DRIVE_LOG(address TEXT,starttime TEXT,type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
