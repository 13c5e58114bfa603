/*
 * Builds the screen shown in SearchActivity before the user searches: a grid of shortcut entries
 * and a column of expandable groups of hot-word tags. onCreateView sets up the views, and initData
 * then either renders the static cache Constant.SEARCH_SHOW_DATA at once or requests the data by
 * buildId. The response listener stores the data object in that cache and calls showUI, so later
 * instances skip the request. Tapping a grid item or a tag passes its text to the host's
 * setEditText. The host activity must be a SearchActivity, and the tag margins come from the
 * static lp set in initView.
 */
package com.midaza.huayitonglib.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.activity.SearchActivity;
import com.midaza.huayitonglib.adapter.SearchGridViewAdapter;
import com.midaza.huayitonglib.bean.OfficeItemBean;
import com.midaza.huayitonglib.http.HttpUtils;
import com.midaza.huayitonglib.utils.Constant;
import com.midaza.huayitonglib.utils.DisplayUtil;
import com.midaza.huayitonglib.view.ExpandableViewHX;
import com.midaza.huayitonglib.view.ItemEmptyFactoryView;
import com.midaza.huayitonglib.view.NonScrollGridView;
import com.midaza.huayitonglib.view.XCFlowLayout;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索前的显示界面
 */

public class SearchShowFragment2 extends Fragment {
    private View view;
    /**
     * Empty by default. With an empty id and no cached data, initData only shows a toast and
     * requests nothing.
     */
    private String buildId = "";
    private LinearLayout foldAllLin;
    /**
     * Static and shared: every tag built by createXCFlowLayout uses this one object, and each
     * initView replaces it. These margins are raw pixels, not dp.
     */
    public static ViewGroup.MarginLayoutParams lp;
    private SearchActivity self;
    private ScrollView scrollView;
    private List<OfficeItemBean> mList;
    private NonScrollGridView mGridView;
    private SearchGridViewAdapter mAdapter;
    private String[] searchNames = {"缴费", "取药", "挂号", "取报告", "检查\n预约", "抽血", "急诊", "华医通服务站"};
    private int[] searchImg = {R.mipmap.ic_search_jiaofei, R.mipmap.ic_search_quyao, R.mipmap.ic_search_guahao,
            R.mipmap.ic_search_qubaogao, R.mipmap.ic_search_yuyue, R.mipmap.ic_search_chouxue
            , R.mipmap.ic_search_jizhen, R.mipmap.ic_search_fuwuzhan};
    private View interval;

    public SearchShowFragment2() {
    }

    /**
     * A fragment that the system recreates goes through the no-argument constructor. Its buildId
     * is then empty, so it can only render if the cache is already filled.
     */
    @SuppressLint("ValidFragment")
    public SearchShowFragment2(String buildId) {
        this.buildId = buildId;
    }


    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_show2, container, false);
        // The cast throws ClassCastException unless the host is a SearchActivity. self is used for
        // loading, error pages, the keyboard and filling the search box.
        self = (SearchActivity) getActivity();
        // initView must run first, because showUI, reached from initData when the cache is filled,
        // writes into mList, mGridView, interval and foldAllLin.
        initView();
        initData();
        return view;
    }

    /**
     * setOnScrollChangeListener exists only from API 23, so below it the keyboard is not closed
     * on scroll.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initView() {
        lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.leftMargin = 20;
        lp.rightMargin = 20;
        lp.topMargin = 15;
        lp.bottomMargin = 15;
        mGridView = (NonScrollGridView) view.findViewById(R.id.gridView);
        mList = new ArrayList<>();
        mAdapter = new SearchGridViewAdapter(getContext(), mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new OnGridItemClickListener());
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(mScrollChangeListener);
        }
        interval = view.findViewById(R.id.interval);
        foldAllLin = (LinearLayout) view.findViewById(R.id.foldAllLin);
    }

    class OnGridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mList, the same list the adapter was built with and refreshed from,
            // so the tapped cell and its title stay in step.
            String str = mList.get(position).getTitle();
            self.setEditText(str);
        }
    }

    private void initData() {
        // Nothing here clears the cache. Once a response has been stored, every later instance
        // renders it, whatever its buildId.
        if (Constant.SEARCH_SHOW_DATA != null) {
            showUI();
        } else {
            if (!TextUtils.isEmpty(buildId)) {
                HttpUtils.requestSearchData(buildId, mOnResponseListener);
                // The loading indicator is hidden again in onSucceed and onFailed; onStart and
                // onFinish do nothing.
                self.showLoading();
            } else {
                Toast.makeText(self, "搜索数据异常", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void showUI() {
        JSONObject data = Constant.SEARCH_SHOW_DATA;
        try {
            // getJSONArray throws on a missing key instead of returning null. A response lacking
            // either list therefore ends in the catch below, which shows the server error page.
            JSONArray shortcutArr = data.getJSONArray("hisFrequentDtoList");
            // Cleared before refilling so the grid shows only this data set's items.
            mList.clear();
            if (shortcutArr == null || shortcutArr.length() == 0) {
                mGridView.setVisibility(View.GONE);
                interval.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < shortcutArr.length(); i++) {
                    JSONObject item = shortcutArr.getJSONObject(i);
                    // Each shortcut needs the string fields content and iconUrl. A missing one
                    // throws, which skips the refresh and the hot-word groups, and the catch shows
                    // the refresh page.
                    OfficeItemBean officeItemBean = new OfficeItemBean(item.getString("content")
                            , item.getString("iconUrl"));
                    mList.add(officeItemBean);
                }
                mAdapter.refresh(mList);
            }

            //初始化热词
            JSONArray hospitalGuideRealDtoList = data.getJSONArray("hospitalGuideRealDtoList");
            if (hospitalGuideRealDtoList == null || hospitalGuideRealDtoList.length() == 0) {
                foldAllLin.setVisibility(View.GONE);
            } else {

                // Adds one expandable group per entry to foldAllLin, in array order, each with its
                // title and its own list of words.
                for (int i = 0; i < hospitalGuideRealDtoList.length(); i++) {
                    JSONObject item = hospitalGuideRealDtoList.getJSONObject(i);
                    String title = item.getString("title");
                    JSONArray hospitalGuideDtoList = item.getJSONArray("hospitalGuideDtoList");
                    foldAllLin.addView(
                            createExpandableView(getContext(),
                                    title, hospitalGuideDtoList));
                }
            }

            // The no-data page is shown only when both lists are empty. With three shortcuts and
            // no groups, only the grid appears.
            if ((shortcutArr == null || shortcutArr.length() == 0) && (hospitalGuideRealDtoList == null || hospitalGuideRealDtoList.length() == 0)) {
                self.showErrorPage(ItemEmptyFactoryView.NO_DATA);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            self.showErrorPage(ItemEmptyFactoryView.CLICK_REFRESH);
        }

    }

    private OnResponseListener<JSONObject> mOnResponseListener = new OnResponseListener<JSONObject>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject jsonObject = response.get();

            // Hidden before parsing so the indicator goes away on every branch below, including
            // the JSON error path.
            self.hideLoading();
            try {
                int code = jsonObject.getInt("code");
                // message is read before code is checked. A body without it therefore throws even
                // when code is 200, and the screen ends on the refresh page.
                String message = jsonObject.getString("message");
                if (code == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        // Stored before showUI is called, because showUI reads only from the cache
                        // and not from this response.
                        Constant.SEARCH_SHOW_DATA = data;
                    }
                    showUI();
                } else {
                    Toast.makeText(self, message, Toast.LENGTH_SHORT).show();
                    self.showErrorPage(ItemEmptyFactoryView.NO_DATA);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                self.showErrorPage(ItemEmptyFactoryView.CLICK_REFRESH);
            }

        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            Exception e = response.getException();
            self.hideLoading();
            // A NetworkError offers reloading; any other exception gets the click-to-refresh page.
            if (e instanceof NetworkError) {
                self.showErrorPage(ItemEmptyFactoryView.AGAIN_LOAD);
            } else {
                self.showErrorPage(ItemEmptyFactoryView.CLICK_REFRESH);
            }
        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * Wraps one group: the title with its title drawable, and below it a single flow layout
     * holding that group's word tags.
     */
    public ExpandableViewHX createExpandableView(Context mContext, String title, JSONArray jsonArray) {

        ExpandableViewHX mExpandableView = new ExpandableViewHX(mContext);
        LinearLayout.LayoutParams params_lin = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative bottom margin pulls the next group up by dip2px(5), closing the gap between
        // stacked groups.
        params_lin.setMargins
                (DisplayUtil.dip2px(0),
                        DisplayUtil.dip2px(0), DisplayUtil.dip2px(0),
                        DisplayUtil.dip2px(-5));
        mExpandableView.setLayoutParams(params_lin);
        mExpandableView.setmTitle(title);
        mExpandableView.setmTitleImage(getResources().getDrawable(R.drawable.bg_rectangle_green));
        mExpandableView.setOrientation(LinearLayout.VERTICAL);
        mExpandableView.addView(createXCFlowLayout(getContext(), jsonArray));

        return mExpandableView;
    }


    /**
     * Creates one tag per array item from its content string, inside a wrap-content flow layout
     * inset by dip2px(10) on the left.
     */
    public XCFlowLayout createXCFlowLayout(Context mContext, JSONArray jsonArray) {
        XCFlowLayout xcFlowLayout;
        xcFlowLayout = new XCFlowLayout(mContext);
        LinearLayout.LayoutParams params_lin = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params_lin.setMargins
                (DisplayUtil.dip2px(10),
                        DisplayUtil.dip2px(0), DisplayUtil.dip2px(0),
                        DisplayUtil.dip2px(5));
        xcFlowLayout.setLayoutParams(params_lin);

        // The try covers the whole loop. An item without content stops it, the tags built before
        // it stay, and the layout is still returned; the error is only printed.
        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                String secondary = jsonArray.getJSONObject(i).getString("content");
                TextView textView = createTextView(secondary);
                // Every tag shares the one static lp, so its pixel margins are whatever the latest
                // initView set.
                xcFlowLayout.addView(textView, lp);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return xcFlowLayout;
    }

    /**
     * 设置搜索词汇的方法
     */
    class TextOnclickListener implements View.OnClickListener {
        /**
         * Captured at creation, so a click sends the tag's own text rather than reading it back
         * from the view.
         */
        private String text;

        public TextOnclickListener(String secondary) {
            text = secondary;
        }

        @Override
        public void onClick(View v) {
            self.setEditText(text);
        }
    }

    /**
     * Uses getContext and getResources, so it only works while the fragment is attached.
     */
    private TextView createTextView(String secondary) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(DisplayUtil.dip2px(15), DisplayUtil.dip2px(10), DisplayUtil.dip2px(15), DisplayUtil.dip2px(10));
        textView.setTextSize(13);
        textView.setBackgroundResource(R.drawable.bg_history_radiu);
        textView.setText(secondary);
        textView.setTextColor(getResources().getColor(R.color.text_gray));
        TextOnclickListener textOnclickListener = new TextOnclickListener(secondary);
        textView.setOnClickListener(textOnclickListener);
        return textView;
    }


    /**
     * 下滑隐藏输入法
     */
    private View.OnScrollChangeListener mScrollChangeListener = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The scrollY != 0 test skips the top position, and the comparison with oldScrollY
            // skips purely horizontal changes. Scrolling from 0 to 40 closes the keyboard;
            // scrolling back to 0 does not.
            if (scrollY != 0 && scrollY != oldScrollY) {
                self.closeSoftKeyBoard();
            }
        }
    };
}
