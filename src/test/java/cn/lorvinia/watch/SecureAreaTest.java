/*
 * Robolectric tests of the safety-area screens: the area list opened from the map, the area
 * editor, and the naming screen the editor asks for a result. `list` opens a fresh main menu, can
 * seed one area on the server, and opens the list from the map's area button. `choose` and `save`
 * then drive the edit/delete dialog and the naming round trip, and results are handed back by hand
 * with `receiveResult`. The main menu is kept in a static field so that a test can check the
 * circle drawn on its map afterwards, which means `list` must run first.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;

import cn.lorvinia.watch.param.Base;

@RunWith(RobolectricTestRunner.class)
public class SecureAreaTest {

    /**
     * Set by every call to `list`, so it always holds the main menu of the current test.
     */
    private static Activity menu;

    /** The area list opened from the safety map's area button, with one area saved before when asked. */
    private static Activity list(String mobile, boolean withArea) throws Exception {
        menu = MapTest.menu(mobile);
        if (withArea) {
            // The area is added on the server before the list opens, so the list loads it; r is
            // the radius the editor later shows (400), and the area repeats on every day of the
            // week, all day.
            Screens.post(Base.SecureAreaUrl_ADD, "sid", MapTest.SID, "name", "学校", "x", "39.9087", "y", "116.3975",
                    "s", "15.0", "r", "400", "repeat", "1 2 3 4 5 6 7", "st", "00:00", "et", "24:00");
        }
        MapTest.map(menu).findViewById(R.id.emapbutton_area).performClick();
        Activity list = Screens.open(Screens.nextStarted());
        // Lets the list's query to the server answer before the caller looks at it.
        Screens.settle(500);
        return list;
    }

    /** Taps the first cell of the list and picks the given choice of the edit/delete dialog. */
    private static void choose(Activity list, int choice) {
        GridView grid = (GridView) list.findViewById(R.id.setting_grid_view);
        // Tapping the first cell opens a dialog of choices; choice 0 opens the editor (request
        // 10018) and choice 1 asks to confirm a delete.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The dialog's list is never laid out in the test, so its rows must be populated before
        // `getChildAt` can return one.
        shadowOf(choices).populateItems();
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
    }

    /** Saves through the name screen (which shows the old name) with a new name; returns the area screen's result. */
    private static int save(Activity area, String name, String expectedOldName) throws Exception {
        shadowOf(area).clickMenuItem(R.id.action_ok);
        ShadowActivity.IntentForResult asked = shadowOf(area).getNextStartedActivityForResult();
        assertEquals(10014, asked.requestCode);
        Activity naming = Screens.open(asked.intent);
        EditText edit = (EditText) naming.findViewById(R.id.areaname_edit);
        assertEquals(expectedOldName, edit.getText().toString());
        edit.setText(name);
        shadowOf(naming).clickMenuItem(R.id.action_ok);
        // The naming screen's result code and intent are passed back to the editor as the system
        // would do, and the editor then saves and finishes.
        shadowOf(area).receiveResult(asked.intent, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        Screens.settle(500);
        assertTrue(area.isFinishing());
        return shadowOf(area).getResultCode();
    }

    private static String radius(Activity area) {
        return ((TextView) area.findViewById(R.id.text_view_radius)).getText().toString();
    }

    private static JSONObject onlyArea() throws Exception {
        JSONArray areas = new JSONObject(Screens.post(Base.SecureAreaUrl_QUERY, "sid", MapTest.SID))
                .getJSONObject("data").getJSONArray("datas");
        assertEquals(1, areas.length());
        return areas.getJSONObject(0);
    }

    @Test
    public void anAreaAddedAtThePhonesPlaceWithANameIsListedAndDrawnOnTheMap() throws Exception {
        Activity list = list("13622220001", false);
        // With no areas the empty picture shows in place of the grid.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_image).getVisibility());
        shadowOf(list).clickMenuItem(R.id.action_secure_area_manage);
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(10012, add.requestCode);
        Activity area = Screens.open(add.intent);
        Screens.settle(300);
        assertEquals(View.VISIBLE, area.findViewById(R.id.center_marker).getVisibility());
        area.findViewById(R.id.btn_zoom_in).performClick();
        area.findViewById(R.id.btn_zoom_in).performClick();
        area.findViewById(R.id.btn_location).performClick();
        Screens.settle(300);
        // The editor starts at 150 m, so two zoom-ins of 50 m each give 150 + 50 + 50 = 250; the
        // location button moves the centre without changing the radius.
        assertEquals(250, MapTest.overlays(area, R.id.mapView, Circle.class).get(0).getRadius());

        // A new area's naming screen suggests a default name, which the test replaces.
        assertEquals(Activity.RESULT_OK, save(area, "外婆家", "家"));
        JSONObject saved = onlyArea();
        // The saved centre is the phone's reported location that the location button moved to,
        // matched to within 1e-6.
        assertEquals(39.915, saved.getDouble("x"), 1e-6);
        assertEquals(116.404, saved.getDouble("y"), 1e-6);
        // Handing the editor's result back makes the list reload and show the new area with its
        // radius text.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        Screens.settle(500);
        assertTrue(Screens.texts(list).containsAll(Arrays.asList("外婆家", "半径250米")));

        // The main menu's map also draws the area, with the same radius and centre.
        Circle circle = MapTest.overlays(MapTest.map(menu), R.id.mapView, Circle.class).get(0);
        assertEquals(250, circle.getRadius());
        MapTest.assertAt(39.915, 116.404, circle.getCenter());
    }

    @Test
    public void editingAnAreaChangesItsNameAndRadiusAndKeepsItsPlace() throws Exception {
        Activity list = list("13622220002", true);
        choose(list, 0);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(10018, edit.requestCode);
        Activity area = Screens.open(edit.intent);
        Screens.settle(300);
        assertEquals("编辑安全区域", ((Toolbar) area.findViewById(R.id.toolbar_layout)).getTitle());
        assertEquals("400", radius(area));
        // One zoom-out takes the stored 400 down by a single 50 m step, to 350.
        area.findViewById(R.id.btn_zoom_out).performClick();
        assertEquals(Activity.RESULT_OK, save(area, "新学校", "学校"));
        JSONObject saved = onlyArea();
        assertEquals("350", saved.getString("r"));
        // Editing leaves the area's place as it was seeded.
        assertEquals(39.9087, saved.getDouble("x"), 1e-6);
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        Screens.settle(500);
        assertTrue(Screens.texts(list).containsAll(Arrays.asList("新学校", "半径350米")));
    }

    @Test
    public void deletingTheOnlyAreaEmptiesTheListAndShowsTheEmptyPicture() throws Exception {
        Activity list = list("13622220003", true);
        assertTrue(Screens.texts(list).contains("学校"));
        choose(list, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(500);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_image).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.setting_grid_view).getVisibility());
    }

    @Test
    public void radiusStepsBy50Between150And1000AndTheKeywordSearchMarksPlaces() throws Exception {
        Activity list = list("13622220004", false);
        shadowOf(list).clickMenuItem(R.id.action_secure_area_manage);
        Activity area = Screens.open(shadowOf(list).getNextStartedActivityForResult().intent);
        // 150 is the floor, so zooming out from the starting 150 leaves it at 150.
        area.findViewById(R.id.btn_zoom_out).performClick();
        assertEquals("150", radius(area));
        // 20 steps would reach 150 + 20 × 50 = 1150, but the radius stops at the 1000 cap, and the
        // map circle agrees.
        for (int i = 0; i < 20; i++) {
            area.findViewById(R.id.btn_zoom_in).performClick();
        }
        assertEquals("1000", radius(area));
        assertEquals(1000, MapTest.overlays(area, R.id.mapView, Circle.class).get(0).getRadius());

        area.findViewById(R.id.area_search_btn).performClick();
        // An empty keyword gives a toast and no search.
        assertEquals("你还没有输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) area.findViewById(R.id.area_search_text)).setText("医院");
        area.findViewById(R.id.area_search_btn).performClick();
        Screens.settle(300);
        assertEquals(4, MapTest.overlays(area, R.id.mapView, Marker.class).size()); // the centre and 3 hospitals
    }
}
