/*
 * Shows a device's profile (avatar, nickname, gender, birthday, height and weight) and lets the
 * user edit each field. onCreate reads the device id, wires the views and posts a detail request
 * whose response fills the labels. Nickname, gender, height and weight are edited in separate
 * activities started for result, and onActivityResult copies each returned string into its label
 * without reloading. The birthday comes from a date picker callback and is posted directly. The
 * avatar goes through a chooser dialog, then the camera or the gallery, then cropping, then
 * upload. The toolbar up button, back press and the swipe-back listener each return the launch
 * intent with RESULT_OK.
 */
package cn.lorvinia.watch.activity.babycenter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.base.BaseActivity;
import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.images.CameraActivity;
import cn.lorvinia.watch.images.CropActivity;
import cn.lorvinia.watch.model.SettingProfileModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import net.renvifen.waawor.android.widget.CustomDatePicker;
import net.renvifen.waawor.android.widget.PictureChooserDialog;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingProfileActivity extends BaseActivity implements View.OnClickListener,
        net.renvifen.waawor.android.widget.CustomDatePicker.DateChangeCallBack {

    /**
     * Holds the parsed detail response; it is null until loading succeeds and also stays null when
     * parsing fails.
     */
    SettingProfileModel currentModel = null;
    /**
     * Set from the "deviceId" extra; sent as "id" in every request and passed on to each child
     * editor.
     */
    String deviceId = "";
    /**
     * Path of the cropped image most recently uploaded; an empty value means none, which onDestroy
     * checks before deleting a file.
     */
    String lastAvatar = "";

    public final static String LABEL_BABY_ITEM = "baby_item_info";
    public final static String LABEL_TYPE = "type";
    public final static int LABEL_TYPE_EDIT = 2;
    public final static int LABEL_TYPE_NEW = 1;

    private RelativeLayout mContainerAvatar;
    private ImageView mAvatar;
    private RelativeLayout mContainerNickName;
    private TextView mName;
    private RelativeLayout mContainerGender;
    private TextView mGender;
    private RelativeLayout mContainerBirthday;
    private TextView mBirth;
    private RelativeLayout mContainerHeight;
    private TextView mHeight;
    private RelativeLayout mContainerWeight;
    private TextView mWeight;

    @Override
    public int initContentView() {
        return R.layout.activity_setting_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(true);
        // On swipe-back, sets RESULT_OK with the original intent so the caller treats a swipe like
        // a back press.
        getSwipeBackLayout().setOnFinishListener(new SwipeBackLayout.OnFinishListener() {
            @Override
            public void finish() {
                setResult(RESULT_OK,getIntent());
            }
        });
        toolbar_layout = (Toolbar) findViewById(R.id.toolbar_layout);

        toolbar_layout.setTitle("宝贝信息");
        toolbar_layout.setTitleTextColor(Color.WHITE);
        toolbar_layout.setNavigationIcon(R.drawable.ic_action_previous_item);
        toolbar_layout.setBackgroundResource(R.drawable.color_top_bar_bg);
        setSupportActionBar(toolbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_layout.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK,getIntent());
                finish();
            }
        });
        // Read before the detail request, because requestDeviceInfomation sends it as "id".
        deviceId = getIntent().getStringExtra("deviceId");
        initViews();
        // Runs after initViews so the success callback has views to fill.
        requestDeviceInfomation();
    }

    private void initViews(){
        mGender = (TextView)findViewById(R.id.gender);
        mHeight = (TextView)findViewById(R.id.height);
        mWeight = (TextView)findViewById(R.id.weight);
        mBirth = (TextView)findViewById(R.id.birth);
        mAvatar = (ImageView)findViewById(R.id.setting_profile_avatar);
        mName = (TextView)findViewById(R.id.nick_name);
        mContainerAvatar = (RelativeLayout)findViewById(R.id.container_avatar);
        mContainerNickName = (RelativeLayout)findViewById(R.id.container_nickname);
        mContainerBirthday = (RelativeLayout)findViewById(R.id.container_birthday);
        mContainerGender = (RelativeLayout)findViewById(R.id.container_gender);
        mContainerHeight = (RelativeLayout)findViewById(R.id.container_height);
        mContainerWeight = (RelativeLayout)findViewById(R.id.container_weight);
        // Each label and its row container share this listener, and onClick groups their ids, so
        // tapping either one does the same thing.
        mGender.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mName.setOnClickListener(this);
        mHeight.setOnClickListener(this);
        mWeight.setOnClickListener(this);
        mBirth.setOnClickListener(this);
        mContainerAvatar.setOnClickListener(this);
        mContainerNickName.setOnClickListener(this);
        mContainerBirthday.setOnClickListener(this);
        mContainerGender.setOnClickListener(this);
        mContainerHeight.setOnClickListener(this);
        mContainerWeight.setOnClickListener(this);
    }

    private void requestDeviceInfomation(){
        HashMap<String,String> params = new HashMap<>();
        params.put("id",deviceId);
        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_DETAIL, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在加载宝贝信息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                // A null model means the response could not be parsed into a profile.
                currentModel = JsonParse.getSettingProfileModel(response);
                if(currentModel == null){
                    CommonUtils.showToast(SettingProfileActivity.this,"信息获取失败，请重试",R.color.lorvinia_black_alert);
                }else {
                    ImageLoader.getInstance().displayImage(currentModel.getFace(),mAvatar);
                    mName.setText(currentModel.getNick());
                    // Empty strings and zero numbers show "--"; for example, height 0 shows "--"
                    // and height 95 shows "95". That placeholder text is later passed to the
                    // editors as the current value.
                    mGender.setText(currentModel.getGender().equals("")?"--":currentModel.getGender());
                    mHeight.setText(currentModel.getHeight() == 0?"--":currentModel.getHeight() + "");
                    mWeight.setText(currentModel.getWeight() == 0?"--":currentModel.getWeight() + "");
                    mBirth.setText(currentModel.getBirthday().equals("")?"--": currentModel.getBirthday());
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(SettingProfileActivity.this,ParamsUtils.errorNetWork,R.color.lorvinia_black_alert);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.container_avatar:
            case R.id.setting_profile_avatar:
                Intent dialogIntent = new Intent();
                dialogIntent.setClass(this,PictureChooserDialog.class);
                // Request code 1000 marks the chooser dialog; onActivityResult reads its "type"
                // extra to pick camera or gallery.
                startActivityForResult(dialogIntent,1000);
                break;
            case R.id.container_nickname:
            case R.id.nick_name:
                updateNickName();
                break;
            case R.id.container_birthday:
            case R.id.birth:
                // This activity is the picker's DateChangeCallBack, so the chosen date arrives in
                // nowDate.
                CustomDatePicker customDatePicker = new CustomDatePicker(this);
                customDatePicker.createCustomDatePicker(CustomDatePicker.CustomPicker.Date,this);
                break;
            case R.id.container_gender:
            case R.id.gender:
                updateGender();
                break;
            case R.id.container_height:
            case R.id.height:
                updateHeight();
                break;
            case R.id.container_weight:
            case R.id.weight:
                updateWeight();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so data is only read after RESULT_OK.
        if(resultCode == RESULT_OK){
            if(requestCode == 1000){
                // The default of -3 matches neither chooser type, so a missing extra does nothing.
                int type = data.getIntExtra("type",-3);
                if(type == PictureChooserDialog.TYPE_CAMERA){
                    takePicture();
                }else if(type == PictureChooserDialog.TYPE_GALLERY){
                    chooseImage();
                }
            }else if(requestCode == ParamsUtils.UPDATE_NICK_NAME_REQUEST_CODE){
                String nickName = data.getStringExtra("nickName");
                mName.setText(nickName);
            }else if(requestCode == ParamsUtils.UPDATE_GENDER_REQUEST_CODE){
                String gender = data.getStringExtra("gender");
                mGender.setText(gender);
            }else if(requestCode == ParamsUtils.UPDATE_HEIGHT_REQUEST_CODE){
                String height = data.getStringExtra("height");
                mHeight.setText(height);
            }else if(requestCode == ParamsUtils.UPDATE_WEIGHT_REQUEST_CODE){
                String weight = data.getStringExtra("weight");
                mWeight.setText(weight);
            }else if(requestCode == ParamsUtils.takecamera_result){
                // The camera screen returns the photo's path under "path", which goes straight to
                // cropping.
                cropImage(data.getExtras().getString("path"));
            }else if(requestCode == ParamsUtils.choicePic_result) {
                Uri uri = data.getData();
                String filePath;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    filePath = CommonUtils.getPath(uri,this);
                }else {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cs = managedQuery(uri,projection,null,null,null);
                    int columnNumber = cs.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cs.moveToFirst();
                    filePath = cs.getString(columnNumber);
                    filePath = filePath.replaceAll("file:///", "/");
                }

                // Scaling runs on a new thread and the result comes back on the main thread for
                // the toast or the crop start. An empty result string means the picture was too
                // small.
                Observable.just(filePath)
                        .map(new Func1<String, String>() {
                            @Override
                            public String call(String s) {
                                return CommonUtils.getScalePicturePathName(s);
                            }
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                if (s.equals("")) {
                                    CommonUtils.showToast(SettingProfileActivity.this,"图片过小，请重新选择",R.color.lorvinia_black_alert);
                                } else {
                                        cropImage(s);
                                }
                            }
                        });
            }else if(requestCode == ParamsUtils.crop_result){
                // The cropped file's path comes back under "path" and is uploaded.
                updateAvatar(data.getExtras().getString("path"));
            }
        }
    }

    private void cropImage(String path){
        // CropActivity receives the source path in a "path" bundle entry and answers with
        // crop_result.
        Intent intent = new Intent(SettingProfileActivity.this, CropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("path",path);
        intent.putExtras(bundle);
        startActivityForResult(intent,ParamsUtils.crop_result);
    }

    private void takePicture(){
        Intent intent = new Intent();
        intent.setClass(this,CameraActivity.class);
        startActivityForResult(intent,ParamsUtils.takecamera_result);
    }

    private void chooseImage(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent,ParamsUtils.choicePic_result);
    }

    private void updateAvatar(final String path){
        // The local file is shown at once, before the upload, so the avatar image changes even if
        // the upload later fails.
        ImageLoader.getInstance().displayImage("file://" + path, mAvatar);
        lastAvatar = path;
        // The uploaded file is the one named by getScalePicturePathName for the cropped path, sent
        // in the form field "path".
        File avatarFile = new File(CommonUtils.getScalePicturePathName(path));
        HashMap<String,String> params = new HashMap<>();
        params.put("id",deviceId);
        helper.uploadFile("path",avatarFile,Base.SERVER_URL + Base.DEVICE_UPDATE,params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在更新宝贝信息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                // Any result other than 1 counts as failure, and the stored avatar is left as it
                // was.
                if(JsonParse.getResult(response) != 1){
                    CommonUtils.showToast(SettingProfileActivity.this,"更新宝贝信息失败，请重新再试",R.color.lorvinia_black_alert);
                    return;
                }
                // For the current device only, the whole response is stored through
                // ParamsUtils.setAvatar.
                if(getIntent().getBooleanExtra("isCurrentDevice",false)){
                    ParamsUtils.setAvatar(SettingProfileActivity.this,response);
                }
                CommonUtils.showToast(SettingProfileActivity.this,"更新宝贝头像成功",R.color.lorvinia_black_alert);
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(SettingProfileActivity.this,ParamsUtils.errorNetWork,R.color.lorvinia_black_alert);
            }
        });
    }

    private void updateNickName(){
        // Sends the trimmed nickname label and the current-device flag; the editor answers with
        // "nickName".
        Intent nickNameIntent = new Intent();
        nickNameIntent.setClass(this,SettingNickNameUpdateActivity.class);
        nickNameIntent.putExtra("deviceId",deviceId);
        nickNameIntent.putExtra("nickname",mName.getText().toString().trim());
        nickNameIntent.putExtra("isCurrentDevice",getIntent().getBooleanExtra("isCurrentDevice",false));
        startActivityForResult(nickNameIntent,ParamsUtils.UPDATE_NICK_NAME_REQUEST_CODE);
    }

    private void updateGender(){
        Intent genderIntent = new Intent();
        genderIntent.setClass(this,SettingGenderUpdateActivity.class);
        genderIntent.putExtra("deviceId",deviceId);
        // The gender label is passed untrimmed and may be the "--" placeholder.
        genderIntent.putExtra("gender",mGender.getText().toString());
        startActivityForResult(genderIntent,ParamsUtils.UPDATE_GENDER_REQUEST_CODE);
    }

    /**
     * Posts the birthday string built by nowDate; the label changes only when the result is 1.
     */
    private void updateBirth(final String birth){
        HashMap<String,String> params = new HashMap<>();
        params.put("id",deviceId);
        params.put("birthday",birth);
        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_UPDATE, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在更新宝贝信息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.getInt("result") == 1){
                        mBirth.setText(birth);
                        CommonUtils.showToast(SettingProfileActivity.this,"更新宝贝生日成功",R.color.lorvinia_black_alert);
                    }else if(json.getInt("result") == 0){
                        // Result 0 shows a failure toast; any other value besides 1 shows nothing.
                        CommonUtils.showToast(SettingProfileActivity.this,"更新宝贝信息失败，请重新再试",R.color.lorvinia_black_alert);
                    }
                } catch (JSONException e) {
                    // A response without a numeric "result" shows the same failure toast.
                    e.printStackTrace();
                    CommonUtils.showToast(SettingProfileActivity.this,"更新宝贝信息失败，请重新再试",R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(SettingProfileActivity.this,ParamsUtils.errorNetWork,R.color.lorvinia_black_alert);
            }
        });
    }

    private void updateHeight(){
        // The height and weight editors receive the current label text and answer under their
        // matching request codes.
        Intent intent = new Intent();
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("height",mHeight.getText().toString().trim());
        intent.setClass(this,SettingHeightUpdateActivity.class);
        startActivityForResult(intent,ParamsUtils.UPDATE_HEIGHT_REQUEST_CODE);
    }

    private void updateWeight(){
        Intent intent = new Intent();
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("weight",mWeight.getText().toString().trim());
        intent.setClass(this,SettingWeightUpdateActivity.class);
        startActivityForResult(intent,ParamsUtils.UPDATE_WEIGHT_REQUEST_CODE);
    }

    @Override
    public void nowDate(int year, int month, int day, int hour, int minutes) {
        // The date has no zero padding; for example, year 2015, month 3, day 7 gives "2015-3-7".
        // The month is used as the picker reports it, and the hour and minutes are dropped.
        String date = year + "-" + month + "-" + day;
        updateBirth(date);
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK with the launch intent before finishing, as the other exit paths do.
        setResult(RESULT_OK,getIntent());
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only if an avatar was uploaded during this session: it resets the image view, then
        // deletes the cropped file at lastAvatar.
        if(!lastAvatar.equals("")){
            mAvatar.setImageResource(R.drawable.ic_bg_avatar);
            new File(lastAvatar).delete();
        }
    }
}
