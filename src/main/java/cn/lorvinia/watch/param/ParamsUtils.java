/*
 * Keeps the app's process-wide state and its persisted settings in one static helper. Mutable
 * static fields hold storage directories, login and location values, the family member map and a
 * shared map of message downloads. Paired setters and getters read and write four private
 * SharedPreferences files: general settings and login, the bound device, the account, and family
 * info. On logout, clearAll wipes the device and account files, resets location, cancels pending
 * downloads and stops the background GuardService.
 */
package cn.lorvinia.watch.param;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.lorvinia.watch.common.VolleyUtil;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.AccountModel;
import cn.lorvinia.watch.model.DeviceInfoModel;
import cn.lorvinia.watch.model.TipWindowModel;
import cn.lorvinia.watch.service.GuardService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtils {
    /**
     * Cache directories under external storage, resolved once when the class loads; nothing here
     * creates them on disk.
     */
    public static String  tempDir = Environment.getExternalStorageDirectory() + File.separator + "lorvinia" + File.separator + "temp";
    public static String  voiceCacheDir = Environment.getExternalStorageDirectory() + File.separator + "lorvinia" + File.separator+"voiceCache";
    public static String  fileCacheDir = Environment.getExternalStorageDirectory() + File.separator + "lorvinia" + File.separator + "downloadCache";
    public static String advDir=Environment.getExternalStorageDirectory() + File.separator +"lorvinia" + File.separator + "advDir";
    public static boolean isLogin = false;
    public static NotificationManager mNotificationManager = null;
    public  static String messageFromId = "";
    public static ArrayList<TipWindowModel> allTipWindowModels = new ArrayList<>();
    /**
     * Coordinates kept as strings, with "0" as the reset value that clearAll restores.
     */
    public static String babyLat = "0";
    public static String babyLng = "0";
    /**
     * Set to the wall-clock time in milliseconds when saveAccountResult succeeds; stays 0 until
     * then.
     */
    public static long currentLoginTime = 0;

    public static int BIND_FROM_REGIST = 1;
    public static int BIND_FROM_BABYCENTER = 2;
    public static final String CALL_TYPE_RECEIVER = "call_type_receiver";
    public static final String REFRESH_MESSAGE_CENTER_RECEIVER = "refresh_message_center_receiver";
    public static final String REFRESH_MESSAGE_CENTER_NAME_RECEIVER = "refresh_message_center_name_receiver";
    public static final String FAMILY_NOTIFY = "family_notify";
    /**
     * Activity request and result codes in the 10000 to 10032 range are spread over several groups
     * in this class, so a new code must be checked against all of them to stay unique.
     */
    public static final int UPDATE_NICK_NAME_REQUEST_CODE = 10004;
    public static final int UPDATE_GENDER_REQUEST_CODE = 10005;
    public static final int UPDATE_HEIGHT_REQUEST_CODE = 10006;
    public static final int UPDATE_WEIGHT_REQUEST_CODE = 10007;
    public static final int choicePic_result = 10008;
    public static final int start_newbaby = 10009;
    /**
     * Null until saveFamilyInfo runs; after that it is the very map the caller passed in, not a
     * copy.
     */
    public static HashMap<String, String> allFamilyMembers = null;

    public static final int finish_result = 10000;
    public static final int addTask_result = 10001;
    public static final int steptarget_result = 10002;
    public static final int takecamera_result = 10003;
    public static final int crop_result= 10021;
    public static final int device_bind_alert = 10011;
    public static final int add_new_securearea = 10012;
    public static final  int securearea_name=10014;
    public static final int edit_securearea=10018;
    public static final int start_code=10019;
    public static final int reject_device=10023;
    public static final int umeng_pic=10025;
    public static final int choice_class_time=10026;
    public static final int setting_class_time=10027;
    public static final int setting_course_time=10028;
    public static final int friends_del=10029;
    public static final int friends_nickupdate=10030;
    public static final int family_editname=10031;
    public static final int adv = 10032;

    public static String authorities="com.lorvinia";
    public static final int addRelative=10022;
    public static final int editor_comp=10020;
    public static final int add_contact=10024;
    public static String PName="message_sid";
    public static int item_all=1;
    public static int item_single=2;

    /**
     * Maps a download key to its state, where 0 marks a download still in progress that
     * removeAllMessage cancels; the synchronized wrapper locks single get and put calls, but
     * iterating still needs an explicit lock on the map itself.
     */
    private static Map<String,Integer> messageDownloadingMap =   Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Hands out the shared map itself, so callers record and read download states on the same
     * instance that removeAllMessage later scans.
     */
    public static synchronized Map<String,Integer> getMessageDownloadingMap() {
        synchronized (messageDownloadingMap) {
            if(messageDownloadingMap == null){
                messageDownloadingMap =   Collections.synchronizedMap(new HashMap<String, Integer>());
            }
        }
        return messageDownloadingMap;
    }


    /**
     * 设置存储每天目标步数
     * @param mContext
     * @param num
     */
    public static void setStepTargetNum(Context mContext,int num) {
        SharedPreferences sp = mContext.getSharedPreferences("lorvinia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously and its success flag is ignored here, as in the other
        // setters of this class.
        editor.putInt("stepnum", num);
        editor.commit();
    }
    public static int getStepTargetNum(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("lorvinia", Context.MODE_PRIVATE);
        return sp.getInt("stepnum",6000);//默认6000
    }

    public static void setAvatar(Context mContext, String face) {
        // The face value is passed through JsonParse.updateAvatar before it is stored, and
        // getDevice later prefixes whatever is stored with the server host and a slash.
        face = JsonParse.updateAvatar(face);
        SharedPreferences setting = mContext.getSharedPreferences("DeviceSaver",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("face", face);
        editor.commit();
    }

    public static void setName(Context mContext, String value) {
        SharedPreferences setting = mContext.getSharedPreferences("DeviceSaver",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("nick", value);
        editor.commit();
    }
    /**
     * Writes the device fields from a server JSON object and returns true only when _id, sid, uid,
     * nick and face are all present; a missing one throws before commit, so none of the staged
     * values are written and the method returns false.
     */
    public static boolean saveDeviceResult(Context mContext, JSONObject jobj){
        boolean falg = false;
        SharedPreferences setting = mContext.getSharedPreferences("DeviceSaver",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();

        try {
            editor.putString("_id", jobj.getString("_id"));
            editor.putString("sid", jobj.getString("sid"));
            editor.putString("uid", jobj.getString("uid"));
            editor.putString("nick", jobj.getString("nick"));
            editor.putString("face", jobj.getString("face"));
            // version is optional and falls back to "1", the same default getDevice uses when
            // reading.
            editor.putString("version", jobj.has("version") ? jobj.getString("version") : "1");
            editor.commit();
            falg =true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return falg;
    }

    /**
     * Rebuilds the device from the DeviceSaver file, with empty strings for absent fields; for
     * example a stored face of "a.png" becomes SERVER_URL + "/a.png", and with no face stored the
     * avatar is just the host followed by a slash.
     */
    public static DeviceInfoModel getDevice(Context mContext) {
        SharedPreferences setting = mContext.getSharedPreferences("DeviceSaver",
                Context.MODE_PRIVATE);
        DeviceInfoModel obj = new DeviceInfoModel();
        obj.set_id( setting.getString("_id", ""));
        obj.setSid( setting.getString("sid", ""));
        obj.setUid( setting.getString("uid", ""));
        obj.setNickName( setting.getString("nick", ""));
        obj.setAvatar(Base.SERVER_URL+"/"+setting.getString("face", ""));
        obj.setVersion(setting.getString("version", "1"));
        return obj;
    }

    /**
     * 判断是否已经获得录音权限
     *
     * @param mContext
     * @return true则已经获得录音权限、false则未获得录音权限
     */
    public static boolean isGetRecordPermisstion(Context mContext) {
        // Defaults to false; setRecordPermisstion can only turn the flag on, and no method here
        // turns it off again.
        SharedPreferences sp = mContext.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        return sp.getBoolean("recordpermis", false);
    }

    public static void setRecordPermisstion(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("recordpermis", true);
        editor.commit();
    }

    /** 记住密码 ----------Start---------- */

    /**
     * 保存登陆信息
     *
     * @param ctx
     * @param name
     * @param password
     */
    public static void saveLoginInfo(Context ctx, String name,
                                     String password) {
        SharedPreferences sp = ctx.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("login_name", name);
        editor.putString("login_password", password);
        // State 1 marks a remembered login; getLoginState reads 0 when the key was never written.
        editor.putInt("login_state", 1);
        editor.commit();
    }

    public static int getLoginState(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        return sp.getInt("login_state", 0);
    }

    public static void setLoginState(Context ctx, int state) {
        SharedPreferences sp = ctx.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("login_state", state);
        editor.commit();
    }

    public static void savePassWord(Context ctx, String pwd) {
        SharedPreferences sp = ctx.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("login_password", pwd);
        editor.commit();
    }

    public static void saveLoginName(Context ctx, String name) {
        SharedPreferences sp = ctx.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("login_name", name);
        editor.commit();
    }

    /**
     * Returns name then password, each an empty string when not saved; clearAll resets only the
     * login state, so these values remain afterwards.
     */
    public static String[] getLoginInfo(Context mContext) {
        SharedPreferences setting = mContext.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        String[] values = {setting.getString("login_name", ""),
                setting.getString("login_password", "")};
        return values;
    }

    public static void saveNavMode(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only ever stored as true; getNavMode reads false until this has been called.
        editor.putBoolean("isSavNavMode", true);
        editor.commit();
    }

    public static boolean getNavMode(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("lorvinia",
                Context.MODE_PRIVATE);
        return sp.getBoolean("isSavNavMode", false);
    }

    /**
     * Stores mobile, _id and token, which are required, plus parentid, which defaults to an empty
     * string; a missing required key aborts before commit and returns false without touching the
     * login time or the database.
     */
    public static boolean saveAccountResult(Context mContext, JSONObject jobj){
        boolean falg = false;
        SharedPreferences setting = mContext.getSharedPreferences("AccountSaver",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        try {
            editor.putString("mobile", jobj.getString("mobile"));
            editor.putString("_id", jobj.getString("_id"));
            editor.putString("parentid",jobj.has("parentid")?jobj.getString("parentid"):"");
            editor.putString("token", jobj.getString("token"));
            editor.commit();
            // Reached only after every required key was read and committed, so the login time and
            // the message center group setup always follow a stored account.
            currentLoginTime = System.currentTimeMillis();
            DBModel.getInstance(mContext).initMessageCenterGroup(mContext);
            falg =true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return falg;
    }
    public static AccountModel getAccount(Context mContext) {
        SharedPreferences setting = mContext.getSharedPreferences("AccountSaver",
                Context.MODE_PRIVATE);
        AccountModel obj = new AccountModel();
        obj.setMobile( setting.getString("mobile", ""));
        obj.setParentid( setting.getString("parentid", ""));
        obj.set_id(setting.getString("_id", ""));
        obj.setToken(setting.getString("token", ""));
        return obj;
    }
    /** 记住密码 ----------end---------- */

    /**
     * 保存家庭成员信息
     */
    public static void saveFamilyInfo(Context ctx, HashMap<String, String> values) {
        // Adds or overwrites one entry per map key but never removes keys saved earlier, so the
        // file can keep members absent from the new map while allFamilyMembers holds only the new
        // ones.
        SharedPreferences sp = ctx.getSharedPreferences("familyInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
        edit.commit();
        allFamilyMembers = values;
    }

    public static boolean isUpdateAdv = false;
    /**
     * 清除所有信息
     */
    public static void clearAll(Context ctx,boolean clearPassword) {
        // Steps run in this order: wipe the device and account files, reset the login state to 0
        // when clearPassword is true, reset the coordinates, cancel pending downloads, then stop
        // GuardService. The general settings file keeps its other keys, including the saved name
        // and password, and the family info file is not touched.
        ParamsUtils.clearDeviceAndAccount(ctx);
        if(clearPassword) {
            setLoginState(ctx, 0);
        }
        babyLat = "0";
        babyLng = "0";
        removeAllMessage(ctx);
        Intent intent_background = new Intent(ctx, GuardService.class);
        ctx.stopService(intent_background);
    }

    /**清除设备和账号配置*/
    public static void clearDeviceAndAccount(Context ctx){

        //清除设备信息
        SharedPreferences setting = ctx.getSharedPreferences("DeviceSaver",
                Context.MODE_PRIVATE);
        // Clears each file entirely rather than key by key, so any extra keys written to them are
        // lost as well.
        setting.edit().clear().commit();
        //清除账号信息
        SharedPreferences setting2 = ctx.getSharedPreferences("AccountSaver",
                Context.MODE_PRIVATE);
        setting2.edit().clear().commit();
    }
    public static int extraHeight = 0;

    private static void removeAllMessage(Context ctx) {
        // The map lock must be held for the whole loop, because iterating a synchronized map
        // without it can fail if another thread changes the map meanwhile.
        synchronized (messageDownloadingMap) {
            if(messageDownloadingMap != null){
                // 取消仍在下载中的请求
                for (Map.Entry<String, Integer> file : messageDownloadingMap.entrySet()) {
                    // Only entries at 0 are cancelled, using the key as the Volley request tag,
                    // and then every entry is dropped whatever its state; for example, keys with
                    // states 0 and 1 lead to one cancel and an empty map.
                    if(file.getValue() == 0){
                        VolleyUtil.getInstance(ctx).cancelAll(file.getKey());
                    }
                }
                messageDownloadingMap.clear();
            }

        }
    }
    /**
     * User-facing text shown for a failed network connection.
     */
    public static String errorNetWork = "网络连接失败，请稍后再试";
    /**
     * Starts at 0, and nothing in this class updates it.
     */
    public static long lastSMSTime = 0;
}
