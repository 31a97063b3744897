/*
 * Robolectric tests for dislikes and reports, sent from the detail footer's reasons screen and
 * from a guide row's quick menu, MdislikeActivity. Results are checked against the stub server's
 * store lists with Items.record, which matches pairs of field names and values. Login decides each
 * branch. In the quick menu a guest is sent to login, while a guest's reason from the detail still
 * reaches the server, without a member id.
 */
package com.elsavia.xiaoya;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.activity.DislikeActivity;
import com.elsavia.xiaoya.ui.activity.LoginActivity;
import com.elsavia.xiaoya.ui.activity.MdislikeActivity;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.elsavia.xiaoya.ui.activity.RaidersActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DislikeTest extends AppTestBase {

    @Test
    public void detailReasonsReachServer() throws Exception {
        // Logged in as member 1, reporting news 5001 must store a report that carries the member
        // and the news item's category 12.
        Items.login();
        final DislikeActivity report = reasons(Host.launch(Items.detail(Items.news(server, 5001))));
        report.findViewById(R.id.btn_dislike_report).performClick();
        assertTrue(Host.idleUntil(() -> "提交成功".equals(Items.dialogText()), 10000));
        assertTrue(Items.record(server, server.store.reports, "kind", "news", "memberid", 1, "catid", 12, "newsid", 5001) != null);
        // The reasons screen returns result code 3, with dislike set to 1 in its result intent,
        // and then finishes.
        assertEquals(3, shadowOf(report).getResultCode());
        assertEquals(1, shadowOf(report).getResultIntent().getIntExtra("dislike", 0));
        assertTrue(Host.idleUntil(report::isFinishing, 5000));

        // a guest's reason on a business goes without a member
        SessionManager.getInstance().logout();
        // The stored record keeps the business's category 102 and has no memberid key at all.
        DislikeActivity rubbish = reasons(Host.launch(Items.detail(Items.business(server, 8001))));
        rubbish.findViewById(R.id.btn_dislike_rubbish).performClick();
        assertTrue(Host.idleUntil(() -> Items.record(server, server.store.dislikes, "kind", "rubbish", "newsid", 8001) != null, 10000));
        JSONObject sent = Items.record(server, server.store.dislikes, "kind", "rubbish", "newsid", 8001);
        assertEquals(102, sent.getInt("catid"));
        assertFalse(sent.has("memberid"));
    }

    @Test
    public void quickMenuNeedsLoginThenDislikesAndFavourites() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaidersActivity.class);
        intent.putExtra("fromCategory", new Category(211, "市区景点"));
        RaidersActivity guides = Host.<RaidersActivity>launch(intent);
        final ListView rows = ((PullToRefreshListView) guides.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Host.idleUntil(() -> rows.getCount() > 3, 10000));
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
        // Row 1 is built straight from the wrapped adapter, whose positions skip the list header,
        // and its news_item_coin icon is tapped. The menu intent must carry that row's NewsData.
        adapter.getWrappedAdapter().getView(1, null, rows).findViewById(R.id.news_item_coin).performClick();
        Intent menu = Host.nextIntent();
        assertEquals(MdislikeActivity.class.getName(), menu.getComponent().getClassName());
        NewsData item = (NewsData) menu.getSerializableExtra("newsinfo");
        assertEquals(((NewsData) adapter.getWrappedAdapter().getItem(1)).getNewsId(), item.getNewsId());

        // As a guest, both dislike and favourite lead to LoginActivity.
        MdislikeActivity guest = Host.launch(menu);
        guest.findViewById(R.id.btn_dislike_dislike).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        guest.findViewById(R.id.btn_dislike_favorite).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());

        Items.login();
        // After login, a fresh menu from the same intent stores a favourite under member 1 and
        // category 211, and it must not also store a dislike.
        final MdislikeActivity keep = Host.launch(menu);
        keep.findViewById(R.id.btn_dislike_favorite).performClick();
        assertTrue(Host.idleUntil(() -> "收藏成功".equals(Items.dialogText()), 10000));
        assertTrue(Items.record(server, server.store.favorites, "memberid", 1, "catid", 211, "newsid", item.getNewsId()) != null);
        assertNull(Items.record(server, server.store.dislikes, "newsid", item.getNewsId()));
        final MdislikeActivity drop = Host.launch(menu);
        // Another menu opened on the same item stores a dislike of kind dislike and then finishes.
        drop.findViewById(R.id.btn_dislike_dislike).performClick();
        assertTrue(Host.idleUntil(() -> Items.record(server, server.store.dislikes, "kind", "dislike", "memberid", 1,
                "catid", 211, "newsid", item.getNewsId()) != null, 10000));
        assertTrue(Host.idleUntil(drop::isFinishing, 5000));
    }

    /** Taps the detail's dislike and opens the reasons it asks for. */
    private static DislikeActivity reasons(NewsDetailActivity detail) {
        detail.findViewById(R.id.footer_dislike).performClick();
        Intent intent = Host.nextIntent();
        assertEquals(DislikeActivity.class.getName(), intent.getComponent().getClassName());
        return Host.launch(intent);
    }
}
