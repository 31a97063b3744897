/*
 * Robolectric tests of the business list screen, run against the stub server. They cover paging by
 * twenty with pull-up loading, marking a tapped business as read while its detail opens, and an
 * offline start that loads on a later pull. They also cover keyword search with and without hits.
 * Frames are paused before each test, so the timed banner is measured against the clock alone.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.ui.activity.BusinessActivity;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.elsavia.xiaoya.util.AppSetting;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BusinessListTest extends AppTestBase {

    @Before
    public void pauseFrames() {
        framesFollowTheClock();
    }

    @Test
    public void pagesOfTwentyReadMarkAndDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class);
        intent.putExtra("fromCategory", new Category(102, "酒店", "", 0, ""));
        PullToRefreshListView ptr = Host.launch(intent).findViewById(R.id.listView);
        ListView list = ptr.getRefreshableView();
        // the list's own loading header and footer are rows too
        assertTrue(Host.idleUntil(() -> list.getCount() == 22, 5000));
        // While another page may follow, only a pull from the end is offered.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());
        Items.pullUp(ptr);
        // Twenty items plus ten more, plus the two extra rows, gives 32. The short second page
        // turns pulling off, after exactly two requests to the server.
        assertTrue(Host.idleUntil(() -> list.getCount() == 32, 5000));
        assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());
        assertEquals(2, server.calls.size());

        // Adapter position 1 is the first business because the header holds position 0. While the
        // list sits at the top, child 1 is that row's view.
        int row = list.getFirstVisiblePosition() + 1;
        list.performItemClick(list.getChildAt(1), row, row);
        Intent detail = Host.nextIntent();
        Business tapped = (Business) detail.getSerializableExtra("fromBusiness");
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("business", detail.getStringExtra("modeltype"));
        // The tap saves the business id in the read-ids setting before the detail opens.
        assertTrue(new AppSetting(RuntimeEnvironment.getApplication()).getNewsObject("readBuinessIds")
                .contains("" + tapped.getId()));
        // Lets the list redraw, so the tapped row picks up the read colour.
        Host.idle(100);
        TextView title = list.getChildAt(1).findViewById(R.id.news_item_title);
        assertEquals(tapped.getTitle(), title.getText().toString());
        // Only the tapped row changes colour; the row below keeps the normal title colour.
        assertEquals(list.getContext().getColor(R.color.news_read), title.getCurrentTextColor());
        TextView other = list.getChildAt(2).findViewById(R.id.news_item_title);
        assertEquals(list.getContext().getColor(R.color.news_title), other.getCurrentTextColor());
    }

    /** Opened without a network, the list loads on the first pull once the network is back. */
    @Test
    public void offlineStartLoadsOnLaterPull() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class);
        intent.putExtra("fromCategory", new Category(102, "酒店", "", 0, ""));
        // Launches with no active network, then puts the earlier one back before the first pull.
        NetworkInfo wifi = network(null);
        PullToRefreshListView ptr = Host.launch(intent).findViewById(R.id.listView);
        network(wifi);
        Items.pullUp(ptr);
        // 22 is twenty items plus header and footer. They arrive from the pull, not at launch.
        assertTrue(Host.idleUntil(() -> ptr.getRefreshableView().getCount() == 22, 5000));
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void searchWithoutHitsShowsBanner() {
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        // The search runs with city 12 in country 1 saved in the settings.
        setting.saveCity(12);
        setting.saveCountry(1);
        Activity none = Host.launch(search("无此商家"));
        View banner = none.findViewById(R.id.notify_view);
        assertTrue(Host.idleUntil(() -> banner.getVisibility() == View.VISIBLE, 5000));
        assertEquals(none.getString(R.string.toast_search_empty),
                ((TextView) none.findViewById(R.id.notify_view_text)).getText().toString());
        // The banner hides itself. A 4000 ms wait covers a 2 s banner, because paused frames keep
        // animations from moving the clock.
        assertTrue(Host.idleUntil(() -> banner.getVisibility() == View.GONE, 4000));

        Activity hits = Host.launch(search("分店"));
        // Host.screen shows each text in brackets, so this matches the whole title.
        assertTrue(Host.idleUntil(() -> Host.screen(hits).contains("[星光酒店分店]"), 5000));
        assertEquals(View.GONE, hits.findViewById(R.id.notify_view).getVisibility());
        // Results that don't match the keyword are left out.
        assertTrue(!Host.screen(hits).contains("公寓"));
    }

    private static Intent search(String keyword) {
        // A search launch carries only the keyword, with no category extra.
        return new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class).putExtra("keyword", keyword);
    }

}
