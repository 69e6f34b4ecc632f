// Stand-in for Glide (com.bumptech.glide), whose published builds need androidx from Google's repository:
// loads a file or URL into an ImageView, downloads a URL to a file; only the members the app calls.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "glide-loader");
        t.setDaemon(true);
        return t;
    });
    private final Context context;
    private final String model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, String model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /** shows the placeholder, then the decoded picture once it is loaded (on the main thread) */
    public void into(final ImageView view) {
        if (options.centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (options.placeholder != 0) {
            view.setImageResource(options.placeholder);
        }
        if (model == null || model.isEmpty()) {
            return;
        }
        // Unlike Glide, an earlier load into the same view is not cancelled, so a recycled view
        // may show whichever load finishes last.
        LOADER.execute(() -> {
            try {
                File file = fetch();
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /** downloads the model to a file in the cache folder; the size is not used */
    public FutureTarget<File> downloadOnly(int width, int height) {
        FutureTarget<File> target = new FutureTarget<>(this::fetch);
        LOADER.execute(target);
        return target;
    }

    private File fetch() throws IOException {
        if (!model.startsWith("http://") && !model.startsWith("https://")) {
            return new File(model);
        }
        File file = File.createTempFile("glide", ".img", context.getCacheDir());
        try (InputStream in = new URL(model).openStream(); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }
}
