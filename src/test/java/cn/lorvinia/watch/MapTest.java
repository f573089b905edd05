/*
 * Drives the watch app's map screens under Robolectric against a server whose watch record each
 * test edits through WatchServer.data. Each test signs in through menu with its own phone number
 * and opens the safety map with map. It then reads back the map's overlays, the device bar's icons
 * and the intents the screen started. overlays filters a MapView's overlay list by type,
 * babyMarker picks the watch marker by its z-index, and icon turns an ImageView's drawable back
 * into a resource entry name, so assertions compare names rather than ids. Idling the main looper
 * drives the map's timers and animation frames.
 */
package cn.lorvinia.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import cn.lorvinia.watch.activity.mainmenu.MainMenuActivity;
import cn.lorvinia.watch.activity.map.EmapMainActivity;
import cn.lorvinia.watch.activity.map.EmapRouteActivity;
import cn.lorvinia.watch.param.Base;
import stubserver.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Watch serial used at sign-in, as the key of the server record that WatchServer.data returns,
     * and as the sid of posted requests.
     */
    static final String SID = "358000000000001";

    /** Signed in with watch 1, the main menu open and its first location report in. */
    static Activity menu(String mobile) throws Exception {
        Screens.fresh();
        Screens.signIn(mobile, "pass123", SID);
        Activity menu = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        // Runs queued work for 1000 ms so the first location report has arrived before the menu is
        // handed back.
        Screens.settle(1000);
        // The empty body is intended: each nextStarted call takes one started intent, and the loop
        // stops at the first null, which leaves none queued for the test.
        while (Screens.nextStarted() != null) {
        } // the tip window of a first start
        return menu;
    }

    /** The safety map, opened from the main menu's map button. */
    static Activity map(Activity menu) throws Exception {
        // The click only queues the map's intent; Screens.open starts that activity, and settle
        // lets its first requests answer.
        menu.findViewById(R.id.mainMenuMap).performClick();
        Activity map = Screens.open(Screens.nextStarted());
        Screens.settle(1000);
        return map;
    }

    /**
     * Keeps the map's own order and returns an empty list, never null, when nothing matches; tests
     * index into it, e.g. markers.get(1) for the first place marker after the watch.
     */
    static <T extends Overlay> List<T> overlays(Activity a, int mapId, Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Overlay o : ((MapView) a.findViewById(mapId)).getMap().getOverlays()) {
            if (cls.isInstance(o)) out.add(cls.cast(o));
        }
        return out;
    }

    /**
     * The watch is found by z-index 999 rather than by list position, because place markers share
     * the list; null means the watch is not marked, as in route mode.
     */
    static Marker babyMarker(Activity map) {
        for (Marker m : overlays(map, R.id.mapView, Marker.class)) {
            if (m.getZIndex() == 999) return m;
        }
        return null;
    }

    /**
     * Each coordinate may differ by up to 1e-6 degrees, so a parsed 39.90872 still matches.
     */
    static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-6);
        assertEquals(lng, at.longitude, 1e-6);
    }

    static String icon(Activity a, int imageId) {
        // Robolectric's shadow reports the resource id the drawable was loaded from, which lets
        // the test name the image without comparing bitmaps.
        int res = shadowOf(((ImageView) a.findViewById(imageId)).getDrawable()).getCreatedFromResId();
        // Drops the shared prefix, so emap_deviceinfo_battery_9 compares as battery_9.
        return a.getResources().getResourceEntryName(res).replace("emap_deviceinfo_", "");
    }

    @Test
    public void mapOpensOnTheWatchWithItsMarkerPulseSavedAreasAndDeviceBar() throws Exception {
        Activity menu = menu("13611110001");
        // One safety area of radius 300 is saved before the map opens, so the map has to load it
        // on start and draw it as the single Circle.
        Screens.post(Base.SecureAreaUrl_ADD, "sid", SID, "name", "家", "x", "39.9087", "y", "116.3975", "s", "16.0",
                "r", "300", "repeat", "1 2 3 4 5 6 7", "st", "00:00", "et", "24:00");
        Activity map = map(menu);
        // The marker is at 39.90872 while the area was posted at 39.9087, so the marker position
        // comes from the watch's report and not from the area.
        assertAt(39.90872, 116.3975, babyMarker(map).getPosition());
        // The map camera is centred on that same point.
        assertAt(39.90872, 116.3975, ((MapView) map.findViewById(R.id.mapView)).getMap().getMapStatus().target);
        List<Circle> areas = overlays(map, R.id.mapView, Circle.class);
        assertEquals(1, areas.size());
        assertEquals(300, areas.get(0).getRadius());
        assertTrue(Screens.texts(map).contains("在线"));
        assertEquals("gpsicon", icon(map, R.id.emap_deviceinfo_icon));
        assertEquals("battery_9", icon(map, R.id.emap_deviceinfo_battery_icon));
        // The current pulse frame's name is kept so the next check can tell the animation
        // advanced.
        String frame = icon(map, R.id.mapView_float);
        assertTrue(frame.startsWith("location_anim"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.mapView_float).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70)); // one frame of the pulse
        // After one 70 ms step the float view shows a different frame.
        assertNotEquals(frame, icon(map, R.id.mapView_float));
    }

    @Test
    public void deviceBarFollowsTheReportsTheMapAsksForEveryTenSeconds() throws Exception {
        Activity map = map(menu("13611110002"));
        Map<String, String> watch = WatchServer.data(SID);
        // The offline row expects battery__1 although its vtg is 6, and the last row expects
        // battery__1 for the unparsable vtg x.
        String[][] cases = { // online, loc_status, vtg -> state, source icon, battery icon
                {"0", "3", "6", "离线", "networkicon", "battery__1"},
                {"1", "4", "3", "在线", "wifi", "battery_3"},
                {"1", "2", "0", "在线", "gpsicon", "battery_0"},
                {"1", "1", "x", "在线", "gpsicon", "battery__1"}};
        for (String[] c : cases) {
            // The test relies on this map being the record the server answers from, so the next
            // poll reads the new values.
            watch.put("online", c[0]);
            watch.put("loc_status", c[1]);
            watch.put("vtg", c[2]);
            // Ten seconds of idling fires the map's periodic request once; settle then lets its
            // reply reach the device bar before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Screens.settle(500);
            assertEquals(c[3], ((TextView) map.findViewById(R.id.emap_deviceinfo_state)).getText().toString());
            assertEquals(c[4], icon(map, R.id.emap_deviceinfo_icon));
            assertEquals(c[5], icon(map, R.id.emap_deviceinfo_battery_icon));
        }
    }

    @Test
    public void locateNowMovesTheMarkerWhenTheWatchMoved() throws Exception {
        Activity map = map(menu("13611110003"));
        Map<String, String> watch = WatchServer.data(SID);
        watch.put("lat", "39.912000");
        watch.put("lng", "116.401000");
        // Keeps the report's date and changes only its time, so seeing 10:01:02 on screen proves
        // the new report was read.
        watch.put("loc_time", watch.get("loc_time").split(" ")[0] + " 10:01:02");
        map.findViewById(R.id.map_search_current_location).performClick();
        Screens.settle(800);
        assertAt(39.912, 116.401, babyMarker(map).getPosition());
        // A single marker means the watch marker was moved, not added a second time.
        assertEquals(1, overlays(map, R.id.mapView, Marker.class).size());
        assertTrue(Screens.texts(map).contains("10:01:02"));
    }

    @Test
    public void policeAndHospitalsNearTheWatchAreMarkedAndTheRouteStartsAtThePhone() throws Exception {
        Activity map = map(menu("13611110004"));
        // Opens the menu of nearby place kinds.
        map.findViewById(R.id.emapbutton_around).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.poiMenusContainer).getVisibility());
        map.findViewById(R.id.police_image).performClick();
        Screens.settle(300);
        assertEquals(4, overlays(map, R.id.mapView, Marker.class).size()); // the watch and 3 police stations
        // Picking another kind replaces the police markers instead of adding to them, so the count
        // stays at four.
        map.findViewById(R.id.hospital_image).performClick();
        Screens.settle(300);
        List<Marker> markers = overlays(map, R.id.mapView, Marker.class);
        assertEquals(4, markers.size());
        assertAt(39.9036, 116.4162, markers.get(1).getPosition()); // 北京医院, the nearest
        // Tapping the active kind again clears its markers, leaving only the watch.
        map.findViewById(R.id.hospital_image).performClick();
        assertEquals(1, overlays(map, R.id.mapView, Marker.class).size());

        // Route mode takes away the watch marker and draws a polyline that ends at the watch.
        map.findViewById(R.id.emapbutton_lookfor).performClick();
        Screens.settle(300);
        assertNull(babyMarker(map));
        List<LatLng> route = overlays(map, R.id.mapView, Polyline.class).get(0).getPoints();
        assertAt(39.915, 116.404, route.get(0)); // the phone (LocationClient stand-in's default)
        assertAt(39.90872, 116.3975, route.get(route.size() - 1));

        // Registers an activity that takes VIEW intents with the baidumap scheme, so the
        // navigation button finds an app to hand the route to.
        ComponentName navigator = new ComponentName("com.baidu.BaiduMap", "Navi");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("baidumap");
        shadowOf(map.getPackageManager()).addActivityIfNotPresent(navigator);
        shadowOf(map.getPackageManager()).addIntentFilterForActivity(navigator, filter);
        map.findViewById(R.id.map_third_navigation).performClick();
        // Origin is the phone's position and destination the watch's, in the order of the drawn
        // route.
        assertTrue(Screens.nextStarted().getDataString().contains("origin=39.915,116.404&destination=39.90872,116.3975"));
    }

    @Test
    public void navigationTappedBeforeThePhonesFirstFixDoesNotStartAtTheWatch() throws Exception {
        menu("13611110007").findViewById(R.id.mainMenuMap).performClick();
        // Built by hand rather than with Screens.open so that only single looper tasks run,
        // leaving the phone's fix undelivered.
        Activity map = Robolectric.buildActivity(EmapMainActivity.class, Screens.nextStarted()).create().start().resume().get();
        // At most 20 tasks, stopping as soon as the watch marker exists.
        for (int i = 0; i < 20 && babyMarker(map) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the map loads and marks the watch; the phone's fix is still to come
        }
        assertNotNull(babyMarker(map));
        map.findViewById(R.id.map_third_navigation).performClick();
        // Without a phone fix the navigation tap shows this toast instead of starting a route.
        assertEquals("当前没有点位信息，请重新再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyTrackOfADayReplaysItsPointsAndTheRightTabDropsBaseStationFixes() throws Exception {
        Activity map = map(menu("13611110005"));
        // Opens the history track of the current day.
        map.findViewById(R.id.emapbutton_coordinates).performClick();
        Activity route = Screens.open(Screens.nextStarted());
        Screens.settle(800);
        SeekBar seek = (SeekBar) route.findViewById(R.id.locus_time_picker_seekbar);
        // The seek bar's maximum matches the six points of the drawn track.
        assertEquals(6, seek.getMax());
        assertEquals("07:30", ((TextView) route.findViewById(R.id.locus_start_time)).getText().toString());
        assertEquals("09:30", ((TextView) route.findViewById(R.id.locus_end_time)).getText().toString());
        assertEquals(6, overlays(route, R.id.locus_mapView, Polyline.class).get(0).getPoints().size());

        // The right tab drops the base station fix, leaving five points and a maximum of 5.
        route.findViewById(R.id.emaproute_right).performClick();
        Screens.settle(800);
        assertEquals(5, seek.getMax());
        for (LatLng p : overlays(route, R.id.locus_mapView, Polyline.class).get(0).getPoints()) {
            assertNotEquals(39.9052, p.latitude, 1e-6); // the base station fix of 07:45
        }
        // Progress 3 shows only the first three points and pops up the time of the point reached.
        seek.setProgress(3);
        assertEquals(3, overlays(route, R.id.locus_mapView, Polyline.class).get(0).getPoints().size());
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("07:52", ((TextView) pop.findViewById(R.id.view_route_pop_text)).getText().toString());

        // Three days back there is no track: a toast, the time picker hidden and no overlay left
        // on the map.
        for (int i = 0; i < 3; i++) {
            route.findViewById(R.id.dateBack).performClick();
            Screens.settle(500);
        }
        assertEquals("当前时间范围内没有轨迹记录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, route.findViewById(R.id.locus_time_picker_container).getVisibility());
        assertTrue(overlays(route, R.id.locus_mapView, Overlay.class).isEmpty());
    }

    @Test
    public void leavingTheHistoryTrackReleasesItsMap() throws Exception {
        map(menu("13611110006")).findViewById(R.id.emapbutton_coordinates).performClick();
        ActivityController<EmapRouteActivity> route = Robolectric.buildActivity(EmapRouteActivity.class, Screens.nextStarted()).setup();
        Screens.settle(800);
        assertEquals(3, overlays(route.get(), R.id.locus_mapView, Overlay.class).size()); // start, track and its end
        // Back, then the lifecycle down to destroy; afterwards the map holds no overlays.
        route.get().onBackPressed();
        route.pause().stop().destroy();
        assertTrue(overlays(route.get(), R.id.locus_mapView, Overlay.class).isEmpty());
    }
}
