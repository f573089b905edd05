package cn.lorvinia.watch;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvinia.watch.activity.laucher.SplashActivity;

/**
 * The start: Robolectric hosts the app. Starts the stand-in server, launches SplashActivity as the launcher
 * would, follows each screen the app opens and prints its class and what it shows, stopping where the user
 * must act. Not part of the test run: see the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.fresh();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        while (next != null) {
            Activity screen = Screens.open(next);
            Screens.settle(4000);
            System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            for (String text : Screens.texts(screen)) {
                System.out.println("   " + text);
            }
            next = Screens.nextStarted();
        }
        System.out.println("== waiting for the user");
    }
}
