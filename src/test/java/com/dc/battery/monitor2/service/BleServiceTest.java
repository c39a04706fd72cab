package com.dc.battery.monitor2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import app.battery.util.BatteryBleHelper;
import app.battery.util.PrefsHelper;
import app.crash.BleScanner;
import app.db.ChargeTestDao;
import app.db.CrankTestDao;
import app.db.HistoricalVoltageRepository;
import app.db.RecordDao;
import app.db.VoltTestDao;
import legacy.db.OldDbHelper;
import standin.BatteryMonitorDevice;

import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.ChargeTestResultBean;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.CrankTestResultBean;
import com.dc.battery.monitor2.bean.DeviceBean;
import com.dc.battery.monitor2.bean.DevicesBean;
import com.dc.battery.monitor2.bean.VoltTestResultBean;
import com.dc.battery.monitor2.tracker.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;

/** The link and the device data through BleService, with the stand-in battery monitor. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    private static final long DAY = 1714550400000L; // 2024-05-01 08:00 UTC
    private final List<BMMessage> events = new ArrayList<>();
    private Application app;
    private BatteryMonitorDevice device;
    private ServiceController<BleService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleScanner.getInstance().setEnabled(true);
        device = standIn().start();
        BatteryBleHelper.saveLastMacAddress(app, device.mac);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BMMessage message) {
        events.add(message);
    }

    @Test
    public void connectsToTheStoredDeviceAndDropsTheLinkOnRequest() {
        connect();
        BleScanner.getInstance().setEnabled(false);
        BleService.currentDevice.mBleClass.disconnect();
        idle(3);
        assertTrue(has(Constants.BLE_STATE, 0));
        assertFalse(BleService.connected);
    }

    @Test
    public void findsTheDeviceOnceScanningIsSwitchedOn() {
        BleScanner.getInstance().setEnabled(false);
        start();
        idle(3);
        assertFalse(BleService.connected);
        BleScanner.getInstance().setEnabled(true);
        connect();
    }

    @Test
    public void reportsBluetoothSwitchedOffAndOn() {
        start();
        adapter(false);
        assertTrue(has(Constants.BLUETOOTH_OFF, null));
        adapter(true);
        assertTrue(has(Constants.BLUETOOTH_ON, null));
    }

    @Test
    public void nearbyScanListsTheDeviceWithNameAndSignal() {
        device.rssi = -77;
        start();
        EventBus.getDefault().post(new BMMessage<>(Constants.START_SCAN_MANAGE, null));
        idle(3);
        List<DevicesBean> near = (List<DevicesBean>) last(Constants.NEAR_SCAN);
        DevicesBean bean = near.stream().filter(d -> d.deviceMac.equals(device.mac)).findFirst().get();
        assertEquals("BM Stand-in", bean.deviceName);
        assertEquals(-77, bean.rssi);
    }

    @Test
    public void switchesToAnotherStoredDevice() {
        connect();
        BatteryMonitorDevice other = standIn().start();
        BatteryBleHelper.saveLastMacAddress(app, other.mac);
        EventBus.getDefault().post(new BMMessage<>(Constants.CHANGE_CURRENT_BATTERY, null));
        idle(3);
        assertTrue(BleService.connected);
        assertEquals(other.mac, BleService.currentDevice.mac);
    }

    @Test
    public void logsFileFillsAndDeletingEmptiesIt() throws Exception {
        connect();
        File logs = new File(BMApplication.logPath + Constants.LATEST_LOGS_PATH);
        assertTrue(new String(Files.readAllBytes(logs.toPath())).contains("link 100 " + device.mac));
        BatteryBleHelper.deleteLatestLogs();
        assertFalse(logs.exists());
    }

    @Test
    public void lowPowerAdvertNotifiesOncePerCoolDown() {
        device.voltage = 11.9f;
        start();
        idle(2);
        assertEquals(1, alarms());
        app.getSystemService(NotificationManager.class).cancelAll();
        idle(2);
        assertEquals(0, alarms());
        PrefsHelper.getInstance(app).put("power_alarm1_time", System.currentTimeMillis() - 300001);
        idle(1);
        assertEquals(1, alarms());
    }

    private long alarms() {
        String title = app.getString(R.string.power_alarm);
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).count();
    }

    @Test
    public void liveReadingIsPostedStoredAndKeptAsLastStatus() {
        device.voltage = 12.2f;
        connect();
        idle(2);
        VoltTestResultBean live = (VoltTestResultBean) last(Constants.BATTERY_POWER_TEST_RESULT);
        assertEquals(12.2f, live.voltage, 0.001);
        assertEquals(44, live.batteryPower);
        assertEquals(2, live.status);
        assertEquals(12.2f, live.buPointList.get(live.buPointList.size() - 1).v, 0.001);
        assertEquals(2, BatteryBleHelper.lastStatus);
        assertEquals(12.2f, VoltTestDao.getInstance().loadVoltTest(device.mac).voltage, 0.001);
    }

    @Test
    public void crankingIsStoredAsTheNewestResult() {
        connect();
        device.crank(12.4f, 10.1f, 9.2f, 9.8f, 10.5f, 11.0f, 11.6f, 12.0f, 12.3f);
        idle(1);
        assertTrue(has(Constants.PARSE_CRANK_DATA_COMPLETE, null));
        CrankTestResultBean crank = CrankTestDao.getInstance().getLatest2(device.mac).get(0);
        assertEquals(9.2f, crank.voltage, 0.001);
        assertEquals(9, crank.voltageList.size());
        assertEquals(2, crank.status);
    }

    @Test
    public void chargeTestNeedsTheEngineAndGivesItsResultAfterBothSteps() {
        connect();
        BatteryBleHelper.sendCommand(Constants.FIRST_CHARGE_TEST, BleService.currentDevice);
        idle(1);
        assertEquals(Constants.CHARGE_TEST_NONE, last(Constants.CHARGE_TEST_STEP));
        device.engineRunning = true;
        device.voltage = 13.9f;
        BatteryBleHelper.sendCommand(Constants.FIRST_CHARGE_TEST, BleService.currentDevice);
        idle(1);
        assertEquals(Constants.FIRST_CHARGE_TEST_REPLY, last(Constants.CHARGE_TEST_STEP));
        BatteryBleHelper.sendCommand(Constants.SECOND_CHARGE_TEST, BleService.currentDevice);
        idle(1);
        ChargeTestResultBean result = (ChargeTestResultBean) last(Constants.CHARGE_TEST_STEP);
        assertEquals(13.9f, result.idleVolt, 0.001);
        assertEquals(1, result.status);
        assertEquals(14.2f, ChargeTestDao.getInstance().getLatest(device.mac).highVolt, 0.001);
    }

    @Test
    public void firstSyncShowsProgressAndStoresHistoryAndDrives() {
        for (int i = 0; i < 3; i++) device.addHistory(DAY + i * 120000, 12.5f + i / 10f);
        device.addDrive(DAY, DAY + 1800000);
        connect();
        assertEquals("20012:1 20013:33 20013:66 20013:100 20014:1", sync());
        assertEquals(3, HistoricalVoltageRepository.getInstance().queryVoltages("2024-05-01", device.mac).size());
        assertEquals(30, RecordDao.getInstance().loadRecords(device.mac, 0).get(0).driveTime);
    }

    @Test
    public void historyRequestEndsWithRefresh() {
        device.addHistory(DAY, 12.5f);
        connect();
        events.clear();
        BatteryBleHelper.workMode = Constants.SYNCHRONIZE_FOR_HISTORY;
        BatteryBleHelper.sendCommand(Constants.GET_VOLTAGE_COUNT, BleService.currentDevice);
        idle(1);
        assertEquals("20012:3 20013:100 20014:3 20017:null", sync());
    }

    @Test
    public void lostPacketFailsTheSyncAndStoresNothing() {
        for (int i = 0; i < 4; i++) device.addHistory(DAY + i * 120000, 12.5f);
        device.dropPacket = 0;
        connect();
        assertEquals("20012:1 20019:1", sync());
        assertTrue(HistoricalVoltageRepository.getInstance().queryVoltages("2024-05-01", device.mac).isEmpty());
    }

    @Test
    public void shortUnknownAndBrokenFramesAreDropped() {
        DeviceBean bean = new DeviceBean();
        bean.mac = device.mac;
        BatteryBleHelper.parse(new byte[]{0x5A, 2, 0}, bean);
        BatteryBleHelper.parse(new byte[]{0x5A, 2, 1, 4, 7}, bean);
        BatteryBleHelper.parse(new byte[]{0x5A, 0x0B, 1, 1, 0x0D}, bean);
        BatteryBleHelper.parse(new byte[]{0x5A, 2, 4, 4, (byte) 0xEE, 50, 1, 0}, bean);
        assertTrue(events.isEmpty());
    }

    @Test
    public void oldDataIsMovedOnce() {
        SQLiteDatabase old = new OldDbHelper(app).getWritableDatabase();
        old.execSQL("INSERT INTO DRIVE_LOG VALUES (?,?,?)", new Object[]{device.mac, "2024-05-01 08:00:00", 1});
        old.execSQL("INSERT INTO DRIVE_LOG VALUES (?,?,?)", new Object[]{device.mac, "2024-05-01 08:45:00", 2});
        old.execSQL("INSERT INTO VOL_HISTORY_TABLE VALUES (?,?,?)", new Object[]{device.mac, "2024-05-01 08:00:00", 12.6});
        old.close();
        connect();
        assertEquals(Arrays.asList(1, 2), data(Constants.DO_COMPATIBILITY));
        assertEquals(45, RecordDao.getInstance().loadRecords(device.mac, 0).get(0).driveTime);
        assertEquals(1, HistoricalVoltageRepository.getInstance().queryVoltages("2024-05-01", device.mac).size());
        BleService.historyImported = false;
        events.clear();
        BleService.currentDevice.mBleClass.disconnect();
        connect();
        assertTrue(data(Constants.DO_COMPATIBILITY).isEmpty());
    }

    private static BatteryMonitorDevice standIn() {
        return new BatteryMonitorDevice("BM Stand-in", String.format("D0:5A:00:00:%02X:%02X", new Random().nextInt(256), new Random().nextInt(256)));
    }

    private void start() {
        service = Robolectric.buildService(BleService.class).create();
    }

    /** Starts the service if needed and waits until the link is ready and the first sync done. */
    private void connect() {
        if (service == null) start();
        for (int i = 0; i < 5 && !BleService.connected; i++) idle(1);
        idle(1);
        assertTrue(has(Constants.BLE_STATE, 100));
        assertEquals(device.mac, BleService.currentDevice.mac);
    }

    private void adapter(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle(1);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean has(int type, Object data) {
        return events.stream().anyMatch(m -> m.type == type && Objects.equals(m.data, data));
    }

    private List<Object> data(int type) {
        return events.stream().filter(m -> m.type == type).map(m -> m.data).collect(Collectors.toList());
    }

    private Object last(int type) {
        List<Object> data = data(type);
        return data.get(data.size() - 1);
    }

    /** The sync events, as "type:data" in order. */
    private String sync() {
        return events.stream().filter(m -> m.type >= 20012 && m.type <= 20019)
                .map(m -> m.type + ":" + m.data).collect(Collectors.joining(" "));
    }
}
