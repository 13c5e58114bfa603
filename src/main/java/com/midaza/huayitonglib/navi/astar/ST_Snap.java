/*
 * Snaps one JTS geometry toward another within a distance, returning null when either input is
 * null.
 */
package com.midaza.huayitonglib.navi.astar;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.operation.overlay.snap.GeometrySnapper;

public class ST_Snap {

    public static Geometry snap(Geometry g1, Geometry g2, double distance) {
        if (g1 == null || g2 == null) {
            return null;
        }
        // GeometrySnapper snaps each geometry to the other, and index 0 is g1 snapped to g2.
        return GeometrySnapper.snap(g1, g2, distance)[0];
    }

}
