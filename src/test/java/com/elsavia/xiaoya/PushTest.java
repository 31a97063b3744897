/*
 * Checks that the app registers its JPush alias and tags. The splash screen's saved login sets the
 * alias to the member id, the main screen sets the tags, and a later login from the login screen
 * sets the tags again. A stale alias and tag are planted first, so each assert can pass only if
 * the app wrote the value itself.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elsavia.xiaoya.ui.activity.LoadActivity;
import com.elsavia.xiaoya.ui.activity.LoginActivity;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.volley.MD5Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushTest extends AppTestBase {

    /**
     * Discards the result. The JPush set calls here need a callback, and the test reads the values
     * back through the getters instead.
     */
    private static final TagAliasCallback IGNORE = new TagAliasCallback() {
        public void gotResult(int i, String s, Set<String> set) {
        }
    };

    /** The start logs in and sets the alias, main sets the city tags, and a later login sets them again. */
    @Test
    public void aliasOnLoginAndTagsOnMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the alias and plants a stale tag, so the later equality checks prove that the
        // app replaced them.
        JPushInterface.setAlias(app, "", IGNORE);
        JPushInterface.setTags(app, Collections.singleton("stale"), IGNORE);
        AppSetting setting = new AppSetting(app);
        setting.saveLoginId(1, "13800000000");
        setting.saveLoginPwd(MD5Util.toMd5HexString("123456"));
        setting.saveCity(14);
        setting.saveCountry(1);

        Host.launch(new Intent(app, LoadActivity.class));
        final Intent[] next = new Intent[1];
        // Waits up to 8 s for the splash to start its next screen. The one-element array lets the
        // lambda hand the intent out.
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextIntent()) != null, 8000));
        assertEquals("1", JPushInterface.getAlias());
        Host.launch(next[0]);
        // Expected tags: the saved city 14, the saved country 1, and two fixed strings. Comparing
        // sets ignores order.
        Set<String> tags = new HashSet<String>(Arrays.asList("14", "1", "android", "a_1_0_0"));
        assertEquals(tags, JPushInterface.getTags());

        // 在主页面登录：标签重新设置
        JPushInterface.setTags(app, Collections.singleton("stale"), IGNORE);
        // Logs out so that the sign-in below is a fresh login and has to set the tags again.
        SessionManager.getInstance().logout();
        Host.launch(new Intent(app, LoginActivity.class));
        Activity login = Host.next();
        ((EditText) login.findViewById(R.id.txtLoginId)).setText("13800000000");
        ((EditText) login.findViewById(R.id.txtLoginPwd)).setText("123456");
        login.findViewById(R.id.btnSign_in).performClick();
        assertTrue(Host.idleUntil(() -> SessionManager.getInstance().isLogin(), 5000));
        assertEquals(tags, JPushInterface.getTags());
    }
}
