/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (the served jars lack the
 * updateOnlineConfig the app calls and need bytecode verification turned off): an analytics service
 * stand-in that records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
