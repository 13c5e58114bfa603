/*
 * URL prefix ending in a colon; callers append the port number.
 */
package com.midaza.positionsdk.positioning.net;

public class NetConfig {
    public static final String HTTP_URL = "http://rtls1.indoor-position.example:";
}
