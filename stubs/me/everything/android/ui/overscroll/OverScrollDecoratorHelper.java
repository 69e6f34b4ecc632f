// Stand-in for overscroll-decor (me.everything.android.ui.overscroll), whose only published build is an
// Android library needing androidx from Google's repository: pulling a list past its first or last row
// moves it along with the finger (damped), and letting go springs it back.
package me.everything.android.ui.overscroll;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class OverScrollDecoratorHelper {
    private static final float DRAG_RATIO = 3f;

    /**
     * Returns nothing, whereas overscroll-decor returns the decorator so callers can detach it or
     * watch its state.
     */
    public static void setUpOverScroll(final ListView listView) {
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnTouchListener(new View.OnTouchListener() {
            private float startY = Float.NaN;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        if (Float.isNaN(startY)) {
                            startY = event.getY();
                        }
                        float dy = event.getY() - startY;
                        boolean pastTop = dy > 0 && !listView.canScrollVertically(-1);
                        boolean pastBottom = dy < 0 && !listView.canScrollVertically(1);
                        if (pastTop || pastBottom) {
                            listView.setTranslationY(dy / DRAG_RATIO);
                            return true;
                        }
                        startY = event.getY();
                        listView.setTranslationY(0);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startY = Float.NaN;
                        listView.animate().translationY(0).setDuration(200).start();
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
