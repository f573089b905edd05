package cn.lorvinia.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.lorvinia.watch.db.DBHelper;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.param.ParamsUtils;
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
        for (Class<?> cls : new Class<?>[]{DBModel.class, DBHelper.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        return server;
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
