/*
 * Serializable set of four category depths, ONE through FOUR.
 */
package com.midaza.huayitonglib.navi.astar.model.category;

import java.io.Serializable;

public enum CategoryLevel implements Serializable {
    ONE,
    TWO,
    THREE,
    FOUR
}
