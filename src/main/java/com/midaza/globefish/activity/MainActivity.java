/*
 * Hosts three tabs, each a LinearLayout, over one fragment container. initView builds the three
 * fragments once and places the navigation fragment with replace. Each later tab click goes
 * through show(), which hides the visible fragment and either adds or re-shows the target, so
 * fragments already added keep their state while hidden. mContent records which fragment is
 * visible, and onClick marks exactly one tab as selected to match it.
 */
package com.midaza.globefish.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.midaza.globefish.R;
import com.midaza.globefish.base.FragmentTabController;
import com.midaza.globefish.fragment.DirectionFragment;
import com.midaza.globefish.fragment.MineFragment;
import com.midaza.globefish.fragment.NaviFragment;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private LinearLayout mllTabNavi;
    private LinearLayout mllTabZhinan;
    private LinearLayout mllTabMine;
    private MineFragment mMineFragment;
    private DirectionFragment mDirectionFragment;
    private NaviFragment mNaviFragment;

    /**
     * The visible fragment; show() compares against it to skip work and hides it on a switch, so
     * it must change whenever the visible fragment changes.
     */
    private Fragment mContent;
    private FragmentManager supportFragmentManager;

    private FragmentTabController fragmentContainer;
    private ArrayList<Fragment> result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        supportFragmentManager = getSupportFragmentManager();
        initView();
    }

    private void initView() {
        mllTabNavi = (LinearLayout) findViewById(R.id.layoutTabNavi);
        mllTabZhinan = (LinearLayout) findViewById(R.id.layoutTabZhinan);
        mllTabMine = (LinearLayout) findViewById(R.id.layoutTabMine);

        // Marks the navigation tab selected so it matches the fragment placed in the container
        // below.
        mllTabNavi.setSelected(true);

        mNaviFragment = new NaviFragment();
        mDirectionFragment = new DirectionFragment();
        mMineFragment = new MineFragment();


        // 默认
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mNaviFragment).commit();
        // Recording the first fragment lets the first tab switch hide it instead of stacking the
        // new fragment on top of it.
        mContent = mNaviFragment;
    }


    /**
     * Clicking the current tab does nothing. Example: navi to mine hides navi and adds mine,
     * because mine is not added yet; mine back to navi hides mine and shows navi, because navi is
     * already added.
     */
    private void show(Fragment from, Fragment to) {
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.fragmentContainer, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    /**
     * Views with other ids fall through the switch and change nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutTabMine:
                show(mContent, mMineFragment);
                mllTabMine.setSelected(true);
                mllTabNavi.setSelected(false);
                mllTabZhinan.setSelected(false);
                break;
            case R.id.layoutTabNavi:
                show(mContent, mNaviFragment);
                mllTabMine.setSelected(false);

                mllTabNavi.setSelected(true);
                mllTabZhinan.setSelected(false);
                break;
            case R.id.layoutTabZhinan:
                show(mContent, mDirectionFragment);
                mllTabMine.setSelected(false);

                mllTabNavi.setSelected(false);
                mllTabZhinan.setSelected(true);
                break;
        }
    }


}
