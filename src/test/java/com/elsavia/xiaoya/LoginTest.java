/*
 * Drives the sign-in, registration, feedback, password and nickname screens through their buttons
 * against the stub server, then checks the dialogs they show, the session and what the server
 * stores. openLogin launches LoginActivity and takes the activity it starts as the real login
 * screen. type fills a field, dialogText reads the latest dialog's message, and member finds a
 * stored member by login id and from value. The server and its store come from AppTestBase and are
 * shared by every step, so store reads hold the store's lock. The SessionManager singleton carries
 * the signed-in user from the click to the assertions.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.ui.activity.FeedbackAcivity;
import com.elsavia.xiaoya.ui.activity.LoginActivity;
import com.elsavia.xiaoya.ui.activity.NicknameActivity;
import com.elsavia.xiaoya.ui.activity.RegisterActivity;
import com.elsavia.xiaoya.ui.activity.ResetpasswordActivity;
import com.elsavia.xiaoya.util.AppSetting;
import com.mob.tools.ShellActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /** LoginActivity hands ThirdPartyLogin to the shell activity it starts: the login screen. */
    static Activity openLogin() {
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Host.next yields the activity the launch started; checking its class stops a test from
        // typing into the wrong screen.
        Activity shell = Host.next();
        assertEquals(ShellActivity.class, shell.getClass());
        return shell;
    }

    /** The text of the latest MyDialog (warnings, errors, successes). */
    static String dialogText() {
        // Unlike Items.dialogText this returns "" when no dialog or text view exists, so callers
        // can call equals on the result inside idleUntil lambdas without a null check.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : (TextView) d.findViewById(R.id.dialog_text);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * The cast fails with ClassCastException if the id names a view that is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static JSONObject member(String loginid, int from) {
        // The scan holds the store's lock from start to end, as every store read in these tests
        // does; null means no member has both the login id and the from value.
        synchronized (server.store) {
            for (JSONObject m : server.store.members) {
                // optString gives "" for a missing field, so a record without a loginid simply
                // never matches.
                if (m.optString("loginid").equals(loginid) && m.optInt("from") == from) return m;
            }
        }
        return null;
    }

    @Test
    public void passwordLoginShowsServerCodesThenSignsIn() {
        Activity login = openLogin();
        // Each row is a login id, a password and the message the server's answer must bring up;
        // the first id is the seed member's, so only the password is wrong there.
        String[][] wrong = {{"13800000000", "654321", "密码错误"}, {"13900000000", "123456", "该账号已被锁定"}};
        for (String[] w : wrong) {
            type(login, R.id.txtLoginId, w[0]);
            type(login, R.id.txtLoginPwd, w[1]);
            login.findViewById(R.id.btnSign_in).performClick();
            // The expected message doubles as the failure text, so a timeout names the case that
            // failed.
            assertTrue(w[2], Host.idleUntil(() -> dialogText().equals(w[2]), 5000));
            // A refused attempt must leave no session behind before the next row is tried.
            assertFalse(SessionManager.getInstance().isLogin());
        }
        type(login, R.id.txtLoginId, "13800000000");
        type(login, R.id.txtLoginPwd, "123456");
        login.findViewById(R.id.btnSign_in).performClick();
        assertTrue(Host.idleUntil(() -> SessionManager.getInstance().isLogin(), 5000));
        User user = SessionManager.getInstance().getUser();
        assertEquals(1, user.getId());
        assertEquals("东港小雅", user.getNickname());
        assertEquals(1, user.getFrom());
        // AppSetting keeps the last login id per from value; a password login is stored under 1.
        assertEquals("13800000000", new AppSetting(login).getLoginId(1));
        assertTrue(login.isFinishing());
    }

    /** QQ, Weibo and WeChat: the stand-in sign-in's account reaches member/login as loginid with its from. */
    @Test
    public void thirdPartySignInFlowsIntoMemberLogin() {
        // Each row holds the sign-in button, the login id the server must receive, its from value
        // and the nickname the session must end with.
        Object[][] cases = {{R.id.login_qq, "qq-local-1001", 3, "QQ本地用户"},
                {R.id.login_weibo, "weibo-local-2002", 2, "微博本地用户"},
                {R.id.login_weixin, "wx-union-local-3003", 4, "微信本地用户"}};
        for (Object[] c : cases) {
            // Logging out first means isLogin can only turn true through this round's sign-in, not
            // a previous one.
            SessionManager.getInstance().logout();
            Activity login = openLogin();
            login.findViewById((Integer) c[0]).performClick();
            assertTrue((String) c[1], Host.idleUntil(() -> SessionManager.getInstance().isLogin(), 5000));
            User user = SessionManager.getInstance().getUser();
            assertEquals(c[1], user.getLoginId());
            assertEquals(c[2], user.getFrom());
            assertEquals(c[3], user.getNickname());
            // The member record matched by login id and from must carry the same id the session
            // user was given.
            JSONObject m = member((String) c[1], (Integer) c[2]);
            assertNotNull(m);
            assertEquals(m.optInt("id"), user.getId());
            assertEquals(c[1], new AppSetting(login).getLoginId((Integer) c[2]));
        }
    }

    @Test
    public void registerNewMemberAndTakenLoginId() {
        openLogin().findViewById(R.id.btnRegister).performClick();
        Activity reg = Host.next();
        assertEquals(RegisterActivity.class, reg.getClass());
        // This is the seed member's login id, so the first send must be refused with the
        // already-registered message.
        type(reg, R.id.txtLoginId, "13800000000");
        type(reg, R.id.txtLoginNickname, "新来的");
        type(reg, R.id.txtLoginPwd, "abc123");
        reg.findViewById(R.id.btnSign_in).performClick();
        assertTrue(Host.idleUntil(() -> dialogText().equals("该账号已被注册"), 5000));
        // Only the login id changes; the nickname and password fields keep the text typed above.
        type(reg, R.id.txtLoginId, "13700000000");
        reg.findViewById(R.id.btnSign_in).performClick();
        assertTrue(Host.idleUntil(() -> SessionManager.getInstance().isLogin(), 5000));
        JSONObject m = member("13700000000", 1);
        assertNotNull(m);
        assertEquals("新来的", m.optString("nickname"));
        assertEquals(m.optInt("id"), SessionManager.getInstance().getUser().getId());
        assertTrue(reg.isFinishing());
    }

    /** Empty or mismatched fields are warned on the screen and nothing is sent. */
    @Test
    public void emptyFieldsAreWarnedBeforeAnyCall() {
        // Baseline of requests the server has seen; the final assertion demands the count has not
        // moved.
        int calls = server.calls.size();
        Activity login = openLogin();
        // No idling after the click: the warning is expected synchronously, before any request
        // could run.
        login.findViewById(R.id.btnSign_in).performClick();
        assertEquals("请输入手机号", dialogText());
        type(login, R.id.txtLoginId, "13800000000");
        login.findViewById(R.id.btnSign_in).performClick();
        assertEquals("请输入密码", dialogText());

        Activity reg = Host.launch(new Intent(login, RegisterActivity.class));
        type(reg, R.id.txtLoginId, "13700000001");
        type(reg, R.id.txtLoginPwd, "abc123");
        reg.findViewById(R.id.btnSign_in).performClick();
        assertEquals("请输入昵称", dialogText());

        Activity feedback = Host.launch(new Intent(login, FeedbackAcivity.class));
        type(feedback, R.id.etPhone, "13800000000");
        feedback.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入反馈内容", dialogText());

        Activity pwd = Host.launch(new Intent(login, ResetpasswordActivity.class));
        type(pwd, R.id.txtOldPwd, "123456");
        type(pwd, R.id.txtNewPwd, "abcdef");
        type(pwd, R.id.txtNewPwdAgain, "abcdeg");
        pwd.findViewById(R.id.btnPwdSave).performClick();
        assertEquals("两次输入的密码不相同", dialogText());

        // Idling 300 ms gives any request a click may have queued time to reach the server before
        // counting; the call list is the failure message.
        Host.idle(300);
        assertEquals(server.calls.toString(), calls, server.calls.size());
    }

    /** Login, register, password and nickname requests that fail close their spinner and say so. */
    @Test
    public void unreachableServerClosesTheSpinnerWithAnError() {
        Activity login = openLogin();
        // Items.login puts member 1 in the session before the register, password and nickname
        // screens are opened.
        Items.login();
        Activity reg = Host.launch(new Intent(login, RegisterActivity.class));
        Activity pwd = Host.launch(new Intent(login, ResetpasswordActivity.class));
        Activity nick = Host.launch(new Intent(login, NicknameActivity.class));
        // Each row is a screen, the button that sends, and the error message it must show; the
        // password screen uses its own wording.
        Object[][] sends = {{login, R.id.btnSign_in, "发生错误，请稍后再试"}, {reg, R.id.btnSign_in, "发生错误，请稍后再试"},
                {pwd, R.id.btnPwdSave, "修改密码失败"}, {nick, R.id.header_ok, "发生错误，请稍后再试"}};
        type(login, R.id.txtLoginId, "13800000000");
        type(login, R.id.txtLoginPwd, "123456");
        type(reg, R.id.txtLoginId, "13700000002");
        type(reg, R.id.txtLoginNickname, "新来的");
        type(reg, R.id.txtLoginPwd, "abc123");
        type(pwd, R.id.txtOldPwd, "123456");
        type(pwd, R.id.txtNewPwd, "abcdef");
        type(pwd, R.id.txtNewPwdAgain, "abcdef");
        type(nick, R.id.txtLoginNickname, "港口小雅");
        // Every field is filled before serverDown, so only the sends in the loop meet it.
        serverDown();
        for (Object[] send : sends) {
            ((Activity) send[0]).findViewById((Integer) send[1]).performClick();
            // The latest dialog right after the click is taken as the loading spinner; once the
            // error text shows it must already be closed.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(send[2].toString(), Host.idleUntil(() -> dialogText().equals(send[2]), 5000));
            assertFalse(loading.isShowing());
        }
    }
}
