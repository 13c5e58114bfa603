/*
 * Collects map source and layer ids and pairs them up as IdBean objects. init fetches the
 * MapBoxImp singleton and lists five pairs in a fixed order: route, location, passed line, end
 * marker, start marker. The route id strings equal PlanRouteManager's SOURCEID_ROUTE and
 * LAYERID_ROUTE, and the connection ids equal its connection source and layer ids, so they refer
 * to the same map source and layer. The connection image name differs from PlanRouteManager's.
 */
package com.midaza.huayitonglib.navi.showroute;

import com.midaza.huayitonglib.navi.map.MapBoxImp;

import java.util.ArrayList;
import java.util.List;

public class Rule {

    public static final String SOURCEID__ROUTE = "sourceid-route";
    public static final String LAYERID__ROUTE = "layerid-route";
    public static final String SOURCEID_LOCATION = "source-id-location";
    public static final String LAYERID_LOCATION = "layerid-location";
    public static final String IMAGENAME_LOCATION = "imagename-location";

    public static final String SOURCEID_PASSED_LINE = "source-id-passed-line";
    public static final String LAYERID_PASSED_LINE = "layerid-passed-line";

    public static final String END_MARKER_SOURCEID = "marker_sourceid_huaxi";
    public static final String END_MARKER_LAYERID = "marker_layerid_huaxi";

    public static final String START_MARKER_SOURCEID = "start_marker_sourceid_huaxi";
    public static final String START_MARKER_LAYERID = "start_marker_layerid_huaxi";

    private static final String CONNECTION_IMAGE_NAME = "connection_image";
    private static final String SOURCEID_CONNECTION = "sourceid-connection";
    private static final String LAYERID_CONNECTION = "layerid-connection";


    /**
     * Null until init runs; each init builds a new list.
     */
    List<IdBean> mIdBeans;
    IdBean routeIdBean = new IdBean(SOURCEID__ROUTE,LAYERID__ROUTE);
    IdBean locationIdBean = new IdBean(SOURCEID_LOCATION, LAYERID_LOCATION);
    IdBean passedIdBean = new IdBean(SOURCEID_PASSED_LINE,LAYERID_PASSED_LINE);
    IdBean endMarkerIdBean = new IdBean(END_MARKER_SOURCEID,END_MARKER_LAYERID);
    IdBean startMarkerIdBean = new IdBean(START_MARKER_SOURCEID,START_MARKER_LAYERID);
    private MapBoxImp mMapBoxImp;


    public void init() {

        mMapBoxImp = MapBoxImp.get();
        mIdBeans = new ArrayList<>();
        mIdBeans.add(routeIdBean);
        mIdBeans.add(locationIdBean);
        mIdBeans.add(passedIdBean);
        mIdBeans.add(endMarkerIdBean);
        mIdBeans.add(startMarkerIdBean);

    }

    public void rule() {

    }


    /**
     * The two-argument constructor, which every shown field uses, leaves aboveId and color null.
     */
    class IdBean {
        public IdBean(String sourceId, String layerId, String aboveId, String color) {

            this.sourceId = sourceId;
            this.layerId = layerId;
            this.aboveId = aboveId;
            this.color = color;
        }

        public IdBean(String sourceId,String layerId) {
            this.sourceId = sourceId;
            this.layerId = layerId;
        }
        String sourceId;
        String layerId;
        String aboveId;
        String color;
    }


}
