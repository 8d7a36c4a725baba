/*
 * Drives the app under Robolectric as a user's taps would, and reads back what screens, dialogs
 * and the mask show. welcome(), pairing() and controller() each build on the one before, so a test
 * that starts from any of them gets a fresh phone with exactly one mask in range. The other
 * helpers turn a view, found by id or by its text in the latest dialog, into a value a test can
 * compare.
 */
package com.brarelix.eGeeProMaskApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Walks the app from its start to the screens the tests need, as a user's taps do. */
class Flows {
    /**
     * Replaced on every welcome() call; tests that build their phone with AppHost.phone directly
     * never assign it, so it then still holds an earlier MaskStandIn.
     */
    static MaskStandIn mask;

    static Activity welcome() throws Exception {
        Application app = AppHost.phone();
        mask = new MaskStandIn(app);
        return AppStart.launch(app);
    }

    static Activity_Pairing pairing() throws Exception {
        Activity welcome = welcome();
        click(welcome, R.id.btn_skip);
        return AppHost.next(welcome);
    }

    static Activity_MaskController controller() throws Exception {
        Activity_Pairing pairing = pairing();
        shadowOf((ListView) pairing.findViewById(R.id.lv_masks)).performItemClick(0);
        // The wait comes before AppHost.next, which needs an activity start to have been recorded;
        // without one it dereferences a null intent.
        AppHost.runFor(500);
        Activity_MaskController controller = AppHost.next(pairing);
        AppHost.runFor(3000);
        return controller;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view showing the given text in the latest dialog. */
    static void tap(String text) {
        // If no view carries the text, find gives null and performClick throws a
        // NullPointerException.
        find(latestDialog().getWindow().getDecorView(), text).performClick();
    }

    static boolean dialogShows(String text) {
        return find(latestDialog().getWindow().getDecorView(), text) != null;
    }

    /**
     * Searches depth-first, checking each view before its children; the first exact,
     * case-sensitive match wins.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static int tint(Activity activity, int id) {
        return ((PorterDuffColorFilter) ((ImageView) activity.findViewById(id)).getColorFilter()).getColor();
    }

    static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The bytes the app wrote to the mask last. */
    static byte[] lastWrite() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Reads only the first GATT connection made to the mask's address.
        return shadowOf(shadowOf(adapter.getRemoteDevice(MaskStandIn.ADDRESS)).getBluetoothGatts().get(0))
                .getLatestWrittenBytes();
    }
}
