/*
 * Runs the launch screen: it zeroes two stored news ids, reads the saved city, starts an automatic
 * login from stored credentials and, if a city is set, starts loading business and discover
 * categories. A one-second Timer posts ticks to a main-thread Handler. The Handler moves on to
 * MainActivity or CityActivity only once the countdown has run out, onCreate has finished, the
 * login attempt has ended and, with a city, both category loaders report done. The fields
 * loadtime, load, login and catid form the gate that these paths fill in.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.entities.Userfrom;
import com.elsavia.xiaoya.ui.adapter.BuinessCategory;
import com.elsavia.xiaoya.ui.adapter.DiscoverCategory;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity{

    protected RequestQueue requestQueue;
    protected HttpRequestService service;
    protected AppSetting appSetting;

    Timer timer;
    /**
     * Countdown in timer ticks; starting at 2 with one tick per second, the gate cannot open until
     * about two seconds after onCreate.
     */
    int loadtime = 2;
    int catid = -1;
    boolean load = false;
    /**
     * Set true once the login attempt has ended in any way, including when there is no stored
     * login id.
     */
    boolean login = false;

    /**
     * The chosen stored login id; pwd stays empty unless the id came from the phone slot.
     */
    protected String loginid = "";
    protected String pwd = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        //调用API
        requestQueue = RequestFactory.queue;
        service = new HttpRequestService("member", "login");
        appSetting = new AppSetting(this);

        appSetting.saveCityNewsId(0);
        appSetting.saveCountryNewsId(0);

        // A positive value is treated as a chosen city; zero or below sends the user to
        // CityActivity.
        catid = appSetting.getCity();

        //验证登陆状态
        login();

        timer = new Timer();
        // Runs on the Timer thread, so it only posts a message and the check happens in handler on
        // the main thread. The message is posted before the decrement, so a tick may be judged
        // against the old or the new count.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(new Message());
                loadtime--;
            }
        },1000,1000);

        if(catid>0){
            BuinessCategory.loadCategory(this,catid,null,false);
            DiscoverCategory.loadCategory(this, catid, null, false);
        }

        load = true;
    }

    /**
     * Created on the main thread in a field initializer, so handleMessage runs there too. Example:
     * catid 5 with login finished and loadtime 0 still waits until both DiscoverCategory.load and
     * BuinessCategory.load are true; catid 0 ignores those flags and opens CityActivity with extra
     * from set to 1.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(loadtime <= 0 && load && login && (catid <= 0 || (catid >0 && DiscoverCategory.load && BuinessCategory.load))){
                Intent intent = null;
                if(catid > 0){
                    intent = new Intent(LoadActivity.this , MainActivity.class);
                }else{
                    intent = new Intent(LoadActivity.this , CityActivity.class);
                    intent.putExtra("from",1);
                }
                // Cancelled before navigating so that later ticks cannot start a second activity.
                timer.cancel();
                startActivity(intent);
                finish();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries stored ids in the order phone, WEIBO, WEBCHAT, QQ and keeps the first non-empty one
     * together with its source.
     */
    protected void login(){
        loginid = appSetting.getLoginId(Userfrom.PHONE);
        int from = Userfrom.PHONE;
        if(!StringUtils.isEmpty(loginid)){
            pwd = appSetting.getLoginPwd();
        }else{
            loginid = appSetting.getLoginId(Userfrom.WEIBO);
            from = Userfrom.WEIBO;
        }

        if(StringUtils.isEmpty(loginid)){
            loginid = appSetting.getLoginId(Userfrom.WEBCHAT);
            from = Userfrom.WEBCHAT;
        }

        if(StringUtils.isEmpty(loginid)){
            loginid = appSetting.getLoginId(Userfrom.QQ);
            from = Userfrom.QQ;
        }

        // With no stored id there is nothing to sign in, so the gate is released at once and no
        // request is sent.
        if(StringUtils.isEmpty(loginid)){
            login = true;
            return;
        }

        service.addParam("loginid", loginid);
        service.addParam("pwd", pwd);
        service.addParam("loginname", "");
        service.addParam("from", from);
        service.addParam("large_avatar", "");
        service.addParam("small_avatar", "");
        service.addParam("catid", appSetting.getCity());
        // Copied into a final local because the anonymous listener cannot capture the reassigned
        // from.
        final int loginFrom = from;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("XIAOYA_LOG",response.toString());
                        try {
                            // Only a success state builds the session User; the JPush alias is
                            // then the user id as text.
                            if(response.getString("state").equals("success")){
                                JSONObject jsonObject = response.getJSONObject("data");
                                User user = new User();
                                user.setId(jsonObject.getInt("id"));
                                user.setNickname(jsonObject.getString("nickname"));
                                user.setSmall_avatar(jsonObject.getString("small_avatar"));
                                user.setLarge_avatar(jsonObject.getString("large_avatar"));
                                user.setFrom(loginFrom);
                                user.setLoginId(loginid);
                                SessionManager.getInstance().setUser(user);

                                //重新设置jpush id
                                JPushInterface.setAlias(LoadActivity.this,user.getId() + "",new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {

                                    }
                                });
                            }

                        } catch (JSONException e) {
                            Log.d("XIAOYA_LOG", e.toString());
                        }
                        // Set after the try block so that failed states and parse errors still
                        // release the gate; the error listener does the same.
                        login = true;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("sorry,Error");
                login = true;
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks and drops queued messages so the handler cannot start an activity after
        // this one is destroyed.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
