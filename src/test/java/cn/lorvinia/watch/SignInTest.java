/*
 * Exercises the first screens of the app with Robolectric and the stub watch server. start() runs
 * the splash and keeps the index screen alive as a controller, so a test can destroy it, start
 * again, or hand it a result or a new intent as the system would. Screens the app starts are taken
 * from the shadow queue with Screens.nextStarted() and opened one by one, and click() turns each
 * tap into the toast it produced. Each test begins with Screens.fresh(), uses its own phone number
 * and reads verification codes back with WatchServer.lastCode.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.activity.laucher.SplashActivity;
import cn.lorvinia.watch.param.Base;
import cn.lorvinia.watch.param.ParamsUtils;
import stubserver.WatchServer;

/** Start, automatic login, welcome pager, login, register, find password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** A start as the launcher makes it, with time for the login and the 3 s splash; the index screen stays. */
    static ActivityController<IndexActivity> start() throws Exception {
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The index is built from the intent the splash started, so extras the splash put on it
        // reach the index; setup() runs it through create, start and resume.
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class, Screens.nextStarted()).setup();
        Screens.settle(2500);
        return index;
    }

    static String screen(Intent intent) {
        // Keeps what follows the last dot, so ".activity.login.PreAdActivity" gives
        // "PreAdActivity"; a null intent gives null, so an empty queue can be compared directly.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks, lets the server answer, and returns the toast shown (null for none). */
    static String click(Activity activity, int id) {
        // Resetting first makes null mean that this click showed no toast, rather than returning
        // an older one.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        Screens.settle(1000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newUserRegistersWithThePrintedCodeAndLandsOnWatchBinding() throws Exception {
        Screens.fresh();
        // 10000 is the request code the index uses to start the welcome pager for a result.
        assertEquals(10000, shadowOf(start().get()).getNextStartedActivityForResult().requestCode);
        Activity pager = Screens.open(Screens.nextStarted());
        pager.findViewById(R.id.pre_ad_about).performClick();
        assertEquals("WebDetailActivity", screen(Screens.nextStarted()));
        pager.findViewById(R.id.pre_ad_register_menu).performClick();
        Activity register = Screens.open(Screens.nextStarted());
        assertEquals("您输入的手机号码格式不正确，请重新输入", click(register, R.id.reg_code_button));
        type(register, R.id.reg_phone, "13711110001");
        assertEquals("验证码已发送至13711110001", click(register, R.id.reg_code_button));
        Screens.settle(1000);
        Button codeButton = register.findViewById(R.id.reg_code_button);
        assertFalse(codeButton.isEnabled());
        // One more second after sending, the button is still disabled and shows a count that must
        // be above 100.
        assertTrue(Integer.parseInt(codeButton.getText().toString()) > 100);

        String code = WatchServer.lastCode("13711110001");
        // Picks a code sure to differ from the real one: 111111 if the server sent 000000, else
        // 000000.
        type(register, R.id.reg_code, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.reg_username, "secret1");
        type(register, R.id.reg_password, "secret2");
        // reg_username and reg_password act here as the two password entries, as the mismatch
        // toast shows; the phone number is in reg_phone.
        assertEquals("两次输入的密码不一致", click(register, R.id.reg_btn_register));
        type(register, R.id.reg_username, "abc");
        type(register, R.id.reg_password, "abc");
        assertEquals("密码长度不能低于6位", click(register, R.id.reg_btn_register));
        type(register, R.id.reg_username, "secret1");
        type(register, R.id.reg_password, "secret1");
        assertEquals("验证码错误", click(register, R.id.reg_btn_register));
        // The mismatch check comes before the length check (abc and abc match but are too short),
        // and the wrong code is refused by the server with no screen started.
        assertNull(Screens.nextStarted());

        type(register, R.id.reg_code, code);
        click(register, R.id.reg_btn_register);
        Intent bind = Screens.nextStarted();
        assertEquals("DeviceBindAlertActivity", screen(bind));
        // The binding screen gets the id of the account just made, and the number and password are
        // saved for the next automatic login.
        assertEquals(ParamsUtils.getAccount(register).get_id(), bind.getStringExtra("uid"));
        assertArrayEquals(new String[]{"13711110001", "secret1"}, ParamsUtils.getLoginInfo(register));
    }

    @Test
    public void savedLoginGoesOnByTheAccountsWatchOrBackToThePagerWithTheServersMessage() throws Exception {
        Screens.fresh();
        String uid = Screens.signIn("13711110002", "secret1", null).getString("_id");
        ActivityController<IndexActivity> index = start();
        // An account with no watch goes from the automatic login to watch binding, carrying its
        // id.
        Intent bind = Screens.nextStarted();
        assertEquals("DeviceBindAlertActivity", screen(bind));
        assertEquals(uid, bind.getStringExtra("uid"));

        // Binds watch 358000000000002 to the signed-in account on the server, so the next start
        // finds a watch.
        Screens.upload(Base.DEVICE_ADD, "path", "nick", "小明", "sid", "358000000000002", "isnew", "1", "version", "1");
        index.pause().stop().destroy();
        index = start();
        assertEquals("MainMenuActivity", screen(Screens.nextStarted()));
        assertEquals("358000000000002", ParamsUtils.getDevice(index.get()).getSid());

        // A saved password the server no longer accepts makes the automatic login fail with the
        // server's message.
        ParamsUtils.savePassWord(index.get(), "changed1");
        index.pause().stop().destroy();
        ShadowToast.reset();
        index = start();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        IntentForResult pagerIntent = shadowOf(index.get()).getNextStartedActivityForResult();
        assertEquals(10000, pagerIntent.requestCode);
        Activity pager = Screens.open(Screens.nextStarted());
        pager.onBackPressed(); // the pager's back leaves the app
        // Hands the pager's result to the index as the system would; the index then finishes, so
        // leaving the pager ends the app.
        shadowOf(index.get()).receiveResult(pagerIntent.intent, shadowOf(pager).getResultCode(), null);
        assertTrue(index.get().isFinishing());

        // a login answer that is no JSON (a page in its place) goes back to the pager too
        String login = Base.login;
        // Base.login is a static field, so pointing it at a web page makes the login answer
        // non-JSON; the finally block restores it so later tests still reach the login service.
        Base.login = Base.SETTING_ABOUT_LORVINIA_URL;
        try {
            assertEquals(10000, shadowOf(start().get()).getNextStartedActivityForResult().requestCode);
        } finally {
            Base.login = login;
        }
    }

    @Test
    public void tappedAdvertHoldsTheLoginUntilItIsLeft() throws Exception {
        Screens.fresh();
        Screens.signIn("13711110003", "secret1", "358000000000001");
        // The first start, with a watch bound, fetches the advert used by the next start; its main
        // menu intent is taken off the queue on the next line.
        start().pause().stop().destroy();
        Screens.nextStarted();
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Activity index = Screens.open(Screens.nextStarted());
        index.findViewById(R.id.splash_image).performClick();
        Screens.settle(2500);
        // Tapping the splash image holds the login: after the wait the index still shows the
        // picture and has started only the advert screen, with request code 10032 and title 广告.
        assertTrue(Screens.texts(index).contains("(picture 360x640)"));
        IntentForResult web = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(10032, web.requestCode);
        assertEquals("广告", web.intent.getStringExtra("title"));
        assertEquals("WebDetailActivity", screen(Screens.nextStarted()));
        assertNull(Screens.nextStarted());

        Activity advert = Screens.open(web.intent);
        advert.finish(); // back, the toolbar's arrow and the swipe all finish it
        // Only once the advert's result reaches the index does the held login go on to the main
        // menu.
        shadowOf(index).receiveResult(web.intent, shadowOf(advert).getResultCode(), shadowOf(advert).getResultIntent());
        assertEquals("MainMenuActivity", screen(Screens.nextStarted()));
    }

    @Test
    public void wrongPasswordStaysAndFoundPasswordThenLogsIn() throws Exception {
        Screens.fresh();
        Screens.signIn("13711110004", "secret1", null);
        // Clearing the saved login makes the next start go to the welcome pager instead of the
        // automatic login.
        ParamsUtils.clearAll(RuntimeEnvironment.getApplication(), true);
        ActivityController<IndexActivity> index = start();
        Screens.open(Screens.nextStarted()).findViewById(R.id.pre_ad_login_menu).performClick();
        Activity login = Screens.open(Screens.nextStarted());
        type(login, R.id.login_phone_or_username, "13711110004");
        type(login, R.id.login_password, "abc");
        assertEquals("密码长度不能低于6位", click(login, R.id.login_btn_login));
        type(login, R.id.login_password, "wrong99");
        assertEquals("用户名或密码错误", click(login, R.id.login_btn_login));
        // A password under six characters is refused before any request; a wrong one is refused by
        // the server, and either way the login screen stays open.
        assertFalse(login.isFinishing());

        login.findViewById(R.id.login_btn_password).performClick();
        Activity find = Screens.open(Screens.nextStarted());
        type(find, R.id.password_reget_phone, "13711110004");
        assertEquals("验证码已发送至13711110004", click(find, R.id.reg_code_button));
        type(find, R.id.reg_code, WatchServer.lastCode("13711110004"));
        type(find, R.id.password_reget_new_password, "newpass1");
        type(find, R.id.password_reget_new_password_repeat, "newpass2");
        assertEquals("两次输入的密码不一致", click(find, R.id.password_reget_btn_ok2));
        type(find, R.id.password_reget_new_password_repeat, "newpass1");
        assertEquals("密码已重置，请登录", click(find, R.id.password_reget_btn_ok2));
        Intent back = Screens.nextStarted();
        assertEquals("login", back.getStringExtra("from"));

        // Delivers the intent from the reset screen to the index that is still alive, which again
        // starts the pager for a result.
        index.newIntent(back);
        assertEquals(10000, shadowOf(index.get()).getNextStartedActivityForResult().requestCode);
        Screens.open(Screens.nextStarted()).findViewById(R.id.pre_ad_login_menu).performClick();
        login = Screens.open(Screens.nextStarted());
        // Only the password is typed: the test relies on the login screen already holding the
        // number.
        type(login, R.id.login_password, "newpass1");
        click(login, R.id.login_btn_login);
        assertEquals("DeviceBindAlertActivity", screen(Screens.nextStarted()));
        assertTrue(login.isFinishing());
        assertArrayEquals(new String[]{"13711110004", "newpass1"}, ParamsUtils.getLoginInfo(login));
    }
}
