// Stand-in for Glide (com.bumptech.glide), whose published builds need androidx from Google's repository:
// loads a file or URL into an ImageView, downloads a URL to a file; only the members the app calls.
package com.bumptech.glide.request;

import com.bumptech.glide.request.target.Target;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Glide's FutureTarget is an interface.
 */
public class FutureTarget<R> extends FutureTask<R> implements Target<R> {

    public FutureTarget(Callable<R> load) {
        super(load);
    }
}
