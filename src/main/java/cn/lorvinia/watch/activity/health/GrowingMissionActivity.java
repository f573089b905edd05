/*
 * Shows the state of the current growth task and lets the user act on it. The screen fetches the
 * state from the server, then draws the star count, the ring progress and one action button whose
 * meaning depends on the task stage: set a target, award a star, or redeem a finished goal. Every
 * server reply or returned result is stored in the shared model field and redrawn by analytical,
 * which also rebinds the action button's listener each time. The animate helper fills the ring and
 * sets isloading while it runs, and each action listener ignores clicks while that flag is set.
 * Setting a target happens in GrowingMissionTargetActivity, whose resulting model comes back
 * through onActivityResult.
 */
package cn.lorvinia.watch.activity.health;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.TaskStateModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import java.util.HashMap;

/**
 * 成长任务
 */

public class GrowingMissionActivity extends BaseActivity {

    /**
     * Ring animation created by animate. A new one is built on every redraw that has a nonzero
     * target, and init cancels one if it already exists.
     */
    ObjectAnimator mProgressBarAnimator;
    HoloCircularProgressBar growingmission_holoCircularProgressBar = null;
    TextView growingmission_star_num = null;
    TextView growingmission_reward = null;
    TextView growingmission_finishnum = null;
    TextView growingmission_totalstar = null;
    TextView growingmission_desp = null;
    /**
     * Latest task state, taken from a server reply or from the target screen's result. taskAddStar
     * and task_exchange read its id when their buttons are pressed.
     */
    TaskStateModel model = null;
    /**
     * True while the ring animation runs: set in onAnimationStart and cleared on end or cancel.
     * All three action-button listeners ignore clicks while it is true.
     */
    boolean isloading = false;


    @Override
    public int initContentView() {
        return R.layout.activity_growingmission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("成长任务");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // init binds the views and then sends the first task-state request.
        init();
    }

    private void init() {
        growingmission_holoCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.growingmission_holoCircularProgressBar);
        // Stops a ring animation that is still running, so it cannot keep driving the bar or
        // toggling isloading.
        if (mProgressBarAnimator != null) {
            mProgressBarAnimator.cancel();
        }
        growingmission_star_num = (TextView) findViewById(R.id.growingmission_star_num);
        growingmission_star_num.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        growingmission_reward = (TextView) findViewById(R.id.growingmission_reward);
        growingmission_finishnum = (TextView) findViewById(R.id.growingmission_finishnum);
        growingmission_totalstar = (TextView) findViewById(R.id.growingmission_totalstar);
        growingmission_desp = (TextView) findViewById(R.id.growingmission_desp);

        // First load; analytical redraws the screen when the reply arrives.
        getTaskState();
    }

    /**
     * 获取任务状态
     */
    private void getTaskState() {
        // Sends the current device's sid and parses the reply into model, then redraws. A failure
        // leaves the previous model and screen untouched and only shows the network-error toast.
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.task_state_url, params,
                new OKHttpHelper.StartListener() {
                    @Override
                    public void onStart() {
                        showDialog("正在加载中");
                    }
                }, new OKHttpHelper.RequestListener() {
                    @Override
                    public void onSuccess(String string) {
                        dismissDialog();
                        model = JsonParse.getTaskStateModel(string);
                        analytical();
                    }

                    @Override
                    public void onError() {
                        dismissDialog();
                        CommonUtils.showToast(GrowingMissionActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                    }
                });
    }

    /**
     * 奖励星星
     */
    private void taskAddStar() {
        HashMap<String, String> params = new HashMap<>();
        // Asks the server to add a star to the task identified by the model's id. The reply is the
        // updated task state, parsed and redrawn the same way as in getTaskState.
        params.put("id", model.get_id());
        helper.commonPostRequest(Base.SERVER_URL + Base.task_addStar_url, params,
                new OKHttpHelper.StartListener() {
                    @Override
                    public void onStart() {
                        showDialog("正在加星星中");
                    }
                }, new OKHttpHelper.RequestListener() {
                    @Override
                    public void onSuccess(String string) {
                        dismissDialog();
                        model = JsonParse.getTaskStateModel(string);
                        analytical();
                    }

                    @Override
                    public void onError() {
                        dismissDialog();
                        CommonUtils.showToast(GrowingMissionActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                    }
                });
    }

    /**
     * 解析
     */
    private void analytical() {
        // A null model leaves every view unchanged.
        if (model != null) {
            growingmission_star_num.setText(model.getCurrt() + "");
            // The ring fraction is currt/target, so 3 of 10 stars gives 0.3. A zero target skips
            // the division and sets both ring and marker to 0.
            if (model.getTarget() != 0) {
                animate(growingmission_holoCircularProgressBar, null, (float) model.getCurrt()
                        / (float) model.getTarget(), 1500);
                growingmission_holoCircularProgressBar.setMarkerProgress((float) model.getCurrt()
                        / (float) model.getTarget());
            } else {
                growingmission_holoCircularProgressBar.setMarkerProgress(0);
                growingmission_holoCircularProgressBar.setProgress(0);
            }
            growingmission_totalstar.setText(model.getTotal() + "");
            // The stage is chosen from the model. Id "0" means no task yet, a currt that differs
            // from target means stars are still being collected, and currt equal to target means
            // the goal is ready to redeem. Each branch replaces the button's click listener, so
            // only the latest stage's action runs.
            if (model.get_id().equals("0")) {
                growingmission_reward.setText("设定目标");
                growingmission_reward.setBackgroundResource(R.drawable.growingmission_reward);
                growingmission_reward.setTextColor(Color.WHITE);
                growingmission_finishnum.setText("0%");
                growingmission_reward.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isloading) {
                            CommonUtils.cancelToast(GrowingMissionActivity.this);
                            Intent intent=new Intent(GrowingMissionActivity.this, GrowingMissionTargetActivity.class);
                            // The target screen returns the created task under the addTask extra,
                            // which onActivityResult handles.
                            startActivityForResult(intent, ParamsUtils.addTask_result);
                        }
                    }
                });
                growingmission_desp.setText("设定个目标，让宝贝去完成吧！");

            } else if (!model.get_id().equals("0") && model.getTarget() != model.getCurrt()) {
                growingmission_reward.setText("奖励星星");
                growingmission_reward.setBackgroundResource(R.drawable.growingmission_reward);
                growingmission_reward.setTextColor(Color.WHITE);
                // Integer percentage: 1 of 3 stars gives 100/3 = 33, shown as "33%".
                growingmission_finishnum.setText(model.getCurrt() * 100 / model.getTarget() + "%");
                growingmission_reward.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isloading) {
                            taskAddStar();
                        }
                    }
                });
                // Passing the content length lets changeText colour exactly the reward text that
                // ends the sentence. Characters 8 and 9 of the fixed prefix become the star icon.
                changeText(
                        "达到目标星星数量星星" + model.getTarget() + "，\n您将奖励宝贝"
                                + model.getContent(),
                        model.getContent().length());
            } else if (!model.get_id().equals("0")
                    && model.getTarget() == model.getCurrt()) {
                // Goal reached: the button switches to the completed background and text colour,
                // and pressing it asks for confirmation before redeeming.
                growingmission_reward.setText("兑现目标");
                growingmission_reward
                        .setBackgroundResource(R.drawable.growingmission_reward_comp);
                growingmission_reward.setTextColor(Color.parseColor("#49d4c8"));
                growingmission_finishnum.setText("100%");
                growingmission_reward.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isloading) {
                            // The dialog cannot be cancelled by touching outside it or pressing
                            // back. Only the positive button calls task_exchange; the negative one
                            // just closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(GrowingMissionActivity.this)
                                    .setTitle("提示")
                                    .setCancelable(false)
                                    .setMessage("经过不懈的努力，小宝宝终于完成了目标，快去奖励吧")
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            task_exchange();
                                        }
                                    });
                            builder.show();
                        }
                    }
                });
                changeText(
                        "达到目标星星数量星星" + model.getTarget() + "，\n您将奖励宝贝"
                                + model.getContent(),
                        model.getContent().length());
            }
        }
    }

    /**
     * 目标兑换
     */
    private void task_exchange() {
        // Redeems the current task by posting its id with exchange set to 1. On success the
        // server's message is shown as a toast, and the whole state is fetched again rather than
        // parsed from this reply.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", model.get_id());
        params.put("exchange", "1");
        helper.commonPostRequest(Base.SERVER_URL + Base.task_exchange_url, params,
                new OKHttpHelper.StartListener() {
                    @Override
                    public void onStart() {
                        showDialog("正在兑现中");
                    }
                }, new OKHttpHelper.RequestListener() {
                    @Override
                    public void onSuccess(String string) {
                        dismissDialog();
                        CommonUtils.showToast(GrowingMissionActivity.this, JsonParse.getTaskExchange(string), R.color.lorvinia_black_alert);
                        getTaskState();
                    }

                    @Override
                    public void onError() {
                        dismissDialog();
                        CommonUtils.showToast(GrowingMissionActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                    }
                });
    }

    /**
     * 文字颜色部分变色，末尾 lastLength 个字符标黄，第 8-10 个字符替换为星星图片
     */
    private void changeText(String str, int lastLength) {
        // The image span over characters 8 and 9 (end index 10 is exclusive) makes the icon stand
        // in for those two characters. str must be at least 10 characters long, or setSpan throws.
        ImageSpan span = new ImageSpan(this, R.drawable.growingmission_star,
                ImageSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString(str);
        // 要让图片替代指定的文字就要用ImageSpan
        spannableString.setSpan(span, 8, 10,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Yellow covers the last lastLength characters. With the prompt built in analytical, that
        // is exactly the reward content; for example, a 3-character reward colours str.length()-3
        // up to the end.
        spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW),
                str.length() - lastLength, str.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        growingmission_desp.setText(spannableString);
    }

    /**
     * Set up the {@link ValueAnimator} for the progress
     */
    private void animate(final HoloCircularProgressBar progressBar,
                         final Animator.AnimatorListener listener, final float progress,
                         final int duration) {

        // Animates the bar's progress property toward the given fraction over duration
        // milliseconds. The listener drives isloading, and the end callback sets the exact final
        // value so the ring finishes on it.
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress",
                progress);
        mProgressBarAnimator.setDuration(duration);
        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
                isloading = false;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                progressBar.setProgress(progress);
                isloading = false;
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }

            @Override
            public void onAnimationStart(final Animator animation) {
                isloading = true;
            }
        });
        if (listener != null) {
            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.reverse();
        // Each animation frame pushes the current animated value into the bar.
        mProgressBarAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        progressBar.setProgress((Float) valueAnimator
                                .getAnimatedValue());
                    }
                });
        // The marker is placed at the target fraction before the fill starts.
        progressBar.setMarkerProgress(progress);
        mProgressBarAnimator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the target screen is handled; any other result leaves the
        // current state on screen.
        if (resultCode == Activity.RESULT_OK && requestCode == ParamsUtils.addTask_result){
            // Uses the model returned by the target screen directly, with no extra server request.
            model = (TaskStateModel) data.getExtras().getSerializable("addTask");
            analytical();
        }
    }
}
