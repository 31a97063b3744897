/*
 * Lets the logged-in user change their nickname. The field is prefilled from the session user, and
 * OK sends the trimmed text to the member nickname endpoint through the shared Volley queue. On
 * success the session user is updated locally, a refresh-userinfo broadcast tells listeners to
 * redraw, and the screen closes. Other outcomes show an error dialog and keep the screen open so
 * the user can try again.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameActivity extends Activity implements View.OnClickListener{

    protected TextView header_cancel;
    protected TextView header_ok;
    protected EditText txtLoginNickname;

    /**
     * Holds the loading dialog so that both response callbacks can dismiss it.
     */
    protected MyDialog dialog;

    protected AppSetting appSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);

        header_ok = (TextView) findViewById(R.id.header_ok);
        header_cancel = (TextView) findViewById(R.id.header_cancel);

        txtLoginNickname = (EditText) findViewById(R.id.txtLoginNickname);

        // Needs a session user, since getUser() is dereferenced here.
        txtLoginNickname.setText(SessionManager.getInstance().getUser().getNickname());

        header_ok.setOnClickListener(this);
        header_cancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_ok:
                send();
                break;
            case R.id.header_cancel:
                finish();
                break;
        }
    }

    //外部修改昵称
    protected void send(){
        if(CheckNetwork.available(this)){
            // Trimmed, so whitespace-only input counts as empty and only shows the warning; for
            // example, "  Ann " is sent as "Ann".
            final String nickname = txtLoginNickname.getText().toString().trim();

            if(nickname.equals("")){
                new MyDialog(this,DialogType.WARIN,getResources().getString(R.string.warn_nickname)).show();
            }else{
                dialog = new MyDialog(this, DialogType.LODDING,getResources().getString(R.string.loadingpull));
                dialog.show();

                RequestQueue requestQueue = RequestFactory.queue;

                HttpRequestService service = new HttpRequestService("member", "nickname");

                service.addParam("memberid", SessionManager.getInstance().getUser().getId());
                service.addParam("nickname", nickname);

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
                                try {
                                    String state = response.getString("state");

                                    if(state.equals("success")){
                                        // The session copy changes only after the server accepts
                                        // the name, which keeps it in step with the server.
                                        SessionManager.getInstance().getUser().setNickname(nickname);
                                        //发送刷新命令
                                        Intent intent=new Intent("com.elsavia.xiaoya.action.refresh.userinfo"); //与广播接收里<action></action>填入的语句一致
                                        // The action string must match the receiver's intent
                                        // filter for the refresh to arrive.
                                        sendBroadcast(intent);
                                        finish();
                                    }else if("illegal".equals(state)){
                                        // illegal and repeat get their own messages, and repeat
                                        // joins the nickname label with the repeat text; any other
                                        // state falls through to the generic error.
                                        new MyDialog(NicknameActivity.this, DialogType.ERROR, NicknameActivity.this.getResources().getString(R.string.msg_illegal)).show();
                                    }else if("repeat".equals(state)){
                                        new MyDialog(NicknameActivity.this, DialogType.ERROR, NicknameActivity.this.getResources().getString(R.string.me_nickname) + NicknameActivity.this.getResources().getString(R.string.msg_repeat)).show();
                                    }else{
                                        new MyDialog(NicknameActivity.this, DialogType.ERROR, NicknameActivity.this.getResources().getString(R.string.msg_error)).show();
                                    }
                                } catch (JSONException e) {
                                    // A response without state is only logged, because the loading
                                    // dialog was already dismissed above.
                                    Log.d("XIAOYA_LOG", e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("sorry,Error");
                        // Network or server errors dismiss the loading dialog and show the generic
                        // error, leaving the screen open.
                        dialog.dismiss();
                        new MyDialog(NicknameActivity.this, DialogType.ERROR, NicknameActivity.this.getResources().getString(R.string.msg_error)).show();
                    }
                });
                //将调用API得到的内容交给JsonRequest进行管理。
                requestQueue.add(jsonObjectRequest);
            }
        }
    }
}
