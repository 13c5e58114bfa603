/*
 * Place search within one building, whose id arrives as "bdId". Before any search the frame shows
 * SearchShowFragment2, whose entries call setEditText. A search restarts paging at page 1 and
 * requests through HttpUtils; mSearchListener then fills mDatas, the list the adapter shows, one
 * page at a time as the list asks for more. Failures go through onPageFailed, either to an error
 * page whose refresh repeats the last action or to a retry footer. Tapping a row returns its
 * SearchDatasBean as "data" with RESULT_OK.
 */
package com.midaza.huayitonglib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.adapter.SearchListAdapter;
import com.midaza.huayitonglib.bean.SearchDatasBean;
import com.midaza.huayitonglib.fragment.SearchShowFragment2;
import com.midaza.huayitonglib.http.HttpUtils;
import com.midaza.huayitonglib.view.ItemEmptyFactoryView;
import com.midaza.huayitonglib.view.SearchLoadMoreView;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面：搜索前显示 SearchShowFragment2，搜索后分页显示结果，选中一项后把 SearchDatasBean 带回地图界面。
 * 传入 "bdId"（建筑id），返回 "data"。
 */
public class SearchActivity extends AppCompatActivity {
    public static final String TAG = SearchActivity.class.getSimpleName();
    public static final String EXTRA_BDID = "bdId";
    public static final String EXTRA_DATA = "data";

    private EditText mEditText;
    private FrameLayout mShowFl;
    private RecyclerView mResultRv;
    private FrameLayout mErrorFl;
    private ProgressBar mLoadingPb;

    private String mBdId;
    /**
     * Keyword of the current results; an empty value means the pre-search view is showing, which
     * the text watcher and the refresh listener rely on.
     */
    private String mKeyWord = "";
    /**
     * Last page requested; an answer for page 1 clears the list before adding.
     */
    private int mCurrentPage = 1;
    /**
     * The server's lastPage flag from the latest answer; while it is true, load-more asks for
     * nothing.
     */
    private boolean mIsLast = false;
    private List<SearchDatasBean> mDatas = new ArrayList<>();
    private SearchListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mBdId = getIntent().getStringExtra(EXTRA_BDID);
        initView();
        showSearchShow();
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.searchEt);
        mShowFl = (FrameLayout) findViewById(R.id.searchShowFl);
        mResultRv = (RecyclerView) findViewById(R.id.searchResultRv);
        mErrorFl = (FrameLayout) findViewById(R.id.searchErrorFl);
        mLoadingPb = (ProgressBar) findViewById(R.id.searchLoadingPb);

        findViewById(R.id.searchBackTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.searchBtnTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mEditText.getText().toString().trim());
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // 清空输入框后回到搜索前的界面
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when the box becomes empty after a search; clearing a box that was
                // never searched changes nothing.
                if (TextUtils.isEmpty(s) && !TextUtils.isEmpty(mKeyWord)) {
                    mKeyWord = "";
                    mErrorFl.setVisibility(View.GONE);
                    mResultRv.setVisibility(View.GONE);
                    mShowFl.setVisibility(View.VISIBLE);
                }
            }
        });

        mResultRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps mDatas to find the last row, so results are always put into this list.
        mAdapter = new SearchListAdapter(R.layout.item_search_list, mDatas, this);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The position indexes mDatas directly, which is the same list the adapter
                // displays.
                intent.putExtra(EXTRA_DATA, mDatas.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is raised before the request, and onPageFailed lowers it again
                // on failure; for example, page 3 failing returns to 2, so the next retry asks for
                // 3 again.
                if (!mIsLast) {
                    mCurrentPage++;
                    HttpUtils.requestSearch(mBdId, mKeyWord, mCurrentPage, mSearchListener);
                } else {
                    mAdapter.loadMoreEnd();
                }
            }
        }, mResultRv);
        mAdapter.setLoadMoreView(new SearchLoadMoreView());
        mResultRv.setAdapter(mAdapter);
        // Any scroll of the results hides the keyboard.
        mResultRv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                closeSoftKeyBoard();
            }
        });
    }

    /**
     * 搜索前的界面（快捷入口和热词），每次新建 Fragment，数据已缓存时不再请求
     */
    private void showSearchShow() {
        mShowFl.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.searchShowFl, new SearchShowFragment2(mBdId))
                .commit();
    }

    /**
     * 快捷入口或热词被点击：填入输入框并搜索
     */
    public void setEditText(String str) {
        mEditText.setText(str);
        // setText has already fired the text watcher; with non-empty text the watcher leaves the
        // views alone.
        mEditText.setSelection(str.length());
        search(str);
    }

    private void search(String keyWord) {
        // Blank input only shows a hint; the current results and paging state stay as they were.
        if (TextUtils.isEmpty(keyWord)) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        closeSoftKeyBoard();
        mKeyWord = keyWord;
        // A new search restarts paging and clears the last-page flag before the request goes out.
        mCurrentPage = 1;
        mIsLast = false;
        mErrorFl.setVisibility(View.GONE);
        showLoading();
        HttpUtils.requestSearch(mBdId, mKeyWord, mCurrentPage, mSearchListener);
    }

    private OnResponseListener<JSONObject> mSearchListener = new OnResponseListener<JSONObject>() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            // The spinner is hidden on every answer, including load-more answers, for which search
            // never showed it.
            hideLoading();
            JSONObject jsonObject = response.get();
            try {
                int code = jsonObject.getInt("code");
                // Any code other than 200 is handled as a failure: a refreshable error page on
                // page 1, or the retry footer on later pages.
                if (code != 200) {
                    onPageFailed(ItemEmptyFactoryView.CLICK_REFRESH);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                List<SearchDatasBean> datas = JSON.parseArray(data.getJSONArray("datas").toString(), SearchDatasBean.class);
                mIsLast = data.getBoolean("lastPage");
                // Page 1 replaces the list and later pages append to it; the adapter sees either
                // change through the shared list.
                if (mCurrentPage == 1) {
                    mDatas.clear();
                }
                mDatas.addAll(datas);
                mAdapter.notifyDataSetChanged();
                // An empty first page shows the no-data page and leaves the result list hidden.
                if (mDatas.isEmpty()) {
                    showErrorPage(ItemEmptyFactoryView.NO_DATA);
                    return;
                }
                mShowFl.setVisibility(View.GONE);
                mResultRv.setVisibility(View.VISIBLE);
                // Tells the footer whether to show its end state or to wait for the next scroll to
                // load more.
                if (mIsLast) {
                    mAdapter.loadMoreEnd();
                } else {
                    mAdapter.loadMoreComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onPageFailed(ItemEmptyFactoryView.CLICK_REFRESH);
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            hideLoading();
            // A NetworkError picks AGAIN_LOAD and any other failure CLICK_REFRESH; showErrorPage
            // gives both of them a refresh handler.
            onPageFailed(response.getException() instanceof NetworkError ? ItemEmptyFactoryView.AGAIN_LOAD : ItemEmptyFactoryView.CLICK_REFRESH);
        }

        @Override
        public void onFinish(int what) {
        }
    };

    /**
     * 第一页失败显示错误页，加载更多失败时退回页码，可再次加载
     */
    private void onPageFailed(int errorType) {
        if (mCurrentPage == 1) {
            showErrorPage(errorType);
        } else {
            mCurrentPage--;
            mAdapter.loadMoreFail();
        }
    }

    public void showLoading() {
        mLoadingPb.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        mLoadingPb.setVisibility(View.GONE);
    }

    /**
     * @param type 0 服务器异常，1 网络异常（都可刷新），2 无数据
     */
    public void showErrorPage(int type) {
        ItemEmptyFactoryView emptyFactoryView = new ItemEmptyFactoryView(type, this);
        // Only NO_DATA gets no refresh handler.
        if (type != ItemEmptyFactoryView.NO_DATA) {
            emptyFactoryView.setRefreshClickListener(mRefreshListener);
        }
        // Earlier error views are removed so that only the newest one shows.
        mErrorFl.removeAllViews();
        mErrorFl.addView(emptyFactoryView.getEmptyView());
        mErrorFl.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新：搜索过就重新搜索，否则重新加载搜索前的数据
     */
    private ItemEmptyFactoryView.RefreshBtnOnClickListener mRefreshListener = new ItemEmptyFactoryView.RefreshBtnOnClickListener() {
        @Override
        public void refreshPage() {
            mErrorFl.setVisibility(View.GONE);
            if (TextUtils.isEmpty(mKeyWord)) {
                showSearchShow();
            } else {
                search(mKeyWord);
            }
        }
    };

    public void closeSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no input service is returned, the keyboard is left as it is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
