/*
 * Builds one of three placeholder views, chosen by the type constant passed to the constructor: a
 * no-data item, or one of two error items that each carry a refresh button. Callers construct it,
 * register a RefreshBtnOnClickListener with setRefreshClickListener, then add the view from
 * getEmptyView to their layout. Both button layouts route clicks through one shared internal
 * listener, which forwards them to the registered callback.
 */
package com.midaza.huayitonglib.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midaza.huayitonglib.R;

public class ItemEmptyFactoryView {
    private ViewGroup mView;
    private Context mContext;
    private int mEmptyType;
    private TextView mLargeTextView;
    private TextView mSmallTextView;
    private ImageView mIvEmptyData;
    private Button mRefreshPageBtn;
    private RefreshBtnOnClickListener mRefreshBtnOnClickListener;
    public static final int AGAIN_LOAD = 1;
    public static final int CLICK_REFRESH = 0;
    public static final int NO_DATA = 2;
    private TextView mEmptyDataText;
    private String mPromptText;
    /**
     * Shared by both button layouts; it calls the registered callback directly, so
     * setRefreshClickListener must be called before a button can be clicked, or the click throws a
     * NullPointerException.
     */
    private View.OnClickListener mRefreshBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRefreshBtnOnClickListener.refreshPage();
        }
    };

    /**
     * A type other than the three constants matches no branch and leaves mView null, so
     * getEmptyView then returns null.
     */
    public ItemEmptyFactoryView(int emptyType, Context context) {
        mContext = context;
        mEmptyType = emptyType;
        if (emptyType == NO_DATA) {
            mView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.uncontent_item, null);
            // Relies on the small text view being the second child of the uncontent_item root;
            // this type has no button, so the refresh callback is never reached.
            mSmallTextView = (TextView) mView.getChildAt(1);
        } else if (emptyType == AGAIN_LOAD) {
            mView = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.hos_wifi_error_item, null);
            mRefreshPageBtn = (Button) mView.findViewById(R.id.refrashPageBtn);
            mRefreshPageBtn.setOnClickListener(mRefreshBtnClickListener);

        } else if (emptyType == CLICK_REFRESH) {
            mView = (ViewGroup) LayoutInflater.from(mContext).
                    inflate(R.layout.hos_unserver_error_item, null);
            // The button id differs from the AGAIN_LOAD layout's refrashPageBtn.
            mRefreshPageBtn = (Button) mView.findViewById(R.id.refrashPage);
            mRefreshPageBtn.setOnClickListener(mRefreshBtnClickListener);
        }
    }

    public View getEmptyView() {
        return mView;
    }

    public interface RefreshBtnOnClickListener {
        public void refreshPage();
    }

    public void setRefreshClickListener(RefreshBtnOnClickListener refreshClickListener) {
        this.mRefreshBtnOnClickListener = refreshClickListener;
    }
}
