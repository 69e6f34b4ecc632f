// Stand-in for Glide (com.bumptech.glide), whose published builds need androidx from Google's repository:
// loads a file or URL into an ImageView, downloads a URL to a file; only the members the app calls.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
