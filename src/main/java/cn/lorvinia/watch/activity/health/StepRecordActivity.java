/*
 * Shows one day's step count against the user's step target as an animated ring, plus a seven-day
 * line chart that ends on that day. dayOffset, kept at zero or below by showTime, picks the day:
 * the back, forward and today buttons change it, refresh the date label with showTime, then call
 * stepsHistory. stepsHistory posts the label text to the server. On success it caches the list in
 * loadedSteps, animates the ring and its floating percentage popup, and rebuilds the chart through
 * setData. When StepTargetActivity returns a new target, onActivityResult redraws from loadedSteps
 * without a new request.
 */
package cn.lorvinia.watch.activity.health;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import net.renvifen.waawor.android.widget.MyMarkerView;

public class StepRecordActivity extends BaseActivity implements OnChartGestureListener, OnChartValueSelectedListener {

    TextView steprecord_time = null;
    ImageView steprecord_back = null;
    ImageView steprecord_post = null;

    TextView steprecord_num = null;
    ImageView steprecord_setting = null;
    ImageView steprecord_backtoday = null;
    ImageView steprecord_star = null;
    HoloCircularProgressBar steprecord_holoCircularProgressBar;


    LineChart mChart = null;
    PopupWindow pop = null;
    TextView view_steprecord_text = null;
    /**
     * Days relative to today: 0 is today and negative values are past days; the forward button is
     * disabled at 0.
     */
    int dayOffset = 0;
    /**
     * Gap in pixels between the ring's edge and the percentage popup, used both for the first
     * placement and for the orbit radius in updateNum.
     */
    int extraLarge = 50;

    /**
     * Last non-empty result from stepsHistory, oldest day first; onActivityResult reuses it to
     * redraw after the target changes.
     */
    ArrayList<Integer> loadedSteps = null;

    Handler handler = null;

    @Override
    public int initContentView() {
        return R.layout.activity_steprecord;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the swipe-back gesture close the screen, in addition to the toolbar navigation
        // button.
        this.getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("运动记步");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        this.setSupportActionBar(toolbar_layout);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepRecordActivity.this.finish();
            }
        });

        handler = new Handler();

        init();
    }

    private void init() {
        steprecord_time = (TextView) findViewById(R.id.steprecord_time);
        steprecord_back = (ImageView) findViewById(R.id.steprecord_back);
        steprecord_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each date button changes dayOffset before calling showTime, because stepsHistory
                // sends the date label's text and must see the new date.
                dayOffset--;
                showTime();
                stepsHistory();
            }
        });
        steprecord_post = (ImageView) findViewById(R.id.steprecord_post);
        steprecord_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayOffset++;
                showTime();
                stepsHistory();
            }
        });
        showTime();

        steprecord_num = (TextView) findViewById(R.id.steprecord_num);
        steprecord_setting = (ImageView) findViewById(R.id.steprecord_setting);
        steprecord_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StepRecordActivity.this, StepTargetActivity.class);
                // The request code is checked in onActivityResult, which redraws the ring and the
                // chart with the new target.
                startActivityForResult(intent, ParamsUtils.steptarget_result);
            }
        });
        steprecord_backtoday = (ImageView) findViewById(R.id.steprecord_backtoday);
        steprecord_backtoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayOffset = 0;
                showTime();
                stepsHistory();
            }
        });
        steprecord_holoCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.steprecord_holoCircularProgressBar);
        steprecord_holoCircularProgressBar.setProgressColor(Color.parseColor("#00ccff"));
        steprecord_holoCircularProgressBar.setProgressBackgroundColor(Color.parseColor("#cccccc"));
        if (mProgressBarAnimator != null) {
            mProgressBarAnimator.cancel();
        }

        steprecord_star = (ImageView) findViewById(R.id.steprecord_star);


        // The popup is inflated without a parent, so its size comes from WRAP_CONTENT; it is
        // created unfocusable so touches still reach the activity.
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflator.inflate(R.layout.view_steprecord, null);
        view_steprecord_text = (TextView) popView.findViewById(R.id.view_steprecord_text);
        view_steprecord_text.setText("0%");
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // 等待窗口就绪后再显示百分比气泡并加载数据
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StepRecordActivity.this.getWindow().getDecorView().getWindowToken() != null) {
                    pop.showAsDropDown(steprecord_holoCircularProgressBar, steprecord_holoCircularProgressBar.getWidth() / 2,
                            -steprecord_holoCircularProgressBar.getHeight() - extraLarge);
                    stepsHistory();
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 5);
                }
            }
        }, 5);


        mChart = (LineChart) findViewById(R.id.chart1);
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("无数据");
        // enable touch gestures
        mChart.setTouchEnabled(true);
        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mChart.setMarkerView(mv);
        // Draws an all-zero week until the first request succeeds.
        this.setData(null);
        mChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        mChart.invalidate();

    }


    /**
     * Shared by animate, onActivityResult (through animate) and onDestroy, which cancels it so no
     * update callbacks run after teardown.
     */
    ObjectAnimator mProgressBarAnimator;

    /**
     * Animates the ring's "progress" property from its current value to progress, a fraction of
     * the target. Each frame, updateNum moves the popup and updates the text and star. The end
     * listener sets the exact final value, and the marker is placed at the destination at once.
     * listener is optional and may be null.
     */
    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration) {
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        mProgressBarAnimator.setDuration(duration);

        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }
        });
        if (listener != null) {
            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.reverse();
        mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                progressBar.setProgress((Float) animation.getAnimatedValue());
                // The fraction is turned into degrees for the popup orbit: 0.5 gives 180, the
                // bottom of the ring.
                updateNum((int) (360 * ((Float) animation.getAnimatedValue())), (Float) animation.getAnimatedValue());

            }
        });
        progressBar.setMarkerProgress(progress);
        mProgressBarAnimator.start();
    }

    /**
     * Writes the selected day as year-month-day with zero-padded month and day. Calendar.add
     * carries across month and year boundaries, so an offset of -1 on the first of a month gives
     * the last day of the previous month. It also disables the forward button at today, so
     * dayOffset never goes above 0.
     */
    private void showTime() {
        Calendar cal = Calendar.getInstance();
        if (dayOffset != 0) {
            cal.add(Calendar.DATE, dayOffset);
        }
        int year = cal.get(Calendar.YEAR);// 获取年份
        int month = cal.get(Calendar.MONTH) + 1;// 获取月份
        int day = cal.get(Calendar.DATE);// 获取日
        steprecord_time.setText(year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day));

        if (dayOffset == 0) {
            steprecord_post.setEnabled(false);
            steprecord_post.setClickable(false);
        } else {
            steprecord_post.setEnabled(true);
            steprecord_post.setClickable(true);
        }
    }

    /**
     * Builds seven zero-padded month-day labels for the days startExtra-6 through startExtra,
     * oldest first. The loop collects them newest first and the reverse flips them; for startExtra
     * -2 the result is the labels for offsets -8 through -2.
     */
    private ArrayList<String> tableTime(int startExtra) {
        ArrayList<String> strs = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, startExtra - i);
            int month = cal.get(Calendar.MONTH) + 1;// 获取月份
            int day = cal.get(Calendar.DATE);// 获取日
            strs.add((month < 10 ? "0" + month : "" + month) + "-" +
                    (day < 10 ? "0" + day : "" + day));
        }
        Collections.reverse(strs);
        return strs;
    }

    /**
     * Moves the popup along a circle of radius (ring width / 2 + extraLarge) around the ring's
     * centre. Angle 0 is straight up and angles grow clockwise. Example: width 400 gives radius
     * 250; at angle 90, sin 1 and cos 0 give x offset 200 + 250 = 450 and y offset -200, level
     * with the centre on the right. The -1 sizes keep the popup's current size.
     */
    private void updateNum(int angle, float percent) {
        int radius = steprecord_holoCircularProgressBar.getWidth() / 2;
        radius = radius + extraLarge;
        double sin = Math.sin(angle * Math.PI / 180);
        double cos = Math.cos(angle * Math.PI / 180);
        double popX = radius * sin;
        double popY = radius * cos;
        pop.update(steprecord_holoCircularProgressBar, (int) (steprecord_holoCircularProgressBar.getWidth() / 2 + popX), (int) (-steprecord_holoCircularProgressBar.getHeight() / 2 - popY), -1, -1);
        view_steprecord_text.setText(((int) (percent * 100)) + "%");
        // At 100% or more the star replaces the step number; this is why stepsHistory and
        // onActivityResult reset both views before animating.
        if (percent >= 1) {
            steprecord_star.setVisibility(View.VISIBLE);
            steprecord_num.setVisibility(View.GONE);
        } else {
            steprecord_star.setVisibility(View.GONE);
            steprecord_num.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds the chart data for the seven labels from tableTime(dayOffset). A null list draws
     * zeros. Otherwise the list needs at least seven items, and item i is drawn over label i, so
     * it must be oldest first, ending on the selected day. Callers must invalidate the chart
     * afterwards to redraw.
     */
    private void setData(ArrayList<Integer> list) {
        ArrayList<String> xVals = tableTime(dayOffset);
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        if (list == null) {
            yVals.add(new Entry(0, 0));
            yVals.add(new Entry(0, 1));
            yVals.add(new Entry(0, 2));
            yVals.add(new Entry(0, 3));
            yVals.add(new Entry(0, 4));
            yVals.add(new Entry(0, 5));
            yVals.add(new Entry(0, 6));
        } else {
            for (int i = 0; i < 7; i++) {
                yVals.add(new Entry(Integer.parseInt(list.get(i).toString()), i));
            }
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "运动记步");
        // set the line to be drawn like this "- - - - - -"
        set1.enableDashedLine(10f, 5f, 0f);

        set1.setColor(Color.parseColor("#00ccff"));
        set1.setCircleColor(Color.parseColor("#00ccff"));
        set1.setLineWidth(1f);
        set1.setCircleSize(4f);
        set1.setFillAlpha(65);
        set1.setValueTextSize(10f);
        set1.setFillColor(Color.parseColor("#00ccff"));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        // create a custom LimitLine
        LimitLine ll1 = new LimitLine(ParamsUtils.getStepTargetNum(this), (float) ParamsUtils.getStepTargetNum(this) + "步");
        ll1.setLineWidth(1f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);

        YAxis leftAxis = mChart.getAxisLeft();
        // Existing limit lines are removed first, so repeated calls keep a single target line
        // instead of stacking them.
        leftAxis.removeAllLimitLines();
        leftAxis.addLimitLine(ll1);
        // The axis tops out 500 steps above the target so the target line is never drawn on the
        // chart's upper edge; e.g. a target of 8000 gives an axis of 0 to 8500.
        leftAxis.setAxisMaxValue(ParamsUtils.getStepTargetNum(this) + 500f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        // limit lines are drawn behind data (and not on top)
        leftAxis.setXOffset(10f);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.addLimitLine(ll1);
        rightAxis.setAxisMaxValue(ParamsUtils.getStepTargetNum(this) + 500f);
        rightAxis.setAxisMinValue(0f);
        rightAxis.setStartAtZero(false);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        // limit lines are drawn behind data (and not on top)
        rightAxis.setXOffset(10f);
        rightAxis.setDrawLimitLinesBehindData(true);

        // set data
        mChart.setData(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return from StepTargetActivity is handled; its toolbar navigation
        // button saves the target and sends RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == ParamsUtils.steptarget_result) {
            if (loadedSteps != null) {
                steprecord_star.setVisibility(View.GONE);
                steprecord_num.setVisibility(View.VISIBLE);
                // The last cached value is the selected day's total, divided by the newly saved
                // target; e.g. 6000 steps with a target of 8000 animates the ring to 0.75.
                animate(steprecord_holoCircularProgressBar, null, (float) loadedSteps.get(loadedSteps.size() - 1) / ParamsUtils.getStepTargetNum(this), 1000);
                showTime();
                // Rebuilding the data also replaces the limit line and the axis maximum with the
                // new target.
                setData(loadedSteps);
                mChart.invalidate();
            } else {
                setData(null);
            }
        }
    }

    /**
     * Requests step history for the day shown in the date label and the current device's sid. The
     * star is hidden and the number shown first, so a previous 100% state does not linger while
     * loading.
     */
    private void stepsHistory() {
        steprecord_star.setVisibility(View.GONE);
        steprecord_num.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        params.put("pamaDay", steprecord_time.getText().toString());
        helper.commonPostRequest(Base.SERVER_URL + Base.steps_history, params, new OKHttpHelper.StartListener() {
                    @Override
                    public void onStart() {
                        showDialog("正在加载中");
                    }
                }, new OKHttpHelper.RequestListener() {
                    @Override
                    public void onSuccess(String string) {
                        dismissDialog();
                        // The parsed list's last item is taken as the selected day's total and
                        // fills the ring and the number. An empty list leaves the ring, the chart
                        // and loadedSteps as they were.
                        ArrayList<Integer> list = JsonParse.getStepHistory(string, dayOffset);
                        if (list.size() != 0) {
                            loadedSteps = list;
                            animate(steprecord_holoCircularProgressBar, null, (float) list.get(list.size() - 1) / ParamsUtils.getStepTargetNum(StepRecordActivity.this), 1000);
                            setData(list);
                            mChart.invalidate();
                            steprecord_num.setText("" + String.valueOf(list.get(list.size() - 1)));
                        }
                    }

                    @Override
                    public void onError() {
                        dismissDialog();
                        CommonUtils.showToast(StepRecordActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                    }
                }

        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending history request under the URL it was sent with, and stops the
        // animator so no update callback touches the popup. The popup is then dismissed before the
        // window goes away.
        helper.cancel(Base.SERVER_URL + Base.steps_history);
        if (mProgressBarAnimator != null)
            mProgressBarAnimator.cancel();
        pop.dismiss();
    }

    /**
     * This and the other chart gesture and selection callbacks below do nothing. The marker view
     * set in init shows tapped values.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
