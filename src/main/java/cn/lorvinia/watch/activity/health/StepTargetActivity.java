/*
 * Lets the user pick a daily step target on a seek bar and returns it to the caller. The toolbar
 * navigation button saves the bar's value, storing 1 when it is 0, and finishes with RESULT_OK.
 * Leaving by the back key or by swipe sets no result. While the bar moves, updateUI highlights one
 * of four labels, with the separator lines beside it, according to which quarter of the bar's
 * range the value falls in.
 */
package cn.lorvinia.watch.activity.health;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.param.ParamsUtils;

import net.renvifen.waawor.android.widget.SeekBarHint;

public class StepTargetActivity extends BaseActivity implements SeekBarHint.OnSeekBarHintProgressChangeListener {
    TextView steptarget_1 = null;
    TextView steptarget_2 = null;
    TextView steptarget_3 = null;
    TextView steptarget_4 = null;

    View steptarget_spec_1 = null;
    View steptarget_spec_2 = null;
    View steptarget_spec_3 = null;
    Handler handler = null;

    SeekBarHint mSeekBar;

    @Override
    public int initContentView() {
        return R.layout.activity_steptarget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSwipeBackLayout().setEnableGesture(true);
        // 设置标题栏
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("设定目标");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        this.setSupportActionBar(toolbar_layout);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 0 is stored as 1.
                ParamsUtils.setStepTargetNum(StepTargetActivity.this, mSeekBar.getProgress() == 0 ? 1 : mSeekBar.getProgress());
                setResult(RESULT_OK, getIntent());
                StepTargetActivity.this.finish();

            }
        });

        handler = new Handler();
        init();
    }

    private void init() {
        mSeekBar = (SeekBarHint) findViewById(R.id.steptarget_seekbar);
        mSeekBar.setOnProgressChangeListener(this);
        // 等待窗口就绪后再显示提示气泡并设置当前目标
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StepTargetActivity.this.getWindow().getDecorView().getWindowToken() != null) {
                    LayoutInflater inflator = (LayoutInflater) StepTargetActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflator.inflate(R.layout.view_seekbarhint, null);
                    mSeekBar.showPopup(popupView);
                    mSeekBar.setProgress(ParamsUtils.getStepTargetNum(StepTargetActivity.this));
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 5);
                }
            }
        }, 5);

        steptarget_1 = (TextView) findViewById(R.id.steptarget_1);
        steptarget_2 = (TextView) findViewById(R.id.steptarget_2);
        steptarget_3 = (TextView) findViewById(R.id.steptarget_3);
        steptarget_4 = (TextView) findViewById(R.id.steptarget_4);
        steptarget_spec_1 = findViewById(R.id.steptarget_spec_1);
        steptarget_spec_2 = findViewById(R.id.steptarget_spec_2);
        steptarget_spec_3 = findViewById(R.id.steptarget_spec_3);

        // A null bar stands for the initial state and highlights the first label, before the saved
        // target is applied.
        updateUI(null, 0);
    }

    @Override
    public String onHintTextChanged(SeekBarHint seekBarHint, int progress) {
        updateUI(seekBarHint, progress);

        return null;
    }

    /**
     * Resets all four labels and three separators to grey, then colours one label and its
     * neighbouring separators. quarter uses integer division; e.g. with a max of 20000, quarter is
     * 5000, so a progress of 7000 lights label 2 and separators 1 and 2. Values from 3 × quarter
     * up to the max, including the max itself, light label 4.
     */
    private void updateUI(SeekBarHint seekBarHint, int progress) {
        steptarget_1.setTextColor(Color.parseColor("#656565"));
        steptarget_2.setTextColor(Color.parseColor("#656565"));
        steptarget_3.setTextColor(Color.parseColor("#656565"));
        steptarget_4.setTextColor(Color.parseColor("#656565"));
        steptarget_spec_1.setBackgroundColor(Color.parseColor("#656565"));
        steptarget_spec_2.setBackgroundColor(Color.parseColor("#656565"));
        steptarget_spec_3.setBackgroundColor(Color.parseColor("#656565"));

        if (seekBarHint == null) {
            steptarget_1.setTextColor(Color.parseColor("#00ccff"));
            steptarget_spec_1.setBackgroundColor(Color.parseColor("#00ccff"));
        } else {
            int quarter = seekBarHint.getMax() / 4;
            if (progress >= 0 && progress < quarter) {
                steptarget_1.setTextColor(Color.parseColor("#00ccff"));
                steptarget_spec_1.setBackgroundColor(Color.parseColor("#00ccff"));
            } else if (progress >= quarter && progress < quarter * 2) {
                steptarget_2.setTextColor(Color.parseColor("#00ccff"));
                steptarget_spec_1.setBackgroundColor(Color.parseColor("#00ccff"));
                steptarget_spec_2.setBackgroundColor(Color.parseColor("#00ccff"));
            } else if (progress >= quarter * 2 && progress < quarter * 3) {
                steptarget_3.setTextColor(Color.parseColor("#00ccff"));
                steptarget_spec_2.setBackgroundColor(Color.parseColor("#00ccff"));
                steptarget_spec_3.setBackgroundColor(Color.parseColor("#00ccff"));
            } else if (progress >= quarter * 3) {
                steptarget_4.setTextColor(Color.parseColor("#00ccff"));
                steptarget_spec_3.setBackgroundColor(Color.parseColor("#00ccff"));
            }
        }
    }
}
