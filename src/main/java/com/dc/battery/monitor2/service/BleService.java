/*
 * Runs as a sticky foreground service that scans and keeps one GATT link to the device whose MAC
 * BatteryBleHelper has stored. A once-a-second tick, adapter broadcasts and bus messages all call
 * updateScan. Scanning runs only while BleScanner is enabled or a 3-second nearby scan is open,
 * and only if the adapter is on and the scan permission is granted. Adverts from the stored MAC go
 * to BeaconAlarmChecker and start a connect when no device is current. Once the link reports
 * status 100, the service sets up the device, and later notifications go to
 * BatteryBleHelper.parse. The static fields share the link state with the rest of the app.
 */
package com.dc.battery.monitor2.service;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.battery.util.BatteryBleHelper;
import app.battery.util.BeaconAlarmChecker;
import app.battery.util.FtpManager;
import app.battery.util.SystemHelper;
import app.battery.util.ThreadPoolHelper;
import app.db.BatteryInfoDao;
import app.db.HistoricalVoltageRepository;
import app.db.RecordDao;
import app.ble.BleConnection;
import app.ble.BleScanner;

import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.BatteryInfo;
import com.dc.battery.monitor2.bean.CheckMacResponse;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.DeviceBean;
import com.dc.battery.monitor2.bean.DevicesBean;
import com.dc.battery.monitor2.bean.FirmUpResponse;
import com.dc.battery.monitor2.bean.FtpBean;
import com.dc.battery.monitor2.bean.HistoricalVoltage;
import com.dc.battery.monitor2.bean.OldHistoricalVoltBean;
import com.dc.battery.monitor2.bean.OldRecordBean;
import com.dc.battery.monitor2.bean.RecordBean;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import legacy.db.OldDbDao;
import legacy.db.OldDbHelper;

/**
 * Foreground service holding the link to the stored battery monitor. It scans while BleScanner
 * allows it, hands the stored device's adverts to BeaconAlarmChecker, connects to that device,
 * reports the link as BLE_STATE and hands its notifications to BatteryBleHelper.parse. With the
 * vendor's server it checks a new link's genuineness and firmware, and uploads the logs on
 * UPLOAD_LOG.
 */
public class BleService extends Service implements BleConnection.BleCallback {

    /**
     * True only while the last status of the current device was 2 or 100.
     */
    public static boolean connected;
    /**
     * Set when a connect starts, not when it succeeds, so adverts arriving during the attempt
     * start no second connect. It is cleared on status 0, when the stored device changes and in
     * onDestroy.
     */
    public static DeviceBean currentDevice;
    /** True while old app data is being moved; MainActivity clears it on DO_COMPATIBILITY with 2. */
    public static boolean historyImported;
    /** Set by BeaconAlarmChecker when it raises its first low-power alarm. */
    public static boolean firstPowerAlarmRaised;
    /** Set by BeaconAlarmChecker when it raises its second low-power alarm. */
    public static boolean secondPowerAlarmRaised;
    /** True once the device has answered SPARKING_CMD and sends its live readings. */
    public static boolean sparkingActive;
    /**
     * Set by BatteryBleHelper from the INFO frame and sent as vflag in the firmware check.
     */
    public static int firmwareFlag;
    /**
     * Major and minor version from the INFO frame, e.g. bytes 2 and 5 give "2.5"; sent as vm.
     */
    public static String bleVersion;

    /**
     * Service UUID fff0: only adverts that list it join the nearby list.
     */
    private static final ParcelUuid SERVICE = ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * Lower bound of the window used to read and delete old voltage rows.
     */
    private static final String FIRST_DATE = "1970-01-01 00:00:00";
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by MAC, so a device seen again updates its entry but keeps its first-seen place in the
     * list.
     */
    private final Map<String, DevicesBean> nearby = new LinkedHashMap<>();
    /**
     * Tracks whether startScan is in effect, so scan() calls start or stop only when the wanted
     * state changes.
     */
    private boolean scanning;
    /**
     * True during the 3-second window opened by START_SCAN_MANAGE; it keeps the scanner on even
     * with BleScanner disabled.
     */
    private boolean nearScan;

    /** Follows the BleScanner switch, the adapter and the permission once a second. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateScan();
            // Reschedules itself forever; only removeCallbacksAndMessages in onDestroy stops it.
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable endNearScan = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first so updateScan can stop the scanner when BleScanner is off.
            // The posted list is a copy, so a later clear of nearby does not change it.
            nearScan = false;
            updateScan();
            post(Constants.NEAR_SCAN, new ArrayList<>(nearby.values()));
        }
    };

    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Transitional states and a missing extra (-1) post nothing but still re-check
            // scanning.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_OFF) post(Constants.BLUETOOTH_OFF, null);
            if (state == BluetoothAdapter.STATE_ON) post(Constants.BLUETOOTH_ON, null);
            updateScan();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvert(result);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A foreground notification is shown before anything else runs.
        startForeground(100, SystemHelper.buildNotification(this));
        registerReceiver(adapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        EventBus.getDefault().register(this);
        // The first run checks scanning at once and schedules the next tick one second later.
        tick.run();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other components talk to the service through the event bus and
        // its static fields.
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops the tick and any pending end of a nearby scan, so neither runs after destroy.
        handler.removeCallbacksAndMessages(null);
        scan(false);
        unregisterReceiver(adapterReceiver);
        EventBus.getDefault().unregister(this);
        // Resets the static link state, so other screens see no device after the service ends.
        if (currentDevice != null) currentDevice.bleConnection.disconnect();
        currentDevice = null;
        connected = false;
        sparkingActive = false;
        stopForeground(true);
        super.onDestroy();
    }

    private void updateScan() {
        scan(BleScanner.getInstance().isEnabled() || nearScan);
    }

    private void scan(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No scanner when the adapter is missing or off, so want becomes false.
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        // From API 31 scanning needs BLUETOOTH_SCAN; before that it needs fine location.
        String permission = Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;
        boolean want = on && scanner != null
                && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        // startScan fails when the same callback is already scanning, so repeated ticks with no
        // change return here.
        if (want == scanning) return;
        scanning = want;
        if (want) {
            scanner.startScan(scanCallback);
        } else if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private void onAdvert(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        String mac = result.getDevice().getAddress();
        // An advert without a scan record is ignored for both the alarm check and the nearby list.
        if (record == null) return;
        // BeaconAlarmChecker takes any iBeacon, so it only sees the stored device's adverts.
        if (mac.equals(BatteryBleHelper.getLastMacAddress(this))) {
            BeaconAlarmChecker.getInstance().onScanResult(result.getDevice(), result.getRssi(), record.getBytes());
            // Only the stored device starts a connect, and only while BleScanner is enabled; a
            // nearby scan alone never connects.
            if (currentDevice == null && BleScanner.getInstance().isEnabled()) {
                connect(mac, record.getDeviceName(), result.getRssi());
            }
        }
        // Collects devices only inside the nearby window and only if they advertise fff0.
        if (nearScan && record.getServiceUuids() != null && record.getServiceUuids().contains(SERVICE)) {
            DevicesBean bean = new DevicesBean();
            bean.deviceMac = mac;
            bean.deviceName = record.getDeviceName();
            bean.rssi = result.getRssi();
            nearby.put(mac, bean);
        }
    }

    private void connect(String mac, String name, int rssi) {
        DeviceBean device = new DeviceBean();
        device.bleConnection = new BleConnection(this);
        device.bleName = name;
        device.mac = mac;
        device.rssi = rssi;
        // Assigned before connect() so onConnectionChanged can match the address against it.
        currentDevice = device;
        BatteryBleHelper.logDebug("connect " + mac, false);
        device.bleConnection.setCallback(this);
        device.bleConnection.connect(mac);
    }

    @Override
    public void onConnectionChanged(int status, String address) {
        DeviceBean device = currentDevice;
        // Ignores callbacks from a link that is no longer current, such as one dropped after a
        // device change.
        if (device == null || !device.mac.equals(address)) return;
        BatteryBleHelper.logDebug("link " + status + " " + address, false);
        // Status 0 means the link was lost; 2 and 100 both count as connected. Setup below runs
        // only on 100.
        connected = status == 2 || status == 100;
        // Clearing currentDevice lets the next advert of the stored MAC reconnect. linkLost fails
        // any running sync and drops the curve.
        if (status == 0) {
            currentDevice = null;
            sparkingActive = false;
            BatteryBleHelper.linkLost();
        }
        // Posted after the fields change, so subscribers read the new state.
        post(Constants.BLE_STATE, status);
        if (status == 100) {
            // The battery row is created only the first time this MAC links.
            if (!BatteryInfoDao.getInstance().exists(address)) {
                BatteryInfo info = new BatteryInfo();
                info.batteryMac = address;
                info.bleName = device.bleName;
                BatteryInfoDao.getInstance().save(address, info, true);
            }
            // Old data is imported before the commands below are written.
            importOldData(address);
            // The INFO answer to this command starts the first sync in BatteryBleHelper and the
            // firmware check in onCharacteristicNotify.
            BatteryBleHelper.sendCommand(Constants.SPARKING_CMD, device);
            BatteryBleHelper.sendCommand(Constants.GENUINE_CMD, device);
            checkGenuine(address);
        }
    }

    @Override
    public void onUpgradeData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BatteryBleHelper.logDebug("upgrade " + BatteryBleHelper.toHexString(characteristic.getValue()), false);
    }

    @Override
    public void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        DeviceBean device = currentDevice;
        // Read before parse, so the change from false to true made by this frame can be detected.
        // With no device, parse is skipped and checkFirmware cannot get null.
        boolean answered = sparkingActive;
        if (device != null) BatteryBleHelper.parse(characteristic.getValue(), device);
        // The first INFO answer of a link gives the device's version.
        if (!answered && sparkingActive) checkFirmware(device);
    }

    /**
     * Runs on the main thread, where the scan state and nearby map are also changed by the
     * handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage msg) {
        switch (msg.type) {
            case Constants.CHANGE_CURRENT_BATTERY:
                // The device manager stored another device: drop a link or attempt to the old one.
                BleScanner.getInstance().setEnabled(true);
                DeviceBean device = currentDevice;
                // Disconnects only when the current device is not the newly stored MAC; otherwise
                // the existing link is kept.
                if (device != null && !device.mac.equals(BatteryBleHelper.getLastMacAddress(this))) {
                    device.bleConnection.disconnect();
                    currentDevice = null;
                    // With currentDevice null, the status 0 of the old link is ignored and the
                    // next advert of the new MAC connects.
                    connected = false;
                }
                updateScan();
                break;
            case Constants.START_SCAN_MANAGE:
                // The list only holds devices seen in this window.
                nearby.clear();
                nearScan = true;
                updateScan();
                // A second request within 3 seconds restarts the window rather than adding a
                // second timer.
                handler.removeCallbacks(endNearScan);
                handler.postDelayed(endNearScan, 3000);
                break;
            case Constants.LOCATION_RESTART:
                updateScan();
                break;
            case Constants.UPLOAD_LOG:
                uploadLogs();
                break;
        }
    }

    /** Asks the vendor for newer firmware than the device's; an offer is posted as BLE_CAN_UPGRADE. */
    private void checkFirmware(DeviceBean device) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "queryFirmUpgrade");
        params.put("mac", device.mac);
        params.put("vflag", String.valueOf(firmwareFlag));
        params.put("vm", bleVersion);
        // Sends "en" only when the locale language is English; every other language sends "cn".
        params.put("lang", "en".equals(getResources().getConfiguration().locale.getLanguage()) ? "en" : "cn");
        // The product type is chosen by the advertised name: "Battery Tracker" gives bm2lius, and
        // anything else, including null, gives bm2.
        params.put("ptype", "Battery Tracker".equals(device.bleName) ? "bm2lius" : "bm2");
        OkGo.<String>post(Constants.URL_FIRMWARE_UPGRADE_CHECK).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                FirmUpResponse reply = new Gson().fromJson(response.body(), FirmUpResponse.class);
                // Posts an offer only when the reply carries data with a non-empty url; a failed
                // request posts nothing.
                if (reply != null && reply.data != null && !TextUtils.isEmpty(reply.data.url)) {
                    post(Constants.BLE_CAN_UPGRADE, reply.data);
                }
            }
        });
    }

    /** The genuineness check of the device: a refusal (code other than 0) is posted as PIRACY_TIP. */
    private void checkGenuine(String mac) {
        OkGo.<String>post(Constants.CHECK_MAC).params(deviceParams("checkMac", mac)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CheckMacResponse reply = new Gson().fromJson(response.body(), CheckMacResponse.class);
                // An empty or unparsable body, or code 0, posts nothing.
                if (reply != null && reply.code != 0) post(Constants.PIRACY_TIP, null);
            }
        });
    }

    /** Asks the vendor where to put the logs of the stored device and uploads the logs file there. */
    private void uploadLogs() {
        OkGo.<String>post(Constants.MAC_INFO).params(deviceParams("queryMacInfo", BatteryBleHelper.getLastMacAddress(this)))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        FtpBean reply = new Gson().fromJson(response.body(), FtpBean.class);
                        // Without FTP data in the reply, nothing is uploaded.
                        if (reply == null || reply.getData() == null) return;
                        FtpBean.DataBean ftp = reply.getData();
                        // The FTP connect and upload run on the thread pool, not in the network
                        // callback.
                        ThreadPoolHelper.getInstance().execute(() -> {
                            FtpManager manager = FtpManager.getInstance();
                            try {
                                manager.init(ftp.getFtpHost(), ftp.getFtpName(), ftp.getFtpPwd(), ftp.getFtpDir());
                                manager.connectAndLogin();
                                manager.upload(new File(BMApplication.logPath + Constants.LATEST_LOGS_PATH));
                                manager.disconnect();
                            } catch (IOException e) {
                                BatteryBleHelper.logDebug("log upload failed: " + e, false);
                            }
                        });
                    }
                });
    }

    private static Map<String, String> deviceParams(String method, String mac) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        params.put("mac", mac);
        params.put("typeCode", Constants.TYPE_CODE);
        return params;
    }

    /** Moves the old app's drive records and voltages of this device into the new tables. */
    private void importOldData(String mac) {
        // Skipped while an import is marked as running or when the old database file is absent.
        if (historyImported || !getDatabasePath(OldDbHelper.DB_NAME).exists()) return;
        OldDbDao dao = OldDbDao.getInstance(this);
        boolean drives = dao.tableExists("DRIVE_LOG") && dao.hasRecords(mac);
        boolean volts = dao.tableExists("VOL_HISTORY_TABLE") && dao.hasHistoricalData(mac);
        // A device with no old rows in either table posts no DO_COMPATIBILITY at all.
        if (!drives && !volts) return;
        // Set before DO_COMPATIBILITY 1 is posted, so a new link made before MainActivity clears
        // the flag does not import again.
        historyImported = true;
        post(Constants.DO_COMPATIBILITY, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (drives) {
            List<OldRecordBean> rows = dao.getRecords(mac);
            List<RecordBean> records = new ArrayList<>();
            long start = 0;
            // Walks the rows from last to first. An ENGINE_START row opens a record, and the next
            // visited row with a later time closes it. For example, a start at 10:00:00 and a stop
            // at 10:45:30 give a driveTime of 45 minutes, truncated. A row that fails to parse
            // gets time 0, which neither opens a record nor closes one.
            for (int i = rows.size() - 1; i >= 0; i--) {
                long time = time(format, rows.get(i).time);
                if (rows.get(i).type == OldDbHelper.ENGINE_START) {
                    start = time;
                } else if (start > 0 && time > start) {
                    RecordBean record = new RecordBean();
                    record.startTime = start;
                    record.stallTime = time;
                    record.driveTime = (int) ((time - start) / 60000);
                    records.add(record);
                    start = 0;
                }
            }
            RecordDao.getInstance().saveRecords(mac, records);
            // The rows are deleted after saving, so the next link does not import them again.
            dao.deleteRecords(mac);
        }
        if (volts) {
            // The same window from FIRST_DATE to now bounds both the read and the delete.
            String now = format.format(new Date());
            List<HistoricalVoltage> voltages = new ArrayList<>();
            for (OldHistoricalVoltBean row : dao.getHistoricalVolts(mac, FIRST_DATE, now)) {
                HistoricalVoltage voltage = new HistoricalVoltage();
                voltage.time = time(format, row.date);
                voltage.voltage = row.voltage;
                voltages.add(voltage);
            }
            HistoricalVoltageRepository.getInstance().saveVoltages(mac, voltages);
            dao.deleteHistoricalData(mac, FIRST_DATE, now);
        }
        // Posted when both parts are done; MainActivity then clears historyImported.
        post(Constants.DO_COMPATIBILITY, 2);
    }

    private static long time(SimpleDateFormat format, String text) {
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            // Unparsable text gives 0, which the record walk above treats as no time.
            return 0;
        }
    }

    private static void post(int code, Object data) {
        EventBus.getDefault().post(new BMMessage<>(code, data));
    }
}
