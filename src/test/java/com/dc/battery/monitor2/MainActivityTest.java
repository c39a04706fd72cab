/*
 * Runs MainActivity with no connected device. It checks what launch shows and stores, the move of
 * old-format tables, the first-run tip, the location refusal path, the tabs, the settings and
 * connect-state taps, the upgrade offer, and how the progress bar and wait dialogs react to
 * BMMessage types. setUp grants permissions, turns Bluetooth on, marks the tip as seen, resets
 * static flags and registers this test, so onEvent records every message type. post sends a
 * message and then idles the looper, so MainActivity's handlers have run before the asserts.
 */
package com.dc.battery.monitor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.dc.battery.monitor2.activity.SettingActivity;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.BatteryInfo;
import com.dc.battery.monitor2.bean.FirmUpResponse;
import com.dc.battery.monitor2.bean.HistoricalVoltage;
import com.dc.battery.monitor2.bean.RecordBean;
import com.dc.battery.monitor2.fragment.CrankFragment;
import com.dc.battery.monitor2.fragment.VoltFragment;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.battery.util.BatteryBleHelper;
import app.ble.BleScanner;
import app.db.BatteryInfoDao;
import app.db.DbManager;

/** The main screen as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Types of every BMMessage seen since setUp, in order, including those MainActivity posts
     * during launch.
     */
    private final List<Integer> posted = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Written with commit so the tip counts as already seen before launch. Only the first-run
        // test clears it.
        SPUtils.getInstance().put(com.dc.battery.monitor2.bean.Constants.FIRST_TIP_SOFTWARE, true, true);
        // Both flags are static, so a value left by another test would change what the screen
        // does.
        BleService.connected = false;
        MainActivity.isSynchronizing = false;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Only tests that launched have a controller to take through pause, stop and destroy.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Subscribe
    public void onEvent(BMMessage message) {
        posted.add(message.type);
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The activity's EventBus registration can come after setup returns. Up to 100 rounds of a
        // 50 ms sleep and 100 ms of looper time are waited, then the assert fails the test if it
        // never happens.
        for (int i = 0; i < 100 && !EventBus.getDefault().isRegistered(activity); i++) idle(50);
        assertTrue(EventBus.getDefault().isRegistered(activity));
    }

    /**
     * sleepMs is real waiting. The looper then always runs 100 ms of its own clock, so idle(0)
     * only drains what is due.
     */
    private static void idle(long sleepMs) {
        try {
            Thread.sleep(sleepMs);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void post(int type, Object data) {
        // Posted as a raw BMMessage, so any data type can be sent under any type number.
        EventBus.getDefault().post(new BMMessage(type, data));
        idle(0);
    }

    @Test
    public void launchShowsTheStoredBatteryMovesOldVoltagesOnceAndStartsTheService() throws Exception {
        // Before launch, the test stores a last MAC, a BatteryInfo named Van, and an old
        // history_voltage table holding one Java-serialized HistoricalVoltage.
        BatteryBleHelper.saveLastMacAddress(app, "AA:BB:CC:DD:EE:01");
        BatteryInfo info = new BatteryInfo();
        info.batteryMac = "AA:BB:CC:DD:EE:01";
        info.batteryName = "Van";
        BatteryInfoDao.getInstance().save(info.batteryMac, info, true);
        HistoricalVoltage volt = new HistoricalVoltage();
        volt.time = 1714550400000L;
        volt.voltage = 12.5f;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(volt);
        ContentValues row = new ContentValues();
        row.put("mac", info.batteryMac);
        row.put("time", "2024-05-01");
        row.put("data", bytes.toByteArray());
        // Made by hand in the old layout: mac, a day string and the serialized object as a BLOB.
        DbManager.getInstance().getDatabase().execSQL("CREATE TABLE history_voltage(mac TEXT,time TEXT,data BLOB)");
        DbManager.getInstance().getDatabase().insert("history_voltage", null, row);

        launch();

        // The wait dialog reached 100% and was dismissed by the time launch returned.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sync_his_volt) + " 100%", dialogText(R.id.message));
        assertFalse(wait.isShowing());
        assertEquals("Van", text(R.id.tv_header_title));
        // MainActivity posts a 20032 message during launch, and onEvent recorded it.
        assertTrue(posted.contains(20032));
        assertNotNull(((TextView) activity.findViewById(R.id.tv_connect_state)).getCompoundDrawables()[0]);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof VoltFragment);
        // The activity starts BleService, so its intent is in the started-services list.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BleService.class.getName(), service.getComponent().getClassName());
        // One row arrives in new_his_volt_table, and the second count shows that the old table was
        // dropped afterwards.
        try (Cursor c = DbManager.getInstance().getDatabase().rawQuery(
                "SELECT count(*) FROM new_his_volt_table WHERE mac=?", new String[]{info.batteryMac})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        try (Cursor c = DbManager.getInstance().getDatabase().rawQuery(
                "SELECT count(*) FROM sqlite_master WHERE name='history_voltage'", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void launchMovesTheReadableOldRowsPastAnUnreadableOne() throws Exception {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        HistoricalVoltage volt = new HistoricalVoltage();
        volt.time = 1714550400000L;
        RecordBean record = new RecordBean();
        record.startTime = 1714550400000L;
        // Builds history_voltage around a HistoricalVoltage and record around a RecordBean, with
        // the same three columns each.
        for (Object[] old : new Object[][]{{"history_voltage", volt}, {"record", record}}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(old[1]);
            db.execSQL("CREATE TABLE " + old[0] + "(mac TEXT,time TEXT,data BLOB)");
            // Each table gets one readable serialized row and one row whose BLOB is a single byte,
            // which cannot be deserialized. A count of 1 in each new table means the readable row
            // was moved and the other one skipped.
            db.execSQL("INSERT INTO " + old[0] + " VALUES ('AA:BB:CC:DD:EE:02','2024-05-01',?),('AA:BB:CC:DD:EE:02','2024-05-02',?)",
                    new Object[]{bytes.toByteArray(), new byte[]{1}});
        }

        launch();

        for (String table : new String[]{"new_his_volt_table", "new_record"}) {
            try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table + " WHERE mac='AA:BB:CC:DD:EE:02'", null)) {
                c.moveToFirst();
                assertEquals(table, 1, c.getInt(0));
            }
        }
    }

    @Test
    public void firstRunTipShowsOnceUntilOkIsPressed() {
        // clear(true) commits the removal of every preference, undoing the tip flag from setUp, so
        // the tip shows on launch.
        SPUtils.getInstance().clear(true);
        launch();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // OK hides the tip and stores the flag as true, so later launches skip it.
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(tip.isShowing());
        assertTrue(SPUtils.getInstance().getBoolean(com.dc.battery.monitor2.bean.Constants.FIRST_TIP_SOFTWARE));
    }

    @Test
    public void deniedLocationShowsTheToastAndOpensAppSettings() {
        // With location denied before launch, MainActivity first shows its own explanation dialog.
        // Its OK button leads to the permission request answered below.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_content), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // A denial gives both the toast and an intent for the app's details page in system
        // settings.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.no_location_permission),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

    }

    /**
     * Gives every permission in the last recorded request the same result and passes them to
     * onRequestPermissionsResult, as the system would after the prompt.
     */
    private void answerPermissions(int result) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(0);
    }

    @Test
    public void tabsAddEachFragmentOnceAndAreRefusedWhileSyncing() {
        launch();
        // Crank, volt, crank: the crank fragment is added the first time and reused the second,
        // leaving two fragments with the crank one second.
        for (int tab : new int[]{R.id.rb_crank, R.id.rb_volt, R.id.rb_crank}) {
            activity.findViewById(tab).performClick();
            idle(0);
        }
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof CrankFragment);

        // After a 20012 message the charge tab adds no fragment and shows the sync toast instead.
        post(20012, 1);
        activity.findViewById(R.id.rb_charge).performClick();
        idle(0);
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(app.getString(R.string.is_synchronize), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpensUnlessASyncRuns() {
        launch();
        // After 20012 the settings tap starts nothing. After a later 20014 the same tap starts
        // SettingActivity.
        post(20012, 1);
        activity.findViewById(R.id.iv_setting).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        post(20014, 1);
        activity.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectStateTapAsksForWhatIsMissingThenScansWhileTheWaitDialogShows() {
        launch();
        View connect = activity.findViewById(R.id.tv_connect_state);
        // With Bluetooth off, the tap shows the open-Bluetooth dialog instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        connect.performClick();
        assertEquals(app.getString(R.string.open_bluetooth_tips), dialogText(android.R.id.message));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth on and scanning off, the tap turns the scanner on and shows the wait
        // dialog.
        BleScanner.getInstance().setEnabled(false);
        connect.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wait_tip), dialogText(R.id.message));
        assertTrue(BleScanner.getInstance().isEnabled());
        // Sleeps 4.3 s of real time, then runs the looper for 100 ms; by then the wait dialog is
        // gone.
        idle(4300);
        assertFalse(wait.isShowing());
    }

    @Test
    public void upgradeOfferMayBeCancelledAfterItsUpgradeClick() {
        launch();
        // An empty FirmUpResponse.DataBean is enough to bring up the offer dialog.
        post(20018, new FirmUpResponse.DataBean());
        Dialog offer = ShadowDialog.getLatestDialog();
        // The ButterKnife flag is forced on so the upgrade click is not dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        offer.findViewById(R.id.tv_upgrade).performClick();
        idle(0); // lets ButterKnife take clicks again
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // cancel still hides the dialog after the upgrade click has started SettingActivity.
        offer.cancel();
        assertFalse(offer.isShowing());
    }

    @Test
    public void failedSyncHidesTheProgressAndTheOldDataMoveShowsItsWaitDialog() {
        launch();
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // 20012 shows the bar; 20019 hides it and clears isSynchronizing.
        post(20012, 1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        post(20019, 1);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertFalse(MainActivity.isSynchronizing);

        // A 20021 message with 1 shows the compatibility wait dialog. With 2 it hides the dialog
        // and resets BleService.historyImported, which is set true by hand just before so that the
        // reset can be seen.
        post(20021, 1);
        assertEquals(app.getString(R.string.is_doing_compatibility), dialogText(R.id.message));
        BleService.historyImported = true;
        post(20021, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(BleService.historyImported);
    }
}
