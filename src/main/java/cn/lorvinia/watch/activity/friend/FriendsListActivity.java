package cn.lorvinia.watch.activity.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.adapter.FriendsListAdapter;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.model.FriendsModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.renvifen.waawor.android.widget.MyChoiceLodingDialog;

/**
 * 手表的好友列表（手表之间交的朋友）。点击一个好友可以修改它的昵称或删除它，之后重新加载；
 * 没有好友时显示空白图片。
 */
public class FriendsListActivity extends BaseActivity {
    ListView friendslist_listview = null;
    View friendslist_empty = null;

    FriendsListAdapter adapter = null;
    ArrayList<FriendsModel> models = null;

    @Override
    public int initContentView() {
        return R.layout.activity_friendslist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);
        toolbar_layout.setTitle("好友列表");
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
        models = new ArrayList<FriendsModel>();
        init();
        getFriendsList();
    }

    private void init() {
        friendslist_empty = findViewById(R.id.friendslist_empty);
        friendslist_listview = (ListView) findViewById(R.id.friendslist_listview);
        adapter = new FriendsListAdapter(this, models);
        friendslist_listview.setAdapter(adapter);
        friendslist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FriendsModel model = models.get(position);
                CommonUtils.showCustomAlertDialog(FriendsListActivity.this, new String[]{"修改好友昵称", "删除好友"},
                        new MyChoiceLodingDialog.OnDialogItemClickListener() {
                            @Override
                            public void click(int pos) {
                                if (pos == 0) {
                                    showNickDialog(model);
                                } else if (pos == 1) {
                                    new AlertDialog.Builder(FriendsListActivity.this).setTitle("提示")
                                            .setMessage("确认删除好友 " + model.getFnick() + " ?")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    friendDel(model);
                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).setCancelable(false).show();
                                }
                            }
                        });
            }
        });
    }

    private void getFriendsList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(FriendsListActivity.this).getSid());
        helper.commonPostRequest(Base.SERVER_URL + Base.friendList, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在加载好友列表，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                models.clear();
                models.addAll(JsonParse.getFriendsList(response));
                adapter.notifyDataSetChanged();
                if (models.size() > 0) {
                    friendslist_listview.setVisibility(View.VISIBLE);
                    friendslist_empty.setVisibility(View.GONE);
                } else {
                    friendslist_listview.setVisibility(View.GONE);
                    friendslist_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(FriendsListActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    private void showNickDialog(final FriendsModel model) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_friendsnick, null);
        final EditText nickEdit = (EditText) view.findViewById(R.id.friendsnick_edit);
        nickEdit.setText(model.getFnick());
        nickEdit.setSelection(nickEdit.getText().length());
        new AlertDialog.Builder(this).setTitle("修改好友昵称").setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nick = nickEdit.getText().toString().trim();
                        if (nick.equals("")) {
                            CommonUtils.showToast(FriendsListActivity.this, "好友昵称不能为空", R.color.lorvinia_black_alert);
                        } else {
                            friendMod(model, nick);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void friendMod(FriendsModel model, String nick) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(FriendsListActivity.this).getSid());
        params.put("fnum", model.getFnum());
        params.put("fnick", nick);
        change(Base.SERVER_URL + Base.friendMod, params, "正在修改好友昵称，请稍后");
    }

    private void friendDel(FriendsModel model) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", ParamsUtils.getDevice(FriendsListActivity.this).getSid());
        params.put("fnum", model.getFnum());
        change(Base.SERVER_URL + Base.friendDel, params, "正在删除好友，请稍后");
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
                    getFriendsList();
                } else {
                    CommonUtils.showToast(FriendsListActivity.this, JsonParse.getDataMessage(response), R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(FriendsListActivity.this, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }
}
