/*
 * Exercises the me tab of MainActivity: prompts while signed out, signing in from the tab, taking
 * a photo through PictureActivity and uploading it to the stub server, a failed upload, nickname
 * editing, and PictureActivity results after recreation or from a pick. meTab saves a city and
 * opens the main screen on the me tab; nickname reads the tab's nickname text. Uploads are found
 * in the server store by a key prefix, and broadcasts are read from the application's Robolectric
 * shadow. Field typing and dialog reading are reused from LoginTest.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.ui.activity.MainActivity;
import com.elsavia.xiaoya.ui.activity.NicknameActivity;
import com.elsavia.xiaoya.ui.activity.PictureActivity;
import com.elsavia.xiaoya.util.AppSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import stubserver.Host;

import static com.elsavia.xiaoya.LoginTest.dialogText;
import static com.elsavia.xiaoya.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTestBase {

    /** A 1x1 PNG: the photo the camera leaves behind. */
    static final byte[] PHOTO = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

    /** MainActivity of a saved city, showing the me tab. */
    static MainActivity meTab() {
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        // Only the city and its text are saved; no country is set for the me tab.
        setting.saveCity(12);
        setting.saveCityText("东港市");
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.linner_me).performClick();
        // 100 ms lets the tab switch commit before callers read its views.
        Host.idle(100);
        return main;
    }

    static String nickname(Activity main) {
        return ((TextView) main.findViewById(R.id.user_nickname)).getText().toString();
    }

    @Test
    public void loginFromMeTabShowsNicknameThenAvatarUploads() throws IOException {
        MainActivity main = meTab();
        assertEquals("点击登录", nickname(main));
        // Each row that needs a session must show the sign-in prompt and start nothing; the
        // nextIntent check after the loop confirms no activity was started.
        for (int row : new int[]{R.id.me_row_nickname, R.id.me_row_favorite, R.id.me_row_comment}) {
            main.findViewById(row).performClick();
            assertEquals("请先登录", dialogText());
        }
        assertEquals(null, Host.nextIntent());

        main.findViewById(R.id.me_row_login).performClick();
        // The tab's intent is launched, then Host.next yields the screen that activity starts,
        // where the fields are typed.
        Host.launch(Host.nextIntent());
        Activity login = Host.next();
        type(login, R.id.txtLoginId, "13800000000");
        type(login, R.id.txtLoginPwd, "123456");
        login.findViewById(R.id.btnSign_in).performClick();
        // the login's refresh broadcast reaches the me tab
        assertTrue(Host.idleUntil(() -> nickname(main).equals("东港小雅"), 5000));
        assertEquals("东港市", ((TextView) main.findViewById(R.id.user_city)).getText().toString());

        // the header row takes a photo; PictureActivity broadcasts its path and the tab uploads it
        main.findViewById(R.id.me_row_login).performClick();
        // Tapped again while signed in, the same header row now starts PictureActivity.
        PictureActivity picture = Host.launch(Host.nextIntent());
        Intent camera = takePhoto(picture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // receiveResult answers the camera request with RESULT_OK, as if the camera app had
        // returned after writing the file.
        shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picture.isFinishing());
        // avatar() returns null until an upload key appears, so the wait polls the store.
        assertTrue(Host.idleUntil(() -> avatar() != null, 5000));
        // The stored bytes must equal exactly what takePhoto wrote to the camera's output file.
        assertArrayEquals(PHOTO, avatar().getValue());
        synchronized (server.store) {
            // The first stored member, the one signed in above, must point its small avatar at the
            // stored upload key.
            assertTrue(server.store.members.get(0).optString("small_avatar").endsWith("/upload/" + avatar().getKey()));
        }
    }

    /** An upload the server never gets says so, and the tab keeps the picture it showed. */
    @Test
    public void failedAvatarUploadKeepsTheOldPicture() throws IOException {
        // The session is set before meTab so the tab opens already signed in.
        Items.login();
        MainActivity main = meTab();
        ImageView header = (ImageView) main.findViewById(R.id.user_header);
        // The drawable object is kept so the end can check identity, not just equal content.
        Drawable shown = header.getDrawable();
        // A temp PNG with the same bytes stands where a taken photo would be.
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PHOTO);
        }
        serverDown();
        // what the picture screen sends once a photo is taken
        main.sendBroadcast(new Intent("com.elsavia.xiaoya.action.refresh.userheader").putExtra("path", photo.getPath()));
        assertTrue(Host.idleUntil(() -> "头像上传失败".equals(dialogText()), 5000));
        // assertSame demands the very same Drawable, so any image swap, even to equal content,
        // fails.
        assertSame(shown, header.getDrawable());
    }

    /** Taps the camera button and writes the photo where the camera was asked to; returns the camera intent. */
    private static Intent takePhoto(PictureActivity picture) throws IOException {
        picture.findViewById(R.id.btn_picture_camera).performClick();
        // getNextStartedActivityForResult takes the intent the camera button started; its
        // EXTRA_OUTPUT uri names where the app expects the photo.
        Intent camera = shadowOf(picture).getNextStartedActivityForResult().intent;
        // Writing PHOTO to that uri's path lets the result handler find a real file there.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(PHOTO);
        }
        return camera;
    }

    private static Map.Entry<String, byte[]> avatar() {
        // The upload map is scanned under the store's lock; the first key with the prefix wins,
        // and null means no avatar upload yet.
        synchronized (server.store) {
            for (Map.Entry<String, byte[]> e : server.store.uploads.entrySet()) {
                if (e.getKey().startsWith("avatar1_")) return e;
            }
        }
        return null;
    }

    /** Empty, illegal and taken nicknames are refused with their messages; a new one shows on the tab. */
    @Test
    public void nicknameAnswers() {
        // A session user with id 3 and from 3 is set directly, with no request to the server.
        User user = new User();
        user.setId(3);
        user.setNickname("企鹅读者");
        user.setFrom(3);
        user.setLoginId("qq-openid-0003");
        SessionManager.getInstance().setUser(user);
        MainActivity main = meTab();
        assertEquals("企鹅读者", nickname(main));
        main.findViewById(R.id.me_row_nickname).performClick();
        NicknameActivity edit = Host.launch(Host.nextIntent());
        // Each row is an input and the message it must bring up; after all three the edit screen
        // must still be open.
        String[][] refused = {{"", "请输入昵称"}, {"小傻瓜", "含有不允许使用的字词"}, {"东港小雅", "昵称已被使用"}};
        for (String[] r : refused) {
            type(edit, R.id.txtLoginNickname, r[0]);
            edit.findViewById(R.id.header_ok).performClick();
            assertTrue(r[1], Host.idleUntil(() -> dialogText().equals(r[1]), 5000));
        }
        assertFalse(edit.isFinishing());
        // Surrounding spaces are typed on purpose: the tab, store and session must all end with
        // the trimmed nickname.
        type(edit, R.id.txtLoginNickname, " 港口小雅 ");
        edit.findViewById(R.id.header_ok).performClick();
        assertTrue(Host.idleUntil(() -> nickname(main).equals("港口小雅"), 5000));
        assertTrue(edit.isFinishing());
        synchronized (server.store) {
            // The third stored member is updated, matching the session user's id 3 set above.
            assertEquals("港口小雅", server.store.members.get(2).optString("nickname"));
        }
        assertEquals("港口小雅", SessionManager.getInstance().getUser().getNickname());
    }

    /** A photo taken while the picture screen was recreated still reaches the tab; a pick without a file is let go. */
    @Test
    public void pictureScreenRecreatedOrPickedWithoutFile() throws IOException {
        // Built through a controller so the same screen can be recreated below.
        ActivityController<PictureActivity> picture = Robolectric.buildActivity(PictureActivity.class).setup();
        Intent camera = takePhoto(picture.get());
        // The photo path is taken from the camera intent before recreation, to compare with the
        // broadcast after it.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture.recreate();
        // Request code 1 with no data is delivered to the recreated instance as the camera's
        // answer.
        shadowOf(picture.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast must carry the path written before recreation, so the new instance
        // still knew where the photo went.
        assertEquals(photo.getAbsolutePath(), sent.get(sent.size() - 1).getStringExtra("path"));

        PictureActivity pick = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class));
        // Request code 2 answers with a content uri that has no file behind it.
        shadowOf(pick).callOnActivityResult(2, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(pick.isFinishing());
        // No broadcast was added, so the picked item without a file sent nothing while the screen
        // still finished.
        assertEquals(sent.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
