/*
 * onScanResult is the entry point. It screens each raw advertisement with hasIBeaconPrefix,
 * decodes it with parseIBeacon, and then takes at most one branch per scan: one of two
 * battery-level alarms, or the daily and abnormal-voltage checks. Decoded values travel only
 * inside the IBeacon object. All timing state lives in preference keys (power_alarm1_time,
 * power_alarm2_time, daily_notify_time, abnormal_notify_time), so the throttles persist across
 * process restarts. The level alarms also set static flags on BleService when they fire.
 */
package app.battery.util;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.bean.IBeacon;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;

/**
 * Turns BLE scan records into IBeacon values and raises low-power, daily and abnormal-voltage
 * notifications, throttled by timestamps kept in PrefsHelper.
 */
public class BeaconAlarmChecker {
    /**
     * Searches startByte 2 through 5 for the header pair 0x02 0x15 at startByte+2 and +3, then
     * reads fields relative to that startByte: UUID at +4..+19, major at +20..+21, minor at
     * +22..+23 and txPower at +24. For example, a header found at startByte 5 puts the UUID at
     * bytes 9..24 and txPower at byte 29, so the record must be longer than 29 bytes. Returns null
     * when no header is found or the record is too short.
     */
    private IBeacon parseIBeacon(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        IBeacon iBeacon = null;
        boolean hasPrefix = false;
        int startByte = 2;
        while (true) {
            // The loop ends once startByte reaches 6 or the four bytes startByte..startByte+3 are
            // no longer all present, so a short record leaves hasPrefix false.
            if (startByte > 5 || startByte + 3 >= scanRecord.length) {
                break;
            }
            // 0x02 0x15 为 ibeacon 的设备头
            if (((scanRecord[startByte + 2] & 0xff) == 0x02) && (scanRecord[startByte + 3] & 0xff) == 0x15) {
                // 说明找到同厂商信息了  同时也是ibeacon的设备头  后续就是要获取数据
                hasPrefix = true;
                // Breaking here keeps startByte at the header offset, and every index read later
                // in the method is relative to it.
                break;
            }

            // 其他设备头，直接返回默认值
            if (((scanRecord[startByte] & 0xff) == 0x2d) && (scanRecord[startByte + 1] & 0xff) == 0x24) {
                if (((scanRecord[startByte + 2] & 0xff) == 0xbf) && (scanRecord[startByte + 3] & 0xff) == 0x16) {
                    iBeacon = new IBeacon();
                    iBeacon.major = 0;
                    iBeacon.minor = 0;
                    iBeacon.proximityUuid = "00000000-0000-0000-0000-000000000000";
                    iBeacon.txPower = -55;
                    return iBeacon;
                }
            }

            // 其他设备头，直接返回默认值
            if (((scanRecord[startByte] & 0xff) == 0xad) && (scanRecord[startByte + 1] & 0xff) == 0x77) {
                if (((scanRecord[startByte + 2] & 0xff) == 0x00) && (scanRecord[startByte + 3] & 0xff) == 0xc6) {
                    iBeacon = new IBeacon();
                    iBeacon.major = 0;
                    iBeacon.minor = 0;
                    iBeacon.proximityUuid = "00000000-0000-0000-0000-000000000000";
                    iBeacon.txPower = -55;
                    return iBeacon;
                }
            }

            startByte++;
        }
        // Reading up to +24 needs 25 bytes from startByte. With hasPrefix true but a shorter
        // record, iBeacon stays null and null is returned.
        if (hasPrefix && startByte + 24 < scanRecord.length) {

            //主要信息从startByte + 4字节开始，解析到startByte + 24
            iBeacon = new IBeacon();

            //获取major
            iBeacon.major = (scanRecord[startByte + 20] & 0xff) * 0x100 + (scanRecord[startByte + 21] & 0xff);
            // major is also read as four hex digits: the middle two become power and the last
            // becomes voltageState, so "0503" yields power from "50" and voltageState from "3".
            // The value "0001" is skipped and leaves both fields untouched.
            byte[] majorBytes = new byte[2];
            majorBytes[0] = scanRecord[startByte + 20];
            majorBytes[1] = scanRecord[startByte + 21];
            String majorHex = AppUtils.toHexString(majorBytes);
            if (!TextUtils.isEmpty(majorHex) && !majorHex.equals("0001")) {
                iBeacon.power = AppUtils.parseHex(majorHex.substring(1, 3));
                iBeacon.voltageState = AppUtils.parseHex(majorHex.substring(3, 4)); //电压状态
            }


            //获取minor
            iBeacon.minor = (scanRecord[startByte + 22] & 0xff) * 0x100 + (scanRecord[startByte + 23] & 0xff);
            // Minor follows the same layout; e.g. "0C81" gives crankValue 0xC8 = 200, crankVoltage
            // 2.00 and crankState 1.
            byte[] minorBytes = new byte[2];
            minorBytes[0] = scanRecord[startByte + 22];
            minorBytes[1] = scanRecord[startByte + 23];
            String minorHex = AppUtils.toHexString(minorBytes);
            if (!TextUtils.isEmpty(minorHex) && !minorHex.equals("0001")) {
                int crankValue = AppUtils.parseHex(minorHex.substring(1, 3));
                iBeacon.crankVoltage = (float) crankValue / 100; //电压值
                iBeacon.crankState = AppUtils.parseHex(minorHex.substring(3, 4)); //电压状态
            }

            //获取发射功率
            iBeacon.txPower = (scanRecord[startByte + 24]);
            iBeacon.rssi = rssi;
            // The 16 UUID bytes become 32 hex digits split 8-4-4-4-12. If toHexString returns
            // null, proximityUuid stays unset.
            byte[] proximityUuidBytes = new byte[16];
            System.arraycopy(scanRecord, startByte + 4, proximityUuidBytes, 0, 16);
            String hexString = AppUtils
                    .toHexString(proximityUuidBytes);
            StringBuilder sb = new StringBuilder();
            //按照8-4-4-4-12的格式转换uuid
            if (hexString != null) {
                sb.append(hexString.substring(0, 8));
                sb.append("-");
                sb.append(hexString.substring(8, 12));
                sb.append("-");
                sb.append(hexString.substring(12, 16));
                sb.append("-");
                sb.append(hexString.substring(16, 20));
                sb.append("-");
                sb.append(hexString.substring(20, 32));
                iBeacon.proximityUuid = sb.toString();
            }
            // A null device is allowed; bluetoothAddress and name are then left unset.
            if (bluetoothDevice != null) {
                // 获取地址
                iBeacon.bluetoothAddress = bluetoothDevice.getAddress();
                // 获取设备名称
                iBeacon.name = bluetoothDevice.getName();
            }
        }
        return iBeacon;
    }

    private static BeaconAlarmChecker instance;


    /**
     * Lazily creates the one shared checker. The class has no instance fields, so all throttling
     * state comes from preferences rather than from this object.
     */
    public static BeaconAlarmChecker getInstance() {
        if (instance == null) {
            synchronized (BeaconAlarmChecker.class) {
                if (instance == null) {
                    instance = new BeaconAlarmChecker();
                }
            }
        }
        return instance;
    }


    /**
     * Runs the same header search as parseIBeacon's loop, without the other two signatures, so
     * only records with 0x02 at some offset from 4 to 7, followed by 0x15, reach parsing. It also
     * rejects a null record before parseIBeacon could index it.
     */
    private boolean hasIBeaconPrefix(byte[] scanRecord) {
        if (scanRecord == null) return false;
        for (int startByte = 2; startByte <= 5 && startByte + 3 < scanRecord.length; startByte += 1) {
            if (((scanRecord[startByte + 2] & 0xff) == 0x02) && (scanRecord[startByte + 3] & 0xff) == 0x15) {
                return true;
            }
        }
        return false;
    }

    /**
     * The two stored thresholds are multiplied by 10 before comparing with power, so the defaults
     * 2 and 7 become limits 20 and 70. With those defaults, power 15 takes the first alarm, 45 the
     * second, and 80 goes on to the daily and abnormal checks. Each level alarm repeats at most
     * once per 300,000 ms (5 minutes). While an alarm is throttled the scan does nothing else, so
     * a power below the second limit never reaches the daily or abnormal checks while alarms are
     * on.
     */
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!hasIBeaconPrefix(scanRecord)) return;
        IBeacon beacon = parseIBeacon(device, rssi, scanRecord);
        if (beacon == null)
            return;

        PrefsHelper prefs = PrefsHelper.getInstance(BMApplication.appContext);
        boolean alarmON = prefs.getBoolean("power_alarm_on", true);
        int availablePower = prefs.getInt("power_alarm_value1", 2);
        int lowPower = prefs.getInt("power_alarm_value2", 7);
        long currentTime = System.currentTimeMillis();
        long alarm1Time = prefs.getLong("power_alarm1_time", 0);
        long alarm2Time = prefs.getLong("power_alarm2_time", 0);
        //电池电量低于阈值 提示不可用
        if (alarmON) {
            if (beacon.power < availablePower * 10) {
                if (currentTime - alarm1Time > 1000 * 60 * 5) {
                    AppUtils.notifyLowPower(BMApplication.appContext, beacon.power);
                    // The BleService flags and timestamps change only when a notification is
                    // actually sent, not on throttled scans.
                    BleService.firstPowerAlarmRaised = true;
                    prefs.put("power_alarm1_time", currentTime);
                }
            } else if (beacon.power < lowPower * 10) {
                if (currentTime - alarm2Time > 1000 * 60 * 5) {
                    AppUtils.notifyLowPower(BMApplication.appContext, beacon.power);
                    BleService.secondPowerAlarmRaised = true;
                    prefs.put("power_alarm2_time", currentTime);
                }
            } else {
                boolean isDailyON = prefs.getBoolean("daily_notify_on", true);
                boolean isAbnormalON = prefs.getBoolean("abnormal_notify_on", true);
                // With both notification kinds on, checkNotifications sends at most one per scan;
                // with both off, nothing happens.
                if (isDailyON && isAbnormalON) {
                    checkNotifications(beacon, prefs, currentTime);
                } else if (isDailyON) {
                    checkDailyNotify(beacon, prefs, currentTime);
                } else if (isAbnormalON) {
                    checkAbnormalNotify(beacon, prefs, currentTime);
                }
            }
        } else {
            // Same three-way choice as above, but reached for every power level because level
            // alarms are switched off.
            boolean isDailyON = prefs.getBoolean("daily_notify_on", true);
            boolean isAbnormalON = prefs.getBoolean("abnormal_notify_on", true);
            if (isDailyON && isAbnormalON) {
                checkNotifications(beacon, prefs, currentTime);
            } else if (isDailyON) {
                checkDailyNotify(beacon, prefs, currentTime);
            } else if (isAbnormalON) {
                checkAbnormalNotify(beacon, prefs, currentTime);
            }
        }
    }

    /**
     * The interval is the IntervalTime entry at index daily_notify_frequency (default 3), parsed
     * as hours, so an entry of "12" gives 43,200,000 ms. Status 4 is not reported. The timestamp
     * moves only when a notification goes out, so a skipped scan lets the next scan try again.
     */
    private void checkDailyNotify(IBeacon beacon, PrefsHelper prefs, long currentTime) {
        String[] times = BMApplication.appContext.getResources().getStringArray(R.array.IntervalTime);
        long dayInterval = (long) (Float.valueOf(times[prefs.getInt("daily_notify_frequency", 3)]) * 60 * 60 * 1000);
        long lastDayTime = prefs.getLong("daily_notify_time", 0);
        if (currentTime - lastDayTime > dayInterval) {
            int voltageStatus = beacon.voltageState;
            if (voltageStatus != 4) {
                AppUtils.notifyBatteryState(BMApplication.appContext, beacon.power, voltageStatus);
                prefs.put("daily_notify_time", currentTime);
            }
        }
    }

    /**
     * Uses the same interval scheme, with index abnormal_notify_frequency (default 4). It notifies
     * only when crankState is 2, passing crankVoltage, and only then stores the timestamp.
     */
    private void checkAbnormalNotify(IBeacon beacon, PrefsHelper prefs, long currentTime) {
        String[] times = BMApplication.appContext.getResources().getStringArray(R.array.IntervalTime);
        long abIntervalTime = (long) (Float.valueOf(times[prefs.getInt("abnormal_notify_frequency", 4)]) * 60 * 60 * 1000);
        long lastAbTime = prefs.getLong("abnormal_notify_time", 0);
        if (currentTime - lastAbTime > abIntervalTime) {
            if (beacon.crankState == 2) {
                AppUtils.notifyLowVoltage(BMApplication.appContext, beacon.crankVoltage);
                prefs.put("abnormal_notify_time", currentTime);
            }
        }

    }

    /**
     * Both intervals are computed up front so the two kinds can be ordered. When both are due, a
     * crankState of 2 wins and only abnormal_notify_time moves; a later scan inside the abnormal
     * interval then takes the third branch and sends the daily notice. Unlike checkDailyNotify,
     * the daily paths here do not skip voltageState 4.
     */
    private void checkNotifications(IBeacon beacon, PrefsHelper prefs, long currentTime) {
        String[] times = BMApplication.appContext.getResources().getStringArray(R.array.IntervalTime);
        long dayInterval = (long) (Float.valueOf(times[prefs.getInt("daily_notify_frequency", 3)]) * 60 * 60 * 1000);
        long lastDayTime = prefs.getLong("daily_notify_time", 0);
        long abIntervalTime = (long) (Float.valueOf(times[prefs.getInt("abnormal_notify_frequency", 4)]) * 60 * 60 * 1000);
        long lastAbTime = prefs.getLong("abnormal_notify_time", 0);

        if (currentTime - lastDayTime > dayInterval && currentTime - lastAbTime > abIntervalTime) {
            if (beacon.crankState == 2) {
                //低于 先通知低于
                AppUtils.notifyLowVoltage(BMApplication.appContext, beacon.crankVoltage);
                prefs.put("abnormal_notify_time", currentTime);
            } else {
                AppUtils.notifyBatteryState(BMApplication.appContext, beacon.power, beacon.voltageState);
                prefs.put("daily_notify_time", currentTime);
            }

        } else if (currentTime - lastAbTime > abIntervalTime) {
            if (beacon.crankState == 2) {
                //低于 先通知低于
                AppUtils.notifyLowVoltage(BMApplication.appContext, beacon.crankVoltage);
                prefs.put("abnormal_notify_time", currentTime);
            }

        } else if (currentTime - lastDayTime > dayInterval) {
            AppUtils.notifyBatteryState(BMApplication.appContext, beacon.power, beacon.voltageState);
            prefs.put("daily_notify_time", currentTime);
        }

    }


}
