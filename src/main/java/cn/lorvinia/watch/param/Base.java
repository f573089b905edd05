/*
 * Holds the server endpoint strings that the app's requests are built from, as public static
 * fields grouped by feature. Most are paths relative to the main server. A few are complete
 * addresses to separate hosts and external services, and several are built from a shared prefix
 * field when the class initializes. No field is final, so any code can reassign one at run time.
 */
package cn.lorvinia.watch.param;

public class Base {
    //开放的接口地址
    public static String SERVER_URL ="https://api.watch-app.example";
    /**
     * Slash-led paths like this one carry no host of their own; SERVER_URL above is the main host,
     * and getDevice in ParamsUtils joins it with a slash and a stored avatar path.
     */
    public static String task_state_url = "/task/state";
    public static String task_addStar_url = "/task/addStar";
    public static String task_exchange_url = "/task/exchange";
    public static String task_addTask_url = "/task/addTask";


    public static String love_send_url = "/love/send";
    public static String love_history = "/love/history";
    /**
     * Unlike the slash-led paths, this entry and the others that start with a port segment only
     * form a valid address when appended directly to a host name that has no port or path yet.
     */
    public static String love_deleteBySid=":8080/lorvinia/love/deleteBySid";
    public static String steps_history=":8080/lorvinia/step/getStep";
    /**
     * The chat message endpoints sit under a v2 segment, while chat upload and download below go
     * to a separate host entirely.
     */
    public static String chat_getMessage = "/v2/chat/getMessage";
    public static String chat_sendMessage = "/v2/chat/sendMessage";
    public static String chat_updateMessage = "/v2/chat/updateMessage";
    /**
     * Complete addresses with their own host and port, used as they stand rather than appended to
     * a base.
     */
    public static String chat_upload = "http://203.0.113.10:8080/wawofile/upload.action";
    public static String chat_down = "http://203.0.113.10:8080/wawofile/download.action";
    public static String getUserDetail = ":8080/lorvinia/user/getUserDetail";
    public static String version_androidupdate="/version/androidupdate";
    public static String MESSAGE_REQUEST ="/message/list";
    public static String user_changedevice="/user/changedevice";
    public static String usersetting_current=":8080/lorvinia/device/getWatchSetting";
    public static String forbiddenTask= ":8080/lorvinia/classtask/forbiddenTask";
    public static String addClassTask=":8080/lorvinia/classtask/addClassTask";
    public static String usersetting_volume=":8080/lorvinia/usersetting/volume";
    public static String checkDevice=":8080/lorvinia/device/checkDevice";
    public static String bangDevice=":8080/lorvinia/device/bangDevice";
    public static String setCallName=":8080/lorvinia/device/setCallName";
    public static String getReviewUser=":8080/lorvinia/device/getReviewUser";
    //短信功能
    private static String SMS_PREFIX ="/sms";
    /**
     * SMS_PREFIX is private, so these two fields are its only use here; they are concatenated once
     * at class initialization, and reassigning the prefix later would not change them.
     */
    public static String SMS_REQUEST_URL = SMS_PREFIX + "/send";
    public static String RESET_PASSWORD_URL = SMS_PREFIX + "/findpass";

    //设置
    public static String SETTING_PREFIX = "/usersetting";
    public static String SETTING_ADD_URL = SETTING_PREFIX+"/add";
    public static String SETTING_ABOUT_LORVINIA_URL = "/handbook/about";
    public static String SETTING_ABOUT_SERVICE_URL = "/handbook/baomixieyi";

    //消息中心
    public  static String MSG_PREFIX = "/message";
    public  static String MSG_DEL_URL=MSG_PREFIX+"/delete";
    public static String getFamilys=":8080/lorvinia/device/getFamilys";
    public static String removeFamily=":8080/lorvinia/device/removeFamily";
    public static String getQRCodeBySid=":8080/lorvinia/device/getQRCodeBySid";
    public static String getWatchContacts=":8080/lorvinia/device/getWatchContacts";
    public static String removeWatchContacts=":8080/lorvinia/device/removeWatchContacts";
    public static String addWatchContacts=":8080/lorvinia/device/addWatchContacts";
    //安全区域
    public static String SecureAreaUrl_PREFIX = "/usermode";
    public static String SecureAreaUrl_QUERY = SecureAreaUrl_PREFIX+"/list";
    public static String SecureAreaUrl_ADD = SecureAreaUrl_PREFIX+"/add";
    public static String SecureAreaUrl_DEL = SecureAreaUrl_PREFIX + "/del";
    public static String SecureAreaUrl_MOD = SecureAreaUrl_PREFIX + "/mod";

    //登陆
    public static String ACCOUNT_PREFIX = "/user";
    /**
     * Built from ACCOUNT_PREFIX at class initialization, so login, regist and CHANGE_PASSWORD
     * share the user path segment.
     */
    public static String login = ACCOUNT_PREFIX + "/auth";
    public static String regist = ACCOUNT_PREFIX+"/add";

    //修改密码
    public static String CHANGE_PASSWORD=ACCOUNT_PREFIX+"/changepass";
    /**
     * A root-level path, not built on ACCOUNT_PREFIX like CHANGE_PASSWORD above.
     */
    public static String changePaasword="/changepaasword";

    //设置新手机号
    public static String NEW_PHONE_REQUEST_CODE = "/sms/changemobile/new";
    public static String NEW_PHONE_CODE_VERIFY = "/changemaster";

    //极光推送更新
    public static String JPUSHURL = ACCOUNT_PREFIX + "/jpush";

    //设备
    public static String DEVICE_PREFIX = "/userdevice";
    public static String DEVICE_LIST=DEVICE_PREFIX+"/list";
    /**
     * Versioned paths written out in full rather than built from DEVICE_PREFIX, so changing the
     * prefix leaves them untouched.
     */
    public static String DEVICE_DELETE = "/v2/userdevice/del";
    public static String DEVICE_ADD = "/v2/userdevice/add";
    public static String DEVICE_UPDATE = DEVICE_PREFIX+"/mod";
    public static String DEVICE_DETAIL = DEVICE_PREFIX+"/detail";
    public static  String DEVICE_HISTORY="/history";
    public static String DEVICE_LOCATION="/location";
    /**
     * Versioned form of DEVICE_LOCATION; both are kept as separate fields.
     */
    public static String DEVICE_LOCATION2="/v2/location";


    public static String getWatchPhoneNumber=":8080/lorvinia/device/getWatchPhoneNumber";
    public static String setWatchPhoneNumber=":8080/lorvinia/device/setWatchPhoneNumber";
    public static String courseList=":8080/lorvinia/course/courseList";
    public static String saveCourse=":8080/lorvinia/course/saveCourse";
    public static String delAllCourse=":8080/lorvinia/course/delAllCourse";
    public static String delCourse=":8080/lorvinia/course/delCourse";
    public static String courseForbidden=":8080/lorvinia/course/courseForbidden";
    public static String friendList=":8080/lorvinia/friend/list";
    public static String friendDel=":8080/lorvinia/friend/del";
    public static String friendMod=":8080/lorvinia/friend/mod";

    public static String welcomeAds="/welcome/ads";

    /**
     * Complete addresses of an external map track service and an upload host, used without any
     * base prefix.
     */
    public static String track_detail="http://api.map.baidu.com/trace/v1/track/detail";
    public static String track_upload="http://api.map.baidu.com/trace/v1/track/upload";
    public static String track_create="http://api.map.baidu.com/trace/v1/track/create";
    public static String qiniu="http://upload.qiniu.com/";


}
