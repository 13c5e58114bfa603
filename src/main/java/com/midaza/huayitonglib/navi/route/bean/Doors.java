/*
 * Wraps a list of Door entries under the field pois.
 */
package com.midaza.huayitonglib.navi.route.bean;

import java.util.List;

public class Doors {
    public List<Door> pois;
}
