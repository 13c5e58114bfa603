package com.midaza.huayitonglib.navi.showroute;

/**
 * 路径显示配置
 */

public class RouteConfig {
    /** 模拟显示(即从起点路径渐变到终点)速度 */
    public static final double VELOCITY_SIMULATE_SHOW = 1d;
    /** 模拟导航速度-动画方式一 */
    public static final double VELOCITY_SIMULATE_ANIM01 = 9d;
    /** 模拟导航速度-动画方式二 */
    public static final double VELOCITY_SIMULATE_ANIM02 = 4d;
    /** 模拟导航速度-动画方式三 */
    public static final double VELOCITY_SIMULATE_ANIM03 = 4d;
    /** 模拟导航缩放级别 */
    public static final double ZOOM_NAVI = 19d;
    /** 摄像头动画执行时间 */
    public static final int LIMIT_TIME = 5000;
}
