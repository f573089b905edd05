/*
 * Groups static helpers used across the app: custom toasts, screen metrics, text and time checks,
 * file and image handling, voice-message receipts, notifications, system queries, server calls and
 * map navigation. The only state kept here is the current toast, which each new toast cancels and
 * replaces. Network helpers go through OKHttpHelper, whose callbacks arrive on the main thread.
 * Message ids the server did not confirm are stored in DBModel, and a later call with fromBacklog
 * set removes them once the server accepts them. Image scaling calls initFolder itself before
 * writing, so the temp directory exists even if nothing else created it.
 */
package cn.lorvinia.watch.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.laucher.SplashActivity;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.MessageDetailModel;
import cn.lorvinia.watch.model.TipWindowModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.JsonParse;
import cn.lorvinia.watch.param.ParamsUtils;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.renvifen.waawor.android.widget.MyChoiceLodingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 公共方法
 */
public class CommonUtils {

    /** 当前显示的toast */
    private static Toast mToast = null;

    /*********************************toast****************************************/

    /**
     * 显示带背景色的toast
     *
     * @param context
     * @param msg
     * @param colorRes 背景色
     */
    public static void showToast(Context context, String msg, int colorRes) {
        // Delegates with Toast.LENGTH_SHORT, so no delayed cancel is scheduled.
        showToast(context, msg, colorRes, Toast.LENGTH_SHORT);
    }

    /**
     * 显示带背景色的toast
     *
     * @param context
     * @param msg
     * @param colorRes   背景色
     * @param durationMs 显示时长（毫秒）；也可以是Toast.LENGTH_SHORT/LENGTH_LONG
     */
    public static void showToast(Context context, String msg, int colorRes, int durationMs) {
        if (context == null) {
            return;
        }
        // The toast and its view are built on the application context; the given context is used
        // only if getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Cancelling first means at most one toast from here is visible at a time; a quick second
        // call replaces the first instead of queueing behind it.
        cancelToast(context);

        TextView textView = new TextView(appContext);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dip2px(appContext, 16), dip2px(appContext, 10), dip2px(appContext, 16), dip2px(appContext, 10));
        // The background is a rounded rectangle with a 5dp radius filled with colorRes, which is a
        // color resource id rather than a color value.
        GradientDrawable background = new GradientDrawable();
        background.setColor(appContext.getResources().getColor(colorRes));
        background.setCornerRadius(dip2px(appContext, 5));
        textView.setBackgroundDrawable(background);

        // Any value other than the two Toast constants is treated as milliseconds.
        boolean customTime = durationMs != Toast.LENGTH_SHORT && durationMs != Toast.LENGTH_LONG;
        int length = durationMs;
        if (customTime) {
            // A custom time is mapped to the closest system length and then cut short by a delayed
            // cancel: 3000 gives LENGTH_LONG cancelled after 3000ms, and 1500 gives LENGTH_SHORT
            // cancelled after 1500ms.
            length = durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        }
        final Toast toast = Toast.makeText(appContext, msg, length);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Remembered so the next showToast or cancelToast can dismiss it.
        mToast = toast;

        if (customTime) {
            // The delayed cancel targets this toast instance, not mToast, so it never closes a
            // newer toast shown in the meantime.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, durationMs);
        }
    }

    /**
     * 取消当前的toast
     */
    public static void cancelToast(Context context) {
        // Cancels and forgets the toast last shown by showToast; nothing happens if there is none.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /*********************************屏幕****************************************/

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 is 7.5,
        // plus 0.5 gives 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 状态栏高度
     */
    public static int getStataBar(Context context) {
        // The height is read from the platform dimension status_bar_height; if the platform does
        // not define it, 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 是否有可用的网络
     */
    public static boolean hasNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null ConnectivityManager or no active network gives false; otherwise the active
        // network must report itself connected.
        return info != null && info.isConnected();
    }

    /*********************************文字****************************************/

    /**
     * 检查昵称等文字中是否含有不能使用的字符（表情等）
     *
     * @param text
     * @return true 可以使用
     */
    public static boolean checkInvalidateWords(String text) {
        // null counts as invalid; an empty string passes because the loop never runs.
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any surrogate char, which is half of a character outside the Basic Multilingual
            // Plane such as most emoji, rejects the text, as does any of < > ' " & or a backslash.
            if (Character.isSurrogate(c) || "<>'\"&\\".indexOf(c) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 推送中的用户id是否为家长的手机号（否则为手表的sid）
     */
    public static boolean checkIsPhoneFromPush(String id) {
        // The whole id must be a 1 followed by exactly ten digits, so an 11-digit number starting
        // with 1 matches, while a 10-digit number or one containing letters does not.
        return id != null && id.matches("1\\d{10}");
    }

    /*********************************时间****************************************/

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为毫秒
     */
    public static long getTimeStampWithSecond(String time) {
        // A null, malformed or truncated string throws inside the try and falls through to the
        // current time.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 时间无法解析时当作刚收到
        return System.currentTimeMillis();
    }

    /**
     * 广告起止时间（"yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd"）转为毫秒
     */
    public static long getAdvTimeFormat(String time) {
        if (time == null) {
            return 0;
        }
        // The full pattern is tried first because parse accepts a matching prefix: with the
        // date-only pattern first, a string that also has a time would parse and silently lose its
        // hours, minutes and seconds. A string matching neither pattern yields 0.
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String format : formats) {
            try {
                return new SimpleDateFormat(format, Locale.CHINA).parse(time).getTime();
            } catch (ParseException e) {
                // 尝试下一种格式
            }
        }
        return 0;
    }

    /**
     * 聊天中的时间：今天显示"HH:mm"，其他"MM-dd HH:mm"
     */
    public static String getPrivateMessageTimeFormat(long time) {
        // Today means the same calendar year and day of year in the device's default time zone, so
        // a message from late yesterday already shows its month and day.
        Calendar now = Calendar.getInstance();
        Calendar msg = Calendar.getInstance();
        msg.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) == msg.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == msg.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(msg.getTime());
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(msg.getTime());
    }

    /*********************************文件****************************************/

    /**
     * 创建应用的文件夹
     */
    public static void initFolder() {
        // Each path comes from ParamsUtils; mkdirs also creates missing parent directories, and
        // its result is not checked.
        String[] dirs = {ParamsUtils.tempDir, ParamsUtils.voiceCacheDir, ParamsUtils.fileCacheDir, ParamsUtils.advDir};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /** AMR-NB各模式一帧的字节数（不含帧头） */
    private static final int[] AMR_FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    /**
     * AMR(NB)语音的时长，按帧计算，每帧20ms
     *
     * @param file
     * @return 毫秒
     * @throws IOException
     */
    public static long getAmrDuration(File file) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
            // A valid file starts with the six bytes "#!AMR\n"; a shorter read or any other header
            // throws IOException.
            byte[] header = new byte[6];
            if (is.read(header) != 6 || !new String(header, "ISO-8859-1").equals("#!AMR\n")) {
                throw new IOException("not an AMR file: " + file.getPath());
            }
            long frames = 0;
            int b;
            // Each frame starts with a one-byte header whose bits 3 to 6 select the table entry
            // giving how many payload bytes follow.
            while ((b = is.read()) != -1) {
                int size = AMR_FRAME_SIZES[(b >> 3) & 0x0F];
                long skipped = 0;
                // skip can move fewer bytes than asked, so it is repeated until the payload is
                // passed or the stream stops advancing.
                while (skipped < size) {
                    long n = is.skip(size - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
                // A truncated last frame ends the count without being counted itself.
                if (skipped < size) {
                    break;
                }
                frames++;
            }
            // Each frame lasts 20ms, so 150 complete frames give 3000ms.
            return frames * 20;
        } finally {
            // The stream is closed on the normal path and when the header check throws.
            is.close();
        }
    }

    /**
     * 由Uri得到图片文件路径
     */
    public static String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // KitKat document URIs from the media documents provider carry an id of the form
        // type:rowId, such as image:42; the type picks the MediaStore collection and the row id is
        // queried as _id. Document URIs from any other authority return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An unknown type, or an id without a colon, yields null.
                if (contentUri == null || split.length < 2) {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content URIs are queried for their data column directly; file URIs already
            // hold the path.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Reads the data column of the first matching row; no row, a null cursor or any exception
     * gives null, and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** 图片最小边长，小于此值不能使用 */
    private static final int MIN_PICTURE_SIZE = 100;
    /** 缩放后的最大边长 */
    private static final int MAX_PICTURE_SIZE = 800;

    /**
     * 把图片缩放后另存到临时目录
     *
     * @param path 原图路径
     * @return 缩放后图片的路径；图片过小（或无法读取）时为""
     */
    public static String getScalePicturePathName(String path) {
        if (path == null || path.equals("")) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the size without allocating pixels; a file that cannot be
        // decoded reports a size below 100 and is rejected by the check below as well.
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width < MIN_PICTURE_SIZE || height < MIN_PICTURE_SIZE) {
            return "";
        }

        // 先按2的倍数缩小读入，再精确缩放
        int sample = 1;
        // sample doubles while one more halving would still leave the longest side at 800 or more.
        // For 4000x3000, 4000/2=2000 and 4000/4=1000 both reach 800 but 4000/8=500 does not, so
        // sample becomes 4 and the image decodes at about 1000x750.
        while (Math.max(width, height) / (sample * 2) >= MAX_PICTURE_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The exact scale then brings the longest side down to 800 while keeping the aspect ratio,
        // so 1000x750 becomes 800x600; an image already 800 or smaller is kept as decoded.
        // Math.max(1, …) keeps a very thin image from reaching width or height 0.
        if (longest > MAX_PICTURE_SIZE) {
            float scale = (float) MAX_PICTURE_SIZE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can hand back the same bitmap, so the original is recycled only
            // when a new one was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        FileOutputStream fos = null;
        try {
            // The folder is ensured just before writing; createTempFile then picks a unique
            // scale_*.jpg name so earlier results are not overwritten.
            initFolder();
            File file = File.createTempFile("scale_", ".jpg", new File(ParamsUtils.tempDir));
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The bitmap is recycled after the compress attempt on both the success and the
            // failure path, and the stream is closed if it was opened.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*********************************图片加载****************************************/

    /**
     * 宝贝（手表）头像
     */
    public static DisplayImageOptions getAvatarDisplayImageOptions() {
        // The same drawable serves for loading, an empty URI and failure, and images are cached in
        // memory and on disk; the family variant below differs only in its drawable.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_bg_avatar)
                .showImageForEmptyUri(R.drawable.ic_bg_avatar)
                .showImageOnFail(R.drawable.ic_bg_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 家庭成员头像
     */
    public static DisplayImageOptions getFamilyAvatarDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.family_avatar)
                .showImageForEmptyUri(R.drawable.family_avatar)
                .showImageOnFail(R.drawable.family_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /*********************************语音消息****************************************/

    /**
     * 通知服务器消息已收到
     *
     * @param context
     * @param ids         消息id
     * @param mobile
     * @param fromBacklog 是否来自数据库中未更新的消息（成功后从数据库删除；失败时它们已在数据库中）
     */
    public static void updateMessageRead(final Context context, ArrayList<String> ids, final String mobile, final boolean fromBacklog) {
        // A null or empty list sends nothing and touches no stored ids.
        if (ids == null || ids.size() == 0) {
            return;
        }
        // The ids are copied before the asynchronous request, so the callback updates the database
        // with exactly the ids that were sent, even if the caller changes its list afterwards.
        final ArrayList<String> messageIds = new ArrayList<String>(ids);
        StringBuilder builder = new StringBuilder();
        // Ids are joined by commas with none at the ends: ["a","b","c"] becomes "a,b,c".
        for (int i = 0; i < messageIds.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(messageIds.get(i));
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messageIds", builder.toString());
        params.put("mobile", mobile);
        new OKHttpHelper().commonPostRequest(Base.SERVER_URL + Base.chat_updateMessage, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                // On result 1, only backlog ids need action: they are deleted from the stored
                // list. On any other result or a network error, fresh ids are stored for a later
                // retry, while backlog ids are left as they are because they are already stored.
                if (JsonParse.getResult(response) == 1) {
                    if (fromBacklog) {
                        DBModel.getInstance(context).deleteUnUpdateMessages(messageIds, mobile);
                    }
                } else if (!fromBacklog) {
                    DBModel.getInstance(context).addUnUpdateMessages(messageIds, mobile);
                }
            }

            @Override
            public void onError() {
                if (!fromBacklog) {
                    DBModel.getInstance(context).addUnUpdateMessages(messageIds, mobile);
                }
            }
        });
    }

    /**
     * 处理推送来的语音消息：下载并通知
     *
     * @param context
     * @param msg    推送内容
     * @param mobile
     */
    public static void updateMessageFromPush(Context context, String msg, String mobile) {
        // A push that cannot be parsed into a message is ignored.
        MessageDetailModel model = JsonParse.getVoiceFromPush(context, msg);
        if (model == null) {
            return;
        }
        // The download is started and not waited for; the notification below goes out at once.
        VoiceFileManager.getInstance().downloadFileWithVolley(context, model.getMessage_detail_filename(),
                model.getMessage_detail_sid(), model, mobile, true);
        String text = "收到一条语音消息";
        // A sender id shaped like a phone number gets the generic text; any other sender is named
        // by the device nickname from ParamsUtils.
        if (!checkIsPhoneFromPush(model.getMessage_detail_sendid())) {
            text = ParamsUtils.getDevice(context).getNickName() + "发来一条语音消息";
        }
        // Notification id 4 is used, so a newer voice notification replaces the previous one in
        // the status bar. The watch sid is passed on so the launch screen receives it as fromId.
        showNotification(context, 4, text, model.getMessage_detail_sid());
    }

    /*********************************通知****************************************/

    /**
     * 状态栏通知，点击打开应用
     *
     * @param context
     * @param type    通知id
     * @param text
     * @param extra   不为空时作为fromId（手表sid）传给启动页
     */
    public static void showNotification(Context context, int type, String text, String extra) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The manager is stored in ParamsUtils so it can be reached later without a context.
        ParamsUtils.mNotificationManager = manager;

        Intent intent = new Intent(context, SplashActivity.class);
        if (extra != null && !extra.equals("")) {
            intent.putExtra("fromId", extra);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // type serves as both the request code and the notification id: pending intents of
        // different types stay separate, while FLAG_UPDATE_CURRENT lets a repeat of the same type
        // replace the stored fromId extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(text);
        builder.setTicker(text);
        builder.setAutoCancel(true);
        // Only sound and lights are requested as defaults; vibration is not among them.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setContentIntent(pendingIntent);
        manager.notify(type, builder.build());
    }

    /**
     * 重新登录后，去掉还未显示的下线提示和通知
     */
    public static void cancelLoginOut(Context context) {
        // The list is walked backwards so that removing an item does not shift the next one into
        // an index already passed.
        for (int i = ParamsUtils.allTipWindowModels.size() - 1; i >= 0; i--) {
            if (ParamsUtils.allTipWindowModels.get(i).getType() == TipWindowModel.LOGINOUTWINDOW) {
                ParamsUtils.allTipWindowModels.remove(i);
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the status bar notification with id 3, the same number showNotification takes as
        // its type.
        manager.cancel(3);
    }

    /*********************************系统****************************************/

    /**
     * 最上层任务的包名
     */
    @SuppressWarnings("deprecation")
    public static String getCurrentPackageName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; a null or empty result, or one without a top activity,
        // gives "".
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
            return tasks.get(0).topActivity.getPackageName();
        }
        return "";
    }

    /**
     * 服务是否在运行
     *
     * @param context
     * @param className 服务的完整类名
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceWorked(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match is on the full class name,
        // so a short class name never matches.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*********************************服务器****************************************/

    /**
     * 上传极光推送的注册id
     */
    public static void registToServer(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends the account id and the JPush registration id; both callbacks are empty, so a
        // failed upload is neither reported nor retried here.
        params.put("uid", ParamsUtils.getAccount(context).get_id());
        params.put("jpushid", JPushInterface.getRegistrationID(context));
        new OKHttpHelper().commonPostRequest(Base.SERVER_URL + Base.JPUSHURL, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 检测更新：有新版本时发出升级提示窗口
     *
     * @param context
     * @param showNoUpdate 没有新版本时是否提示
     */
    public static void checkUpdate(final Context context, final boolean showNoUpdate) {
        HashMap<String, String> params = new HashMap<String, String>();
        new OKHttpHelper().commonPostRequest(Base.SERVER_URL + Base.version_androidupdate, params, null, new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String response) {
                HashMap<String, String> map = JsonParse.getUpdateInfo(response);
                // A missing or non-numeric versionCode leaves 0 here.
                int versionCode = 0;
                if (map != null) {
                    try {
                        versionCode = Integer.parseInt(map.get("versionCode"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // An update window is requested only when the server's code is strictly greater
                // than the installed one, and the window model is posted on EventBus for its
                // subscribers. An equal code, or a response that does not parse, falls to the
                // no-update toast when showNoUpdate is set.
                if (map != null && versionCode > getVersionCode(context)) {
                    TipWindowModel model = new TipWindowModel();
                    model.setType(TipWindowModel.UPDATEWINDOW);
                    model.setUrl(map.get("url"));
                    model.setMessage(map.get("vmessage"));
                    EventBus.getDefault().post(model);
                } else if (showNoUpdate) {
                    showToast(context, "已是最新版本", R.color.lorvinia_black_alert);
                }
            }

            @Override
            public void onError() {
                // A network failure is only reported when the caller asked for feedback.
                if (showNoUpdate) {
                    showToast(context, ParamsUtils.errorNetWork, R.color.lorvinia_black_alert);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static int getVersionCode(Context context) {
        try {
            // Returns the installed package's versionCode, or 0 if the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /*********************************对话框和导航****************************************/

    /**
     * 底部的选择菜单
     */
    public static void showCustomAlertDialog(Context context, String[] items, MyChoiceLodingDialog.OnDialogItemClickListener listener) {
        // The window is adjusted after show(); bottom gravity and the full screen width make the
        // menu a sheet along the bottom edge.
        MyChoiceLodingDialog dialog = new MyChoiceLodingDialog(context, R.style.ChoiceDialog, items, listener);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = getScreenWidth(context);
            window.setAttributes(lp);
        }
    }

    /**
     * 用百度地图步行导航，从from到to
     */
    public static void toBaiduMapNavigation(Context context, LatLng from, LatLng to) {
        // Origin and destination are written as latitude,longitude pairs, with walking mode.
        Uri uri = Uri.parse("baidumap://map/direction?origin=" + from.latitude + "," + from.longitude
                + "&destination=" + to.latitude + "," + to.longitude + "&mode=walking");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no installed app handles the baidumap scheme, a toast asks the user to install
        // Baidu Map, instead of calling startActivity with an intent nothing can handle.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            showToast(context, "请先安装百度地图", R.color.lorvinia_black_alert);
        }
    }
}
