/*
 * Abstract pager adapter that reports every page as unchanged and forwards each
 * notifyDataSetChanged call to one optional listener after the pager itself has been told.
 * Subclasses supply the View-based page lifecycle and state saving.
 */
package com.soltetec.im.moments.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * {@link PagerAdapter} base that reports data changes to the pager and to
 * its own observer.
 */
public abstract class ResearchPagerAdapter extends PagerAdapter {

    private DataSetObserver mObserver;

    @Override
    public int getItemPosition(Object object) {
        // -1 is PagerAdapter.POSITION_UNCHANGED, so existing pages keep their positions when data
        // changes.
        return -1;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The listener is told after super, so the pager has already been notified when it runs.
        if (mObserver != null) {
            mObserver.onDataSetChanged();
        }
    }

    /**
     * Only one observer is held: a new call replaces it, and null turns the forwarding off.
     */
    public void setDataSetObserver(DataSetObserver observer) {
        mObserver = observer;
    }

    @Override
    public abstract void destroyItem(View container, int position, Object object);

    @Override
    public abstract void finishUpdate(View container);

    @Override
    public abstract int getCount();

    @Override
    public abstract Object instantiateItem(View container, int position);

    @Override
    public abstract boolean isViewFromObject(View view, Object object);

    @Override
    public abstract void restoreState(Parcelable state, ClassLoader loader);

    @Override
    public abstract Parcelable saveState();

    @Override
    public abstract void startUpdate(View container);

    public interface DataSetObserver {
        void onDataSetChanged();
    }
}
