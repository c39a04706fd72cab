/*
 * Drives BleService against a BatteryMonitorDevice that answers through Robolectric's Bluetooth
 * shadows. It checks what reaches the app through EventBus, the notification manager and the
 * repositories. setUp starts the device and saves its address before any test builds the service,
 * and every BMMessage posted on the bus is collected in events for the assertions. Time moves only
 * when a test calls idle, which advances the main looper's clock and so fires the device's
 * one-second adverts and its posted frames. BleService keeps static state (connected,
 * currentDevice, historyImported) that the tests read and, in one case, reset.
 */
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
import android.bluetooth.BluetoothGatt;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import app.battery.util.BatteryBleHelper;
import app.battery.util.PrefsHelper;
import app.ble.BleConnection;
import app.ble.BleScanner;
import app.db.HistoricalVoltageRepository;
import app.db.RecordDao;
import legacy.db.OldDbHelper;
import standin.BatteryMonitorDevice;

import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.DeviceBean;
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
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;

/** BleService with the stand-in battery monitor: alarms, history sync, old data, and the parser. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    private static final long DAY = 1714550400000L; // 2024-05-01 08:00 UTC
    /**
     * Filled by onEvent in posting order; tests read it only through has, data and sync.
     */
    private final List<BMMessage> events = new ArrayList<>();
    private Application app;
    private BatteryMonitorDevice device;
    private ServiceController<BleService> service;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleScanner.getInstance().setEnabled(true);
        device = standIn().start();
        // The address is stored as the last one used before any service is built; connect() later
        // expects the service to be on this same address.
        BatteryBleHelper.saveLastMacAddress(app, device.mac);
        // EventBus.getDefault() is process-wide, so tearDown must unregister this instance or the
        // bus would still deliver to it in later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Tests that never call start leave service null, so nothing is destroyed for them.
        if (service != null) service.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BMMessage message) {
        events.add(message);
    }

    @Test
    public void lowPowerAdvertNotifiesOncePerCoolDown() {
        // 11.9 V gives power round(0.1 × 100 / 0.9) = 11 % and status 3 (below 12.0 V) in the
        // device's adverts.
        device.voltage = 11.9f;
        start();
        // Two seconds run several low-power adverts, yet exactly one alarm may be posted.
        idle(2);
        assertEquals(1, alarms());
        // With the shown alarm cleared, two more seconds of low adverts must not post it again, as
        // the cool-down is still running.
        app.getSystemService(NotificationManager.class).cancelAll();
        idle(2);
        assertEquals(0, alarms());
        // Moves the stored time of the last alarm just over 300000 ms into the past, so the next
        // advert finds the cool-down over and notifies again.
        PrefsHelper.getInstance(app).put("power_alarm1_time", System.currentTimeMillis() - 300001);
        idle(1);
        assertEquals(1, alarms());
    }

    @Test
    public void lostPacketFailsTheSyncAndStoresNothing() {
        // Four readings two minutes apart fill two VOLTS packets of two readings each, numbered 0
        // and 1.
        for (int i = 0; i < 4; i++) device.addHistory(DAY + i * 120000, 12.5f);
        // Packet 0 is never sent, so the app receives packet 1 with the first one missing.
        device.dropPacket = 0;
        connect();
        // The whole sequence of sync events, type and data, must be exactly these two in this
        // order.
        assertEquals("20012:1 20019:1", sync());
        // Nothing from the partial transfer may be saved, not even packet 1's readings.
        assertTrue(HistoricalVoltageRepository.getInstance().queryVoltages("2024-05-01", device.mac).isEmpty());
    }

    @Test
    public void shortUnknownAndBrokenFramesAreDropped() {
        DeviceBean bean = new DeviceBean();
        bean.mac = device.mac;
        // Three bytes: too short to hold marker, type, length and checksum.
        BatteryBleHelper.parse(new byte[]{0x5A, 2, 0}, bean);
        // Type 2 with a matching sum (2 + 1 + 4 = 7) but one payload byte, where the device's LIVE
        // frame carries four.
        BatteryBleHelper.parse(new byte[]{0x5A, 2, 1, 4, 7}, bean);
        // Well formed, sum 0x0B + 1 + 1 = 0x0D, but of a type the device never sends.
        BatteryBleHelper.parse(new byte[]{0x5A, 0x0B, 1, 1, 0x0D}, bean);
        // A full LIVE payload whose sum byte is 0, while 2 + 4 + 4 + 0xEE + 50 + 1 = 299 gives
        // 0x2B after & 0xFF.
        BatteryBleHelper.parse(new byte[]{0x5A, 2, 4, 4, (byte) 0xEE, 50, 1, 0}, bean);
        assertTrue(events.isEmpty());
    }

    @Test
    public void oldDataIsMovedOnce() {
        SQLiteDatabase old = new OldDbHelper(app).getWritableDatabase();
        // Two drive-log rows 45 minutes apart and one voltage row, all for this device's address;
        // the database is closed before the service opens it.
        old.execSQL("INSERT INTO DRIVE_LOG VALUES (?,?,?)", new Object[]{device.mac, "2024-05-01 08:00:00", 1});
        old.execSQL("INSERT INTO DRIVE_LOG VALUES (?,?,?)", new Object[]{device.mac, "2024-05-01 08:45:00", 2});
        old.execSQL("INSERT INTO VOL_HISTORY_TABLE VALUES (?,?,?)", new Object[]{device.mac, "2024-05-01 08:00:00", 12.6});
        old.close();
        connect();
        // The move reports DO_COMPATIBILITY twice, with data 1 then 2.
        assertEquals(Arrays.asList(1, 2), data(Constants.DO_COMPATIBILITY));
        // The two rows make one drive record whose driveTime is the 45 minutes between their
        // times.
        assertEquals(45, RecordDao.getInstance().loadRecords(device.mac, 0).get(0).driveTime);
        assertEquals(1, HistoricalVoltageRepository.getInstance().queryVoltages("2024-05-01", device.mac).size());
        // historyImported is static and outlives the first connection; it is reset before
        // reconnecting, and events are cleared so data() sees only what the second connection
        // posts.
        BleService.historyImported = false;
        events.clear();
        BleService.currentDevice.bleConnection.disconnect();
        connect();
        // With the old rows already moved, the second connection must report no move at all.
        assertTrue(data(Constants.DO_COMPATIBILITY).isEmpty());
    }

    @Test
    public void connectAfterTheDeviceDroppedTheLinkUsesAnOpenClient() {
        // A BleConnection is used without the service, so only its own client handling is under
        // test.
        BleConnection ble = new BleConnection(app);
        ble.connect(device.mac);
        // One second lets the connection notification that the device posts run.
        idle(1);
        // stop() notifies the disconnection on the open client; start() installs the interceptor
        // and the adverts again.
        device.stop();
        device.start();
        ble.connect(device.mac);
        idle(1);
        // The shadow device lists the BluetoothGatt clients made for it; the newest must belong to
        // the second connect and be connected and still open.
        List<BluetoothGatt> clients = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.mac)).getBluetoothGatts();
        assertTrue(shadowOf(clients.get(clients.size() - 1)).isConnected());
        assertFalse(shadowOf(clients.get(clients.size() - 1)).isClosed());
    }

    private static BatteryMonitorDevice standIn() {
        // The last two bytes are random, 00 to FF each, so tests in one run seldom share an
        // address.
        return new BatteryMonitorDevice("BM Stand-in", String.format("D0:5A:00:00:%02X:%02X", new Random().nextInt(256), new Random().nextInt(256)));
    }

    private void start() {
        // Only create() runs: onCreate without onStartCommand.
        service = Robolectric.buildService(BleService.class).create();
    }

    /** Starts the service if needed and waits until the link is ready and the first sync done. */
    private void connect() {
        if (service == null) start();
        // Waits up to eight seconds of looper time for the static connected flag, then one more
        // second for events posted after it.
        for (int i = 0; i < 8 && !BleService.connected; i++) idle(1);
        idle(1);
        // 100 is boxed to Integer, so an event whose data is a Long 100 would not match in has().
        assertTrue(has(Constants.BLE_STATE, 100));
        assertEquals(device.mac, BleService.currentDevice.mac);
    }

    private long alarms() {
        // Matches by the title extra only, so the service's other notifications are not counted.
        String title = app.getString(R.string.power_alarm);
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).count();
    }

    private static void idle(int seconds) {
        // Runs everything posted to the main looper that falls due within the span, device adverts
        // and frames included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean has(int type, Object data) {
        return events.stream().anyMatch(m -> m.type == type && Objects.equals(m.data, data));
    }

    private List<Object> data(int type) {
        return events.stream().filter(m -> m.type == type).map(m -> m.data).collect(Collectors.toList());
    }

    /** The sync events, as "type:data" in order. */
    private String sync() {
        // Types 20012 through 20019 are kept, so an event of type 20015 with data 3 appears as
        // 20015:3, joined by single spaces.
        return events.stream().filter(m -> m.type >= 20012 && m.type <= 20019)
                .map(m -> m.type + ":" + m.data).collect(Collectors.joining(" "));
    }
}
