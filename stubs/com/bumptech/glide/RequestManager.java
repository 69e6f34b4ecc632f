// Stand-in for Glide (com.bumptech.glide), whose published builds need androidx from Google's repository:
// loads a file or URL into an ImageView, downloads a URL to a file; only the members the app calls.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** a file path or an http(s) URL */
    public RequestBuilder load(String model) {
        return new RequestBuilder(context, model);
    }
}
