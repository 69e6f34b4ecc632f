// Stand-in for the image picker com.lzy.imagepicker (served by no registry): one picture, with the app's own
// field type (0 a picture, 1 the "add" cell of its grid).
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public int type;
}
