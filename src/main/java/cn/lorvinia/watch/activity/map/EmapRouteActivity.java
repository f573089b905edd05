/*
 * Shows one day of a watch device's location history on a Baidu map and lets the user replay it
 * with a slider. Picking a day (today or up to six days back) or switching the filter mode writes
 * the date into mDateCurrent, clears the map and calls queryPolylines. queryPolylines posts the
 * device sid and a whole-day time window, then parses the reply into the index-aligned lists
 * mPoints and mLocatTime. initRoute adds a start marker and sets up the seek bar so that its
 * progress is the number of leading points drawn. On each change, drawTimeRangePolyline replaces
 * the polyline and end marker, and a popup above the thumb shows the time of the last drawn point.
 */
package cn.lorvinia.watch.activity.map;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史轨迹
 */
public class EmapRouteActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener {


    /**
     * 地图相关属性
     */
    MapView mMapView;
    private BaiduMap mBaiduMap;
    // 时间轴slide
    SeekBar mSeekBar;
    // 时间范围轨迹
    List<LatLng> mTimeRangePoints;
    /**
     * Polyline currently drawn for the slider range, kept so that drawTimeRangePolyline can remove
     * it before drawing the next one.
     */
    Overlay mTimeRangeOverlay;
    // 轨迹对应的时间
    List<String> mLocatTime;
    // 所有的轨迹点
    List<LatLng> mPoints;
    // 当前时间范围终点的Marker
    Marker mCurrentMarkerOverlay;

    /**
     * Custom view added to the toolbar in onCreate; it holds the emaproute_left and
     * emaproute_right toggles looked up in init.
     */
    View view_emaproute_actionbar = null;
    TextView emaproute_left = null;
    TextView emaproute_right = null;

    TextView mDateCurrent;
    ImageView mDateBack, mDatePost;

    TextView mStartTime;
    TextView mEndTime;
    LinearLayout locus_time_picker_container = null;

    /**
     * Number of days back from today for the shown date; the arrow buttons keep it between 0
     * (today) and 6.
     */
    int currentSelectDateNumber = 0;
    /**
     * When true, points whose loc_status is 3 are skipped while the reply is parsed; the left
     * toggle sets it false and the right toggle sets it true.
     */
    boolean route_precise = false;
    /**
     * Popup that floats above the seek bar thumb with the time of the last drawn point; initPop
     * creates it after init has attached the click listeners that dismiss it.
     */
    PopupWindow pop = null;
    View view_pop = null;
    TextView view_route_pop_text = null;


    @Override
    public int initContentView() {
        // 设置布局
        return R.layout.activity_emaproute;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        super.toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        super.toolbar_layout.setTitle("");
        super.toolbar_layout.setTitleTextColor(Color.WHITE);
        super.toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        super.toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        super.toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view_emaproute_actionbar = LayoutInflater.from(this).inflate(R.layout.view_emaproute_actionbar, null, false);
        // The custom view is 230dp wide and centered in the toolbar, filling its height.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(CommonUtils.dip2px(this, 230), Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        super.toolbar_layout.addView(view_emaproute_actionbar, lp);
        // Created before init because init ends by starting the first query, and
        // drawTimeRangePolyline refills this list whenever the slider redraws.
        mTimeRangePoints = new ArrayList<LatLng>();
        init();
        initPop();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化方法
     */
    private void init() {
        emaproute_left = (TextView) findViewById(R.id.emaproute_left);
        emaproute_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle restyles both buttons, then reloads the selected day so that the new
                // filter mode applies to it.
                route_precise = false;
                emaproute_left.setBackgroundResource(R.drawable.emaproute_left_choice);
                emaproute_left.setTextColor(Color.parseColor("#19d3fc"));
                emaproute_right.setBackgroundResource(R.drawable.emaproute_right_normal);
                emaproute_right.setTextColor(Color.WHITE);
                updateCurrentDate(getDateBefore(new Date(), currentSelectDateNumber));
                pop.dismiss();
            }
        });
        emaproute_right = (TextView) findViewById(R.id.emaproute_right);
        emaproute_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                route_precise = true;
                emaproute_left.setBackgroundResource(R.drawable.emaproute_left_normal);
                emaproute_left.setTextColor(Color.WHITE);
                emaproute_right.setBackgroundResource(R.drawable.emaproute_right_choice);
                emaproute_right.setTextColor(Color.parseColor("#19d3fc"));
                updateCurrentDate(getDateBefore(new Date(), currentSelectDateNumber));
                pop.dismiss();
            }
        });
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.locus_mapView);
        // 移除地图上的子控件
        mMapView.removeViewAt(1);
        // Indices shift after the first removal, so this call removes the child that was at index
        // 3 before it.
        mMapView.removeViewAt(2);

        // Any ZoomControls child is hidden rather than removed.
        for (int i = 0; i < mMapView.getChildCount(); i++) {
            if (mMapView.getChildAt(i) instanceof ZoomControls)
                mMapView.getChildAt(i).setVisibility(View.GONE);
        }
        mBaiduMap = mMapView.getMap();
        // Marker taps are handled by onMarkerClick below.
        mBaiduMap.setOnMarkerClickListener(this);
        // slide 初始化
        mSeekBar = (SeekBar) findViewById(R.id.locus_time_picker_seekbar);
        mStartTime = (TextView) findViewById(R.id.locus_start_time);
        mEndTime = (TextView) findViewById(R.id.locus_end_time);

        locus_time_picker_container = (LinearLayout) findViewById(R.id.locus_time_picker_container);
        mDateBack = (ImageView) findViewById(R.id.dateBack);
        mDateBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back stops at six days before today; mDatePost counts back down, and at 0
                // it does nothing.
                if (currentSelectDateNumber < 6) {
                    currentSelectDateNumber++;
                    updateCurrentDate(getDateBefore(new Date(), currentSelectDateNumber));
                    pop.dismiss();
                }
            }
        });
        mDatePost = (ImageView) findViewById(R.id.datePost);
        mDatePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSelectDateNumber > 0) {
                    currentSelectDateNumber--;
                    updateCurrentDate(getDateBefore(new Date(), currentSelectDateNumber));
                    pop.dismiss();
                }
            }
        });

        mDateCurrent = (TextView) findViewById(R.id.dateCurrent);
        // Shows today and starts the first history query.
        updateCurrentDate(getDateBefore(new Date(), 0));
    }

    /**
     * 获得 TextView 上显示的日期，为空时取当前日期
     */
    private String getCurrentDateOnTextView() {
        // The text view carries the selected date for queryPolylines, in the yyyy-MM-dd form that
        // updateCurrentDate writes.
        String date = mDateCurrent.getText().toString().trim();
        if (date.isEmpty()) {
            date = getCurrentDate();
        }
        return date;
    }

    /**
     * 获得 String 类型的当前日期
     */
    private String getCurrentDate() {
        // Month and day are zero-padded, so month 3 and day 7 become "03" and "07".
        Calendar c = getDateBefore(new Date(), 0);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        String monthValue = "";
        String dayValue = "";
        if (month < 10) {
            monthValue = "0" + month;
        } else {
            monthValue = Integer.toString(month);
        }
        if (day < 10) {
            dayValue = "0" + day;
        } else {
            dayValue = Integer.toString(day);
        }
        return year + "-" + monthValue + "-" + dayValue;
    }

    /**
     * 获取 d 这一天的前 day 天
     */
    public static Calendar getDateBefore(Date d, int day) {
        // Calendar is lenient by default, so a day below 1 rolls into the previous month. For
        // example, day 2 minus 5 gives the fourth-last day of the prior month. The time of day
        // from d is kept.
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        return now;
    }

    /**
     * Pads the date the same way getCurrentDate does, writes it to mDateCurrent, clears the map
     * and point data, then queries the new day.
     */
    private void updateCurrentDate(Calendar c) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String monthValue = Integer.toString(month);
        String dayValue = Integer.toString(day);
        if (month < 10) {
            monthValue = "0" + month;
        }
        if (day < 10) {
            dayValue = "0" + day;
        }
        mDateCurrent.setText(year + "-" + monthValue + "-" + dayValue);
        // 清除地图上的轨迹
        mBaiduMap.clear();
        // 释放点位数据
        if (mPoints != null) {
            mPoints.clear();
            mPoints = null;
        }
        // queryPolylines reads the date back from mDateCurrent, so setText above must run first.
        queryPolylines();
    }

    /**
     * 查询相应日期的轨迹
     */
    private void queryPolylines() {
        // clear slider progress
        mSeekBar.setProgress(0);
        // disable slider
        mSeekBar.setEnabled(false);
        // The request covers the whole selected day, from 00:00:01 to 23:59:59, for the current
        // device's sid.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(EmapRouteActivity.this).getSid());
        String mCurrentDate = getCurrentDateOnTextView();
        params.put("st", mCurrentDate + " 00:00:01");
        params.put("et", mCurrentDate + " 23:59:59");
        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_HISTORY, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                // 正在获取数据
                showDialog("正在获取历史轨迹信息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {//得到返回数据
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                // The slider area is hidden on every reply; only initRoute shows it again, and
                // only once enough points remain.
                locus_time_picker_container.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    // result 1 carries data and 0 shows a failure toast. Any other value only
                    // leaves the dialog dismissed and the slider hidden.
                    if (object.getInt("result") == 1) {
                        JSONArray pointArray = object.getJSONObject("data").getJSONArray("datas");
                        int pointSize = pointArray.length();
                        // Counts are checked on the raw array and again after filtering; fewer
                        // than three or more than 10000 points stop here without drawing. For
                        // example, 5 raw points with 3 dropped by the precise filter leave 2,
                        // which fails the second check.
                        if (pointSize <= 2) {
                            CommonUtils.showToast(EmapRouteActivity.this, "当前时间范围内没有轨迹记录", R.color.lorvinia_black_alert, 1000);
                            return;
                        } else if (pointSize > 1000 * 10) {
                            CommonUtils.showToast(EmapRouteActivity.this, "轨迹点位不能大于10000个", R.color.lorvinia_black_alert);
                            return;
                        }
                        mPoints = new ArrayList<LatLng>();
                        mLocatTime = new ArrayList<String>();
                        for (int i = 0; i < pointArray.length(); i++) {
                            JSONObject point = pointArray.getJSONObject(i);
                            // A skipped point adds to neither list, which keeps mPoints and
                            // mLocatTime index-aligned.
                            if (route_precise && (point.getInt("loc_status") == 3))
                                continue;
                            // lat and lng arrive as strings and are parsed; each point goes
                            // through CoordinateConverter before it is stored.
                            LatLng ll = new CoordinateConverter().coord(new LatLng(Double.valueOf(point.getString("lat")), Double.valueOf(point.getString("lng")))).convert();
                            mPoints.add(ll);
                            // loc_time 形如 "2016-01-02 02:03:10"，只保留 "02:03"
                            String time = point.getString("loc_time").split(" ")[1];
                            mLocatTime.add(time.substring(0, time.lastIndexOf(":")));
                        }
                        // 过滤后点位过少或超过1W个时不展示轨迹
                        if (mPoints.size() <= 2) {
                            CommonUtils.showToast(EmapRouteActivity.this, "当前时间范围内没有轨迹记录", R.color.lorvinia_black_alert, 1000);
                            return;
                        } else if (mPoints.size() > 1000 * 10) {
                            CommonUtils.showToast(EmapRouteActivity.this, "轨迹点位不能大于10000个", R.color.lorvinia_black_alert);
                            return;
                        }
                        initRoute();//画地图方法
                    } else if (object.getInt("result") == 0) {
                        CommonUtils.showToast(EmapRouteActivity.this, "获取历史轨迹信息失败，请重新再试", R.color.lorvinia_black_alert);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                locus_time_picker_container.setVisibility(View.GONE);
                CommonUtils.showToast(EmapRouteActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }


    /**
     * 绘制历史轨迹、地图缩放
     */
    private void initRoute() {
        // Requires mPoints and mLocatTime to be filled and aligned with more than two entries, as
        // onSuccess ensures.
        locus_time_picker_container.setVisibility(View.VISIBLE);
        mStartTime.setText(mLocatTime.get(0));
        mEndTime.setText(mLocatTime.get(mLocatTime.size() - 1));
        // Clears every overlay, then adds the start marker at the first point.
        mBaiduMap.clear();

        MarkerOptions markerOptions = new MarkerOptions().position(mPoints.get(0)).zIndex(999).
                title("start").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start));
        mBaiduMap.addOverlay(markerOptions);

        // Progress is the count of leading points drawn. With 120 points, progress 120 draws the
        // whole route, and progress 30 draws points 0 to 29 with the label mLocatTime.get(29).
        mSeekBar.setMax(mPoints.size());
        mSeekBar.setProgress(mPoints.size());//设置目前的进度
        mSeekBar.setEnabled(true);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // At progress 0 nothing is redrawn and the label stays, but the popup is still
                // moved to follow the thumb.
                if (progress > 0 && progress <= mSeekBar.getMax()) {
                    drawTimeRangePolyline(progress);
                    view_route_pop_text.setText(mLocatTime.get(progress - 1));
                }
                // The x offset is the seek bar's own x plus the thumb position from getXPosition,
                // and the y offset lifts the popup by the slider container's height; -1 keeps the
                // popup's current size.
                pop.update(mSeekBar, (int) (mSeekBar.getX() + (int) getXPosition(seekBar)), -locus_time_picker_container.getMeasuredHeight(), -1, -1);
            }
        });

        // At first the popup shows the last point's time, and the full route is drawn explicitly.
        view_route_pop_text.setText(mLocatTime.get(mSeekBar.getMax() - 1));
        pop.showAsDropDown(mSeekBar, (int) getXPosition(mSeekBar), -locus_time_picker_container.getMeasuredHeight());
        drawTimeRangePolyline(mSeekBar.getMax());
    }


    /**
     * 绘制时间范围内的轨迹
     */
    private void drawTimeRangePolyline(int progress) {
        // The previous range line and end marker are removed first, so at most one of each is on
        // the map.
        if (mTimeRangeOverlay != null) {
            mTimeRangeOverlay.remove();
        }
        if (mCurrentMarkerOverlay != null) {
            mCurrentMarkerOverlay.remove();
        }
        mTimeRangePoints.clear();
        // subList 的范围为 [0, progress)
        mTimeRangePoints.addAll(mPoints.subList(0, progress));
        // At progress 1 only one point remains, so nothing is drawn, although the old line and
        // marker were already removed.
        if (mTimeRangePoints.size() >= 2) {
            OverlayOptions mTimeRangeOp = new PolylineOptions().points(mTimeRangePoints).color(getResources().getColor(R.color.route_color)).width(8).zIndex(200);
            mTimeRangeOverlay = mBaiduMap.addOverlay(mTimeRangeOp);
            // 当前时间范围终点的 marker
            Bundle extraInfo = new Bundle();
            // The time travels in the marker's extra info, and the title "mCurrentMarker" is what
            // onMarkerClick matches to show it.
            extraInfo.putString("loc_time", mLocatTime.get(progress - 1));
            MarkerOptions mCurrentMarkerop = new MarkerOptions().position(mTimeRangePoints.get(mTimeRangePoints.size() - 1)).zIndex(999)
                    .title("mCurrentMarker").extraInfo(extraInfo).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_end));
            mCurrentMarkerOverlay = (Marker) mBaiduMap.addOverlay(mCurrentMarkerop);
            // On every redraw the camera moves to the range end at zoom level 16.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(mTimeRangePoints.get(mTimeRangePoints.size() - 1), 16);
            mBaiduMap.animateMapStatus(mapStatusUpdate);

        }
    }


    /**
     * 初始化popupwindow
     */
    private void initPop() {
        view_pop = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_route_pop, null);
        view_route_pop_text = (TextView) view_pop.findViewById(R.id.view_route_pop_text);
        // The final false makes the popup non-focusable.
        pop = new PopupWindow(view_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    /**
     * 获取当前进度对应的x坐标
     */
    private float getXPosition(SeekBar seekBar) {
        // Scales progress across the track width minus both thumb offsets, then centers the popup
        // on that point and adds 10. For example, progress 50 of 100 on a 600px bar with thumb
        // offset 20 gives 50*560/100 = 280; an 80px popup moves it to 240, which returns 250.
        float val = (float) seekBar.getProgress() * (seekBar.getWidth() - 2 * seekBar.getThumbOffset()) / seekBar.getMax();
        int textWidth = view_pop.getMeasuredWidth();
        float textCenter = textWidth / 2.0f;
        float newX = val - textCenter;
        return 10 + newX;
    }

    @Override
    public void onPause() {
        // The MapView lifecycle follows the activity's.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup may still be showing from initRoute, so it is dismissed before the map view is
        // destroyed.
        pop.dismiss();
        mMapView.onDestroy();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean handled = false;
        // Only the range-end marker is handled; any other marker, such as the one titled "start",
        // returns false.
        if ((marker != null) && marker.getTitle().equals("mCurrentMarker")) {
            Toast.makeText(EmapRouteActivity.this, "当前点击的定位时间是" + marker.getExtraInfo().get("loc_time"), Toast.LENGTH_SHORT).show();
            handled = true;

        }
        return handled;
    }

}
