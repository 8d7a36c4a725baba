/*
 * Stand-in for the SweetAlert dialog library, which no reachable registry serves: a plain
 * framework Dialog with a title, a text and confirm and cancel buttons, holding only the members
 * that the app calls.
 */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView titleText;
    private final TextView contentText;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        titleText = new TextView(context);
        titleText.setTextSize(20);
        contentText = new TextView(context);
        cancelButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        layout.addView(titleText);
        layout.addView(contentText);
        layout.addView(cancelButton);
        layout.addView(confirmButton);
        setContentView(layout);
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onClick(this);
            else dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onClick(this);
            else dismiss();
        });
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText.setText(text);
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public SweetAlertDialog setContentText(String text) {
        contentText.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }
}
