/*
 * Mutable holder for a single total distance value.
 */
package com.midaza.huayitonglib.navi.route.bean;

public class Distance {
    public double totalDistance;
}
