/*
 * AlertDialog subclass with only the plain constructor; it is the type that EasyAlertDialogHelper
 * returns.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 确定/取消对话框
 */
public class EasyAlertDialog extends AlertDialog {

    public EasyAlertDialog(Context context) {
        super(context);
    }
}
