/*
 * Tests of the business tab on the main screen, reached through the app's own loading screen. They
 * check that the tab fills with city 12's categories, that the search box opens a keyword search,
 * and that each tapped category opens the matching screen. The helpers startMain, fragmentView and
 * tap are static and take everything they need as arguments, so they depend on no state of this
 * class.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.SearchView;

import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.ui.activity.BusinessActivity;
import com.elsavia.xiaoya.ui.activity.CategoryActivity;
import com.elsavia.xiaoya.ui.activity.LoadActivity;
import com.elsavia.xiaoya.ui.activity.WebActivity;
import com.elsavia.xiaoya.ui.adapter.BuinessCategory;
import com.elsavia.xiaoya.ui.fragment.fragment_business;
import com.elsavia.xiaoya.util.AppSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BusinessTabTest extends AppTestBase {

    @Test
    public void categoriesSearchAndTaps() {
        new AppSetting(RuntimeEnvironment.getApplication()).saveCity(12);
        // The category list is static and shared. Clearing it makes the tab fill it from the
        // server, not from an earlier test.
        BuinessCategory.list.clear();
        FragmentActivity main = startMain();
        ListView list = fragmentView(main, fragment_business.class).findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> Host.screen(main).contains("[酒店]"), 5000));
        String screen = Host.screen(main);
        assertTrue(screen, screen.contains("[美食]") && screen.contains("[商家入驻]"));
        // the search header and city 12's own four categories plus the one every city shows
        assertEquals(6, list.getCount());

        ((SearchView) list.findViewById(R.id.search)).setQuery("酒店", true);
        // Submitting the query starts the business list with the keyword as an extra.
        Intent search = Host.nextIntent();
        assertEquals(BusinessActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("酒店", search.getStringExtra("keyword"));

        // Category 101 opens the category screen, which loads and shows its child categories.
        Activity children = Host.launch(tap(list, BuinessCategory.list, 101, CategoryActivity.class));
        assertTrue(Host.idleUntil(() -> Host.screen(children).contains("[小吃]"), 5000));
        assertTrue(Host.screen(children).contains("[中餐]"));
        // 102 opens the business list and 1013 a web page. Only the intents are checked; neither
        // screen is launched.
        tap(list, BuinessCategory.list, 102, BusinessActivity.class);
        tap(list, BuinessCategory.list, 1013, WebActivity.class);
    }

    /** The app's own start: LoadActivity preloads the categories, then opens MainActivity. */
    static FragmentActivity startMain() {
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
        // A one-slot array lets the lambda keep the intent it polls for, since captured locals
        // must be effectively final.
        final Intent[] next = new Intent[1];
        // The longer wait covers both the preload and the loading screen starting the main screen.
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextIntent()) != null, 8000));
        return Host.launch(next[0]);
    }

    static android.view.View fragmentView(FragmentActivity activity, Class<?> type) {
        // Returns the view of the first attached fragment of that type. When there is none, the
        // test fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the row of catid (the search header is row 0) and checks what it opened. */
    static Intent tap(ListView list, List<Category> rows, int catid, Class<?> opens) {
        int row = -1;
        for (int i = 0; i < rows.size(); i++) {
            // The +1 skips the search header. If a catid appears twice, the last match wins.
            if (rows.get(i).getCatid() == catid) row = i + 1;
        }
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible one. For example, row 3 with row 1 on top is child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        Intent intent = Host.nextIntent();
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        // The opened screen receives the tapped Category itself as its fromCategory extra.
        assertEquals(catid, ((Category) intent.getSerializableExtra("fromCategory")).getCatid());
        return intent;
    }
}
