/*
 * Robolectric tests of the mask controller screen working against a mask object through
 * BLEService. Each test opens a connected controller, then acts through clicks, dialog taps and
 * direct Ble_Mode values. It lets time pass with AppHost.runFor and checks what was written to the
 * mask, the screen's views, GlobalInstance or the shared preferences. Byte arrays follow the
 * little-endian layouts that BLEService reads and writes.
 */
package com.brarelix.eGeeProMaskApp;

import static com.brarelix.eGeeProMaskApp.Flows.*;
import static com.brarelix.eGeeProMaskApp.MaskStandIn.bytes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    @Test
    public void statusShowsTheMaskAndThePollKeepsItCurrent() throws Exception {
        // The assertions below rest on values read when the controller opens: name, firmware,
        // sensor and battery.
        Activity_MaskController controller = controller();
        assertEquals(MaskStandIn.NAME, text(controller, R.id.tv_maskName));
        assertEquals("v2.1.0", text(controller, R.id.tv_firmVersion));
        assertEquals(R.drawable.bluetooth_connected,
                image(controller, R.id.img_BLE_status));
        assertEquals("25.3°C", text(controller, R.id.tv_temp));
        assertEquals("46%", text(controller, R.id.tv_humidity));
        assertEquals(R.drawable.battery4_new, image(controller, R.id.imView_battery));
        assertEquals("2m in full Charge", text(controller, R.id.tv_charing_time));

        // 2576 is expected to show as 25.8°C and 5000 as 50%.
        mask.setValue(BLEService.SENSOR_UUID, bytes(0x10, 0x0A, 0x88, 0x13)); // 2576 and 5000
        mask.setValue(BLEService.BATTERY_UUID, bytes(5, 0, 1, 0, 0));
        // Three seconds are given so the controller's periodic reading picks up the new sensor and
        // battery values without any click.
        AppHost.runFor(3000);
        assertEquals("25.8°C", text(controller, R.id.tv_temp));
        assertEquals("50%", text(controller, R.id.tv_humidity));
        assertEquals(R.drawable.battery_charging, image(controller, R.id.imView_battery));
        assertEquals(View.INVISIBLE, controller.findViewById(R.id.tv_charing_time).getVisibility());
    }

    @Test
    public void volumeControlsWriteTheLevelAndAReportedLevelIsNotWrittenBack() throws Exception {
        Activity_MaskController controller = controller();
        IndicatorSeekBar seekBar = controller.findViewById(R.id.seekbar_volumeCustom);
        // The level the mask reported at start-up, 2, sets the seek bar before any user action.
        assertEquals(2, seekBar.getProgress());
        assertEquals("Speaker Volume : Level 2", text(controller, R.id.tv_volumeLevel));

        seekBar.setProgress(4);
        AppHost.runFor(300);
        assertArrayEquals(bytes(4), mask.value(BLEService.VOLUME_UUID));
        assertEquals("Speaker Volume : Level 4", text(controller, R.id.tv_volumeLevel));

        // Mute writes level 0 and turns the label to Mute; the second tap writes 1, not the 4 set
        // before muting.
        click(controller, R.id.img_mute2);
        AppHost.runFor(300);
        assertArrayEquals(bytes(0), mask.value(BLEService.VOLUME_UUID));
        assertEquals("Speaker Volume : Mute", text(controller, R.id.tv_volumeLevel));
        click(controller, R.id.img_mute2);
        AppHost.runFor(300);
        assertArrayEquals(bytes(1), mask.value(BLEService.VOLUME_UUID));

        click(controller, R.id.btn_volumeHigh);
        AppHost.runFor(300);
        assertArrayEquals(bytes(3), mask.value(BLEService.VOLUME_UUID));

        // Increase stops at 4: the second tap leaves progress at 4.
        click(controller, R.id.btn_increaseVolume);
        AppHost.runFor(300);
        assertEquals(4, seekBar.getProgress());
        assertArrayEquals(bytes(4), mask.value(BLEService.VOLUME_UUID));
        click(controller, R.id.btn_increaseVolume);
        AppHost.runFor(300);
        assertEquals(4, seekBar.getProgress());
        click(controller, R.id.btn_decreaseVolume);
        AppHost.runFor(300);
        assertArrayEquals(bytes(0), mask.value(BLEService.VOLUME_UUID));

        // The mask's own level 3 arrives through a mode-7 read. The seek bar follows it, but the
        // last write is still the earlier 0, so a reported level is not written back to the mask.
        mask.setValue(BLEService.VOLUME_UUID, bytes(3));
        BLEService.Ble_Mode = 7;
        AppHost.runFor(300);
        assertEquals(3, seekBar.getProgress());
        assertArrayEquals(bytes(0), lastWrite());
        click(controller, R.id.btn_increaseVolume);
        AppHost.runFor(300);
        assertArrayEquals(bytes(4), mask.value(BLEService.VOLUME_UUID));
    }

    @Test
    public void lightSwitchTogglesBetweenOffAndTheLastColour() throws Exception {
        Activity_MaskController controller = controller();
        assertEquals(color(R.color.green), tint(controller, R.id.img_masklight));

        // Switching off writes colour 1 with flag 0, keeping the colour byte, and the icon turns
        // dark grey.
        click(controller, R.id.LED_switch);
        AppHost.runFor(300);
        assertArrayEquals(bytes(1, 0), mask.value(BLEService.LED_UUID));
        assertEquals(color(R.color.dark_grey), tint(controller, R.id.img_masklight));

        click(controller, R.id.LED_switch);
        AppHost.runFor(300);
        assertArrayEquals(bytes(1, 1), mask.value(BLEService.LED_UUID));
        assertEquals(color(R.color.green), tint(controller, R.id.img_masklight));
    }

    @Test
    public void lightSwitchWhileBlinkingStopsTheEffectFirst() throws Exception {
        Activity_MaskController controller = controller();
        click(controller, R.id.im_playBlinking);
        AppHost.runFor(300);
        assertTrue(GlobalInstance.getInstance().isBlinking());

        // Turning the light on while blinking stops the effect (mode byte 0) before the light is
        // set on with its colour.
        click(controller, R.id.LED_switch);
        AppHost.runFor(300);
        assertEquals(0, mask.value(BLEService.LIGHT_EFFECT_UUID)[0]);
        assertArrayEquals(bytes(1, 1), mask.value(BLEService.LED_UUID));
        assertFalse(GlobalInstance.getInstance().isBlinking());
    }

    @Test
    public void colourPickerAppliesEachTapAndCancelRestoresTheColourBefore() throws Exception {
        Activity_MaskController controller = controller();
        click(controller, R.id.img_masklight);
        // Tapping a colour writes it at once, here red as 2 with flag 1, before Update or Cancel
        // is chosen.
        latestDialog().findViewById(R.id.im_bt_red).performClick();
        AppHost.runFor(300);
        assertArrayEquals(bytes(2, 1), mask.value(BLEService.LED_UUID));
        assertEquals("Red", ((TextView) latestDialog().findViewById(R.id.tv_selectedColor)).getText().toString());
        assertEquals(color(R.color.red), tint(controller, R.id.img_masklight));
        // Cancel writes back the colour from before the dialog (1, 1) and closes it.
        tap("Cancel");
        AppHost.runFor(300);
        assertArrayEquals(bytes(1, 1), mask.value(BLEService.LED_UUID));
        assertFalse(latestDialog().isShowing());

        click(controller, R.id.img_masklight);
        latestDialog().findViewById(R.id.im_bt_blue).performClick();
        tap("Update");
        AppHost.runFor(300);
        assertArrayEquals(bytes(4, 1), mask.value(BLEService.LED_UUID));
        assertFalse(latestDialog().isShowing());

        // The light is off here, so a cancelled pick must leave the on flag at 0 and the icon dark
        // grey rather than switching the light on.
        click(controller, R.id.LED_switch);
        AppHost.runFor(300);
        click(controller, R.id.img_masklight);
        latestDialog().findViewById(R.id.im_bt_red).performClick();
        AppHost.runFor(300);
        tap("Cancel");
        AppHost.runFor(300);
        assertEquals(0, mask.value(BLEService.LED_UUID)[1]);
        assertEquals(color(R.color.dark_grey), tint(controller, R.id.img_masklight));
    }

    @Test
    public void playStartsTheSavedEffectAndStopEndsIt() throws Exception {
        Activity_MaskController controller = controller();
        click(controller, R.id.im_playBlinking);
        AppHost.runFor(300);
        // The light is on, so mode 11: light off, then blink green every 1000 ms.
        assertArrayEquals(bytes(1, 0), mask.value(BLEService.LED_UUID));
        // Mode 1 with period 1000 ms, sent as 0xE8, 0x03.
        assertArrayEquals(bytes(1, 0xE8, 0x03), mask.value(BLEService.LIGHT_EFFECT_UUID));
        assertEquals(R.drawable.on_green, background(controller, R.id.im_playBlinking));

        click(controller, R.id.im_playBlinking);
        AppHost.runFor(300);
        assertEquals(0, mask.value(BLEService.LIGHT_EFFECT_UUID)[0]);
        assertEquals(R.drawable.play_grey, background(controller, R.id.im_playBlinking));

        // Opening the blinking option changes only the play icon; no time passes, so nothing is
        // sent to the mask.
        click(controller, R.id.btn_blinking);
        assertEquals(R.drawable.ic_baseline_play_on, background(controller, R.id.im_playBlinking));
    }

    @Test
    public void lightSettingsSaveOnUpdateAndApplyButCancelDiscards() throws Exception {
        Activity_MaskController controller = controller();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller);
        click(controller, R.id.btn_lightSettings);
        // Choices made before Cancel leave no "lightMode" key, so nothing is saved.
        latestDialog().findViewById(R.id.radio_roll).performClick();
        tap("Fast");
        tap("Cancel");
        assertFalse(prefs.contains("lightMode"));

        click(controller, R.id.btn_lightSettings);
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.ll_colorSelection).getVisibility());
        latestDialog().findViewById(R.id.radio_roll).performClick();
        // Picking roll hides the colour row.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.ll_colorSelection).getVisibility());
        tap("Fast");
        tap("Update");
        AppHost.runFor(300);
        assertEquals("ROLLING", prefs.getString("lightMode", ""));
        assertEquals(700, prefs.getInt("lightFq_speed", 0));
        // Update saves ROLLING with speed 700 and writes it: mode byte 8, then 700 = 0x02BC as
        // 0xBC, 0x02.
        assertArrayEquals(bytes(8, 0xBC, 0x02), mask.value(BLEService.LIGHT_EFFECT_UUID));
    }

    @Test
    public void disconnectAsksThenClosesTheConnectionAndTheScreen() throws Exception {
        Activity_MaskController controller = controller();
        click(controller, R.id.btn_disconnect);
        tap("Yes");
        AppHost.runFor(300);
        assertFalse(mask.isConnected());
        // 0 is BluetoothProfile.STATE_DISCONNECTED, the state recorded in GlobalInstance once the
        // service sees the connection end.
        assertEquals(0, GlobalInstance.getInstance().getBLEConnectionState());
        assertTrue(controller.isFinishing());
    }

    @Test
    public void aDroppedConnectionIsToldAndOkClosesTheScreen() throws Exception {
        Activity_MaskController controller = controller();
        mask.dropConnection();
        AppHost.runFor(3000);
        // A connection the mask drops, with no request from the app, must bring up the notice
        // dialog.
        assertTrue(latestDialog().isShowing());
        assertTrue(dialogShows("Your mask got disconnected from the app"));
        tap("Ok");
        assertTrue(controller.isFinishing());
    }

    @Test
    public void shutdownAsksThenPowersTheMaskOff() throws Exception {
        Activity_MaskController controller = controller();
        // Back and the home button both ask before shutting down; No keeps the screen open.
        controller.onBackPressed();
        tap("No");
        assertFalse(controller.isFinishing());

        controller.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        tap("Yes");
        AppHost.runFor(300);
        // Yes writes the power-off command byte to the command characteristic, and the mask is no
        // longer connected afterwards.
        assertArrayEquals(bytes(BLEService.COMMAND_POWER_OFF), mask.value(BLEService.COMMAND_UUID));
        assertFalse(mask.isConnected());
        assertTrue(controller.isFinishing());
    }

    @Test
    public void logoutClearsTheRememberedUser() throws Exception {
        Activity_MaskController controller = controller();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller);
        prefs.edit().putString("rmbMe_email", "a@b.c").putString("rmbMe_password", "pw").putString("rmbMe_name", "A").commit();
        click(controller, R.id.btn_logout);
        // Logout overwrites the remembered keys with empty strings rather than removing them; null
        // defaults would show a removed key.
        assertEquals("", prefs.getString("rmbMe_email", null));
        assertEquals("", prefs.getString("rmbMe_password", null));
        assertEquals("", prefs.getString("rmbMe_name", null));
        assertTrue(controller.isFinishing());

        // The closed screen neither takes the mask's reports nor keeps polling.
        AppHost.runFor(300);
        // The seek bar stays at 2 after a mode-7 read reporting 4, and the dropped connection
        // brings no dialog, so the finished screen takes no reports.
        mask.setValue(BLEService.VOLUME_UUID, bytes(4));
        BLEService.Ble_Mode = 7;
        AppHost.runFor(300);
        assertEquals(2, ((IndicatorSeekBar) controller.findViewById(R.id.seekbar_volumeCustom)).getProgress());
        mask.dropConnection();
        AppHost.runFor(3000);
        assertNull(latestDialog());
    }

    @Test
    public void infoShowsItsDialog() throws Exception {
        Activity_MaskController controller = controller();
        // The info entry is reached through the options menu.
        shadowOf(controller).clickMenuItem(R.id.info_action);
        assertTrue(latestDialog().isShowing());
        assertTrue(dialogShows("Info"));
    }

    @Test
    public void afterSettingsCloseTheMasksUpdatesReachTheControllerAgain() throws Exception {
        Activity_MaskController controller = controller();
        click(controller, R.id.btn_Settings);
        // Opening settings starts Activity_Settings; finishing it and returning hands the mask's
        // reports back to the controller.
        Activity_Settings settings = AppHost.next(controller);
        settings.finish();
        AppHost.returnTo(controller);
        mask.setValue(BLEService.SENSOR_UUID, bytes(0x10, 0x0A, 0x88, 0x13));
        AppHost.runFor(3000);
        assertEquals("25.8°C", text(controller, R.id.tv_temp));

        // The closed settings screen takes no more of them.
        mask.setValue(BLEService.LED_UUID, bytes(2, 1));
        BLEService.Ble_Mode = 7;
        AppHost.runFor(300);
        // The LED report reaches the controller (red) while the finished settings screen keeps its
        // earlier green.
        assertEquals(color(R.color.red), tint(controller, R.id.img_masklight));
        assertEquals(color(R.color.green), tint(settings, R.id.img_masklight));
    }
}
