/*
 * Tests sharing from the detail screen, checked against the stub server and the per-platform share
 * lists returned by Platform.getShared. A business share goes through the ShareActivity panel to
 * WeChat and is recorded on the server by member, category and id. A news share goes straight to
 * WeChat Moments, and to Weibo through an editor that counts the characters left; news shares are
 * not recorded. Each list's size is read before the click so the new entry can be found at that
 * index.
 */
package com.elsavia.xiaoya;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.elsavia.xiaoya.ui.activity.ShareActivity;
import com.elsavia.xiaoya.ui.activity.WBShareActivity;

import org.junit.Test;

import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    @Test
    public void businessShareIsSentAndCounted() throws Exception {
        Items.login();
        NewsDetailActivity detail = Host.launch(Items.detail(Items.business(server, 8001)));
        detail.findViewById(R.id.footer_share).performClick();
        Intent panel = Host.nextIntent();
        assertEquals(ShareActivity.class.getName(), panel.getComponent().getClassName());
        // The count is taken before launch, so a request queue created by the panel would raise
        // it.
        long threads = SplashTest.networkThreads();
        final ShareActivity share = Host.launch(panel);
        assertEquals(threads, SplashTest.networkThreads()); // the panel sends on the app's one queue
        final List<Platform.ShareParams> wechat = Platform.getShared(Wechat.NAME);
        final int before = wechat.size();
        share.findViewById(R.id.share_weixin).performClick();
        // Waits until the panel has closed, WeChat has a new share, and the server holds a share
        // record for member 1, category 102 and id 8001.
        assertTrue(Host.idleUntil(() -> share.isFinishing() && wechat.size() > before
                && Items.record(server, server.store.shares, "memberid", 1, "catid", 102, "id", 8001) != null, 10000));
        Platform.ShareParams sent = wechat.get(wechat.size() - 1);
        assertEquals("舒适住宿", sent.title);
        assertEquals("http://www.portal.example/business.aspx?id=8001&catid=102", sent.url);
        assertEquals(Platform.SHARE_WEBPAGE, sent.shareType);
    }

    @Test
    public void weiboEditorCountsAndPostsTheEditedText() throws Exception {
        NewsDetailActivity detail = Host.launch(Items.detail(Items.news(server, 5001)));
        WebView page = detail.findViewById(R.id.news_content);
        // Calls onPageFinished by hand, since Robolectric's WebView loads nothing. The share bar
        // is awaited only after this call.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(Host.idleUntil(() -> detail.findViewById(R.id.news_detail_share).isShown(), 5000));
        final List<Platform.ShareParams> moments = Platform.getShared(WechatMoments.NAME);
        int before = moments.size();
        detail.findViewById(R.id.share_weixin_friends).performClick();
        // The Moments share is recorded at once, with no panel in between.
        assertEquals(before + 1, moments.size());
        assertEquals("http://www.newsapp.example/news.aspx?id=5001&catid=12", moments.get(before).url);

        detail.findViewById(R.id.share_weibo).performClick();
        Intent editor = Host.nextIntent();
        assertEquals(WBShareActivity.class.getName(), editor.getComponent().getClassName());
        final WBShareActivity weibo = Host.launch(editor);
        TextView total = weibo.findViewById(R.id.tvTotal);
        // Counter trace: 120 minus the 7-character title gives 113. The 8-character edit gives
        // 112. Thirteen 10-character pieces make 130, giving −10.
        assertEquals(String.valueOf(120 - "港口新航线开通".length()), total.getText().toString());
        EditText content = weibo.findViewById(R.id.etShareContent);
        content.setText("新航线，值得一看");
        assertEquals("112", total.getText().toString());
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 13; i++) tooLong.append("十个字的一段分享文字");
        content.setText(tooLong);
        assertEquals("-10", total.getText().toString());
        // Restores the short text so that the posted text is known.
        content.setText("新航线，值得一看");

        final List<Platform.ShareParams> sina = Platform.getShared(SinaWeibo.NAME);
        final int sent = sina.size();
        weibo.findViewById(R.id.header_ok).performClick();
        assertTrue(Host.idleUntil(() -> weibo.isFinishing(), 5000));
        assertEquals(sent + 1, sina.size());
        // The post is the edited text, a space, 点击浏览: and the news URL. The title stays the news
        // title.
        assertEquals("新航线，值得一看 点击浏览:http://www.newsapp.example/news.aspx?id=5001&catid=12", sina.get(sent).text);
        assertEquals("港口新航线开通", sina.get(sent).title);
        // news shares are not counted
        Host.idle(300);
        // The pause before this check lets any count request reach the stub server, so an absent
        // record means none was sent.
        assertNull(Items.record(server, server.store.shares, "id", 5001));
    }
}
