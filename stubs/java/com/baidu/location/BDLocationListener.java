package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: receives the phone's position.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
