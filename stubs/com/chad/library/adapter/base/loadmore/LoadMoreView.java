// Stand-in for BaseRecyclerViewAdapterHelper's LoadMoreView: the load-more footer's layout and which of
// its child views (loading / failed / end) is shown for the current state.
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    public void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.mLoadMoreEndGone = loadMoreEndGone;
    }

    /**
     * true: at the end the footer is removed instead of showing the end view.
     */
    public boolean isLoadEndGone() {
        if (getLoadEndViewId() == 0) {
            return true;
        }
        return mLoadMoreEndGone;
    }

    /**
     * Shows the child view of the current state (default and loading both show the loading view).
     */
    public void convert(BaseViewHolder holder) {
        // In the default state this stub shows the loading view; the library's LoadMoreView hides
        // all three child views until loading starts.
        show(holder, getLoadingViewId(), mLoadMoreStatus == STATUS_DEFAULT || mLoadMoreStatus == STATUS_LOADING);
        show(holder, getLoadFailViewId(), mLoadMoreStatus == STATUS_FAIL);
        show(holder, getLoadEndViewId(), mLoadMoreStatus == STATUS_END);
    }

    private void show(BaseViewHolder holder, int viewId, boolean visible) {
        if (viewId != 0) {
            holder.getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    /**
     * 0 when the layout has no end view.
     */
    protected abstract int getLoadEndViewId();
}
