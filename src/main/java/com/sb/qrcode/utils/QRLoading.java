package com.sb.qrcode.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One app-wide loading indicator: a spinner in a dialog without title or background. Back closes
 * it; touches outside do not.
 */
public class QRLoading {

    private static QRLoading instance;

    private Dialog dialog;

    public static QRLoading getInstance() {
        if (instance == null) {
            instance = new QRLoading();
        }
        return instance;
    }

    /**
     * Shows the indicator over the given activity, closing one still shown from before.
     */
    public void show(Context context) {
        hide();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing when no indicator is shown. An indicator whose activity window is already gone
     * is just dropped.
     */
    public void hide() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException ignored) {
            }
            dialog = null;
        }
    }
}
