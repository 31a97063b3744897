/*
 * Shows a panel of reasons for disliking a business or news item and reports the chosen reason to
 * the server. onCreate takes catid and newsid from the intent's "fromnews" object, and each reason
 * button calls send with its own module and action. Cancelling or tapping outside returns result
 * code 3 with "dislike" 0; a successful request sets result code 3 with "dislike" 1 and shows a
 * success dialog.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import org.json.JSONObject;

/**
 * 不喜欢的原因操作层
 */
public class DislikeActivity extends Activity implements View.OnClickListener {
    protected LinearLayout font_settings;
    protected Button btn_dislike_rubbish;
    protected Button btn_dislike_dislike;
    protected Button btn_dislike_report;
    protected Button btn_dislike_cancel;
    /**
     * Holds the business id when the target is a business.
     */
    protected int newsid;
    protected int catid;
    protected MyDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dislike);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //注入
        btn_dislike_rubbish = (Button) findViewById(R.id.btn_dislike_rubbish);
        btn_dislike_dislike = (Button) findViewById(R.id.btn_dislike_dislike);
        btn_dislike_report = (Button) findViewById(R.id.btn_dislike_report);
        btn_dislike_cancel = (Button) findViewById(R.id.btn_dislike_cancel);
        //注册事件
        btn_dislike_rubbish.setOnClickListener(this);
        btn_dislike_dislike.setOnClickListener(this);
        btn_dislike_report.setOnClickListener(this);
        btn_dislike_cancel.setOnClickListener(this);
        //获取id
        Intent from_intent = getIntent();
        // Uses the current catid and id directly, not the old ids that the comment screen prefers.
        if (from_intent.getStringExtra("modeltype").equals("business")) {
            Business objBusiness = (Business) from_intent.getSerializableExtra("fromnews");
            catid = objBusiness.getCatid();
            newsid = objBusiness.getId();
        } else {
            NewsData objNewsData = (NewsData) from_intent.getSerializableExtra("fromnews");
            catid = objNewsData.getCatId();
            newsid = objNewsData.getNewsId();
        }

        //let the textview can't in,because the parexnt has only click event, no any doing.
        font_settings = (LinearLayout) findViewById(R.id.font_settings);
        // The empty listener consumes taps inside the panel, so only taps outside it reach
        // onTouchEvent and close the screen.
        font_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    //触摸退出事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reuses the launching intent, so the caller also gets back its own extras along with
        // "dislike".
        Intent intent = getIntent();
        intent.putExtra("dislike", 0);
        setResult(3, intent);
        this.finish();
        return true;
    }

    protected void send(String module, String action) {
        //初始化
        if (!CheckNetwork.available(this)) {
            return;
        }
        // Uses the shared queue from RequestFactory rather than building one per call.
        RequestQueue requestQueue = RequestFactory.queue;
        dialog = new MyDialog(this, DialogType.LODDING, getResources().getString(R.string.loadingpull));
        HttpRequestService service = new HttpRequestService(module, action);
        // memberid is sent only for a logged-in user, while deviceToken is always sent, taken from
        // Build.SERIAL.
        if (SessionManager.getInstance().isLogin()) {
            service.addParam("memberid", SessionManager.getInstance().getUser().getId());
        }
        service.addParam("catid", catid);
        service.addParam("newsid", newsid);
        service.addParam("deviceToken", Build.SERIAL);
        //请求
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null, new Response.Listener<JSONObject>() {
            //成功处理
            @Override
            public void onResponse(JSONObject response) {
                //打印返回结果到log
                Log.d("XIAOYA_LOG", response.toString());
                // The result is set before the success dialog, and this callback does not itself
                // finish the activity.
                dialog.dismiss();
                Intent intent = getIntent();
                intent.putExtra("dislike", 1);
                setResult(3, intent);
                new MyDialog(DislikeActivity.this, DialogType.SUCCESS, "提交成功", true).show();
            }
            //错误处理
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        //处理
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dislike_cancel:
                Intent intent = getIntent();
                intent.putExtra("dislike", 0);
                setResult(3, intent);
                this.finish();
                break;
            // Each reason maps to a module and action pair: rubbish/add, dislike/add and
            // report/news.
            case R.id.btn_dislike_rubbish:
                this.send("rubbish", "add");
                break;
            case R.id.btn_dislike_dislike:
                this.send("dislike", "add");
                break;
            case R.id.btn_dislike_report:
                this.send("report", "news");
                break;
        }

    }
}
