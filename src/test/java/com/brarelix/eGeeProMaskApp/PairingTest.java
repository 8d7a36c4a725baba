/*
 * Tests the pairing screen and the Bluetooth service behind it: listing and choosing a mask,
 * scanning again when none is found, the order of the permission and enable-Bluetooth prompts, the
 * slides, and how BLEService queues modes. Modes are driven by writing the static Ble_Mode, while
 * Ble_ReplyMode marks a mode still awaiting the mask's answer. A listener records each report
 * together with the reply mode at that moment, so a test can tell which mode a report belongs to.
 */
package com.brarelix.eGeeProMaskApp;

import static com.brarelix.eGeeProMaskApp.Flows.*;
import static com.brarelix.eGeeProMaskApp.MaskStandIn.bytes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    @Test
    public void choosingTheMaskConnectsItAndOpensTheController() throws Exception {
        Activity_Pairing pairing = pairing();
        ListView masks = pairing.findViewById(R.id.lv_masks);
        // welcome() put exactly one MaskStandIn in range, so the list holds one name.
        assertEquals(1, masks.getAdapter().getCount());
        assertEquals(MaskStandIn.NAME, masks.getAdapter().getItem(0));

        shadowOf(masks).performItemClick(0);
        // Address and name are stored on the tap itself, before any time passes; connecting needs
        // the 500 ms that follow.
        assertEquals(MaskStandIn.ADDRESS, DeviceDetails.getInstance().getAddress());
        assertEquals(MaskStandIn.NAME, GlobalInstance.getInstance().getMaskName());
        AppHost.runFor(500);
        assertTrue(mask.isConnected());
        // Here 2 goes with a live connection, and 0 with a dropped one, as the last test shows.
        assertEquals(2, GlobalInstance.getInstance().getBLEConnectionState());
        assertEquals("2.1.0", GlobalInstance.getInstance().getFirmwareVersion());
        assertNotNull(AppHost.<Activity_MaskController>next(pairing));
    }

    @Test
    public void noMaskFoundSaysSoAndScansAgain() throws Exception {
        // No MaskStandIn exists yet, so the scan finds nothing.
        Application app = AppHost.phone();
        Activity welcome = AppStart.launch(app);
        click(welcome, R.id.btn_skip);
        Activity_Pairing pairing = AppHost.next(welcome);
        // 5000 ms lets the scan end empty.
        AppHost.runFor(5000);
        assertEquals("No mask found", text(pairing, R.id.tv_scanStatus));
        assertEquals(View.VISIBLE, pairing.findViewById(R.id.btn_scan).getVisibility());

        // The MaskStandIn appears only now; the list fills on the button tap, without any time
        // passing.
        new MaskStandIn(app);
        click(pairing, R.id.btn_scan);
        assertEquals(1, ((ListView) pairing.findViewById(R.id.lv_masks)).getAdapter().getCount());
    }

    @Test
    public void asksForThePermissionsThenForBluetooth() throws Exception {
        Application app = AppHost.phone();
        new MaskStandIn(app);
        // Scan and connect are refused and Bluetooth is off, so the screen must ask for both
        // before scanning.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        AppHost.setBluetoothOn(false);
        Activity welcome = AppStart.launch(app);
        click(welcome, R.id.btn_skip);
        Activity_Pairing pairing = AppHost.next(welcome);
        ShadowActivity.PermissionsRequest request = shadowOf(pairing).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every permission reads as
        // granted.
        int[] granted = new int[request.requestedPermissions.length];
        pairing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent enable = shadowOf(pairing).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        // Bluetooth goes on before the result arrives, so the scan that follows RESULT_OK finds
        // the mask.
        AppHost.setBluetoothOn(true);
        shadowOf(pairing).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(1, ((ListView) pairing.findViewById(R.id.lv_masks)).getAdapter().getCount());
    }

    @Test
    public void refusedPermissionsAreToldAndNothingIsScanned() throws Exception {
        Application app = AppHost.phone();
        // No MaskStandIn is added, and only fine location is refused in the shadow.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity welcome = AppStart.launch(app);
        click(welcome, R.id.btn_skip);
        Activity_Pairing pairing = AppHost.next(welcome);
        ShadowActivity.PermissionsRequest request = shadowOf(pairing).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Only the last result is denied (-1) and the rest stay granted (0); one refusal is enough
        // for the message and the scan button.
        results[results.length - 1] = PackageManager.PERMISSION_DENIED;
        pairing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals("Bluetooth and location permissions are needed", text(pairing, R.id.tv_scanStatus));
        assertEquals(View.VISIBLE, pairing.findViewById(R.id.btn_scan).getVisibility());
    }

    @Test
    public void slidesPageByInTheViewPager() throws Exception {
        Activity_Pairing pairing = pairing();
        ViewPager viewPager = pairing.findViewById(R.id.viewPager);
        assertEquals(5, viewPager.getAdapter().getCount());
        viewPager.setCurrentItem(4);
        assertEquals(4, viewPager.getCurrentItem());
        // instantiateItem builds the page at index 4 directly, without waiting for the pager to
        // lay it out.
        View page = (View) viewPager.getAdapter().instantiateItem(viewPager, 4);
        assertEquals(R.drawable.ad_slide_2,
                shadowOf(((ImageView) page.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    /** Records each report with the mode awaiting the mask's answer at that moment. */
    private static List<String> recordReports() {
        List<String> reports = new ArrayList<>();
        // Replaces whatever listener was set through setBLE_updateListener2; battery and
        // Bluetooth-disabled reports are ignored.
        BLEService.setBLE_updateListener2(new BLE_UpdateListener() {
            public void onLEDChange(int currentMode) { reports.add("led " + currentMode + " @" + BLEService.Ble_ReplyMode); }
            public void onSensorChange(int temp, int humidity) { reports.add("sensor @" + BLEService.Ble_ReplyMode); }
            public void onVolumeChange(int currentVolume) { reports.add("volume " + currentVolume + " @" + BLEService.Ble_ReplyMode); }
            public void onSettingsChange(int lightFrequency, int lightMode) { reports.add("settings " + lightFrequency + " @" + BLEService.Ble_ReplyMode); }
            public void onBLE_statusChange(int isConnected) { reports.add("state " + isConnected); }
            public void onBatteryStatusChange(int battery, boolean powerStatus, int isUsbDetected, int isCharging) { }
            public void onBlinkModeChange(int currentMode) { reports.add("blink " + currentMode + " @" + BLEService.Ble_ReplyMode); }
            public void onBluetoothDisabled(boolean isAvailable) { }
        });
        return reports;
    }

    @Test
    public void serviceCarriesOutModesOneAtATimeAndHoldsTheReplyMode() throws Exception {
        controller();
        List<String> reports = recordReports();
        // Mode 7 gives four reports within 150 ms, in the order volume, LED, settings, blink, each
        // while the reply mode is 7; after that, both modes are back at 0.
        BLEService.Ble_Mode = 7;
        AppHost.runFor(150);
        assertEquals(List.of("volume 2 @7", "led 1 @7", "settings 1000 @7", "blink 0 @7"), reports);
        assertEquals(0, BLEService.Ble_Mode);
        assertEquals(0, BLEService.Ble_ReplyMode);

        // A mode waits while another awaits the mask's answer.
        BLEService.Ble_ReplyMode = 120;
        BLEService.Ble_Mode = 119;
        GlobalInstance.getInstance().setUpdateVolume(4);
        AppHost.runFor(300);
        // After 300 ms the mask still holds volume 2; clearing the reply mode lets 119 write 4
        // within 150 ms and report under 119.
        assertArrayEquals(bytes(2), mask.value(BLEService.VOLUME_UUID));
        BLEService.Ble_ReplyMode = 0;
        AppHost.runFor(150);
        assertArrayEquals(bytes(4), mask.value(BLEService.VOLUME_UUID));
        assertEquals("volume 4 @119", reports.get(reports.size() - 1));
    }

    @Test
    public void aDroppedConnectionIsReportedAndLaterModesAreDropped() throws Exception {
        controller();
        List<String> reports = recordReports();
        // The drop gives exactly one report, state 0, and nothing else.
        mask.dropConnection();
        AppHost.runFor(150);
        assertEquals(List.of("state 0"), reports);
        assertEquals(0, GlobalInstance.getInstance().getBLEConnectionState());

        // With no connection, mode 119 is cleared without writing, so the mask keeps volume 2.
        BLEService.Ble_Mode = 119;
        GlobalInstance.getInstance().setUpdateVolume(4);
        AppHost.runFor(150);
        assertEquals(0, BLEService.Ble_Mode);
        assertEquals(0, BLEService.Ble_ReplyMode);
        assertArrayEquals(bytes(2), mask.value(BLEService.VOLUME_UUID));
    }
}
