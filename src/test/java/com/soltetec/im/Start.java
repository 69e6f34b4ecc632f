/*
 * Opens the app screen by screen under Robolectric and saves each screen as a PNG plus a text file
 * of its visible texts. open builds an activity and lets server answers arrive for 3 s. If the
 * activity has already finished and started another, open follows it instead of saving it.
 * Otherwise it draws the decor view at the display size into a bitmap. The qualifiers fix a
 * 360×640 dp screen at xhdpi, which gives 720×1280 pixels. NATIVE graphics mode makes the drawing
 * produce real pixels.
 */
package com.soltetec.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soltetec.im.login.LoginActivity;
import com.soltetec.im.server.BackendServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (run by start.sh, not by the tests): opens the app's launcher activity as a user would, signs in
 * on the sign-in screen with the seed's first account, then opens -Dstart.activity (with -Dstart.extras
 * "key=value,...") if given. Each screen is written to target/start-N-Name.png and its visible texts to .txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * Counts saved screens to number the files; forwarded activities that are skipped are not
     * counted.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // The intent the launcher would use for this package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        // The sign-in step runs only if the launcher path ends on the sign-in screen; a stored
        // session would already have forwarded past it.
        if (activity instanceof LoginActivity) {
            // Signs in with the first account in the server's seed file.
            JsonObject user = BackendServer.readSeed().getAsJsonArray("accounts").get(0).getAsJsonObject();
            Backend.login((LoginActivity) activity, user.get("account").getAsString(), user.get("password").getAsString());
            settle(() -> activity.isFinishing());
            open(shadowOf(activity).getNextStartedActivity());
        }
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
            // Each comma-separated pair is split at its first '=', so "id=a=b" gives key "id" and
            // value "a=b". Pairs without '=' are ignored, and every extra is a string.
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            open(intent);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition never holds, so this always waits the full 3 s for server answers before
        // the screen is captured.
        settle(() -> false);
        // A screen that finished and started another is only a pass-through: the next one is
        // opened and returned instead.
        if (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null) {
            return open(shadowOf(activity).getNextStartedActivity());
        }
        String file = "target/start-" + (++screens) + "-" + type.getSimpleName();
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measures with exact specs and lays out at the display size, so the view tree and the
        // bitmap have the same dimensions.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        try (OutputStream out = new FileOutputStream(file + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        Files.write(Paths.get(file + ".txt"), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + file + ".png\n" + texts);
        return activity;
    }

    /**
     * Depth-first, so texts come out in view-tree order. A hidden view skips its whole subtree,
     * and an empty field contributes its hint in brackets.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                texts.append(tv.getText()).append('\n');
            } else if (tv.getHint() != null) {
                texts.append('[').append(tv.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets answers of the backend arrive: idles the main looper until the condition holds or 3 s pass. */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms. Unlike Backend.await it does not fail on timeout and simply returns
        // after 3 s.
        long deadline = System.currentTimeMillis() + 3000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
