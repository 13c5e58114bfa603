/*
 * A profile tab made of clickable rows, all handled by this fragment's onClick. onCreateView
 * inflates the layout into view, and onViewCreated then looks up the rows in it and registers the
 * fragment as their listener. The rate and share rows show an under-construction toast. The about,
 * feedback and settings rows each start their activity. The update row reads the installed version
 * code and shows an up-to-date message only when it equals 1.
 */
package com.midaza.globefish.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midaza.globefish.R;
import com.midaza.globefish.activity.AboutUsActivity;
import com.midaza.globefish.activity.FeedbackActivity;
import com.midaza.globefish.activity.SettingActivity;

public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView searches it, so initView must run only after
     * onCreateView has set it.
     */
    private View view;
    private LinearLayout fankui_ll;
    private LinearLayout pingjia_ll;
    private LinearLayout gengxin_ll;
    private LinearLayout guanyu_ll;
    private LinearLayout shezhi_ll;
    private LinearLayout mShare;
    /**
     * Defaults to 1 and is overwritten by getVersion; when the lookup fails, the field keeps
     * whatever value it had before.
     */
    int versionCode = 1;

    /**
     * Inflates with attachToRoot false, because the fragment manager attaches the returned view
     * itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        mShare = (LinearLayout) view.findViewById(R.id.share_ll);
        mShare.setOnClickListener(this);
    }

    private void initView() {
        mShare = (LinearLayout) view.findViewById(R.id.share_ll);
        mShare.setOnClickListener(this);

        pingjia_ll = (LinearLayout) view.findViewById(R.id.pingjia_ll);
        pingjia_ll.setOnClickListener(this);
        gengxin_ll = (LinearLayout) view.findViewById(R.id.gengxin_ll);
        gengxin_ll.setOnClickListener(this);
        guanyu_ll = (LinearLayout) view.findViewById(R.id.guanyu_ll);
        guanyu_ll.setOnClickListener(this);
        fankui_ll = (LinearLayout) view.findViewById(R.id.fankui_ll);
        fankui_ll.setOnClickListener(this);
        shezhi_ll = (LinearLayout) view.findViewById(R.id.shezhi_ll);
        shezhi_ll.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pingjia_ll:
                Toast.makeText(getContext(), "正在建设", Toast.LENGTH_SHORT).show();
                break;
            case R.id.gengxin_ll:
                // The decision reads the field that getVersion sets, not its return value.
                // Example: versionCode 1 shows "已经最新版本V 1.0.0" and versionCode 2 shows "请进行版本更新";
                // if the lookup fails on the first click, the field is still 1, so the up-to-date
                // message follows the "未找到版本号" toast.
                getVersion();
                if (versionCode == 1) {
                    Toast.makeText(getActivity(), "已经最新版本V 1.0.0", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "请进行版本更新", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.guanyu_ll:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.fankui_ll:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.shezhi_ll:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.share_ll:
                Toast.makeText(getContext(), "正在建设", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    //获取版本号
    public int getVersion() {
        // Reads this app's own package info with no flags. A successful read stores the code,
        // shows a toast and returns it. On any exception the method returns 1 and leaves the field
        // unchanged.
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = info.versionCode;
            Toast.makeText(getActivity(), "versionCode~", Toast.LENGTH_SHORT).show();
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "未找到版本号", Toast.LENGTH_SHORT).show();
        }
        return 1;
    }
}
