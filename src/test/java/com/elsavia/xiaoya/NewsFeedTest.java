/*
 * Tests the news tab's list pages against the stub server: first loads, pinned items first, paging
 * by pull up and pull down, the refresh button and its notice, city changes from CityActivity,
 * loss of network, and one VideoAdapter row recycling case. openNewsTab saves city 12, opens the
 * tab and stores its fragment_first in the news field, which page and ids then reach through the
 * child fragments. ids turns a page's adapter into id strings, with T for pinned items, so whole
 * list orders compare as one string. framesFollowTheClock from the base class runs before each
 * test, and tests add items to server.store.news under the store's lock to make new content
 * appear.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.activity.CityActivity;
import com.elsavia.xiaoya.ui.activity.MainActivity;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.elsavia.xiaoya.ui.adapter.VideoAdapter;
import com.elsavia.xiaoya.ui.fragment.fragment_first;
import com.elsavia.xiaoya.util.AppSetting;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsFeedTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openNewsTab; page and ids fail with a NullPointerException if called before it.
     */
    private fragment_first news;

    /** MainActivity for city 12 with the news tab chosen; waits for the three pages' first load. */
    private MainActivity openNewsTab() {
        AppSetting setting = new AppSetting(app);
        setting.saveCity(12);
        setting.saveCountry(1);
        setting.saveCityText("东港市");
        MainActivity main = Host.launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.linner_news).performClick();
        Host.idle(50);
        // Scans the main screen's fragments for the news tab; if more than one matched, the last
        // one would be kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof fragment_first) news = (fragment_first) f;
        }
        assertTrue(Host.idleUntil(() -> news.getChildFragmentManager().getFragments().size() == 3, 2000));
        // Each of the three pages must show at least one item before a test goes on.
        assertTrue(Host.idleUntil(() -> ids(0).size() > 0 && ids(1).size() > 0 && ids(2).size() > 0, 5000));
        return main;
    }

    private PullToRefreshListView page(int i) {
        // Child fragment order is taken as page order: 0 and 1 the two news pages, 2 the video
        // page.
        return (PullToRefreshListView) news.getChildFragmentManager().getFragments().get(i).getView()
                .findViewById(R.id.listView);
    }

    /** The page's news ids in list order, pinned ones marked with a T. */
    private List<String> ids(int i) {
        List<String> ids = new ArrayList<String>();
        // Rows that are not NewsData, such as the list's own header and footer rows, are skipped.
        Adapter adapter = page(i).getRefreshableView().getAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            Object o = adapter.getItem(p);
            // A pinned item with id 5024 becomes "5024T", an ordinary one just its id.
            if (o instanceof NewsData) ids.add(((NewsData) o).NewsId + (((NewsData) o).IsTop == 1 ? "T" : ""));
        }
        return ids;
    }

    private void changeCityTo(int row) {
        pick(cityPicker(), row);
    }

    /** The city picker with its list loaded. */
    private CityActivity cityPicker() {
        CityActivity city = Host.launch(new Intent(app, CityActivity.class));
        final ListView list = (ListView) city.findViewById(R.id.city_list);
        // Seven visible rows mark the city list as loaded; callers rely on that before picking.
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 7, 5000));
        return city;
    }

    /** Picks the row's city and confirms; the picker broadcasts the change. */
    private static void pick(CityActivity city, int row) {
        ListView list = (ListView) city.findViewById(R.id.city_list);
        // The row's index is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        city.findViewById(R.id.header_ok).performClick();
    }

    @Before
    public void pauseFrames() {
        // Runs before each test of this class.
        framesFollowTheClock();
    }

    @Test
    public void newsPagesLoadAndTapOpensDetail() {
        MainActivity main = openNewsTab();
        // Both news pages put their pinned items first; the city page loads 22 items.
        assertEquals("[5024T, 5010T, 5005T, 5038, 5037]", ids(0).subList(0, 5).toString());
        assertEquals("[5024T, 5005T, 5038, 5037]", ids(1).subList(0, 4).toString());
        assertEquals(22, ids(1).size());
        assertTrue(ids(2).size() > 1);

        ListView list = page(1).getRefreshableView();
        // getChildAt counts only rows on screen, so position 3 is turned into a child index by
        // subtracting the first visible position.
        list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 3);
        Intent detail = Host.nextIntent();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5038, ((NewsData) detail.getSerializableExtra("newsinfo")).NewsId);
        // Opening an item stores its id in the saved read list.
        assertTrue(new AppSetting(app).getNewsObject("readNewsIds").contains("5038"));
        // 100 ms lets the adapter redraw the row in the read color checked below.
        Host.idle(100);
        TextView title = (TextView) list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.news_item_title);
        assertEquals("东港海关提醒旅客", title.getText().toString());
        assertEquals(main.getResources().getColor(R.color.news_read), title.getCurrentTextColor());
        NewsDetailActivity shown = Host.launch(detail);
        WebView web = (WebView) shown.findViewById(R.id.news_content);
        // The detail WebView loads a URL carrying the item's id.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?id=5038"));

        // Row 5 of the picker; the city page reloads with its six items, pinned 5047 first.
        changeCityTo(5);
        assertTrue(Host.idleUntil(() -> ids(1).size() == 6, 5000));
        assertEquals("[5047T, 5051, 5050, 5049, 5048, 5046]", ids(1).toString());
        assertEquals("椰林市", ((TextView) news.getView().findViewById(R.id.linner_city_text)).getText().toString());
    }

    /**
     * The cursors: a pull up asks for older items after the last one (a short page ends the
     * feed), a pull down or the refresh button for newer ones, with the notice; pinned items stay
     * first, also after a city change.
     */
    @Test
    public void pullsAndRefreshKeepPinnedFirst() {
        openNewsTab();
        final PullToRefreshListView city = page(1);
        ListView list = city.getRefreshableView();
        // The last row is the list's footer, so count minus 2 is the last item row.
        list.setSelection(list.getCount() - 2);
        Host.idle(100);
        // A drag from 10 px above the bottom to 100 px above the top is a pull up for older items.
        drag(city, list.getHeight() - 10, -100);
        // 30 = the 22 shown plus 8 older ones; subList(21, 30) is the old last item followed by
        // the eight new ones.
        assertTrue(Host.idleUntil(() -> ids(1).size() == 30, 5000));
        assertEquals("[5013, 5012, 5011, 5009, 5008, 5007, 5004, 5003, 5001]", ids(1).subList(21, 30).toString());
        // The set of ids is as large as the list, so the older page added no duplicates.
        assertEquals(30, new HashSet<String>(ids(1)).size());
        // The older page was short, so pulling up is switched off and only pull from start
        // remains.
        assertEquals(Mode.PULL_FROM_START, city.getMode());

        synchronized (server.store) {
            // One ordinary and one pinned item are added under the store lock before the pull down
            // asks for newer ones.
            server.store.news.add(item(5100, 0, "东港新闻一百"));
            server.store.news.add(item(5101, 1, "东港置顶新闻"));
        }
        list.setSelection(1);
        Host.idle(100);
        // A drag from 10 px down to 500 px at the top of the list is a pull down.
        drag(city, 10, 500);
        assertTrue(Host.idleUntil(() -> ids(1).size() == 32, 5000));
        // The new pinned 5101 goes before the old pinned items, and the new ordinary 5100 goes
        // after all pinned but before 5038.
        assertEquals("[5101T, 5024T, 5005T, 5100, 5038]", ids(1).subList(0, 5).toString());
        assertEquals(View.VISIBLE, news.notify_view.getVisibility());
        assertEquals("已为您更新内容", news.notify_view_text.getText().toString());
        // After the pull down both pull directions are allowed again.
        assertEquals(Mode.BOTH, city.getMode());

        news.getView().findViewById(R.id.tab_city).performClick();
        assertEquals(app.getResources().getColor(R.color.first_tab_text_seleced),
                ((TextView) news.getView().findViewById(R.id.linner_city_text)).getCurrentTextColor());
        // The notice hides by itself within 3000 ms.
        assertTrue(Host.idleUntil(() -> news.notify_view.getVisibility() == View.GONE, 3000));
        news.getView().findViewById(R.id.news_list_header_refresh).performClick();
        assertTrue(Host.idleUntil(() -> news.notify_view.getVisibility() == View.VISIBLE, 5000));
        // A refresh with nothing new shows the other notice and the list keeps its 32 items.
        assertEquals("暂无更新内容", news.notify_view_text.getText().toString());
        assertEquals(32, ids(1).size());

        changeCityTo(5);
        assertTrue(Host.idleUntil(() -> ids(1).size() == 6, 5000));
        assertEquals("[5047T, 5051, 5050, 5049, 5048, 5046]", ids(1).toString());
    }

    /** A city change drops a pull still running for the old city; a full page lets the new list page on. */
    @Test
    public void cityChangeDuringAPullShowsOnlyTheNewCity() {
        openNewsTab();
        // The picker is opened and loaded first, so the city can be confirmed without idling just
        // before the drag.
        CityActivity picker = cityPicker();
        final PullToRefreshListView city = page(1);
        ListView list = city.getRefreshableView();
        list.setSelection(list.getCount() - 2);
        Host.idle(100);
        pick(picker, 5);
        // The pull up is dragged right after the change is confirmed, with no idling between.
        drag(city, list.getHeight() - 10, -100);
        assertTrue(Host.idleUntil(() -> ids(1).size() == 6, 5000));
        // An extra 300 ms lets any late answer for the old city arrive before the list is
        // compared.
        Host.idle(300);
        assertEquals("[5047T, 5051, 5050, 5049, 5048, 5046]", ids(1).toString());
        // Six items are a short page, so pulling up stays off.
        assertEquals(Mode.PULL_FROM_START, city.getMode());

        changeCityTo(1);
        // Row 1's city loads 22 items, which lets the list page on with both pull directions.
        assertTrue(Host.idleUntil(() -> ids(1).size() == 22, 5000));
        assertEquals(Mode.BOTH, city.getMode());
    }

    /** Without a network a pull ends at once and a city change empties the list; back online a pull loads. */
    @Test
    public void withoutNetworkPullsEndAndCityChangeEmptiesTheList() {
        openNewsTab();
        CityActivity picker = cityPicker();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; setting null makes the app see
        // no network.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Both news pages are pulled down offline and must stop refreshing within 100 ms.
        for (int i = 1; i <= 2; i++) {
            drag(page(i), 10, 500);
            Host.idle(100);
            assertFalse(page(i).isRefreshing());
        }
        pick(picker, 5);
        // No title view left in page 1 means the city change emptied the list.
        assertTrue(Host.idleUntil(() -> page(1).findViewById(R.id.news_item_title) == null, 2000));

        shadowOf(cm).setActiveNetworkInfo(network);
        drag(page(1), 10, 500);
        assertTrue(Host.idleUntil(() -> ids(1).size() == 6, 5000));
    }

    private static JSONObject item(int id, int top, String title) {
        try {
            // Holds every field Items.news reads, with catid 12, empty picurls and is_top set by
            // the caller.
            return new JSONObject().put("id", id).put("catid", 12).put("title", title).put("copyfrom_text", "东港日报")
                    .put("updatetime", "2024-06-03 09:00:00").put("is_top", top).put("is_hot", 0).put("is_spread", 0)
                    .put("allow_comment", 1).put("old_catid", 0).put("old_id", 0).put("copyfrom_url", "")
                    .put("read", 1).put("picurls", new JSONArray());
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped to keep the helper usable in plain
            // expressions.
            throw new RuntimeException(e);
        }
    }

    /** A finger drag on the pull-to-refresh list from one height to another. */
    private static void drag(View v, float fromY, float toY) {
        // All events share one down time; moves come 10 ms apart and the up at 120 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move goes a tenth of the way; from 10 to 500 that is 49 px per step.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void recycledVideoRowWithoutPictureDropsTheOtherOne() {
        // A bare Activity is enough as the adapter's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first video has one picture URL, the second none.
        List<NewsData> videos = Arrays.asList(
                new NewsData(300, 1, 9001, "有图", "视频频道", "2024-06-01 08:37:00", 0, 0, 1087, 1, 0, 0, "",
                        new ArrayList<String>(Arrays.asList("http://api.service.example/img/video9001_1.png"))),
                new NewsData(120, 0, 9002, "无图", "视频频道", "2024-06-01 09:00:00", 0, 0, 1087, 1, 0, 0, "", new ArrayList<String>()));
        VideoAdapter adapter = new VideoAdapter(activity, videos, 0);
        ListView rows = new ListView(activity);
        // The row for position 1 is built by reusing the view made for position 0 as its
        // convertView.
        View row = adapter.getView(1, adapter.getView(0, null, rows), rows);
        // The image view must hold no URL left over from position 0.
        assertNull(((NetworkImageView) row.findViewById(R.id.news_item_image1)).getImageURL());
    }
}
