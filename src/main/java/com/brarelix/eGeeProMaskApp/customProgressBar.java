/*
 * Shows one spinner dialog with a message looked up by resource name, and closes it later from the
 * main thread. The dialog is kept in a static field that each ShowProgressBar call replaces.
 * closeDialog captures whichever dialog is current at the moment it is called.
 */
package com.brarelix.eGeeProMaskApp;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One small non-cancelable progress dialog shared by the screens; the message is the name of a
 * string resource.
 */
public class customProgressBar {
    static Dialog progressDialog;

    public static void ShowProgressBar(Context context, String messageName) {
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(48, 48, 48, 48);
        TextView message = new TextView(context);
        message.setText(context.getResources().getIdentifier(messageName, "string", context.getPackageName()));
        layout.addView(new ProgressBar(context));
        layout.addView(message);
        progressDialog = new Dialog(context);
        progressDialog.setContentView(layout);
        // The dialog cannot be dismissed by Back or an outside tap, so it stays until closeDialog
        // runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    //Closes the dialog shown last after the given milliseconds.
    public static void closeDialog(int delayMillis) {
        // Captured now, so a delayed close dismisses this dialog even if another ShowProgressBar
        // has replaced progressDialog in the meantime.
        final Dialog shown = progressDialog;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shown != null && shown.isShowing()) shown.dismiss();
            }
        }, delayMillis);
    }
}
