package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap, the map of a MapView. Nothing is drawn: it keeps the
 * overlays added to it, the info window shown, and the map status (centre and zoom) it is moved to,
 * telling the status-change listener of every move. A tap or drag on the MapView reaches it through
 * tap() and the drag methods. onMapLoaded is called once, on the main thread, after the map is made.
 */
public class BaiduMap {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 21;

    private final MapView mMapView;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private InfoWindow mInfoWindow;
    private boolean mDestroyed;

    private OnMapLoadedCallback mLoadedCallback;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapStatusChangeListener mStatusChangeListener;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mLoadedCallback != null) {
                    mLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        mOverlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.map = null;
        }
        mOverlays.clear();
        mInfoWindow = null;
    }

    void removeOverlay(Overlay overlay) {
        overlay.map = null;
        mOverlays.remove(overlay);
    }

    /** The overlays on the map now, in the order they were added (the stand-in's view of what is drawn). */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.apply(width(), height()));
    }

    /** Moves at once: the stand-in has no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.apply(width(), height()));
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public Projection getProjection() {
        return new Projection(mStatus, width(), height());
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
    }

    /** The stand-in draws no my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusChangeListener = listener;
    }

    private void moveTo(MapStatus status) {
        MapStatus old = mStatus;
        mStatus = status;
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onMapStatusChangeStart(old);
            mStatusChangeListener.onMapStatusChange(mStatus);
            mStatusChangeListener.onMapStatusChangeFinish(mStatus);
        }
    }

    /** A tap at view pixel (x, y): the info window, else the top marker under it, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        if (mInfoWindow != null) {
            Point anchor = projection.toScreenLocation(mInfoWindow.position);
            if (hits(mInfoWindow.bitmap, anchor.x, anchor.y + mInfoWindow.yOffset, x, y)) {
                if (mInfoWindow.listener != null) {
                    mInfoWindow.listener.onInfoWindowClick();
                }
                return;
            }
        }
        Marker hit = null;
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker && (hit == null || overlay.zIndex >= hit.zIndex)) {
                Marker marker = (Marker) overlay;
                Point point = projection.toScreenLocation(marker.position);
                if (hits(marker.icon, point.x, point.y, x, y)) {
                    hit = marker;
                }
            }
        }
        if (hit != null) {
            if (mMarkerClickListener != null) {
                mMarkerClickListener.onMarkerClick(hit);
            }
        } else if (mMapClickListener != null) {
            mMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** Whether (x, y) falls on an icon standing with its bottom centre at (left-right centre, bottom). */
    private boolean hits(BitmapDescriptor icon, int centre, int bottom, float x, float y) {
        int defaultSize = (int) (40 * mMapView.getResources().getDisplayMetrics().density);
        int width = icon != null && icon.bitmap != null ? icon.bitmap.getWidth() : defaultSize;
        int height = icon != null && icon.bitmap != null ? icon.bitmap.getHeight() : defaultSize;
        return x >= centre - width / 2 && x <= centre + width / 2 && y >= bottom - height && y <= bottom;
    }

    void dragStart() {
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onMapStatusChangeStart(mStatus);
        }
    }

    /** The finger moved the map by (-dx, -dy) pixels, so the centre moves by (dx, dy). */
    void dragBy(float dx, float dy) {
        Point centre = new Point((int) (width() / 2 + dx), (int) (height() / 2 + dy));
        mStatus = new MapStatus(getProjection().fromScreenLocation(centre), mStatus.zoom);
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onMapStatusChange(mStatus);
        }
    }

    void dragEnd() {
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onMapStatusChangeFinish(mStatus);
        }
    }

    void destroy() {
        mDestroyed = true;
        clear();
    }

    private int width() {
        int width = mMapView.getWidth();
        return width > 0 ? width : mMapView.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        int height = mMapView.getHeight();
        return height > 0 ? height : mMapView.getResources().getDisplayMetrics().heightPixels;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
