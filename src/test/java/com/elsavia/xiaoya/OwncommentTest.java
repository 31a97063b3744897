/*
 * Robolectric tests of the signed-in member's own-comments screen, run against the stub server:
 * paging by pull-up, filtering by comment type, opening a row's detail and deleting a row through
 * a confirmation dialog. Each test logs in member 1 with the FavoriteTest helpers and opens the
 * screen from the Me tab. Loads answer asynchronously, so each check waits with Host.idleUntil
 * until the list adapter's count settles. The stored helper reads the stub server's comment store
 * so that a delete can be checked on the server side as well as on screen.
 */
package com.elsavia.xiaoya;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.entities.OwnComment;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.elsavia.xiaoya.ui.activity.OwncommentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Host;

import static com.elsavia.xiaoya.FavoriteTest.loginAs;
import static com.elsavia.xiaoya.FavoriteTest.openFromMeTab;
import static com.elsavia.xiaoya.FavoriteTest.pickType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OwncommentTest extends AppTestBase {

    /**
     * Scans the stub store for a comment with this id. It holds the store's monitor because the
     * server changes the store from another thread while the test reads it.
     */
    static boolean stored(int commentId) {
        synchronized (server.store) {
            for (JSONObject c : server.store.comments) {
                if (c.optInt("id") == commentId) return true;
            }
        }
        return false;
    }

    @Test
    public void ownCommentsPageByTypeOpenAndDelete() throws JSONException {
        loginAs(1, "东港小雅");
        // member 1 has 16 seeded comments; 5 more make a second page
        synchronized (server.store) {
            // Adds ids 26 to 30 as copies of the comment at index 1. Each copy is reparsed from
            // that comment's text, so it is a separate object with its own id, news id 5001 and
            // content. 16 seeded plus 5 gives 21 comments, one more than a first page of 20.
            for (int id = 26; id <= 30; id++) {
                JSONObject c = new JSONObject(server.store.comments.get(1).toString());
                server.store.comments.add(c.put("id", id).put("newsid", 5001).put("content", "新航线好（" + id + "）"));
            }
        }
        OwncommentActivity own = openFromMeTab(R.id.me_row_comment);
        final PullToRefreshListView ptr = (PullToRefreshListView) own.findViewById(R.id.listView);
        final ListView list = ptr.getRefreshableView();
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 22, 5000)); // 20 rows, header, footer
        assertTrue(Host.screen(own).contains("新航线好（30）"));
        Items.pullUp(ptr);
        // 21 rows plus header and footer gives 23: the single leftover comment arrives as page
        // two.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 23, 5000));
        // Exactly two ownlist requests were made, one for the first page and one for the pull-up.
        assertEquals(2, server.calls.stream().filter("comment/ownlist"::equals).count());

        // Tapping the title opens the type picker. After 商家评论 is picked, a count of 3 means one
        // row between the header and the footer.
        own.findViewById(R.id.head_title).performClick();
        pickType("商家评论");
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 3, 5000));
        assertTrue(Host.screen(own), Host.screen(own).contains("星光酒店公寓"));

        // Position 1 is the first data row, after the header at 0. The detail intent must carry
        // the business model type and news 8030.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = Host.nextIntent();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("business", detail.getStringExtra("modeltype"));
        assertEquals(8030, ((NewsData) detail.getSerializableExtra("newsinfo")).getNewsId());

        // Deletes that same row and accepts the dialog. Only the server's answer removes the row
        // and comment 24.
        list.getChildAt(1).findViewById(R.id.comment_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the row goes once the server has answered
        assertTrue(Host.idleUntil(() -> !Host.screen(own).contains("星光酒店公寓") && !stored(24), 5000));
        // Checks that only one comment left the store, which held 30 after the five additions.
        assertEquals(29, server.store.comments.size());
    }

    /** A failed load leaves the next pull free to ask again. */
    @Test
    public void failedLoadRetriesOnPull() {
        loginAs(1, "东港小雅");
        serverDown();
        OwncommentActivity own = openFromMeTab(R.id.me_row_comment);
        PullToRefreshListView ptr = (PullToRefreshListView) own.findViewById(R.id.listView);
        // Waits for the failed first load to leave its refreshing state before the server comes
        // back.
        assertTrue(Host.idleUntil(() -> !ptr.isRefreshing(), 5000));
        serverUp();
        Items.pullUp(ptr);
        assertTrue(Host.idleUntil(() -> ptr.getRefreshableView().getAdapter().getCount() > 2, 5000)); // rows beside header and footer
    }

    @Test
    public void deleteActsOnTheTappedRowAndTellsTheList() {
        loginAs(1, "东港小雅");
        OwncommentActivity own = openFromMeTab(R.id.me_row_comment);
        final ListView list = ((PullToRefreshListView) own.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() > 3, 5000));
        // Captures the items at positions 1 and 2 before the tap, so the test can later tell which
        // one the delete acted on.
        final OwnComment tapped = (OwnComment) list.getItemAtPosition(1);
        final OwnComment drawn = (OwnComment) list.getItemAtPosition(2);
        list.getChildAt(1).findViewById(R.id.comment_item_delete).performClick();
        // the list draws another row while the dialog is open
        list.getAdapter().getView(2, null, list);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Comment ids are checked in the store: the tapped row is gone, the row bound last is
        // still there and has moved up to position 1.
        assertTrue(Host.idleUntil(() -> !stored(tapped.getId()), 5000));
        assertTrue(stored(drawn.getId()));
        assertEquals(drawn, list.getItemAtPosition(1));

        // with no answer from the server the list view still learns of the removal
        serverDown();
        list.getChildAt(1).findViewById(R.id.comment_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        // ListView.getCount reports the count it last learned from its adapter, so the two counts
        // match only if the adapter told the list about the removal.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // a freshly seeded server: the other case counts the seeded comments
        Host.unserve(server);
        server = Host.serve();
    }
}
