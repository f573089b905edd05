/*
 * Drives two tiles of the interactive health screen: a growing mission with star rewards, and the
 * reminder sender with its history. tile signs in with watch 4, opens the health screen, taps one
 * tile and returns the screen that tile started once its first requests settle. Screens opened for
 * a result are answered by hand: the child's result code and intent are read from its shadow and
 * passed to receiveResult. confirm presses the positive button of the newest alert dialog and lets
 * the request that follows settle.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvinia.watch.activity.health.InteractivehHealthActivity;

@RunWith(RobolectricTestRunner.class)
public class MissionReminderTest {

    private static Activity tile(int id) throws Exception {
        Screens.fresh();
        Screens.signIn("13822223333", "pass8888", "358000000000004");
        Activity menu = Screens.open(new Intent(RuntimeEnvironment.getApplication(), InteractivehHealthActivity.class));
        menu.findViewById(id).performClick();
        Activity screen = Screens.open(Screens.nextStarted());
        // Two seconds for the screen's first request to load its state.
        Screens.settle(2000);
        return screen;
    }


    private static void confirm() {
        // Only the latest dialog is pressed, so this must follow right after the action that shows
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(2000);
    }

    @Test
    public void aMissionOfThreeStarsIsSetRewardedAndExchanged() throws Exception {
        Activity mission = tile(R.id.interactivehhealth_3_layout);
        assertEquals("设定目标", Screens.text(mission, R.id.growingmission_reward));
        mission.findViewById(R.id.growingmission_reward).performClick();
        // The target screen is started for a result; its intent is kept so the result can be
        // delivered to mission by hand.
        Intent forResult = shadowOf(mission).getNextStartedActivityForResult().intent;
        Activity target = Screens.open(forResult);
        ((EditText) target.findViewById(R.id.growingmissiontarget_message)).setText("去动物园");
        ((SeekBar) target.findViewById(R.id.starnum_seekbar)).setProgress(3);
        target.findViewById(R.id.growingmissiontarget_commit).performClick();
        confirm();
        // Confirming finishes the target screen with its result set.
        assertTrue(target.isFinishing());
        shadowOf(mission).receiveResult(forResult, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        Screens.settle(2000);
        assertEquals("奖励星星", Screens.text(mission, R.id.growingmission_reward));
        // A new target starts with no stars earned and 0% done.
        assertEquals("0", Screens.text(mission, R.id.growingmission_star_num));
        assertEquals("0%", Screens.text(mission, R.id.growingmission_finishnum));
        // The description ends with the star count of 3 and the reward text entered.
        assertTrue(Screens.text(mission, R.id.growingmission_desp).endsWith("3，\n您将奖励宝贝去动物园"));
        // Each tap on the reward button gives one star; three taps reach the target of 3, and the
        // button switches to exchanging.
        for (int i = 0; i < 3; i++) {
            mission.findViewById(R.id.growingmission_reward).performClick();
            Screens.settle(2000);
        }
        assertEquals("3", Screens.text(mission, R.id.growingmission_star_num));
        assertEquals("兑现目标", Screens.text(mission, R.id.growingmission_reward));
        // After confirmation the exchange resets the button to setting a target and adds the three
        // stars to the total.
        mission.findViewById(R.id.growingmission_reward).performClick();
        confirm();
        assertEquals("目标已兑现", ShadowToast.getTextOfLatestToast());
        assertEquals("设定目标", Screens.text(mission, R.id.growingmission_reward));
        assertEquals("3", Screens.text(mission, R.id.growingmission_totalstar));
    }

    @Test
    public void theTargetScreenAsksForARewardAndAStarCount() throws Exception {
        Activity mission = tile(R.id.interactivehhealth_3_layout);
        mission.findViewById(R.id.growingmission_reward).performClick();
        Activity target = Screens.open(shadowOf(mission).getNextStartedActivityForResult().intent);
        // Committing empty is refused for the missing reward first; with a reward but the seek bar
        // left at zero it is refused for the star count.
        target.findViewById(R.id.growingmissiontarget_commit).performClick();
        assertEquals("请填写目标奖励", ShadowToast.getTextOfLatestToast());
        ((EditText) target.findViewById(R.id.growingmissiontarget_message)).setText("一本书");
        target.findViewById(R.id.growingmissiontarget_commit).performClick();
        assertEquals("请选择目标星星个数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remindersSentNowAndForTomorrowShowInTheHistoryUntilCleared() throws Exception {
        Activity love = tile(R.id.interactivehhealth_2_layout);
        EditText edit = love.findViewById(R.id.lovetoremind_edittext);
        // An empty reminder is refused before anything is sent.
        love.findViewById(R.id.lovetoremind_time_commit).performClick();
        assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
        edit.setText("宝贝记得喝水");
        // With the time switch off the reminder is sent at once.
        love.findViewById(R.id.lovetoremind_time_commit).performClick();
        Screens.settle(1000);
        assertEquals("提醒已发送", ShadowToast.getTextOfLatestToast());

        // Scheduled mode: the time field opens a date picker, then a time picker once the date is
        // confirmed.
        love.findViewById(R.id.lovetoremind_time_switch).performClick();
        love.findViewById(R.id.lovetoremind_time).performClick();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the minus one.
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        // LocalDate prints as yyyy-MM-dd, so the field reads like 2030-01-02 07:05.
        assertEquals(tomorrow + " 07:05", Screens.text(love, R.id.lovetoremind_time));
        edit.setText("明天早上带雨伞");
        love.findViewById(R.id.lovetoremind_time_commit).performClick();
        Screens.settle(1000);
        assertEquals("定时提醒已设置", ShadowToast.getTextOfLatestToast());

        shadowOf(love).clickMenuItem(R.id.action_lovetoremind_history);
        Activity history = Screens.open(Screens.nextStarted());
        Screens.settle(1500);
        ListView list = history.findViewById(R.id.nohis_listview);
        // Both reminders are in the history, the scheduled one at row 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("定时播报 明天早上带雨伞 " + tomorrow + " 07:05", row(list, 0));
        assertTrue(row(list, 1).startsWith("即时播报 宝贝记得喝水 " + LocalDate.now()));
        // Clearing asks first; confirm runs it, and the adapter then holds no rows.
        shadowOf(history).clickMenuItem(R.id.action_messagebox_delete);
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("提醒记录已清空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the row view from the adapter rather than reading ListView children, so it works
     * without layout; joins type, title and time with spaces.
     */
    private static String row(ListView list, int i) {
        android.view.View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.notificationhistory_type)).getText() + " "
                + ((TextView) v.findViewById(R.id.notificationhistory_title)).getText() + " "
                + ((TextView) v.findViewById(R.id.notificationhistory_time)).getText();
    }

    @Test
    public void aReminderIsCutTo15CharactersAndItsStartTimeIsSentInThePickersFormat() throws Exception {
        Activity love = tile(R.id.interactivehhealth_2_layout);
        EditText edit = love.findViewById(R.id.lovetoremind_edittext);
        // Sixteen characters typed; the field keeps the first fifteen and shows the limit toast.
        edit.setText("一二三四五六七八九十一二三四五六");
        assertEquals("一二三四五六七八九十一二三四五", edit.getText().toString());
        assertEquals("请发送15字以内的消息", ShadowToast.getTextOfLatestToast());
        // Scheduled mode without picking a time still sends, using a default start time.
        love.findViewById(R.id.lovetoremind_time_switch).performClick();
        love.findViewById(R.id.lovetoremind_time_commit).performClick();
        Screens.settle(1000);
        assertEquals("定时提醒已设置", ShadowToast.getTextOfLatestToast());
        // That default is written in the picker's yyyy-MM-dd HH:mm form.
        assertTrue(Screens.text(love, R.id.lovetoremind_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
}
