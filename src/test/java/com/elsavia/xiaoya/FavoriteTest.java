/*
 * Robolectric tests for the favourites screen: listing by type, opening an item, deleting a
 * favourite, and releasing the broadcast receiver. Favourites are seeded straight into the stub
 * server's store under its lock. FavoriteActivity is then opened with the same intent the me tab
 * sends. Deletion goes through FavoriteDeleteActivity and is checked both in the list and in the
 * store. loginAs, openFromMeTab and pickType are static and package-visible.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.ui.activity.FavoriteActivity;
import com.elsavia.xiaoya.ui.activity.FavoriteDeleteActivity;
import com.elsavia.xiaoya.ui.activity.MainActivity;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteTest extends AppTestBase {

    /**
     * Sets a session user with this id and nickname and with from set to 1.
     */
    static void loginAs(int id, String nickname) {
        User user = new User();
        user.setId(id);
        user.setNickname(nickname);
        user.setFrom(1);
        SessionManager.getInstance().setUser(user);
    }

    /** Opens the me tab's row (the same intent the tab sends) and lets its first load run. */
    static <T extends Activity> T openFromMeTab(int row) {
        MainActivity main = MeTest.meTab();
        main.findViewById(row).performClick();
        T a = Host.launch(Host.nextIntent());
        return a;
    }

    /** Picks the entry with this text from the latest type popup. */
    static void pickType(String text) {
        // Robolectric keeps the last popup window the application showed. It must be showing now,
        // and picking an entry must dismiss it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView().findViewById(R.id.pop_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Children that have no groupItem TextView are skipped.
            TextView item = (TextView) content.getChildAt(i).findViewById(R.id.groupItem);
            if (item != null && item.getText().toString().equals(text)) {
                content.getChildAt(i).performClick();
                assertFalse(popup.isShowing());
                return;
            }
        }
        throw new AssertionError("no popup entry " + text);
    }

    @Test
    public void favouritesByTypeOpenAndDelete() throws JSONException {
        loginAs(1, "东港小雅");
        // Member 1 gets four favourites: one news item (category 12), one guide (211) and two
        // businesses (102).
        int[][] seeds = {{12, 5038}, {211, 7001}, {102, 8001}, {102, 8002}};
        // The store's lock is held while seeding, and again when the store is read back below.
        synchronized (server.store) {
            for (int i = 0; i < seeds.length; i++) {
                server.store.favorites.add(new JSONObject().put("id", i + 1).put("memberid", 1)
                        .put("catid", seeds[i][0]).put("newsid", seeds[i][1]).put("time", "2024-06-01 10:00:00"));
            }
            // This favourite belongs to member 3, so it must not appear in member 1's list.
            server.store.favorites.add(new JSONObject().put("id", 9).put("memberid", 3)
                    .put("catid", 12).put("newsid", 5001).put("time", "2024-06-01 10:00:00"));
        }
        FavoriteActivity fav = openFromMeTab(R.id.me_row_favorite);
        final ListView list = ((PullToRefreshListView) fav.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 6, 5000)); // 4 rows, header, footer
        assertTrue(Host.screen(fav), Host.screen(fav).contains("海景酒店"));

        fav.findViewById(R.id.head_title).performClick();
        pickType("商家收藏");
        // Choosing the business type reloads the list with its two business rows plus the header
        // and the footer.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 4, 5000));
        String screen = Host.screen(fav);
        assertTrue(screen, screen.contains("[商家收藏]") && screen.contains("海景酒店") && screen.contains("港湾酒店"));

        // tap opens the business detail
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = Host.nextIntent();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("business", detail.getStringExtra("modeltype"));
        int newsid = ((NewsData) detail.getSerializableExtra("newsinfo")).getNewsId();
        assertEquals(8002, newsid); // newest favourite first

        // long press asks FavoriteDeleteActivity to delete that favourite
        View row = list.getChildAt(1);
        row.performLongClick();
        FavoriteDeleteActivity delete = Host.launch(Host.nextIntent());
        delete.findViewById(R.id.btn_favorite_delete).performClick();
        // The list drops to one business row. The store keeps four of its five records, and none
        // of them has the deleted newsid.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 3, 5000));
        synchronized (server.store) {
            assertEquals(4, server.store.favorites.size());
            for (JSONObject f : server.store.favorites) {
                assertFalse(f.optInt("newsid") == newsid);
            }
        }
        assertTrue(Host.idleUntil(delete::isFinishing, 3000));
    }

    /** The favourites screen lets go of its delete receiver when it closes. */
    @Test
    public void closedFavouritesLeaveNoReceiver() {
        loginAs(1, "东港小雅");
        ActivityController<FavoriteActivity> fav = Robolectric.buildActivity(FavoriteActivity.class).setup();
        assertEquals(1, deleteReceivers());
        fav.pause().stop().destroy();
        assertEquals(0, deleteReceivers());
    }

    /**
     * Counts the application's registered receivers whose filter has the favourites refresh
     * action.
     */
    private static long deleteReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction("com.elsavia.xiaoya.action.refresh.favorite")).count();
    }
}
