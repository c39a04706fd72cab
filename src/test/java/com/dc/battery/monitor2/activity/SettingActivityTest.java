/*
 * Exercises SettingActivity opened as the main screen would open it, with no extras, except where
 * a test passes its own intent. Tests prepare state in shared stores (PrefsHelper, BatteryInfoDao,
 * RecordDao and the last saved address), act through views, dialogs and synthetic touch events,
 * then check those stores, the views and the BMMessage events collected from EventBus. The stores
 * outlive each test's application, so addresses come from mac() to keep tests from seeing each
 * other's devices. The helpers advance the main looper a full second after most actions, so
 * dialogs and lists have settled before they are read.
 */
package com.dc.battery.monitor2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.battery.util.BatteryBleHelper;
import app.battery.util.PrefsHelper;
import app.ble.BleScanner;
import app.db.BatteryInfoDao;
import app.db.RecordDao;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.BatteryInfo;
import com.dc.battery.monitor2.bean.DevicesBean;
import com.dc.battery.monitor2.bean.RecordBean;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.devicemanagerview.DeviceDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.BatteryMonitorDevice;

/** The settings jobs, through SettingActivity as the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Fresh application per test; PrefsHelper, read through prefs, is not.
     */
    private Application app;
    private PrefsHelper prefs;
    /**
     * Every BMMessage seen during the test, in order; lastMessage searches it by type.
     */
    private final List<BMMessage> messages = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsHelper.getInstance(app);
        // The flag is static and may be left set by another test, so each test starts
        // disconnected.
        BleService.connected = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Subscribes so messages the settings screen posts reach the messages list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // PrefsHelper outlives the test's application: leave no device stored for later tests.
        BatteryBleHelper.saveLastMacAddress(app, "");
    }

    @Subscribe
    public void onMessage(BMMessage message) {
        messages.add(message);
    }

    @Test
    public void backAndHeaderCloseSettings() {
        SettingActivity byBack = open();
        byBack.onBackPressed();
        assertTrue(byBack.isFinishing());
        SettingActivity byHeader = open();
        click(byHeader, R.id.tv_connect_state);
        assertTrue(byHeader.isFinishing());
    }

    /**
     * Opened with isUpgrade, the header needs two taps to finish the activity; the first one alone
     * must not close it.
     */
    @Test
    public void upgradePageOpenedFromOutsideLeavesOnASecondHeaderTap() {
        Intent upgrade = new Intent(app, SettingActivity.class).putExtra("isUpgrade", true);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, upgrade).setup().get();
        idle();
        click(activity, R.id.tv_connect_state);
        click(activity, R.id.tv_connect_state);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceManagerAsksForBluetoothListsDevicesDeletesAndSwitches() {
        // Three random addresses: the current device, one only stored, and one that the scan
        // reports nearby.
        String current = mac(), stored = mac(), near = mac();
        store(current);
        store(stored);
        BatteryBleHelper.saveLastMacAddress(app, current);
        // With Bluetooth off the device manager first asks to turn it on; deviceManager answers
        // No.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SettingActivity activity = open();
        Dialog sheet = deviceManager(activity, near);
        // The first dialog shown is the Bluetooth question, before the device sheet.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof AlertDialog);
        RecyclerView nearList = sheet.findViewById(R.id.recycle_near_device);
        RecyclerView storedList = sheet.findViewById(R.id.recycler_not_nearby_devices);
        // The nearby list holds only the one scanned device.
        assertEquals(1, data(nearList).size());
        assertTrue(data(storedList).contains(device(stored)));

        View row = row(storedList, stored);
        swipeLeft(storedList, row);
        // The swipe must leave the row scrolled open, exposing its delete button.
        assertTrue(row.getScrollX() > 0);
        // Deleting removes the device from both the database and the stored list.
        row.findViewById(R.id.delete).performClick();
        idle();
        assertFalse(BatteryInfoDao.getInstance().exists(stored));
        assertFalse(data(storedList).contains(device(stored)));

        // Tapping a nearby row makes it the current device, posts 20010 carrying it, and closes
        // settings.
        row(nearList, near).findViewById(R.id.layout).performClick();
        idle();
        assertEquals(near, BatteryBleHelper.getLastMacAddress(app));
        assertEquals(device(near), lastMessage(20010).data);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingTheCurrentDeviceChoosesAnother() {
        String current = mac();
        store(current);
        store(mac());
        BatteryBleHelper.saveLastMacAddress(app, current);
        // Here the current device is the one reported nearby, so its delete button is in the
        // nearby list.
        RecyclerView nearList = deviceManager(open(), current).findViewById(R.id.recycle_near_device);
        row(nearList, current).findViewById(R.id.delete).performClick();
        idle();
        // Deleting the current device makes another stored device the current one, and 20010
        // carries that same address.
        assertNotEquals(current, BatteryBleHelper.getLastMacAddress(app));
        assertEquals(BatteryBleHelper.getLastMacAddress(app), ((DevicesBean) lastMessage(20010).data).deviceMac);
    }

    @Test
    public void editThenCompleteRenamesADevice() {
        String mac = mac();
        store(mac);
        Dialog sheet = deviceManager(open());
        RecyclerView storedList = sheet.findViewById(R.id.recycler_not_nearby_devices);
        // The first tap on edit makes the name fields editable; the second saves them and posts
        // 20022.
        sheet.findViewById(R.id.tv_edit).performClick();
        idle();
        ((EditText) row(storedList, mac).findViewById(R.id.et_device)).setText("Boat");
        sheet.findViewById(R.id.tv_edit).performClick();
        idle(); // lets ButterKnife take clicks again
        assertEquals("Boat", BatteryInfoDao.getInstance().getBatteryName(mac));
        assertNotNull(lastMessage(20022));
    }

    @Test
    public void reminderFrequencyPickerOpensOnStoredValueAndStoresThePick() {
        // Stored position 1 must come up already checked when the picker opens.
        prefs.put("daily_notify_frequency", 1);
        SettingActivity activity = open();
        click(activity, R.id.tv_daily_frequency);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, picker.getListView().getCheckedItemPosition());
        // Picking position 5 stores 5, closes the picker and relabels the row with that entry plus
        // the hour word.
        picker.getListView().performItemClick(null, 5, 5);
        idle();
        assertFalse(picker.isShowing());
        assertEquals(5, prefs.getInt("daily_notify_frequency", -1));
        String[] hours = app.getResources().getStringArray(R.array.IntervalTime);
        assertEquals(hours[5] + " " + app.getString(R.string.hour), text(activity, R.id.tv_daily_frequency));

        // With a picker open, back only dismisses the picker and leaves the activity open.
        click(activity, R.id.tv_abnormal_frequency);
        activity.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alarmLevelsAndSwitchesAreStoredAndUsedByTheAlarms() {
        // Starts with the daily notice on, alarms on and the levels at 2 and 7, with 0 stored for
        // power_alarm2_time.
        prefs.put("daily_notify_on", true);
        prefs.put("power_alarm_on", true);
        prefs.put("power_alarm_value1", 2);
        prefs.put("power_alarm_value2", 7);
        prefs.put("power_alarm2_time", 0L);
        SettingActivity activity = open();
        // One tap on the switch turns the daily notice off in preferences.
        activity.findViewById(R.id.sw_daily_notice).performClick();
        assertFalse(prefs.getBoolean("daily_notify_on", true));
        View alarm = activity.findViewById(R.id.alarm_view);
        // Drags from just inside the second marker's left edge to the full width of the alarm
        // view, which raises the second level from 7 to 10.
        drag(alarm, activity.findViewById(R.id.tv_alarm_value2).getLeft() + 1, alarm.getWidth());
        assertEquals(10, prefs.getInt("power_alarm_value2", -1));

        // The stand-in monitor reads 12.6 V, about 89 %: under the new level of 100 %, over 70 %.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BleScanner.getInstance().setEnabled(true);
        BatteryMonitorDevice monitor = new BatteryMonitorDevice("BM Stand-in", mac()).start();
        BatteryBleHelper.saveLastMacAddress(app, monitor.mac);
        // Creates the service directly so it connects to the monitor stored just above.
        ServiceController<BleService> service = Robolectric.buildService(BleService.class).create();
        // Two one-second idles give the connection and the first reading time to raise the alarm.
        idle();
        idle();
        service.destroy();
        String title = app.getString(R.string.power_alarm);
        // Exactly one notification carries the power alarm title.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).count());
    }

    @Test
    public void softwareDescriptionOpensAndItsHeaderReturns() {
        SettingActivity activity = open();
        // The software description page shows its own title in the header, and a header tap goes
        // back to the menu without finishing.
        click(activity, R.id.tv_software_des);
        assertEquals(app.getString(R.string.software_des), text(activity, R.id.tv_header_title));
        click(activity, R.id.tv_connect_state);
        assertNotNull(activity.findViewById(R.id.tv_device_manager));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void driveRecordsShowEmptyStateThenPagesOfTwenty() {
        String mac = mac();
        // A fresh address with no saved records, so the first visit shows the empty state.
        BatteryBleHelper.saveLastMacAddress(app, mac);
        SettingActivity activity = open();
        click(activity, R.id.tv_record);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());
        activity.onBackPressed();
        idle();

        List<RecordBean> records = new ArrayList<>();
        // Twenty-five records one hour apart, each stalled ten minutes after it starts.
        for (int i = 0; i < 25; i++) {
            RecordBean record = new RecordBean();
            record.startTime = 1700000000000L + i * 3600000L;
            record.stallTime = record.startTime + 600000L;
            record.driveTime = 10;
            records.add(record);
        }
        RecordDao.getInstance().saveRecords(mac, records);
        click(activity, R.id.tv_record);
        RecyclerView list = activity.findViewById(R.id.record_recycler);
        // Only the first 20 records are loaded at first.
        assertEquals(20, data(list).size());
        // Scrolling to position 20 loads the next page, the remaining 5, giving 25.
        list.scrollToPosition(20);
        idle();
        assertEquals(25, data(list).size());
        activity.onBackPressed();
        idle();
        assertNotNull(activity.findViewById(R.id.tv_device_manager));
    }

    /**
     * Opens settings with no extras, then runs one second of main looper time.
     */
    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Three random bytes after a fixed prefix, for example C0:FF:EE:0A:1B:FF, so tests rarely pick
     * an address used before.
     */
    private static String mac() {
        Random random = new Random();
        return String.format("C0:FF:EE:%02X:%02X:%02X", random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * Saves a device named "Car " plus its address, so it shows in the device manager's stored
     * list.
     */
    private static void store(String mac) {
        BatteryInfo info = new BatteryInfo();
        info.batteryMac = mac;
        info.batteryName = "Car " + mac;
        BatteryInfoDao.getInstance().save(mac, info, true);
    }

    /** Opens the device manager, answering No when it asks to turn Bluetooth on, and hands it a scan. */
    private static Dialog deviceManager(SettingActivity activity, String... nearby) {
        click(activity, R.id.tv_device_manager);
        // That dialog appears only when Bluetooth is off; otherwise the device sheet is already
        // the latest dialog.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof DeviceDialog);
        List<DevicesBean> scan = new ArrayList<>();
        for (String mac : nearby) {
            scan.add(device(mac));
        }
        // 20008 delivers the given addresses as a scan result to the open sheet.
        EventBus.getDefault().post(new BMMessage<>(20008, scan));
        idle();
        return sheet;
    }

    private static DevicesBean device(String mac) {
        // A fresh bean built the same way each time; contains and indexOf depend on DevicesBean
        // equality matching the adapter's items.
        DevicesBean bean = new DevicesBean();
        bean.deviceMac = mac;
        bean.rssi = -60;
        return bean;
    }

    /**
     * Both device lists use BaseQuickAdapter, whose data list is read directly.
     */
    private static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    private static View row(RecyclerView list, String mac) {
        // Scrolling to the position and idling lays the row out, since a view holder is only found
        // for rows on screen.
        int position = data(list).indexOf(device(mac));
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the newest message of the given type, or null when none arrived.
     */
    private BMMessage lastMessage(int type) {
        BMMessage found = null;
        for (BMMessage message : messages) {
            if (message.type == type) found = message;
        }
        return found;
    }

    /**
     * Starts 10 px inside the row's right edge and moves left by half the row's width at its
     * vertical middle; for a row from 0 to 1080 px that is 1070 to 530.
     */
    private static void swipeLeft(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, row.getRight() - 10, row.getRight() - 10 - row.getWidth() / 2f, y);
    }

    private static void drag(View view, float fromX, float toX) {
        drag(view, fromX, toX, view.getHeight() / 2f);
    }

    /**
     * Sends DOWN, ten evenly spaced MOVE events 10 ms apart, then UP at 120 ms, all at one height.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The i-th step covers i tenths of the distance; from 100 to 200 the moves land at
            // 110, 120 and so on up to 200.
            float x = fromX + (toX - fromX) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }
}
