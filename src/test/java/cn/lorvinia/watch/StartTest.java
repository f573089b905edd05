/*
 * Checks a first start end to end. The splash finishes at once after starting the index, the index
 * starts the welcome pager after the wait, and the pager holds three pages while the advert the
 * server offers is recorded in the database. It then deletes the advert's files, marks a download
 * as still running, and checks that a second start still reaches the pager.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvinia.watch.activity.laucher.IndexActivity;
import cn.lorvinia.watch.activity.laucher.SplashActivity;
import cn.lorvinia.watch.activity.login.PreAdActivity;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.param.ParamsUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshStartGoesFromSplashThroughIndexToTheWelcomePagerAndKeepsTheAdvert() throws Exception {
        Screens.fresh();
        Activity splash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(splash.isFinishing());
        Intent index = Screens.nextStarted();
        assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());

        Screens.open(index);
        // The index is given 2000 before the pager is expected; the pager is opened so its adapter
        // can be counted.
        Screens.settle(2000);
        Intent pager = Screens.nextStarted();
        assertEquals(PreAdActivity.class.getName(), pager.getComponent().getClassName());
        Activity preAd = Screens.open(pager);
        assertEquals(3, ((ViewPager) preAd.findViewById(R.id.pager)).getAdapter().getCount());
        // the advert the server offers was downloaded and recorded for the next start
        assertNotNull(DBModel.getInstance(preAd).getAdvModel());

        // the advert's file gone while an earlier download still runs: the next start still goes on
        for (File file : new File(ParamsUtils.advDir).listFiles()) {
            file.delete();
        }
        // With isUpdateAdv set, the second start sees a download in progress while the recorded
        // advert has no file behind it.
        ParamsUtils.isUpdateAdv = true;
        Screens.open(index);
        Screens.settle(2000);
        assertEquals(PreAdActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
