// Stand-in for Glide (com.bumptech.glide), whose published builds need androidx from Google's repository:
// loads a file or URL into an ImageView, downloads a URL to a file; only the members the app calls.
package com.bumptech.glide.request;

public class RequestOptions {
    public boolean centerCrop;
    public int placeholder;

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholder = resourceId;
        return this;
    }
}
