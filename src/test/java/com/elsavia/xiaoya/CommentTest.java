/*
 * End-to-end comment tests against the stub server. One adds a comment with a rating, a spend and
 * three camera photos, then views it and its pictures. Others page the list of news 5038, end a
 * pull or retry after a failed load, and retry a failed send. Another uses the options screen to
 * report, reply and delete the user's own comment. One more reuses a recycled row in
 * CommentAdapter. Helpers open the list from a news detail, tap a row's icon, and pass photos
 * through the picture screen. They also reach the comment adapter inside the pull-to-refresh
 * wrapper. Each result is checked in server.store.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsavia.xiaoya.entities.Comment;
import com.elsavia.xiaoya.ui.activity.CommentActivity;
import com.elsavia.xiaoya.ui.activity.CommentOptionActivity;
import com.elsavia.xiaoya.ui.activity.CommentaddActivity;
import com.elsavia.xiaoya.ui.activity.ImageViewActivity;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.elsavia.xiaoya.ui.activity.PictureActivity;
import com.elsavia.xiaoya.ui.adapter.CommentAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends AppTestBase {

    @Test
    public void addWithRatingAndPicturesThenView() throws Exception {
        // The logged-in user has id 1, as the stored comment shows.
        Items.login();
        // The detail shows business 8001. Its catid and id return as catid and newsid in the
        // stored comment.
        NewsDetailActivity detail = Host.launch(Items.detail(Items.business(server, 8001)));
        detail.findViewById(R.id.footer_addcomment).performClick();
        Intent intent = Host.nextIntent();
        assertEquals(CommentaddActivity.class.getName(), intent.getComponent().getClassName());
        CommentaddActivity add = Host.launch(intent);
        // The comment form for a business shows the rating and spend row.
        assertTrue(add.findViewById(R.id.comment_add_row_outly).isShown());
        RatingBar rating = add.findViewById(R.id.ratingBar);
        // The rating starts at three stars before the test sets four.
        assertEquals(3f, rating.getRating(), 0f);
        rating.setRating(4);
        ((EditText) add.findViewById(R.id.avg_coin)).setText("80");
        ((EditText) add.findViewById(R.id.comment_content)).setText("环境很好，早餐丰富");
        List<byte[]> taken = new ArrayList<byte[]>();
        int[] slots = {R.id.comment_pic1, R.id.comment_pic2, R.id.comment_pic3};
        for (int i = 0; i < slots.length; i++) {
            // Slot i asks the picture screen for index i + 1, so the photos are numbered 1 to 3.
            taken.add(takePhoto(add, slots[i], i + 1));
        }
        add.findViewById(R.id.comment_send).performClick();
        // The form finishes once the photo uploads and the comment post are done.
        assertTrue(Host.idleUntil(() -> add.isFinishing(), 10000));
        // Finds the stored comment by its content.
        JSONObject sent = Items.record(server, server.store.comments, "content", "环境很好，早餐丰富");
        assertEquals(1, sent.getInt("userid"));
        assertEquals(102, sent.getInt("catid"));
        assertEquals(8001, sent.getInt("newsid"));
        // Four stars are sent as lvl 40.
        assertEquals(40, sent.getInt("lvl"));
        assertEquals("80", sent.getString("avg_coin"));
        // The pictures field holds the uploaded URLs joined by commas, in slot order.
        String[] urls = sent.getString("pictures").split(",");
        assertEquals(3, urls.length);
        for (int i = 0; i < urls.length; i++) {
            // The file name after the last slash keys the bytes the server stored, which must
            // equal the photo written for that slot.
            assertArrayEquals(taken.get(i), server.store.uploads.get(urls[i].substring(urls[i].lastIndexOf('/') + 1)));
        }

        // the list it opens shows the comment; its second picture opens the viewer there
        Intent next = Host.nextIntent();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        // The comment list opens after a successful send.
        final CommentActivity list = Host.<CommentActivity>launch(next);
        assertTrue(Host.idleUntil(() -> Host.screen(list).contains("[环境很好，早餐丰富]")
                && Host.screen(list).contains("[$80/人]"), 10000));
        // Row 0 holds the newest comment, the one just sent.
        row(list, 0).findViewById(R.id.comment_item_pic2).performClick();
        Intent view = Host.nextIntent();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        ViewPager pager = Host.<ImageViewActivity>launch(view).findViewById(R.id.image_view_pager);
        // The viewer holds all three pictures and opens on index 1, the tapped one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void listPagesTwentyThenTheRest() throws Exception {
        Items.login();
        final CommentActivity list = comments();
        final PullToRefreshListView pull = list.findViewById(R.id.listView);
        // The expected total is counted from the stub's store for news 5038.
        final int total = count(5038);
        // The first page holds 20 comments.
        assertTrue(Host.idleUntil(() -> adapter(list).getCount() == 20, 10000));
        Items.pullUp(pull);
        assertTrue(Host.idleUntil(() -> adapter(list).getCount() == total, 10000));
        // When every comment is loaded, pulling is turned off.
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());
        for (int i = 1; i < total; i++) {
            // newest first, none twice
            assertTrue(((Comment) adapter(list).getItem(i - 1)).getId() > ((Comment) adapter(list).getItem(i)).getId());
        }
    }

    /** A pull from the top ends at once; a failed load leaves the list to load on the next pull. */
    @Test
    public void pullsEndAndRetryAfterAFailedLoad() throws Exception {
        Items.login();
        // With the server unreachable, the first load fails and the refresh ends.
        serverDown();
        final CommentActivity list = comments();
        final PullToRefreshListView pull = list.findViewById(R.id.listView);
        assertTrue(Host.idleUntil(() -> !pull.isRefreshing(), 5000));
        serverUp();
        // Now that the server answers, the pull up loads the first page.
        Items.pullUp(pull);
        assertTrue(Host.idleUntil(() -> adapter(list).getCount() == 20, 10000));
        Items.pullDown(pull);
        // A pull from the top ends without a reload, leaving the 20 rows as they were.
        assertTrue(Host.idleUntil(() -> !pull.isRefreshing(), 3000));
        assertEquals(20, adapter(list).getCount());
    }

    /** A send that fails says so and leaves the send button to try again. */
    @Test
    public void failedSendCanBeRetried() throws Exception {
        Items.login();
        NewsDetailActivity detail = Host.launch(Items.detail(Items.news(server, 5038)));
        detail.findViewById(R.id.footer_addcomment).performClick();
        CommentaddActivity add = Host.launch(Host.nextIntent());
        ((EditText) add.findViewById(R.id.comment_content)).setText("写得不错");
        // The send goes to a closed port.
        serverDown();
        add.findViewById(R.id.comment_send).performClick();
        // The error dialog text is matched exactly.
        assertTrue(Host.idleUntil(() -> "发生错误".equals(Items.dialogText()), 5000));
        // After the failure the send button is enabled again for another try.
        assertTrue(add.findViewById(R.id.comment_send).isEnabled());
    }

    @Test
    public void optionsReplyReportAndDeleteOwn() throws Exception {
        Items.login();
        final CommentActivity list = comments();
        assertTrue(Host.idleUntil(() -> adapter(list).getCount() == 20, 10000));
        // Row 0 is the logged-in user's comment and row 1 another user's.
        Comment own = (Comment) adapter(list).getItem(0);
        Comment other = (Comment) adapter(list).getItem(1);
        assertEquals(1, own.getUserid());
        assertEquals("企鹅读者", other.getUsername());

        CommentOptionActivity options = options(list, 1);
        // Delete is hidden for another user's comment.
        assertEquals(View.GONE, options.findViewById(R.id.btn_comment_delete).getVisibility());
        options.findViewById(R.id.btn_comment_report).performClick();
        // The report stores kind comment, the comment's id, catid 12, news id 5038 and reporter id
        // 1.
        assertTrue(Host.idleUntil(() -> Items.record(server, server.store.reports, "kind", "comment",
                "comment_data_id", other.getId(), "catid", 12, "id", 5038, "memberid", 1) != null, 10000));
        options.findViewById(R.id.btn_comment_review).performClick();
        // The reply opens the comment form, prefilled with a mention of the comment's author.
        final CommentaddActivity reply = Host.launch(Host.nextIntent());
        EditText content = reply.findViewById(R.id.comment_content);
        assertEquals("//@企鹅读者", content.getText().toString());
        content.append(" 同意");
        reply.findViewById(R.id.comment_send).performClick();
        assertTrue(Host.idleUntil(() -> reply.isFinishing(), 10000));
        // Found by the full text, the mention followed by the appended words.
        JSONObject sent = Items.record(server, server.store.comments, "content", "//@企鹅读者 同意");
        assertEquals(other.getId(), sent.getInt("reply"));
        assertEquals(3, sent.getInt("replyid"));
        assertEquals(5038, sent.getInt("newsid"));
        // A comment sent without photos has an empty pictures field.
        assertEquals("", sent.getString("pictures"));

        CommentOptionActivity mine = options(list, 0);
        // Delete is offered only on the user's own comment.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_comment_delete).getVisibility());
        mine.findViewById(R.id.btn_comment_delete).performClick();
        assertTrue(Host.idleUntil(() -> mine.isFinishing(), 10000));
        // After the delete, the store no longer holds that id.
        assertNull(Items.record(server, server.store.comments, "id", own.getId()));
        // the list reloads without it
        assertTrue(Host.idleUntil(() -> adapter(list).getCount() == 20
                && ((Comment) adapter(list).getItem(0)).getId() != own.getId(), 10000));
    }

    @Test
    public void recycledRowShowsOnlyItsOwnSpendAndPictures() {
        // A bare activity is enough context for the adapter.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> pics = new ArrayList<String>(Arrays.asList("http://api.service.example/img/comment21_1.png",
                "http://api.service.example/img/comment21_2.png", "http://api.service.example/img/comment21_1.png"));
        List<Comment> comments = Arrays.asList(
                new Comment(1, 1, "东港小雅", "三张图", 0, 0, 0, 0, "", 40, "80", pics, "2024-06-07 05:50:00", "", "", 0, 0, 0),
                new Comment(2, 3, "企鹅读者", "一张图", 0, 0, 0, 0, "", 30, "", new ArrayList<String>(pics.subList(0, 1)), "2024-06-07 06:27:00", "", "", 0, 0, 0));
        CommentAdapter adapter = new CommentAdapter(activity, comments, 12, 5038, "news", null, null);
        ListView rows = new ListView(activity);
        // The view built for row 0, with a spend and three pictures, is passed back as convertView
        // for row 1.
        View row = adapter.getView(1, adapter.getView(0, null, rows), rows);
        // Row 1 has no spend and one picture, so the reused view must clear the spend text and
        // hide picture slots 2 and 3.
        assertEquals("", ((TextView) row.findViewById(R.id.comment_item_coin)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_item_pic1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.comment_item_pic2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.comment_item_pic3).getVisibility());
    }

    /** The comment list of news 5038, opened from its detail's footer. */
    private CommentActivity comments() throws Exception {
        NewsDetailActivity detail = Host.launch(Items.detail(Items.news(server, 5038)));
        // Tapping the comments entry of the news detail opens the list.
        detail.findViewById(R.id.news_detail_comments).performClick();
        return Host.<CommentActivity>launch(Host.nextIntent());
    }

    /** Taps the comment's icon and opens the options it asks for. */
    private static CommentOptionActivity options(CommentActivity list, int position) {
        row(list, position).findViewById(R.id.comment_item_icon).performClick();
        Intent intent = Host.nextIntent();
        assertEquals(CommentOptionActivity.class.getName(), intent.getComponent().getClassName());
        return Host.launch(intent);
    }

    /** Takes a photo for the slot through the picture screen (the camera writes where it asks); returns its bytes. */
    private static byte[] takePhoto(CommentaddActivity add, int slot, int index) throws Exception {
        add.findViewById(slot).performClick();
        Intent pick = Host.nextIntent();
        assertEquals(PictureActivity.class.getName(), pick.getComponent().getClassName());
        // The index extra is 1-based, matching the slot's place in the form.
        assertEquals(index, pick.getIntExtra("index", 0));
        PictureActivity picture = Host.launch(pick);
        picture.findViewById(R.id.btn_picture_camera).performClick();
        Intent camera = Host.nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The path comes from the camera intent's output extra. The test writes the photo bytes
        // there, as a camera app would.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] photo = ("photo " + index + " of the comment").getBytes(StandardCharsets.UTF_8);
        // The directory for that path may not exist yet in the test file system.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        // RESULT_OK for the camera intent makes the picture screen finish and return the photo to
        // the form.
        shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picture.isFinishing());
        // The idle lets the form take in the returned photo before the next slot is clicked.
        Host.idle(50);
        return photo;
    }

    private static int count(int newsid) {
        // Counting holds the store's lock, so the list does not change during the loop.
        synchronized (server.store) {
            int n = 0;
            for (JSONObject c : server.store.comments) {
                // A record without newsid reads as 0 and is not counted.
                if (c.optInt("newsid") == newsid) n++;
            }
            return n;
        }
    }

    private static ListAdapter adapter(CommentActivity list) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // The pull-to-refresh list wraps the adapter with its header and footer. Unwrapping it
        // makes position 0 the first comment.
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
    }

    private static View row(CommentActivity list, int position) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // Builds a fresh view for the position instead of taking a visible child, so rows off
        // screen work too.
        return adapter(list).getView(position, null, rows);
    }
}
