/*
 * Base class for the app's swipe-back screens. onCreate sets the layout from initContentView and
 * creates the shared network helper. onResume replays any TipWindowModel notices held in the
 * static ParamsUtils.allTipWindowModels list by starting TipWindowActivity for each notice, clears
 * the list, and then registers with EventBus and the analytics agent. Between onResume and
 * onPause, onEventMainThread receives new notices: it either shows each one right away or, when
 * isShowTipWindow is false, adds it to the list for a later screen. The spinner and percent
 * dialogs share the single dialog field.
 */
package cn.lorvinia.watch.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import cn.lorvinia.watch.activity.TipWindowActivity;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.TipWindowModel;
import cn.lorvinia.watch.param.ParamsUtils;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 这个类主要是将activity的基本功能抽离出来，简化activity中的代码。
 * <p>
 * 主要内容包括：
 * 1、提供toolbar_layout控件字段。
 * 2、加载progressDialog控件。
 * 3、加载整个app界面都有用到的登出，通知tipWindow。
 * 4、加载okhttp。
 * 5、加载统计工具
 */
public abstract class BaseActivity extends SwipeBackActivity {
    /**
     * 标题栏toolbar_layout，由子类初始化
     */
    public Toolbar toolbar_layout = null;
    /**
     * 通知用的ProgressDialog
     */
    public ProgressDialog dialog = null;
    /**
     * 网络请求工具
     */
    public OKHttpHelper helper = null;
    /**
     * 在父Activity中定义一个flag，那么如果子Activity中的某一个页面要覆盖父类的判断，也是方便的。
     */
    public boolean isShowTipWindow = true;

    /**
     * 返回布局资源id，为0时不设置布局
     */
    public abstract int initContentView();

    /**
     * 当activity被实例化的时候调用该方法执行初始化工作。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must run first, before the layout is set.
        super.onCreate(savedInstanceState);

        // initContentView is called twice, so it must return the same value each time; a return of
        // 0 leaves the subclass to set its own layout.
        if (initContentView() != 0) {
            setContentView(initContentView());
        }

        //初始化okhttp网络请求
        helper = new OKHttpHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //当前的activity是不是可以显示弹窗。
        if (isShowTipWindow) {
            //显示暂存的即时消息，然后清空。
            for (int i = 0; i < ParamsUtils.allTipWindowModels.size(); ++i) {
                // Each queued entry starts its own TipWindowActivity, so several notices stack up.
                // NORMALWINDOW and unknown types start nothing here, but clear() below still
                // removes them.
                if (ParamsUtils.allTipWindowModels.get(i).getType() == TipWindowModel.LOGINOUTWINDOW) {
                    Intent intent = new Intent(BaseActivity.this, TipWindowActivity.class);
                    Bundle bundle = new Bundle();
                    // The logout notice uses fixed text and ignores the model's message; the live
                    // path below uses different fixed text.
                    bundle.putString("message", "您的帐号已经在另一台设备登录，请重新登录");
                    bundle.putBoolean("canCancel", false);
                    bundle.putString("pos", "知道了");
                    bundle.putString("title", "下线通知");
                    // The type is passed on so TipWindowActivity can tell which kind of notice it
                    // is handling.
                    bundle.putInt("type", ParamsUtils.allTipWindowModels.get(i).getType());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (ParamsUtils.allTipWindowModels.get(i).getType() == TipWindowModel.DEVICEOUTWINDOW) {
                    Intent intent = new Intent(BaseActivity.this, TipWindowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("message", ParamsUtils.allTipWindowModels.get(i).getMessage());
                    bundle.putBoolean("canCancel", false);
                    bundle.putString("pos", "确定");
                    bundle.putString("title", "消息提醒");
                    bundle.putInt("type", ParamsUtils.allTipWindowModels.get(i).getType());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (ParamsUtils.allTipWindowModels.get(i).getType() == TipWindowModel.UPDATEWINDOW) {
                    Intent intent = new Intent(BaseActivity.this, TipWindowActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the update notice carries a url.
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
                    Intent intent = new Intent(BaseActivity.this, TipWindowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("message", ParamsUtils.allTipWindowModels.get(i).getMessage());
                    bundle.putBoolean("canCancel", true);
                    bundle.putString("pos", "同意");
                    bundle.putString("neg", "忽略");
                    bundle.putString("title", "加入家庭群组");
                    // Only the family-join notice carries extra, passed through as it is.
                    bundle.putString("extra", ParamsUtils.allTipWindowModels.get(i).getExtra());
                    bundle.putInt("type", ParamsUtils.allTipWindowModels.get(i).getType());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            // The list is cleared once after the loop, so each queued notice is replayed only
            // once, by the first resumed screen that allows tip windows.
            ParamsUtils.allTipWindowModels.clear();
        }


        // Registering here and unregistering in onPause limits delivery to the foreground screen.
        // EventBus rejects a second registration of the same subscriber, so the two calls must
        // stay paired.
        EventBus.getDefault().register(this);
        // The activity title serves as the page name, and onPause ends the page with the same
        // title, so the title should not change while the screen is resumed.
        MobclickAgent.onPageStart(this.getTitle().toString());
        MobclickAgent.onResume(this);
    }


    /**
     * 处理即时消息的响应。不能显示弹窗时先暂存。
     */
    public void onEventMainThread(TipWindowModel info) {
        // The list is static, so a notice queued here is shown by whichever screen with the flag
        // true resumes next.
        if (!isShowTipWindow) {
            ParamsUtils.allTipWindowModels.add(info);
        } else {
            // This uses the same extras mapping as the replay in onResume, with two differences:
            // NORMALWINDOW is handled, and the logout notice uses a different fixed message.
            if (info.getType() == TipWindowModel.UPDATEWINDOW) {
                Intent intent = new Intent(BaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", info.getUrl());
                bundle.putString("message", info.getMessage());
                bundle.putBoolean("canCancel", true);
                bundle.putString("pos", "确定");
                bundle.putString("neg", "取消");
                bundle.putString("title", "升级提醒");
                bundle.putInt("type", info.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (info.getType() == TipWindowModel.LOGINOUTWINDOW) {
                Intent intent = new Intent(BaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("message", "您的账号已在其他地方登陆，请确认账号安全");
                bundle.putBoolean("canCancel", false);
                bundle.putString("pos", "知道了");
                bundle.putString("title", "下线通知");
                bundle.putInt("type", info.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (info.getType() == TipWindowModel.DEVICEOUTWINDOW) {
                Intent intent = new Intent(BaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("message", info.getMessage());
                bundle.putBoolean("canCancel", false);
                bundle.putString("pos", "确定");
                bundle.putString("title", "消息提醒");
                bundle.putInt("type", info.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (info.getType() == TipWindowModel.NEWFAMILYWINDOW) {
                Intent intent = new Intent(BaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("message", info.getMessage());
                bundle.putBoolean("canCancel", true);
                bundle.putString("pos", "同意");
                bundle.putString("neg", "忽略");
                bundle.putString("title", "加入家庭群组");
                bundle.putString("extra", info.getExtra());
                bundle.putInt("type", info.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (info.getType() == TipWindowModel.NORMALWINDOW) {
                Intent intent = new Intent(BaseActivity.this, TipWindowActivity.class);
                Bundle bundle = new Bundle();
                // For a normal notice, the title comes from the model's extra rather than a fixed
                // string.
                bundle.putString("title", info.getExtra());
                bundle.putString("message", info.getMessage());
                bundle.putBoolean("canCancel", true);
                bundle.putString("pos", "确定");
                bundle.putInt("type", info.getType());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverses the registration made in onResume, so notices that arrive while the screen is
        // paused are not delivered here.
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd(this.getTitle().toString());
        MobclickAgent.onPause(this);
    }

    /**
     * 展示转动条。
     */
    public void showDialog(String message) {
        // Closes any current dialog before the reference is replaced, so the earlier dialog does
        // not stay on screen without a handle.
        dismissDialog();
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // If the activity is finishing, the dialog is built but not shown, so no window is
        // attached to a screen that is closing.
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 展示进度条。
     */
    public void showDialogWithPercent(String message) {
        // Replaces the dialog reference. The bar runs from 0 to 100, and callers advance it
        // through the public dialog field.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(message);
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        // This sets the progress back to 0: with progress at 0, it adds 0.
        dialog.incrementProgressBy(-dialog.getProgress());
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 提醒框隐藏
     */
    public void dismissDialog() {
        // The reference is kept after dismiss, so callers use isShowDialog, not a null check, to
        // learn whether a dialog is visible.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 判断提醒框是否正在显示
     */
    public boolean isShowDialog() {
        // True only when a dialog exists and is still on screen.
        boolean res = false;
        if (dialog != null && dialog.isShowing()) {
            res = true;
        }
        return res;
    }

    public boolean isShowTipWindow() {
        return isShowTipWindow;
    }

    /**
     * Setting this to false makes new notices queue instead of showing; setting it before onResume
     * also stops the queue from being replayed on this screen.
     */
    public void setShowTipWindow(boolean showTipWindow) {
        isShowTipWindow = showTipWindow;
    }


}
