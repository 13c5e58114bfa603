/*
 * Shows a paged list of hospitals fetched through one shared NetRequest, with pull-to-refresh,
 * load-more paging, a keyword search and a clear button. Every request reports to the same result
 * listener, so each reply is read through fragment state. mSearched decides whether the reply
 * replaces or extends mDatas, mCurrentPage and mKeyName shape the next page request, and mIsLast
 * stops paging. onActivityCreated builds the list, then the search bar, then queues the first
 * request and sets the listener. Tapping a row opens MapActivity with that hospital.
 */
package com.midaza.globefish.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mapbox.mapboxsdk.Mapbox;
import com.midaza.globefish.R;
import com.midaza.globefish.adapter.HospitalNaviAdapter;
import com.midaza.globefish.net.NetRequest;
import com.midaza.globefish.widget.CustomLoadMoreView;
import com.midaza.huayitonglib.activity.MapActivity;
import com.midaza.huayitonglib.bean.HospitalNaviBean;
import com.midaza.huayitonglib.bean.MapDataBean;
import com.midaza.huayitonglib.bean.MapListDataBean;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public class NaviFragment extends Fragment implements View.OnClickListener{

    /**
     * First page number, equal to NetRequest.DEFAULT_PAGE. Refresh, search and clear each reset
     * the page counter to it.
     */
    private static final int DEFAULT = 1;
    public static final String TAG = NaviFragment.class.getSimpleName();
    private View view;
    private EditText mEditText;
    /**
     * Handed to the adapter in initShowView and afterwards only changed in place, followed by
     * notifyDataSetChanged, so the adapter keeps showing this same list.
     */
    private ArrayList<MapDataBean> mDatas = new ArrayList<>();
    private HospitalNaviAdapter mHospitalNaviAdapter;
    private RecyclerView mRecyclerView;
    private NetRequest mNetRequest = new NetRequest();
    private SwipeRefreshLayout mSwiperRefreshLayout;
    /**
     * The page last asked for. Load-more raises it before sending, and a failed reply lowers it
     * again.
     */
    private int mCurrentPage = DEFAULT;
    /**
     * Set from every successful reply's isLastPage. While it is true, load-more sends no request.
     */
    private boolean mIsLast = false;
    /**
     * True after a search or a clear, so that the next reply replaces the rows. Load-more and
     * refresh set it back to false.
     */
    private boolean mSearched = false;
    private LinearLayout mListshow;
    private TextView mNumTv;
    private RelativeLayout mRrSearch;
    private RelativeLayout mRrClose;
    /**
     * The search field's text, or null while the field is empty. afterTextChanged keeps it
     * current.
     */
    private String mInfoEditText;
    // The keyword of the search in force, sent again with each load-more page; null for the plain list.
    private String mKeyName;

    /**
     * Handles every reply, whichever request sent it. A reply without code 200 leaves the list
     * unchanged and ends the refresh and the load-more as a failure does. Parse failures and null
     * fields are only printed.
     */
    private NetRequest.OnResultListener mOnResultListener = new NetRequest.OnResultListener() {
        @Override
        public void onResult(String result) {
            Log.d(TAG, "onResult: " + result);
            try {
                HospitalNaviBean hospitalNaviBean = JSON.parseObject(result, HospitalNaviBean.class);

                int code = hospitalNaviBean.getCode();
                Log.d(TAG, "onResult: code "+code);
                if (code == 200){
                    MapListDataBean mapListDataBean =  hospitalNaviBean.getData();
                    mListshow.setVisibility(View.VISIBLE);

                    int total = mapListDataBean.getTotal();
                    // The header shows the server's total, which can be larger than the number of
                    // rows loaded so far.
                    mNumTv.setText("已入驻"+String.valueOf(total)+"家医院");

                    List<MapDataBean> datas = mapListDataBean.getDatas();
                    // A pull-to-refresh reply drops the old rows before adding page 1 and then
                    // stops the spinner. For example, after three pages (30 rows) a refresh leaves
                    // 10 rows, not 40.
                    if (mSwiperRefreshLayout.isRefreshing()) {
                        mDatas.clear();
                        mSwiperRefreshLayout.setRefreshing(false);
                    }
                    // A search or clear reply also replaces the rows, even though no refresh
                    // spinner is running.
                    if (mSearched) {
                        mDatas.clear();
                    }

                    mDatas.addAll(datas);
                    mHospitalNaviAdapter.notifyDataSetChanged();

                    // loadMoreEnd shows that no more pages exist, and loadMoreComplete lets the
                    // next scroll to the bottom ask again.
                    mIsLast = mapListDataBean.isLastPage();
                    if (mIsLast) {
                        mHospitalNaviAdapter.loadMoreEnd();
                    } else {
                        mHospitalNaviAdapter.loadMoreComplete();
                    }
                } else {
                    // Ends the refresh and the load-more as onError does, so both can be tried again.
                    mHospitalNaviAdapter.loadMoreFail();
                    mSwiperRefreshLayout.setRefreshing(false);
                    if (mCurrentPage > DEFAULT) {
                        mCurrentPage--;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "onError: errorCode " + errorCode);
            mHospitalNaviAdapter.loadMoreFail();
            if (mSwiperRefreshLayout.isRefreshing()) {
                mSwiperRefreshLayout.setRefreshing(false);
            }
            // A failed load-more gives its page back, so the retry asks for the same page. Every
            // other request starts from page 1, so only a load-more leaves the counter above it.
            if (mCurrentPage > DEFAULT) {
                mCurrentPage--;
            }
            showMsg("网络异常");
        }
    };
    private void showMsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The click position indexes mDatas directly, the same list the adapter displays.
            MapDataBean mapDataBean = mDatas.get(position);
            Intent intent = new Intent();
            // putExtra accepts only Parcelable or Serializable values, so MapDataBean travels to
            // MapActivity under the key "data".
            intent.putExtra("data", mapDataBean);
            intent.setClass(getActivity(), MapActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Clears mSearched so the reply is appended rather than replacing the list. The page request
     * carries the keyword of the search in force, if any.
     */
    private BaseQuickAdapter.RequestLoadMoreListener mRequestLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            Log.d(TAG, "onLoadMoreRequested: last = " + mIsLast);
            // For example, after a page-2 reply with isLastPage false, the next scroll asks for
            // page 3, ten rows, with the same keyword.
            if (!mIsLast) {
                mCurrentPage++;
                mSearched = false;
                mNetRequest.request(NetRequest.DEFAULT_LIMIT, mCurrentPage, mKeyName);
            } else {
                // Marks paging as finished without sending a request.
                mHospitalNaviAdapter.loadMoreEnd(false);
            }
        }
    };
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resets paging and drops the keyword before the plain page-1 request. The reply then
            // clears the rows because the spinner is still refreshing.
            refreshFlag();
            mNetRequest.request();
        }
    };

    /**
     * Returns the fragment to the plain, unfiltered list at page 1.
     */
    private void refreshFlag() {
        mSearched = false;
        mIsLast = false;
        mCurrentPage = DEFAULT;
        mKeyName = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The init methods look up their children through this root, so they can only run after
        // onCreateView.
        view = inflater.inflate(R.layout.fragment_navi, container, false);
        return view;
    }

    /**
     * View.setOnScrollChangeListener, used in initShowView, exists only from API 23, which is why
     * this and initShowView need M.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The reply handler uses the adapter and swipe layout made in initShowView and the header
        // views found in initView, so both run before initData queues the first request.
        super.onActivityCreated(savedInstanceState);
        initShowView();
        initView();
        initData();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initShowView() {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rc_showyiyuan);
        //设置它的布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHospitalNaviAdapter = new HospitalNaviAdapter(getActivity(), R.layout.item_medical_navi, mDatas);
        mHospitalNaviAdapter.setOnItemClickListener(mOnItemClickListener);
        // Load-more fires when this RecyclerView scrolls to the bottom and calls
        // mRequestLoadMoreListener.
        mHospitalNaviAdapter.setOnLoadMoreListener(mRequestLoadMoreListener, mRecyclerView);
        mHospitalNaviAdapter.setLoadMoreView(new CustomLoadMoreView());
        mHospitalNaviAdapter.openLoadAnimation(2);
        //设置适配器
        mRecyclerView.setAdapter(mHospitalNaviAdapter);

        mSwiperRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_showyiyuan);
        mSwiperRefreshLayout.setColorSchemeColors(Color.parseColor("#77B4F1"));
        mSwiperRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        //Recyclerview滚动让键盘消失
        mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener(){
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                // Any scroll of the list hides the soft keyboard, using the window's decor view
                // token.
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
    }

    private void showErrorPage(int errorCode) {

    }

    private void initView() {
        mListshow = (LinearLayout)view.findViewById(R.id.listshow_ll);
        mNumTv = (TextView)view.findViewById(R.id.tv_hosnum);
        mEditText = (EditText)view.findViewById(R.id.navi_fragment_edittext);
        mRrSearch = (RelativeLayout)view.findViewById(R.id.search_rr);
        mRrSearch.setOnClickListener(this);
        mRrClose = (RelativeLayout)view.findViewById(R.id.close_rr);
        mRrClose.setOnClickListener(this);
        // Hidden until the field holds text. afterTextChanged shows and hides it.
        mRrClose.setVisibility(View.GONE);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Removes every space. For example, typing a space after "ab" gives "ab ", which
                // splits to ["ab"]. The field is reset to "ab" with the cursor at the change
                // start, 2. The setText call runs this watcher again, but that text has no space,
                // so the loop ends.
                if (charSequence.toString().contains(" ")) {
                    String[] str = charSequence.toString().split(" ");
                    String str1 = "";
                    for (int j = 0; j < str.length; j++) {
                        str1 += str[j];
                    }
                    mEditText.setText(str1);
                    mEditText.setSelection(i);
                    Toast.makeText(Mapbox.getApplicationContext(), "不能输入空格", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // mInfoEditText is null exactly when the field is empty. The search click relies
                // on this to refuse an empty search, and the close button is shown only while
                // there is text. After onTextChanged stripped a space, editable is the replaced
                // buffer that still holds it, so the field's current text is read instead.
                editable = mEditText.getText();
                if (!TextUtils.isEmpty(editable)) {
                   mInfoEditText = editable+"";
                    mRrClose.setVisibility(View.VISIBLE);

                } else {
                    mRrClose.setVisibility(View.GONE);
                    mInfoEditText = null;
                }

            }
        });
    }

    private void initData() {
        // Loads the plain list, page 1, with no keyword.
        mNetRequest.request();
        mNetRequest.setListener(mOnResultListener);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_rr:
                Log.i("onClick", "onClick: ------------search_rr");
                // An empty field sends no request and only shows a toast.
                if (mInfoEditText == null){
                    Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
                }else {
                    // Setting mSearched makes the reply replace the list instead of appending to
                    // it. Paging starts again from page 1 of the keyword's results.
                    mSearched = true;
                    mCurrentPage = DEFAULT;
                    mKeyName = mInfoEditText;
                    mNetRequest.request(mInfoEditText);
                }
                break;

            case R.id.close_rr:
                // Clearing the text also runs afterTextChanged, which hides the close button. Then
                // page 1 of the plain list is requested, and because mSearched is set, that reply
                // replaces the filtered rows.
                mEditText.setText("");
                mInfoEditText = null;
                mSearched = true;
                mCurrentPage = DEFAULT;
                mKeyName = null;
                mNetRequest.request();
                break;
        }

    }
}
