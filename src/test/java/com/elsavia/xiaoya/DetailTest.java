/*
 * Robolectric tests that drive NewsDetailActivity against the stub server from the shared test
 * base, for both news items and business items. Each test builds a detail intent and launches it
 * through Host. It then checks what the activity loads, shows and starts next, reading started
 * intents from Host.nextIntent. Login state is set with Items.login or SessionManager before or
 * between launches, and that order decides whether a tap is sent to login. pickFont chains the
 * detail, its font panel and the returned result, because the result has to be handed back to the
 * detail by hand.
 */
package com.elsavia.xiaoya;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.activity.CommentActivity;
import com.elsavia.xiaoya.ui.activity.FontSettingsActivity;
import com.elsavia.xiaoya.ui.activity.LoginActivity;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {

    @Test
    public void newsShowsPageRecommendationsAndComments() throws Exception {
        // The detail opens on news 5038, and its page must load the content address that carries
        // the item's id 5038 and category 12.
        NewsDetailActivity detail = Host.launch(Items.detail(Items.news(server, 5038)));
        WebView page = detail.findViewById(R.id.news_content);
        assertEquals("http://api.newsapp.example/index.aspx?id=5038&catid=12", shadowOf(page).getLastLoadedUrl());

        final ListView recommend = detail.findViewById(R.id.list);
        // Recommendations arrive asynchronously, so the test waits up to ten seconds for an
        // adapter with more than one row before it reads row 0.
        assertTrue(Host.idleUntil(() -> recommend.getAdapter() != null && recommend.getCount() > 1, 10000));
        NewsData first = (NewsData) recommend.getItemAtPosition(0);
        // The first recommendation must share the article's category, 12, but must not be the
        // article itself.
        assertEquals(12, first.getCatId());
        assertNotEquals(5038, first.getNewsId());
        assertTrue(Host.screen(detail).contains(first.getNewsTitle()));
        // Clicking row 0 must start another detail whose newsinfo extra holds that row's NewsData.
        recommend.performItemClick(recommend.getAdapter().getView(0, null, recommend), 0, 0);
        Intent next = Host.nextIntent();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getNewsId(), ((NewsData) next.getSerializableExtra("newsinfo")).getNewsId());

        // the footer's comment list: guests sign in first
        detail.findViewById(R.id.news_detail_comments).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        // Once logged in, the same footer tap must start CommentActivity instead of login. The
        // launched list is then awaited until the expected comment line and its count appear on
        // screen.
        Items.login();
        detail.findViewById(R.id.news_detail_comments).performClick();
        Intent list = Host.nextIntent();
        assertEquals(CommentActivity.class.getName(), list.getComponent().getClassName());
        final CommentActivity comments = Host.<CommentActivity>launch(list);
        assertTrue(Host.idleUntil(() -> Host.screen(comments).contains("希望多报道（23）"), 10000));
    }

    @Test
    public void closedCommentsAreWarned() throws Exception {
        // Login comes first, so the refusal comes from news 5029's comment setting and not from
        // the guest branch. A dialog shows the refusal text and no activity is started.
        Items.login();
        NewsDetailActivity detail = Host.launch(Items.detail(Items.news(server, 5029)));
        detail.findViewById(R.id.news_detail_comments).performClick();
        assertEquals("该内容暂不允许评论", Items.dialogText());
        assertNull(Host.nextIntent());
    }

    @Test
    public void businessShowsContactsCopiesAndCalls() throws Exception {
        // Business 8001 loads the business content address with category 102. The header fields
        // show its name, address, phone and opening time.
        NewsDetailActivity detail = Host.launch(Items.detail(Items.business(server, 8001)));
        WebView page = detail.findViewById(R.id.business_content);
        assertEquals("http://api.newsapp.example/businessinfo.aspx?id=8001&catid=102", shadowOf(page).getLastLoadedUrl());
        TextView address = detail.findViewById(R.id.business_address);
        TextView phone = detail.findViewById(R.id.business_phone);
        assertEquals("海景酒店", text(detail, R.id.news_item_title));
        assertEquals("滨海路1号", address.getText().toString());
        assertEquals("0800-2000", phone.getText().toString());
        assertEquals("全天", text(detail, R.id.business_detail_time));
        // the block with the picture shows once the page has loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(detail.findViewById(R.id.business_detail).isShown());
        final ImageView picture = detail.findViewById(R.id.news_item_image);
        // The picture counts as loaded only when its drawable is no longer built from the
        // default_background placeholder resource.
        assertTrue(Host.idleUntil(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.default_background, 10000));

        // Tapping the address copies it to the system clipboard and shows a toast, and both are
        // read back here.
        address.performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("滨海路1号", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("地址已复制到剪切板", ShadowToast.getTextOfLatestToast());
        // Tapping the phone must start ACTION_CALL with a tel: URI built from the shown number,
        // for example tel:0800-2000.
        phone.performClick();
        Intent call = Host.nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0800-2000", call.getDataString());

        // no phone number: a placeholder, and a tap calls nobody
        NewsDetailActivity noPhone = Host.launch(Items.detail(Items.business(server, 8008)));
        TextView none = noPhone.findViewById(R.id.business_phone);
        assertEquals("暂无", none.getText().toString());
        none.performClick();
        assertNull(Host.nextIntent());
    }

    @Test
    public void businessOpenedByIdIsLoaded() {
        // Opened by ids only, the detail has no name at first, so the test waits for the title
        // returned by the server. A missing address shows the same placeholder text as a missing
        // phone.
        final NewsDetailActivity detail = Host.launch(businessById());
        assertTrue(Host.idleUntil(() -> text(detail, R.id.news_item_title).equals("星光酒店"), 10000));
        assertEquals("暂无", text(detail, R.id.business_address));
        assertEquals("0800-2009", text(detail, R.id.business_phone));
    }

    @Test
    public void fontSizeComesBackFromSettings() throws Exception {
        NewsDetailActivity detail = Host.launch(Items.detail(Items.news(server, 5001)));
        WebSettings settings = ((WebView) detail.findViewById(R.id.news_content)).getSettings();
        // Each pickFont call returns the size the detail sent to the panel. The first panel opens
        // with 3, btn_font_big sets the WebSettings text size to LARGER, and later panels open
        // with 4.
        assertEquals(3, pickFont(detail, R.id.btn_font_big));
        assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
        // cancel keeps the size, and the panel still marks it
        assertEquals(4, pickFont(detail, R.id.btn_font_cancel));
        assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
        // Unlike cancel, picking small after a cancel does change the size, to SMALLER.
        assertEquals(4, pickFont(detail, R.id.btn_font_small));
        assertEquals(WebSettings.TextSize.SMALLER, settings.getTextSize());
    }

    /** Taps the button in the detail's font panel and hands its result back; returns the size the panel opened with. */
    private static int pickFont(NewsDetailActivity detail, int button) {
        detail.findViewById(R.id.news_detail_font).performClick();
        Intent open = Host.nextIntent();
        assertEquals(FontSettingsActivity.class.getName(), open.getComponent().getClassName());
        // The default 0 would be read if the detail sent no fontsize extra.
        int current = open.getIntExtra("fontsize", 0);
        FontSettingsActivity panel = Host.launch(open);
        panel.findViewById(button).performClick();
        // The panel's result code and result intent reach the detail only through its shadow.
        // receiveResult matches them to the request that was started with the intent open.
        shadowOf(detail).receiveResult(open, shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
        return current;
    }

    /**
     * Reads a view's current text. A view that is not a TextView fails with ClassCastException.
     */
    private static String text(NewsDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Opened offline, the page resumes online and closes by its back button; by id, a business shares nothing before it loads. */
    @Test
    public void offlineOpenAndUnloadedBusiness() {
        Items.login();
        // The active network is cleared before setup and the saved value put back afterwards, so
        // the activity is created offline and finds a network again when it resumes.
        NetworkInfo wifi = network(null);
        ActivityController<NewsDetailActivity> offline = Robolectric.buildActivity(NewsDetailActivity.class,
                Items.detail(new NewsData())).setup();
        network(wifi);
        // Pausing and then resuming runs the activity's resume path now that the network is back.
        offline.pause().resume();
        offline.get().findViewById(R.id.header_back).performClick();
        assertTrue(offline.get().isFinishing());

        // With the server down, a detail opened by ids never receives the business data, so
        // tapping share must start nothing.
        serverDown();
        NewsDetailActivity detail = Host.launch(businessById());
        detail.findViewById(R.id.footer_share).performClick();
        assertNull(Host.nextIntent());
    }

    /** Business 8010 as the favourites and my-comments lists open it: ids only. */
    private static Intent businessById() {
        NewsData ids = new NewsData();
        ids.setCatId(102);
        ids.setNewsId(8010);
        ids.setAllowComment(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        // These extras match what the favourites list puts on a detail intent. FavoriteTest also
        // checks that modeltype business.
        intent.putExtra("favorite", "favorite");
        intent.putExtra("newsinfo", ids);
        intent.putExtra("modeltype", "business");
        return intent;
    }
}
