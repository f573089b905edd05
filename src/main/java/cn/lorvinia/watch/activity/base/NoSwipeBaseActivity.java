/*
 * Base activity that turns TipWindowModel events into TipWindowActivity prompts and offers shared
 * progress dialogs, an HTTP helper and page statistics. While resumed, the activity is registered
 * on the default EventBus, so onEventMainThread receives each posted TipWindowModel on the main
 * thread. When isShowTipWindow is false, the model is parked in the static
 * ParamsUtils.allTipWindowModels list instead. The next onResume of an instance whose flag is true
 * replays that list and empties it. Subclasses supply the layout through initContentView and share
 * the single dialog field used by showDialog, showDialogWithPercent, dismissDialog and
 * isShowDialog.
 */
package cn.lorvinia.watch.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import cn.lorvinia.watch.activity.TipWindowActivity;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.TipWindowModel;
import cn.lorvinia.watch.param.ParamsUtils;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public abstract class NoSwipeBaseActivity extends AppCompatActivity {
    /**
     * Layout resource id for onCreate. Returning 0 skips setContentView, so a subclass can set its
     * content itself. It is called twice in onCreate, so it should return the same value each
     * time.
     */
    public abstract int initContentView();
    /**
     * Never assigned in this class; it is left for subclasses.
     */
    public Toolbar toolbar_layout = null;
    /**
     * The one dialog that all the dialog helpers share. Each show method replaces it, and it stays
     * set after dismissal.
     */
    public ProgressDialog dialog = null;
    /**
     * Created in onCreate, so it is null until super.onCreate has run.
     */
    public OKHttpHelper helper = null;
    /**
     * True by default. When false, incoming tip events are queued in the shared list instead of
     * shown, and wait for a later onResume of an activity that shows them.
     */
    public boolean isShowTipWindow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initContentView() != 0) {
            setContentView(initContentView());
        }
        helper = new OKHttpHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays events queued while some activity had tip windows suppressed. The list is static
        // in ParamsUtils, so one activity can drain what another queued.
        if (isShowTipWindow) {
            for (int i = 0; i < ParamsUtils.allTipWindowModels.size(); i++) {
                // Each matching entry starts its own TipWindowActivity, so several queued entries
                // open several windows in list order. The logout notice uses a fixed message and
                // cannot be cancelled, unlike the update and family prompts.
                if (ParamsUtils.allTipWindowModels.get(i).getType() == TipWindowModel.LOGINOUTWINDOW) {
                    Intent intent = new Intent(NoSwipeBaseActivity.this, TipWindowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "您的帐号已经在另一台设备登录，请重新登录");
                    bundle.putBoolean("canCancel", false);
                    bundle.putString("pos", "知道了");
                    bundle.putString("title", "下线通知");
                    bundle.putInt("type", ParamsUtils.allTipWindowModels.get(i).getType());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (ParamsUtils.allTipWindowModels.get(i).getType() == TipWindowModel.DEVICEOUTWINDOW) {
                    Intent intent = new Intent(NoSwipeBaseActivity.this, TipWindowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("message", ParamsUtils.allTipWindowModels.get(i).getMessage());
                    bundle.putBoolean("canCancel", false);
                    bundle.putString("pos", "确定");
                    bundle.putString("title", "消息提醒");
                    bundle.putInt("type", ParamsUtils.allTipWindowModels.get(i).getType());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (ParamsUtils.allTipWindowModels.get(i).getType() == TipWindowModel.UPDATEWINDOW) {
                    Intent intent = new Intent(NoSwipeBaseActivity.this, TipWindowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", ParamsUtils.allTipWindowModels.get(i).getUrl());
                    bundle.putString("message", ParamsUtils.allTipWindowModels.get(i).getMessage());
                    bundle.putBoolean("canCancel", true);
                    bundle.putString("pos", "确定");
                    bundle.putString("neg", "取消");
                    bundle.putString("title", "升级提醒");
                    bundle.putInt("type", ParamsUtils.allTipWindowModels.get(i).getType());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (ParamsUtils.allTipWindowModels.get(i).getType() == TipWindowModel.NEWFAMILYWINDOW) {
                    Intent intent = new Intent(NoSwipeBaseActivity.this, TipWindowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("message", ParamsUtils.allTipWindowModels.get(i).getMessage());
                    bundle.putBoolean("canCancel", true);
                    bundle.putString("pos", "同意");
                    bundle.putString("neg", "忽略");
                    bundle.putString("title", "加入家庭群组");
                    bundle.putString("extra", ParamsUtils.allTipWindowModels.get(i).getExtra());
                    bundle.putInt("type", ParamsUtils.allTipWindowModels.get(i).getType());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            // Cleared after the loop whatever the types were. Entries of a type not handled above,
            // such as NORMALWINDOW, are discarded without opening a window.
            ParamsUtils.allTipWindowModels.clear();
        }
        // Registering in onResume and unregistering in onPause limits event delivery to the
        // resumed activity. Events posted while this instance is paused are not received by
        // onEventMainThread.
        EventBus.getDefault().register(this);
        //友盟页面统计
        MobclickAgent.onPageStart(getTitle().toString());
        // onPageStart is keyed by the title text and pairs with onPageEnd, called with the title
        // again in onPause.
        MobclickAgent.onResume(this);
    }

    /**
     * EventBus calls this on the main thread for each posted TipWindowModel while the activity is
     * registered. It uses the same extras as the replay in onResume: message, canCancel, pos,
     * optional neg, title and type, plus url for updates and extra for family invites.
     * NORMALWINDOW is handled only here and takes its title from extra; other type values open
     * nothing.
     */
    public void onEventMainThread(TipWindowModel model) {
        if (!isShowTipWindow) {
            // Queued for the next onResume of an activity with tip windows enabled.
            ParamsUtils.allTipWindowModels.add(model);
        } else {
            if (model.getType() == TipWindowModel.UPDATEWINDOW) {
                Intent intent = new Intent(NoSwipeBaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", model.getUrl());
                bundle.putString("message", model.getMessage());
                bundle.putBoolean("canCancel", true);
                bundle.putString("pos", "确定");
                bundle.putString("neg", "取消");
                bundle.putString("title", "升级提醒");
                bundle.putInt("type", model.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (model.getType() == TipWindowModel.LOGINOUTWINDOW) {
                Intent intent = new Intent(NoSwipeBaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                // This fixed logout text differs from the text used when a queued logout event is
                // replayed in onResume.
                bundle.putString("message", "您的账号已在其他地方登陆，请确认账号安全");
                bundle.putBoolean("canCancel", false);
                bundle.putString("pos", "知道了");
                bundle.putString("title", "下线通知");
                bundle.putInt("type", model.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (model.getType() == TipWindowModel.DEVICEOUTWINDOW) {
                Intent intent = new Intent(NoSwipeBaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("message", model.getMessage());
                bundle.putBoolean("canCancel", false);
                bundle.putString("pos", "确定");
                bundle.putString("title", "消息提醒");
                bundle.putInt("type", model.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (model.getType() == TipWindowModel.NEWFAMILYWINDOW) {
                Intent intent = new Intent(NoSwipeBaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("message", model.getMessage());
                bundle.putBoolean("canCancel", true);
                bundle.putString("pos", "同意");
                bundle.putString("neg", "忽略");
                bundle.putString("title", "加入家庭群组");
                bundle.putString("extra", model.getExtra());
                bundle.putInt("type", model.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (model.getType() == TipWindowModel.NORMALWINDOW) {
                Intent intent = new Intent(NoSwipeBaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", model.getExtra());
                bundle.putString("message", model.getMessage());
                bundle.putBoolean("canCancel", true);
                bundle.putString("pos", "确定");
                bundle.putInt("type", model.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume.
        EventBus.getDefault().unregister(this);
        //友盟页面结束
        MobclickAgent.onPageEnd(getTitle().toString());
        MobclickAgent.onPause(this);
    }

    /**
     * Dismisses any current dialog first, so the new spinner does not stack on top of it. The user
     * cannot close the spinner, so callers end it with dismissDialog.
     */
    public void showDialog(String message) {
        dismissDialog();
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Skipped while the activity is finishing. The dialog field is still replaced.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Horizontal bar from 0 to 100, with the message shown as its title. Like the spinner, the
     * user cannot cancel it.
     */
    public void showDialogWithPercent(String message) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(message);
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        // Subtracts the current progress, which leaves it at 0. Since progress was just set to 0,
        // this is an increment of 0.
        dialog.incrementProgressBy(-dialog.getProgress());
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        // Does nothing when no dialog has been created. The field keeps the dismissed dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowDialog() {
        // A dismissed dialog stays in the field, so isShowing decides the result.
        if (dialog != null && dialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowTipWindow() {
        return isShowTipWindow;
    }

    /**
     * Takes effect for events that arrive afterwards and for the replay in the next onResume.
     */
    public void setShowTipWindow(boolean showTipWindow) {
        isShowTipWindow = showTipWindow;
    }
}
