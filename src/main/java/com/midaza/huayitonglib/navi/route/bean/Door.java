/*
 * Holds an id and a set of door ids.
 */
package com.midaza.huayitonglib.navi.route.bean;

import java.util.Set;

public class Door {
    public Long id;
    public Set<Long> doorIds;
}
