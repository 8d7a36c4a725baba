/*
 * Tests the settings screen, opened from a connected controller: the mask light switch and colour
 * dialog, the light effect dialog and play button, switching the mask off behind a confirmation,
 * and the back arrow. Each change is checked twice: in the bytes the mask holds for a
 * characteristic after 300 ms, and in how the screen's icons look.
 */
package com.brarelix.eGeeProMaskApp;

import static com.brarelix.eGeeProMaskApp.Flows.*;
import static com.brarelix.eGeeProMaskApp.MaskStandIn.bytes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Activity_Settings settings() throws Exception {
        Activity_MaskController controller = controller();
        click(controller, R.id.btn_Settings);
        return AppHost.next(controller);
    }

    @Test
    public void lightSwitchAndColourPickerWork() throws Exception {
        Activity_Settings settings = settings();
        assertEquals(color(R.color.green), tint(settings, R.id.img_masklight));
        click(settings, R.id.LED_switch);
        AppHost.runFor(300);
        assertArrayEquals(bytes(1, 0), mask.value(BLEService.LED_UUID));
        assertEquals(color(R.color.dark_grey), tint(settings, R.id.img_masklight));

        click(settings, R.id.img_masklight);
        // The colour is applied on the tap, before Update is pressed, so the bytes and the tint
        // change at once.
        latestDialog().findViewById(R.id.im_bt_cyan).performClick();
        AppHost.runFor(300);
        assertArrayEquals(bytes(5, 1), mask.value(BLEService.LED_UUID));
        assertEquals(color(R.color.cyan), tint(settings, R.id.img_masklight));
        tap("Update");

        // The light is switched off again, so cancelling the red pick must leave the second LED
        // byte at 0.
        click(settings, R.id.LED_switch);
        AppHost.runFor(300);
        click(settings, R.id.img_masklight);
        latestDialog().findViewById(R.id.im_bt_red).performClick();
        AppHost.runFor(300);
        tap("Cancel");
        AppHost.runFor(300);
        assertEquals(0, mask.value(BLEService.LED_UUID)[1]);
    }

    @Test
    public void lightEffectsAndTheirSettings() throws Exception {
        Activity_Settings settings = settings();
        click(settings, R.id.btn_lightSettings);
        latestDialog().findViewById(R.id.im_bt_red).performClick();
        tap("Update");
        AppHost.runFor(300);
        assertArrayEquals(bytes(2, 0xE8, 0x03), mask.value(BLEService.LIGHT_EFFECT_UUID));
        // After Update the play button's background is on_green; tapping it writes 0 as the first
        // effect byte and turns it play_grey.
        assertEquals(R.drawable.on_green, background(settings, R.id.im_playBlinking));

        click(settings, R.id.im_playBlinking);
        AppHost.runFor(300);
        assertEquals(0, mask.value(BLEService.LIGHT_EFFECT_UUID)[0]);
        assertEquals(R.drawable.play_grey, background(settings, R.id.im_playBlinking));
    }

    @Test
    public void disablingBluetoothAsksThenSwitchesTheMaskOff() throws Exception {
        Activity_Settings settings = settings();
        click(settings, R.id.btn_disable);
        // Back can't cancel the dialog.
        assertFalse(shadowOf(Activity_Settings.disableBluetoothDialog).isCancelable());
        // bt_no and bt_yes are static fields of Activity_Settings, reached here without finding
        // views; No leaves the command byte at 0.
        Activity_Settings.bt_no.performClick();
        AppHost.runFor(300);
        assertFalse(Activity_Settings.disableBluetoothDialog.isShowing());
        assertArrayEquals(bytes(0), mask.value(BLEService.COMMAND_UUID));

        click(settings, R.id.btn_disable);
        // Yes sends the power-off command, drops the connection and closes the screen.
        Activity_Settings.bt_yes.performClick();
        AppHost.runFor(300);
        assertEquals("DISABLED", ((Button) settings.findViewById(R.id.btn_disable)).getText().toString());
        assertArrayEquals(bytes(BLEService.COMMAND_POWER_OFF), mask.value(BLEService.COMMAND_UUID));
        assertFalse(mask.isConnected());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backArrowClosesTheScreen() throws Exception {
        Activity_Settings settings = settings();
        // The home item is the action bar's back arrow.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }
}
