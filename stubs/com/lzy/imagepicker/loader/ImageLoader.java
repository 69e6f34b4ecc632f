// Stand-in for the image picker com.lzy.imagepicker (served by no registry): how the picker shows a picture,
// given by the app.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
