/*
 * Drives one BLE GATT link to a device and passes the platform's GATT callbacks on to a single
 * BleCallback. connect opens a new GATT client or reuses the one it kept. Once connected, services
 * are discovered and notifications are enabled on fff4 of the fff0 service and, when present, on
 * f000ffc1 of the f000ffc0 service, with descriptor writes sent one at a time through a queue. The
 * write methods send no-response writes, and the two upgrade ones raise a writing flag that
 * waitForWrite polls. A disconnect closes the client and resets the notification and queue state.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.battery.util.BatteryBleHelper;
import app.battery.util.LogHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class BleConnection extends BluetoothGattCallback {

    /**
     * Set true on STATE_CONNECTED and false on STATE_DISCONNECTED; each of the three write methods
     * refuses to send while it is false.
     */
    private boolean connected;
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The GATT client kept between calls; it is cleared by close, and on disconnect only when the
     * disconnected client is this same one.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Address of the last newly created connection; connect compares against it to decide whether
     * the kept client can be reconnected.
     */
    private String bluetoothDeviceAddress;

    /**
     * Caches the BluetoothManager across calls but fetches the adapter every time; returns false,
     * with a log, when either is unavailable, and connect then stops.
     */
    private boolean initialize() {

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogHelper.log(3, "BleClass", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogHelper.log(3, "BleClass", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Any exception from close, including the one when no client is kept, is caught and only
     * printed.
     */
    public void close() {
        try {
            bluetoothGatt.close();
            bluetoothGatt = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the adapter, the kept client or the characteristic is missing, which
     * covers a service that lacks the characteristic. It registers on the kept client, not on the
     * GATT passed to the calling callback.
     */
    private void enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (bluetoothAdapter == null || bluetoothGatt == null || characteristic == null) {
            LogHelper.log(2, "BleClass", "BluetoothAdapter not initialized+1");
            return;
        }
        LogHelper.log(0, "BleClass", "setCharacteristicNotify-设置通知的uuid：" + characteristic.getUuid().toString());
        // Descriptors are written only if local notification registration succeeded. Every
        // descriptor of the characteristic gets the enable-notification value, one write at a time.
        if (bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
            if (descriptorList != null && descriptorList.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptorList) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    descriptorWrites.add(descriptor);
                    // Sends only when the descriptor just added is alone in the queue, meaning no
                    // write is in flight; e.g. two descriptors and an empty queue: the first goes
                    // out at once, the second waits for onDescriptorWrite.
                    if (descriptorWrites.size() == 1) {
                        writeNextDescriptor(bluetoothGatt);
                    }
                }
            }
        }
    }

    /**
     * GATT takes one pending operation: the head of descriptorWrites is the write in flight, and
     * the next one goes out when onDescriptorWrite reports it done. A refused write is dropped.
     */
    private final Queue<BluetoothGattDescriptor> descriptorWrites = new LinkedList<>();

    /**
     * Drops refused writes until one is accepted, which stays at the head as the write in flight,
     * or until the queue is empty.
     */
    private void writeNextDescriptor(BluetoothGatt gatt) {
        while (!descriptorWrites.isEmpty() && !gatt.writeDescriptor(descriptorWrites.peek())) {
            descriptorWrites.poll();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // Removes the finished head whatever the status, so a failed write does not stall the
        // queue, then sends the next.
        descriptorWrites.poll();
        writeNextDescriptor(gatt);
    }

    /**
     * Whether fff4 notification setup has run for this connection; onCharacteristicRead uses it to
     * run the setup at most once, and a disconnect resets it.
     */
    private boolean notifyEnabled;

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // f000ffc1 is the characteristic writeUpgradeBytes writes to; its notifications go to
        // onUpgradeData and clear writing so waitForWrite stops. Every other characteristic goes
        // to onCharacteristicNotify.
        if (characteristic.getUuid().equals(UUID.fromString("f000ffc1-0451-4000-b000-000000000000"))) {
            if (callback != null) {
                callback.onUpgradeData(gatt, characteristic);
            }
            writing = false;
        } else {
            if (callback != null) {
                callback.onCharacteristicNotify(gatt, characteristic);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Any read completion, while setup has not run, enables fff4 notifications if the fff0
        // service is known; without that service the flag stays false and a later read tries
        // again.
        if (!notifyEnabled) {
            BluetoothGattService service = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if (service != null) {
                BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"));
                enableNotification(notifyCharacteristic, true);
                notifyEnabled = true;
            }
        }
    }

    /**
     * Status in onConnectionChanged is the raw BluetoothProfile state from
     * onConnectionStateChange, or 100 or -99 from onServicesDiscovered.
     */
    public interface BleCallback {
        void onConnectionChanged(int status, String address);

        void onUpgradeData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    /**
     * Raised by writeUpgradeBytes and writeOtaBytes and cleared from GATT callbacks while another
     * thread polls it in waitForWrite, hence volatile.
     */
    private volatile boolean writing = false;

    // polls every 10 ms while a write is pending; false when the timeout runs out
    public boolean waitForWrite(int timeout) {
        // Example: timeout 100 gives count 10, so at most 9 sleeps. If writing is already clear at
        // the first check, the result is true with count 9; if it never clears, count reaches 0
        // and the result is false. A timeout of 10 or less returns false without checking writing.
        int count = timeout / 10;
        while (--count > 0 && writing) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is only printed and the wait continues.
                e.printStackTrace();
            }
        }
        return count > 0;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Clears the pending flag for any completed characteristic write, whatever its status.
        writing = false;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Discovery is only requested here; its result arrives later in onServicesDiscovered.
            gatt.discoverServices();
            connected = true;
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // On disconnect the GATT passed in is closed and no longer kept. Notifications are
            // marked off so the next connection enables them again.
            connected = false;
            gatt.close();
            // A client replaced by a newer connect still reaches here when its own disconnect
            // arrives; the identity check keeps that from wiping the newer client and its queued
            // descriptor writes.
            if (gatt == bluetoothGatt) {
                bluetoothGatt = null;
                descriptorWrites.clear();
            }
            notifyEnabled = false;
        }
        if (callback != null) {
            // Runs for every state change, with newState passed through unchanged.
            callback.onConnectionChanged(newState, gatt.getDevice().getAddress());
        }
    }

    /**
     * Writes to fff3 of the fff0 service and returns whether the platform accepted it. It returns
     * false when no client is kept, the service or characteristic is missing, or the link is down.
     * It leaves writing untouched, so waitForWrite does not track these writes.
     */
    public boolean writeBytes(byte[] data) {
        if (bluetoothGatt != null) {
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if (null == service) {
                LogHelper.log(3, "BleClass", "writeByte: 蓝牙服务为空-----");
                return false;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"));
            if ((!connected) ||
                    (null == characteristic) ||
                    (bluetoothGatt == null)) {
                LogHelper.log(3, "BleClass", "writeByte: 发送蓝牙指令失败-------------");
                return false;
            }
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(data);
            return bluetoothGatt.writeCharacteristic(characteristic);
        }
        return false;
    }

    /**
     * Does nothing once the link has dropped and the GATT client is no longer kept. The send result
     * is only logged.
     */
    public void writeUpgradeBytes(byte[] data) {
        // Null-safe lookup: with no kept client, the service is treated as missing.
        BluetoothGattService service = bluetoothGatt == null ? null : bluetoothGatt.getService(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"));
        if (null == service) {
            LogHelper.log(0, "BleClass", "hUWriteByte: 升级的蓝牙服务为空-------");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("f000ffc1-0451-4000-b000-000000000000"));
        if ((!connected) ||
                (null == characteristic) ||
                (bluetoothGatt == null)) {
            LogHelper.log(3, "BleClass", "hUWriteByte: 发送升级指令失败--------");
            return;
        }
        // Raised before the send, so an f000ffc1 notification that arrives quickly cannot clear it
        // before it is set.
        writing = true;
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(data);
        boolean send = bluetoothGatt.writeCharacteristic(characteristic);
        LogHelper.log(0, "BleClass", "hUWriteByte: 发送升级指令成功：" + send + " " + BatteryBleHelper.toHexString(data) + "-" + characteristic.getUuid().toString());
    }

    /**
     * Like writeUpgradeBytes, but on f000ffc2 and returning the send result. Only
     * onCharacteristicWrite clears the flag here, since notifications from f000ffc2 go to
     * onCharacteristicNotify.
     */
    public boolean writeOtaBytes(byte[] data) {
        BluetoothGattService service = bluetoothGatt == null ? null : bluetoothGatt.getService(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"));
        if (null == service) {
            LogHelper.log(0, "BleClass", "oadWriteByte: 蓝牙升级服务为空----------");
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("f000ffc2-0451-4000-b000-000000000000"));
        if ((!connected) ||
                (null == characteristic) ||
                (bluetoothGatt == null)) {
            LogHelper.log(3, "BleClass", "oadWriteByte: 发送蓝牙升级指令失败--------");
            return false;
        }
        writing = true;
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(data);
        boolean success = bluetoothGatt.writeCharacteristic(characteristic);
        LogHelper.log(0, "BleClass", "oadWriteByte: 发送蓝牙升级指令成功：" + success);
        return success;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The upgrade characteristic is queued first, so the fff4 descriptor writes wait
            // behind its writes in descriptorWrites.
            BluetoothGattService upgradeService = gatt.getService(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"));
            if (upgradeService != null) {
                BluetoothGattCharacteristic notifyCharacteristic = upgradeService.getCharacteristic(UUID.fromString("f000ffc1-0451-4000-b000-000000000000"));
                enableNotification(notifyCharacteristic, true);
            }
            BluetoothGattService service = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if (service != null) {
                BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"));
                enableNotification(notifyCharacteristic, true);
                notifyEnabled = true;
                // Reports 100 once fff4 notifications have been requested, and -99 when the fff0
                // service is absent.
                if (callback != null) {
                    callback.onConnectionChanged(100, gatt.getDevice().getAddress());
                }
            } else {
                if (callback != null) {
                    callback.onConnectionChanged(-99, gatt.getDevice().getAddress());
                }
            }
        } else {
            // A failed discovery is only logged: no callback runs and notifications stay off.
            LogHelper.log(2, "BleClass", "onServicesDiscovered: " + status);
        }
    }

    private BleCallback callback;

    public void connect(String address) {
        // Only requests a disconnect of any kept client; its close happens later in
        // onConnectionStateChange.
        disconnect();
        if (!initialize()) {
            return;
        }
        if (address == null) {
            LogHelper.log(2, "BleClass", "BluetoothAdapter not initialized or unspecified address.");
            return;
        }
        // Same address and a kept GATT that is not connected: reconnect it instead of creating a
        // new client. A connected one has its disconnect pending, which closes it on arrival.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress) && bluetoothGatt != null && !connected) {
            LogHelper.log(0, "BleClass", "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()){
                LogHelper.log(3, "BleClass", "true");
            }else{
                LogHelper.log(3, "BleClass", "false");
            }
            return;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogHelper.log(2, "BleClass", "Device not found.  Unable to connect.");
            return;
        }
        // Direct connection (autoConnect false); this object receives every callback for the new
        // client.
        bluetoothGatt = device.connectGatt(context, false, this);
        LogHelper.log(0, "BleClass", "Trying to create a new connection.");
        // Recorded only after a client was created, so a failed device lookup keeps the previous
        // address.
        bluetoothDeviceAddress = address;
    }

    /**
     * Only requests the disconnect; close and state reset follow in onConnectionStateChange.
     * Nothing is sent before a successful initialize, because the adapter is null until then.
     */
    public void disconnect() {
        if (bluetoothGatt != null && bluetoothAdapter != null) {
            bluetoothGatt.disconnect();
            LogHelper.log(0, "BleClass", "disConnect: 断开蓝牙连接--------");
        } else {
            LogHelper.log(2, "BleClass", "BluetoothAdapter not initialized");
        }
    }

    public BleConnection(Context context) {
        // Kept for the system service lookup in initialize and for connectGatt.
        this.context = context;
    }

    /**
     * May be set or replaced at any time; each callback site checks it for null.
     */
    public void setCallback(BleCallback callback) {
        this.callback = callback;
    }

}
