/*
 * Stand-in for the umeng-packaged Facebook SDK's GraphRequest, of which the app reads only the
 * log tag.
 */
package com.umeng.facebook;

public class GraphRequest {
    public static final String o = "GraphRequest";
}
