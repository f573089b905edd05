package cn.lorvinia.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.lorvinia.watch.common.OKHttpHelper;
import cn.lorvinia.watch.db.DBHelper;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;
import de.greenrobot.event.EventBus;
import net.renvifen.waawor.android.widget.UpdateNotificationManager;
import stubserver.WatchServer;

/** The host's part for tests and the start: the stand-in server, the main loop, screens opened, what a screen shows. */
public class Screens {

    /** Starts (once) the stand-in server; the app is pointed at it by the lorvinia.server property (pom). */
    public static WatchServer server() {
        return WatchServer.start();
    }

    /** A fresh install: the server's data as its files give it, and none of the app's state of an earlier test. */
    public static WatchServer fresh() throws Exception {
        WatchServer server = server();
        WatchServer.reset();
        ParamsUtils.isLogin = false;
        ParamsUtils.isUpdateAdv = false;
        ParamsUtils.allTipWindowModels.clear();
        ParamsUtils.allFamilyMembers = null;
        ParamsUtils.lastSMSTime = 0;
        ParamsUtils.babyLat = "0";
        ParamsUtils.babyLng = "0";
        ParamsUtils.extraHeight = 0;
        ParamsUtils.getMessageDownloadingMap().clear();
        // singletons holding an earlier test's context or screens
        for (Class<?> cls : new Class<?>[]{DBModel.class, DBHelper.class, EventBus.class, UpdateNotificationManager.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        return server;
    }

    /**
     * Posts to the stand-in server through the app's own OKHttpHelper (so its session cookie is the app's),
     * path relative to Base.SERVER_URL, with key/value pairs; returns the answer ("" on a failure).
     */
    public static String post(String path, String... keyValues) {
        return call(path, null, keyValues);
    }

    /** The same as a multipart upload of a small picture in the given field. */
    public static String upload(String path, String field, String... keyValues) {
        return call(path, field, keyValues);
    }

    private static String call(String path, String field, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        final String[] answer = new String[1];
        OKHttpHelper.RequestListener listener = new OKHttpHelper.RequestListener() {
            @Override
            public void onSuccess(String body) {
                answer[0] = body;
            }

            @Override
            public void onError() {
                answer[0] = "";
            }
        };
        if (field == null) {
            new OKHttpHelper().commonPostRequest(Base.SERVER_URL + path, params, null, listener);
        } else {
            new OKHttpHelper().uploadFile(field, new File("stubs/server/avatar.png"), Base.SERVER_URL + path, params, null, listener);
        }
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            settle(50);
        }
        return answer[0];
    }

    /**
     * A parent registered with the SMS code the server printed, with the given watch (when not null) bound as its
     * main account, and logged in as LoginActivity saves a login. Returns the login answer's data.
     */
    public static JSONObject signIn(String mobile, String password, String sid) throws Exception {
        post(Base.SMS_REQUEST_URL, "mobile", mobile);
        post(Base.regist, "name", "demoapp", "mobile", mobile, "password", password, "verify", WatchServer.lastCode(mobile));
        if (sid != null) {
            upload(Base.DEVICE_ADD, "path", "nick", "宝贝", "sid", sid, "isnew", "1", "version", "2.0");
        }
        JSONObject data = new JSONObject(post(Base.login, "name", mobile, "password", password, "platform", "0")).getJSONObject("data");
        Context context = RuntimeEnvironment.getApplication();
        ParamsUtils.saveLoginInfo(context, mobile, password);
        if (!data.getString("currentDevice").equals("null")) {
            ParamsUtils.saveDeviceResult(context, data.getJSONObject("currentDevice"));
        }
        ParamsUtils.saveAccountResult(context, data);
        return data;
    }

    /** Runs the main loop for the given time, letting network threads answer and delayed posts fire. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the main loop in step with real time, for code that times itself by the wall clock and ticks on the loop. */
    public static void pass(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The text a TextView of a screen shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity the app asked to start (null if none). */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds and shows the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts a person sees on a screen: labels, buttons, typed text or hints, and where a picture shows. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            out.add(edit.getText().length() > 0 ? "[" + edit.getText() + "]" : "[" + edit.getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.add("(picture " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
