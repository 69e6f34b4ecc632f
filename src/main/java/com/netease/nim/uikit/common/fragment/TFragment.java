/*
 * Fragment base that provides a typed findView over the fragment's own view.
 */
package com.netease.nim.uikit.common.fragment;

import android.app.Fragment;
import android.view.View;

/**
 * 所有页签的基类
 */
public abstract class TFragment extends Fragment {

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        // getView() is null before the view is created and after it is destroyed, so call this
        // only in between.
        return (T) getView().findViewById(resId);
    }
}
