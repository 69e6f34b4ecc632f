/*
 * Builds, but does not show, an alert with a title, a message, and OK and Cancel buttons that call
 * the listener's matching method.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class EasyAlertDialogHelper {

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    public static EasyAlertDialog createOkCancelDiolag(Context context, String title, String message,
                                                       boolean cancelable, final OnDialogActionListener listener) {
        EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Either button dismisses the dialog after its callback runs. The listener is read only on
        // click, so it must be non-null by then.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (d, which) -> listener.doOkAction());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (d, which) -> listener.doCancelAction());
        return dialog;
    }
}
