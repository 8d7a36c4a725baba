package com.brarelix.eGeeProMaskApp;

/**
 * Implementers receive device state changes; the connection state arrives as an int, not a
 * boolean.
 */
public interface BLE_UpdateListener {
    /**
     * This interface is used to update the device status to the main activity and all the fragments/other activities.
     */
    void onLEDChange(int currentMode);
    void onSensorChange(int temp, int humidity);
    void onVolumeChange(int currentVolume);
    void onSettingsChange(int lightFrequency,int lightMode);

    void onBLE_statusChange(int isConnected);
    void onBatteryStatusChange(int battery,boolean powerStatus, int isUsbDetected, int isCharging);
    void onBlinkModeChange(int currentMode);
    void onBluetoothDisabled(boolean isAvailable);
}
