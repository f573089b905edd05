/*
 * Lets the user enter a growth-task reward text and choose a star target, confirm them, and create
 * the task on the server. The seek bar sets mprogress, the commit button checks both inputs and
 * opens a confirmation dialog, and addTask posts the task. The parsed reply goes back to the
 * calling screen as a serializable "addTask" extra with RESULT_OK, and GrowingMissionActivity,
 * which starts this screen for a result, redraws from that model.
 */
package cn.lorvinia.watch.activity.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.TaskStateModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

/**
 * 设定成长任务目标
 */

public class GrowingMissionTargetActivity extends BaseActivity {

    EditText growingmissiontarget_message = null;
    TextView growingmissiontarget_commit = null;
    TextView growingmissiontarget_starnum = null;
    Handler handler = null;
    /**
     * Chosen star target. It stays 0 until the seek bar first moves; after that the listener keeps
     * it at 1 or more.
     */
    int mprogress = 0;
    SeekBar starnum_seekbar;

    @Override
    public int initContentView() {
        return R.layout.activity_growingmissiontarget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("设定目标");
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
        handler = new Handler();
        init();
    }

    private void init() {
        starnum_seekbar = (SeekBar) findViewById(R.id.starnum_seekbar);
        starnum_seekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // A seek bar position of 0 is raised to 1, so once the bar has been
                        // touched a target of zero is never stored. Dragging to 0, for example,
                        // shows and stores 1.
                        mprogress = progress<1?1:progress;
                        growingmissiontarget_starnum.setText(mprogress+"");
                    }
                });

        growingmissiontarget_message = (EditText) findViewById(R.id.growingmissiontarget_message);
        growingmissiontarget_commit = (TextView) findViewById(R.id.growingmissiontarget_commit);
        growingmissiontarget_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: an empty reward text is reported first, then an untouched
                // seek bar, where mprogress is still 0.
                if(growingmissiontarget_message.getText().toString().equals("")){
                    CommonUtils.showToast(GrowingMissionTargetActivity.this,"请填写目标奖励",R.color.lorvinia_black_alert);
                } else if(mprogress==0){
                    CommonUtils.showToast(GrowingMissionTargetActivity.this,"请选择目标星星个数",R.color.lorvinia_black_alert);
                }else{
                    // The confirmation shows the chosen count and cannot be dismissed with back.
                    // Its only button calls addTask.
                    new AlertDialog.Builder(GrowingMissionTargetActivity.this).setTitle("提示")
                            .setCancelable(false).setMessage("达到"+mprogress+"，记得提醒小朋友哦")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addTask();
                                }
                            }).show();
                }
            }
        });

        // Assigned after the seek bar listener is registered. The listener reads this field when
        // it runs, not when it is created.
        growingmissiontarget_starnum = (TextView) findViewById(R.id.growingmissiontarget_starnum);

    }

    /**
     * 添加任务
     */
    private void addTask() {
        // Posts the device sid, task type "2", the reward text and the target count, all as
        // strings.
        HashMap<String,String> params=new HashMap<>();
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        params.put("type","2");
        params.put("content",growingmissiontarget_message.getText().toString());
        params.put("target",mprogress+"");
        helper.commonPostRequest(Base.SERVER_URL+Base.task_addTask_url,params,new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在添加任务中");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                dismissDialog();
                TaskStateModel model = JsonParse.getTaskStateModel(string);
                // Reuses this activity's own starting intent to carry the result. The key
                // "addTask" must match what GrowingMissionActivity reads.
                Intent intent=getIntent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("addTask",model);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

            @Override
            public void onError() {
                // A failure only shows a toast and leaves this screen and its inputs in place.
                dismissDialog();
                CommonUtils.showToast(GrowingMissionTargetActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

}
