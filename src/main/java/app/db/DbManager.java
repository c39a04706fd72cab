/*
 * Shares one writable database among the DAOs, opened lazily through BatteryDbHelper with the
 * application context and counted by openCount, which release decrements.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dc.battery.monitor2.BMApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class DbManager {

    private volatile SQLiteDatabase database;
    private AtomicInteger openCount = new AtomicInteger();

    private static class InstanceHolder {
        private static DbManager instance = new DbManager();

        static DbManager getInstance() {
            return instance;
        }
    }

    public static DbManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Closes the handle when the count reaches zero and clears the field, so the next getDatabase
     * opens a new one.
     */
    public void release() {
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Double-checked locking on the volatile field lets only one thread open the database; each
     * lazy open also adds one to openCount, which a later release must balance.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            synchronized (DbManager.this) {
                if (database == null) {
                    open(BMApplication.appContext);
                }
            }
        }
        return database;
    }

    public void open(Context context) {
        // Only the call that lifts the count to 1 builds a helper and opens the database; later
        // calls just count.
        if (openCount.incrementAndGet() == 1) {
            BatteryDbHelper helper = new BatteryDbHelper(context);
            database = helper.getWritableDatabase();
        }
    }
}
