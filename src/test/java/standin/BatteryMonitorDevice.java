package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the battery monitor, the Bluetooth LE device the app reads. It plays the device
 * through Robolectric's Bluetooth shadows, so it is test code (it needs Robolectric, which the
 * app's own code must not). Its answers are computed from the state its caller sets.
 * <p>
 * Advert, once a second to every running scan: flags; an iBeacon record whose major is
 * power % &lt;&lt; 4 | status and whose minor is the last cranking's lowest voltage in 0.1 V &lt;&lt; 4 |
 * crank status (0001 before any); then the name and service fff0.
 * GATT: service fff0 with fff3 (write) and fff4 (notify); service f000ffc0 with ffc1 (notify,
 * write) and ffc2 (write). Every write is acknowledged.
 * <p>
 * Notifications on fff4 are frames {@code 5A type n payload[n] sum}, sum = (type + n + payload)
 * &amp; 0xFF, big-endian, voltages u16 in 0.01 V, times u32 in seconds (the parser and its table are
 * in app.battery.util.BatteryBleHelper). Commands written to fff3:
 * <pre>
 * E6 01  01 INFO (version 1.2, flag 1), then 02 LIVE (voltage, power, status) every second
 * E1     05 STEP: 1 and the idle voltage taken when the engine runs, else 0
 * E2     06 CHARGE: idle voltage, rev voltage, status 1 ok, 2 below 13.5 V, 3 above 14.7 V
 * E7 01  07 COUNT (stored voltages, drive records), then packets 0, 1, ...: 08 VOLTS with two
 *        stored voltages each, then 09 DRIVE with one drive record each
 * </pre>
 * {@link #crank} sends 03 CRANK (lowest voltage, status 1 ok / 2 below 9.6 V, sample count) and
 * 04 SAMPLES (frame index, up to 7 voltages) by itself. Status: 4 engine running, else 1 from
 * 12.4 V, 2 from 12.0 V, 3 below; power % runs linearly from 11.8 V (0) to 12.7 V (100).
 */
public class BatteryMonitorDevice {

    private static final String BASE = "-0000-1000-8000-00805f9b34fb";
    private static final String OAD = "-0451-4000-b000-000000000000";

    public final String name;
    public final String mac;
    public float voltage = 12.6f;
    public boolean engineRunning;
    /** The voltage at high engine speed, taken by E2. */
    public float revVoltage = 14.2f;
    public int rssi = -60;
    /** The number of a history packet that is lost on its way, -1 for none. */
    public int dropPacket = -1;

    private final List<long[]> history = new ArrayList<>();
    private final List<long[]> drives = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService fff0 = service("0000fff0" + BASE);
    private final BluetoothGattService oad = service("f000ffc0" + OAD);
    private final BluetoothGattCharacteristic fff3 = characteristic(fff0, "0000fff3" + BASE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
    private final BluetoothGattCharacteristic fff4 = characteristic(fff0, "0000fff4" + BASE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic ffc1 = characteristic(oad, "f000ffc1" + OAD, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private Link link;
    private boolean live;
    private float idleVoltage;
    private float crankLowest = -1;
    private int crankStatus;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advertise();
            if (live) send(2, buffer().putShort(volts(voltage)).put((byte) power()).put((byte) status()));
            handler.postDelayed(this, 1000);
        }
    };

    public BatteryMonitorDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
        characteristic(oad, "f000ffc2" + OAD, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
    }

    /** Switches the device on: it advertises and takes connections. */
    public BatteryMonitorDevice start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this::accept);
        handler.post(tick);
        return this;
    }

    /** Switches the device off: the link drops and the adverts stop. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (link != null) shadowOf(link.gatt).notifyDisconnection(mac);
    }

    public void addHistory(long time, float volts) {
        history.add(new long[]{time, volts(volts)});
    }

    public void addDrive(long start, long stall) {
        drives.add(new long[]{start, stall});
    }

    /** The engine was cranked: reports the cranking with these voltage samples. */
    public void crank(float... samples) {
        float lowest = samples[0];
        for (float sample : samples) lowest = Math.min(lowest, sample);
        crankLowest = lowest;
        crankStatus = lowest < 9.6f ? 2 : 1;
        send(3, buffer().putShort(volts(lowest)).put((byte) crankStatus).putShort((short) samples.length));
        for (int i = 0; i < samples.length; i += 7) {
            ByteBuffer frame = buffer().put((byte) (i / 7));
            for (int j = i; j < Math.min(i + 7, samples.length); j++) frame.putShort(volts(samples[j]));
            send(4, frame);
        }
    }

    public int power() {
        return Math.max(0, Math.min(100, Math.round((voltage - 11.8f) * 100 / 0.9f)));
    }

    public int status() {
        return engineRunning ? 4 : voltage >= 12.4f ? 1 : voltage >= 12.0f ? 2 : 3;
    }

    /** Sends one advert to every running scan. */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) return;
        int major = power() << 4 | status();
        int minor = crankLowest < 0 ? 1 : Math.round(crankLowest * 10) << 4 | crankStatus;
        UUID uuid = UUID.nameUUIDFromBytes(mac.getBytes());
        ByteBuffer record = ByteBuffer.allocate(36 + name.length())
                .put(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59)
                .put((byte) (name.length() + 1)).put((byte) 9).put(name.getBytes())
                .put(new byte[]{3, 3, (byte) 0xF0, (byte) 0xFF});
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(record.array()), rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(fff0);
        shadow.addDiscoverableService(oad);
        shadow.allowCharacteristicNotification(fff4);
        shadow.allowCharacteristicNotification(ffc1);
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback()));
        handler.post(() -> shadow.notifyConnection(mac));
    }

    private void command(byte[] c) {
        switch (c[0] & 0xFF) {
            case 0xE6:
                send(1, buffer().put((byte) 1).put((byte) 2).put((byte) 1));
                live = true;
                break;
            case 0xE1:
                idleVoltage = voltage;
                send(5, buffer().put((byte) (engineRunning ? 1 : 0)));
                break;
            case 0xE2:
                int status = revVoltage < 13.5f ? 2 : revVoltage > 14.7f ? 3 : 1;
                send(6, buffer().putShort(volts(idleVoltage)).putShort(volts(revVoltage)).put((byte) status));
                break;
            case 0xE7:
                send(7, buffer().putShort((short) history.size()).putShort((short) drives.size()));
                int packet = 0;
                for (int i = 0; i < history.size(); i += 2, packet++) {
                    ByteBuffer frame = buffer().putShort((short) packet);
                    for (long[] h : history.subList(i, Math.min(i + 2, history.size()))) {
                        frame.putInt((int) (h[0] / 1000)).putShort((short) h[1]);
                    }
                    if (packet != dropPacket) send(8, frame);
                }
                for (long[] d : drives) {
                    ByteBuffer frame = buffer().putShort((short) packet).putInt((int) (d[0] / 1000)).putInt((int) (d[1] / 1000));
                    if (packet++ != dropPacket) send(9, frame);
                }
                break;
        }
    }

    /** Notifies a frame on fff4, later, if the link is up and the app asked for notifications. */
    private void send(int type, ByteBuffer payload) {
        byte[] frame = new byte[payload.position() + 4];
        frame[0] = 0x5A;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.position();
        System.arraycopy(payload.array(), 0, frame, 3, payload.position());
        for (int i = 1; i < frame.length - 1; i++) frame[frame.length - 1] += frame[i];
        handler.post(() -> {
            if (link != null && link.notifying) {
                fff4.setValue(frame);
                link.app.onCharacteristicChanged(link.gatt, fff4);
            }
        });
    }

    private static ByteBuffer buffer() {
        return ByteBuffer.allocate(15);
    }

    private static short volts(float v) {
        return (short) Math.round(v * 100);
    }

    private static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902" + BASE), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    /** One connection: passes the shadow's callbacks on to the app and plays the device's side. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            link = state == BluetoothProfile.STATE_CONNECTED ? this : null;
            live &= link != null;
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic() == fff4) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (c == fff3) command(c.getValue());
        }
    }
}
