/*
 * Owns the single GATT connection and turns numeric requests from the screens into queued
 * characteristic reads and writes. Screens set Ble_Mode; modeLoop, posted every 100 ms on the main
 * thread, moves it into Ble_ReplyMode. carryOut then queues the GATT steps for that mode in
 * pendingSteps. Each GATT callback is reposted to the main thread, passes the value to received
 * and runs the next step, so only one GATT operation is outstanding at a time. When the queue
 * empties, Ble_ReplyMode returns to 0 and the next mode may start.
 */
package com.brarelix.eGeeProMaskApp;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.UUID;

/**
 * Keeps the GATT connection to the mask chosen on the pairing screen. The screens request work by
 * setting a mode number in Ble_Mode; a loop on the main thread takes each mode once, sets Ble_Mode
 * back to 0 and keeps the mode in Ble_ReplyMode until the mask's last answer for it is in. Every
 * answer is stored in GlobalInstance first, then reported to both listener slots.
 */
public class BLEService extends Service {
    /**
     * Holds one request only: a mode set while another is still being answered waits here, and a
     * second request before it is picked up replaces the first.
     */
    public static int Ble_Mode = 0;
    public static int Ble_ReplyMode = 0;
    /**
     * Two listener slots let two screens receive reports at once; report skips the second when
     * both hold the same object, so it is not called twice.
     */
    static BLE_UpdateListener bleUpdateListener, bleUpdateListener2;

    //The mask's one GATT service, with one characteristic per value.
    public static final UUID SERVICE_UUID = UUID.fromString("5a1e0001-3c8b-4d6e-9f21-7b0c4d2e8a10");
    public static final UUID FIRMWARE_UUID = UUID.fromString("5a1e0002-3c8b-4d6e-9f21-7b0c4d2e8a10");
    public static final UUID SENSOR_UUID = UUID.fromString("5a1e0003-3c8b-4d6e-9f21-7b0c4d2e8a10");
    public static final UUID BATTERY_UUID = UUID.fromString("5a1e0004-3c8b-4d6e-9f21-7b0c4d2e8a10");
    public static final UUID VOLUME_UUID = UUID.fromString("5a1e0005-3c8b-4d6e-9f21-7b0c4d2e8a10");
    public static final UUID LED_UUID = UUID.fromString("5a1e0006-3c8b-4d6e-9f21-7b0c4d2e8a10");
    public static final UUID LIGHT_EFFECT_UUID = UUID.fromString("5a1e0007-3c8b-4d6e-9f21-7b0c4d2e8a10");
    public static final UUID COMMAND_UUID = UUID.fromString("5a1e0008-3c8b-4d6e-9f21-7b0c4d2e8a10");
    public static final byte COMMAND_POWER_OFF = 1, COMMAND_BLUETOOTH_OFF = 2;
    /**
     * Milliseconds between modeLoop passes, so a request set in Ble_Mode is picked up within about
     * 100 ms.
     */
    private static final int LOOP_PERIOD = 100;

    /**
     * Bound to the main looper, so modeLoop, the reposted GATT callbacks and the listener reports
     * all run on one thread and never touch the queue or the statics concurrently.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    //The GATT reads and writes of the mode in Ble_ReplyMode that are still to be sent, one at a time.
    private final ArrayDeque<Runnable> pendingSteps = new ArrayDeque<>();
    private final GlobalInstance globalInstance = GlobalInstance.getInstance();
    private BluetoothGatt bluetoothGatt;
    private boolean isConnected = false;
    /**
     * onCharacteristicWrite does not carry the written bytes, so the value of the one write in
     * flight is kept here for received.
     */
    private byte[] writtenValue;

    public static void setBLE_updateListener(BLE_UpdateListener listener) {
        bleUpdateListener = listener;
    }

    public static void setBLE_updateListener2(BLE_UpdateListener listener) {
        bleUpdateListener2 = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The loop starts once per service instance and runs until onDestroy removes it.
        mHandler.post(modeLoop);
    }

    //Each start connects to the mask in DeviceDetails, closing any earlier connection.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated startService reconnects to whatever DeviceDetails now holds, dropping the old
        // GATT, its queued steps and any unfinished reply mode.
        closeConnection();
        // Discards a request left from the previous connection so it is not applied to the new
        // mask.
        Ble_Mode = 0;
        setConnectionState(BluetoothProfile.STATE_CONNECTING);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothGatt = bluetoothManager.getAdapter().getRemoteDevice(DeviceDetails.getInstance().getAddress())
                .connectGatt(this, false, gattCallback);
        // With START_NOT_STICKY the system does not recreate the service after killing it; a new
        // startService from the pairing screen is needed to connect again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(modeLoop);
        closeConnection();
        super.onDestroy();
    }

    Runnable modeLoop = new Runnable() {
        @Override
        public void run() {
            // A new mode is taken only when the previous one has finished, which keeps its GATT
            // steps from mixing with another mode's in pendingSteps.
            if (Ble_Mode != 0 && Ble_ReplyMode == 0) {
                int mode = Ble_Mode;
                // Cleared before the connection check, so a request made while disconnected is
                // consumed and dropped rather than held until a mask connects.
                Ble_Mode = 0;
                // A mode asked for while no mask is connected has nothing to act on.
                if (isConnected) {
                    Ble_ReplyMode = mode;
                    carryOut(mode);
                }
            }
            // Reposts itself unconditionally, so the loop keeps running even when no mode is
            // waiting.
            mHandler.postDelayed(this, LOOP_PERIOD);
        }
    };

    private void carryOut(int mode) {
        switch (mode) {
            // Reads are only queued here; the shared nextStep call after the switch sends the
            // first one.
            case 7:
                read(VOLUME_UUID);
                read(LED_UUID);
                read(LIGHT_EFFECT_UUID);
                break;
            case 120:
                read(SENSOR_UUID);
                read(BATTERY_UUID);
                break;
            case 4:
                read(BATTERY_UUID);
                break;
            case 119:
                write(VOLUME_UUID, (byte) globalInstance.getUpdateVolume());
                break;
            case 118:
                writeLED();
                break;
            case 9:
                writeLightEffect();
                break;
            // Forcing update LED to 0 makes writeLED switch the light off with its colour kept;
            // the effect is written after that. The controller test expects this before blinking
            // starts.
            case 11:
                globalInstance.setUpdateLED(0);
                writeLED();
                writeLightEffect();
                break;
            // Light mode 0 is written first and then the LED. In the controller test this leaves
            // the effect at 0 and the light back on.
            case 13:
                globalInstance.setLightMode(0);
                writeLightEffect();
                writeLED();
                break;
            case 15:
                write(COMMAND_UUID, COMMAND_BLUETOOTH_OFF);
                break;
            case 113:
                write(COMMAND_UUID, COMMAND_POWER_OFF);
                break;
            // Returns before nextStep, so Ble_ReplyMode stays set and blocks new modes until the
            // disconnect callback's closeConnection resets it.
            case 188:
                bluetoothGatt.disconnect();
                return;
        }
        // An unknown mode queues nothing, so nextStep finds the queue empty and clears
        // Ble_ReplyMode at once.
        nextStep();
    }

    //An update LED of 0 switches the light off and keeps its colour.
    private void writeLED() {
        int updateLED = globalInstance.getUpdateLED();
        // The second byte is the on flag. With current LED 1 and update LED 0 this writes (1, 0),
        // which is the value the controller test reads after switching the light off.
        if (updateLED == 0) write(LED_UUID, (byte) globalInstance.getCurrentLED(), (byte) 0);
        else write(LED_UUID, (byte) updateLED, (byte) 1);
    }

    private void writeLightEffect() {
        int period = globalInstance.getLightFrequency();
        // Mode byte, then the period low byte first. A period of 1000 is 0x03E8, so the bytes are
        // (mode, 0xE8, 0x03), the layout that received reads back with getShort in little endian.
        write(LIGHT_EFFECT_UUID, (byte) globalInstance.getLightMode(), (byte) period, (byte) (period >> 8));
    }

    private void read(UUID uuid) {
        // The characteristic is looked up when the step runs, not when it is queued, so the
        // current bluetoothGatt is used.
        pendingSteps.add(() -> bluetoothGatt.readCharacteristic(characteristic(uuid)));
    }

    private void write(UUID uuid, byte... value) {
        pendingSteps.add(() -> {
            // Set just before the write is sent; since steps run one at a time, it still holds
            // this write's value when the write callback arrives.
            writtenValue = value;
            bluetoothGatt.writeCharacteristic(characteristic(uuid), value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        });
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        return bluetoothGatt.getService(SERVICE_UUID).getCharacteristic(uuid);
    }

    private void nextStep() {
        // Emptying the queue is what finishes a mode: Ble_ReplyMode is reset only here, in
        // closeConnection, or never for mode 188.
        if (pendingSteps.isEmpty()) Ble_ReplyMode = 0;
        else pendingSteps.poll().run();
    }

    /**
     * Stores a value the mask answered with, or accepted, and reports it. Reads and writes of the
     * same characteristic carry the same layout, little endian.
     */
    private void received(UUID uuid, byte[] value) {
        // Multi-byte fields are little endian. The sensor bytes 0x10, 0x0A read as the short
        // 0x0A10 = 2576.
        ByteBuffer data = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        if (FIRMWARE_UUID.equals(uuid)) {
            globalInstance.setFirmwareVersion(new String(value, StandardCharsets.UTF_8));
            isConnected = true;
            setConnectionState(BluetoothProfile.STATE_CONNECTED);
        } else if (SENSOR_UUID.equals(uuid)) {
            // Temperature keeps the sign of the short, while humidity is masked to 0..65535.
            // Example: 0x88, 0x13 gives 5000.
            int temperature = data.getShort();
            int humidity = data.getShort() & 0xFFFF;
            globalInstance.setTemperature(temperature);
            globalInstance.setHumidity(humidity);
            report(listener -> listener.onSensorChange(temperature, humidity));
        } else if (BATTERY_UUID.equals(uuid)) {
            int level = data.get(), charging = data.get(), usb = data.get();
            int secondsUntilFull = data.getShort() & 0xFFFF;
            globalInstance.setBattery_level(level);
            globalInstance.setUSB_Detected(usb == 1);
            report(listener -> listener.onBatteryStatusChange(level, charging == 1, secondsUntilFull, usb));
        } else if (VOLUME_UUID.equals(uuid)) {
            // value[0] is a signed Java byte, so a raw level above 127 would come out negative.
            globalInstance.setCurrentVolume(value[0]);
            report(listener -> listener.onVolumeChange(value[0]));
        } else if (LED_UUID.equals(uuid)) {
            int colour = value[0];
            // A colour with flag 0 is stored as the current LED but reported as 0, so screens show
            // the light as off while the colour is kept for switching it on again.
            int shown = value[1] == 1 ? colour : 0;
            globalInstance.setCurrentLED(colour);
            globalInstance.setUpdateLED(shown);
            report(listener -> listener.onLEDChange(shown));
        } else if (LIGHT_EFFECT_UUID.equals(uuid)) {
            int mode = data.get();
            int period = data.getShort() & 0xFFFF;
            globalInstance.setLightMode(mode);
            globalInstance.setLightFrequency(period);
            report(listener -> listener.onSettingsChange(period, mode));
            report(listener -> listener.onBlinkModeChange(mode));
        } else if (COMMAND_UUID.equals(uuid) && value[0] == COMMAND_BLUETOOTH_OFF) {
            report(listener -> listener.onBluetoothDisabled(true));
        }
    }

    private void setConnectionState(int state) {
        globalInstance.setBLEConnectionState(state);
        report(listener -> listener.onBLE_statusChange(state));
    }

    private interface Report {
        void to(BLE_UpdateListener listener);
    }

    private void report(Report report) {
        if (bleUpdateListener != null) report.to(bleUpdateListener);
        // Both slots are reported in the same call, first slot first.
        if (bleUpdateListener2 != null && bleUpdateListener2 != bleUpdateListener) report.to(bleUpdateListener2);
    }

    private void closeConnection() {
        if (bluetoothGatt != null) bluetoothGatt.close();
        bluetoothGatt = null;
        isConnected = false;
        // Clearing the queue and the reply mode lets a new connection start modes without waiting
        // on steps the old one will never answer.
        pendingSteps.clear();
        Ble_ReplyMode = 0;
    }

    //The GATT callbacks come on a binder thread: each is handed to the main thread.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mHandler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Services are discovered before any read, because characteristic() needs
                    // getService to find SERVICE_UUID.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    closeConnection();
                    setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(() -> {
                // The firmware read is the first step after discovery. Until it arrives
                // isConnected stays false, so modeLoop drops every requested mode.
                read(FIRMWARE_UUID);
                nextStep();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            mHandler.post(() -> {
                received(characteristic.getUuid(), value);
                nextStep();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(() -> {
                // The stored written value is passed as if read, so a successful write updates
                // GlobalInstance and the listeners the same way a read does.
                received(characteristic.getUuid(), writtenValue);
                nextStep();
            });
        }
    };
}
