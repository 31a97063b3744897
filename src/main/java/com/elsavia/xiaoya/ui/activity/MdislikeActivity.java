/*
 * Shows a full-window panel for one news item, passed in the intent as newsinfo, with options to
 * mark it disliked, add it to favorites or close. Both actions first need a logged-in session;
 * without one, LoginActivity opens and this panel stays. With a session and an available network,
 * each action sends a GET through the shared Volley queue and reports the outcome in a MyDialog.
 * Touches that reach the activity itself, rather than a view, close it.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MdislikeActivity extends Activity implements View.OnClickListener {

    protected RequestQueue requestQueue;


    protected Button btn_dislike_cancel;
    protected Button btn_dislike_favorite;
    protected Button btn_dislike_dislike;
    protected LinearLayout font_settings;

    /**
     * Set from the intent extra in onCreate; send and favtore_add read its catid and newsid from
     * it.
     */
    protected NewsData newsinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdislike);
        // Stretches the window over the whole screen so that touches outside the inner panel still
        // land in this activity and reach onTouchEvent.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        newsinfo = (NewsData) getIntent().getSerializableExtra("newsinfo");


        btn_dislike_cancel = (Button) findViewById(R.id.btn_dislike_cancel);
        btn_dislike_favorite = (Button) findViewById(R.id.btn_dislike_favorite);
        btn_dislike_dislike = (Button) findViewById(R.id.btn_dislike_dislike);
        btn_dislike_dislike.setOnClickListener(this);
        btn_dislike_cancel.setOnClickListener(this);
        btn_dislike_favorite.setOnClickListener(this);

        font_settings = (LinearLayout) findViewById(R.id.font_settings);
        // The empty listener makes the panel clickable, so touches on it are consumed there
        // instead of falling through to onTouchEvent and closing the activity.
        font_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //初始化
        requestQueue = RequestFactory.queue;
    }

    /**
     * Only receives touches that no child view consumed, which the layout limits to the area
     * outside the panel; any such event, including a move, finishes the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //点击窗口外面关闭
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_dislike_cancel:
                finish();
                break;
            case R.id.btn_dislike_dislike:
                // Without a session the login screen opens and the request is skipped; the user
                // has to tap again after logging in.
                if(!SessionManager.getInstance().isLogin()){
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                send();
                break;
            case R.id.btn_dislike_favorite:
                if(!SessionManager.getInstance().isLogin()){
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                favtore_add();
                break;
        }
    }

    protected void send(){
        // With no network, nothing is sent and no dialog appears.
        if(CheckNetwork.available(this)){
            final MyDialog dialog = new MyDialog(this, DialogType.LODDING,getResources().getString(R.string.loadingpull));

            HttpRequestService service = new HttpRequestService("dislike", "add");

            // onClick has already checked the session, so memberid is normally present here.
            if(SessionManager.getInstance().isLogin()){
                service.addParam("memberid", SessionManager.getInstance().getUser().getId());
            }

            service.addParam("catid", newsinfo.getCatId());
            service.addParam("newsid", newsinfo.getNewsId());
            // Build.SERIAL identifies the device alongside the member id.
            service.addParam("deviceToken", Build.SERIAL);

            //GET
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    service.getUrl(),
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("XIAOYA_LOG",response.toString());
                            dialog.dismiss();
                            MyDialog dialog = new MyDialog(MdislikeActivity.this, DialogType.SUCCESS,"提交成功",true);
                            dialog.show();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            //将调用API得到的内容交给JsonRequest进行管理。
            requestQueue.add(jsonObjectRequest);
        }
    }

    protected void favtore_add(){
        if(CheckNetwork.available(this)){
            final MyDialog dialog = new MyDialog(this, DialogType.LODDING,getResources().getString(R.string.loadingpull));

            HttpRequestService service = new HttpRequestService("favorites", "add");

            // Unlike send, memberid is read without a session check, so this depends on onClick
            // having confirmed the login.
            service.addParam("memberid", SessionManager.getInstance().getUser().getId());
            service.addParam("catid", newsinfo.getCatId());
            service.addParam("newsid", newsinfo.getNewsId());

            //GET
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    service.getUrl(),
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            dialog.dismiss();
                            Log.d("XIAOYA_LOG",response.toString());
                            try {
                                String state = response.getString("state");

                                // repeat is shown the same way as a fresh success; any other state
                                // only dismisses the loading dialog.
                                if(state.equals("success") || state.equals("repeat")){
                                    MyDialog dialog = new MyDialog(MdislikeActivity.this, DialogType.SUCCESS,"收藏成功",true);
                                    dialog.show();
                                }
                            } catch (JSONException e) {
                                // A response without a state field ends up here and shows the
                                // error dialog.
                                MyDialog dialog = new MyDialog(MdislikeActivity.this, DialogType.ERROR,"发生错误",true);
                                dialog.show();
                                Log.d("XIAOYA_LOG", e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("sorry,Error");
                    MyDialog dialog = new MyDialog(MdislikeActivity.this, DialogType.ERROR,"发生错误",true);
                    dialog.show();
                }
            });
            //将调用API得到的内容交给JsonRequest进行管理。
            requestQueue.add(jsonObjectRequest);
        }
    }
}
