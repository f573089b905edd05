package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer: the real one loads the native map engine and
 * checks the API key; the stand-ins need neither, so initialize() does nothing.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
