/*
 * Changes the signed-in user's password. send checks the three fields, then sends the member id
 * and login id from SessionManager together with MD5 hex digests of the old and new passwords in
 * one GET request. The reply's "data" code decides which dialog appears, and only code "0" updates
 * the saved password.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elsavia.xiaoya.util.volley.MD5Util;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetpasswordActivity extends Activity implements View.OnClickListener {
	protected MyDialog dialog;
	protected AppSetting appSetting;
	protected ImageView header_back;
	protected TextView head_title;
	private Button btnPwdSave;
	private EditText txtOldPwd,txtNewPwd,txtNewPwdAgain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getResources().getString(R.string.pwd_header_pwd));
		header_back = (ImageView)findViewById(R.id.header_back);
		btnPwdSave = (Button) findViewById(R.id.btnPwdSave);
		txtOldPwd = (EditText) findViewById(R.id.txtOldPwd);
		txtNewPwd = (EditText) findViewById(R.id.txtNewPwd);
		txtNewPwdAgain = (EditText) findViewById(R.id.txtNewPwdAgain);
		
		header_back.setOnClickListener(this);
		btnPwdSave.setOnClickListener(this);
		appSetting = new AppSetting(ResetpasswordActivity.this);
	}


	@Override
	public void onClick(View v) {
		// The back icon only finishes; the save button starts the request.
		switch (v.getId()){
		    case R.id.header_back:
		        finish();
		        break;
		    case R.id.btnPwdSave:
		    	send();
		        break;
		}

	}
	private void send() {
		// Without a network connection it does nothing. All inputs are trimmed before they are
		// checked.
		if (CheckNetwork.available(this)) { 
			String old_pwd = this.txtOldPwd.getText().toString().trim();
			String new_pwd = this.txtNewPwd.getText().toString().trim();
			String new_pwd_again = this.txtNewPwdAgain.getText().toString().trim();

			
			// Checks run in this order: old password, new password, confirmation, then that the
			// two new entries match. The first failure shows its warning and stops.
			if(old_pwd .equals("")){
				new MyDialog(ResetpasswordActivity.this, DialogType.WARIN,"请输入旧密码").show();
			return;
			}
			if(new_pwd.equals("")){
				new MyDialog(ResetpasswordActivity.this, DialogType.WARIN,"请输入新密码").show();
				return;
			}
			if(new_pwd_again.equals("")){
				new MyDialog(ResetpasswordActivity.this, DialogType.WARIN,"请输入确认密码").show();
				return;
			}
			if(!new_pwd_again.equals(new_pwd)){
				new MyDialog(ResetpasswordActivity.this, DialogType.WARIN,"两次输入的密码不相同").show();
				return;
			}
			
			// The loading dialog is kept in a field so that both callbacks can dismiss it.
			dialog = new MyDialog(ResetpasswordActivity.this,DialogType.LODDING, getResources().getString(R.string.loadingpull));
			dialog.show();
			
			RequestQueue requestQueue = RequestFactory.queue;
        	final HttpRequestService service = new HttpRequestService("member","password");
        	// Expects a signed-in user in SessionManager; its id and login id identify whose
        	// password changes.
        	service.addParam("memberid", SessionManager.getInstance().getUser().getId());
        	service.addParam("loginid", SessionManager.getInstance().getUser().getLoginId());
        	// Both passwords are sent as MD5 hex digests, never as plain text.
        	service.addParam("old_pwd", MD5Util.toMd5HexString(old_pwd));
        	service.addParam("new_pwd", MD5Util.toMd5HexString(new_pwd));
        	
    		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, 
    				service.getUrl(), null, new Response.Listener<JSONObject>(){
    			@Override
				public void onResponse(JSONObject response) {
    				//return data 0，修改成功。return data 1，用户名错误。return data 2，旧密码输入错误
    				Log.d("XIAOYA_LOG", response.toString());
    				dialog.dismiss();
    				try {
	                    if(response.getString("state").equals("success")){
	                    	
	                    	// "data" is matched as a string: "0" means changed, "1" means a wrong
	                    	// user name and "2" means a wrong old password. Any other value shows
	                    	// no dialog.
	                    	switch (response.getString("data")){
	                    	    case "0":
	                    	    	// Saves the digest of the new password so the stored
	                    	    	// credential matches the server after the change.
	                    	    	appSetting.saveLoginPwd(MD5Util.toMd5HexString(new_pwd));
	                    	    	new MyDialog(ResetpasswordActivity.this, DialogType.SUCCESS,"修改密码成功",true).show();
	                    	    	
	                    	        break;
	                    	    case "1":
	                    	    	new MyDialog(ResetpasswordActivity.this, DialogType.ERROR,"用户名错误").show();
	                    	        break;
	                    	    case "2":
	                    	    	new MyDialog(ResetpasswordActivity.this, DialogType.ERROR,"旧密码输入错误").show();
	                    	    	break;

	                    	}
	                    	
	                    }else{
	                    	// A state other than "success" and a network error both show the same
	                    	// failure message.
	                    	new MyDialog(ResetpasswordActivity.this, DialogType.ERROR,"修改密码失败").show();
	                    }
					
					} catch (JSONException e) {
	                	Log.d("XIAOYA_LOG", e.toString());
	                }
					
				}
    		},new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("sorry,Error");
                    dialog.dismiss();
                    new MyDialog(ResetpasswordActivity.this, DialogType.ERROR,"修改密码失败").show();
                }

            }); 
        	requestQueue.add(jsonObjectRequest);
		}
		
	}

}
