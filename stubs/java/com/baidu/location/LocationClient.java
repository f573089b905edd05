package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient. The phone's position is a device setting here:
 * the Java system property lorvinia.phone.location, "latitude,longitude" in degrees; unset, the phone
 * is at 39.915,116.404 (Beijing, Dongcheng). Each start() delivers one fix to the registered listeners
 * on the main thread, unless stop() comes first.
 */
public class LocationClient {

    private static final String PHONE_LOCATION_PROPERTY = "lorvinia.phone.location";
    private static final String DEFAULT_PHONE_LOCATION = "39.915,116.404";

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /** The options change nothing here (see LocationClientOption). */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        mStarted = true;
        String[] position = System.getProperty(PHONE_LOCATION_PROPERTY, DEFAULT_PHONE_LOCATION).split(",");
        final BDLocation location = new BDLocation(Double.parseDouble(position[0].trim()),
                Double.parseDouble(position[1].trim()));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
