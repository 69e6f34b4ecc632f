/*
 * Stacks a header TextView, a weighted ListView and a footer TextView. A release after a long pull
 * at the top triggers a refresh, and a scroll to the last item triggers a load-more. Both requests
 * go to one OnLoadListener and set the shared loading flag, which blocks further requests until
 * the owner calls finishLoad. Load-more also needs noMore to be false, and noMore starts true.
 */
package com.soltetec.im.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 列表：在顶部下拉刷新，滚到底部加载更多；加载完由使用者调用 finishLoad
 */
public class SimpleListView extends LinearLayout {

    public interface OnLoadListener {
        /** refresh 为 true 是下拉刷新，false 是加载更多 */
        void onLoad(boolean refresh);
    }

    private final ListView listView;
    private final TextView header;
    private final TextView footer;
    private OnLoadListener listener;
    private boolean loading;
    private boolean noMore = true;
    /**
     * Y of an ACTION_DOWN that began with the list at its top; NaN means no pull is being tracked,
     * so pull reads as 0.
     */
    private float downY = Float.NaN;

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = FunUtils.dip2px(context, 12);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);
        header.setVisibility(GONE);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, padding, 0, padding);
        footer.setText("正在加载…");
        footer.setVisibility(GONE);
        listView = new ListView(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 lets the list fill whatever space the header and footer leave.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Triggers once the last row is visible, e.g. first 10 + visible 5 >= total 15;
                // total > 0 skips an empty list, and loading stops repeats while scrolling goes
                // on.
                if (total > 0 && first + visible >= total && !loading && !noMore && listener != null) {
                    loading = true;
                    footer.setVisibility(VISIBLE);
                    listener.onLoad(false);
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    /** 加载结束；noMore 为 true 时不再加载更多 */
    public void finishLoad(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    /** 开始刷新：显示刷新提示并通知监听 */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            finishLoad(noMore);
        } else {
            loading = true;
            header.setText("正在刷新…");
            header.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onLoad(true);
            }
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public ListView getListView() {
        return listView;
    }

    /** 列表在顶部时下拉超过 60dp 松手即刷新 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // An empty list counts as at the top; otherwise row 0 must be the first visible row, with
        // its top not above the list's edge.
        boolean atTop = listView.getChildCount() == 0
                || listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0;
        // Measured before the switch, so ACTION_UP still sees the pull even though it resets
        // downY.
        float pull = Float.isNaN(downY) ? 0 : event.getY() - downY;
        boolean far = pull > FunUtils.dip2px(getContext(), 60);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts below the top leaves downY as NaN, so nothing in that
                // gesture can refresh.
                downY = atTop ? event.getY() : Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                // The hint flips at the 60 dp threshold and is not drawn over a load that is
                // already in progress.
                if (pull > 0 && !loading) {
                    header.setText(far ? "松开刷新" : "下拉刷新");
                    header.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = Float.NaN;
                // A short release hides the hint only when no load is using the header.
                if (far) {
                    setRefreshing(true);
                } else if (!loading) {
                    header.setVisibility(GONE);
                }
                break;
        }
        // Events always reach the children, so the list keeps scrolling during a pull.
        return super.dispatchTouchEvent(event);
    }
}
