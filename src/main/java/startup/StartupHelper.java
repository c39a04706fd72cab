/*
 * checkUpdate runs on a pool thread. If the old record table exists, it announces a stage, copies
 * every loaded record while listening for progress, and drops the table. It then does the same for
 * the old voltage table, which it copies batch by batch until a batch comes back empty. All UI
 * calls are posted through one main-looper Handler, so stage, progress and finish messages reach
 * UpgradeView in the order they were posted.
 */
package startup;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dc.battery.monitor2.MainActivity;
import com.dc.battery.monitor2.tracker.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.battery.util.ThreadPoolHelper;
import app.db.HistoricalVoltageRepository;
import app.db.RecordDao;
import app.view.callback.UpgradeView;
import com.dc.battery.monitor2.bean.SyncHisVolt;
import permission.PermissionUtils;

/**
 * Start-up work of the main screen: the storage permission, and the one-time move of the old
 * drive-record and voltage tables into the new ones, reported through UpgradeView on the main
 * thread. onStartupDone follows exactly once, whether or not there was anything to move.
 */
public class StartupHelper implements Observer {

    private final MainActivity activity;
    private final UpgradeView view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StartupHelper(MainActivity activity) {
        this.activity = activity;
        // The activity doubles as the UpgradeView, so MainActivity must implement that interface.
        this.view = activity;
    }

    /** Storage is needed for the log files and feedback photos below API 29. */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionUtils.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // A null callback means the outcome is not acted on here.
            PermissionUtils.init(activity).permissions(Manifest.permission.READ_EXTERNAL_STORAGE).request(null);
        }
    }

    public void checkUpdate() {
        ThreadPoolHelper.getInstance().execute(() -> {
            RecordDao records = RecordDao.getInstance();
            HistoricalVoltageRepository voltages = HistoricalVoltageRepository.getInstance();
            boolean moved = false;
            if (records.tableExists()) {
                moved = true;
                stage(R.string.sync_trip_record);
                // Observing only during the copy limits progress reports to this stage; the
                // observer is removed before the table is dropped.
                records.addObserver(this);
                records.saveSyncRecords(records.loadSyncRecords());
                records.deleteObserver(this);
                // The old table is dropped after its copy, so later starts find nothing and skip
                // this work.
                records.dropTable();
            }
            if (voltages.hasTable()) {
                moved = true;
                stage(R.string.sync_his_volt);
                voltages.addObserver(this);
                long start = 0;
                List<SyncHisVolt> batch;
                // start counts the rows already copied: batches of 500 and 500 move it to 500 and
                // then 1000, and the loop stops at the first empty batch.
                while (!(batch = voltages.loadSyncBatch(start)).isEmpty()) {
                    voltages.replaceSyncVolts(batch);
                    start += batch.size();
                }
                voltages.deleteObserver(this);
                voltages.dropTable();
            }
            // A final copy of moved for the posted lambda, which can only capture effectively
            // final locals.
            boolean finished = moved;
            handler.post(() -> {
                // onFinished is called only when a table was moved, while onStartupDone is called
                // on both paths.
                if (finished) view.onFinished();
                view.onStartupDone();
            });
        });
    }

    private void stage(int text) {
        handler.post(() -> view.onStage(activity.getString(text)));
    }

    @Override
    public void update(Observable o, Object progress) {
        // update runs on whichever thread notifies, so the value is posted to the main thread;
        // progress must be an Integer or the cast throws there.
        handler.post(() -> view.onProgress((Integer) progress));
    }
}
