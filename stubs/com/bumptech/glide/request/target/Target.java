// Stand-in for Glide (com.bumptech.glide), whose published builds need androidx from Google's repository:
// loads a file or URL into an ImageView, downloads a URL to a file; only the members the app calls.
package com.bumptech.glide.request.target;

public interface Target<R> {
    /** load at the picture's own size */
    int SIZE_ORIGINAL = Integer.MIN_VALUE;
}
