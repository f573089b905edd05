package cn.lorvinia.watch.activity.call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.adapter.EmapCallContactAdapter;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.EmapCallContactModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手表的亲情号码：列出手表可以拨打的号码，添加（称呼和号码）和删除。
 * 家庭成员的号码（subAccount 为 1）由家庭群组决定，这里不能修改。
 */
public class EmapCallContactActivity extends BaseActivity {
    ListView emapcallcontact_listview = null;
    TextView emapcallcontact_empty = null;

    EmapCallContactAdapter adapter = null;
    ArrayList<EmapCallContactModel> models = null;

    @Override
    public int initContentView() {
        return R.layout.activity_emapcallcontact;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("亲情号码");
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
        models = new ArrayList<EmapCallContactModel>();
        init();
        getWatchContacts();
    }

    private void init() {
        emapcallcontact_empty = (TextView) findViewById(R.id.emapcallcontact_empty);
        emapcallcontact_listview = (ListView) findViewById(R.id.emapcallcontact_listview);
        adapter = new EmapCallContactAdapter(this, models);
        emapcallcontact_listview.setAdapter(adapter);
        emapcallcontact_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 家庭成员的号码不能修改
                if (models.get(position).getSubAccount() == 1) {
                    return;
                }
                final EmapCallContactModel model = models.get(position);
                new AlertDialog.Builder(EmapCallContactActivity.this).setTitle("提示")
                        .setMessage("确认删除亲情号码 " + model.getMobile() + " ?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeWatchContact(model);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false).show();
            }
        });
    }

    private void getWatchContacts() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(EmapCallContactActivity.this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.getWatchContacts, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在加载亲情号码，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                if (JsonParse.getResult(response) == 1) {
                    models.clear();
                    models.addAll(JsonParse.getWatchContacts(response));
                    adapter.notifyDataSetChanged();
                    if (models.size() > 0) {
                        emapcallcontact_listview.setVisibility(View.VISIBLE);
                        emapcallcontact_empty.setVisibility(View.GONE);
                    } else {
                        emapcallcontact_listview.setVisibility(View.GONE);
                        emapcallcontact_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonUtils.showToast(EmapCallContactActivity.this, "加载亲情号码失败，请重新再试", R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(EmapCallContactActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * 填写称呼和号码的小表单，两项都填了才提交。
     */
    private void showAddDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_emapcallcontact_add, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.emapcallcontact_add_name);
        final EditText mobileEdit = (EditText) view.findViewById(R.id.emapcallcontact_add_mobile);
        new AlertDialog.Builder(this).setTitle("添加亲情号码").setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        String mobile = mobileEdit.getText().toString().trim();
                        if (name.equals("") || mobile.equals("")) {
                            CommonUtils.showToast(EmapCallContactActivity.this, "请填写联系人称呼和手机号码", R.color.lorvinia_black_alert);
                        } else {
                            addWatchContact(name, mobile);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void addWatchContact(String name, String mobile) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(EmapCallContactActivity.this).getSid());
        params.put("callName", name);
        params.put("mobile", mobile);
        change(Base.SERVER_URL + Base.addWatchContacts, params, "正在添加亲情号码，请稍后");
    }

    private void removeWatchContact(EmapCallContactModel model) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(EmapCallContactActivity.this).getSid());
        params.put("mobile", model.getMobile());
        change(Base.SERVER_URL + Base.removeWatchContacts, params, "正在删除亲情号码，请稍后");
    }

    private void change(String url, HashMap<String, String> params, final String message) {
        helper.commonPostRequest(url, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog(message);
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                if (JsonParse.getResult(response) == 1) {
                    getWatchContacts();
                } else {
                    CommonUtils.showToast(EmapCallContactActivity.this, JsonParse.getDataMessage(response), R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(EmapCallContactActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_emapcallcontact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_emapcallcontact_add) {
            showAddDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
