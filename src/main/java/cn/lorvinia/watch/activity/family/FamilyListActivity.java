package cn.lorvinia.watch.activity.family;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.adapter.FamilyListAdapter;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.FamilyModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 当前手表的家庭群组：成员列表（主账号由适配器标出），待审核的申请（state 为 1）带“同意”按钮，
 * 按钮通过适配器调用 agreeJoin(uid)。点击成员打开 FamilyDetailActivity，返回 RESULT_OK 时重新加载。
 */
public class FamilyListActivity extends BaseActivity {
    ListView familylist_listview = null;

    FamilyListAdapter adapter = null;
    ArrayList<FamilyModel> models = null;

    @Override
    public int initContentView() {
        return R.layout.activity_familylist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("家庭群组");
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
        models = new ArrayList<FamilyModel>();
        init();
        getFamilys();
    }

    private void init() {
        familylist_listview = (ListView) findViewById(R.id.familylist_listview);
        // 适配器把自己的 Context 强转为 FamilyListActivity 来调用 agreeJoin，所以这里必须传 this
        adapter = new FamilyListAdapter(FamilyListActivity.this, models);
        familylist_listview.setAdapter(adapter);
        familylist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FamilyModel model = models.get(position);
                Intent intent = new Intent(FamilyListActivity.this, FamilyDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("avatar", model.getFace());
                bundle.putString("callname", model.getCallname());
                bundle.putString("uid", model.getUid());
                intent.putExtras(bundle);
                startActivityForResult(intent, ParamsUtils.editor_comp);
            }
        });
    }

    private void getFamilys() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(FamilyListActivity.this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.getFamilys, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在加载家庭成员，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                if (JsonParse.getResult(response) == 1) {
                    models.clear();
                    models.addAll(JsonParse.getFamilyModels(response));
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtils.showToast(FamilyListActivity.this, "加载家庭成员失败，请重新再试", R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(FamilyListActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * 同意 uid 加入当前手表的家庭群组（bangDevice，action 2 同意 / 3 拒绝，与 TipWindowActivity 相同），
     * 成功后重新加载列表。由 FamilyListAdapter 的“同意”按钮调用。
     */
    public void agreeJoin(String uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "2");
        params.put("uid", uid);
        params.put("sid", ParamsUtils.getDevice(FamilyListActivity.this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.bangDevice, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在执行，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                if (JsonParse.getResult(response) == 1) {
                    CommonUtils.showToast(FamilyListActivity.this, "已同意加入家庭群组", R.color.lorvinia_black_alert);
                    getFamilys();
                } else {
                    CommonUtils.showToast(FamilyListActivity.this, JsonParse.getDataMessage(response), R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(FamilyListActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ParamsUtils.editor_comp && resultCode == RESULT_OK) {
            getFamilys();
        }
    }
}
