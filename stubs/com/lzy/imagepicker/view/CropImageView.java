// Stand-in for the image picker com.lzy.imagepicker (served by no registry): the crop frame's shapes.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
