package cn.lorvinia.watch.activity.family;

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

import java.util.ArrayList;

/**
 * 家庭称呼的选择。由 FamilyDetailActivity 以请求码 10031 打开，传入 "callname"；
 * 选一个称呼（爸爸/妈妈/爷爷/奶奶），或选“其他”后自己填写，确定后以 RESULT_OK 返回 "name"。
 * 称呼不能为空，最多 8 个字。
 */
public class FamilyRelationActivity extends BaseActivity {
    EditText familyrelation_edit = null;
    Button familyrelation_commit = null;
    GridLayout familyrelation_grid = null;

    String[] relations = new String[]{"爸爸", "妈妈", "爷爷", "奶奶", "其他"};
    ArrayList<TextView> textViews = null;

    @Override
    public int initContentView() {
        return R.layout.activity_familyrelation;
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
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
        familyrelation_edit = (EditText) findViewById(R.id.familyrelation_edit);
        familyrelation_commit = (Button) findViewById(R.id.familyrelation_commit);
        familyrelation_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = familyrelation_edit.getText().toString().trim();
                if (name.equals("")) {
                    CommonUtils.showToast(FamilyRelationActivity.this, "用户昵称不能为空", R.color.lorvinia_black_alert);
                } else if (name.length() > 8) {
                    CommonUtils.showToast(FamilyRelationActivity.this, "用户昵称过长，请重新输入", R.color.lorvinia_black_alert);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        familyrelation_grid = (GridLayout) findViewById(R.id.familyrelation_grid);
        int width = (CommonUtils.getScreenWidth(this) - 2 * CommonUtils.dip2px(this, 16)) / 3 - 40;
        for (int i = 0; i < relations.length; i++) {
            final int pos_ = i;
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
                    choice(pos_);
                    if (pos_ == (relations.length - 1)) {
                        familyrelation_edit.setVisibility(View.VISIBLE);
                        familyrelation_edit.setText("");
                    } else {
                        familyrelation_edit.setVisibility(View.GONE);
                        familyrelation_edit.setText(relations[pos_]);
                    }
                }
            });
            layout.addView(textview, params);
            familyrelation_grid.addView(layout);
            textViews.add(textview);
        }

        // 当前称呼：是预设的称呼就选中它，否则选中“其他”并填入文本框
        String callname = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("callname") != null) {
            callname = getIntent().getExtras().getString("callname");
        }
        if (!callname.equals("")) {
            int index = relations.length - 1;
            for (int i = 0; i < relations.length - 1; i++) {
                if (relations[i].equals(callname)) {
                    index = i;
                }
            }
            choice(index);
            familyrelation_edit.setVisibility(index == relations.length - 1 ? View.VISIBLE : View.GONE);
            familyrelation_edit.setText(callname);
            familyrelation_edit.setSelection(callname.length());
        }
    }

    /**
     * 高亮第 pos 个称呼
     */
    private void choice(int pos) {
        for (int j = 0; j < textViews.size(); j++) {
            textViews.get(j).setTextColor(getResources().getColor(R.color.lorvinia_gray));
            textViews.get(j).setBackgroundResource(R.drawable.setting_account_famile_add_radiobutton_border);
        }
        textViews.get(pos).setTextColor(Color.WHITE);
        textViews.get(pos).setBackgroundResource(R.drawable.setting_account_famile_add_radiobutton_bluebg);
    }
}
