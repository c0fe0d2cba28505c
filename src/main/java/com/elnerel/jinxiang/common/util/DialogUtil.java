package com.elnerel.jinxiang.common.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message, shown while a request runs.
 */
public class DialogUtil {
    private final Context context;
    private ProgressDialog dialog;
    private boolean cancelOnTouchOutside = true;

    public DialogUtil(Context context) {
        this.context = context;
    }

    public void showDialog(String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void notCanceledonTouchOutside() {
        cancelOnTouchOutside = false;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
