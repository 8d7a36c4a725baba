/*
 * Stand-in for the mask, a Bluetooth LE device that is not rebuilt: under Robolectric the phone's
 * radio is Robolectric's Bluetooth shadows. It puts one mask in range, a scan result with its name
 * and a GATT server with the service that BLEService talks to. The characteristic values are the
 * mask's state and keep what is written to them; power off (command 1) drops the connection.
 */
package com.brarelix.eGeeProMaskApp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MaskStandIn {
    public static final String ADDRESS = "0C:1A:2B:3C:4D:5E";
    public static final String NAME = "Face Mask 5E";
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;

    private final BluetoothGattService service =
            new BluetoothGattService(BLEService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private BluetoothGatt connection;

    /** Puts the mask in range of the phone's Bluetooth adapter, which must be on. */
    public MaskStandIn(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        add(BLEService.FIRMWARE_UUID, READ, "2.1.0".getBytes(StandardCharsets.UTF_8));
        // 25.34 °C and 45.67 % in hundredths, little endian.
        add(BLEService.SENSOR_UUID, READ, bytes(0xE6, 0x09, 0xD7, 0x11));
        // Level 4, charging, no USB, 150 s until full.
        add(BLEService.BATTERY_UUID, READ, bytes(4, 1, 0, 150, 0));
        add(BLEService.VOLUME_UUID, READ | WRITE, bytes(2));
        // Green, lit.
        add(BLEService.LED_UUID, READ | WRITE, bytes(1, 1));
        // No effect, 1000 ms.
        add(BLEService.LIGHT_EFFECT_UUID, READ | WRITE, bytes(0, 0xE8, 0x03));
        add(BLEService.COMMAND_UUID, WRITE, bytes(0));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    public static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }

    private void add(UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
    }

    public byte[] value(UUID uuid) {
        return service.getCharacteristic(uuid).getValue();
    }

    public void setValue(UUID uuid, byte[] value) {
        service.getCharacteristic(uuid).setValue(value);
    }

    public boolean isConnected() {
        return connection != null && shadowOf(connection).isConnected();
    }

    /** The mask goes out of range. */
    public void dropConnection() {
        shadowOf(connection).notifyDisconnection(ADDRESS);
    }

    private void accept(BluetoothGatt gatt) {
        connection = gatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(g, c, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(BLEService.COMMAND_UUID) && c.getValue()[0] == BLEService.COMMAND_POWER_OFF) {
                    dropConnection();
                }
            }
        });
        shadowGatt.addDiscoverableService(service);
        shadowGatt.notifyConnection(ADDRESS);
    }
}
