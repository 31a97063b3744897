/*
 * Runs the login screen as a FakeActivity page and supports two ways to sign in: id and password,
 * or authorization through one of three ShareSDK platforms. A form click is checked in normalLogin
 * and then passed to login. A platform click goes through authorize; the ShareSDK listener
 * callbacks then post Messages through UIHandler to handleMessage, which calls login with the
 * profile from the platform. Both paths send one Volley GET built from the shared
 * HttpRequestService. On success, login stores the user in SessionManager, sets the push alias,
 * rewrites the saved login ids and password in AppSetting, broadcasts a user-info refresh and
 * finishes the activity.
 */
package com.elsavia.xiaoya.tpl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mob.tools.FakeActivity;
import com.mob.tools.utils.UIHandler;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.entities.Userfrom;
import com.elsavia.xiaoya.ui.activity.RegisterActivity;
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives button clicks, the ShareSDK authorization callbacks and the UIHandler messages those
 * callbacks post back to itself.
 */
public class ThirdPartyLogin extends FakeActivity implements View.OnClickListener, Handler.Callback, PlatformActionListener {

    protected EditText txtLoginId;
    protected EditText txtLoginPwd;
    protected RequestQueue requestQueue;
    protected HttpRequestService service;
    protected MyDialog dialog;
    protected AppSetting appSetting;
    private Handler handler;

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate() {

        //初始化请求队列
        requestQueue = RequestFactory.queue;

        // One service object serves every login attempt; login adds its parameters to it and reads
        // its URL each time a request is built.
        service = new HttpRequestService("member", "login");

        Platform[] platforms = ShareSDK.getPlatformList();

        appSetting = new AppSetting(activity);

        // Each registered platform name is only logged; nothing else reads the array.
        for (Platform p : platforms) {
            Log.d("XIAOYA_LOG", p.getName());
        }

        handler = new Handler(this);

        activity.setContentView(R.layout.activity_login);

        activity.findViewById(R.id.login_qq).setOnClickListener(this);
        activity.findViewById(R.id.login_weibo).setOnClickListener(this);
        activity.findViewById(R.id.login_weixin).setOnClickListener(this);
        activity.findViewById(R.id.header_back).setOnClickListener(this);
        activity.findViewById(R.id.btnRegister).setOnClickListener(this);
        activity.findViewById(R.id.btnSign_in).setOnClickListener(this);

        txtLoginId = (EditText) activity.findViewById(R.id.txtLoginId);
        txtLoginPwd = (EditText) activity.findViewById(R.id.txtLoginPwd);
        // Fills in the id saved for phone logins; login clears that value to "" after any social
        // login, so the field then starts empty.
        txtLoginId.setText(appSetting.getLoginId(Userfrom.PHONE));
    }

    /**
     * Shared by both paths: normalLogin passes the typed password with the PHONE source, while
     * handleMessage passes the platform profile. The from value is stored on the user and decides
     * whether a password is saved.
     */
    protected void login(final String loginid, final String pwd, String loginname, final int from, String large_avatar, String small_avatar) {

        this.service.addParam("loginid", loginid);
        // An empty password is sent as an empty string instead of being passed through encryptPwd.
        this.service.addParam("pwd", "".equals(pwd) ? "" : service.encryptPwd(pwd));
        this.service.addParam("loginname", loginname);
        this.service.addParam("from", from);
        this.service.addParam("large_avatar", large_avatar);
        this.service.addParam("small_avatar", small_avatar);
        this.service.addParam("catid", appSetting.getCity());

        // Volley delivers these listeners on the main thread, so they can touch dialogs and the
        // activity directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, this.service.getUrl(), null, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("XIAOYA_LOG", response.toString());

                // Only normalLogin opens a loading dialog, so social logins arrive here with
                // dialog null; clearing the field stops a later response from dismissing it again.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                try {
                    if (response.getString("state").equals("success")) {
                        String object = response.get("data").toString();
                        // A data value one character long is read as a code and turned into a
                        // warning by service.getMessage; anything longer is parsed as the user
                        // object.
                        if (object.length() == 1) {
                            new MyDialog(activity, DialogType.WARIN, service.getMessage(activity, object)).show();
                        } else {
                            JSONObject jsonObject = response.getJSONObject("data");
                            User user = new User();
                            user.setId(jsonObject.getInt("id"));
                            user.setNickname(jsonObject.getString("nickname"));
                            user.setSmall_avatar(jsonObject.getString("small_avatar"));
                            user.setLarge_avatar(jsonObject.getString("large_avatar"));
                            user.setFrom(from);
                            user.setLoginId(loginid);

                            SessionManager.getInstance().setUser(user);
                            // The push alias is the numeric user id as text; the result callback
                            // does nothing.
                            JPushInterface.setAlias(activity, user.getId() + "", new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {

                                }
                            });
                            //保存登陆id和密码
                            appSetting.saveLoginId(Userfrom.PHONE, "");
                            // All four saved ids are cleared before the current one is stored, so
                            // only the source just used keeps an id. For example, after a QQ login
                            // the PHONE id becomes "" and onCreate will show an empty field.
                            appSetting.saveLoginId(Userfrom.QQ, "");
                            appSetting.saveLoginId(Userfrom.WEBCHAT, "");
                            appSetting.saveLoginId(Userfrom.WEIBO, "");
                            appSetting.saveLoginId(from, loginid);
                            // Only phone logins keep a password, saved in encrypted form; any
                            // other source overwrites it with "".
                            if (from == Userfrom.PHONE) {
                                appSetting.saveLoginPwd(service.encryptPwd(pwd));
                            } else {
                                appSetting.saveLoginPwd("");
                            }
                            appSetting.saveLoginFrom(from + "");

                            // Other screens can reload user info from this broadcast before this
                            // page closes.
                            Intent intent = new Intent("com.elsavia.xiaoya.action.refresh.userinfo");
                            activity.sendBroadcast(intent);
                            activity.finish();
                        }
                    } else {
                        // Any state other than "success" gets the generic error dialog.
                        new MyDialog(activity, DialogType.ERROR, activity.getResources().getString(R.string.msg_error)).show();
                    }
                } catch (JSONException e) {
                    // A response missing an expected field only logs here; the dialog is already
                    // dismissed, so the user sees no further message.
                    Log.d("XIAOYA_LOG", e.toString());
                }
            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("sorry,Error");
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                new MyDialog(activity, DialogType.ERROR, activity.getResources().getString(R.string.msg_error)).show();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                activity.finish();
                break;
            case R.id.btnRegister:
                // Finishing after starting registration means Back from RegisterActivity does not
                // return to this page.
                Intent intent = new Intent(activity, RegisterActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            case R.id.btnSign_in:
                normalLogin();
                break;
            case R.id.login_weibo:
                // Social buttons start authorization only when CheckNetwork reports a connection;
                // otherwise the click does nothing here.
                if (CheckNetwork.available(activity)) {
                    Platform sina = ShareSDK.getPlatform("SinaWeibo");
                    authorize(sina);
                }
                break;
            case R.id.login_qq:
                if (CheckNetwork.available(activity)) {
                    Platform qq = ShareSDK.getPlatform("QQ");
                    authorize(qq);
                }
                break;
            case R.id.login_weixin:
                if (CheckNetwork.available(activity)) {
                    Platform wechat = ShareSDK.getPlatform("Wechat");
                    authorize(wechat);
                }
                break;
        }
    }

    /**
     * Checks the trimmed fields in order: an empty id warns first, then an empty password. The
     * loading dialog and login call happen only when the network check also passes, and they use
     * the PHONE source with an empty name and empty avatars.
     */
    private void normalLogin() {
        String loginid = txtLoginId.getText().toString().trim();
        String pwd = txtLoginPwd.getText().toString().trim();
        if (loginid.equals("")) {
            new MyDialog(activity, DialogType.WARIN, activity.getResources().getString(R.string.warn_loginid)).show();
        } else if (pwd.equals("")) {
            new MyDialog(activity, DialogType.WARIN, activity.getResources().getString(R.string.warn_loginpass)).show();
        } else if (CheckNetwork.available(activity)) {
            dialog = new MyDialog(activity, DialogType.LODDING, activity.getResources().getString(R.string.loadingpull));
            dialog.show();
            login(loginid, pwd, "", Userfrom.PHONE, "", "");
        }
    }

    /**
     * ShareSDK reports the fetched profile in res and this method posts two messages. The first,
     * with arg1 1 and what 0, is only logged by handleMessage. The second, with what 1, carries
     * the UserInfo that triggers login. For a platform name matching no case, only the login id
     * from the platform database is set.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
        UserInfo user = new UserInfo();
        user.setLoginid(platform.getDb().getUserId());
        switch (platform.getName()) {
            case "QQ":
                user.setNickname(res.get("nickname").toString());
                user.setLarge_avatar(res.get("figureurl_qq_2").toString());
                user.setSmall_avatar(res.get("figureurl_qq_1").toString());
                user.setFrom(Userfrom.QQ);
                break;
            case "SinaWeibo":
                user.setNickname(res.get("screen_name").toString());
                user.setLarge_avatar(res.get("avatar_hd").toString());
                user.setSmall_avatar(res.get("profile_image_url").toString());
                user.setFrom(Userfrom.WEIBO);
                break;
            case "Wechat":
                // Here unionid replaces the id from the platform database as the login id, and the
                // single head image fills both avatar sizes.
                user.setLoginid(res.get("unionid").toString());
                user.setNickname(res.get("nickname").toString());
                user.setLarge_avatar(res.get("headimgurl").toString());
                user.setSmall_avatar(res.get("headimgurl").toString());
                user.setFrom(Userfrom.WEBCHAT);
                break;
        }

        Message msg2 = new Message();
        msg2.what = 1;
        msg2.obj = user;
        UIHandler.sendMessage(msg2, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // arg1 2 is the only code for which handleMessage shows the authorization-failure toast.
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;

        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled authorization is only logged by handleMessage; the user sees nothing.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * A null platform is ignored. Removing the stored account forces a fresh authorization on
     * every click. The listener must be set before showUser, because the profile comes back
     * through onComplete or the failure through onError.
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        //删除access_token信息
        plat.getDb().removeAccount();
        plat.setPlatformActionListener(this);
        // 关闭SSO授权
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the profile message from onComplete sets what to 1. All other messages have what 0
        // and fall to the default branch, where arg1 2 shows a toast and 1 or 3 are just logged.
        // Returning false reports the message as unhandled.
        switch (msg.what) {
            case 1:
                UserInfo user = (UserInfo) msg.obj;
                login(user.getLoginid(), user.getPwd(), user.getNickname(),user.getFrom(), user.getLarge_avatar(), user.getSmall_avatar());
                break;
            default:
                Log.d("XIAOYA_LOG", msg.obj.toString());
                switch (msg.arg1) {
                    case 2:
                        Toast.makeText(activity, "获取授权失败", Toast.LENGTH_SHORT).show();
                        break;
                }
        }
        return false;
    }

    /**
     * ShareSDK is initialized with the given context before FakeActivity.show opens the page
     * without an intent.
     */
    public void show(Context context) {
        initSDK(context);
        super.show(context, null);
    }

    // 初始化SDK
    private void initSDK(Context context) {
        ShareSDK.initSDK(context);
    }
}
