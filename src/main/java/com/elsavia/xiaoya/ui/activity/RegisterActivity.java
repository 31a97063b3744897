/*
 * Registers a new account by phone login id, nickname and password. register checks that all three
 * fields are filled, then sends one GET request carrying the encrypted password and the saved
 * city. On success it stores the returned user in SessionManager, saves the credentials, sets the
 * push alias to the user id, broadcasts a user-info refresh and closes. The back button returns to
 * LoginActivity instead of only finishing.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener{
	protected MyDialog dialog;
	protected AppSetting appSetting;
	
	protected TextView head_title;
	protected EditText txtLoginId,txtLoginNickname,txtLoginPwd;
	protected Button btnSign_in;
	protected ImageView header_back;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        appSetting = new AppSetting(this);

        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(getResources().getString(R.string.login_action_register));
        header_back = (ImageView)findViewById(R.id.header_back);

        txtLoginId = (EditText) findViewById(R.id.txtLoginId);
        txtLoginNickname = (EditText) findViewById(R.id.txtLoginNickname);
        txtLoginPwd = (EditText) findViewById(R.id.txtLoginPwd);
        btnSign_in = (Button) findViewById(R.id.btnSign_in);
        btnSign_in.setOnClickListener(this);
        //header back
        header_back.setOnClickListener(this);
        
    }
    /**
     * Dispatches the clicks from the back icon and the sign-in button, the only two views given
     * this listener in onCreate.
     */
    public void onClick(View v) {
		switch (v.getId()){
			case R.id.header_back:
				Log.d("XIAOYA_LOG", "registerActivity back");
		        // Opens the login screen explicitly before finishing, instead of relying on
		        // whatever activity is below this one.
		        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
		        startActivity(intent);    
                finish();
                break;
			case R.id.btnSign_in:
				register();
				break;
		}
	}
/*测试*/
	protected void test(){
		// Builds a user from a fixed JSON sample instead of a network reply, then runs the same
		// session, broadcast and finish steps as a successful registration. Any exception is
		// swallowed.
		try {
				String jsons="{\"data\":{\"id\":396,\"nickname\":\"agqfe\",\"local_avatar\":\"1\",\"large_avatar\":\"http:\\/\\/api.example\\/upload\\/avatar\\/396\\/\",\"small_avatar\":\"http:\\/\\/api.example\\/upload\\/avatar\\/396\\/\"},\"state\":\"success\"}";
				JSONObject jsonObject=new JSONObject(jsons);
				jsonObject = jsonObject.getJSONObject("data");
				User user = new User();

				user.setId(jsonObject.getInt("id"));
				user.setNickname(jsonObject.getString("nickname"));
				SessionManager.getInstance().setUser(user);
				Intent intent = new Intent("com.elsavia.xiaoya.action.refresh.userinfo");
				sendBroadcast(intent);
				finish();
				
		} catch (Exception e) {

		}
	}
    /*注册*/
	protected void register(){
		// Without a network connection it returns without showing anything. With one, the first
		// empty field, checked in the order login id, nickname, password, shows a warning and
		// stops the request.
		if (CheckNetwork.available(this)){
			final String nickname = this.txtLoginNickname.getText().toString().trim();
			final String loginid = this.txtLoginId.getText().toString().trim();
			final String pwd = this.txtLoginPwd.getText().toString().trim();
			if(loginid.equals("")){
				new MyDialog(RegisterActivity.this, DialogType.WARIN, getResources().getString(R.string.warn_loginid)).show();
				return;
			}
			
			if(nickname.equals("")){
				new MyDialog(RegisterActivity.this, DialogType.WARIN, getResources().getString(R.string.warn_nickname)).show();
				return;
			}
			if(pwd.equals("")){
				new MyDialog(RegisterActivity.this, DialogType.WARIN, getResources().getString(R.string.warn_loginpass)).show();
				return;
			}

        	// The loading dialog is stored in a field so that every response path, success or
        	// error, can dismiss it.
        	dialog = new MyDialog(RegisterActivity.this,DialogType.LODDING, getResources().getString(R.string.loadingpull));
        	dialog.show();

        	RequestQueue requestQueue = RequestFactory.queue;
        	final HttpRequestService service = new HttpRequestService("member","register");
        	service.addParam("loginid", loginid);
        	// The password is sent only in the form returned by encryptPwd, and the same form is
        	// what gets saved locally on success.
        	service.addParam("pwd", service.encryptPwd(pwd));
        	service.addParam("loginname", nickname);
        	// The saved city is sent as the "catid" parameter.
        	service.addParam("catid", appSetting.getCity());
        	
        	JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null, new Response.Listener<JSONObject>(){

            	@Override
				public void onResponse(JSONObject response) {
					Log.d("XIAOYA_LOG", response.toString());
					dialog.dismiss();
					try {
	                    if(response.getString("state").equals("success")){
	                    	String data = response.get("data").toString();
	                    	// A one-character "data" value is treated as a result code; getMessage
	                    	// turns it into the warning text. Longer values are parsed as the new
	                    	// user's object.
	                    	if(data.length() ==1){
	                    		new MyDialog(RegisterActivity.this, DialogType.WARIN,service.getMessage(RegisterActivity.this,data)).show();
	                    	}else{
		                    	JSONObject jsonObject = response.getJSONObject("data");
		                    	//登录成功后跳转
		                    	User user = new User();

		                    	// Only id and nickname are set before the user is stored in
		                    	// SessionManager; the origin and login id are set on the same
		                    	// object afterwards.
		                    	user.setId(jsonObject.getInt("id"));
		                    	user.setNickname(jsonObject.getString("nickname"));
		                    	SessionManager.getInstance().setUser(user);
		                    	// Saves the login id with the PHONE origin and the encrypted
		                    	// password, so the credentials can be reused later.
		                    	appSetting.saveLoginId(Userfrom.PHONE, loginid);
		                    	appSetting.saveLoginPwd(service.encryptPwd(pwd));
		                    	
		                    	user.setFrom(Userfrom.PHONE);
		                    	user.setLoginId(loginid);
		                    	// Registers the user id as the JPush alias; the callback ignores
		                    	// the result.
		                    	JPushInterface.setAlias(RegisterActivity.this, user.getId() + "", new TagAliasCallback() {
									@Override
									public void gotResult(int i, String s, Set<String> set) {

									}
								});
		                    	// The broadcast action must match whatever receivers listen for
		                    	// user-info refreshes; the activity then closes.
		                    	Intent intent = new Intent("com.elsavia.xiaoya.action.refresh.userinfo");
		                        sendBroadcast(intent);
		                        
		                        finish();
	                    	}
	
	                    }else{
	                    	// Any state other than "success" gets the generic error dialog.
	                    	new MyDialog(RegisterActivity.this, DialogType.ERROR,getResources().getString(R.string.msg_error)).show();
	                    }
	
	                } catch (JSONException e) {
	                	// A parse failure is only logged; the loading dialog is already dismissed,
	                	// so the screen stays open with no message.
	                	Log.d("XIAOYA_LOG", e.toString());
	                }
					
					
				}
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("sorry,Error");
                    // Transport errors dismiss the loading dialog and show the same generic error
                    // as a non-success state.
                    dialog.dismiss();
                    new MyDialog(RegisterActivity.this, DialogType.ERROR,getResources().getString(R.string.msg_error)).show();
                }

            });
        	requestQueue.add(jsonObjectRequest);
		}
		
		
	}
}
