// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter: one layout per data item bound by convert(),
// item click, and a load-more footer (LoadMoreView) that asks its listener for the next page when it is bound.
// openLoadAnimation runs no animation.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int LOADING_VIEW = 0x00000222;

    protected List<T> mData;
    private int mLayoutResId;

    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private RecyclerView mRecyclerView;
    private LoadMoreView mLoadMoreView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        mRequestLoadMoreListener = requestLoadMoreListener;
        mRecyclerView = recyclerView;
    }

    public void setLoadMoreView(LoadMoreView loadingView) {
        mLoadMoreView = loadingView;
    }

    public void openLoadAnimation(int animationType) {
        // no item animation in the stand-in
    }

    /**
     * The page arrived: the footer goes back to waiting, and asks again when it is bound next.
     */
    public void loadMoreComplete() {
        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /**
     * No more pages: the footer shows its end view, or is removed when gone is true (or there is no end view).
     */
    public void loadMoreEnd(boolean gone) {
        if (mLoadMoreView == null) {
            return;
        }
        mLoadMoreView.setLoadMoreEndGone(gone);
        setLoadMoreStatus(LoadMoreView.STATUS_END);
    }

    /**
     * The page failed: the footer shows its fail view; tapping it asks again.
     */
    public void loadMoreFail() {
        setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
    }

    private void setLoadMoreStatus(int status) {
        if (mLoadMoreView == null) {
            return;
        }
        int before = getLoadMoreViewCount();
        mLoadMoreView.setLoadMoreStatus(status);
        int after = getLoadMoreViewCount();
        if (before == 1 && after == 1) {
            notifyItemChanged(mData.size());
        } else if (before == 1) {
            notifyItemRemoved(mData.size());
        } else if (after == 1) {
            notifyItemInserted(mData.size());
        }
    }

    /**
     * 1 while there is a listener, a footer view and data, unless loading ended with the end view gone.
     */
    private int getLoadMoreViewCount() {
        if (mRequestLoadMoreListener == null || mLoadMoreView == null || mData.isEmpty()) {
            return 0;
        }
        if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_END && mLoadMoreView.isLoadEndGone()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        // This stub has only data rows and the load-more footer; the library's adapter also places
        // header, footer and empty views, which are absent here.
        return position < mData.size() ? 0 : LOADING_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING_VIEW) {
            final K holder = createBaseViewHolder(inflater.inflate(mLoadMoreView.getLayoutId(), parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                        notifyItemChanged(mData.size());
                    }
                }
            });
            return holder;
        }
        final K holder = createBaseViewHolder(inflater.inflate(mLayoutResId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    /**
     * The callers' holder type is BaseViewHolder itself.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // The library instantiates the adapter's own K subclass by reflection; this stub always
        // builds a plain BaseViewHolder, so an adapter declared with a subclass of it gets the
        // wrong type.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT) {
                mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                // posted: the listener may change the adapter, which is not allowed during a layout pass
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRequestLoadMoreListener.onLoadMoreRequested();
                    }
                });
            }
            mLoadMoreView.convert(holder);
            return;
        }
        convert(holder, mData.get(position));
    }
}
