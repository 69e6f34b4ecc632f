/*
 * Activity base that builds a toolbar from ToolBarOptions, with an up icon taken from the theme
 * that triggers back handling. It also provides a typed findView, short toasts, and DialogMaker's
 * shared progress dialog, which it dismisses when destroyed.
 */
package com.netease.nim.uikit.common.activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.Toast;
import android.widget.Toolbar;

import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

/**
 * 所有界面的基类：标题栏（标题与返回）、提示、进度框
 */
public abstract class UI extends Activity {

    protected Toolbar toolbar;

    public void setToolBar(int toolbarId, ToolBarOptions options) {
        toolbar = findView(toolbarId);
        // 0 means no resource title, and only then is titleString used; with both unset, the
        // toolbar keeps the title it already has.
        if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        } else if (options.titleString != null) {
            toolbar.setTitle(options.titleString);
        }
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        toolbar.setNavigationIcon(a.getDrawable(0));
        // The TypedArray must be recycled once the drawable has been read.
        a.recycle();
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        DialogMaker.showProgressDialog(this, null);
    }

    public void hideProgressDialog() {
        DialogMaker.dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // DialogMaker holds a single dialog for the whole app, so this closes it whichever screen
        // showed it.
        hideProgressDialog();
        super.onDestroy();
    }
}
