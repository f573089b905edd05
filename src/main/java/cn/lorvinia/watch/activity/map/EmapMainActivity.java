/*
 * Shows the tracked device's ("baby") position on a Baidu map with an animated marker. It draws
 * safe-area circles fetched from the server and offers three modes held in mMapMode: 0 plain view,
 * 1 (TYPE_AROUND) police or hospital search around the baby, and 2 a walking route from the
 * phone's location to the baby. Baby positions come from the shared ParamsUtils.babyLat/babyLng
 * strings, from a server request on the locate button and from "updateBabyCurrentLocation"
 * broadcasts. Each is converted from GPS to Baidu coordinates and then passed through
 * showKnownBabyLocation or refreshTitle, which redraw the marker and the device-info panel. While
 * the screen is resumed, one handler sends a broadcast to MHReceiver every 10 seconds, and another
 * cycles a 22-frame animation that showCircle keeps placed over the baby marker.
 */
package cn.lorvinia.watch.activity.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.activity.securearea.SecureAreaActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.BabyLocationModel;
import cn.lorvinia.watch.model.SercureAreaItemModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;
import cn.lorvinia.watch.receiver.MHReceiver;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the close button of the message layout and the
 * third-party navigation button; every other button gets its own anonymous listener in init.
 */
public class EmapMainActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Animated image laid over the map; showCircle moves it to the baby marker's screen position
     * and handlerAnimation swaps its frames.
     */
    ImageView   mapView_float = null;

    MapView mMapView;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;

    /**
     * Phone position in bd09ll, the same coordinate type the map uses, so it is never converted;
     * route requests, bounds fitting and navigation all check it for null first.
     */
    LatLng      mCurrentLocationLatLng;
    /**
     * Baby position after conversion from GPS to Baidu coordinates; stays null until a nonzero
     * latitude and longitude have been seen.
     */
    LatLng      mBabyCurrentLocation;
    /**
     * The single baby marker; every redraw removes the old one before adding a new one. It is also
     * null after route mode removes it, which makes showCircle hide the float image.
     */
    Overlay     mBabyCurrentLocationOverlay;

    /**
     * Police markers from the latest search; both marker lists are cleared before every search, so
     * at most one of them holds markers at a time.
     */
    ArrayList<Overlay>  overlay_police = null;
    ArrayList<Overlay>  overlay_hos  = null;
    /**
     * Results of the latest search, in the same order as the markers, so a marker's zIndex (minus
     * 200 for hospitals) indexes this list.
     */
    ArrayList<PoiInfo>  poiInfos = null;

    /**
     * Set when a POI search starts and cleared by the result listeners, so clicks on either POI
     * button are ignored while a search is pending.
     */
    boolean isSearching = false;
    /**
     * Whether the last clicked POI button is currently highlighted; a second click on the same
     * button uses it to switch the results off instead of searching again.
     */
    boolean isNowBright = false;
    /**
     * "jcj" after a police click and "yy" after a hospital click; "" after entering route mode.
     */
    String  lastClick   = "";

    static final int TYPE_AROUND = 1;
    static int  TYPE_REQUEST_BABY_LOCATION = 0;

    PoiNearbySearchOption   mNearbySearchOption;
    private PoiSearch   mPolicePoiSearcher;
    private PoiSearch   mHospitalPoiSearcher;
    RoutePlanSearch     mRoutePlanSearcher;
    WalkingRoutePlanOption   mWalkingRoutePlanOption;

    ImageView mThirdNavigation = null;
    ImageView map_search_current_location = null;
    ImageView emapbutton_around = null;
    ImageView emapbutton_lookfor = null;
    ImageView emapbutton_coordinates = null;
    ImageView emapbutton_area = null;
    LinearLayout mPoiMenusContainer = null;
    ImageView police_image = null;
    ImageView hospital_image = null;
    ImageView   babyLocationMessage_close;
    TextView    babyMessageContent;
    TextView    babyMessageTime;
    LinearLayout baby_location_message_layout;

    InfoWindow  mInfoWindow;

    /**
     * 0 (SECUREAREA_INDEX) is the starting mode, 1 (TYPE_AROUND) shows the POI menu and 2 is route
     * mode; the literal 2 is used wherever route mode is meant.
     */
    int  mMapMode = 0;
    static final int SECUREAREA_INDEX = 0;

    /**
     * zIndex of the baby marker. The marker click handler tells it apart from POI markers, whose
     * zIndex is 0–29 for police and 200–229 for hospitals with the page size of 30.
     */
    static int  MARKER_INDEX = 999;

    /**
     * Icon used for the baby marker and the route's end marker; null until the first ImageLoader
     * callback in getBabyMarker renders it.
     */
    BitmapDescriptor    babyMarker = null;
    /**
     * Created on the first successful walking route and reused for later ones; setWalkingRouteGone
     * removes it and sets it back to null.
     */
    private MyWalkingRouteOverlay mWalkingRouteOverlay;

    /**
     * True from a walking search request until its result arrives, so only one route search runs
     * at a time.
     */
    boolean isNowPathPlanning = false;
    boolean isResumeFirst = false;
    /**
     * True while the server location request is in flight; the locate button ignores clicks
     * meanwhile.
     */
    boolean isLocationing = false;

    /**
     * 设备信息布局
     */

    RelativeLayout  emap_deviceinfo_layout = null;
    ImageView       emap_deviceinfo_icon = null;
    ImageView       emap_deviceinfo_state_icon = null;
    TextView        emap_deviceinfo_state = null;
    TextView        emap_deviceinfo_time = null;
    ImageView       emap_deviceinfo_battery_icon = null;

    ImageView       locus_baby_image = null;
    FrameLayout     emap_show_view = null;



    @Override
    public int initContentView()
    {
        return R.layout.activity_emapmain;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("安全地图");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmapMainActivity.this.finish();
            }
        });
        // Allocated before init and before any click or search callback can run, so those paths
        // can clear and fill them without null checks.
        overlay_police = new ArrayList<Overlay>();
        overlay_hos = new ArrayList<Overlay>();
        poiInfos = new ArrayList<PoiInfo>();
        init();
        // Must follow init, because the marker bitmap is rendered from locus_baby_image and
        // emap_show_view, which init looks up.
        getBabyMarker();
    }

    private void init()
    {
        emapbutton_around = (ImageView)findViewById(R.id.emapbutton_around);
        // Leaving route mode removes the route overlay. showKnownBabyLocation then redraws the
        // baby marker from ParamsUtils, replacing the one that route mode removed.
        emapbutton_around.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mMapMode == 2)
                    setWalkingRouteGone();
                mBaiduMap.hideInfoWindow();
                mMapMode = TYPE_AROUND;
                setPoiMenusContainerVisible(true);
                mThirdNavigation.setVisibility(View.GONE);
                showKnownBabyLocation();
            }
        });
        emapbutton_lookfor = (ImageView)findViewById(R.id.emapbutton_lookfor);
        emapbutton_lookfor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clearing lastClick means the first POI click after returning to around mode
                // always runs a search instead of toggling off.
                lastClick = "";
                if (mMapMode == TYPE_AROUND)
                    setPoiMenusContainerVisible(false);
                mBaiduMap.hideInfoWindow();
                // The mode switches to route mode before the network check, so later broadcasts
                // are handled as route mode even if this click stops at the toast.
                mMapMode = 2;
                mThirdNavigation.setVisibility(View.VISIBLE);
                if (!CommonUtils.hasNetworkInfo(EmapMainActivity.this))
                {
                    CommonUtils.showToast(EmapMainActivity.this,"请将您的手机连接到网络之后再试试",R.color.lorvinia_black_alert);
                    return;
                }
                // Without a baby marker on the map the click ends here and no route is requested.
                // The marker is removed because the route overlay draws babyMarker as its end
                // marker.
                if (mBabyCurrentLocationOverlay != null)
                {
                    mBabyCurrentLocationOverlay.remove();
                    mBabyCurrentLocationOverlay = null;
                }else
                {
                    return;
                }
                MapStatusUpdate u;
                // With a phone fix, the camera fits a box holding both the phone and the baby;
                // without one, it centres on the baby at zoom 12.
                if (mCurrentLocationLatLng != null)
                {
                    LatLngBounds.Builder builders = new LatLngBounds.Builder().include(mCurrentLocationLatLng);
                    builders.include(mBabyCurrentLocation);
                    u = MapStatusUpdateFactory.newLatLngBounds(builders.build());
                }else
                {
                    u = MapStatusUpdateFactory.newLatLngZoom(mBabyCurrentLocation, 12);
                }
                mBaiduMap.animateMapStatus(u);
                requestWalkingRoute();
            }
        });
        emapbutton_coordinates = (ImageView)findViewById(R.id.emapbutton_coordinates);
        emapbutton_coordinates.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(EmapMainActivity.this,EmapRouteActivity.class));
            }
        });
        emapbutton_area = (ImageView)findViewById(R.id.emapbutton_area);
        emapbutton_area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(EmapMainActivity.this,SecureAreaActivity.class));
            }
        });

        babyLocationMessage_close = (ImageView) findViewById(R.id.babyLocationMessage_close);
        babyLocationMessage_close.setOnClickListener(this);
        baby_location_message_layout = (LinearLayout) findViewById(R.id.baby_location_message_layout);
        babyMessageTime = (TextView) findViewById(R.id.baby_location_message_time);
        babyMessageContent = (TextView) findViewById(R.id.baby_location_message_content);

        mPoiMenusContainer = (LinearLayout)findViewById(R.id.poiMenusContainer);
        police_image = (ImageView) findViewById(R.id.police_image);
        // Each POI button toggles its own results. For example, the first police click (lastClick
        // "") finds isNowBright false, sets it true and searches; a second police click finds it
        // true, turns the icon back to normal and clears isSearching itself, because no search
        // listener will do so.
        police_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
                if (mBabyCurrentLocation == null) {
                    CommonUtils.showToast(EmapMainActivity.this, "暂未获取到宝贝位置，请稍后再试", R.color.lorvinia_black_alert);
                    return;
                }
                if (!isSearching) {
                    isSearching = true;
                } else
                    return;
                // Coming from the other button resets isNowBright, so switching from hospitals to
                // police runs a new search instead of acting as a toggle-off.
                if (lastClick.equals("") || lastClick.equals("yy")) {
                    isNowBright = false;
                }
                lastClick = "jcj";
                // Both marker lists and the result list are emptied before either branch, so the
                // old results are always gone, whether this click searches or toggles off.
                poiInfos.clear();
                for (int i = 0; i < overlay_hos.size(); i++)
                {
                    overlay_hos.get(i).remove();
                }
                overlay_hos.clear();
                for (int i = 0; i < overlay_police.size(); i++)
                {
                    overlay_police.get(i).remove();
                }
                overlay_police.clear();
                hospital_image.setImageResource(R.drawable.ic_menu_hospital_normal);
                if (isNowBright) {
                    isNowBright = false;
                    police_image.setImageResource(R.drawable.ic_menu_police_normal);
                    isSearching = false;
                } else {
                    isNowBright = true;
                    // Zooms to 14 around the baby before searching, because results come from
                    // within 10000 m of the baby's position.
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mBabyCurrentLocation, 14);
                    mBaiduMap.animateMapStatus(u);
                    police_image.setImageResource(R.drawable.ic_menu_police_pressed);
                    requestSearchPOI("警察局");
                }
            }
        });
        hospital_image = (ImageView) findViewById(R.id.hospital_image);
        // Same toggle logic as the police button, with "yy" as its lastClick value and the police
        // icon reset to normal.
        hospital_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
                if (mBabyCurrentLocation == null)
                {
                    CommonUtils.showToast(EmapMainActivity.this, "暂未获取到宝贝位置，请稍后再试", R.color.lorvinia_black_alert);
                    return;
                }
                if (!isSearching)
                {
                    isSearching = true;
                }else
                    return;
                if (lastClick.equals("") || lastClick.equals("jcj"))
                    isNowBright = false;
                lastClick = "yy";
                poiInfos.clear();
                for (int i = 0; i < overlay_hos.size(); i++)
                {
                    overlay_hos.get(i).remove();
                }
                overlay_hos.clear();
                for (int i = 0; i < overlay_police.size(); i++)
                {
                    overlay_police.get(i).remove();
                }
                overlay_police.clear();
                police_image.setImageResource(R.drawable.ic_menu_police_normal);
                if (isNowBright)
                {
                    isNowBright = false;
                    hospital_image.setImageResource(R.drawable.ic_menu_hospital_normal);
                    isSearching = false;
                }else
                {
                    isNowBright = true;
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mBabyCurrentLocation, 14);
                    mBaiduMap.animateMapStatus(u);
                    hospital_image.setImageResource(R.drawable.ic_menu_hospital_pressed);
                    requestSearchPOI("医院");
                }
            }
        });
        /**
         * 第三方导航按钮初始化
         */
        mThirdNavigation = (ImageView) findViewById(R.id.map_third_navigation);
        mThirdNavigation.setOnClickListener(this);
        /**
         * 当前地图的位置按钮初始化
         */
        map_search_current_location = (ImageView) findViewById(R.id.map_search_current_location);
        // Ignored while a location request runs. In modes 0 and 1 the reply redraws the marker; in
        // route mode it refits the camera and requests a new route instead.
        map_search_current_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (!isLocationing)
                {
                    if (mMapMode == SECUREAREA_INDEX || mMapMode == TYPE_AROUND)
                    {
                        getBabyCurrentLocation(true);
                    } else
                    {
                        getBabyCurrentLocation(false);
                    }
                }
            }
        });
        /**
         * 百度地图覆盖物
         */
        mapView_float = (ImageView)findViewById(R.id.mapView_float);

        /**
         * 动画
         */
        handler.postDelayed(runnable,1000);

        /**
         * 地图初始化
         */
        mMapView = (MapView)findViewById(R.id.mapView);
        // Indices shift after the first removal, so the second call removes the child that was at
        // index 3 before.
        mMapView.removeViewAt(1);
        mMapView.removeViewAt(2);
        // Hides every ZoomControls child of the map view instead of removing it.
        for (int i = 0; i < mMapView.getChildCount(); i++)
        {
            if (mMapView.getChildAt(i) instanceof ZoomControls)
            {
                mMapView.getChildAt(i).setVisibility(View.GONE);
            }
        }

        /**
         * BaiduMap初始化
         */
        mBaiduMap = mMapView.getMap();

        /**
         * 地图加载完成回调
         */
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
        {
            // Safe-area circles and the known baby marker are drawn only after the map has loaded;
            // showKnownBabyLocation draws nothing while babyLat or babyLng is still "0".
            @Override
            public void onMapLoaded()
            {
                // 获取已知的安全区域覆盖物
                getAreaList();
                // 获取宝贝当前的位置
                showKnownBabyLocation();
            }
        });

        /**
         * 点击地图，隐藏已显示的InfoWindow
         */
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {

                // Returning false leaves clicks on the map's own POI labels to the SDK's default
                // handling.
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0)
            {
                mBaiduMap.hideInfoWindow();
            }
        });

        /**
         * 点击Marker，显示InfoWindow
         */
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // Marker clicks show details only in around mode, and never for the baby marker;
                // the handler returns true for every marker in every mode, so the SDK's default
                // marker handling never runs.
                if (mMapMode == TYPE_AROUND)
                {
                    if (marker.getZIndex() == MARKER_INDEX)
                    {

                    } else
                    {
                        View view = LayoutInflater.from(EmapMainActivity.this).inflate(R.layout.view_poi_location,null);
                        LinearLayout view_poi_layout = (LinearLayout)view.findViewById(R.id.view_poi_layout);
                        TextView view_poi_address = (TextView)view.findViewById(R.id.view_poi_address);
                        TextView view_poi_phonenum = (TextView)view.findViewById(R.id.view_poi_phonenum);
                        // The background depends on which list holds markers, since only one of
                        // them is filled at a time.
                        if (EmapMainActivity.this.overlay_police.size() == 0)
                        {
                            view_poi_layout.setBackgroundResource(R.drawable.poi_hospital_bg_box);
                        }else
                        {
                            view_poi_layout.setBackgroundResource(R.drawable.poi_police_bg_box);
                        }
                        // For example, the third hospital marker has zIndex 202, so it reads
                        // poiInfos[2]; the third police marker has zIndex 2 and reads the same
                        // slot.
                        view_poi_address.setText(poiInfos.get(marker.getZIndex() >= 200 ? (marker.getZIndex() - 200) : marker.getZIndex()).name);
                        view_poi_phonenum.setText(poiInfos.get(marker.getZIndex() >= 200 ? (marker.getZIndex() - 200) : marker.getZIndex()).phoneNum);
                        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick() {
                                EmapMainActivity.this.mBaiduMap.hideInfoWindow();
                            }
                        };
                        // The -55 y-offset lifts the window above the marker's anchor point;
                        // clicking the window closes it.
                        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), marker.getPosition(), -55, listener);
                        EmapMainActivity.this.mBaiduMap.showInfoWindow(mInfoWindow);
                    }
                }
                return true;
            }
        });

        /**
         * 开启定位
         */
        mBaiduMap.setMyLocationEnabled(true);
        /**
         * 地图scale改变监听器
         */
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // The float image is repositioned at the start, during and at the end of every pan or
            // zoom, so it stays over the baby marker.
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                showCircle();
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus)
            {
                showCircle();
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus)
            {
                showCircle();
            }
        });

        // The fallback coordinates are used only while the shared baby position is still "0", so
        // the map never opens at latitude and longitude zero; this first view is set at zoom 16
        // without animation.
        String tempLat = ParamsUtils.babyLat.equals("0") ? "32.048011" : ParamsUtils.babyLat;
        String tempLng = ParamsUtils.babyLng.equals("0") ? "118.790593" : ParamsUtils.babyLng;
        LatLng ll = new LatLng(Double.parseDouble(tempLat),Double.parseDouble(tempLng));
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
        mBaiduMap.setMapStatus(u);

        /**
         * 定位监听
         */
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms, with GPS on, in bd09ll coordinates so the phone position
        // matches the map directly.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        mCurrentLocationLatLng = null; // the phone's position comes only from its first fix (MyLocationListener)

        /**
         * 百度地图poi搜索服务初始化
         */
        mPolicePoiSearcher = PoiSearch.newInstance();
        mPolicePoiSearcher.setOnGetPoiSearchResultListener(policePoiListener);
        mHospitalPoiSearcher = PoiSearch.newInstance();
        mHospitalPoiSearcher.setOnGetPoiSearchResultListener(hospitalPoiListener);
        mNearbySearchOption = new PoiNearbySearchOption();

        /**
         * 百度地图路线规划服务初始化
         */
        mRoutePlanSearcher = RoutePlanSearch.newInstance();
        mRoutePlanSearcher.setOnGetRoutePlanResultListener(mRoutePlanSearchListener);
        mWalkingRoutePlanOption = new WalkingRoutePlanOption();

        /**
         * 设备信息布局
         */

        emap_deviceinfo_layout = (RelativeLayout)findViewById(R.id.emap_deviceinfo_layout);
        emap_deviceinfo_icon = (ImageView)findViewById(R.id.emap_deviceinfo_icon);
        emap_deviceinfo_state_icon = (ImageView)findViewById(R.id.emap_deviceinfo_state_icon);
        emap_deviceinfo_state = (TextView)findViewById(R.id.emap_deviceinfo_state);
        emap_deviceinfo_time = (TextView)findViewById(R.id.emap_deviceinfo_time);
        emap_deviceinfo_battery_icon = (ImageView)findViewById(R.id.emap_deviceinfo_battery_icon);


        /**
         * 宝贝头像，由ImageLoader加载，用于生成地图标记
         */
        locus_baby_image = (ImageView) findViewById(R.id.locus_baby_image);

        /**
         * 包含头像的布局，由它生成标记的bitmap
         */
        emap_show_view = (FrameLayout) findViewById(R.id.emap_show_view);
    }

    /**
     * 查询安全区域覆盖物
     */
    private void getAreaList()
    {
        // Fetches the device's safe areas by its sid and draws each as a circle. A result of 1
        // draws them, 0 shows a toast, other values do nothing, and JSON errors are only printed.
        HashMap<String, String> params = new HashMap<>();
        params.put("sid",ParamsUtils.getDevice(this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.SecureAreaUrl_QUERY, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                JSONObject object;
                try {
                    object = new JSONObject(string);
                    if (object.getInt("result") == 1)
                    {
                        JSONObject jsonObject = object.getJSONObject("data");
                        JSONArray array = jsonObject.getJSONArray("datas");
                        List<SercureAreaItemModel> mValues = new ArrayList<SercureAreaItemModel>();
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject obj=(JSONObject) array.get(i);
                            SercureAreaItemModel item = new SercureAreaItemModel(obj.getString("_id"));
                            // Server field x becomes the latitude and y the longitude; scale,
                            // times, name and repeat are stored on the model but only centre and
                            // radius are used for drawing.
                            item.setLat(obj.getString("x"));
                            item.setLng(obj.getString("y"));
                            item.setScale(obj.getString("s"));
                            item.setRadius(obj.getString("r"));
                            item.setInTime(obj.getString("st"));
                            item.setOutTime(obj.getString("et"));
                            item.setName(obj.getString("name"));
                            item.setRepeat(obj.getString("repeat"));
                            mValues.add(item);
                        }
                        for (SercureAreaItemModel item : mValues)
                        {
                            // The centre is used as the server sent it, without the GPS conversion
                            // applied to baby positions, and the radius must parse as an integer
                            // in metres; zIndex is SECUREAREA_INDEX (0).
                            OverlayOptions opt = new CircleOptions()
                                    .center(new LatLng(Double.valueOf(item.getLat()),Double.valueOf(item.getLng())))
                                    .radius(Integer.valueOf(item.getRadius()))
                                    .stroke(new Stroke(2, getResources().getColor(R.color.circle_stroke)))
                                    .fillColor(getResources().getColor(R.color.circle_fill))
                                    .zIndex(SECUREAREA_INDEX);
                            // mMapView is null after onDestroy, so a reply that arrives after the
                            // screen closes adds nothing.
                            if (mMapView!=null)
                                mBaiduMap.addOverlay(opt);
                        }
                    }else if (object.getInt("result") == 0)
                    {
                        CommonUtils.showToast(EmapMainActivity.this, "加载安全区域信息失败，请重新再试", R.color.lorvinia_black_alert);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                CommonUtils.showToast(EmapMainActivity.this, ParamsUtils.errorNetWork,R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * 根据已知的宝贝位置在地图上显示标记
     */
    private void showKnownBabyLocation()
    {
        // "0" in either shared coordinate means no position is known yet, and then nothing is
        // drawn.
        if (!ParamsUtils.babyLat.equals("0") && !ParamsUtils.babyLng.equals("0"))
        {
            LatLng ll = new LatLng(Double.valueOf(ParamsUtils.babyLat), Double.valueOf(ParamsUtils.babyLng)) ;
            // Converts the device's GPS coordinates into the map's coordinate system before
            // placing the marker.
            mBabyCurrentLocation = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(ll).convert();
            if (mBabyCurrentLocationOverlay != null)
            {
                mBabyCurrentLocationOverlay.remove();
                mBabyCurrentLocationOverlay = null;
            }
            OverlayOptions options = new MarkerOptions().position(mBabyCurrentLocation).icon(babyMarker).zIndex(MARKER_INDEX);
            mBabyCurrentLocationOverlay = mBaiduMap.addOverlay(options);
            // Always re-centres at zoom 16, unlike refreshTitle, which keeps the current zoom.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mBabyCurrentLocation, 16);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * 将动画浮层移到宝贝标记的位置
     */
    private void showCircle()
    {
        // Runs on every camera change, so it returns early until there is a baby position and the
        // map exists.
        if (mBabyCurrentLocation == null)
        {
            return;
        }

        if (mBaiduMap == null)
        {
            return;
        }
        if (mBabyCurrentLocationOverlay == null)
        {
            mapView_float.setVisibility(View.INVISIBLE);
        }else
        {
            Projection projection = mBaiduMap.getProjection();
            Point point = projection.toScreenLocation(new LatLng(mBabyCurrentLocation.latitude, mBabyCurrentLocation.longitude));
            float density = CommonUtils.getDensity(this);
            // Offsets that put the image's anchor over the marker; at density 3 they are 99 and
            // 118 pixels, at density 2 they are 66 and 78 after truncation.
            int last_x = (int) (99*density / 3);
            int last_y = (int) (118*density / 3);

            mapView_float.setX(point.x - last_x);
            mapView_float.setY(point.y - last_y);
            mapView_float.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始路线规划
     */
    private void requestWalkingRoute()
    {
        // Needs both the phone fix and the baby position. Only one request may be in flight, and
        // isNowPathPlanning is cleared only by the route listener.
        if (isNowPathPlanning)
        {
            return;
        }
        if (mCurrentLocationLatLng == null || mBabyCurrentLocation == null)
        {
            return;
        }
        PlanNode mStartNode = PlanNode.withLocation(mCurrentLocationLatLng);
        PlanNode mEndNode = PlanNode.withLocation(mBabyCurrentLocation);
        // The single option object is overwritten with new start and end nodes for each request.
        mWalkingRoutePlanOption.from(mStartNode).to(mEndNode);
        mRoutePlanSearcher.walkingSearch(mWalkingRoutePlanOption);
        isNowPathPlanning = true;
    }

    /**
     * 请求地点（poi）. 参数是：警察局或者是医院
     */
    private void requestSearchPOI(String search)
    {
        // The single nearby option is reused: page 0, up to 30 results, within 10000 m of the
        // baby. Only "医院" and "警察局" start a search; any other keyword sets the options but
        // searches nothing.
        if (mBabyCurrentLocation != null)
        {
            mNearbySearchOption.location(mBabyCurrentLocation).keyword(search).pageNum(0).pageCapacity(30).radius(10000);
            if (search.equals("医院"))
            {
                mHospitalPoiSearcher.searchNearby(mNearbySearchOption);
            }else if (search.equals("警察局"))
            {
                mPolicePoiSearcher.searchNearby(mNearbySearchOption);
            }
        }else
        {
            CommonUtils.showToast(EmapMainActivity.this, "宝贝当前没有位置信息",R.color.lorvinia_black_alert);
        }
    }

    /**
     * 设置PoiMenusContainer的显示和隐藏
     */
    private void setPoiMenusContainerVisible(boolean isVisible)
    {
        // Hiding the menu also resets both icons and removes all POI markers and results, so the
        // next visit starts clean.
        if (isVisible)
        {
            mPoiMenusContainer.setVisibility(View.VISIBLE);
        }else
        {
            mPoiMenusContainer.setVisibility(View.GONE);

            /**
             * 恢复成初始页面
             */
            police_image.setImageResource(R.drawable.ic_menu_police_normal);
            hospital_image.setImageResource(R.drawable.ic_menu_hospital_normal);
            for (int i = 0; i < overlay_police.size(); i++)
            {
                overlay_police.get(i).remove();
            }
            overlay_police.clear();
            for (int i = 0; i < overlay_hos.size(); i++)
            {
                overlay_hos.get(i).remove();
            }
            overlay_hos.clear();
            poiInfos.clear();
        }
    }

    /**
     * 清除之前的路径覆盖物
     */
    private void setWalkingRouteGone()
    {
        // Safe to call when no route is shown; the overlay is recreated by the next successful
        // route result.
        if (mWalkingRouteOverlay != null)
        {
            mWalkingRouteOverlay.removeFromMap();
            mWalkingRouteOverlay = null;
        }
    }

    /**
     * 刷新宝贝位置标记和设备信息
     */
    private void refreshTitle(Intent intent)
    {
        // Missing extras read as 0, so an intent without a location (such as an activity launch
        // intent without them) returns before the marker or the panel changes.
        if (intent.getDoubleExtra("lat", 0) == 0 || intent.getDoubleExtra("lng", 0) == 0)
        {
            return;
        }
        LatLng ll = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
        mBabyCurrentLocation = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(ll).convert();
        // In route mode a new position only asks for a new route, which is skipped while one is
        // pending; in modes 0 and 1 the marker is replaced and the camera pans to it.
        if (mMapMode == 2)
        {
            requestWalkingRoute();
        }else if (mMapMode == SECUREAREA_INDEX || mMapMode == TYPE_AROUND)
        {
            if (mBabyCurrentLocationOverlay != null)
            {
                mBabyCurrentLocationOverlay.remove();
                mBabyCurrentLocationOverlay = null;
            }
            OverlayOptions options = new MarkerOptions().position(mBabyCurrentLocation).icon(babyMarker).zIndex(MARKER_INDEX);
            mBabyCurrentLocationOverlay = mBaiduMap.addOverlay(options);
            // Keeps the user's current zoom level while panning to the new position.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mBabyCurrentLocation, mBaiduMap.getMapStatus().zoom);
            mBaiduMap.animateMapStatus(u);
        }

        /**
         * 更新设备信息区域
         */
        emap_deviceinfo_layout.setVisibility(View.VISIBLE);
        // Only an online value of exactly 1 counts as online; a missing extra reads as 0 and shows
        // offline.
        if (intent.getIntExtra("online",0) == 1)
        {
            emap_deviceinfo_state_icon.setImageResource(R.drawable.device_online);
            emap_deviceinfo_state.setText("在线");
        }else{
            emap_deviceinfo_state_icon.setImageResource(R.drawable.device_offline);
            emap_deviceinfo_state.setText("离线");
        }

        // A missing loc_status reads as 3 (network icon); 4 shows Wi-Fi, 1 or 2 show GPS, and any
        // other value leaves the previous icon.
        if (intent.getIntExtra("loc_status",3) == 3)
        {
            emap_deviceinfo_icon.setImageResource(R.drawable.emap_deviceinfo_networkicon);
        }else if (intent.getIntExtra("loc_status",3) == 4)
        {
            emap_deviceinfo_icon.setImageResource(R.drawable.emap_deviceinfo_wifi);
        }else if (intent.getIntExtra("loc_status",3) == 1 || intent.getIntExtra("loc_status",3) == 2)
        {
            emap_deviceinfo_icon.setImageResource(R.drawable.emap_deviceinfo_gpsicon);
        }

        // Offline devices and a missing vtg (-1) both show battery__1. Only vtg values of 0, 3, 6
        // and 9 have icons; any other value keeps the previous icon.
        if (intent.getIntExtra("online",0) != 1)
        {
            emap_deviceinfo_battery_icon.setImageResource(R.drawable.emap_deviceinfo_battery__1);
        }else
        {
            if (intent.getIntExtra("vtg",-1) == -1)
            {
                emap_deviceinfo_battery_icon.setImageResource(R.drawable.emap_deviceinfo_battery__1);
            }else
            {
                if (intent.getIntExtra("vtg",-1) == 0)
                {
                    emap_deviceinfo_battery_icon.setImageResource(R.drawable.emap_deviceinfo_battery_0);
                }else if (intent.getIntExtra("vtg",-1) == 3)
                {
                    emap_deviceinfo_battery_icon.setImageResource(R.drawable.emap_deviceinfo_battery_3);
                }else if (intent.getIntExtra("vtg",-1) == 6)
                {
                    emap_deviceinfo_battery_icon.setImageResource(R.drawable.emap_deviceinfo_battery_6);
                }else if (intent.getIntExtra("vtg",-1) == 9)
                {
                    emap_deviceinfo_battery_icon.setImageResource(R.drawable.emap_deviceinfo_battery_9);
                }
            }
        }
       // On low-density screens no wider than 480 pixels the label prefix is dropped to save
       // space.
       if ( getResources().getDisplayMetrics().density < 2 && getResources().getDisplayMetrics().widthPixels <= 480)
       {
           emap_deviceinfo_time.setText(intent.getStringExtra("loc_time"));
       }else
       {
           emap_deviceinfo_time.setText("刷新时间:" + intent.getStringExtra("loc_time"));
       }

    }

    /**
     * 访问服务器获取宝贝的位置
     */
    private void getBabyCurrentLocation(final boolean needRefreshMap)
    {
        // Asks the server for the device's latest position and updates the shared ParamsUtils
        // coordinates. needRefreshMap is true in modes 0 and 1, where the marker is redrawn, and
        // false in route mode, where the camera is refitted and a route is requested.
        HashMap<String, String> params = new HashMap<>();
        params.put("sid",ParamsUtils.getDevice(this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_LOCATION2, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                // Set in onStart and cleared in both onSuccess and onError, so the locate button
                // works again after any reply.
                isLocationing = true;
                showDialog("定位中");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                dismissDialog();
                isLocationing = false;
                BabyLocationModel model = JsonParse.getBabyLocationModel(string);
                // Stops when the reply does not parse or the screen has been destroyed; the shared
                // coordinates are left unchanged in both cases.
                if (model == null || mMapView == null)
                    return;

                // Written before drawing, so showKnownBabyLocation and later screens read the new
                // position.
                ParamsUtils.babyLat = model.getLat();
                ParamsUtils.babyLng = model.getLng();
                if (needRefreshMap)
                {
                    showKnownBabyLocation();
                } else
                {
                    if (ParamsUtils.babyLat.equals("0") || ParamsUtils.babyLng.equals("0"))
                    {
                        return;
                    }
                    LatLng ll = new LatLng(Double.valueOf(ParamsUtils.babyLat), Double.valueOf(ParamsUtils.babyLng));
                    mBabyCurrentLocation = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(ll).convert();
                    MapStatusUpdate u;
                    if (mCurrentLocationLatLng != null)
                    {
                        LatLngBounds.Builder builders = new LatLngBounds.Builder().include(mCurrentLocationLatLng);
                        builders.include(mBabyCurrentLocation);
                        u = MapStatusUpdateFactory.newLatLngBounds(builders.build());
                    }else
                    {
                        u = MapStatusUpdateFactory.newLatLngZoom(mBabyCurrentLocation, 12);
                    }
                    mBaiduMap.animateMapStatus(u);
                    // refreshTitle below also requests a route in route mode; that second call
                    // returns at once while this request is pending.
                    requestWalkingRoute();
                }
                // Repackages the reply as an intent with the same extras as the update broadcast,
                // so one method refreshes both the marker and the panel.
                Intent intent_temp = new Intent();
                intent_temp.putExtra("lat", Double.valueOf(model.getLat()));
                intent_temp.putExtra("lng", Double.valueOf(model.getLng()));
                // Keeps only the part after the first space, e.g. "A B" gives "B".
                intent_temp.putExtra("loc_time",model.getLoc_time().split(" ")[1]);
                intent_temp.putExtra("online",Integer.parseInt(model.getOnline()));
                intent_temp.putExtra("loc_status",Integer.parseInt(model.getLoc_status()));
                intent_temp.putExtra("vtg",Integer.parseInt(model.getVtg()));
                refreshTitle(intent_temp);
            }

            @Override
            public void onError() {
                dismissDialog();
                isLocationing = false;
                CommonUtils.showToast(EmapMainActivity.this, ParamsUtils.errorNetWork , R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.babyLocationMessage_close:
                baby_location_message_layout.setVisibility(View.GONE);
                break;
            case R.id.map_third_navigation:

                // Navigation needs both the phone fix and the baby position.
                if (mCurrentLocationLatLng == null || mBabyCurrentLocation == null)
                {
                    CommonUtils.showToast(this, "当前没有点位信息，请重新再试", R.color.lorvinia_black_alert);
                    return;
                }
                CommonUtils.toBaiduMapNavigation(this, mCurrentLocationLatLng, mBabyCurrentLocation);
                break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Unregisters the receiver and stops the 10-second refresh loop; both are restarted in
        // onResume, so they run only while the screen is visible.
        mMapView.onPause();
        unregisterReceiver(receiver);
        handler_refresh.removeCallbacks(runnable_refresh);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mMapView.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateBabyCurrentLocation");
        filter.addAction("babyInSecureAreaUpdate");
        filter.addAction("babyOutSecureAreaUpdate");
        registerReceiver(receiver, filter);
        // Posts at once, so a refresh broadcast goes out immediately on every resume and then
        // every 10 seconds.
        handler_refresh.post(runnable_refresh);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The client may already have stopped itself after its first fix, hence the isStarted
        // check.
        if (mLocClient.isStarted())
        {
            mLocClient.stop();
        }
        // Ends the frame animation loop, which otherwise keeps posting itself every 70 ms.
        handler.removeCallbacks(runnable);
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view tells late network and location callbacks that the screen is gone.
        mMapView = null;
        mPolicePoiSearcher.destroy();
        mHospitalPoiSearcher.destroy();
        mRoutePlanSearcher.destroy();
    }





    /**
     * 监听宝贝位置更新
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The two safe-area actions are registered in onResume but not acted on here.
            if (intent.getAction().equals("updateBabyCurrentLocation"))
            {
                refreshTitle(intent);
            }
        }
    };

    /**
     * 自定义路线规划的marker图标
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay
    {
        /**
         * Walking route overlay with a custom start icon, and the baby marker icon as its end
         * marker.
         */
        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker()
        {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start);
        }

        @Override
        public BitmapDescriptor getTerminalMarker()
        {
            // Returns whatever babyMarker holds when the route is drawn, so it follows the latest
            // rendered avatar.
            return babyMarker;
        }
    }

    /**
     * 加载宝贝的头像，再由它生成标记的bitmap
     */
    private void getBabyMarker()
    {
        // Loads the device avatar into the hidden image and snapshots the surrounding layout into
        // babyMarker at each callback. The launcher icon stands in while loading and on failure or
        // cancel.
        ImageLoader.getInstance().displayImage(ParamsUtils.getDevice(this).getAvatar(), locus_baby_image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                locus_baby_image.setImageResource(R.drawable.ic_launcher);
                // fromView captures the layout as it looks right now, so this marker shows the
                // placeholder icon.
                babyMarker = BitmapDescriptorFactory.fromView(emap_show_view);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                locus_baby_image.setImageResource(R.drawable.ic_launcher);
                babyMarker = BitmapDescriptorFactory.fromView(emap_show_view);
                // Redraws the marker with the new icon, but only when the launch intent carries
                // nonzero lat and lng extras.
                refreshTitle(getIntent());
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                locus_baby_image.setImageBitmap(bitmap);
                babyMarker = BitmapDescriptorFactory.fromView(emap_show_view);
                refreshTitle(getIntent());
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                locus_baby_image.setImageResource(R.drawable.ic_launcher);
                babyMarker = BitmapDescriptorFactory.fromView(emap_show_view);
            }
        });
    }

    OnGetPoiSearchResultListener hospitalPoiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult)
        {
            // A null or failed result still clears isSearching, so the buttons work again.
            if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR)
            {
                isSearching = false;
                CommonUtils.showToast(EmapMainActivity.this,"没有搜索到附近的医院",R.color.lorvinia_black_alert);
                return;
            }
            if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR)
            {
                // Clears the previous hospital markers and all results before adding the new ones,
                // so poiInfos stays in step with marker zIndex.
                for (int i = 0; i < overlay_hos.size(); i++)
                {
                    overlay_hos.get(i).remove();
                }
                overlay_hos.clear();
                poiInfos.clear();
                List<PoiInfo> pInfos = poiResult.getAllPoi();
                for (int i = 0; i < pInfos.size(); i++)
                {
                    PoiInfo pi = pInfos.get(i);
                    OverlayOptions markerOptions = new MarkerOptions().position(pi.location).icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_icon_marker_hospital)).zIndex(i + 200);
                    overlay_hos.add(mBaiduMap.addOverlay(markerOptions));
                    poiInfos.add(pi);
                }
                isSearching = false;
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult)
        {
        }
    };

    OnGetPoiSearchResultListener policePoiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult)
        {
            if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR)
            {
                isSearching = false;
                CommonUtils.showToast(EmapMainActivity.this,"没有搜索到附近的警察局",R.color.lorvinia_black_alert);
                return;
            }
            if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR)
            {
                for (int i = 0; i < overlay_police.size(); i++)
                {
                    overlay_police.get(i).remove();
                }
                overlay_police.clear();
                poiInfos.clear();
                List<PoiInfo> pInfos = poiResult.getAllPoi();
                for (int i = 0; i < pInfos.size(); i++)
                {
                    PoiInfo pi = pInfos.get(i);
                    // Police markers use the plain list index as zIndex, so the click handler
                    // reads poiInfos at that index directly.
                    OverlayOptions markerOptions = new MarkerOptions().position(pi.location).icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_icon_marker_police)).zIndex(i);
                    overlay_police.add(mBaiduMap.addOverlay(markerOptions));
                    poiInfos.add(pi);
                }
                isSearching = false;
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }
    };

    public class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation bdLocation)
        {
            // Ignores callbacks after onDestroy has nulled mMapView.
            if (bdLocation != null && mMapView != null)
            {
                LatLng ll = new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());
                // Stopping ends the 1000 ms scans, so mCurrentLocationLatLng keeps this first
                // position while the screen is open.
                mLocClient.stop();
                mCurrentLocationLatLng = ll;
            }
        }
    }

    OnGetRoutePlanResultListener mRoutePlanSearchListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            // A null or failed result clears the pending flag so a later request can run.
            if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR)
            {
                isNowPathPlanning = false;
                CommonUtils.showToast(EmapMainActivity.this, "没有搜索到相关路径", R.color.lorvinia_black_alert);
                return;
            }
            if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR)
            {
                if (mWalkingRouteOverlay == null)
                {
                    mWalkingRouteOverlay = new MyWalkingRouteOverlay(mBaiduMap);
                }
                // Only the first of the returned route lines is drawn.
                mWalkingRouteOverlay.setData(walkingRouteResult.getRouteLines().get(0));
                try {
                    // Any exception while drawing is ignored; the pending flag is still cleared
                    // below.
                    mWalkingRouteOverlay.addToMap();
                }catch (Exception e){}
            }
            isNowPathPlanning = false;
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        }
    };

    /**
     * Index of the current animation frame, cycling from 0 to 21.
     */
    int count = 0;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
           handler.sendEmptyMessage(0);
        }
    };



    /**
     * Each message shows one frame and schedules the next one 70 ms later; the chain starts 1000
     * ms after init and stops in onDestroy.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            handlerAnimation();
            handler.postDelayed(runnable,70);
        }
    };

    private void handlerAnimation()
    {
        // Looks up drawable location_anim1 to location_anim22 by name; with count 21 it loads
        // location_anim22, and count then wraps to 0.
        final int resId = this.getResources().getIdentifier(getPackageName()+":drawable/location_anim"+(count+1),null,null);
        mapView_float.setImageResource(resId);
        count++;
        if (count == 22)
        {
            count = 0;
        }
    }

    Runnable runnable_refresh = new Runnable() {
        @Override
        public void run() {
            handler_refresh.sendEmptyMessage(0);
        }
    };

    /**
     * Each message sends an explicit broadcast to MHReceiver and schedules the next one in 10000
     * ms; onPause removes the pending callback.
     */
    Handler handler_refresh = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendBroadcast(new Intent(EmapMainActivity.this, MHReceiver.class));
            handler_refresh.postDelayed(runnable_refresh,10000);
        }
    };

}
