/*
 * Shows and edits a device's profile (avatar, nickname, gender, birthday, height and weight).
 * getInstance stores the device id and current-device flag as arguments, and onCreate reads them
 * back. On its first call, onCreateView inflates and wires the layout once and fetches the profile
 * to fill the fields. Tapping a value or its row opens an editor screen through the host
 * activity's startActivityForResult, so those results reach the activity rather than this
 * fragment. The public crop, camera, chooser and update methods carry out the follow-up steps when
 * they are called. Birthday and avatar changes are posted to the server here, while the other
 * update methods only change the displayed text.
 */
package cn.lorvinia.watch.fragment.babycenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.babycenter.SettingGenderUpdateActivity;
import cn.lorvinia.watch.activity.babycenter.SettingHeightUpdateActivity;
import cn.lorvinia.watch.activity.babycenter.SettingNickNameUpdateActivity;
import cn.lorvinia.watch.activity.babycenter.SettingWeightUpdateActivity;
import cn.lorvinia.watch.activity.base.BaseFragment;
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

import net.renvifen.waawor.android.widget.CustomDatePicker;
import net.renvifen.waawor.android.widget.PictureChooserDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoMyFragment extends BaseFragment implements View.OnClickListener, CustomDatePicker.DateChangeCallBack {
    public static final String LABEL_TYPE = "type";
    public static final String LABEL_BABY_ITEM = "baby_item_info";
    public static final int LABEL_TYPE_NEW = 0x1;
    public static final int LABEL_TYPE_EDIT = 0x2;
    private RelativeLayout mContainerAvatar;
    private RelativeLayout mContainerNickName;
    private RelativeLayout mContainerBirthday;
    private RelativeLayout mContainerGender;
    private RelativeLayout mContainerHeight;
    private RelativeLayout mContainerWeight;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mGender;
    private TextView mHeight;
    private TextView mWeight;
    private TextView mBirth;
    /**
     * Cached root view; it stays non-null after the first onCreateView, so inflation, wiring and
     * the profile request each happen once per fragment instance.
     */
    View view = null;
    String deviceId = "";
    boolean isCurrentDevice = false;
    SettingProfileModel currentModel = null;
    /**
     * Local path of the last picture passed to updateAvatar; an empty value means none was set,
     * and onDestroy relies on that.
     */
    String lastAvatar = "";
    OKHttpHelper helper = null;

    /**
     * The bundle keys "deviceId" and "isCurrentDevice" must match the ones onCreate reads.
     */
    public static PersonalInfoMyFragment getInstance(String deviceId, boolean isCurrentDevice) {
        PersonalInfoMyFragment fragment = new PersonalInfoMyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putBoolean("isCurrentDevice", isCurrentDevice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are only set by getInstance, so a fragment created any other way has no
        // bundle to read here.
        deviceId = getArguments().getString("deviceId");
        isCurrentDevice = getArguments().getBoolean("isCurrentDevice");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view and sends the profile request; later calls return
        // the same cached view.
        if (view == null) {
            helper = new OKHttpHelper();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_setting_profile,
                    container, false);
            init(view);
            requestDeviceInfomation();
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned for re-attachment.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void init(View view) {
        /**
         * Hide the toolbar
         */
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_layout);
        // The shared profile layout contains its own toolbar, which this fragment hides so that
        // only the field rows show.
        toolbar.setVisibility(View.GONE);
        /**
         * Text view and controls
         */
        mGender = (TextView) view.findViewById(R.id.gender);
        mHeight = (TextView) view.findViewById(R.id.height);
        mWeight = (TextView) view.findViewById(R.id.weight);
        mBirth = (TextView) view.findViewById(R.id.birth);
        mAvatar = (ImageView) view.findViewById(R.id.setting_profile_avatar);
        mName = (TextView) view.findViewById(R.id.nick_name);
        mContainerAvatar = (RelativeLayout) view.findViewById(R.id.container_avatar);
        mContainerNickName = (RelativeLayout) view.findViewById(R.id.container_nickname);
        mContainerBirthday = (RelativeLayout) view.findViewById(R.id.container_birthday);
        mContainerGender = (RelativeLayout) view.findViewById(R.id.container_gender);
        mContainerHeight = (RelativeLayout) view.findViewById(R.id.container_height);
        mContainerWeight = (RelativeLayout) view.findViewById(R.id.container_weight);
        /**
         * Click listener
         */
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

    private void requestDeviceInfomation() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        // No start listener is passed, so the initial load shows no progress dialog.
        helper.commonPostRequest(Base.SERVER_URL + Base.DEVICE_DETAIL, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                currentModel = JsonParse.getSettingProfileModel(response);
                // A null model means the response could not be parsed into a profile, and the
                // fields keep their layout defaults.
                if (currentModel == null) {
                    CommonUtils.showToast(getActivity(), "信息获取失败，请重试", R.color.lorvinia_black_alert);
                } else {
                    ImageLoader.getInstance().displayImage(currentModel.getFace(), mAvatar);
                    mName.setText(currentModel.getNick());
                    // Empty strings and zero numbers are shown as "--"; for example, height 0
                    // shows "--" and height 120 shows "120".
                    mGender.setText(currentModel.getGender().equals("") ? "--" : currentModel.getGender());
                    mHeight.setText(currentModel.getHeight() == 0 ? "--" : (currentModel.getHeight()) + "");
                    mWeight.setText(currentModel.getWeight() == 0 ? "--" : (currentModel.getWeight()) + "");
                    mBirth.setText(currentModel.getBirthday().equals("") ? "--" : currentModel.getBirthday());
                }
            }

            @Override
            public void onError() {
                CommonUtils.showToast(getActivity(), ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.height:
            case R.id.container_height:
                Intent intent_height = new Intent();
                intent_height.putExtra("deviceId", deviceId);
                // The editor receives the text as it is currently displayed, which may be the "--"
                // placeholder when no value is set.
                intent_height.putExtra("height", mHeight.getText().toString().trim());
                intent_height.setClass(getActivity(), SettingHeightUpdateActivity.class);
                getActivity().startActivityForResult(intent_height, ParamsUtils.UPDATE_HEIGHT_REQUEST_CODE);
                break;
            case R.id.container_avatar:
            case R.id.setting_profile_avatar:
                Intent dialogIntent = new Intent();
                dialogIntent.setClass(getActivity(), PictureChooserDialog.class);
                // Request code 1000 is routed to the host activity, like every other request
                // launched from this fragment.
                getActivity().startActivityForResult(dialogIntent, 1000);
                break;
            case R.id.container_nickname:
            case R.id.nick_name:
                Intent nickNameIntent = new Intent();
                nickNameIntent.setClass(getActivity(), SettingNickNameUpdateActivity.class);
                nickNameIntent.putExtra("deviceId", deviceId);
                nickNameIntent.putExtra("nickname", mName.getText().toString().trim());
                nickNameIntent.putExtra("isCurrentDevice", isCurrentDevice);
                getActivity().startActivityForResult(nickNameIntent, ParamsUtils.UPDATE_NICK_NAME_REQUEST_CODE);
                break;
            case R.id.container_gender:
            case R.id.gender:
                Intent genderIntent = new Intent();
                genderIntent.setClass(getActivity(), SettingGenderUpdateActivity.class);
                genderIntent.putExtra("deviceId", deviceId);
                genderIntent.putExtra("gender", mGender.getText().toString());
                getActivity().startActivityForResult(genderIntent, ParamsUtils.UPDATE_GENDER_REQUEST_CODE);
                break;
            case R.id.container_birthday:
            case R.id.birth:
                // The picker reports the chosen date back through nowDate on this fragment.
                CustomDatePicker customDatePicker = new CustomDatePicker(getActivity());
                customDatePicker.createCustomDatePicker(CustomDatePicker.CustomPicker.Date, this);
                break;
            case R.id.container_weight:
            case R.id.weight:
                Intent intent_weight = new Intent();
                intent_weight.putExtra("deviceId", deviceId);
                intent_weight.putExtra("weight", mWeight.getText().toString().trim());
                intent_weight.setClass(getActivity(), SettingWeightUpdateActivity.class);
                getActivity().startActivityForResult(intent_weight, ParamsUtils.UPDATE_WEIGHT_REQUEST_CODE);
                break;
        }
    }

    /**
     * Starts cropping of the image at the given path, and the result returns to the host activity
     * under ParamsUtils.crop_result.
     */
    public void cropImage(String path) {
        Intent intent = new Intent(getActivity(), CropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, ParamsUtils.crop_result);
    }

    /**
     * Opens the in-app camera screen, and the result returns to the host activity under
     * ParamsUtils.takecamera_result.
     */
    public void takePicture() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CameraActivity.class);
        getActivity().startActivityForResult(intent, ParamsUtils.takecamera_result);
    }

    public void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        getActivity().startActivityForResult(intent, ParamsUtils.choicePic_result);
    }

    /**
     * Shows the local picture at once and remembers it in lastAvatar. It then uploads the file
     * named by CommonUtils.getScalePicturePathName(path), under the form part "path" together with
     * the device id, and a progress dialog stays open until a reply or an error arrives.
     */
    public void updateAvatar(String path) {
        ImageLoader.getInstance().displayImage("file://" + path, mAvatar);
        lastAvatar = path;
        File avatarFile = new File(CommonUtils.getScalePicturePathName(path));
        HashMap<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        helper.uploadFile("path", avatarFile, Base.SERVER_URL + Base.DEVICE_UPDATE, params, new OKHttpHelper.StartListener() {
            @Override
            public void onStart() {
                showDialog("正在更新宝贝信息，请稍后");
            }
        }, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                dismissDialog();
                // Any result other than 1 counts as failure and returns early, so no avatar is
                // stored in that case.
                if (JsonParse.getResult(response) != 1) {
                    CommonUtils.showToast(getActivity(), "更新宝贝信息失败，请重新再试", R.color.lorvinia_black_alert);
                    return;
                }
                // The response is passed to ParamsUtils.setAvatar only for the device marked as
                // current.
                if (isCurrentDevice) {
                    ParamsUtils.setAvatar(getActivity(), response);
                }
                CommonUtils.showToast(getActivity(), "更新宝贝头像成功", R.color.lorvinia_black_alert);
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(getActivity(), ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    /**
     * This method and the next three only replace the displayed text; no request is sent from
     * them.
     */
    public void updateNickName(String nickName) {
        mName.setText(nickName);
    }

    public void updateGender(String gender) {
        mGender.setText(gender);
    }

    public void updateHeight(String height) {
        mHeight.setText(height);
    }

    public void updateWeight(String weight) {
        mWeight.setText(weight);
    }

    /**
     * Posts the new birthday and changes the displayed date only when the server answers with
     * result 1. A result of 0 or unparseable JSON shows a failure toast, and any other result
     * value shows nothing.
     */
    public void updateBirth(final String birth) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        params.put("birthday", birth);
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
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("result") == 1) {
                        mBirth.setText(birth);
                        CommonUtils.showToast(getActivity(), "更新宝贝生日成功", R.color.lorvinia_black_alert);
                    } else if (object.getInt("result") == 0) {
                        CommonUtils.showToast(getActivity(), "更新宝贝信息失败，请重新再试", R.color.lorvinia_black_alert);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast(getActivity(), "更新宝贝信息失败，请重新再试", R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                CommonUtils.showToast(getActivity(), ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
            }
        });
    }

    @Override
    public void nowDate(int year, int month, int day, int hour, int minutes) {
        // The parts are joined without zero padding, so year 2015, month 3 and day 7 give
        // "2015-3-7". The month is used exactly as the picker reports it, and the hour and minutes
        // are ignored.
        String birthValue = year + "-" + month + "-" + day;
        updateBirth(birthValue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If an avatar was picked, the image view is reset to the default drawable and the local
        // file at lastAvatar is deleted.
        if (!lastAvatar.equals("")) {
            mAvatar.setImageResource(R.drawable.ic_bg_avatar);
            new File(lastAvatar).delete();
        }
    }
}
