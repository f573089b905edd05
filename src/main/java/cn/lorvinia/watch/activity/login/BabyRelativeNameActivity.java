/*
 * Lets the user pick or type their relation to the baby, then submits it in one of two modes
 * chosen by the "usefor" extra. Five selectable labels are built into a grid. Choosing any label
 * but the last fills the hidden text field with it, while the last shows the field empty for free
 * entry. In "setCallName" mode the name is posted with uid and the screen moves on to
 * DeviceSIMAlertActivity. In "bangDevice" mode a binding request is posted and the parsed result
 * is returned to the caller through setResult.
 */
package cn.lorvinia.watch.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyRelativeNameActivity extends BaseActivity {
    EditText babyrelativename_edit = null;
    Button babyrelativename_commit = null;
    GridLayout babyrelativename_grid = null;

    /**
     * The last entry is treated as the free-text option by its index, relations.length - 1, so it
     * must stay last.
     */
    String[] relations = new String[]{"爸爸", "妈妈", "爷爷", "奶奶", "其他"};
    /**
     * Labels are added in relations order, so an index here matches the same index in relations.
     */
    ArrayList<TextView> textViews = null;

    @Override
    public int initContentView() {
        return R.layout.activity_babyrelativename;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("家庭称呼");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);

        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViews = new ArrayList<TextView>();
        init();
    }

    private void init() {
        babyrelativename_edit = (EditText) findViewById(R.id.babyrelativename_edit);
        babyrelativename_commit = (Button) findViewById(R.id.babyrelativename_commit);
        // The caller must pass "usefor"; with any other value the button keeps its layout text and
        // clicking it does nothing.
        if (getIntent().getExtras().getString("usefor").equals("setCallName"))
            babyrelativename_commit.setText("下一步");
        else if (getIntent().getExtras().getString("usefor").equals("bangDevice"))
            babyrelativename_commit.setText("申请进入");
        babyrelativename_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; setCallName adds a length limit, while
                // bangDevice sends the text as it is.
                if (babyrelativename_edit.getText().toString().trim().equals("")) {
                    CommonUtils.showToast(BabyRelativeNameActivity.this, "请填写您跟宝宝的亲属关系", R.color.lorvinia_black_alert);
                } else {
                    if (getIntent().getExtras().getString("usefor").equals("setCallName"))
                        setCallName();
                    else if (getIntent().getExtras().getString("usefor").equals("bangDevice"))
                        bangDevice();
                }
            }
        });
        babyrelativename_grid = (GridLayout) findViewById(R.id.babyrelativename_grid);
        // Screen width minus 16dp of padding on each side, split into three columns, minus 40px
        // for the 20px left and right margins. For example, a 1080px screen at density 3 gives
        // (1080 - 96) / 3 - 40 = 288px per label.
        int width = (CommonUtils.getScreenWidth(this) - 2 * CommonUtils.dip2px(this, 16)) / 3 - 40;
        for (int i = 0; i < relations.length; i++) {
            // Final copy of the loop index so each click listener knows which label it belongs to.
            final int pos_ = i;
            // Each label is wrapped in its own LinearLayout so the LinearLayout.LayoutParams
            // margins apply inside the grid.
            LinearLayout layout = new LinearLayout(this);
            final TextView textview = new TextView(this);
            textview.setText(relations[i]);
            textview.setTextSize(15);
            textview.setBackgroundResource(R.drawable.setting_account_famile_add_radiobutton_border);
            textview.setGravity(Gravity.CENTER);
            textview.setTextColor(getResources().getColor(R.color.lorvinia_gray));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, CommonUtils.dip2px(this, 40));
            params.leftMargin = 20;
            params.rightMargin = 20;
            params.topMargin = 20;
            params.bottomMargin = 20;
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting every label before highlighting the tapped one keeps exactly one
                    // label selected.
                    for (int j = 0; j < textViews.size(); j++) {
                        textViews.get(j).setTextColor(getResources().getColor(R.color.lorvinia_gray));
                        textViews.get(j).setBackgroundResource(R.drawable.setting_account_famile_add_radiobutton_border);
                    }
                    if (pos_ == (relations.length - 1)) {
                        babyrelativename_edit.setVisibility(View.VISIBLE);
                        // The free-text option clears the field so the user must type a relation
                        // before committing.
                        babyrelativename_edit.setText("");
                    } else {
                        babyrelativename_edit.setVisibility(View.GONE);
                        // The field is hidden but holds the label text, so the commit check passes
                        // without typing.
                        babyrelativename_edit.setText(relations[pos_]);
                    }
                    textViews.get(pos_).setTextColor(Color.WHITE);
                    textViews.get(pos_).setBackgroundResource(R.drawable.setting_account_famile_add_radiobutton_bluebg);
                }
            });
            layout.addView(textview, params);
            babyrelativename_grid.addView(layout);
            textViews.add(textview);
        }
    }

    /**
     * Requests binding to the device with the entered call name and returns the result to the caller
     */
    private void bangDevice() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The server receives action "1" together with uid, sid and the call name.
        params.put("action", "1");
        params.put("uid", getIntent().getExtras().getString("uid"));
        params.put("sid", getIntent().getExtras().getString("sid"));
        params.put("callName", babyrelativename_edit.getText().toString().trim());

        helper.commonPostRequest(Base.SERVER_URL + Base.bangDevice, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在执行，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String string) {
                dismissDialog();
                // A non-null parse of the reply means the binding succeeded; the model is put into
                // this activity's own starting intent and returned with RESULT_OK.
                if (JsonParse.getCheckDeviceResult(string) != null) {
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CheckDeviceModel", JsonParse.getCheckDeviceResult(string));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On failure the server's message from the reply is shown instead of a fixed
                    // text.
                    CommonUtils.showToast(BabyRelativeNameActivity.this, JsonParse.getDataMessage(string), R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(BabyRelativeNameActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * This method is use to set family relation of child
     */
    private void setCallName() {
        // Same limits as the baby nickname: not empty and at most 8 characters after trimming.
        if (babyrelativename_edit.getText().toString().trim().equals(""))
            CommonUtils.showToast(this, "用户昵称不能为空", R.color.lorvinia_black_alert);
        else if (babyrelativename_edit.getText().toString().trim().length() > 8)
            CommonUtils.showToast(this, "用户昵称过长，请重新输入", R.color.lorvinia_black_alert);
        else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", getIntent().getExtras().getString("uid"));
            params.put("callName", babyrelativename_edit.getText().toString().trim());
            helper.commonPostRequest(Base.SERVER_URL + Base.setCallName, params, new OKHttpHelper.StartListener() {
                @Override
                public void onStart() {
                    showDialog("正在执行，请稍后");
                }
            }, new OKHttpHelper.RequestListener() {
                @Override
                public void onSuccess(String string) {
                    dismissDialog();
                    // A result of 1 continues the registration flow to DeviceSIMAlertActivity with
                    // BIND_FROM_REGIST and closes this screen; any other value keeps the user here
                    // to retry.
                    if (JsonParse.getResult(string) == 1) {
                        Intent intent = new Intent(BabyRelativeNameActivity.this, DeviceSIMAlertActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("fromWhere", ParamsUtils.BIND_FROM_REGIST);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else
                        CommonUtils.showToast(BabyRelativeNameActivity.this, "设置昵称失败，请重试", R.color.lorvinia_black_alert);
                }

                @Override
                public void onError() {
                    dismissDialog();
                    CommonUtils.showToast(BabyRelativeNameActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                }
            });
        }
    }

    // The back key is disabled on this screen
    @Override
    public void onBackPressed() {
    }

}
