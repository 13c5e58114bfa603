/*
 * Runs a simulated indoor navigation along a route, one floor at a time. startSimulateNavi asks
 * the online or local navigate manager for the route parts, chosen by the mode read in init, and
 * groups them by floor. For each floor it builds mock points and moves a location marker between
 * consecutive points with one reused ValueAnimator. Each animator end posts MSG_ONE_ANIMATOR_END,
 * and the handler then starts the next segment, switches floor or finishes. A bearing change of
 * more than 10 degrees first rotates the camera and waits BEAR_TIMES via MSG_BEAR_END. Every
 * animated position goes to the navigate manager, whose NaviInfo callback redraws the passed line
 * and feeds speech and text to the listeners. init must be called first, since it creates the
 * animator, lists, managers and listener list the other methods use.
 */
package com.midaza.huayitonglib.navi.onlineroute;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.models.Position;
import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.navi.NavigateFactory;
import com.midaza.huayitonglib.navi.NavigateManager;
import com.midaza.huayitonglib.navi.NavigateUpdateListener;
import com.midaza.huayitonglib.navi.entity.ActionState;
import com.midaza.huayitonglib.navi.entity.NaviInfo;
import com.midaza.huayitonglib.navi.entity.NodeInfo;
import com.midaza.huayitonglib.navi.entity.PartInfo;
import com.midaza.huayitonglib.navi.map.MapBoxImp;
import com.midaza.huayitonglib.navi.onlineroute.draw.Draw;
import com.midaza.huayitonglib.navi.showroute.BitmapUtils;
import com.midaza.huayitonglib.navi.showroute.CoordinateUtils;
import com.midaza.huayitonglib.navi.showroute.ISimulateNavi;
import com.midaza.huayitonglib.navi.showroute.Info2Show;
import com.midaza.huayitonglib.navi.showroute.LatlngEvaluator;
import com.midaza.huayitonglib.navi.showroute.RouteConfig;
import com.midaza.huayitonglib.navi.showroute.SimulateNaviListener;
import com.midaza.huayitonglib.navi.showroute.SimulateNaviState;
import com.midaza.huayitonglib.navi.showroute.SourceManager;
import com.midaza.huayitonglib.navi.showroute.TopInfoBean;
import com.midaza.huayitonglib.utils.CoordinateUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One shared instance, reached through get(). A scroll pauses camera following until MSG_MAP_IDLE
 * arrives; the animation and messages all run on the handler's thread.
 */
public class SimulateNaviMix4String implements ISimulateNavi<MapboxMap> {

    /**
     * Created on the first call to get() and kept for the life of the process.
     */
    private static SimulateNaviMix4String sInstance;
    public static final String TAG = SimulateNaviMix4String.class.getSimpleName();

    /**
     * 定位图标
     */
    public static final String IMAGENAME_LOCATION = "ic_location";
    public static final String SOURCEID_LOCATION = "source-id-location";
    public static final String LAYERID_LOCATION = "layerid-location";

    /**
     * 已走过的路线
     */
    public static final String SOURCEID_PASSED_LINE = "source-id-passed-line";
    public static final String LAYERID_PASSED_LINE = "layerid-passed-line";
    public static final String COLOR_PASSED_LINE = "#a9a9a9";


    /**
     * 每个楼层分段的长度，单位米
     */
    private static final double SPLIT_DISTANCE = 2.4;
    /**
     * 相机旋转与下一点位置移动的时间间隔（毫秒）
     */
    private static final int BEAR_TIMES = 600;
    /**
     * 一点到另外一点的移动时长（毫秒）
     */
    private static final int ANIMATOR_TIMES = 600;
    /**
     * 一个动画结束
     */
    public static final int MSG_ONE_ANIMATOR_END = 10000;
    /**
     * 相机旋转动画结束
     */
    public static final int MSG_BEAR_END = 10001;
    /**
     * map engine is idle
     */
    public static final int MSG_MAP_IDLE = 10002;
    /**
     * Holds the mock points of the current floor only; getSource replaces the list for each floor.
     * The points at mNextNodeInfoIndex and the one after it form the segment being animated.
     */
    private List<NodeInfo> mNodeInfos;//所有关键点

    /**
     * Start index of the next segment. operateLocation advances it only when a straight move
     * starts, not when it rotates the camera first.
     */
    private int mNextNodeInfoIndex = 0;


    private LatlngEvaluator mLatlngEvaluator;

    /**
     * Numeric floor id, set only in local mode; it is what the local manager receives in
     * updatePosition.
     */
    private long mCurrentFloorId = 0;

    /**
     * Copied from NavigateConfig.mode in init, so a later change to the config takes effect only
     * after init runs again.
     */
    private int mMode;
    /**
     * Filled only in local mode, where it runs parallel to mFloorIdList4String index by index.
     */
    private LinkedList<Long> mFloorIdList;
    /**
     * 在线的楼层id
     */
    private LinkedList<String> mFloorIdList4String;
    /**
     * Index into both floor lists and partInfoss of the next floor getSource loads. When it
     * reaches the list size, every floor has been loaded and the handler ends the run.
     */
    private int mNextFloorIdIndex = 0;
    /**
     * Floor being animated. updatePassedLine keeps only passed nodes on this floor, and the online
     * manager receives it with each position.
     */
    private String mCurrentFloorId4String = ORIGINAL_FLOORID;
    public static final String ORIGINAL_FLOORID = "";


    private NavigateManager mNavigateManagerLocal;
    private SourceManager mSourceManagerLocal;
    private NavigateManagerOnline4String mNavigateManagerOnline;
    private SourceManagerOnline4String mSourceManagerOnline;

    /**
     * All registered listeners; they receive the lifecycle notices pre, start, switch floor,
     * pause, resume, interrupted and finish.
     */
    private List<SimulateNaviListener> mSimulateNaviListeners;
    /**
     * Single target for speech, action, top and bottom info: the most recently registered
     * listener.
     */
    private SimulateNaviListener mSimulateNaviListener;

    /**
     * Bearing of the last camera rotation, reset to 0 for each floor. New segment bearings are
     * compared with it, and the marker and camera turn to it.
     */
    private double mPreBearing = 0;
    private MapboxMap mMapboxMap;
    private ValueAnimator mValueAnimator;
    /**
     * Endpoints of the current segment, read by the update listener on every animation frame.
     */
    private LatLng mCurStartLatLng = new LatLng();
    private LatLng mCurEndLatLng = new LatLng();
    public static final int ORIGINAL_INDEX = 0;
    private ValueAnimator.AnimatorUpdateListener mAnimatorListener = null;

    /**
     * Index of the adsorbed part in the last NaviInfo. Speech is given only when this changes;
     * each reset sets it to -1.
     */
    private int mFrontPartIndex = -1;

    /**
     * Route parts grouped into runs on one floor, in route order. getSource reads it with the same
     * index as the floor id lists, so the grouping must give one group per entry there.
     */
    List<List<PartInfo>> partInfoss = new ArrayList<>();

    private NaviInfo mCurrentNaviInfo;

    private MapBoxImp mDrawer;
    private Draw mDraw;

    /**
     * Set to WORKING by start and resume, to PAUSE by pause, and to IDLE by finish or
     * interruption.
     */
    private SimulateNaviState mSimulateNaviState = SimulateNaviState.IDLE;

    /**
     * Whether animation frames may move the camera. It is NON_OPERATIONAL from a scroll until the
     * MSG_MAP_IDLE timer fires, or until a stop.
     */
    enum CameraOperateState {
        OPERABILITY("相机可以操作"),
        NON_OPERATIONAL("相机不可以操作");
        private String desc;

        CameraOperateState(String desc) {
            this.desc = desc;
        }
    }

    private CameraOperateState mCameraOperateState = CameraOperateState.OPERABILITY;


    private SimulateNaviMix4String() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static SimulateNaviMix4String get() {
        if (sInstance == null) {
            synchronized (SimulateNaviMix.class) {
                if (sInstance == null) {
                    sInstance = new SimulateNaviMix4String();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取到mapbox资源之后再进行初始化
     */
    @Override
    public void init(Context context, MapboxMap mapboxMap, int resId) {
        mMode = NavigateConfig.mode;
        mSourceManagerLocal = SourceManager.get();

        mMapboxMap = mapboxMap;
        // The animator runs from 0 to 1 linearly over ANIMATOR_TIMES. Because the update listener
        // interpolates between the current endpoints, this one animator serves every segment:
        // animateLocation only swaps the endpoints and restarts it.
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        // Its onAnimationEnd posts the message that drives the next step.
        mValueAnimator.addListener(mAnimatorListenerAdapter);
        mValueAnimator.addUpdateListener(getAnimatorListener());
        mValueAnimator.setDuration(ANIMATOR_TIMES);

        mLatlngEvaluator = new LatlngEvaluator();

        mFloorIdList4String = new LinkedList<>();
        mFloorIdList = new LinkedList<>();
        mNodeInfos = new ArrayList<>();

        mNavigateManagerLocal = new NavigateManager();
        // The local and online managers share one update listener, so NaviInfo from either mode
        // goes through the same code.
        mNavigateManagerLocal.setNavigateUpdateListener(mNavigateUpdateListener);

        mSimulateNaviListeners = new ArrayList<>();

        mDrawer = MapBoxImp.get();
        mDrawer.setMapEngine(mapboxMap);
        draw(context);

        mDraw = Draw.get();
        mDraw.init(mapboxMap);

        mSourceManagerOnline = SourceManagerOnline4String.get();
        // Both managers are created here, whatever the mode. The mode picks which one
        // handlePartInfos and updatePosition use.
        mNavigateManagerOnline = new NavigateManagerOnline4String();
        mNavigateManagerOnline.setNavigateUpdateListener(mNavigateUpdateListener);
    }

    private void draw(Context context) {
        // Decodes the location icon, sampled to about 100 by 100, and registers it under
        // IMAGENAME_LOCATION for the marker layer.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), R.mipmap.ic_wodeweizi, 100, 100);
        mDrawer.addImageSource(IMAGENAME_LOCATION, bitmap);// 添加位置标志
    }


    @Override
    public void registerSimulateNaviListener(SimulateNaviListener simulateNaviListener) {
        // The newest registration always becomes the single target, even if the listener was
        // already in the list. The list itself holds no duplicates.
        mSimulateNaviListener = simulateNaviListener;
        if (!mSimulateNaviListeners.contains(simulateNaviListener)) {
            mSimulateNaviListeners.add(simulateNaviListener);
        }
    }

    @Override
    public void unregisterSimulateNaviListener(SimulateNaviListener simulateNaviListener) {
        if (mSimulateNaviListeners.contains(simulateNaviListener)) {
            mSimulateNaviListeners.remove(simulateNaviListener);
        }
        // The single target of speech, action, top and bottom info falls back to the latest
        // listener still registered, or to none.
        if (mSimulateNaviListener == simulateNaviListener) {
            mSimulateNaviListener = mSimulateNaviListeners.isEmpty() ? null
                    : mSimulateNaviListeners.get(mSimulateNaviListeners.size() - 1);
        }
    }

    /**
     * 1：按楼层依次进行
     * 2：一层楼开始了之后，就通知外面
     * 3：一个动画结束，根据索引来进行切换
     */
    @Override
    public void startSimulateNavi() {
        Log.d(TAG, "startSimulateNavi: ");
        // A run still going is cut off first, or its animator and step messages would drive the
        // new route too. cancel() posts an end message, so the messages are removed after it.
        mValueAnimator.cancel();
        // The step messages go, but a pending MSG_MAP_IDLE is kept. A camera pause from an earlier
        // scroll still ends on time.
        mHandler.removeMessages(MSG_ONE_ANIMATOR_END);
        mHandler.removeMessages(MSG_BEAR_END);
        clearAllRecord();
        handlePartInfos();

        // With no floor ids, nothing is animated and no listener is told.
        if (!mFloorIdList4String.isEmpty()) {
            updateSimulateNaviState(SimulateNaviState.WORKING);
            // onPre receives the first floor, the head of the list, before startInner loads it and
            // sends onStart.
            notifyPre(mFloorIdList4String.element());
            startInner();
        }
    }

    /**
     * Fills the floor id lists and partInfoss. Parts are split into a new group whenever the floor
     * changes. Example: parts p1..p4 on floors F1, F1, F2, F1 give groups [p1,p2], [p3], [p4]. A
     * floor that is visited again gets a group of its own.
     */
    private void handlePartInfos() {
        List<PartInfo> partInfos = null;
        if (mMode == NavigateConfig.MODE_CALC_NET) {
            mFloorIdList4String.addAll(mSourceManagerOnline.getFloorIdList4String());
            mNavigateManagerOnline.setDatas(mSourceManagerOnline.getmNaviDatas4String());
            partInfos = mNavigateManagerOnline.getPartInfos();
        } else if (mMode == NavigateConfig.MODE_CALC_LOCAL) {
            // The local path converts its numeric floor ids to strings so the rest of the run
            // handles both modes alike.
            mSourceManagerLocal.resetNaviSourceIndex();
            mFloorIdList.addAll(mSourceManagerLocal.getFloorIdList());
            // The local floor ids, as strings, drive the run and its notifications as online ones do.
            for (Long floorId : mFloorIdList) {
                mFloorIdList4String.add(String.valueOf(floorId));
            }
            mNavigateManagerLocal.setAStarPath(mSourceManagerLocal.getOriginalRoutes());
            partInfos = mNavigateManagerLocal.getPartInfos();
        }

        String preFloorId = ORIGINAL_FLOORID;
        List<PartInfo> partInfosTemp = new ArrayList<>();
        for (PartInfo partInfo : partInfos) {
            // For local parts, the numeric floor id is turned into a string so it compares with
            // the strings built from mFloorIdList.
            String floorId4String = mMode == NavigateConfig.MODE_CALC_LOCAL ? String.valueOf(partInfo.getFloorId()) : partInfo.getFloorId4String();
            if (TextUtils.equals(floorId4String, preFloorId)) {
                partInfosTemp.add(partInfo);
            } else {
                if (!TextUtils.isEmpty(preFloorId)) {
                    partInfoss.add(partInfosTemp);
                    partInfosTemp = new ArrayList<>();
                }
                partInfosTemp.add(partInfo);
                preFloorId = floorId4String;
            }
        }
        // The last group is added after the loop, since no later floor change closes it.
        partInfoss.add(partInfosTemp);
    }

    private void updateSimulateNaviState(SimulateNaviState state) {
        Log.d(TAG, "updateState: " + state.getDesc());
        Log.d(TAG, "updateSimulateNaviState: state " + state.getDesc());
        mSimulateNaviState = state;

    }

    @Override
    public SimulateNaviState getState() {
        return mSimulateNaviState;
    }

    @Override
    public boolean isIdle() {
        return mSimulateNaviState == SimulateNaviState.IDLE;
    }


    @Override
    public void scroll() {
        // Pauses camera following for 5000 ms by default.
        scroll(5000);
    }

    /**
     * Works only while WORKING and with a positive delay. Each call restarts the timer, so
     * repeated gestures extend the pause from the latest one.
     */
    @Override
    public void scroll(int delayTime) {
        Log.d(TAG, "onCameraChange: delayTime  " + delayTime);
        if (mSimulateNaviState == SimulateNaviState.WORKING && delayTime > 0) {
            updateCameraOperateState(CameraOperateState.NON_OPERATIONAL);
            startTimer(delayTime);
        }
    }

    @Override
    public void drawRule() {
        addOrUpdatePassedLine(null);
        addOrUpdateLocationMark(null);
    }

    private void updateCameraOperateState(CameraOperateState state) {
        Log.d(TAG, "updateCameraOperateState: " + state.desc);
        mCameraOperateState = state;
    }

    private boolean canOperateCamera() {
        return mCameraOperateState == CameraOperateState.OPERABILITY;
    }

    /**
     * Removes any pending timer first, so at most one MSG_MAP_IDLE is queued.
     */
    private void startTimer(int delayTime) {
        stopTimer();

        if (delayTime > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_MAP_IDLE, delayTime);
        }
    }

    private void stopTimer() {
        if (mHandler.hasMessages(MSG_MAP_IDLE)) {
            mHandler.removeMessages(MSG_MAP_IDLE);
        }
    }

    /**
     * 每次重新开始仿真导航都应该先清除掉一些记录
     */
    private void clearAllRecord() {
        // Leaves the run state, the camera state and the listeners alone; callers set those
        // themselves.
        mFloorIdList4String.clear();
        mFloorIdList.clear();
        mNodeInfos.clear();
        partInfoss.clear();
        mCurrentNaviInfo = null;
        mPreBearing = 0;
        mCurrentFloorId = 0;
        mNextNodeInfoIndex = 0;
        mNextFloorIdIndex = 0;
        mFrontPartIndex = -1;
    }


    /**
     * Loads the next floor and restarts at its first point. mPreBearing goes back to 0, so the
     * first segment rotates the camera unless its bearing is within 10 degrees of 0.
     */
    private void startInner() {
        Log.d(TAG, "startInner: ");
        getSource();
        mNextNodeInfoIndex = 0;
        mPreBearing = 0;
        // With fewer than two mock points, onStart is not sent and there is nothing to animate:
        // the end message moves the run on to the next floor or to its end.
        if (mNodeInfos != null && mNodeInfos.size() >= 2) {
            /**
             * 每层楼开始仿真导航的时候通知onStart
             */
            notifyStart(mCurrentFloorId4String);
            operateLocation();
        } else {
            // The handler then sees index 0 not below size - 1, which is 0 or -1 here. It goes on
            // to the next floor or ends the run.
            mHandler.sendEmptyMessage(MSG_ONE_ANIMATOR_END);
        }
    }

    /**
     * Requires mNextNodeInfoIndex + 1 < mNodeInfos.size(); the handler and startInner check this
     * before calling.
     */
    private void operateLocation() {
        Log.d(TAG, "operateLocation: nextNodeIndex " + mNextNodeInfoIndex);
        NodeInfo nodeInfo = mNodeInfos.get(mNextNodeInfoIndex);
        NodeInfo nextNodeInfo = mNodeInfos.get(mNextNodeInfoIndex + 1);

        LatLng from = new LatLng(nodeInfo.getLngLat().getLat(), nodeInfo.getLngLat().getLng());
        LatLng to = new LatLng(nextNodeInfo.getLngLat().getLat(), nextNodeInfo.getLngLat().getLng());

        double bearing = CoordinateUtils.bearing(Position.fromCoordinates(from.getLongitude(), from.getLatitude()),
                Position.fromCoordinates(to.getLongitude(), to.getLatitude()));
        // Bearings are compared by plain difference. Example: 90 against 95 gives 5, a straight
        // move. 90 against 180 gives 90, a turn. 355 against 5 gives 350 and also counts as a
        // turn.
        if (Math.abs(bearing - mPreBearing) > 10) {
            Log.d(TAG, "operateLocation: 转");
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(from) // Sets the new camera position
                    .zoom(RouteConfig.ZOOM_NAVI) // Sets the zoom
                    .bearing(bearing) // Rotate the camera
                    .tilt(0) // Set the camera tilt
                    .build(); // Creates a CameraPosition from the builder

            // The camera goes to the segment start with the new bearing. This happens even while
            // the camera is NON_OPERATIONAL.
            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), BEAR_TIMES);
            mPreBearing = bearing;
            updateLocationMarkDegree();
            // After BEAR_TIMES the handler calls operateLocation again with the same index.
            // mPreBearing now equals the bearing, so that call takes the straight branch.
            mHandler.sendEmptyMessageDelayed(MSG_BEAR_END, BEAR_TIMES);
        } else {
            Log.d(TAG, "operateLocation: 不转，直线移动");
            animateLocation(from, to);
            // The index moves on as the segment starts. When the animator ends, the handler
            // compares it with size - 1.
            mNextNodeInfoIndex++;
        }
    }


    /**
     * Makes one line feature for each run of passed nodes on the current floor, breaking at nodes
     * on other floors, and appends the current position to the last run. Example: nodes on F1, F1,
     * F2, F1, with current floor F1, give [n1,n2] and [n4,current]. If the last passed node is on
     * another floor, the last feature is the current position alone.
     */
    private void updatePassedLine(LatLng latlng) {
        if (mCurrentNaviInfo != null) {
            long before = System.currentTimeMillis();
            List<NodeInfo> passedNodeArray = mCurrentNaviInfo.getPassedNodeArray();
            List<Position> positions = new ArrayList<>();
            List<Feature> features = new ArrayList<>();
            for (NodeInfo nodeInfo : passedNodeArray) {
                String floorId4String = nodeInfo.getFloorId();
                if (TextUtils.equals(floorId4String, mCurrentFloorId4String)) {
                    Position position = Position.fromLngLat(nodeInfo.getLngLat().getLng(), nodeInfo.getLngLat().getLat());
                    positions.add(position);
                } else {
                    if (!positions.isEmpty()) {
                        LineString lineString = LineString.fromCoordinates(positions);
                        Feature feature = Feature.fromGeometry(lineString);
                        features.add(feature);
                        positions = new ArrayList<>();
                    }
                }
            }

            positions.add(Position.fromCoordinates(latlng.getLongitude(), latlng.getLatitude()));
            if (!positions.isEmpty()) {
                LineString lineString = LineString.fromCoordinates(positions);
                Feature feature = Feature.fromGeometry(lineString);
                features.add(feature);
                positions = new ArrayList<>();
            }

            FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
            long after = System.currentTimeMillis();

            Log.d(TAG, "updatePassedLine: 耗时 " + (after - before));
            addOrUpdatePassedLine(featureCollection);
        }
    }

    /**
     * Uses mNextFloorIdIndex and then increments it. After this call, the index points at the
     * floor that follows.
     */
    private void getSource() {
        mCurrentFloorId4String = mFloorIdList4String.get(mNextFloorIdIndex);
        if (mMode == NavigateConfig.MODE_CALC_LOCAL) {
            mCurrentFloorId = mFloorIdList.get(mNextFloorIdIndex);
        }

        List<PartInfo> partInfos = partInfoss.get(mNextFloorIdIndex);

        mNextFloorIdIndex++;
        // The new list replaces the previous floor's points.
        mNodeInfos = NavigateFactory.makeMockPointArray(SPLIT_DISTANCE, partInfos);
    }

    /**
     * Created once and kept, so init registers the same listener object each time.
     */
    private ValueAnimator.AnimatorUpdateListener getAnimatorListener() {
        if (mAnimatorListener == null) {
            mAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Uses the fraction from the linear interpolator, so the position moves at a
                    // steady rate between the two endpoints.
                    LatLng evaluateLatLng = mLatlngEvaluator.evaluate(valueAnimator.getAnimatedFraction(), mCurStartLatLng, mCurEndLatLng);
                    updateAnimateLatLng(evaluateLatLng);
                }
            };
        }
        return mAnimatorListener;
    }


    /**
     * 一个动画真正结束的回调里面调用再次重新执行
     *
     * @param startLatLng
     * @param endLatLng
     */
    private void animateLocation(LatLng startLatLng, LatLng endLatLng) {
        // The endpoints are set before start() because the first frame reads them.
        mCurStartLatLng = startLatLng;
        mCurEndLatLng = endLatLng;
        mValueAnimator.start();
    }

    /**
     * 1：朝向角
     * 2：中心点跟踪
     * 3：开放/关闭交给外部去管理
     *
     * @param evaluatelatlng
     */
    private void updateAnimateLatLng(LatLng evaluatelatlng) {
        // The position goes to the navigate manager first, then to the marker. The camera follows
        // only while camera operation is allowed; the marker always turns to mPreBearing.
        updatePosition(evaluatelatlng);

        addOrUpdateLocationMark(evaluatelatlng);

        if (canOperateCamera()) {
            updateLocationCamera(evaluatelatlng);
            updateLocationMarkDegree();
        } else {
            updateLocationMarkDegree();
        }
    }

    private void updateLocationMarkDegree() {
        mDraw.updateLocationMarkerDegree((float) mPreBearing);
    }

    private void updatePosition(LatLng evaluatelatlng) {
        // The managers take Web Mercator x and y, so the frame's longitude and latitude are
        // converted here.
        double[] coordinate = CoordinateUtil.lonLat2WebMercator(evaluatelatlng.getLongitude(), evaluatelatlng.getLatitude());
        if (mMode == NavigateConfig.MODE_CALC_LOCAL) {
            mNavigateManagerLocal.updatePosition(mCurrentFloorId, coordinate[0], coordinate[1], 0);
        } else if (mMode == NavigateConfig.MODE_CALC_NET) {
            mNavigateManagerOnline.updatePosition(mCurrentFloorId4String, coordinate[0], coordinate[1], 0);

        }
    }


    private void updateLocationCamera(LatLng evaluatelatlng) {
        Log.d(TAG, "updateCamera: ");
        double bearing = mMapboxMap.getCameraPosition().bearing;

        // Bearings are compared exactly. On any difference the camera is turned back to the route
        // bearing; otherwise the bearing is left out so the camera keeps its current one.
        if (bearing != mPreBearing) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(evaluatelatlng) // Sets the new camera position
                    .zoom(RouteConfig.ZOOM_NAVI) // Sets the zoom
                    .bearing(mPreBearing) // Rotate the camera
                    .tilt(0) // Set the camera tilt
                    .build(); // Creates a CameraPosition from the builder

            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATOR_TIMES);


        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(evaluatelatlng) // Sets the new camera position
                    .zoom(RouteConfig.ZOOM_NAVI) // Sets the zoom

                    .tilt(0) // Set the camera tilt
                    .build(); // Creates a CameraPosition from the builder

            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATOR_TIMES);

        }
    }




    /**
     * Handler() binds to the looper of the thread that first calls get(), so every step and timer
     * message runs there, one at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_ONE_ANIMATOR_END:
                    // Example: 5 points, indices 0 to 4. Segments start while the index is below
                    // 4; after the segment ending at point 4 the index is 4, and the run moves on.
                    if (mNextNodeInfoIndex < mNodeInfos.size() - 1) {
                        operateLocation();
                    } else {
                        /**
                         * 顺序是notifySwitchFloor  startInner
                         * 或者是
                         * notifyEnd
                         */
                        if (mNextFloorIdIndex < mFloorIdList4String.size()) {
                            // onSwitchFloor receives the floor about to be loaded. startInner then
                            // loads it and sends onStart.
                            notifySwitchFloor(mFloorIdList4String.get(mNextFloorIdIndex));
                            startInner();
                        } else {
                            notifyEnd();
                        }
                    }
                    break;
                case MSG_BEAR_END:
                    // The rotation wait is over, so the same segment now starts as a straight
                    // move.
                    operateLocation();
                    break;
                case MSG_MAP_IDLE:
                    // The scroll delay has passed, so animation frames move the camera again.
                    updateCameraOperateState(CameraOperateState.OPERABILITY);
                    break;
            }
        }
    };

    private AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            Log.d(TAG, "onAnimationStart: ");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Log.d(TAG, "onAnimationEnd: ");
            // Posting instead of calling keeps the next step out of the animator's own callback.
            // It also lets start and stop remove the step.
            mHandler.sendEmptyMessage(MSG_ONE_ANIMATOR_END);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Log.d(TAG, "onAnimationRepeat: ");
        }

        @Override
        public void onAnimationPause(Animator animation) {
            Log.d(TAG, "onAnimationPause: ");
        }

        @Override
        public void onAnimationResume(Animator animation) {
            Log.d(TAG, "onAnimationResume: ");
        }
    };

    @Override
    public void pasueSimulateNavi() {
        // Pauses only mid-segment. During a rotation wait the animator is not running, so nothing
        // is paused and no notice is sent.
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mValueAnimator.pause();
                updateSimulateNaviState(SimulateNaviState.PAUSE);
                notifyPause();
            }
        }
    }

    @Override
    public void resumeSimulateNavi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Does anything only if the animator is paused, so a second resume does nothing.
            if (mValueAnimator != null && mValueAnimator.isPaused()) {
                mValueAnimator.resume();
                updateSimulateNaviState(SimulateNaviState.WORKING);
                notifyResume();
            }
        }
    }

    /**
     * 1: stop the animator
     * 2: remove all the message
     * 3: clear the records, the passed line and the location mark
     */
    @Override
    public void stopSimulateNavi() {
        // onInterrupted, and with it the IDLE state, comes whenever a simulation is working or
        // paused. The records and drawn layers are cleared in every case.
        if (mSimulateNaviState != SimulateNaviState.IDLE) {
            notifyInterrupted();
        }
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // Must come after cancel(). Cancelling a running ValueAnimator also calls onAnimationEnd,
        // which posts MSG_ONE_ANIMATOR_END. Removing every message here drops it, so no next step
        // or floor starts after a stop. It also drops a pending MSG_BEAR_END and the camera timer,
        // so the camera is made to follow again here, as the timer would have done.
        mHandler.removeCallbacksAndMessages(null);
        updateCameraOperateState(CameraOperateState.OPERABILITY);
        clearAllRecord();
        clearPassedLine();
        clearLocationMark();
    }

    private void notifyPre(String currentFloorId) {
        Log.d(TAG, "notifyPre: floorId " +currentFloorId);
        for (SimulateNaviListener simulateNaviListener : mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onPre(currentFloorId);
            }
        }
    }

    private void notifyStart(String currentFloorId) {
        Log.d(TAG, "notifyStart: ");
        for (SimulateNaviListener simulateNaviListener : mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onStart(currentFloorId);
            }
        }
    }

    private void notifySwitchFloor(String currentFloorId) {
        Log.d(TAG, "notifySwitchFloor: floorId " + currentFloorId);
        for (SimulateNaviListener simulateNaviListener : mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onSwitchFloor(currentFloorId);
            }
        }
    }

    private void notifyPause() {
        Log.d(TAG, "notifyPause: ");
        for (SimulateNaviListener simulateNaviListener : mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onPause();
            }
        }
    }

    private void notifyResume() {
        Log.d(TAG, "notifyResume: ");
        for (SimulateNaviListener simulateNaviListener : mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onResume();
            }
        }
    }

    /**
     * 中断
     */
    private void notifyInterrupted() {
        Log.d(TAG, "notifyInterrupted: ");
        // The state is IDLE before the listeners run, so any listener reading getState sees IDLE.
        updateSimulateNaviState(SimulateNaviState.IDLE);

        for (SimulateNaviListener simulateNaviListener : mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onInterrupted();
            }
        }
    }

    /**
     * 完成
     */
    private void notifyEnd() {
        Log.d(TAG, "notifyEnd: ");
        // As with interruption, IDLE is set before onFinish goes out.
        updateSimulateNaviState(SimulateNaviState.IDLE);
        for (SimulateNaviListener simulateNaviListener : mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onFinish();
            }
        }
    }

    private void notifyInfo2Show(Info2Show info2Show) {
        Log.d(TAG, "notifyInfo2Show: ");
        for (SimulateNaviListener simulateNaviListener : mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onInfo(info2Show);
            }
        }
    }


    private void addOrUpdatePassedLine(FeatureCollection featureCollection) {
        mDraw.drawPassedLine(featureCollection);
    }

    private void clearPassedLine() {
        mDraw.clearPassedLine();
    }

    /**
     * Receives null from drawRule and the interpolated position on each animation frame.
     */
    private void addOrUpdateLocationMark(LatLng latLng) {
        Log.d(TAG, "addOrUpdateLocationMark: " + latLng);
        mDraw.addLocationMarker(latLng);
    }

    private void clearLocationMark() {
        mDraw.clearLocationMarker();
    }

    /**
     * Handles every NaviInfo from either manager: it redraws the passed line, then sends speech,
     * the next action, and bottom and top text to mSimulateNaviListener.
     */
    private NavigateUpdateListener mNavigateUpdateListener = new NavigateUpdateListener() {

        @Override
        public void onNavigateUpdate(NaviInfo info) {
            if (info != null) {
                Log.d(TAG, "onNavigateUpdate:  info " + info.getNaviTip() + "\t" + (int) info.getTotalRemainLength());
                mCurrentNaviInfo = info;
                // The on-line point from the manager is converted back to a LatLng to end the
                // passed line.
                updatePassedLine(CoordinateUtils.webMercator2LatLng(info.getOnLineX(), info.getOnLineY()));
                // The end category id of the adsorbed part selects the top info type and the tool
                // text. An id not in the lists below keeps TYPE_NONE and an empty tool.
                long currentCategoryId = info.getAdsorbPart().getEndCategoryId();

                /**
                 * 电梯根据状态的不同提示不同的逻辑
                 */
                int type = TopInfoBean.TYPE_NONE;
                String tool = "";
                if (currentCategoryId == 24091000 || currentCategoryId == 24092000) {
                    type = TopInfoBean.TYPE_DIANTI;
                    tool = "乘电梯";
                } else if (currentCategoryId == 24093000 || currentCategoryId == 24094000
                        || currentCategoryId == 24095000 || currentCategoryId == 24096000) {
                    type = TopInfoBean.TYPE_FUTI;
                    tool = "乘扶梯";
                } else if (currentCategoryId == 24097000 || currentCategoryId == 24098000) {
                    type = TopInfoBean.TYPE_LOUTI;
                    tool = "走楼梯";
                }
                /**
                 * 当前路段长度要大于8m才播报
                 * 到了一个新路段之后就会查询下一个动作，然后播报
                 */
                if (mSimulateNaviListener != null) {

                    // Speech comes only when the adsorbed part changes. Example: updates on parts
                    // 3, 3, 4 speak at the first 3 and at 4.
                    if (mFrontPartIndex != info.getAdsorbPart().getIndex()) {
                        // A part of 8 m or less gets no distance speech. The change-floor phrase
                        // does not depend on length.
                        double lengthNextNode = info.getAdsorbPart().getLength();
                        if (info.getNextAction() == ActionState.ACTION_ARRIVE) {
                            if (info.getNextAction() == ActionState.CHANGE_FLOOR) {
                                mSimulateNaviListener.onSpeak("前方请" + tool);
                            } else {
                                if (lengthNextNode > 8) {
                                    // The remaining length is cast to int, so 12.7 m is spoken as
                                    // 12.
                                    mSimulateNaviListener.onSpeak("前方" + ((int) info.getRemainLength()) + "m" + info.getNextAction().toString());
                                }
                            }
                        } else {
                            if (info.getNextAction() == ActionState.CHANGE_FLOOR) {
                                mSimulateNaviListener.onSpeak("前方请" + tool);
                            } else {
                                if (lengthNextNode > 8) {
                                    mSimulateNaviListener.onSpeak("前方" + ((int) info.getRemainLength()) + "m" + info.getNextAction().toString());
                                }
                            }
                        }
                    }
                }

                // This is updated even with no listener, so a listener registered part way through
                // a part hears nothing until the next part.
                mFrontPartIndex = info.getAdsorbPart().getIndex();
                // Action, bottom and top info go to mSimulateNaviListener alone: none while it is unset.
                if (mSimulateNaviListener == null) {
                    return;
                }

                mSimulateNaviListener.onActionState(info.getNextAction());

                // The cast truncates, and 0 is shown as 1. Example: 0.6 m becomes 0 and then "1";
                // 35.9 becomes 35.
                int bottomProgress = (int) info.getTotalRemainLength();
                if (bottomProgress == 0) {
                    bottomProgress = 1;
                }
                String bottomInfo = "剩余约" + bottomProgress + "米";

                mSimulateNaviListener.onBottomInfo(bottomInfo);

                int currentProgress = (int) info.getRemainLength();
                if (currentProgress == 0) {
                    currentProgress = 1;
                }

                TopInfoBean topInfoBean = new TopInfoBean();

                // For a floor change, the text has no action part and carries the type from the
                // category id, with useInfo false. Otherwise the type is left at its default and
                // useInfo is true.
                if (info.getNextAction() == ActionState.CHANGE_FLOOR) {
                    String topInfo = "前行" + currentProgress + "m";
                    topInfoBean.setUseInfo(false);
                    topInfoBean.setType(type);

                    topInfoBean.setTopInfo(topInfo);
                    mSimulateNaviListener.onTopInfo(topInfoBean);
                } else {
                    String topInfo = "前行" + currentProgress + "m," + info.getNextAction().toString();
                    topInfoBean.setUseInfo(true);
                    topInfoBean.setTopInfo(topInfo);
                    mSimulateNaviListener.onTopInfo(topInfoBean);
                }
            }
        }
    };

}
