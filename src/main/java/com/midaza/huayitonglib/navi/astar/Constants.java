/*
 * Holds the default scene id, a boxed Long equal to zero.
 */
package com.midaza.huayitonglib.navi.astar;

public final class Constants {
    public static final Long DEFAULT_SCENE = 0L;
}
