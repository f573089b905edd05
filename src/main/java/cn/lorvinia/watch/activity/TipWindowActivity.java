package cn.lorvinia.watch.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.TipWindowModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import net.renvifen.waawor.android.widget.UpdateNotificationManager;

import java.io.File;
import java.util.HashMap;

/**
 * 弹窗提示（对话框样式）
 * 	 extras：title、message（可含&lt;br/&gt;）、pos、neg、canCancel、type、url、extra
 */
public class TipWindowActivity extends AppCompatActivity {

    /** 升级下载的通知id */
    public static final int UPDATE_NOTIFICATION_ID = 100;

    TextView tipwindow_title = null;
    TextView tipwindow_message = null;
    Button tipwindow_pos = null;
    Button tipwindow_neg = null;

    OKHttpHelper helper = null;
    ProgressDialog dialog = null;

    int type = 0;
    boolean canCancel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipwindow);
        setFinishOnTouchOutside(false);
        helper = new OKHttpHelper();

        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type");
        canCancel = bundle.getBoolean("canCancel", true);

        tipwindow_title = (TextView) findViewById(R.id.tipwindow_title);
        tipwindow_message = (TextView) findViewById(R.id.tipwindow_message);
        tipwindow_pos = (Button) findViewById(R.id.tipwindow_pos);
        tipwindow_neg = (Button) findViewById(R.id.tipwindow_neg);

        String title = bundle.getString("title");
        tipwindow_title.setText(title == null ? "" : title);
        String message = bundle.getString("message");
        tipwindow_message.setText(message == null ? "" : Html.fromHtml(message));

        String pos = bundle.getString("pos");
        tipwindow_pos.setText(pos == null ? "确定" : pos);
        tipwindow_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPosClick();
            }
        });

        String neg = bundle.getString("neg");
        if (neg == null) {
            tipwindow_neg.setVisibility(View.GONE);
        } else {
            tipwindow_neg.setText(neg);
            tipwindow_neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNegClick();
                }
            });
        }
    }

    private void onPosClick() {
        if (type == TipWindowModel.NAVWINDOW) {
            // 精准模式
            setNavMode("1");
        } else if (type == TipWindowModel.NEWFAMILYWINDOW) {
            // 同意加入
            joinFamily("2");
        } else if (type == TipWindowModel.LOGINOUTWINDOW) {
            loginOut();
        } else if (type == TipWindowModel.UPDATEWINDOW) {
            downloadUpdate(getIntent().getExtras().getString("url"));
            finish();
        } else {
            // DEVICEOUTWINDOW、NORMALWINDOW 只是提示
            finish();
        }
    }

    private void onNegClick() {
        if (type == TipWindowModel.NAVWINDOW) {
            // 省电模式
            setNavMode("2");
        } else if (type == TipWindowModel.NEWFAMILYWINDOW) {
            // 忽略（拒绝）
            joinFamily("3");
        } else {
            finish();
        }
    }

    /**
     * 定位模式：1精准模式，2省电模式
     */
    private void setNavMode(String pos) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(this).getSid());
        params.put("pos", pos);
        helper.commonPostRequest(Base.SERVER_URL + Base.SETTING_ADD_URL, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在设置定位模式");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                if (JsonParse.getResult(response) == 1) {
                    ParamsUtils.saveNavMode(TipWindowActivity.this);
                    CommonUtils.showToast(TipWindowActivity.this, "设置成功", R.color.lorvinia_black_alert);
                    finish();
                } else {
                    CommonUtils.showToast(TipWindowActivity.this, "设置失败，请重试", R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(TipWindowActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * 处理加入家庭的申请：action 2同意，3拒绝；extra为"uid&sid"
     */
    private void joinFamily(final String action) {
        String extra = getIntent().getExtras().getString("extra");
        String[] values = extra.split("&");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("uid", values[0]);
        params.put("sid", values[1]);
        helper.commonPostRequest(Base.SERVER_URL + Base.bangDevice, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在提交，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                if (JsonParse.getResult(response) == 1) {
                    CommonUtils.showToast(TipWindowActivity.this, action.equals("2") ? "已同意加入家庭群组" : "已忽略该申请", R.color.lorvinia_black_alert);
                    finish();
                } else {
                    CommonUtils.showToast(TipWindowActivity.this, "操作失败，请重试", R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(TipWindowActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * 下线：清除登录信息，回到登录页
     */
    private void loginOut() {
        ParamsUtils.clearAll(this, true);
        Intent intent = new Intent(this, IndexActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "loginout");
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 下载新版本，通知栏显示进度，完成后安装
     */
    private void downloadUpdate(String url) {
        final Context context = getApplicationContext();
        final UpdateNotificationManager manager = UpdateNotificationManager.getNotificationCenter(context);
        manager.createNewNotification(context, UPDATE_NOTIFICATION_ID);
        new OKHttpHelper().downloadFile(url, ParamsUtils.fileCacheDir, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String path) {
                manager.cancelNotification(context, UPDATE_NOTIFICATION_ID);
                manager.showEndNotification(context, UPDATE_NOTIFICATION_ID);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onError() {
                manager.cancelNotification(context, UPDATE_NOTIFICATION_ID);
                CommonUtils.showToast(context, "新版本下载失败", R.color.lorvinia_black_alert);
            }
        }, new OKHttpHelper.DownloadListener() {
            @Override
            public void onProgress(int percent) {
                manager.updateNotification(context, UPDATE_NOTIFICATION_ID, percent);
            }
        });
    }

    private void showDialog(String message) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (canCancel) {
            super.onBackPressed();
        }
    }
}
