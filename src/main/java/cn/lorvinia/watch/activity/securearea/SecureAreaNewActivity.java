/*
 * Lets the user pick a circular area on a Baidu map and saves it to the server, either as a new
 * area or as an edit of one whose values arrive in Intent extras. The area's center follows the
 * map camera: each time a pan or zoom finishes, addLocationMarker redraws the marker, the circle
 * and any last search results at the new target and records center and zoom. The radius changes in
 * steps of 50 through two buttons, and a nearby keyword search or a location fix moves the camera,
 * which moves the center with it. Saving goes through the menu, then the name screen, then
 * onActivityResult, then postArea. postArea chooses the add or modify URL and closes with
 * RESULT_OK when the server accepts.
 */
package cn.lorvinia.watch.activity.securearea;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.HashMap;

public class SecureAreaNewActivity extends BaseActivity implements View.OnClickListener {

   /**
    * Intent extra that selects the mode; when it is absent, onCreate falls back to TYPE_AREA_NEW.
    */
   public static final String KEY_TYPE_AREA="area_type";
    public static final int TYPE_AREA_NEW=1;
    public static final int TYPE_AREA_EDIT=2;

    /**
     * Center of the area; it is replaced on every redraw and sent as x/y by postArea.
     */
    private LatLng mCurrentLatLng;
    /**
     * Zoom level, refreshed from the map in addLocationMarker and sent as "s".
     */
    private float mCurrentLevel;
    /**
     * Drawn as the circle's radius and sent as "r".
     */
    private int radius;
    private int mCurrentAreaType;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient=null;
    /**
     * One listener instance, registered on the location client on each location request.
     */
    private BDLocationListener myLocListener=new MyLocationListener();
    /**
     * Non-null while the last search result is drawn; addLocationMarker resets it after clearing
     * the map so addPoiOverlay can draw again.
     */
    private MyPoiOverlay poiOverlay;

    private ImageView mRequestLocation;
    private ImageView mAreaZoomIn;
    private ImageView mAreaZoonOut;
    private EditText mSecrahEditText;
    private ImageView mSearchButton;
    private ImageView mMarkerCenterView;
    private TextView mRadiusView;
    private PoiSearch mPoiSearcher;
    /**
     * Last successful search result, kept so that the results can be redrawn after each map clear.
     */
    private PoiResult mLastPoiResult;
    private String name="家";
    /**
     * Set only in edit mode and sent back as "_id" so the server modifies that area.
     */
    private String _id;

    @Override
    public int initContentView() {
        return R.layout.activity_secure_area_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout= (Toolbar) findViewById(R.id.toolbar_layout);
        mCurrentAreaType=getIntent().getIntExtra(KEY_TYPE_AREA,TYPE_AREA_NEW);
        if(mCurrentAreaType==TYPE_AREA_EDIT){
            toolbar_layout.setTitle("编辑安全区域");
        }else{
            toolbar_layout.setTitle("新增安全区域");
        }
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);

        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Edit mode parses lat, lng, radius and zoom from string extras, so a missing or
        // non-numeric extra throws here.
        if(mCurrentAreaType==TYPE_AREA_EDIT){
            mCurrentLatLng=new LatLng(Double.valueOf(getIntent().getStringExtra("lat")),
                    Double.valueOf(getIntent().getStringExtra("lng")));
            radius=Integer.valueOf(getIntent().getStringExtra("radius"));
            mCurrentLevel=Float.valueOf(getIntent().getStringExtra("zoom"));
            name=getIntent().getStringExtra("name");
            _id=getIntent().getStringExtra("_id");
        }else{
            // New mode starts on the device's last known coordinates from ParamsUtils, with radius
            // 150 and zoom 14.
            radius=150;
            mCurrentLatLng=new LatLng(Double.parseDouble(ParamsUtils.babyLat),
                    Double.parseDouble(ParamsUtils.babyLng));
            mCurrentLevel=14f;
        }

        // Must run after the fields above are set, because init centers the map and draws the
        // circle from them.
        init();
    }

    private void init(){
        mMapView= (MapView) findViewById(R.id.mapView);
        // The second removal happens after indices have shifted, so it removes the child that was
        // at index 3 before the first call.
        mMapView.removeViewAt(1);
        mMapView.removeViewAt(2);
        // Hides any ZoomControls child that is still left.
        for(int i=0;i<mMapView.getChildCount();++i){
            if(mMapView.getChildAt(i) instanceof ZoomControls){
                mMapView.getChildAt(i).setVisibility(View.GONE);
            }
        }
        mBaiduMap=mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        MapStatusUpdate status= MapStatusUpdateFactory.newLatLngZoom(mCurrentLatLng, mCurrentLevel);
        mBaiduMap.setMapStatus(status);
        addLocationMarker(mCurrentLatLng);
        // Only the finish callback acts: when a drag, zoom or animation ends, the camera target
        // becomes the area center.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                addLocationMarker(mapStatus.target);
            }
        });

        mRequestLocation= (ImageView) findViewById(R.id.btn_location);
        mAreaZoomIn= (ImageView) findViewById(R.id.btn_zoom_in);
        mAreaZoonOut= (ImageView) findViewById(R.id.btn_zoom_out);
        mRadiusView= (TextView) findViewById(R.id.text_view_radius);
        mRadiusView.setText(Integer.toString(radius));
        mSecrahEditText= (EditText) findViewById(R.id.area_search_text);
        mSearchButton= (ImageView) findViewById(R.id.area_search_btn);
        mMarkerCenterView= (ImageView) findViewById(R.id.center_marker);
        mMarkerCenterView.setVisibility(View.VISIBLE);
        mRequestLocation.setOnClickListener(this);
        mAreaZoomIn.setOnClickListener(this);
        mAreaZoonOut.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);

        // Search results arrive asynchronously in poiListener.
        mPoiSearcher=PoiSearch.newInstance();
        mPoiSearcher.setOnGetPoiSearchResultListener(poiListener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_location:
                requestMyLocation();
                break;
            // The radius changes first, then the circle is redrawn at the unchanged center with
            // the new radius.
            case R.id.btn_zoom_in:
                areaZoomIn();
                mBaiduMap.clear();
                addLocationMarker(mCurrentLatLng);
                break;
            case R.id.btn_zoom_out:
                areaZoomOut();
                mBaiduMap.clear();
                addLocationMarker(mCurrentLatLng);
                break;
            case R.id.area_search_btn:
                onSearchClickListener();
                break;
            default:break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * The client is created once and reused; each call applies the options again and starts it.
     */
    private void requestMyLocation(){
        if(mLocClient==null){
            mLocClient=new LocationClient(this);
        }
        mLocClient.registerLocationListener(myLocListener);
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A 1000 ms scan interval would repeat fixes, but MyLocationListener stops the client
        // after the first one, so each tap yields a single fix.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Clearing the map also removes the search overlay, so poiOverlay is nulled to let
     * addPoiOverlay draw mLastPoiResult again on top of the new marker and circle.
     */
    private void addLocationMarker(LatLng ll){
        mBaiduMap.clear();
        poiOverlay=null;
        mCurrentLatLng=ll;
        mCurrentLevel=mBaiduMap.getMapStatus().zoom;
        BitmapDescriptor bitmap= BitmapDescriptorFactory.
                fromResource(R.drawable.ic_icon_location_round);
        OverlayOptions options=new MarkerOptions()
                .position(ll)
                .icon(bitmap);
        mBaiduMap.addOverlay(options);
        CircleOptions circle=new CircleOptions()
                .center(ll)
                .radius(radius)
                .stroke(new Stroke(2,getResources().getColor(R.color.circle_stroke)))
                .fillColor(getResources().getColor(R.color.circle_fill));
        mBaiduMap.addOverlay(circle);
        // 添加POI点
        addPoiOverlay();
    }

    private void areaZoomIn(){
        // The step applies only below 1000: for example, 950 becomes 1000, and from 1000 the
        // button has no further effect.
        if(radius<1000){
            radius+=50;
            mRadiusView.setText(Integer.toString(radius));
        }
    }

    private void areaZoomOut(){
        // The step applies only above 150: for example, 200 becomes 150, and from 150 the button
        // has no further effect.
        if(radius>150){
            radius-=50;
            mRadiusView.setText(Integer.toString(radius));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map and the searcher, and stops the location client if one was created.
        mMapView.onDestroy();
        mPoiSearcher.destroy();
        if(mLocClient!=null){//在位置服务中，最后需要停止相关的方法
            mLocClient.stop();
        }
        mLocClient=null;
    }

    public class MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Only moves the camera; the status-change finish callback then makes this fix the
            // area center at the current zoom.
            if(bdLocation==null||mMapView==null) return;
            LatLng ll=new LatLng
                    (bdLocation.getLatitude(),bdLocation.getLongitude());
            MapStatusUpdate status= MapStatusUpdateFactory.newLatLngZoom(ll,mCurrentLevel);
            mBaiduMap.animateMapStatus(status);
            mLocClient.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the name screen triggers the upload; cancelling it leaves nothing
        // saved.
        if(resultCode==RESULT_OK&&requestCode==ParamsUtils.securearea_name){
            name=data.getStringExtra("name");
            postArea();
        }
    }

    private void addPoiOverlay(){
        // Returns early when results are already drawn or no search has succeeded yet.
        if(poiOverlay!=null||mLastPoiResult==null) return;
        poiOverlay=new MyPoiOverlay(mBaiduMap);
        // Marker clicks on the map are routed to the overlay, which maps them to a result index.
        mBaiduMap.setOnMarkerClickListener(poiOverlay);
        poiOverlay.setData(mLastPoiResult);
        poiOverlay.addToMap();
    }

    private class MyPoiOverlay extends PoiOverlay {
        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        @Override
        public boolean onPoiClick(int i) {
            // Delegates to PoiOverlay's default handling for result index i.
            return super.onPoiClick(i);
        }
    }

    private void onSearchClickListener(){
        // The keyword is trimmed, so input of spaces only counts as empty and gives the toast.
        String mSearchValue=mSecrahEditText.getText().toString().trim();
        if(mSearchValue.isEmpty()){
            CommonUtils.showToast(this,"你还没有输入关键字", R.color.lorvinia_black_alert);
        }else{
            // The old overlay is removed but the field stays set, so addPoiOverlay in the result
            // callback returns early. New results then appear when the camera animation finishes
            // and addLocationMarker resets the field; if no search has drawn yet, they are drawn
            // at once.
            if(poiOverlay!=null){
                poiOverlay.removeFromMap();
            }
            mPoiSearcher.searchNearby(new PoiNearbySearchOption()
                    .location(mCurrentLatLng)
                    .keyword(mSearchValue));
        }
    }

    OnGetPoiSearchResultListener poiListener=new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A null result or "not found" shows a toast; any other error code is ignored without
            // a message.
            if(poiResult==null||poiResult.error==SearchResult.ERRORNO.RESULT_NOT_FOUND){
                CommonUtils.showToast(SecureAreaNewActivity.this, "没有搜索结果", R.color.lorvinia_black_alert);
            }else if(poiResult.error==SearchResult.ERRORNO.NO_ERROR){
                mLastPoiResult=poiResult;
                addPoiOverlay();
                // Moves the camera to the first result at the current zoom; once the animation
                // ends, that point becomes the area center.
                MapStatusUpdate update=MapStatusUpdateFactory.newLatLngZoom(poiResult.
                        getAllPoi().get(0).location, mCurrentLevel);
                mBaiduMap.animateMapStatus(update);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }
    };

    private void postArea(){
        HashMap<String,String> params=new HashMap<>();
        params.put("name",name);
        // Latitude is sent as x and longitude as y.
        params.put("x",""+mCurrentLatLng.latitude);
        params.put("y",""+mCurrentLatLng.longitude);
        params.put("s",""+mCurrentLevel);
        params.put("r",""+radius);
        // New areas default to days "1 2 3 4 5 6 7" and a full-day window from 00:00 to 24:00;
        // edits send back the repeats, inTime and outTime extras they were opened with.
        params.put("repeat",mCurrentAreaType==TYPE_AREA_EDIT?getIntent().getStringExtra("repeats"):"1 2 3 4 5 6 7");
        params.put("st",mCurrentAreaType==TYPE_AREA_EDIT?getIntent().getStringExtra("inTime"):"00:00");
        params.put("et",mCurrentAreaType==TYPE_AREA_EDIT?getIntent().getStringExtra("outTime"):"24:00");
        // Ties the area to the device from ParamsUtils.getDevice.
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        if(mCurrentAreaType==TYPE_AREA_EDIT){
            params.put("_id",_id);
        }
        String url;
        if(mCurrentAreaType==TYPE_AREA_EDIT){
            url= Base.SecureAreaUrl_MOD;
        }else{
            url=Base.SecureAreaUrl_ADD;
        }
        helper.commonPostRequest(Base.SERVER_URL+url, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                if(mCurrentAreaType==TYPE_AREA_EDIT){
                    showDialog("正在更新安全区域，请稍后");
                }else{
                    showDialog("正在新建安全区域，请稍后");
                }
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                dismissDialog();
                // A result of 1 means accepted: the original Intent is returned with RESULT_OK and
                // the screen closes; otherwise the server's message is shown and the screen stays
                // open.
                if(JsonParse.getResult(string)==1){
                    setResult(RESULT_OK,getIntent());
                    finish();
                }else{
                    CommonUtils.showToast(SecureAreaNewActivity.this,JsonParse.getDataMessage(string), R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(SecureAreaNewActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.secure_area_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Confirming does not upload directly; it opens the name screen with the current name
        // under "nickname", and postArea runs when that screen returns OK.
        if(item.getItemId()==R.id.action_ok){
            Intent mNameIntent=new Intent(this, AreaNameActivity.class);
            mNameIntent.putExtra("nickname",name);
            startActivityForResult(mNameIntent, ParamsUtils.securearea_name);
        }
        return super.onOptionsItemSelected(item);
    }

}
