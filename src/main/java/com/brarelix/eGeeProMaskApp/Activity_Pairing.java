/*
 * Finds nearby BLE devices and starts BLEService on the one the user taps. On creation it checks
 * the runtime permissions, then asks for Bluetooth to be enabled, and only then scans for five
 * seconds, listing each named device once. A tap stops the scan and records the device in
 * DeviceDetails and GlobalInstance. It then registers this screen as the service's first listener
 * and starts the service. Of the listener callbacks only onBLE_statusChange is used: a connected
 * report opens the controller, a disconnect shows the rescan button.
 */
package com.brarelix.eGeeProMaskApp;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class Activity_Pairing extends AppCompatActivity implements BLE_UpdateListener {
    /**This screen finds the masks in range, connects the chosen one and opens the controller.*/
    private static final int REQUEST_PERMISSIONS = 1, REQUEST_ENABLE_BT = 2;
    /**
     * In milliseconds; scanMasks posts task_stopScan after this delay, so each scan lasts five
     * seconds unless a tap ends it sooner.
     */
    private static final long SCAN_PERIOD = 5000;
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION};

    BluetoothAdapter bluetoothAdapter;
    BluetoothLeScanner bluetoothLeScanner;
    /**
     * Kept in step with adapter_masks: both are cleared together and appended together, so a list
     * position indexes the same device in maskList.
     */
    List<BluetoothDevice> maskList = new ArrayList<>();
    ArrayAdapter<String> adapter_masks;
    TextView tv_scanStatus;
    Button btn_scan;
    Handler mHandler;
    GlobalInstance globalInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing);
        getSupportActionBar().setTitle(R.string.select_mask);
        globalInstance = GlobalInstance.getInstance();
        mHandler = new Handler();
        tv_scanStatus = findViewById(R.id.tv_scanStatus);
        btn_scan = findViewById(R.id.btn_scan);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPageAdapter(this));

        adapter_masks = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lv_masks = findViewById(R.id.lv_masks);
        lv_masks.setAdapter(adapter_masks);
        // The tapped row's position is used directly as an index into maskList, which relies on
        // the two lists staying parallel.
        lv_masks.setOnItemClickListener((parent, view, position, id) -> connect(maskList.get(position)));

        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        startScanning();
    }

    //Asks for what scanning needs first: the permissions, then Bluetooth switched on.
    private void startScanning() {
        // One missing permission is enough to request the whole set; the result comes back through
        // onRequestPermissionsResult, which calls this method again.
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
                return;
            }
        }
        // Runs only once every permission is granted; the enable request's answer arrives in
        // onActivityResult, which starts the scan itself.
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        scanMasks();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial stops the flow and shows the rescan button; all granted re-enters
        // startScanning, which now goes on to the Bluetooth check.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showScanAgain(R.string.bluetooth_needed);
                return;
            }
        }
        startScanning();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth enable request is handled; other request codes are ignored.
        if (requestCode != REQUEST_ENABLE_BT) return;
        if (resultCode == RESULT_OK) scanMasks();
        else showScanAgain(R.string.bluetooth_needed);
    }

    public void btn_scan(View view) {
        startScanning();
    }

    private void scanMasks() {
        // Both lists are emptied before each scan, so a rescan never keeps devices from the
        // previous one.
        maskList.clear();
        adapter_masks.clear();
        tv_scanStatus.setText(R.string.scanning);
        btn_scan.setVisibility(View.GONE);
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        bluetoothLeScanner.startScan(scanCallback);
        // If connect is called first, it removes this pending stop.
        mHandler.postDelayed(task_stopScan, SCAN_PERIOD);
    }

    //Each named device found is listed once.
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Devices without a name are skipped, and a device reported again during the same scan
            // is not added twice; contains uses BluetoothDevice equality, which compares
            // addresses.
            if (device.getName() != null && !maskList.contains(device)) {
                maskList.add(device);
                adapter_masks.add(device.getName());
                tv_scanStatus.setText(R.string.select_mask);
            }
        }
    };

    Runnable task_stopScan = new Runnable() {
        @Override
        public void run() {
            bluetoothLeScanner.stopScan(scanCallback);
            // After a scan that found nothing the status says so; otherwise the list stays and the
            // prompt to pick a mask returns.
            showScanAgain(maskList.isEmpty() ? R.string.no_mask_found : R.string.select_mask);
        }
    };

    private void showScanAgain(int status) {
        tv_scanStatus.setText(status);
        btn_scan.setVisibility(View.VISIBLE);
    }

    private void connect(BluetoothDevice device) {
        // Cancels the timed stop so it cannot run after this scan has already ended, and stops the
        // scan before connecting.
        mHandler.removeCallbacks(task_stopScan);
        bluetoothLeScanner.stopScan(scanCallback);
        // BLEService's onStartCommand reads the address stored here to open its GATT connection,
        // so this must be set before startService.
        DeviceDetails.getInstance().setAddress(device.getAddress());
        DeviceDetails.getInstance().setName(device.getName());
        globalInstance.setMaskName(device.getName());
        globalInstance.setDeviceFound(true);
        globalInstance.setScanningStopped(true);
        globalInstance.setContext(getApplicationContext());
        tv_scanStatus.setText(R.string.connecting);
        // Registering before startService lets this screen receive the service's connecting and
        // connected reports.
        BLEService.setBLE_updateListener(this);
        startService(new Intent(this, BLEService.class));
    }

    //The service reports connected once the mask's firmware version is read.
    @Override
    public void onBLE_statusChange(int isConnected) {
        // STATE_CONNECTING reports fall through both branches and change nothing.
        if (isConnected == BluetoothProfile.STATE_CONNECTED) {
            showScanAgain(R.string.select_mask);
            startActivity(new Intent(this, Activity_MaskController.class));
        } else if (isConnected == BluetoothProfile.STATE_DISCONNECTED) {
            showScanAgain(R.string.not_connected);
        }
    }

    /**
     * These updates are for the controller screen; this screen needs only the connection state.
     */
    @Override
    public void onLEDChange(int currentMode) { }

    @Override
    public void onSensorChange(int temp, int humidity) { }

    @Override
    public void onVolumeChange(int currentVolume) { }

    @Override
    public void onSettingsChange(int lightFrequency, int lightMode) { }

    @Override
    public void onBatteryStatusChange(int battery, boolean powerStatus, int isUsbDetected, int isCharging) { }

    @Override
    public void onBlinkModeChange(int currentMode) { }

    @Override
    public void onBluetoothDisabled(boolean isAvailable) { }
}
