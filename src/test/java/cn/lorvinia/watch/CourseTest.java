/*
 * Tests the course schedule and class-time settings end to end against the server, using screen
 * helpers shared with SettingsTest. A course is added by tapping a grid cell, filling the detail
 * screen and feeding its result back to the list, then read back both from the cells and from the
 * server's course list. The class-time test sets four times through a picker screen, toggles
 * weekdays and checks the summary line before and after the settings screen is reopened. Results
 * are handed back by hand with receiveResult, because the started screens are opened separately
 * from the ones that started them.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.lorvinia.watch.param.Base;
import net.renvifen.waawor.android.widget.CourseListView;
import net.renvifen.waawor.android.widget.SwitchButton;
import net.simonvt.numberpicker.NumberPicker;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /** Cells after the 6 weekday headers and the 8 period headers; cell = (weekday - 1) * 8 + period - 1. */
    static TextView cell(Activity list, int week, int section) {
        CourseListView grid = list.findViewById(R.id.courselist_view);
        return grid.getChildAt(6 + 8 + (week - 1) * 8 + section - 1).findViewById(R.id.view_item_course_textview);
    }

    static Activity courseList() throws Exception {
        // Opens the settings screen for the shared account and watch, taps the course row and
        // follows the list screen it starts.
        SettingsTest.settings("13800020001", SettingsTest.SID).findViewById(R.id.setting_course).performClick();
        Activity list = SettingsTest.follow("CourseListActivity");
        Screens.settle(800);
        return list;
    }

    /** Taps a cell (an empty one twice: select, then open) and returns the detail screen it opens. */
    static Activity detail(Activity list, int week, int section, boolean empty) throws Exception {
        // An empty cell needs two taps, one to select and one to open, while a filled cell opens
        // on the first tap.
        for (int i = empty ? 2 : 1; i > 0; i--) {
            ((View) cell(list, week, section).getParent()).performClick();
            Screens.settle(500);
        }
        return SettingsTest.follow("CourseDetailActivity");
    }

    /** Clicks a detail button and hands its result back to the list. */
    static void finish(Activity list, Activity detail, int button) {
        detail.findViewById(button).performClick();
        Screens.settle(800);
        assertTrue(detail.isFinishing());
        // Passes the detail screen's own intent and result to the list, just as the system would
        // when a screen started for result finishes.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
    }

    static JSONArray courses() throws Exception {
        // Asks the server directly for the watch's courses, independent of what the grid shows.
        return new JSONObject(Screens.post(Base.courseList, "sid", SettingsTest.SID)).getJSONArray("data");
    }

    @Test
    public void aCourseSavedRenamedAndDeletedInItsCell() throws Exception {
        Activity list = courseList();
        Activity detail = detail(list, 3, 3, true);
        assertEquals("星期三 第3节", ((TextView) detail.findViewById(R.id.course_detail_title)).getText().toString());
        detail.findViewById(R.id.course_detail_math).performClick();
        finish(list, detail, R.id.course_detail_commit);
        assertEquals("数学", cell(list, 3, 3).getText().toString());
        JSONObject saved = courses().getJSONObject(0);
        // The saved course carries the same weekday and period as the cell it was entered in,
        // compared as "3,3".
        assertEquals(3 + "," + 3, saved.getInt("week") + "," + saved.getInt("section"));

        // the last cell, Friday's 8th period, read back from the server into its cell
        Activity last = detail(list, 5, 8, true);
        SettingsTest.type(last, R.id.course_detail_name, "书法课");
        finish(list, last, R.id.course_detail_commit);
        // Finishing the list and opening its intent again rebuilds the grid from the server, so
        // both saved cells must come back.
        list.finish();
        Activity again = Screens.open(list.getIntent());
        Screens.settle(800);
        assertEquals("书法课", cell(again, 5, 8).getText().toString());
        assertEquals("数学", cell(again, 3, 3).getText().toString());

        Activity rename = detail(again, 3, 3, false);
        // Reopening a filled cell passes the stored course's cid, so a save edits that course
        // rather than adding one.
        assertEquals(saved.getString("cid"), rename.getIntent().getExtras().getString("cid"));
        SettingsTest.type(rename, R.id.course_detail_name, "科学实验");
        finish(again, rename, R.id.course_detail_commit);
        // The longer name is shown with a line break after its third character.
        assertEquals("科学实\n验", cell(again, 3, 3).getText().toString());
        // Still two courses on the server, so the rename replaced the course instead of adding
        // another.
        assertEquals(2, courses().length());

        finish(again, detail(again, 3, 3, false), R.id.course_detail_delete);
        assertEquals("", cell(again, 3, 3).getText().toString());
        assertEquals(1, courses().length());
    }

    @Test
    public void clearAllAndTheScheduleSwitch() throws Exception {
        Activity list = courseList();
        Activity detail = detail(list, 1, 1, true);
        detail.findViewById(R.id.course_detail_chinese).performClick();
        finish(list, detail, R.id.course_detail_commit);
        ((SwitchButton) list.findViewById(R.id.courselist_switch)).performClick();
        Screens.settle(800);
        // The schedule switch is sent to the server, which then reports open as 1 in the course
        // list.
        assertEquals(1, new JSONObject(Screens.post(Base.courseList, "sid", SettingsTest.SID)).getInt("open"));

        shadowOf(list).clickMenuItem(R.id.action_courselist_clear);
        // Clearing needs confirmation in a dialog; it empties both the grid and the server's list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(800);
        assertEquals("", cell(list, 1, 1).getText().toString());
        assertEquals(0, courses().length());
    }

    @Test
    public void classTimeRoundTrip() throws Exception {
        Activity watch = SettingsTest.watchSettings("13800020003", SettingsTest.SID);
        watch.findViewById(R.id.class_type_layout).performClick();
        Activity classes = SettingsTest.follow("SettingWatchClassActivity");
        // an unchecked day's label is black, as after a tap on and off, not the circle's colour
        assertEquals(Color.BLACK, ((Paint) ReflectionHelpers.getField(classes.findViewById(R.id.class_week_7), "paint")).getColor());
        // Triples of view id, hour and minute for the four class times; the loop steps by three to
        // read one triple per pass.
        int[] times = {R.id.class_amstart, 7, 50, R.id.class_amend, 11, 40, R.id.class_pmstart, 14, 20, R.id.class_pmend, 16, 55};
        for (int i = 0; i < times.length; i += 3) {
            classes.findViewById(times[i]).performClick();
            // Each time row opens a picker screen whose committed result is fed back to the class
            // screen.
            Activity picker = SettingsTest.follow("TimePickerDialog");
            ((NumberPicker) picker.findViewById(R.id.numberPicker_hour)).setValue(times[i + 1]);
            ((NumberPicker) picker.findViewById(R.id.numberPicker_minute)).setValue(times[i + 2]);
            picker.findViewById(R.id.numberPicker_commit).performClick();
            shadowOf(classes).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        }
        // Toggles two weekdays against the screen's starting selection, so the expected summary
        // depends on what it starts with.
        classes.findViewById(R.id.class_week_2).performClick();
        classes.findViewById(R.id.class_week_6).performClick();
        Screens.settle(500);
        classes.findViewById(R.id.class_commit).performClick();
        Screens.settle(800);
        shadowOf(watch).receiveResult(classes.getIntent(), Activity.RESULT_OK, shadowOf(classes).getResultIntent());
        String line = "上午 07:50-11:40 下午 14:20-16:55\n星期一 三 四 五 六 ";
        // The watch settings build this line from the returned result: morning and afternoon
        // spans, then the selected weekdays.
        assertEquals(line, ((TextView) watch.findViewById(R.id.class_type_content)).getText().toString());

        Activity again = Screens.open(watch.getIntent());
        Screens.settle(800);
        // Opening the same settings again shows the same line, so the class times reached the
        // server and were read back.
        assertEquals(line, ((TextView) again.findViewById(R.id.class_type_content)).getText().toString());
        // class time on: the switch goes to the server and hides the other settings
        again.findViewById(R.id.class_type_switch).performClick();
        Screens.settle(800);
        // Turning class time on hides the settings that apply outside class, and the server's
        // current setting reports open as "1".
        assertEquals(View.GONE, again.findViewById(R.id.not_class_layout).getVisibility());
        assertTrue(Screens.post(Base.usersetting_current, "sid", SettingsTest.SID).contains("\"open\":\"1\""));
    }
}
