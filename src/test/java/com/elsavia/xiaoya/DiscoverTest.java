/*
 * Robolectric tests for the discover tab's guide categories and for RaidersActivity's guide lists,
 * run against the stub server. The category rows live in the static DiscoverCategory.list, which
 * the first test clears so rows left by earlier tests do not show. City and country are saved in
 * AppSetting before the main screen starts, and they decide which categories load. Loads finish
 * asynchronously, so checks wait with Host.idleUntil on screen text or list counts. The paging
 * tests follow the pull-to-refresh mode as it changes from PULL_FROM_END to DISABLED after a short
 * page.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.activity.RaidersActivity;
import com.elsavia.xiaoya.ui.adapter.CategoryAdapter;
import com.elsavia.xiaoya.ui.adapter.DiscoverCategory;
import com.elsavia.xiaoya.ui.fragment.fragment_discover;
import com.elsavia.xiaoya.util.AppSetting;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DiscoverTest extends AppTestBase {

    @Test
    public void guideCategoriesSearchAndGuides() {
        // City 12 and country 1 are saved first, since the tab reads them when it asks for
        // categories.
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        setting.saveCity(12);
        setting.saveCountry(1);
        DiscoverCategory.list.clear();
        FragmentActivity main = BusinessTabTest.startMain();
        // After the discover tab is tapped, a short idle lets fragment_discover create its view
        // before the view is looked up.
        main.findViewById(R.id.linner_discover).performClick();
        Host.idle(100);
        ListView list = BusinessTabTest.fragmentView(main, fragment_discover.class).findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> Host.screen(main).contains("[签证办理]"), 5000));
        // city guides, the separator, then the country's
        String screen = Host.screen(main);
        // The pattern fixes the order: city 12's two categories, then a separator row with an
        // empty name, then country 1's categories.
        assertTrue(screen, screen.matches(".*\\[景点攻略\\] \\[交通指南\\] \\[ \\] \\[签证办理\\] \\[出行须知\\].*"));
        // Position 3 is the separator, which the adapter disables, so clicking it must start
        // nothing.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertNull(Host.nextIntent());

        // BusinessTabTest.tap clicks the row of category 202 and expects RaidersActivity to start.
        // The launched screen must list that category's guides and hide its empty view.
        Activity guides = Host.launch(BusinessTabTest.tap(list, DiscoverCategory.list, 202, RaidersActivity.class));
        assertTrue(Host.idleUntil(() -> Host.screen(guides).contains("[交通指南：机场到市区]"), 5000));
        assertEquals(View.GONE, guides.findViewById(R.id.raiders_empty).getVisibility());

        ((SearchView) list.findViewById(R.id.search)).setQuery("签证", true);
        Activity found = Host.launch(Host.nextIntent());
        assertTrue(Host.idleUntil(() -> Host.screen(found).contains("[北岸国签证办理流程]"), 5000));
        assertFalse(Host.screen(found).contains("南湾国"));
    }

    @Test
    public void guidePagingEndsAtShortPageAndEmptyView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaidersActivity.class);
        Activity raiders = Host.launch(intent.putExtra("fromCategory", new Category(211, "市区景点", "", 0, "")));
        PullToRefreshListView ptr = raiders.findViewById(R.id.listView);
        ListView list = ptr.getRefreshableView();
        // The first page is expected to bring the count to 22, and pulling from the end is left
        // enabled so more pages can be asked for.
        assertTrue(Host.idleUntil(() -> list.getCount() == 22, 5000));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());
        // The next page brings the count to 26. Because that page is short, the mode becomes
        // DISABLED and no further pulls are offered.
        Items.pullUp(ptr);
        assertTrue(Host.idleUntil(() -> list.getCount() == 26, 5000));
        assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());
        assertEquals("市区景点：灯塔一日游（1）", ((NewsData) list.getItemAtPosition(24)).NewsTitle);
        assertEquals(View.GONE, raiders.findViewById(R.id.raiders_empty).getVisibility());

        // The intent is copied, so the category extra is kept and only the keyword is added. A
        // keyword with no matches must make raiders_empty visible.
        Activity none = Host.launch(new Intent(intent).putExtra("keyword", "无此攻略"));
        assertTrue(Host.idleUntil(() -> none.findViewById(R.id.raiders_empty).getVisibility() == View.VISIBLE, 5000));
    }

    /** After a failed first load, a pull from the end of the empty list loads the first page. */
    @Test
    public void failedFirstLoadRetriesOnPull() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaidersActivity.class);
        // The first load fails with the server down, and the test waits until refreshing stops
        // before bringing the server back.
        serverDown();
        PullToRefreshListView ptr = Host.launch(intent.putExtra("fromCategory", new Category(211, "市区景点", "", 0, "")))
                .findViewById(R.id.listView);
        assertTrue(Host.idleUntil(() -> !ptr.isRefreshing(), 5000));
        serverUp();
        // The pull must fetch the first page and give the same 22 rows as a first load that
        // succeeds.
        Items.pullUp(ptr);
        assertTrue(Host.idleUntil(() -> ptr.getRefreshableView().getCount() == 22, 5000));
    }

    @Test
    public void separatorRowIsPlainAndDisabled() {
        // city 19 has no guide categories of its own: the separator comes first
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        CategoryAdapter adapter = new CategoryAdapter(activity, DiscoverCategory.list);
        list.setAdapter(adapter);
        DiscoverCategory.loadCategory(activity, 19, adapter);
        assertTrue(Host.idleUntil(() -> adapter.getCount() == 2, 5000));
        // The separator is a Category with catid 0.
        assertEquals(0, ((Category) adapter.getItem(0)).getCatid());
        assertEquals("签证办理", ((Category) adapter.getItem(1)).getCatname());
        // isEnabled returns false for the separator, so the list will not treat it as clickable.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        View separator = adapter.getView(0, null, list);
        // The separator's layout has no item_article_image, while a category row shows one.
        assertNull(separator.findViewById(R.id.item_article_image));
        View row = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_article_image).getVisibility());
        // the list recycles rows by type, so the two layouts need two types
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
    }
}
