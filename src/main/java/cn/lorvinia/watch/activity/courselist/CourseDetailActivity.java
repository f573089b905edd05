/*
 * Edits one cell of a weekly timetable. The caller passes a cid, a course name and an index that
 * packs weekday and period. The screen shows the decoded slot, prefills the name, and lets the
 * user pick a preset subject or type one. Saving or deleting posts to the server through its own
 * OKHttpHelper. When the reply's result is 1, it returns the index, a state of "edit" or "delete"
 * and, for edits, the name and cid through setResult, then finishes. An empty cid marks a new
 * course: delete is hidden, and the save request sends sid, week and section instead of cid.
 */
package cn.lorvinia.watch.activity.courselist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import java.util.HashMap;

public class CourseDetailActivity extends Activity {
    EditText course_detail_name = null;
    Button course_detail_delete = null;
    Button course_detail_commit = null;
    TextView course_detail_title = null;
    Button
            course_detail_chinese = null,
            course_detail_math = null,
            course_detail_english = null,
            course_detail_gm = null,
            course_detail_history = null,
            course_detail_artist = null;
    /**
     * Empty means the slot has no course on the server yet. After a first successful save it is
     * set from the reply.
     */
    String cid = "";
    /**
     * Created in onCreate. As a plain Activity, this class manages its own helper, progress dialog
     * and dialog methods.
     */
    OKHttpHelper helper = null;
    /**
     * Holds the most recent dialog from showDialog; it is null until the first request starts.
     */
    ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursedetail);
        helper = new OKHttpHelper();
        // The launching intent must carry extras with a "cid" string, empty for a new course,
        // because init() calls cid.equals on it.
        cid = getIntent().getExtras().getString("cid");
        init();
    }

    private void init() {
        course_detail_chinese = (Button) findViewById(R.id.course_detail_chinese);
        // Each preset button replaces the name with a two-character subject and puts the cursor at
        // position 2, the end of that text. course_detail_name is assigned later in init(), which
        // works because these listeners run only on a click, after init() has returned.
        course_detail_chinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_detail_name.setText("语文");
                course_detail_name.requestFocus();
                course_detail_name.setSelection(2);
            }
        });
        course_detail_math = (Button) findViewById(R.id.course_detail_math);
        course_detail_math.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_detail_name.setText("数学");
                course_detail_name.requestFocus();
                course_detail_name.setSelection(2);
            }
        });
        course_detail_english = (Button) findViewById(R.id.course_detail_english);
        course_detail_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_detail_name.setText("英语");
                course_detail_name.requestFocus();
                course_detail_name.setSelection(2);
            }
        });
        course_detail_gm = (Button) findViewById(R.id.course_detail_gm);
        course_detail_gm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_detail_name.setText("体育");
                course_detail_name.requestFocus();
                course_detail_name.setSelection(2);
            }
        });
        course_detail_history = (Button) findViewById(R.id.course_detail_history);
        course_detail_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_detail_name.setText("历史");
                course_detail_name.requestFocus();
                course_detail_name.setSelection(2);
            }
        });
        course_detail_artist = (Button) findViewById(R.id.course_detail_artist);
        course_detail_artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                course_detail_name.setText("美术");
                course_detail_name.requestFocus();
                course_detail_name.setSelection(2);
            }
        });


        course_detail_title = (TextView) findViewById(R.id.course_detail_title);
        // index packs the weekday in the tens digit and the period in the units digit. For index
        // 23, 23/10+1 gives weekday 3 and 23%10+1 gives period 4, so the title is the day-3 label
        // followed by the period-4 label. Indices 0 to 69 map to weekdays 1 to 7; outside that
        // range the weekday switch hits default and adds nothing.
        int week = getIntent().getExtras().getInt("index") / 10 + 1;
        int section = getIntent().getExtras().getInt("index") % 10 + 1;
        String title = "";
        switch (week) {
            case 1:
                title += "星期一 ";
                break;
            case 2:
                title += "星期二 ";
                break;
            case 3:
                title += "星期三 ";
                break;
            case 4:
                title += "星期四 ";
                break;
            case 5:
                title += "星期五 ";
                break;
            case 6:
                title += "星期六 ";
                break;
            case 7:
                title += "星期日 ";
                break;
            default:
                break;
        }
        // For a non-negative index, section is index%10+1, which lies between 1 and 10. For
        // example, index 9 gives period 10.
        switch (section) {
            case 1:
                title += "第1节";
                break;
            case 2:
                title += "第2节";
                break;
            case 3:
                title += "第3节";
                break;
            case 4:
                title += "第4节";
                break;
            case 5:
                title += "第5节";
                break;
            case 6:
                title += "第6节";
                break;
            case 7:
                title += "第7节";
                break;
            case 8:
                title += "第8节";
                break;
            case 9:
                title += "第9节";
                break;
            case 10:
                title += "第10节";
                break;
            default:
                break;
        }

        course_detail_title.setText(title);
        course_detail_name = (EditText) findViewById(R.id.course_detail_name);
        // The "name" extra is required, because its length is used to put the cursor at the end of
        // the prefilled text.
        course_detail_name.setText(getIntent().getExtras().getString("name"));
        course_detail_name.requestFocus();
        course_detail_name.setSelection(getIntent().getExtras().getString("name").length());
        course_detail_delete = (Button) findViewById(R.id.course_detail_delete);
        course_detail_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCourse();
            }
        });
        course_detail_commit = (Button) findViewById(R.id.course_detail_commit);
        course_detail_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCourse();
            }
        });

        // With no cid there is nothing on the server to delete, so the delete button is removed
        // from the layout entirely.
        if (cid.equals("")) {
            course_detail_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Builds either an update request keyed by cid or a create request keyed by device sid, week
     * and section, using the same index decoding as init(). The course name is always the field's
     * current text.
     */
    private void saveCourse() {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseName", "" + course_detail_name.getText());
        // Branches on the intent's cid extra, not on the cid field.
        if (!getIntent().getExtras().getString("cid").equals("")) {
            params.put("cid", getIntent().getExtras().getString("cid"));
        } else {
            params.put("sid", ParamsUtils.getDevice(CourseDetailActivity.this).getSid());
            params.put("week", "" + (getIntent().getExtras().getInt("index") / 10 + 1));
            params.put("section", "" + (getIntent().getExtras().getInt("index") % 10 + 1));
        }
        helper.commonPostRequest(Base.SERVER_URL + Base.saveCourse, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(course_detail_name.getWindowToken(), 0);
                showDialog("正在新增课程");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                // The server's message is shown whatever the outcome. Only a result of 1 returns
                // data and closes the screen; any other value leaves the user here to try again.
                Toast.makeText(CourseDetailActivity.this, JsonParse.getDataMessage(response), Toast.LENGTH_LONG).show();
                if (JsonParse.getResult(response) == 1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", course_detail_name.getText().toString());
                    // For a new course the cid is taken from the reply, so the caller gets the
                    // server's id. For an existing course the original cid is passed back
                    // unchanged.
                    if (getIntent().getExtras().getString("cid").equals("")) {
                        bundle.putString("cid", JsonParse.getCid(response));
                        cid = JsonParse.getCid(response);
                    } else
                        bundle.putString("cid", getIntent().getExtras().getString("cid"));
                    bundle.putInt("index", getIntent().getExtras().getInt("index"));
                    // The state is "edit" both when a course is created and when it is updated.
                    bundle.putString("state", "edit");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError() {
                // On a network error the screen stays open with the entered name intact, so the
                // user can retry.
                Toast.makeText(CourseDetailActivity.this, ParamsUtils.errorNetWork, Toast.LENGTH_LONG).show();
                dismissDialog();
            }
        });
    }

    /**
     * Needs a non-empty cid. The delete button is hidden when cid is empty, so only existing
     * courses get here. The reply sends back just the index and state "delete".
     */
    private void delCourse() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cid", getIntent().getExtras().getString("cid"));
        helper.commonPostRequest(Base.SERVER_URL + Base.delCourse, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(course_detail_name.getWindowToken(), 0);
                showDialog("正在删除中");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                Toast.makeText(CourseDetailActivity.this, JsonParse.getDataMessage(response), Toast.LENGTH_LONG).show();
                if (JsonParse.getResult(response) == 1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", getIntent().getExtras().getInt("index"));
                    bundle.putString("state", "delete");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError() {
                Toast.makeText(CourseDetailActivity.this, ParamsUtils.errorNetWork, Toast.LENGTH_LONG).show();
                dismissDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.baby_center, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu's action_baby_new item saves the course exactly as the commit button does.
        if (id == R.id.action_baby_new) {
            saveCourse();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses the one before and creates a new ProgressDialog on every call that can't be
     * cancelled by the back key or an outside tap, and keeps it in dialog. It is not shown while
     * the activity is finishing, so no window is attached to a closing activity.
     */
    public void showDialog(String message) {
        dismissDialog();
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!this.isFinishing())
            dialog.show();
    }

    /**
     * The null check covers a dismiss that runs before any showDialog call.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
