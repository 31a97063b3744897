/*
 * Robolectric tests of the settings and about screens against the stub server. A saved login is
 * restored by restarting through LoadActivity. The settings rows are then clicked by their visible
 * text and their effects checked in turn: cache size, push toggle, password change, linked screens
 * and logout. Another test checks that a third-party user gets no password row, and a third checks
 * the about list's web pages, feedback form and version line. The click, opened and confirm
 * helpers drive a list row, read the next started activity and accept the latest dialog.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsavia.xiaoya.ui.activity.AboutActivity;
import com.elsavia.xiaoya.ui.activity.CityActivity;
import com.elsavia.xiaoya.ui.activity.LoadActivity;
import com.elsavia.xiaoya.ui.activity.MainActivity;
import com.elsavia.xiaoya.ui.activity.ResetpasswordActivity;
import com.elsavia.xiaoya.ui.activity.SettingsActivity;
import com.elsavia.xiaoya.ui.activity.WebActivity;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.volley.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.Host;

import static com.elsavia.xiaoya.LoginTest.dialogText;
import static com.elsavia.xiaoya.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /** A restart: LoadActivity logs in with what was saved and opens MainActivity. */
    static void restart() {
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
        final Intent[] next = new Intent[1];
        // Waits up to 8 s for the splash's next intent, captured through the array, and requires
        // it to be MainActivity.
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextIntent()) != null, 8000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** Clicks the list row showing this text and returns that row. */
    static android.view.View click(ListView list, String text) {
        // Idles briefly before reading the rows. Only rows currently laid out as children are
        // searched, so a row scrolled off screen is not found.
        Host.idle(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.setting_item_text);
            if (t.getText().toString().equals(text)) {
                // Passes the child index as both position and id. That index equals the adapter
                // position only while the first row shown is position 0.
                list.performItemClick(list.getChildAt(i), i, i);
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Class name of the next started activity, or null if nothing was started.
     */
    static String opened() {
        Intent next = Host.nextIntent();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Accepts the most recent dialog with its positive button, then idles briefly so the click's
     * work can run.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
    }

    @Test
    public void restartedPasswordUserSettings() throws IOException {
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        setting.saveLoginId(1, "13800000000");
        setting.saveLoginPwd(MD5Util.toMd5HexString("123456"));
        setting.saveCity(12);
        restart();
        // Writes 3 × 1024 × 1024 zero bytes into the cache dir, so the cache row reads about
        // 3.00MB. The replaceAll absorbs 3.0x MB caused by other cache files.
        try (FileOutputStream out = new FileOutputStream(RuntimeEnvironment.getApplication().getCacheDir() + "/pictures.bin")) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        SettingsActivity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        ListView list = (ListView) settings.findViewById(R.id.lstSettings);
        assertEquals("SettingsActivity: [设置] [城市设置] [>] [清除缓存] [3.00MB] [消息推送] [修改密码] [>] [联系我们] [>] [关于] [>] [退出登录]",
                Host.screen(settings).replaceAll("3\\.0\\dMB", "3.00MB"));

        click(list, "清除缓存");
        confirm();
        // Child 1 is the cache row, the second row after 城市设置.
        assertEquals("0.00MB", ((TextView) list.getChildAt(1).findViewById(R.id.setting_item_info)).getText().toString());

        // Each click flips push. Starting from off, the first click gives "1" with the open icon
        // and the second gives "0" with the shut icon.
        for (String push : new String[]{"1", "0"}) {
            ImageView value = (ImageView) click(list, "消息推送").findViewById(R.id.setting_item_value);
            assertEquals(push, setting.getPush());
            assertEquals(push.equals("1") ? R.mipmap.pushed_open : R.mipmap.pushed_shut,
                    shadowOf(value.getDrawable()).getCreatedFromResId());
        }

        // after the restart the password change sends the saved login id
        click(list, "修改密码");
        Activity pwd = Host.launch(Host.nextIntent());
        assertEquals(ResetpasswordActivity.class, pwd.getClass());
        // The first attempt uses a wrong old password and is rejected. The second uses the saved
        // 123456 and succeeds.
        String[] olds = {"111111", "123456"}, answers = {"旧密码输入错误", "修改密码成功"};
        for (int i = 0; i < 2; i++) {
            type(pwd, R.id.txtOldPwd, olds[i]);
            type(pwd, R.id.txtNewPwd, "abc123");
            type(pwd, R.id.txtNewPwdAgain, "abc123");
            pwd.findViewById(R.id.btnPwdSave).performClick();
            String answer = answers[i];
            assertTrue(answer, Host.idleUntil(() -> dialogText().equals(answer), 5000));
        }
        // The new hash must reach both the server's member record and the local settings, so the
        // next restart logs in with it.
        synchronized (server.store) {
            assertEquals(MD5Util.toMd5HexString("abc123"), server.store.members.get(0).optString("pwd"));
        }
        assertEquals(MD5Util.toMd5HexString("abc123"), setting.getLoginPwd());

        click(list, "城市设置");
        assertEquals(CityActivity.class.getName(), opened());
        click(list, "关于");
        assertEquals(AboutActivity.class.getName(), opened());
        click(list, "联系我们");
        WebActivity contact = Host.launch(Host.nextIntent());
        assertTrue(Host.screen(contact).contains("[联系我们]"));
        assertTrue(shadowOf((WebView) contact.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("about.aspx?catid=1014"));

        // Logging out must end the session, clear the saved password and finish the settings
        // screen.
        click(list, "退出登录");
        confirm();
        assertFalse(SessionManager.getInstance().isLogin());
        assertEquals("", setting.getLoginPwd());
        assertTrue(settings.isFinishing());
    }

    /** A third-party user restored by the restart keeps its from, so it is not offered the password row. */
    @Test
    public void restartedThirdPartyUserHasNoPasswordRow() {
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        setting.saveLoginId(3, "qq-openid-0003");
        setting.saveCity(12);
        restart();
        // The first argument given to saveLoginId comes back as the user's from after the restart.
        assertEquals(3, SessionManager.getInstance().getUser().getFrom());
        assertEquals("qq-openid-0003", SessionManager.getInstance().getUser().getLoginId());
        String screen = Host.screen(Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)));
        assertTrue(screen, screen.contains("[退出登录]"));
        assertFalse(screen, screen.contains("[修改密码]"));
    }

    @Test
    public void aboutPagesFeedbackAndVersion() {
        Activity about = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        ListView list = (ListView) about.findViewById(R.id.lstSettings);
        // Each pair holds a row's text and the catid its page URL must end with.
        String[][] pages = {{"用户协议", "1011"}, {"免责声明", "1012"}};
        for (String[] p : pages) {
            click(list, p[0]);
            WebActivity web = Host.launch(Host.nextIntent());
            assertTrue(Host.screen(web).contains("[" + p[0] + "]"));
            assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("about.aspx?catid=" + p[1]));
        }

        click(list, "意见反馈");
        Activity feedback = Host.launch(Host.nextIntent());
        type(feedback, R.id.etContent, "地图上的码头位置不对");
        type(feedback, R.id.etPhone, "13800000000");
        feedback.findViewById(R.id.btnSave).performClick();
        assertTrue(Host.idleUntil(() -> dialogText().equals("提交成功"), 5000));
        synchronized (server.store) {
            JSONObject f = server.store.feedback.get(0);
            assertEquals("地图上的码头位置不对", f.optString("content"));
            assertEquals("13800000000", f.optString("contact"));
            // The feedback record carries the app version as os, and member id "0" because this
            // test never logs in.
            assertEquals("1.0.0", f.optString("os"));
            assertEquals("0", f.optString("memberid"));
        }

        click(list, "关于我们");
        Activity us = Host.launch(Host.nextIntent());
        assertTrue(Host.screen(us), Host.screen(us).contains("[软件版本：1.0.0]"));
    }
}
