/*
 * Robolectric tests of the detail footer's favourite icon against the stub server's favourites
 * store. A guest is sent to login and nothing is stored. A member's tap adds a record. A detail
 * reopened on a kept item shows the selected icon, and its footer then deletes and adds in turn.
 * kept() looks up member 1's record for business 8001, and is() compares an icon's drawable with a
 * resource.
 */
package com.elsavia.xiaoya;

import android.widget.ImageView;

import com.elsavia.xiaoya.ui.activity.LoginActivity;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteToggleTest extends AppTestBase {

    @Test
    public void detailFavouriteReachesServer() throws Exception {
        NewsDetailActivity guest = Host.launch(Items.detail(Items.news(server, 5001)));
        guest.findViewById(R.id.footer_favtore).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        assertNull(Items.record(server, server.store.favorites, "newsid", 5001));

        Items.login();
        NewsDetailActivity detail = Host.launch(Items.detail(Items.news(server, 5001)));
        detail.findViewById(R.id.footer_favtore).performClick();
        assertTrue(Host.idleUntil(() -> "收藏成功".equals(Items.dialogText()), 10000));
        assertNotNull(Items.record(server, server.store.favorites, "memberid", 1, "catid", 12, "newsid", 5001));

        // opened again, the detail finds it marked and refuses a second one
        NewsDetailActivity again = Host.launch(Items.detail(Items.news(server, 5001)));
        final ImageView icon2 = again.findViewById(R.id.footer_favtore);
        // The kept state shows only after the reopened detail's own check returns, so the test
        // waits for the selected drawable.
        assertTrue(Host.idleUntil(() -> is(icon2, R.mipmap.favorite_tool_details_select), 10000));
        // On an item that is already kept, share_favorite only shows the refusal dialog.
        again.findViewById(R.id.share_favorite).performClick();
        assertEquals("已经收藏过了", Items.dialogText());
    }

    @Test
    public void footerTogglesAddThenDeleteRepeatedly() throws Exception {
        Items.login();
        // A first detail adds business 8001, and the test waits for the record to exist before it
        // reopens the item.
        Host.launch(Items.detail(Items.business(server, 8001))).findViewById(R.id.footer_favtore).performClick();
        assertTrue(Host.idleUntil(() -> kept() != null, 10000));
        // a detail opened on it finds it marked; its footer then deletes and adds in turn
        NewsDetailActivity detail = Host.launch(Items.detail(Items.business(server, 8001)));
        final ImageView icon = detail.findViewById(R.id.footer_favtore);
        assertTrue(Host.idleUntil(() -> is(icon, R.mipmap.favorite_tool_details_select), 10000));
        // Two rounds check that repeated taps keep the icon and the store in step.
        for (int round = 0; round < 2; round++) {
            icon.performClick();
            assertTrue(Host.idleUntil(() -> is(icon, R.mipmap.favorite_tool_details_night) && kept() == null, 10000));
            assertEquals("取消收藏成功", Items.dialogText());
            icon.performClick();
            assertTrue(Host.idleUntil(() -> is(icon, R.mipmap.favorite_tool_details_select) && kept() != null, 10000));
        }
    }

    private static JSONObject kept() {
        return Items.record(server, server.store.favorites, "memberid", 1, "catid", 102, "newsid", 8001);
    }

    private static boolean is(ImageView icon, int res) {
        // A missing drawable counts as not matching.
        return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == res;
    }
}
