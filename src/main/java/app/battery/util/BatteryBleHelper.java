package app.battery.util;

import android.content.Context;
import android.util.Log;

import app.db.ChargeTestDao;
import app.db.CrankTestDao;
import app.db.HistoricalVoltageRepository;
import app.db.RecordDao;
import app.db.VoltTestDao;

import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.BUPoint;
import com.dc.battery.monitor2.bean.ChargeTestResultBean;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.CrankTestResultBean;
import com.dc.battery.monitor2.bean.DeviceBean;
import com.dc.battery.monitor2.bean.HistoricalVoltage;
import com.dc.battery.monitor2.bean.RecordBean;
import com.dc.battery.monitor2.bean.VoltTestResultBean;
import com.dc.battery.monitor2.service.BleService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stored device address, the writes to the device, the logs file, and the parser of the
 * device's notifications on fff4. Commands written to fff3 are the byte strings in Constants.
 * <p>
 * A device frame: {@code 5A type n payload[n] sum}, n at most 15, sum = (type + n + payload) & 0xFF.
 * Numbers are big-endian; a voltage is u16 in 0.01 V, a time u32 in seconds since 1970.
 * <pre>
 * 01 INFO    answer to SPARKING_CMD: version major u8, minor u8, flag u8; LIVE frames follow
 * 02 LIVE    every second: voltage, power % u8, status u8 (1 ok, 2 low, 3 flat, 4 engine running)
 * 03 CRANK   a cranking was seen: lowest voltage, status u8 (1 ok, 2 low), sample count u16
 * 04 SAMPLES its samples: frame index u8 (0, 1, ...), up to 7 voltages
 * 05 STEP    answer to FIRST_CHARGE_TEST: u8 1 = idle voltage taken, 0 = engine not running
 * 06 CHARGE  answer to SECOND_CHARGE_TEST: idle voltage, high-rpm voltage, status u8 (1 ok, 2 low, 3 high)
 * 07 COUNT   answer to GET_VOLTAGE_COUNT: stored voltages u16, drive records u16, then the packets
 *            numbered from 0, first ceil(voltages / 2) VOLTS, then one DRIVE a record:
 * 08 VOLTS   packet u16, one or two times (time, voltage)
 * 09 DRIVE   packet u16, start time, stall time
 * </pre>
 */
public class BatteryBleHelper {

    /**
     * Shared with other classes. workMode goes out with every sync event, and packetCount is the
     * number of sync packets taken so far.
     */
    public static int workMode;
    public static int packetCount;
    public static int lastStatus;

    private static final String MAC_KEY = "last_mac_address";
    /** Shortest payload of each frame type. */
    private static final int[] MIN_LENGTH = {0, 3, 4, 5, 1, 1, 5, 4, 8, 10};
    /** The live readings of the last 5 minutes, one a second, v = -1 where one is missing. */
    private static final List<BUPoint> points = new ArrayList<>();
    /**
     * The cranking being assembled from a CRANK frame and its SAMPLES frames. It is null when none
     * is pending.
     */
    private static CrankTestResultBean crank;
    private static int crankCount;
    private static boolean syncing;
    private static int syncTotal;
    private static String syncMac;
    private static final List<HistoricalVoltage> syncVolts = new ArrayList<>();
    private static final List<RecordBean> syncRecords = new ArrayList<>();

    public static String getLastMacAddressOrNull(Context context) {
        return PrefsHelper.getInstance(context).getString(MAC_KEY, null);
    }

    public static String getLastMacAddress(Context context) {
        return PrefsHelper.getInstance(context).getString(MAC_KEY, "");
    }

    public static void saveLastMacAddress(Context context, String mac) {
        PrefsHelper.getInstance(context).put(MAC_KEY, mac);
    }

    public static void sendCommand(byte[] cmd, DeviceBean device) {
        logDebug("send " + toHexString(cmd), false);
        device.bleConnection.writeBytes(cmd);
    }

    /**
     * Writes a firmware block (or the connection parameters) to ffc2 of the current device; false
     * once the link is lost.
     */
    public static boolean writeOtaBytes(byte[] data) {
        DeviceBean device = BleService.currentDevice;
        return device != null && device.bleConnection.writeOtaBytes(data);
    }

    /** Waits until the last firmware write is acknowledged; false after timeout ms or with no device. */
    public static boolean waitForWrite(int timeout, DeviceBean device) {
        return device != null && device.bleConnection.waitForWrite(timeout);
    }

    /** Writes the firmware image header to ffc1, if a device is still connected. */
    public static void writeUpgradeBytes(byte[] data, DeviceBean device, Context context) {
        if (device != null) device.bleConnection.writeUpgradeBytes(data);
    }

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    /** Appends a timed line to the logs file; echo also writes it to logcat. */
    public static synchronized void logDebug(String msg, boolean echo) {
        if (echo) Log.d("BatteryBleHelper", msg);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(BMApplication.logPath + Constants.LATEST_LOGS_PATH, true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteLatestLogs() {
        deleteFile(BMApplication.logPath + Constants.LATEST_LOGS_PATH);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Handles one notification of the device. A frame that is short, whose length byte is wrong
     * for it or its type, or whose sum fails is dropped and fails a running sync; an unknown type
     * is dropped.
     */
    public static void parse(byte[] frame, DeviceBean device) {
        logDebug("recv " + toHexString(frame), false);
        // n is -1 when the frame has fewer than 4 bytes, which is no room for start, type, length
        // and sum.
        int n = frame.length > 3 ? frame[2] & 0xFF : -1;
        // The order of the checks keeps every index in range: n first, then the exact length, then
        // the sum at n + 3. For 5A 05 01 01 07 the sum is 05 + 01 + 01 = 07. frame[1] is signed,
        // so types from 0x80 skip the length check and reach default.
        if (n < 0 || frame[0] != 0x5A || frame.length != n + 4 || frame[n + 3] != sum(frame, n)
                || frame[1] > 0 && frame[1] < MIN_LENGTH.length && n < MIN_LENGTH[frame[1]]) {
            logDebug("bad frame", false);
            // Sync packets must arrive complete and in order, so any dropped frame ends a running
            // sync as failed.
            if (syncing) endSync(Constants.GET_HISTORY_VOLT_FAIL);
            return;
        }
        long now = System.currentTimeMillis();
        switch (frame[1]) {
            case 1:
                BleService.bleVersion = frame[3] + "." + frame[4];
                BleService.firmwareFlag = frame[5];
                BleService.sparkingActive = true;
                // INFO starts the first sync by asking for the stored counts. The COUNT answer
                // then opens it.
                workMode = Constants.SYNCHRONIZE_FOR_FIRST;
                sendCommand(Constants.GET_VOLTAGE_COUNT, device);
                break;
            case 2:
                VoltTestResultBean volt = new VoltTestResultBean();
                volt.mac = device.mac;
                volt.testTime = now;
                volt.voltage = volt(frame, 3);
                volt.batteryPower = frame[5] & 0xFF;
                volt.status = frame[6];
                addPoint(now, volt.voltage);
                // A copy, so later readings do not change the curve held by this result.
                volt.buPointList = new ArrayList<>(points);
                lastStatus = volt.status;
                VoltTestDao.getInstance().saveVoltTest(device.mac, volt);
                post(Constants.BATTERY_POWER_TEST_RESULT, volt);
                break;
            case 3:
                crank = new CrankTestResultBean();
                crank.mac = device.mac;
                crank.testTime = now;
                crank.voltage = volt(frame, 3);
                crank.status = frame[5];
                crank.voltageList = new ArrayList<>();
                crankCount = u16(frame, 6);
                break;
            case 4:
                // Each SAMPLES frame must carry the index of the samples stored so far divided by
                // 7: frame 0 at 0, frame 1 at 7. A gap, or SAMPLES with no CRANK, drops the whole
                // cranking.
                if (crank == null || frame[3] != crank.voltageList.size() / 7) {
                    logDebug("crank samples lost", false);
                    crank = null;
                    break;
                }
                // Voltages run from byte 4 up to the sum at n + 3. n = 15 gives 7 of them, and an
                // odd trailing byte is ignored.
                for (int i = 4; i + 2 <= n + 3; i += 2) {
                    crank.voltageList.add(volt(frame, i));
                }
                // The cranking completes once at least the announced count has arrived. Extra
                // voltages in the last frame are kept, and a count of 0 completes on the first
                // SAMPLES.
                if (crank.voltageList.size() >= crankCount) {
                    CrankTestDao.getInstance().save(crank.mac, crank.testTime, crank);
                    crank = null;
                    post(Constants.PARSE_CRANK_DATA_COMPLETE, null);
                }
                break;
            case 5:
                post(Constants.CHARGE_TEST_STEP, frame[3] == 1 ? Constants.FIRST_CHARGE_TEST_REPLY : Constants.CHARGE_TEST_NONE);
                break;
            case 6:
                ChargeTestResultBean charge = new ChargeTestResultBean();
                charge.mac = device.mac;
                charge.testTime = now;
                charge.idleVolt = volt(frame, 3);
                charge.highVolt = volt(frame, 5);
                charge.status = frame[7];
                ChargeTestDao.getInstance().save(device.mac, now, charge);
                post(Constants.CHARGE_TEST_STEP, charge);
                break;
            case 7:
                syncing = true;
                syncMac = device.mac;
                // A VOLTS packet holds two readings. So 5 voltages and 3 records give 3 + 3 = 6
                // packets.
                syncTotal = (u16(frame, 3) + 1) / 2 + u16(frame, 5);
                packetCount = 0;
                syncVolts.clear();
                syncRecords.clear();
                post(Constants.SYNCHRONIZE_START, workMode);
                // With nothing stored the sync ends at once as a success and saves empty lists.
                if (syncTotal == 0) endSync(Constants.SYNCHRONIZE_END);
                break;
            case 8:
            case 9:
                // VOLTS and DRIVE packets outside a sync are ignored.
                if (!syncing) break;
                // Packets must be numbered from 0 with no gap or repeat. Any other number fails
                // the whole sync.
                if (u16(frame, 3) != packetCount) {
                    endSync(Constants.GET_HISTORY_VOLT_FAIL);
                    break;
                }
                // This loop runs only for VOLTS. Each reading takes 6 bytes, so n = 8 holds one
                // and n = 14 holds two.
                for (int i = 5; frame[1] == 8 && i + 6 <= n + 3; i += 6) {
                    HistoricalVoltage voltage = new HistoricalVoltage();
                    voltage.time = time(frame, i);
                    voltage.voltage = volt(frame, i + 4);
                    syncVolts.add(voltage);
                }
                if (frame[1] == 9) {
                    RecordBean record = new RecordBean();
                    record.startTime = time(frame, 5);
                    record.stallTime = time(frame, 9);
                    // Times are in ms and driveTime is in whole minutes: 90 s apart gives 1. A
                    // stall before the start gives a negative value.
                    record.driveTime = (int) ((record.stallTime - record.startTime) / 60000);
                    syncRecords.add(record);
                }
                packetCount++;
                // syncTotal is above 0 here, because a zero total already ended the sync. 3 of 6
                // packets gives 50.
                post(Constants.SYNCHRONIZE_PROGRESS, packetCount * 100 / syncTotal);
                if (packetCount == syncTotal) endSync(Constants.SYNCHRONIZE_END);
                break;
            default:
                logDebug("unknown frame", false);
        }
    }

    /** The link is gone: a running sync fails, the curve and a half-received cranking go. */
    public static void linkLost() {
        // Clearing the curve stops the next link's first reading from being padded with -1 points
        // back to the old one.
        points.clear();
        crank = null;
        if (syncing) endSync(Constants.GET_HISTORY_VOLT_FAIL);
    }

    private static void endSync(int code) {
        syncing = false;
        logDebug("sync end " + code + " mode " + workMode, false);
        // Only a successful sync saves anything. A failed one discards what arrived.
        if (code == Constants.SYNCHRONIZE_END) {
            HistoricalVoltageRepository.getInstance().saveVoltages(syncMac, syncVolts);
            RecordDao.getInstance().saveRecords(syncMac, syncRecords);
        }
        post(code, workMode);
        if (code == Constants.SYNCHRONIZE_END && workMode == Constants.SYNCHRONIZE_FOR_HISTORY) {
            post(Constants.REFRESH_HISTORY_DATA, null);
        }
    }

    private static void addPoint(long t, float v) {
        // A gap over 5 minutes restarts the curve. Otherwise missing seconds are filled with -1: a
        // last point at t and a new one at t + 3000 add t + 1000 and t + 2000. Readings less than
        // 1 s apart get no filler.
        if (!points.isEmpty() && t - points.get(points.size() - 1).t > 300000) points.clear();
        for (long s = points.isEmpty() ? t : points.get(points.size() - 1).t + 1000; s <= t - 1000; s += 1000) {
            points.add(new BUPoint(s, -1));
        }
        points.add(new BUPoint(t, v));
        while (points.size() > 300) points.remove(0);
    }

    private static void post(int code, Object data) {
        EventBus.getDefault().post(new BMMessage<>(code, data));
    }

    /**
     * Sums type, length and payload, not the 0x5A start byte, keeping the low 8 bits.
     */
    private static byte sum(byte[] frame, int n) {
        int s = 0;
        for (int i = 1; i < n + 3; i++) s += frame[i];
        return (byte) s;
    }

    private static int u16(byte[] frame, int i) {
        return (frame[i] & 0xFF) << 8 | frame[i + 1] & 0xFF;
    }

    private static float volt(byte[] frame, int i) {
        // 1234 gives 12.34 V.
        return u16(frame, i) / 100f;
    }

    private static long time(byte[] frame, int i) {
        // The long shift keeps a u32 above 0x7FFFFFFF positive. Seconds become ms: 3600 gives
        // 3,600,000.
        return ((long) u16(frame, i) << 16 | u16(frame, i + 2)) * 1000;
    }
}
