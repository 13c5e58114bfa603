/*
 * Serializable region levels: province, city and county.
 */
package com.midaza.huayitonglib.navi.astar.model.region;

import java.io.Serializable;

public enum RegionType implements Serializable {
    PROVINCE,
    CITY,
    COUNTY
}
