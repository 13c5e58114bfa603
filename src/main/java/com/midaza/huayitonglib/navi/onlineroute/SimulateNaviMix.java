/*
 * Drives a simulated walk along a computed indoor route on a Mapbox map. Route parts come from the
 * local or the online source manager, are grouped by floor, and each floor's group is expanded
 * into a point array, so one floor is walked at a time. A single ValueAnimator moves the location
 * between consecutive points, and its end messages and the delayed turn messages go through one
 * Handler, which picks the next segment, switches floor or ends the run. Each animated position is
 * fed to the navigate manager for the current mode, whose update callback redraws the passed line
 * and sends speech, action and distance text to the current listener. init must run before any
 * other call; startSimulateNavi resets and begins a run, and stopSimulateNavi cancels it and
 * clears the drawing.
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
import com.midaza.huayitonglib.utils.MapUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 模拟导航
 */

public class SimulateNaviMix implements ISimulateNavi<MapboxMap> {
    public static final String TAG = SimulateNaviMix.class.getSimpleName();
    // 绘图
    public static final String SOURCEID_LOCATION = "source-id-location";
    public static final String SOURCEID_PASSED_LINE = "source-id-passed-line";
    public static final String LAYERID_PASSED_LINE = "layerid-passed-line";

    public static final String IMAGENAME_LOCATION = "ic_location";
    public static final String LAYERID_LOCATION = "layerid-location";

    //已走过的颜色
    public static final String COLOR_PASSED_LINE = "#a9a9a9";

    //一次动画结束消息
    public static final int MSG_ONE_ANIMATOR_END = 10000;
    //转弯结束消息
    public static final int MSG_BEAR_END = 10001;
    // 地图空闲消息
    public static final int MSG_MAP_IDLE = 10002;

    public static final int ORIGINAL_INDEX = 0;
    //数度向量，每过2.4米记一个点
    private static final double SPLIT_DISTANCE = 2.4;
    //动画时间
    private static final int ANIMATOR_TIMES = 600;
    //转弯时间
    private static final int BEAR_TIMES = 600;


    /**
     * Created lazily by get(); all callers share it, so its fields carry over from one run to the
     * next until clearAllRecord resets them.
     */
    private static SimulateNaviMix sInstance;

    //离线导航
    private NavigateManager mNavigateManagerLocal;
    //在线导航
    private NavigateManagerOnline mNavigateManagerOnline;

    //离线数据
    private SourceManager mSourceManagerLocal;
    //在线数据
    private SourceManagerOnline mSourceManagerOnline;
    //当前Navi信息
    private NaviInfo mCurrentNaviInfo;
    //导航回调
    private SimulateNaviListener mSimulateNaviListener;

    //在地图上绘图
    private MapBoxImp mDrawer;

    //mapbox的地图
    private MapboxMap mMapboxMap;
    //楼层位置
    private int mNextFloorIdIndex = 0;
    //楼层序号列表
    private LinkedList<Long> mFloorIdList;
    //速度指数矢量点
    private List<NodeInfo> mNodeInfos;
    //nodeInfo 的位置索引
    private int mNextNodeInfoIndex = 0;
    // 当前楼层id
    private long mCurrentFloorId = 0;
    //之前的角度
    private double mPreBearing = 0;

    // 位置动画
    private ValueAnimator mValueAnimator;
    /**
     * Ends of the segment being animated. animateLocation sets both before starting the animator,
     * and the update listener interpolates between them on every frame.
     */
    private LatLng mCurStartLatLng = new LatLng();
    private LatLng mCurEndLatLng = new LatLng();
    // 位置变换动画的回调
    private ValueAnimator.AnimatorUpdateListener mAnimatorListener = null;
    //提示随着位置移动的辅助
    private Draw mDraw;
    //动画路线实现函数
    private LatlngEvaluator mLatlngEvaluator;


    /**
     * IDLE until startSimulateNavi finds floors, WORKING while walking, PAUSE while the animator
     * is paused, and back to IDLE on finish or interruption; scroll only acts while WORKING.
     */
    private SimulateNaviState mSimulateNaviState = SimulateNaviState.IDLE;

    // 在线离线模式
    private int mMode;
    // 动画的回调
    private Handler mHandler;
    /**
     * Adsorbed part index seen on the previous navigation update. The reset value -1 makes the
     * first update of a run count as a new part, so it may be spoken.
     */
    private int mFrontPartIndex = -1;

    /**
     * Route parts grouped per floor, in route order. getSource reads group i together with entry i
     * of mFloorIdList, so the two are matched by position only.
     */
    List<List<PartInfo>> partInfoss = new ArrayList<>();

    // 地图的操作状态
    private CameraOperateState mCameraOperateState = CameraOperateState.OPERABILITY;
    /**
     * Every listener here receives the lifecycle events (pre, start, floor switch, pause, resume,
     * interrupted, finish); only mSimulateNaviListener receives speech, action and top and bottom
     * info.
     */
    private List<SimulateNaviListener> mSimulateNaviListeners;

    // 地图相关状态
    enum CameraOperateState {
        // 地图可以操作
        OPERABILITY("相机可以操作"),
        // 地图不可以操作
        NON_OPERATIONAL("相机不可以操作");

        private String desc;

        CameraOperateState(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Only onAnimationEnd drives the walk. It posts MSG_ONE_ANIMATOR_END instead of stepping
     * directly, so the next segment starts from a later handler pass and not inside the animator's
     * own callback.
     */
    private AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            Log.d(TAG, "onAnimationStart: ");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Log.d(TAG, "onAnimationEnd: ");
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

    /**
     * Private so that instances come only from get(). The handler built here is the step engine
     * for the whole run.
     */
    private SimulateNaviMix() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "handleMessage: " + msg.what);
                switch (msg.what) {
                    case MSG_ONE_ANIMATOR_END:
                        // mNextNodeInfoIndex counts segments already started, so a segment remains
                        // while it is below size - 1. Example: 5 points give 4 segments; after the
                        // fourth animation the index is 4 = size - 1 and the floor is done.
                        if (mNextNodeInfoIndex < mNodeInfos.size() - 1) {
                            operateLocation();
                        } else {
                            // getSource already advanced mNextFloorIdIndex, so it now names the
                            // floor after the one just finished; once it reaches the list size,
                            // every floor has been walked.
                            if (mNextFloorIdIndex < mFloorIdList.size()) {
                                notifySwitchFloor(mFloorIdList.get(mNextFloorIdIndex));
                                startInner();
                            } else {
                                notifyEnd();

                            }
                        }
                        break;
                    // The camera turn has had its time. operateLocation runs again with the same
                    // index, and since mPreBearing now equals this segment's bearing, the segment
                    // is animated this time.
                    case MSG_BEAR_END:
                        operateLocation();
                        break;

                    // The pause started by scroll is over, so the camera follows the marker again.
                    case MSG_MAP_IDLE:
                        updateCameraOperateState(CameraOperateState.OPERABILITY);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static SimulateNaviMix get() {
        if (sInstance == null) {
            synchronized (SimulateNaviMix.class) {
                if (sInstance == null) {
                    sInstance = new SimulateNaviMix();
                }
            }
        }
        return sInstance;
    }

    /**
     * Both navigate managers report here after each updatePosition call, so this runs once per
     * animation frame. It redraws the passed line, then tells mSimulateNaviListener about speech,
     * the next action and the remaining distances.
     */
    private NavigateUpdateListener mNavigateUpdateListener = new NavigateUpdateListener() {
        @Override
        public void onNavigateUpdate(NaviInfo info) {
            if (info != null) {
                Log.d(TAG, "onNavigateUpdate:  info " + info.getNaviTip() + "\t" + (int) info.getTotalRemainLength());
                mCurrentNaviInfo = info;
                // 更新path
                updatePassedLine(CoordinateUtils.webMercator2LatLng(info.getOnLineX(), info.getOnLineY()));

                String hintType = "";
                int cmdtype = TopInfoBean.TYPE_NONE;
                // The end category id of the adsorbed part selects a hint text and a TopInfoBean
                // type from three fixed groups of ids; any other id leaves the hint empty and the
                // type TYPE_NONE.
                long endCategoryId = info.getAdsorbPart().getEndCategoryId();
                if (endCategoryId == 24091000L
                        || endCategoryId == 24092000L) {
                    hintType = "乘电梯";
                    cmdtype = TopInfoBean.TYPE_DIANTI;
                } else if (endCategoryId == 24093000L
                        || endCategoryId == 24094000L
                        || endCategoryId == 24095000L
                        || endCategoryId == 24096000L) {
                    hintType = "乘扶梯";
                    cmdtype = TopInfoBean.TYPE_FUTI;
                } else if (endCategoryId == 24097000L || endCategoryId == 24098000L) {
                    hintType = "走楼梯";
                    cmdtype = TopInfoBean.TYPE_LOUTI;
                }

                if (mSimulateNaviListener != null) {
                    // Speech is given once per part: only when the adsorbed part index differs
                    // from the previous update's.
                    if (mFrontPartIndex != info.getAdsorbPart().getIndex()) {
                        double length = info.getAdsorbPart().getLength();
                        if (info.getNextAction() != ActionState.ACTION_ARRIVE) {
                            if (info.getNextAction() == ActionState.CHANGE_FLOOR) {
                                // A floor change is always announced with the hint text, whatever
                                // the part length.
                                mSimulateNaviListener.onSpeak("前方请" + hintType);
                            } else {
                                // Other actions are spoken only for parts longer than 8 m; a 6 m
                                // part gives no speech, and a 12 m part with 9.6 m left says 9 m,
                                // as the cast truncates.
                                if (length > 8) {
                                    mSimulateNaviListener.onSpeak("前方" + (int) info.getRemainLength() + "m" + info.getNextAction().toString());
                                }
                            }
                        } else {
                            if (info.getNextAction() == ActionState.CHANGE_FLOOR) {
                                mSimulateNaviListener.onSpeak("前方请" + hintType);
                            } else {
                                if (length > 8) {
                                    mSimulateNaviListener.onSpeak("前方" + (int) info.getRemainLength() + "m" + info.getNextAction().toString());
                                }
                            }
                        }
                    }
                }
                // Stored even when no listener is set, so a listener registered later is not told
                // again about the part already passed.
                mFrontPartIndex = info.getAdsorbPart().getIndex();
                // Action, bottom and top info go to mSimulateNaviListener alone: none while it is unset.
                if (mSimulateNaviListener == null) {
                    return;
                }
                // The next action goes out on every update, not only when the part changes.
                mSimulateNaviListener.onActionState(info.getNextAction());


                // 更新底部距离
                int temp = (int) info.getTotalRemainLength();
                // The total is truncated to whole metres, and 0 shows as 1 so the text never reads
                // zero; 0.7 m becomes 0 and then 1, 35.9 m becomes 35.
                temp = temp == 0 ? 1 : temp;
                String bottomInfo = "剩余约" + temp + "米";
                mSimulateNaviListener.onBottomInfo(bottomInfo);


                String topInfo;
                int remainingLength = (int) info.getRemainLength();
                // Same rule for the distance left on the current part.
                remainingLength = remainingLength == 0 ? 1 : remainingLength;
                TopInfoBean topInfoBean = new TopInfoBean();
                if (info.getNextAction() == ActionState.CHANGE_FLOOR) {
                    // getSource has already moved mNextFloorIdIndex past the floor being walked,
                    // so this entry is the floor to change to.
                    int floor = mFloorIdList.get(mNextFloorIdIndex).intValue();
                    topInfo = "前行" + remainingLength + "m" + hintType + "到" + MapUtils.getFloorName(floor);

                    // Floor-change text carries the transport type for display; other actions use
                    // the plain text with useInfo set.
                    topInfoBean.setUseInfo(false);
                    topInfoBean.setType(cmdtype);
                    topInfoBean.setTopInfo(topInfo);
                    mSimulateNaviListener.onTopInfo(topInfoBean);
                } else {
                    topInfo = "前行" + remainingLength + "m," + info.getNextAction().toString();
                    topInfoBean.setUseInfo(true);
                    topInfoBean.setTopInfo(topInfo);
                    mSimulateNaviListener.onTopInfo(topInfoBean);
                }
            }
        }
    };



    /**
     * Builds the animator, lists, drawers and both navigate managers; both managers send updates
     * to the same listener. The mode is read from NavigateConfig only here, so a later change to
     * it takes effect after init runs again.
     */
    @Override
    public void init(Context ctx, MapboxMap mapView, int resId) {
        this.mMode = NavigateConfig.mode;
        // AStar
        mSourceManagerLocal = SourceManager.get();
        this.mMapboxMap = mapView;

        // 动画
        mValueAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addListener(mAnimatorListenerAdapter);
        mValueAnimator.addUpdateListener(getAnimatorListener());
        mValueAnimator.setDuration(ANIMATOR_TIMES);

        this.mLatlngEvaluator = new LatlngEvaluator();
        this.mFloorIdList = new LinkedList<>();
        this.mNodeInfos = new ArrayList<>();

        mNavigateManagerLocal = new NavigateManager();


        mNavigateManagerLocal.setNavigateUpdateListener(mNavigateUpdateListener);

        this.mSimulateNaviListeners = new ArrayList<>();

        // 绘图
        mDrawer = MapBoxImp.get();
        mDrawer.setMapEngine(mapView);
        draw(ctx);
        mDraw = Draw.get();
        mDraw.init(mapView);

        //在线

        this.mSourceManagerOnline = SourceManagerOnline.get();
        this.mNavigateManagerOnline = new NavigateManagerOnline();
        mNavigateManagerOnline.setNavigateUpdateListener(mNavigateUpdateListener);


    }

    /**
     * Registers the location marker image under IMAGENAME_LOCATION, decoded from the resource at a
     * requested 100 by 100 size.
     */
    private void draw(Context ctx) {
        Bitmap source = BitmapUtils.decodeSampledBitmapFromResource(ctx.getResources(),
                R.mipmap.ic_wodeweizi, 100, 100);
        mDrawer.addImageSource(IMAGENAME_LOCATION, source);
    }

    /**
     * The latest registration becomes the single target for speech and info. A listener already in
     * the list is not added twice but still becomes the target again.
     */
    @Override
    public void registerSimulateNaviListener(SimulateNaviListener simulateNaviListener) {
        this.mSimulateNaviListener = simulateNaviListener;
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
        if (this.mSimulateNaviListener == simulateNaviListener) {
            this.mSimulateNaviListener = mSimulateNaviListeners.isEmpty() ? null
                    : mSimulateNaviListeners.get(mSimulateNaviListeners.size() - 1);
        }
    }

    /**
     * Order matters: cancel and drop pending steps, reset all indexes, rebuild the floor groups,
     * and only then start the first floor.
     */
    @Override
    public void startSimulateNavi() {
        Log.d(TAG, "startSimulateNavi: ");
        // A run still going is cut off first, or its animator and step messages would drive the
        // new route too. cancel() posts an end message, so the messages are removed after it.
        mValueAnimator.cancel();
        mHandler.removeMessages(MSG_ONE_ANIMATOR_END);
        mHandler.removeMessages(MSG_BEAR_END);
        clearAllRecord();
        handlePartInfos();
        // With no floors from the source, nothing starts and no listener is told anything.
        if (!mFloorIdList.isEmpty()) {
            updateSimulateNaviState(SimulateNaviState.WORKING);
            // element() is the head of the list, the first floor of the route.
            notifyPre(mFloorIdList.element());
            startInner();
        }
    }


    /**
     * Loads the route for the current mode into mFloorIdList and partInfoss. Parts are split into
     * a new group whenever the floor id changes, so floor ids A, A, B, B, A give three groups: [A,
     * A], [B, B], [A].
     */
    private void handlePartInfos() {
        List<PartInfo> originPartInfos = null;
        // Local mode also resets the source manager's navigation index before the floors and
        // routes are read.
        if (mMode == NavigateConfig.MODE_CALC_LOCAL) {
            mSourceManagerLocal.resetNaviSourceIndex();
            mFloorIdList.addAll(mSourceManagerLocal.getFloorIdList());
            // navigateManager 设置路径
            mNavigateManagerLocal.setAStarPath(mSourceManagerLocal.getOriginalRoutes());
            originPartInfos = mNavigateManagerLocal.getPartInfos();
        } else if (mMode == NavigateConfig.MODE_CALC_NET) {
            mFloorIdList.addAll(mSourceManagerOnline.getFloorIdList());
            mNavigateManagerOnline.setDatas(mSourceManagerOnline.getNaviDatas());
            originPartInfos = mNavigateManagerOnline.getPartInfos();

        }
        // PART 按楼层分割
        long lastFloorId = 0;
        List<PartInfo> temp = new ArrayList<>();
        for (PartInfo curPartInfo : originPartInfos) {
            long floorId = curPartInfo.getFloorId();
            if (floorId == lastFloorId) {
                // 承接
                temp.add(curPartInfo);
            } else {
                // 非承接
                if (lastFloorId != 0) {
                    // 非第一次
                    partInfoss.add(temp);
                    temp = new ArrayList<>();
                }
                // 第一次或者最后一个
                temp.add(curPartInfo);
                lastFloorId = floorId;
            }
        }
        // 最后一个
        partInfoss.add(temp);
    }

    private void updateSimulateNaviState(SimulateNaviState state) {
        Log.d(TAG, "updateState: " + state.getDesc());
        Log.d(TAG, "updateSimulateNaviState: state " + state.getDesc());
        this.mSimulateNaviState = state;
    }

    @Override
    public SimulateNaviState getState() {
        return this.mSimulateNaviState;
    }

    @Override
    public boolean isIdle() {
        return this.mSimulateNaviState == SimulateNaviState.IDLE;
    }

    /**
     * Default pause of camera following is 5000 ms.
     */
    @Override
    public void scroll() {
        scroll(5000);
    }


    /**
     * Called when the map is moved by hand. During a run, a positive delay stops the camera from
     * following and arms MSG_MAP_IDLE to restore it; a new call restarts the countdown. Zero or
     * negative delays, and any state other than WORKING, change nothing.
     */
    @Override
    public void scroll(int delayTime) {
        Log.d(TAG, "onCameraChange: delayTime  " + delayTime);
        if (this.mSimulateNaviState == SimulateNaviState.WORKING) {
            if (delayTime > 0) {
                updateCameraOperateState(CameraOperateState.NON_OPERATIONAL);
                startTimer(delayTime);
            }
        }
    }

    @Override
    public void drawRule() {
        addOrUpdatePassedLine(null);
        addOrUpdateLocationMark(null);
    }

    private void updateCameraOperateState(CameraOperateState state) {
        Log.d(TAG, "updateCameraOperateState: " + state.desc);
        this.mCameraOperateState = state;
    }

    private boolean canOperateCamera() {
        return this.mCameraOperateState == CameraOperateState.OPERABILITY;
    }

    /**
     * stopTimer runs first, so only the latest delay counts.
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
     * Resets the route data and every index to the start of a route. Listeners, mode, run state
     * and the camera state are left unchanged.
     */
    private void clearAllRecord() {
        mFloorIdList.clear();
        mNodeInfos.clear();
        partInfoss.clear();
        mCurrentNaviInfo = null;
        mPreBearing = 0.0;
        mCurrentFloorId = 0L;
        mNextNodeInfoIndex = 0;
        mNextFloorIdIndex = 0;
        mFrontPartIndex = -1;
    }

    /**
     * Loads the next floor's points and walks them from the first segment. mPreBearing is reset to
     * 0, so the first segment of each floor turns the camera first unless its bearing is within 10
     * degrees of 0.
     */
    private void startInner() {
        Log.d(TAG, "startInner: ");
        getSource();
        // 索引初始化成0
        mNextNodeInfoIndex = 0;
        mPreBearing = 0.0;
        // With fewer than two points there is no segment to animate. The floor is done at once:
        // the end message moves the run on to the next floor or to its end.
        if (mNodeInfos == null || mNodeInfos.size() < 2) {
            mHandler.sendEmptyMessage(MSG_ONE_ANIMATOR_END);
            return;
        }
        // onStart fires once per floor, including each floor reached by a switch.
        notifyStart(mCurrentFloorId);
        operateLocation();

    }

    /**
     * Handles one step at mNextNodeInfoIndex and needs index + 1 to be a valid point. It either
     * turns the camera toward the segment and waits, or animates the marker along the segment and
     * advances the index.
     */
    private void operateLocation() {
        Log.d(TAG, "operateLocation: nextNodeIndex " + mNextNodeInfoIndex);
        NodeInfo preNodeInfo = mNodeInfos.get(mNextNodeInfoIndex);
        NodeInfo curNodeInfo = mNodeInfos.get(mNextNodeInfoIndex + 1);
        LatLng curStartLatLng = new LatLng(preNodeInfo.getLngLat().getLat(),
                preNodeInfo.getLngLat().getLng());
        LatLng curEndLatLng =
                new LatLng(curNodeInfo.getLngLat().getLat(), curNodeInfo.getLngLat().getLng());

        double bearing = CoordinateUtils.bearing(
                Position.fromCoordinates(curStartLatLng.getLongitude(), curStartLatLng.getLatitude()),
                Position.fromCoordinates(curEndLatLng.getLongitude(), curEndLatLng.getLatitude()));
        // A bearing more than 10 degrees away from the last one turns first. Example: last 0, new
        // 45 turns; the retry then sees 45 against 45 and moves.
        if (Math.abs(bearing - mPreBearing) > 10) {
            // 转
            Log.d(TAG, "operateLocation: 转");
            CameraPosition position = new CameraPosition.Builder()
                    .target(curStartLatLng) // Sets the new camera position
                    .zoom(RouteConfig.ZOOM_NAVI) // Sets the zoom
                    .bearing(bearing) // Rotate the camera
                    .tilt(0) // Set the camera tilt
                    .build(); // Creates a CameraPosition from the builder
            // The turn lasts ANIMATOR_TIMES and MSG_BEAR_END is sent after BEAR_TIMES; both are
            // 600 ms, so the move starts as the turn ends.
            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), ANIMATOR_TIMES);
            mPreBearing = bearing;
            // 位置旋转相应角度
            updateLocationMarkDegree();

            // The index is not advanced here, so the handler retries the same segment.
            mHandler.sendEmptyMessageDelayed(MSG_BEAR_END, BEAR_TIMES);
        } else {
            // 不转
            Log.d(TAG, "operateLocation: 不转，直线移动");
            animateLocation(curStartLatLng, curEndLatLng);
            // Advanced right after start, so when the end message arrives the index already counts
            // this segment.
            mNextNodeInfoIndex++;
        }
    }

    /**
     * 更新过的path
     */
    private void updatePassedLine(LatLng newLatLng) {
        if (mCurrentNaviInfo != null) {
            long start = System.currentTimeMillis();
            // 当层部分
            List<NodeInfo> nodeInfos = mCurrentNaviInfo.getPassedNodeArray();
            List<Position> points = new ArrayList<>();
            List<Feature> features = new ArrayList<>();
            //获取楼层
            for (NodeInfo curNodeInfo : nodeInfos) {
                // The node's z holds its floor id and is compared with the current floor id as a
                // double.
                double floorId = curNodeInfo.getZ();
                if (floorId == mCurrentFloorId) {
                    Position point =
                            Position.fromLngLat(curNodeInfo.getLngLat().getLng(), curNodeInfo.getLngLat().getLat());
                    points.add(point);
                } else {
                    // 换层不展示
                    if (!points.isEmpty()) {
                        LineString lineStr = LineString.fromCoordinates(points);
                        Feature feature = Feature.fromGeometry(lineStr);
                        features.add(feature);
                        points = new ArrayList<>();
                    }
                }
            }
            //添加当前位置
            points.add(Position.fromCoordinates(newLatLng.getLongitude(), newLatLng.getLatitude()));

            //构造线
            if (!points.isEmpty()) {
                LineString lineStr = LineString.fromCoordinates(points);
                Feature feature = Feature.fromGeometry(lineStr);
                features.add(feature);
                points = new ArrayList<>();
            }


            FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
            long end = System.currentTimeMillis();

            Log.d(TAG, "updatePassedLine: 耗时 " + (end - start));
            // 添加 passedLine
            addOrUpdatePassedLine(featureCollection);

        }
    }


    /**
     * Reads the floor and part group at mNextFloorIdIndex, then advances it, so afterwards the
     * index names the following floor. The parts are expanded into the point array walked by
     * operateLocation, spaced by SPLIT_DISTANCE.
     */
    private void getSource() {
        mCurrentFloorId = mFloorIdList.get(mNextFloorIdIndex);
        List<PartInfo> partInfos = partInfoss.get(mNextFloorIdIndex);
        mNextFloorIdIndex++;
        mNodeInfos = NavigateFactory.makeMockPointArray(SPLIT_DISTANCE,
                partInfos);
    }

    /**
     * @return 位置动画
     */
    private ValueAnimator.AnimatorUpdateListener getAnimatorListener() {
        if (mAnimatorListener == null) {
            mAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Each frame maps the animated fraction onto the current segment; at 0.5 this
                    // is a point halfway between the two ends.
                    LatLng latlng = mLatlngEvaluator.evaluate(animator.getAnimatedFraction(),
                            mCurStartLatLng, mCurEndLatLng);
                    updateAnimateLatLng(latlng);
                }
            };
        }
        return mAnimatorListener;
    }

    /**
     * The ends must be set before start(), which runs the animator from fraction 0 again.
     */
    private void animateLocation(LatLng start, LatLng end) {
        this.mCurStartLatLng = start;
        this.mCurEndLatLng = end;
        mValueAnimator.start();
    }


    /**
     * Per frame: report the position to navigation, which calls onNavigateUpdate back, move the
     * marker, and follow with the camera unless scroll has paused it. The marker is rotated in
     * both cases.
     */
    private void updateAnimateLatLng(LatLng latlng) {
        // 更新导航位置
        updatePosition(latlng);
        // 添加 点标记
        addOrUpdateLocationMark(latlng);
        // 更新相机
        if (canOperateCamera()) {
            updateLocationCamera(latlng);
            updateLocationMarkDegree();
        } else {
            // 不能操作 相机 就旋转一初始化的角度
            updateLocationMarkDegree();
        }
    }

    /**
     * 位置标记旋转到当前角度
     */
    private void updateLocationMarkDegree() {
        mDraw.updateLocationMarkerDegree((float) mPreBearing);
    }

    /**
     * Sends the animated point to the navigate manager for the current mode as Web Mercator x and
     * y on the current floor, with 0 as the last argument; in any other mode nothing is sent.
     */
    private void updatePosition(LatLng latlng) {
        double[] result =
                CoordinateUtil.lonLat2WebMercator(latlng.getLongitude(), latlng.getLatitude());
        if (this.mMode == NavigateConfig.MODE_CALC_LOCAL) {
            mNavigateManagerLocal.updatePosition(mCurrentFloorId, result[0], result[1], 0);
        } else if(mMode == NavigateConfig.MODE_CALC_NET){

            mNavigateManagerOnline.updatePosition(mCurrentFloorId, result[0], result[1], 0);
        }
    }

    /**
     * Re-centres on the marker with a 600 ms camera animation on every frame. If the camera
     * bearing differs from mPreBearing, for example after a hand rotation, the bearing is set
     * back; otherwise only target, zoom and tilt are set.
     */
    private void updateLocationCamera(LatLng latlng) {
        Log.d(TAG, "updateCamera: ");
        double bearingDouble = mMapboxMap.getCameraPosition().bearing;
        if (bearingDouble != mPreBearing) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(latlng) // Sets the new camera position
                    .zoom(RouteConfig.ZOOM_NAVI) // Sets the zoom
                    .bearing(mPreBearing) // Rotate the camera
                    .tilt(0) // Set the camera tilt
                    .build(); // Creates a CameraPosition from the builder
            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), ANIMATOR_TIMES);

        } else {
            CameraPosition position = new CameraPosition.Builder()
                    .target(latlng) // Sets the new camera position
                    .zoom(RouteConfig.ZOOM_NAVI) // Sets the zoom
                    .tilt(0) // Set the camera tilt
                    .build(); // Creates a CameraPosition from the builder
            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), ANIMATOR_TIMES);

        }
    }

    /**
     * Pauses only a running animator, and only on API levels above 19; otherwise neither state nor
     * listeners change.
     */
    @Override
    public void pasueSimulateNavi() {
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            if (Build.VERSION.SDK_INT > 19) {
                mValueAnimator.pause();
                updateSimulateNaviState(SimulateNaviState.PAUSE);
                notifyPause();
            }
        }
    }

    /**
     * Resumes only an animator that is paused, under the same API level condition.
     */
    @Override
    public void resumeSimulateNavi() {
        if (Build.VERSION.SDK_INT > 19 && mValueAnimator != null && mValueAnimator.isPaused()) {
            mValueAnimator.resume();
            updateSimulateNaviState(SimulateNaviState.WORKING);
            notifyResume();
        }
    }

    /**
     * Listeners hear onInterrupted only if a run was active; notifyInterrupted also sets the state
     * to IDLE.
     */
    @Override
    public void stopSimulateNavi() {
        if (this.mSimulateNaviState != SimulateNaviState.IDLE) {
            notifyInterrupted();
        }
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // Animator.cancel() on a running or paused animator also delivers onAnimationEnd, which
        // posts MSG_ONE_ANIMATOR_END, so clearing all handler messages must come after the cancel.
        // Otherwise that message would step or switch floors on lists that clearAllRecord has just
        // emptied. The clear also drops any pending MSG_BEAR_END and MSG_MAP_IDLE, so the camera
        // is made to follow again here, as MSG_MAP_IDLE would have done.
        mHandler.removeCallbacksAndMessages(null);
        updateCameraOperateState(CameraOperateState.OPERABILITY);
        clearAllRecord();
        clearPassedLine();
        clearLocationMark();
    }

    /**
     * Sent once per run, before the first floor starts; the floor id is passed as a decimal
     * string.
     */
    private void notifyPre(long nextFloorId) {
        Log.d(TAG, "notifyPre: floorId " + nextFloorId);
        for (SimulateNaviListener listener : mSimulateNaviListeners) {
            if (listener != null) {
                listener.onPre(String.valueOf(nextFloorId));
            }
        }
    }

    private void notifyStart(long nextFloorId) {
        Log.d(TAG, "notifyStart: ");
        for (SimulateNaviListener listener : mSimulateNaviListeners) {
            if (listener != null) {
                listener.onStart(String.valueOf(nextFloorId));
            }
        }
    }


    /**
     * Sent before startInner loads the new floor's points.
     */
    private void notifySwitchFloor(Long nextFloorId) {
        Log.d(TAG, "notifySwitchFloor: floorId " + nextFloorId);
        for (SimulateNaviListener listener : mSimulateNaviListeners) {
            if (listener != null) {
                listener.onSwitchFloor(String.valueOf(nextFloorId));
            }
        }
    }

    private void notifyPause() {
        Log.d(TAG, "notifyPause: ");
        for (SimulateNaviListener listener : mSimulateNaviListeners) {
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    private void notifyResume() {
        Log.d(TAG, "notifyResume: ");
        for (SimulateNaviListener listener : mSimulateNaviListeners) {
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    /**
     * The state is set to IDLE before the callbacks, so a listener that calls isIdle() from
     * onInterrupted gets true.
     */
    private void notifyInterrupted() {
        Log.d(TAG, "notifyInterrupted: ");
        updateSimulateNaviState(SimulateNaviState.IDLE);
        for (SimulateNaviListener listener : mSimulateNaviListeners) {
            if (listener != null) {
                listener.onInterrupted();
            }
        }
    }

    /**
     * Same order as for interruption: IDLE is set before onFinish reaches the listeners.
     */
    private void notifyEnd() {
        Log.d(TAG, "notifyEnd: ");
        updateSimulateNaviState(SimulateNaviState.IDLE);
        for (SimulateNaviListener listener : mSimulateNaviListeners) {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    private void notifyInfo2Show(Info2Show info2Show) {
        Log.d(TAG, "notifyInfo2Show: ");
        for (SimulateNaviListener listener : mSimulateNaviListeners) {
            if (listener != null) {
                listener.onInfo(info2Show);
            }
        }
    }

    private void addOrUpdatePassedLine(FeatureCollection featureCollection) {
        mDraw.drawPassedLine(featureCollection);
    }


    private void clearPassedLine() {
        mDraw.clearPassedLine();
    }

    private void addOrUpdateLocationMark(LatLng latlng) {
        Log.d(TAG, "addOrUpdateLocationMark: " + latlng);
        mDraw.addLocationMarker(latlng);
    }

    private void clearLocationMark() {
        mDraw.clearLocationMarker();
    }
}
