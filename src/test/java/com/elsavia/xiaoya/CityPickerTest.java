/*
 * Tests of the city picker. Countries appear as header rows followed by their cities, and
 * confirming is refused until a city row is picked. Confirming saves the city id, country id and
 * city name to the settings. Opened with from 1, the picker also sets push tags and opens the main
 * screen, which loads both category lists. With from 0 it only finishes, broadcasting refreshes
 * when the city changed.
 */
package com.elsavia.xiaoya;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elsavia.xiaoya.ui.activity.CityActivity;
import com.elsavia.xiaoya.ui.activity.MainActivity;
import com.elsavia.xiaoya.util.AppSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityPickerTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the picker as its callers do and waits for the city list. */
    private CityActivity open(int from) {
        CityActivity city = Host.launch(new Intent(app, CityActivity.class).putExtra("from", from));
        final ListView list = (ListView) city.findViewById(R.id.city_list);
        // Waits until all seven rows are laid out as children, so positions equal child indexes in
        // pick and marks.
        assertTrue(Host.idleUntil(() -> list.getCount() == 7 && list.getChildCount() == 7, 5000));
        return city;
    }

    private static void pick(CityActivity city, int position) {
        ListView list = (ListView) city.findViewById(R.id.city_list);
        list.performItemClick(list.getChildAt(position), position, position);
        // A short idle lets the click's work run before the next check.
        Host.idle(50);
    }

    @Test
    public void firstRunPickSavesCityAndOpensMain() {
        CityActivity city = open(1);
        // Rows 0 and 4 are the two countries, each followed by its cities.
        assertTrue(Host.screen(city).contains("[北岸国] [东港市] [西岭市] [河口市] [南湾国] [椰林市] [白沙市]"));
        city.findViewById(R.id.header_ok).performClick();
        // Confirming with nothing picked shows this toast and keeps the picker open.
        assertEquals("请先选择一个城市", ShadowToast.getTextOfLatestToast());
        assertFalse(city.isFinishing());

        // Row 2 is the second city of the first country.
        pick(city, 2);
        city.findViewById(R.id.header_ok).performClick();
        AppSetting setting = new AppSetting(app);
        // That row is city 13 in country 1, and the push tags are the two ids as strings.
        assertEquals(13, setting.getCity());
        assertEquals(1, setting.getCounty());
        assertEquals("西岭市", setting.getCityText());
        assertEquals(new HashSet<String>(Arrays.asList("13", "1")), JPushInterface.getTags());
        assertEquals(MainActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        assertTrue(city.isFinishing());
        // The main screen it opens requests both category lists from the server.
        assertTrue(Host.idleUntil(() -> server.calls.contains("category/business")
                && server.calls.contains("category/raiders"), 5000));
    }

    /** Country rows are headers that can't be picked; the chosen city alone is marked; only a new city broadcasts. */
    @Test
    public void rowsSelectionAndRefreshOnlyOnChange() {
        AppSetting setting = new AppSetting(app);
        setting.saveCity(12);
        setting.saveCountry(1);
        setting.saveCityText("东港市");
        CityActivity city = open(0);
        ListView list = (ListView) city.findViewById(R.id.city_list);
        // A country row has no mark view at all.
        assertEquals(null, list.getChildAt(4).findViewById(R.id.item_city_coin));
        // Picking a country row selects nothing, so confirming is still refused.
        pick(city, 4);
        city.findViewById(R.id.header_ok).performClick();
        assertEquals("请先选择一个城市", ShadowToast.getTextOfLatestToast());

        pick(city, 1);
        // The second pick replaces the first, so only row 5 is marked.
        pick(city, 5);
        assertEquals(Arrays.asList(false, false, false, false, false, true, false), marks(list));
        city.findViewById(R.id.header_ok).performClick();
        // Row 5 is city 18 in country 2.
        assertEquals(18, setting.getCity());
        assertEquals(2, setting.getCounty());
        assertEquals("椰林市", setting.getCityText());
        // Opened with from 0, the picker starts no screen.
        assertNull(Host.nextIntent());
        // A changed city sends the user-info refresh first, then the city refresh.
        assertEquals(Arrays.asList("com.elsavia.xiaoya.action.refresh.userinfo", "com.elsavia.xiaoya.action.refresh.city"),
                broadcasts());

        // Drops the broadcasts so far, so the next check sees only the second round.
        shadowOf(app).clearBroadcastIntents();
        city = open(0);
        // Row 5 is now the saved city. Confirming it finishes the picker without any broadcast.
        pick(city, 5);
        city.findViewById(R.id.header_ok).performClick();
        assertTrue(city.isFinishing());
        assertEquals(new ArrayList<String>(), broadcasts());
    }

    private static List<Boolean> marks(ListView list) {
        List<Boolean> marks = new ArrayList<Boolean>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View coin = list.getChildAt(i).findViewById(R.id.item_city_coin);
            // A row without a mark view, as a country row has, counts as unmarked.
            marks.add(coin != null && coin.getVisibility() == View.VISIBLE);
        }
        return marks;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }
}
