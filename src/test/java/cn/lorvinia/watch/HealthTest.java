/*
 * Robolectric tests for the health menu, driven through the real screens against a stub server.
 * Each test signs a new parent in with one watch id, opens the health menu and clicks a tile. The
 * helpers then read values straight from the views: the step chart's points, the progress ring and
 * the friends list rows. The target test passes the target screen's result back to the step screen
 * by hand, so the ring and the chart's limit line can be checked against the new goal.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.lorvinia.watch.activity.friend.FriendsListActivity;
import cn.lorvinia.watch.activity.health.InteractivehHealthActivity;
import cn.lorvinia.watch.param.ParamsUtils;
import net.renvifen.waawor.android.widget.SeekBarHint;

@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    /** Signs a new parent in with the watch and opens the health menu as the main menu does (no extras). */
    private static Activity health(String sid) throws Exception {
        Screens.fresh();
        Screens.signIn("13811112222", "pass8888", sid);
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), InteractivehHealthActivity.class));
    }

    /** Clicks a health tile and opens the screen it starts. */
    private static Activity tile(Activity menu, int id) throws Exception {
        menu.findViewById(id).performClick();
        // The tile starts its screen with an Intent rather than creating it, so the test takes
        // that Intent, opens it and waits 1500 ms before callers read its views.
        Activity screen = Screens.open(Screens.nextStarted());
        Screens.settle(1500);
        return screen;
    }


    /**
     * Reads only the first data set of chart1 and casts each y value to int, so the list keeps the
     * chart's x order, oldest day first.
     */
    private static List<Integer> chart(Activity a) {
        List<Integer> out = new ArrayList<>();
        for (Entry e : ((LineChart) a.findViewById(R.id.chart1)).getData().getDataSets().get(0).getYVals()) {
            out.add((int) e.getVal());
        }
        return out;
    }

    /**
     * Returns the ring's progress as a fraction of the target, not in steps.
     */
    private static float ring(Activity a) {
        return ((HoloCircularProgressBar) a.findViewById(R.id.steprecord_holoCircularProgressBar)).getProgress();
    }

    @Test
    public void stepRecordShowsTodayAgainstTheTargetTheSevenDaysOldestFirstAndTheDayBefore() throws Exception {
        // This watch id has 5230 steps today against the default 6000 target.
        Activity steps = tile(health("358000000000001"), R.id.interactivehhealth_1_layout);
        assertEquals("5230", Screens.text(steps, R.id.steprecord_num));
        assertEquals(Arrays.asList(4410, 9102, 7788, 3021, 6540, 8012, 5230), chart(steps));
        // 5230 / 6000 = 0.8717, which the bubble below shows as "87%".
        assertEquals(5230f / 6000, ring(steps), 0.001);
        // The percentage sits in the app's most recent popup window rather than in the activity's
        // own layout.
        View bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("87%", ((TextView) bubble.findViewById(R.id.view_steprecord_text)).getText().toString());
        // Going back one day shifts the seven-day window: the newest point becomes the day before
        // (8012), and a 0 enters on the left for a day with no record.
        steps.findViewById(R.id.steprecord_back).performClick();
        Screens.settle(1500);
        assertEquals(LocalDate.now().minusDays(1).toString(), Screens.text(steps, R.id.steprecord_time));
        assertEquals("8012", Screens.text(steps, R.id.steprecord_num));
        assertEquals(Arrays.asList(0, 4410, 9102, 7788, 3021, 6540, 8012), chart(steps));
        assertEquals(View.VISIBLE, steps.findViewById(R.id.steprecord_star).getVisibility());
    }

    @Test
    public void aTargetChosenOnTheTargetScreenIsSavedAndIsTheRingsNewGoal() throws Exception {
        Activity steps = tile(health("358000000000001"), R.id.interactivehhealth_1_layout);
        steps.findViewById(R.id.steprecord_setting).performClick();
        // The same Intent is kept so that receiveResult below can match it to the request the step
        // screen made.
        Intent forResult = shadowOf(steps).getNextStartedActivityForResult().intent;
        Activity target = Screens.open(forResult);
        Screens.settle(200);
        SeekBarHint bar = target.findViewById(R.id.steptarget_seekbar);
        // The seek bar opens at the saved target, 6000.
        assertEquals(6000, bar.getProgress());
        bar.setProgress(10460);
        // Leaving by the toolbar arrow is what stores the new target, which the next assertion
        // reads back from ParamsUtils.
        navigate(target);
        assertEquals(10460, ParamsUtils.getStepTargetNum(target));
        // Hands the target screen's result code and data to the step screen as though the target
        // screen had finished.
        shadowOf(steps).receiveResult(forResult, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        Screens.settle(1500);
        // 5230 / 10460 = 0.5, so the ring is measured against the new goal.
        assertEquals(0.5f, ring(steps), 0.001);
        // The chart's first left-axis limit line moves to the new target as well.
        assertEquals(10460f, ((LineChart) steps.findViewById(R.id.chart1)).getAxisLeft().getLimitLines().get(0).getLimit(), 0);
    }

    /** The toolbar's back arrow. */
    static void navigate(Activity a) {
        // Clicks every ImageButton child of toolbar_layout; the back arrow is one of these.
        ViewGroup bar = a.findViewById(R.id.toolbar_layout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void friendsTileListsTheWatchsFriendRenamesItAndRemovesItLeavingTheEmptyPicture() throws Exception {
        // The watch with this id has one friend, so the list starts with a single row.
        Activity friends = tile(health("358000000000004"), R.id.interactivehhealth_4_layout);
        assertTrue(friends instanceof FriendsListActivity);
        ListView list = friends.findViewById(R.id.friendslist_listview);
        assertEquals("[小明, 你们于2024年09月02日成为朋友]", row(list).toString());

        // A row click opens a list dialog; item 0 leads to the nickname dialog and item 1 to a
        // removal confirmation.
        list.performItemClick(null, 0, 0);
        choose(0);
        AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) nick.findViewById(R.id.friendsnick_edit)).setText("明明");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(1000);
        assertEquals("[明明, 你们于2024年09月02日成为朋友]", row(list).toString());

        list.performItemClick(null, 0, 0);
        choose(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(1000);
        // Once the only friend is removed, the adapter is empty and the empty picture is shown in
        // its place.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, friends.findViewById(R.id.friendslist_empty).getVisibility());
    }

    private static List<String> row(ListView list) {
        // Builds row 0 fresh from the adapter instead of reading an on-screen child, so nothing
        // depends on the list having been laid out.
        View row = list.getAdapter().getView(0, null, list);
        return Arrays.asList(((TextView) row.findViewById(R.id.friendslist_name)).getText().toString(),
                ((TextView) row.findViewById(R.id.friendslist_maketime)).getText().toString());
    }

    private static void choose(int pos) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView items = d.findViewById(R.id.dialog_list);
        // Passes the built item view, with the position used as both position and id, to the
        // dialog list's click listener.
        items.performItemClick(items.getAdapter().getView(pos, null, items), pos, pos);
    }

    @Test
    public void friendsTileIsHiddenForAVersion1Watch() throws Exception {
        // This watch id is the one the test name calls a version 1 watch: tile 4 (friends) is
        // hidden while tile 5 stays visible.
        Activity menu = health("358000000000002");
        assertEquals(View.GONE, menu.findViewById(R.id.interactivehhealth_4_layout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.interactivehhealth_5_layout).getVisibility());
    }
}
