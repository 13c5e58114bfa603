/*
 * Builds short routes in projected metres around the origin X0, Y0, feeds fixes to the online
 * navigation managers and captures each reported NaviInfo through the listener. manager()
 * assembles two lanes on floor 1, a lift connection and a lane on floor 2, then calls setDatas.
 * Each updatePosition then snaps a fix and reports the part index, snapped point, remaining
 * lengths, next action, tip and passed nodes. The string variant takes its parts from a route
 * answer parsed by SourceManagerOnline4String, with floors named as strings.
 */
package com.midaza.huayitonglib.navi.onlineroute;

import com.midaza.huayitonglib.navi.NavigateUpdateListener;
import com.midaza.huayitonglib.navi.entity.ActionState;
import com.midaza.huayitonglib.navi.entity.NaviInfo;
import com.midaza.huayitonglib.navi.onlineroute.navientity.ConnectionNaviData;
import com.midaza.huayitonglib.navi.onlineroute.navientity.LaneNaviData;
import com.midaza.huayitonglib.navi.onlineroute.navientity.NaviData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Real-time navigation: a fix is snapped onto the nearest part of its floor and reported with the
 * remaining length, the total remaining length, the next action and the tip.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigateManagerOnlineTest {
    /**
     * Offsets are added to this origin, so lane coordinates read as metres from it.
     */
    static final double X0 = 11584000;
    static final double Y0 = 3586230;

    /**
     * Holds the last update; it stays null when a fix is ignored.
     */
    private NaviInfo mInfo;
    private final NavigateUpdateListener mListener = new NavigateUpdateListener() {
        @Override
        public void onNavigateUpdate(NaviInfo naviInfo) {
            mInfo = naviInfo;
        }
    };

    private static LaneNaviData lane(long floor, double fx, double fy, double tx, double ty) {
        LaneNaviData data = new LaneNaviData();
        data.setFloorId(floor);
        data.setFromX(X0 + fx);
        data.setFromY(Y0 + fy);
        data.setToX(X0 + tx);
        data.setToY(Y0 + ty);
        return data;
    }

    /** north 30 m, right turn, east 20 m, lift to floor 2, north 20 m */
    private NavigateManagerOnline manager() {
        List<NaviData> datas = new ArrayList<>();
        datas.add(lane(1, 0, 0, 0, 30));
        datas.add(lane(1, 0, 30, 20, 30));
        ConnectionNaviData lift = new ConnectionNaviData();
        // The lift's category; the part ending at the lift must carry it as its end category.
        lift.setCategoryId(24091000);
        datas.add(lift);
        datas.add(lane(2, 20, 30, 20, 50));
        NavigateManagerOnline manager = new NavigateManagerOnline();
        manager.setNavigateUpdateListener(mListener);
        manager.setDatas(datas);
        return manager;
    }

    @Test
    public void fixIsSnappedAndReportedWithNextActionAndTip() {
        NavigateManagerOnline manager = manager();

        manager.updatePosition(1, X0 + 3, Y0 + 10, 0);
        assertEquals(0, mInfo.getAdsorbPart().getIndex());
        assertEquals(X0, mInfo.getOnLineX(), 1e-6);
        assertEquals(Y0 + 10, mInfo.getOnLineY(), 1e-6);
        // Snapping (3, 10) onto the north lane from (0, 0) to (0, 30) gives (0, 10), leaving 20 m
        // of that part; the total adds 20 m east and 20 m north, giving 60.
        assertEquals(20, mInfo.getRemainLength(), 1e-6);
        assertEquals(60, mInfo.getTotalRemainLength(), 1e-6);
        assertEquals(ActionState.ACTION_TURN_RIGHT, mInfo.getNextAction());
        assertEquals("直行20米后右转", mInfo.getNaviTip());
        assertEquals(1, mInfo.getPassedNodeArray().size());

        // the second part ends at the lift: a floor change, and it carries the lift's category
        manager.updatePosition(1, X0 + 15, Y0 + 32, 0);
        assertEquals(1, mInfo.getAdsorbPart().getIndex());
        // (15, 32) snaps to (15, 30) on the east lane, which ends at (20, 30), leaving 5 m; adding
        // 20 m on floor 2 gives 25.
        assertEquals(5, mInfo.getRemainLength(), 1e-6);
        assertEquals(25, mInfo.getTotalRemainLength(), 1e-6);
        assertEquals(ActionState.CHANGE_FLOOR, mInfo.getNextAction());
        assertEquals(24091000, mInfo.getAdsorbPart().getEndCategoryId());

        // the same x/y on floor 2 snaps onto floor 2's part only; beyond its end the snap is the end
        manager.updatePosition(2, X0 + 21, Y0 + 60, 0);
        assertEquals(2, mInfo.getAdsorbPart().getIndex());
        // (21, 60) lies past the floor-2 lane's end at (20, 50), so the snap is held at that end
        // and nothing remains.
        assertEquals(Y0 + 50, mInfo.getOnLineY(), 1e-6);
        assertEquals(0, mInfo.getTotalRemainLength(), 1e-6);
        assertEquals("直行0米后" + ActionState.ACTION_ARRIVE, mInfo.getNaviTip());
        // passed: both starts on floor 1, the lift end, and this part's start
        assertEquals(4, mInfo.getPassedNodeArray().size());
        assertEquals("2", mInfo.getPassedNodeArray().get(3).getFloorId());
    }

    @Test
    public void fixesWithoutFloorOrCoordinateAreIgnored() {
        NavigateManagerOnline manager = manager();
        // Floor 0 and an x of 0 each make the fix invalid, so no update is sent.
        manager.updatePosition(0, X0, Y0 + 5, 0);
        manager.updatePosition(1, 0, Y0 + 5, 0);
        assertNull(mInfo);
    }

    @Test
    public void stringFloorsFromRouteAnswerGoStraightOnWithAWorkingTip() {
        // two parts in a line on floor "F1": no turn between them
        String answer = "{\"features\":["
                + feature(0, 0, 0, 10, "F1", null) + "," + feature(0, 10, 0, 30, "F1", null) + "]}";
        SourceManagerOnline4String source = SourceManagerOnline4String.get();
        assertTrue(source.setSource(answer));
        NavigateManagerOnline4String manager = new NavigateManagerOnline4String();
        manager.setNavigateUpdateListener(mListener);
        manager.setDatas(source.getmNaviDatas4String());

        manager.updatePosition("F1", X0 - 2, Y0 + 4, 0);
        assertEquals(0, mInfo.getAdsorbPart().getIndex());
        assertEquals(6, mInfo.getRemainLength(), 1e-6);
        // Snapping (-2, 4) onto the first part, from (0, 0) to (0, 10), leaves 6 m; the second
        // part adds 20, for a total of 26.
        assertEquals(26, mInfo.getTotalRemainLength(), 1e-6);
        assertEquals("直行6米后" + mInfo.getNextAction(), mInfo.getNaviTip());
        // The tip embeds whatever next action is reported, and with two parts in a line that
        // action must not yet be arrival.
        assertTrue(mInfo.getNextAction() != ActionState.ACTION_ARRIVE);

        mInfo = null;
        // An empty floor string is ignored, just like floor 0 above.
        manager.updatePosition("", X0, Y0 + 4, 0);
        assertNull(mInfo);
    }

    /**
     * Builds one GeoJSON LineString feature. planar_graph is the floor name without its first
     * character, so "F1" gives 1. A floorAddress adds altitude 5 and the lift category, while a
     * null floorAddress gives altitude 0 and no connection fields.
     */
    static String feature(double fx, double fy, double tx, double ty, String floor, String floorAddress) {
        return "{\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[" + (X0 + fx) + "," + (Y0 + fy) + "],["
                + (X0 + tx) + "," + (Y0 + ty) + "]]},\"properties\":{\"floor\":\"" + floor + "\",\"planar_graph\":"
                + floor.substring(1) + ",\"altitude\":" + (floorAddress == null ? 0 : 5)
                + (floorAddress == null ? "" : ",\"floorAddress\":\"" + floorAddress + "\",\"category\":24091000")
                + "}}";
    }
}
