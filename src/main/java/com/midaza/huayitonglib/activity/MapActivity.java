/*
 * Hospital map screen driven by the MapDataBean passed as "data". onCreate builds the floor tabs
 * and picks the current floor before the map exists. onMapReady then initialises the shared
 * Manager, registers the route and simulation listeners and shows that floor. Start and end points
 * return from SearchActivity, and planRoute asks Manager for a route once both are known.
 * Manager's callbacks draw the route floor by floor, fill the info bar and switch floors during
 * simulated navigation. onDestroy unregisters the listeners and stops everything.
 */
package com.midaza.huayitonglib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.bean.FloorDtoListBean;
import com.midaza.huayitonglib.bean.MapDataBean;
import com.midaza.huayitonglib.bean.SearchDatasBean;
import com.midaza.huayitonglib.navi.entity.ActionState;
import com.midaza.huayitonglib.navi.showroute.Info2Show;
import com.midaza.huayitonglib.navi.showroute.Manager;
import com.midaza.huayitonglib.navi.showroute.PlanRouteListener;
import com.midaza.huayitonglib.navi.showroute.Route;
import com.midaza.huayitonglib.navi.showroute.SimulateNaviListener;
import com.midaza.huayitonglib.navi.showroute.TopInfoBean;
import com.midaza.huayitonglib.utils.Constant;
import com.midaza.huayitonglib.utils.DisplayUtil;
import com.midaza.huayitonglib.utils.MapConfig2;
import com.midaza.huayitonglib.view.ScaleView;

import java.util.List;

/**
 * 医院地图界面：传入 "data"（MapDataBean）。显示默认楼层并可切换楼层，经搜索界面选择起点和终点后
 * 通过 Manager 规划路线、按楼层显示，并可模拟导航。
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    public static final String TAG = MapActivity.class.getSimpleName();
    public static final String EXTRA_DATA = "data";
    /**
     * Request codes that tell onActivityResult whether the picked place is the start or the end.
     */
    private static final int REQUEST_START = 1;
    private static final int REQUEST_END = 2;
    // 离线路网（在线规划时不用）
    private static final String ROUTE_DATA_PATH = "roadNet.json";

    private MapView mMapView;
    private MapboxMap mMapboxMap;
    private ScaleView mScaleView;
    private TextView mTitleTv;
    private TextView mStartTv;
    private TextView mEndTv;
    private LinearLayout mFloorLin;
    private LinearLayout mNaviLin;
    private TextView mTopInfoTv;
    private TextView mBottomInfoTv;
    private Button mSimulateBtn;

    private MapDataBean mMapDataBean;
    private FloorDtoListBean mCurrentFloor;
    private SearchDatasBean mStartBean;
    private SearchDatasBean mEndBean;
    /**
     * True from a successful plan until the next planRoute; showFloor reads it to redraw the route
     * on every floor it switches to.
     */
    private boolean mRouteShown = false;
    /**
     * Set only after Manager.init in onMapReady; planRoute and onDestroy check it so that Manager
     * is never used before the map is ready.
     */
    private boolean mManagerInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mMapDataBean = getIntent().getParcelableExtra(EXTRA_DATA);
        // 换了医院，搜索前界面的缓存作废
        Constant.SEARCH_SHOW_DATA = null;
        initView();
        initFloors();
        // MapView must receive onCreate with the saved state before getMapAsync. onMapReady
        // arrives later, so the initFloors call above only marks a tab, and showFloor returns
        // early while mMapboxMap is null.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.mapView);
        mScaleView = (ScaleView) findViewById(R.id.mapScaleView);
        mTitleTv = (TextView) findViewById(R.id.mapTitleTv);
        mStartTv = (TextView) findViewById(R.id.mapStartTv);
        mEndTv = (TextView) findViewById(R.id.mapEndTv);
        mFloorLin = (LinearLayout) findViewById(R.id.mapFloorLin);
        mNaviLin = (LinearLayout) findViewById(R.id.mapNaviLin);
        mTopInfoTv = (TextView) findViewById(R.id.mapTopInfoTv);
        mBottomInfoTv = (TextView) findViewById(R.id.mapBottomInfoTv);
        mSimulateBtn = (Button) findViewById(R.id.mapSimulateBtn);

        mTitleTv.setText(mMapDataBean.getShowName());
        findViewById(R.id.mapBackTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(REQUEST_START);
            }
        });
        mEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(REQUEST_END);
            }
        });
        mSimulateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Manager.get().isSimulateNaviIdle()) {
                    Manager.get().startSimulateNavi();
                } else {
                    Manager.get().stopSimulateNavi();
                }
            }
        });
    }

    /**
     * 楼层按钮，先显示默认楼层（没有默认楼层时显示第一层）
     */
    private void initFloors() {
        List<FloorDtoListBean> floors = mMapDataBean.getFloorDtoList();
        for (final FloorDtoListBean floor : floors) {
            TextView floorTv = new TextView(this);
            floorTv.setText(floor.getName());
            floorTv.setGravity(Gravity.CENTER);
            floorTv.setPadding(0, DisplayUtil.dip2px(10), 0, DisplayUtil.dip2px(10));
            floorTv.setBackgroundResource(R.drawable.bg_tab);
            // The floor id stored as the tag is what updateFloorSelected compares against the
            // current floor.
            floorTv.setTag(floor.getFlId());
            floorTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFloor(floor);
                }
            });
            mFloorLin.addView(floorTv);
            // If several floors share the default id, the last one in the list becomes current.
            if (TextUtils.equals(floor.getFlId(), mMapDataBean.getDefaultFloorId())) {
                mCurrentFloor = floor;
            }
        }
        // When no floor matches the default, the first floor is used; with an empty list
        // mCurrentFloor stays null and no tab is selected.
        if (mCurrentFloor == null && !floors.isEmpty()) {
            mCurrentFloor = floors.get(0);
        }
        updateFloorSelected();
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;
        mScaleView.setMapboxMap(mapboxMap);
        // The scale bar is refreshed only when the camera comes to rest, not on every movement.
        mapboxMap.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                mScaleView.refresh();
            }
        });
        // Manager is a shared instance bound here to this activity and map; the listeners are
        // registered right after so that results of planRoute reach this screen.
        Manager.get().init(this, mapboxMap, ROUTE_DATA_PATH, R.mipmap.ic_wodeweizi, MapConfig2.LAYERID_AREA_LINE);
        Manager.get().registerPlanRouteListener(mPlanRouteListener);
        Manager.get().registerSimulateNaviListener(mSimulateNaviListener);
        mManagerInited = true;
        // Applies the floor chosen in initFloors now that a map exists to draw it on.
        showFloor(mCurrentFloor);
    }

    /**
     * 切换显示的楼层：样式、相机，有路线时显示该层的路线
     */
    private void showFloor(FloorDtoListBean floor) {
        mCurrentFloor = floor;
        updateFloorSelected();
        if (mMapboxMap == null) {
            return;
        }
        // Each floor carries its own style URL, zoom range and centre, all set anew on every
        // switch.
        mMapboxMap.setStyleUrl(floor.getStyle());
        mMapboxMap.setMinZoomPreference(floor.getMinZoom());
        mMapboxMap.setMaxZoomPreference(floor.getMaxZoom());
        List<Double> center = floor.getCenter().getCoordinates();
        // The centre coordinates are stored longitude first, so index 1 is the latitude; for
        // example, [116.3, 39.9] targets latitude 39.9, longitude 116.3.
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(center.get(1), center.get(0)))
                .zoom(floor.getZoom())
                .build();
        mMapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        if (mRouteShown) {
            // With a planned route, Manager is asked to draw the route for this floor's id.
            Manager.get().showNaviRoute(floor.getFlId());
        }
    }

    /**
     * String overload for Manager callbacks. It returns false when no floor has that id, so the
     * caller learns that the switch did not happen.
     */
    private boolean showFloor(String flId) {
        for (FloorDtoListBean floor : mMapDataBean.getFloorDtoList()) {
            if (TextUtils.equals(floor.getFlId(), flId)) {
                showFloor(floor);
                return true;
            }
        }
        return false;
    }

    private void updateFloorSelected() {
        for (int i = 0; i < mFloorLin.getChildCount(); i++) {
            View child = mFloorLin.getChildAt(i);
            // Selects exactly the tab whose tag equals the current floor id; with no current
            // floor, every tab is cleared.
            child.setSelected(mCurrentFloor != null && TextUtils.equals((String) child.getTag(), mCurrentFloor.getFlId()));
        }
    }

    private void openSearch(int requestCode) {
        Intent intent = new Intent(this, SearchActivity.class);
        // The building id limits the search to places in this hospital.
        intent.putExtra(SearchActivity.EXTRA_BDID, mMapDataBean.getBdId());
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the previous start and end as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        SearchDatasBean bean = (SearchDatasBean) data.getSerializableExtra(SearchActivity.EXTRA_DATA);
        if (requestCode == REQUEST_START) {
            mStartBean = bean;
            mStartTv.setText(bean.getDisplay());
        } else if (requestCode == REQUEST_END) {
            mEndBean = bean;
            mEndTv.setText(bean.getDisplay());
        }
        // Runs after either pick; planRoute itself waits until both points exist.
        planRoute();
    }

    /**
     * 起点终点都有了才规划（楼层 id 为 String，走在线规划）
     */
    private void planRoute() {
        // Returns quietly if a point is missing or Manager is not ready; a start picked before
        // onMapReady is planned only after a later pick.
        if (mStartBean == null || mEndBean == null || !mManagerInited) {
            return;
        }
        // Stops any running simulation, clears the route flag and hides the navigation bar before
        // the new request, so a failed plan leaves no stale route bar visible.
        Manager.get().stopAll();
        mRouteShown = false;
        mNaviLin.setVisibility(View.GONE);
        List<Double> from = mStartBean.getCenter().getCoordinates();
        List<Double> to = mEndBean.getCenter().getCoordinates();
        // Each end is passed as longitude, latitude and floor id.
        Manager.get().planRoute(from.get(0), from.get(1), mStartBean.getFlId(),
                to.get(0), to.get(1), mEndBean.getFlId());
    }

    private PlanRouteListener mPlanRouteListener = new PlanRouteListener() {
        @Override
        public boolean onSuccess(Route data) {
            // Marks the route as shown so that later floor switches redraw it, then draws the part
            // on the floor currently in view.
            mRouteShown = true;
            Manager.get().showNaviRoute(mCurrentFloor.getFlId());
            mTopInfoTv.setText(mStartBean.getDisplay() + " → " + mEndBean.getDisplay());
            // The distance is truncated to whole metres, so 123.9 shows as 全程约123米.
            mBottomInfoTv.setText("全程约" + (int) data.getDistance() + "米");
            mSimulateBtn.setText(R.string.map_simulate);
            mNaviLin.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onError(int error) {
            Toast.makeText(MapActivity.this, "路线规划失败", Toast.LENGTH_SHORT).show();
        }
    };

    private SimulateNaviListener mSimulateNaviListener = new SimulateNaviListener() {
        @Override
        public void onStart(String message) {
            // The button now reads stop; its click handler asks Manager whether simulation is idle
            // to decide between starting and stopping.
            mSimulateBtn.setText(R.string.map_stop);
        }

        @Override
        public void onFinish() {
            mSimulateBtn.setText(R.string.map_simulate);
            // Replaces the route summary with an arrival message naming the chosen end.
            mTopInfoTv.setText("已到达" + mEndBean.getDisplay());
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onInfo(Info2Show info2Show) {
        }

        @Override
        public void onSpeak(String message) {
        }

        /**
         * 开始前切到路线的第一层
         */
        @Override
        public void onPre(String message) {
            // Here the message carries a floor id, which goes to the String overload of showFloor.
            showFloor(message);
        }

        @Override
        public void onError() {
        }

        @Override
        public void onInterrupted() {
            // An interrupted run resets the button as onFinish does, but leaves the info text as
            // it is.
            mSimulateBtn.setText(R.string.map_simulate);
        }

        @Override
        public void onActionState(ActionState state) {
        }

        @Override
        public void onBottomInfo(String information) {
            mBottomInfoTv.setText(information);
        }

        @Override
        public void onTopInfo(TopInfoBean info) {
            mTopInfoTv.setText(info.getTopInfo());
        }

        @Override
        public boolean onSwitchFloor(String floor2Switch) {
            // Reports to Manager whether the floor id matched one of this map's floors.
            return showFloor(floor2Switch);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // MapView needs each lifecycle call forwarded to it to manage its rendering surface and
        // resources; the overrides below do the same.
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Manager is touched only after onMapReady, so the teardown is skipped when the map never
        // loaded; removing the listeners stops the shared Manager from calling back into this
        // activity.
        if (mManagerInited) {
            Manager.get().unregisterPlanRouteListener(mPlanRouteListener);
            Manager.get().unregisterSimulateNaviListener(mSimulateNaviListener);
            Manager.get().stopAll();
        }
        mMapView.onDestroy();
    }
}
