/*
 * Shows a full-window panel for deleting one favorite whose id comes in the "f_id" extra. The
 * delete button sends a "favorites/del" request through the shared Volley queue. On a response it
 * dismisses the loading dialog, broadcasts the refresh-favorite action carrying the id so
 * FavoriteActivity drops that row, and shows a success dialog. The cancel button, or any touch not
 * consumed by the panel, closes the screen without a request.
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
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import org.json.JSONObject;

public class FavoriteDeleteActivity extends Activity implements View.OnClickListener {
    protected LinearLayout font_settings;
    protected Button btn_favorite_delete;
    protected Button btn_favorite_cancel;
    protected MyDialog dialog;
    protected int f_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_delete);

        // The window is stretched to full size so that touches anywhere outside the panel reach
        // this activity's onTouchEvent.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // A missing extra gives 0, which FavoriteActivity's receiver ignores because it only acts
        // on ids above 0.
        f_id = getIntent().getIntExtra("f_id", 0);

        btn_favorite_delete = (Button) findViewById(R.id.btn_favorite_delete);
        btn_favorite_cancel = (Button) findViewById(R.id.btn_favorite_cancel);
        btn_favorite_delete.setOnClickListener(this);
        btn_favorite_cancel.setOnClickListener(this);

        font_settings = (LinearLayout) findViewById(R.id.font_settings);
        // consume clicks on the panel so they don't reach onTouchEvent and close the activity
        font_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_favorite_delete:
                favorite_delete();
                break;
            case R.id.btn_favorite_cancel:
                finish();
                break;
        }
    }

    public void favorite_delete() {
        if (CheckNetwork.available(this)) {
            // Each tap goes on the app's one request queue.
            RequestQueue requestQueue = RequestFactory.queue;
            // The dialog is kept in a field so the response listener can dismiss it.
            dialog = new MyDialog(this, DialogType.LODDING, this.getResources().getString(R.string.loadingpull));
            final HttpRequestService service = new HttpRequestService("favorites", "del");
            if (SessionManager.getInstance().isLogin()) {
                service.addParam("memberid", SessionManager.getInstance().getUser().getId());
            }
            service.addParam("memberid", SessionManager.getInstance().getUser().getId());
            service.addParam("ids", f_id);
            // The device serial from Build.SERIAL is sent as "deviceToken".
            service.addParam("deviceToken", Build.SERIAL);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response content is only logged and never checked, so any parsed
                            // reply leads to the broadcast and the success dialog.
                            Log.d("XIAOYA_LOG", response.toString());
                            dialog.dismiss();
                            // The action and the "favoritedelete" key must match what
                            // FavoriteActivity's receiver filters and reads.
                            Intent intent = new Intent("com.elsavia.xiaoya.action.refresh.favorite");
                            intent.putExtra("favoritedelete", f_id);
                            sendBroadcast(intent);
                            new MyDialog(FavoriteDeleteActivity.this, DialogType.SUCCESS, "提交成功", true).show();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                        }
                    }
            );
            requestQueue.add(jsonObjectRequest);
        }

    }

}
