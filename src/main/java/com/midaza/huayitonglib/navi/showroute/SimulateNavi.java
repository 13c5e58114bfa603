/*
 * Plays a route back as a simulated walk on a Mapbox map, one floor at a time. startSimulateNavi
 * groups the route's parts by floor, and getSource turns each floor's group into a point list.
 * operateLocation then steps through consecutive point pairs: it either turns the camera first or
 * runs the shared ValueAnimator, whose frames move the NavigateManager position, the location mark
 * and, unless a gesture holds it, the camera. Each finished step, turn or camera-idle delay
 * returns as a Handler message, so a run is a message-driven loop whose indexes live in fields.
 * NavigateManager results come back through the listener built in init, which redraws the passed
 * line and sends speech and info text to the current listener, while lifecycle notices go to every
 * registered listener; init must run before a run is started.
 */
package com.midaza.huayitonglib.navi.showroute;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.midaza.huayitonglib.utils.CoordinateUtil;
import com.midaza.huayitonglib.utils.MapUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * description：  基于 Android系统动画 的模拟导航
 */
public class SimulateNavi implements ISimulateNavi<MapboxMap> {

    public static final String TAG = SimulateNavi.class.getSimpleName();
    /**
     * Handler message codes: a segment animation finished, a camera turn's wait elapsed, and the
     * delay started by scroll ran out.
     */
    public static final int MSG_ONE_ANIMATOR_END = 10000;
    public static final int MSG_BEAR_END = 10001;
    public static final int MSG_MAP_IDLE = 10002;
    public static final String IMAGENAME_LOCATION = "imagename-location";
    public static final String LAYERID_LOCATION = "layerid-location";
    public static final String SOURCEID_LOCATION = "source-id-location";
    public static final String LAYERID_PASSED_LINE = "layerid-passed-line";
    public static final String COLOR_PASSED_LINE = "#a9a9a9";
    public static final String SOURCEID_PASSED_LINE = "source-id-passed-line";
    /**
     * Milliseconds per segment animation; also the duration of a camera follow that needs no
     * rotation.
     */
    private static final int ANIMATOR_TIMES = 600;
    /**
     * Milliseconds for a camera rotation and for the wait before MSG_BEAR_END resumes movement;
     * the tilt reset uses it too.
     */
    private static final int BEAR_TIMES = 600;
    public static final int ORIGINAL_INDEX = 0;

    /**
     * Passed as the first argument to NavigateFactory.makeMockPointArray when each floor's points
     * are built.
     */
    private static final double SPLIT_DISTANCE = 2.4;
    private MapBoxImp mDrawer;
    //  路线所在的楼层序列
    private LinkedList<Long> mFloorIdList;
    /**
     * Index into mFloorIdList and partInfoss of the floor to load next; getSource bumps it after
     * reading, so while a floor plays it already names the following one.
     */
    private int mNextFloorIdIndex = 0;

    // 仿真点
    private List<NodeInfo> mNodeInfos;
    /**
     * Start point of the next segment, which runs from this point to the one after it; steps
     * remain while it is below mNodeInfos.size() - 1.
     */
    private int mNextNodeInfoIndex = 0;


    //当前所在的楼层id
    private long mCurrentFloorId = 0;
    /**
     * Compared with each new segment bearing to decide on a turn, and with the map's camera
     * bearing while following.
     */
    private double mPreBearing = 0;//上次转向角度

    /**
     * Turns an animation fraction into a LatLng between mCurStartLatLng and mCurEndLatLng.
     */
    private LatlngEvaluator mLatlngEvaluator;
    //  当前正在处理的点
    private LatLng mCurStartLatLng = new LatLng();
    /**
     * Endpoints of the segment being animated; animateLocation sets them and every frame reads
     * them.
     */
    private LatLng mCurEndLatLng = new LatLng();
    // 位置动画
    private ValueAnimator mValueAnimator;
    private AnimatorListenerAdapter mAnimatorListenerAdapter;
    private ValueAnimator.AnimatorUpdateListener mAnimatorListener = null;

    //  压盖转向监听
    private NavigateUpdateListener mNavigateUpdateListener;
    private NavigateManager mNavigateManager;
    private NaviInfo mCurrentNaviInfo;
    /**
     * Adsorbed part index from the last navigation update; -1 means none, so the first update
     * after a reset always reaches the speech check.
     */
    private int mFrontPartIndex = -1;
    //  接口实例
    private MapboxMap mMapboxMap;
    private SourceManager mSourceManager;
    private List<SimulateNaviListener> mSimulateNaviListeners;
    private SimulateNaviListener mSimulateNaviListener;
    //  每个楼层的part序列List<PartInfo>
    List<List<PartInfo>> partInfoss = new ArrayList<>();

    //  自身状态
    private SimulateNaviState mSimulateNaviState = SimulateNaviState.IDLE;
    //  相机被操作后 需要过一段时间恢复状态 状态切换由主线程控制
    private CameraOperateState mCameraOperateState = CameraOperateState.OPERABILITY;
    /**
     * Whether animation frames may move the camera; scroll makes it non-operational and
     * MSG_MAP_IDLE restores it. desc is read only by a log line.
     */
    enum CameraOperateState {
        OPERABILITY("相机可以操作"),
        NON_OPERATIONAL("相机不可以操作")
        ;

        private String desc;
        CameraOperateState(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that first calls
     * get(); each step of a run is handled here one message at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                // Example with three points: after segment 0→1 the index is 1 and 1 < 2 plays 1→2;
                // then the index is 2, the floor is done, and the next floor or the end follows.
                case MSG_ONE_ANIMATOR_END:
                    //  正常播放结束，继续动画
                    if (mNextNodeInfoIndex < (mNodeInfos.size() - 1)) {
                        //  一般点
                        operateLocation();
                    } else {
                        //  一层结束  判断是继续还是结束
                        if (mNextFloorIdIndex < mFloorIdList.size()) {//  继续
                            // mNextFloorIdIndex already points past the floor just played, so this
                            // is the floor that startInner loads next.
                            Long floorId = mFloorIdList.get(mNextFloorIdIndex);
                            notifySwitchFloor(floorId);


                            startInner();
                        } else {
                            notifyEnd();
                        }
                    }
                    break;
                case MSG_BEAR_END:
                    operateLocation();
                    break;
                // The delay from scroll has run out: frames may steer the camera again, and the
                // tilt is animated back to zero.
                case MSG_MAP_IDLE:
                    updateCameraOperateState(CameraOperateState.OPERABILITY);
                    CameraPosition build = new CameraPosition.Builder()
                            .tilt(0)//  角度变为0
                            .build();
                    mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(build), BEAR_TIMES);
                    break;
                default:
                    break;
            }
        }
    };

    // 单例对象
    private static SimulateNavi sInstance = null;

    /**
     * Lazily builds the one shared instance with double-checked locking; init still has to be
     * called on it.
     */
    public static SimulateNavi get() {
        if (null == sInstance) {
            synchronized (SimulateNavi.class) {
                if (null  == sInstance) {
                    sInstance = new SimulateNavi();
                }
            }
        }
        return sInstance;
    }
    private SimulateNavi() {

    }
    /**
     * Creates the animator, point and floor lists, NavigateManager and its listener, and sets up
     * the map drawer; startSimulateNavi uses all of these.
     */
    @Override
    public void init(Context context, MapboxMap mapboxMap, int npcImg) {

        mSourceManager = SourceManager.get();
        mMapboxMap = mapboxMap;
        // One animator serves every segment: it always runs 0 to 1 linearly over ANIMATOR_TIMES,
        // and only the endpoints read by the update listener change.
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addListener(mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "onAnimationStart: ");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "onAnimationEnd: ");
                // The step loop continues as a fresh Handler message. cancel() also ends here,
                // which is why start and stop remove this message after cancelling.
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
        });

        mValueAnimator.addUpdateListener(getAnimatorListener());
        mValueAnimator.setDuration(ANIMATOR_TIMES);

        mLatlngEvaluator = new LatlngEvaluator();
        mFloorIdList = new LinkedList<>();
        mNodeInfos = new ArrayList<>();

        //  仿真 和  压盖提示
        mNavigateManager = new NavigateManager();
        // Handles NavigateManager results: redraws the passed line, speaks once per newly entered
        // part, then reports action, remaining distance and next-step text to
        // mSimulateNaviListener alone.
        mNavigateUpdateListener = new NavigateUpdateListener() {
            @Override
            public void onNavigateUpdate(NaviInfo naviInfo) {
                if (naviInfo != null) {
                    Log.d(TAG, "onNavigateUpdate:  info " + naviInfo.getNaviTip() + "\t" + (int)naviInfo.getTotalRemainLength());
                    mCurrentNaviInfo = naviInfo;
                    // The snapped on-line point comes in Web Mercator and is turned back into
                    // latitude and longitude for the passed line.
                    LatLng latLng = CoordinateUtils.webMercator2LatLng(mCurrentNaviInfo.getOnLineX(), mCurrentNaviInfo.getOnLineY());
                    updatePassedLine(latLng);
                    //  前方即将进入的part  已经做完了交互 直接打点就行
                    long endCategoryId = naviInfo.getAdsorbPart().getEndCategoryId();

                    String tool = "";
                    int type = TopInfoBean.TYPE_NONE;
                    // The adsorbed part's end category picks the tool text and TopInfoBean type
                    // from three groups of ids; any other id keeps an empty tool and TYPE_NONE.
                    if (endCategoryId == 24091000
                            || endCategoryId == 24092000) {
                        tool = "乘电梯";
                        type = TopInfoBean.TYPE_DIANTI;

                    } else if (endCategoryId == 24093000
                            || endCategoryId == 24094000
                            || endCategoryId == 24095000
                            || endCategoryId == 24096000) {
                        tool = "乘扶梯";
                        type = TopInfoBean.TYPE_FUTI;
                    } else if (endCategoryId == 24097000
                            || endCategoryId == 24098000) {
                        tool = "走楼梯";
                        type = TopInfoBean.TYPE_LOUTI;
                    }
                    // Speech happens only when the adsorbed part index differs from the last one
                    // seen, so each part is announced at most once however many updates arrive.
                    if (null != mSimulateNaviListener && mFrontPartIndex != naviInfo.getAdsorbPart().getIndex()) {
                        double length = naviInfo.getAdsorbPart().getLength();
                        // Whether or not the next action is arrival, a floor change names the
                        // tool, and any other action is spoken with its distance only when the
                        // part is longer than 8.
                        if (naviInfo.getNextAction() != ActionState.ACTION_ARRIVE) {
                            if (naviInfo.getNextAction() == ActionState.CHANGE_FLOOR) {
                                mSimulateNaviListener.onSpeak("前方请" + tool);
                            } else {
                                // Example: a 12.7 m part with remaining length 5.9 speaks 前方5m
                                // plus the action text, since the cast truncates; a 6 m part says
                                // nothing.
                                if (length > 8) {
                                    mSimulateNaviListener.onSpeak("前方"+ (int)(naviInfo.getRemainLength()) + "m" + naviInfo.getNextAction().toString());
                                }
                            }
                        } else {
                            if (naviInfo.getNextAction() == ActionState.CHANGE_FLOOR) {
                                mSimulateNaviListener.onSpeak("前方请" + tool);
                            } else {
                                if (length > 8) {
                                    mSimulateNaviListener.onSpeak("前方"+ (int)(naviInfo.getRemainLength()) + "m" + naviInfo.getNextAction().toString());
                                }
                            }
                        }
                    }
                    // Recorded even with no listener set, so a listener registered later does not
                    // hear the current part again.
                    mFrontPartIndex = naviInfo.getAdsorbPart().getIndex();
                    // Action, bottom and top info go to mSimulateNaviListener alone: none while it is unset.
                    if (null == mSimulateNaviListener) {
                        return;
                    }
                    //  actionState
                    mSimulateNaviListener.onActionState(naviInfo.getNextAction());
                    int totalRemainLength = (int) naviInfo.getTotalRemainLength();
                    // A value that truncates to 0, such as 0.7, is shown as 1 so the text never
                    // reads zero; the same is done for remainLength below.
                    totalRemainLength = totalRemainLength == 0 ? 1 : totalRemainLength;
                    String bottomInfo = "剩余约" + totalRemainLength + "米";
                    //  底部提示信息
                    mSimulateNaviListener.onBottomInfo(bottomInfo);
                    //  前方提示信息
                    int remainLength = (int) naviInfo.getRemainLength();
                    remainLength = remainLength == 0 ? 1 : remainLength;
                    TopInfoBean build = new TopInfoBean();
                    if (naviInfo.getNextAction() == ActionState.CHANGE_FLOOR) {
                        // mNextFloorIdIndex already names the floor after the one playing, so with
                        // floors [A, B] and A playing this reads B.
                        int floorId = mFloorIdList.get(mNextFloorIdIndex).intValue();
                        String topInfo = "前行" + remainLength + "m" + tool + "到" + MapUtils.getFloorName(floorId);
                        build.setUseInfo(false);
                        build.setType(type);
                        build.setTopInfo(topInfo);
                        mSimulateNaviListener.onTopInfo(build);
                    } else {
                        String topInfo = "前行" + remainLength + "m," + naviInfo.getNextAction().toString();
                        build.setUseInfo(true);
                        build.setTopInfo(topInfo);
                        mSimulateNaviListener.onTopInfo(build);
                    }
                }
            }
        };

        mNavigateManager.setNavigateUpdateListener(mNavigateUpdateListener);

        mSimulateNaviListeners = new ArrayList<>();
        mDrawer = MapBoxImp.get();
        mDrawer.setMapEngine(mapboxMap);
        draw(context);
    }

    /**
     * Decodes the location icon from resources at a 100 by 100 request and registers it under
     * IMAGENAME_LOCATION, the image name the location mark is drawn with.
     */
    private void draw(Context context) {
        //  加载用户位置图标
        Bitmap userBitmap = BitmapUtils.decodeSampledBitmapFromResource(
                context.getResources(),
                R.mipmap.ic_wodeweizi,
                100,
                100);
        mDrawer.addImageSource(IMAGENAME_LOCATION, userBitmap);
    }
    /**
     * The newest registration becomes the single target for speech and info text; lifecycle
     * notices go to every entry of the list, which holds each listener once.
     */
    @Override
    public void registerSimulateNaviListener(SimulateNaviListener simulateNaviListener) {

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

    @Override
    public void startSimulateNavi() {
        Log.d(TAG, "startSimulateNavi: ");
        // A run still going is cut off first, or its animator and step messages would drive the
        // new route too. cancel() posts an end message, so the messages are removed after it.
        mValueAnimator.cancel();
        mHandler.removeMessages(MSG_ONE_ANIMATOR_END);
        mHandler.removeMessages(MSG_BEAR_END);
        // Indexes and per-floor data from any earlier run are dropped before the new floor list
        // and part groups are appended.
        clearAllRecord();
        mSourceManager.resetNaviSourceIndex();
        //  取出所有楼层信息
        mFloorIdList.addAll(mSourceManager.getFloorIdList());
        //  进行压盖交互开启准备
        handlePartInfos();

        //  开始切换楼层
        if (!mFloorIdList.isEmpty()) {
            updateSimulateNaviState(SimulateNaviState.WORKING);
            //  通知即将并更新楼层
            long floorId = mFloorIdList.element();
            notifyPre(floorId);
            startInner();
        }
    }
    /**
     * Groups the route's parts into runs of consecutive parts on the same floor, appended to
     * partInfoss in route order. Example: parts on floors A, A, B, A give [[A, A], [B], [A]].
     * getSource pairs the i-th group with the i-th entry of mFloorIdList.
     */
    private void handlePartInfos() {
        mNavigateManager.setAStarPath(mSourceManager.getOriginalRoutes());
        List<PartInfo> partInfos = mNavigateManager.getPartInfos();
        long preFloorId = 0;
        List<PartInfo> partInfosTemp= new ArrayList<>();
        for (PartInfo partInfo : partInfos) {
            long floorId = partInfo.getFloorId();
            if (floorId == preFloorId) {
                partInfosTemp.add(partInfo);
            } else {
                // preFloorId starts at 0, so the first part opens a group without pushing an empty
                // one.
                if (preFloorId != 0) {
                    partInfoss.add(partInfosTemp);
                    partInfosTemp = new ArrayList<>();
                }
                partInfosTemp.add(partInfo);
                preFloorId = floorId;
            }
        }
        //  考虑到只有1层或者 层数集合为空
        partInfoss.add(partInfosTemp);
    }
    private void updateSimulateNaviState(SimulateNaviState simulateNaviState) {
        Log.d(TAG, "updateState: " + simulateNaviState.getDesc());
        Log.d(TAG, "updateSimulateNaviState: state " + simulateNaviState.getDesc());
        this.mSimulateNaviState = simulateNaviState;
    }

    @Override
    public SimulateNaviState getState() {
        return mSimulateNaviState;
    }

    @Override
    public boolean isIdle() {
        return mSimulateNaviState == SimulateNaviState.IDLE;
    }

    /**
     * Uses a fixed 5000 ms delay before the camera follows again.
     */
    @Override
    public void scroll() {
        scroll(5000);
    }

    /**
     * While a run is WORKING and the delay is positive, frames stop steering the camera and
     * MSG_MAP_IDLE is scheduled to restore it. Each call restarts the delay, so repeated calls
     * keep the camera free until delayTime after the last one.
     */
    @Override
    public void scroll(int delayTime) {
        Log.d(TAG, "onCameraChange: delayTime  " + delayTime);
        //  应该在工作状态下才能够生效
        if (mSimulateNaviState == SimulateNaviState.WORKING  ) {
            if ( delayTime > 0) {
                updateCameraOperateState(CameraOperateState.NON_OPERATIONAL);
                //  开启定时任务

                startTimer(delayTime);
            }
        }
    }

    /**
     * Re-issues both drawer calls with null data, using the same source and layer ids as during a
     * run.
     */
    @Override
    public void drawRule() {
        //  重载地图规则就行了
        addOrUpdatePassedLine(null);
        addOrUpdateLocationMark(null);
    }

    private void updateCameraOperateState(CameraOperateState cameraOperateState) {
        Log.d(TAG, "updateCameraOperateState: " + cameraOperateState.desc);
        this.mCameraOperateState = cameraOperateState;
    }

    private boolean canOperateCamera() {
        return mCameraOperateState == CameraOperateState.OPERABILITY;
    }

    /**
     * A pending MSG_MAP_IDLE is removed first, so at most one restore is queued.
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
     * Resets every per-run list and index, so a new run starts at floor index 0, point 0 and
     * bearing 0; both start and stop rely on it.
     */
    private void clearAllRecord() {
        //  关键信息
        mFloorIdList.clear();
        mNodeInfos.clear();
        partInfoss.clear();
        //  解除引用
        mCurrentNaviInfo = null;
        //  最上面的数据
        mPreBearing = 0;
        //  index数据
        mCurrentFloorId = 0;
        mNextNodeInfoIndex = 0;
        mNextFloorIdIndex = 0;
        mFrontPartIndex = -1;
    }
    /**
     * Loads the next floor's points and plays its first step; runs once at start and again from
     * the Handler each time a floor finishes.
     */
    private void startInner() {
        Log.d(TAG, "startInner: ");
        //  取出当前所在楼层的所有点
        getSource();
        //  将数组下标设置归零
        mNextNodeInfoIndex = 0;
        //  上次转向角度置为0
        mPreBearing = 0;

        //  开启制定楼层第一次移动
        if (mNodeInfos != null && mNodeInfos.size() >= 2) {
            // operateLocation reads two points at a time. With fewer than two points, nothing
            // starts for this floor: the end message moves the run on to the next floor or its end.
            notifyStart(mCurrentFloorId);
            operateLocation();
        } else {
            mHandler.sendEmptyMessage(MSG_ONE_ANIMATOR_END);
        }
    }
    //   主线程执行
    private void operateLocation() {
        // Reads the pair at mNextNodeInfoIndex and mNextNodeInfoIndex + 1; callers reach this only
        // while that second point exists.
        Log.d(TAG, "operateLocation: nextNodeIndex " + mNextNodeInfoIndex);
        NodeInfo currentNode = mNodeInfos.get(mNextNodeInfoIndex);
        NodeInfo nextNode = mNodeInfos.get(mNextNodeInfoIndex + 1);
        LatLng startLatlng = new LatLng(currentNode.getLngLat().getLat(), currentNode.getLngLat().getLng());
        LatLng endLatlng = new LatLng(nextNode.getLngLat().getLat(), nextNode.getLngLat().getLng());
        // Bearing of the segment from start point to end point; it becomes the camera bearing when
        // a turn is made.
        double bearing = CoordinateUtils.bearing(Position.fromCoordinates(startLatlng.getLongitude(), startLatlng.getLatitude())
                , Position.fromCoordinates(endLatlng.getLongitude(), endLatlng.getLatitude()));
        // A change above 10 turns the camera first without advancing the index; MSG_BEAR_END calls
        // this again and, with mPreBearing now equal, the same segment moves. Example: previous 0,
        // new 45 turns then moves; previous 45, new 50 moves at once and mPreBearing stays 45.
        if (Math.abs(bearing - mPreBearing) > 10) {
            Log.d(TAG, "operateLocation: 转");
            CameraPosition camera = new CameraPosition.Builder()
                    .target(startLatlng) // Sets the new camera position
                    .zoom(RouteConfig.ZOOM_NAVI) // Sets the zoom
                    .bearing(bearing) // Rotate the camera
                    .tilt(0) // Set the camera tilt
                    .build(); // Builds the CameraPosition object from the builder

            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera), BEAR_TIMES);
            mPreBearing = bearing;
            //  转向结束后继续移动
            mHandler.sendEmptyMessageDelayed(MSG_BEAR_END, BEAR_TIMES);
        } else {
            Log.d(TAG, "operateLocation: 不转，直线移动");
            animateLocation(startLatlng, endLatlng);
            // Advanced only when a segment actually starts, so the end message can tell how many
            // segments remain.
            mNextNodeInfoIndex++;
        }
    }
    /**
     * Rebuilds the grey passed line from passed nodes on the current floor plus the snapped
     * current point. A node on another floor closes the run collected so far, so each stretch on
     * this floor becomes its own LineString. Example: passed floors F, F, G, F while on F give
     * [n0, n1] and [n3, current].
     */
    private void updatePassedLine(LatLng latLng) {
        if (mCurrentNaviInfo != null) {
            long timeStart = System.currentTimeMillis();
            List<NodeInfo> passedNodeArray = mCurrentNaviInfo.getPassedNodeArray();
            List<Position> positions = new ArrayList<>();
            List<Feature> features = new ArrayList<>();
            for (NodeInfo nodeInfo :
                    passedNodeArray) {
                // The node's z is compared, as a double, with the current floor id.
                double floorId = nodeInfo.getZ();
                if (floorId == mCurrentFloorId) {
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
            // The current point always joins the last run, so the line reaches the marker and the
            // check below always finds a point.
            Position currentPos= Position.fromCoordinates(latLng.getLongitude(), latLng.getLatitude());
            positions.add(currentPos);
            if (!positions.isEmpty()) {
                LineString lineString = LineString.fromCoordinates(positions);
                Feature feature = Feature.fromGeometry(lineString);
                features.add(feature);
                positions = new ArrayList<>();
            }
            FeatureCollection featureCollection = FeatureCollection.fromFeatures(features);
            long timeEnd = System.currentTimeMillis();
            Log.d(TAG, "updatePassedLine: 耗时 " + (timeEnd -timeStart));
            addOrUpdatePassedLine(featureCollection);
        }
    }

    /**
     * The constant ids mean every call addresses the same source and layer for the passed line.
     */
    private void addOrUpdatePassedLine(FeatureCollection featureCollection) {
        mDrawer.drawLine(
                featureCollection,
                SOURCEID_PASSED_LINE,
                LAYERID_PASSED_LINE,
                "layerid-route",
                Color.parseColor(COLOR_PASSED_LINE));
    }

    /**
     * Sends null data to the same source and layer that addOrUpdatePassedLine uses.
     */
    private void clearPassedLine() {
        mDrawer.drawLine(
                null,
                SOURCEID_PASSED_LINE,
                LAYERID_PASSED_LINE,
                "layerid-route",
                Color.parseColor(COLOR_PASSED_LINE));
    }

    /**
     * Reads the floor id and its part group at the same index, then advances the index; the new
     * point list replaces mNodeInfos rather than filling the list made in init.
     */
    private void getSource() {
        //  取出下一楼层及其part序列 构建仿真点集合
        mCurrentFloorId = mFloorIdList.get(mNextFloorIdIndex);
        List<PartInfo> partInfos = partInfoss.get(mNextFloorIdIndex);
        mNextFloorIdIndex++;
        mNodeInfos = NavigateFactory.makeMockPointArray(SPLIT_DISTANCE, partInfos);
    }

    //  仿真的前提条件就是动画  主线程执行
    private ValueAnimator.AnimatorUpdateListener getAnimatorListener() {
        // Created once and reused, so repeated calls return the same listener.
        if (mAnimatorListener == null) {
            mAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The fraction runs 0 to 1 under the linear interpolator; at 0.5 the evaluator
                    // is asked for the halfway position of the current segment.
                    LatLng evaluate = mLatlngEvaluator.evaluate(animation.getAnimatedFraction(), mCurStartLatLng, mCurEndLatLng);
                    updateAnimateLatLng(evaluate);
                }
            };
        }
        return mAnimatorListener;
    }

    //  从起点到终点执行位置动画
    private void animateLocation(LatLng startLatlng, LatLng endLatlng) {
        // Set before start(), because every frame of the animation reads these two fields.
        mCurStartLatLng = startLatlng;
        mCurEndLatLng = endLatlng;
        mValueAnimator.start();
    }

    /**
     * Runs on every frame: feeds the position to NavigateManager, moves the mark, and moves the
     * camera unless scroll has put it on hold.
     */
    private void updateAnimateLatLng(LatLng latLng) {
        //  更新仿真位置
        updatePosition(latLng);
        //  更新用户位置标记
        addOrUpdateLocationMark(latLng);
        //  需要处于可操作相机的状态
        //  更新相机跟随状态
        if (canOperateCamera()) {
            updateLocationCamera(latLng);
        }
    }
    //  画
    private void addOrUpdateLocationMark(LatLng evaluatedLatlng) {
        // Draws the icon registered in draw at a single point, always into the same source and
        // layer.
        mDrawer.drawImage(
                SOURCEID_LOCATION,
                LAYERID_LOCATION,
                "layerid-route",
                IMAGENAME_LOCATION,
                "center",
                new LatLng[]{evaluatedLatlng});
    }

    //  清
    private void clearLocationMark() {
        mDrawer.drawImage(
                null,
                SOURCEID_LOCATION,
                LAYERID_LOCATION,
                "layerid-route",
                IMAGENAME_LOCATION,
                "center");
    }
    /**
     * NavigateManager takes the current floor id and Web Mercator x and y; the last argument is
     * always 0 here.
     */
    private void updatePosition(LatLng evaluatelatlng) {
        double[] lonLat2WebMercator = CoordinateUtil.lonLat2WebMercator(evaluatelatlng.getLongitude(), evaluatelatlng.getLatitude());
        mNavigateManager.updatePosition(mCurrentFloorId, lonLat2WebMercator[0], lonLat2WebMercator[1], 0);
    }
    /**
     * If the map's camera bearing differs from mPreBearing, the camera moves and rotates back to
     * it over BEAR_TIMES; otherwise only target, zoom and tilt are set, over ANIMATOR_TIMES,
     * leaving the bearing as it is.
     */
    private void updateLocationCamera(LatLng evaluatelatlng) {
        Log.d(TAG, "updateCamera: ");
        double bearing = mMapboxMap.getCameraPosition().bearing;
        if (bearing != mPreBearing) {
            CameraPosition camera = new CameraPosition.Builder()
                    .target(evaluatelatlng) // Sets the new camera position
                    .zoom(RouteConfig.ZOOM_NAVI) // Sets the zoom
                    .bearing(mPreBearing) // Rotate the camera
                    .tilt(0) // Set the camera tilt
                    .build(); // Builds the CameraPosition object from the builder
            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera), BEAR_TIMES);
        } else {
            CameraPosition build = new CameraPosition.Builder()
                    .target(evaluatelatlng)
                    .zoom(RouteConfig.ZOOM_NAVI)
                    .tilt(0)
                    .build();
            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(build),
                    ANIMATOR_TIMES);
        }
    }



    /**
     * Acts only while a segment animation is running and only above KITKAT; during a camera turn
     * the animator is not running, so the call changes nothing.
     */
    @Override
    public void pasueSimulateNavi() {
        if (null != mValueAnimator) {
            if (mValueAnimator.isRunning()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mValueAnimator.pause();
                    updateSimulateNaviState(SimulateNaviState.PAUSE);
                    notifyPause();
                }
            }
        }
    }

    /**
     * Resumes only an animator that pause left paused, and then the state returns to WORKING.
     */
    @Override
    public void resumeSimulateNavi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (null != mValueAnimator) {
                if (mValueAnimator.isPaused()) {
                    mValueAnimator.resume();
                    updateSimulateNaviState(SimulateNaviState.WORKING);
                    notifyResume();
                }
            }
        }
    }

    /**
     * Listeners get onInterrupted only if a run was working or paused. cancel() posts an end
     * message, which the Handler purge right after it removes together with any turn or
     * camera-idle message; records and drawings are cleared last.
     */
    @Override
    public void stopSimulateNavi() {
        //  有可能在启动状态打断，也有可能在暂停状态下打断
        if (mSimulateNaviState != SimulateNaviState.IDLE) {
            notifyInterrupted();
        }
        //  取消动画
        if (null != mValueAnimator) {
            mValueAnimator.cancel();
        }
        //  清除heandler所有消息
        mHandler.removeCallbacksAndMessages(null);
        // A pending MSG_MAP_IDLE went with them, so the camera is made to follow again here.
        updateCameraOperateState(CameraOperateState.OPERABILITY);
        //  清除所有值
        clearAllRecord();
        // 清除passedline
        clearPassedLine();
        //  清除location
        clearLocationMark();
    }
    /**
    * description: 通知即将开始以及楼层切换
    * @param floorId: 即将开始所在的楼层id
    */
    private void notifyPre(long floorId) {
        // Sent once per run to every registered listener, before the first floor is loaded, with
        // the floor id as text.
        Log.d(TAG, "notifyPre: floorId " + floorId);
        for (SimulateNaviListener simulateNaviListener: mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onPre(String.valueOf(floorId));
            }
        }
    }

    /**
     *  延时等待切换到对应的楼层 执行仿真
     * @param floorId 楼层id
     */
    private void notifyStart(long floorId) {
        // Sent for each floor that has at least two points, just before its first step.
        Log.d(TAG, "notifyStart: ");
        for (SimulateNaviListener simulateNaviListener: mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onStart(String.valueOf(floorId));
            }
        }
    }

    /**
     * Sent between floors, before startInner loads the new one.
     */
    private void notifySwitchFloor(Long floorId) {
        Log.d(TAG, "notifySwitchFloor: floorId " + floorId);
        for (SimulateNaviListener simulateNaviListener: mSimulateNaviListeners) {
            if (simulateNaviListener != null) {
                simulateNaviListener.onSwitchFloor(String.valueOf(floorId));
            }
        }
    }

    private void notifyPause() {
        Log.d(TAG, "notifyPause: ");
        for (SimulateNaviListener simulateNaviListener: mSimulateNaviListeners) {
            if (null != simulateNaviListener) {
                simulateNaviListener.onPause();
            }
        }
    }

    private void notifyResume() {
        Log.d(TAG, "notifyResume: ");
        for (SimulateNaviListener simulateNaviListener: mSimulateNaviListeners) {
            if (null != simulateNaviListener) {
                simulateNaviListener.onResume();
            }
        }
    }

    /**
     * The state is set to IDLE before listeners run, so isIdle() already returns true inside
     * onInterrupted.
     */
    private void notifyInterrupted() {
        Log.d(TAG, "notifyInterrupted: ");
        updateSimulateNaviState(SimulateNaviState.IDLE);
        for (SimulateNaviListener simulateNaviListener: mSimulateNaviListeners) {
            if (null != simulateNaviListener) {
                simulateNaviListener.onInterrupted();
            }
        }
    }

    /**
     * Called when the last floor's last step ends; as with interruption, the state is IDLE before
     * onFinish runs.
     */
    private void notifyEnd() {
        Log.d(TAG, "notifyEnd: ");
        updateSimulateNaviState(SimulateNaviState.IDLE);
        for (SimulateNaviListener simulateNaviListener: mSimulateNaviListeners) {
            if (null != simulateNaviListener) {
                simulateNaviListener.onFinish();
            }
        }
    }
    /**
     * Forwards an Info2Show to every non-null registered listener.
     */
    private void notifyInfo2Show(Info2Show info2Show) {
        Log.d(TAG, "notifyInfo2Show: ");
        for (SimulateNaviListener simulateNaviListener: mSimulateNaviListeners) {
            if (null != simulateNaviListener) {
                simulateNaviListener.onInfo(info2Show);
            }
        }
    }
}
