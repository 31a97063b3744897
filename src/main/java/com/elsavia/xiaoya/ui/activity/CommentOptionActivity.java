/*
 * Full-screen panel of actions on one comment: delete, reply, report and cancel. onCreate reads
 * the catid, id, comment_data_id and memberid extras. The request methods send these as query
 * parameters in Volley GETs on the shared RequestFactory queue. Delete is offered only when the
 * comment's memberid matches the logged-in user, and a server reply to a delete broadcasts the
 * refresh action that CommentActivity listens for. Reply forwards the comment's details to
 * CommentaddActivity.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import org.json.JSONObject;

/**
 * 对评论的操作界面类
 * 删除/回复/举报/取消
 */
public class CommentOptionActivity extends Activity implements OnClickListener
{
	
	protected Button btn_comment_delete;
	protected Button btn_comment_review;
	protected Button btn_comment_report;
	protected Button btn_dislike_cancel;
	/**
	 * Id of the comment acted on; 0 when the extra is absent.
	 */
	protected int comment_data_id;
	/**
	 * Author of the comment, compared with the session user to decide whether delete is shown.
	 */
	protected int memberid;
	protected int catid;
	protected int id;
	protected LinearLayout font_settings;
	protected MyDialog dialog;
	/**
	 * Kept from onCreate so report and review can read further extras later.
	 */
	Intent intent;
	
	protected RequestQueue requestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_option);
		// Stretches the window to fill the whole screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		font_settings = (LinearLayout) findViewById(R.id.font_settings);
		// 拦截面板上的点击
		font_settings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// 从布局文件中获取按钮
		btn_comment_delete = (Button) findViewById(R.id.btn_comment_delete);
		btn_comment_review = (Button) findViewById(R.id.btn_comment_review);
		btn_comment_report = (Button) findViewById(R.id.btn_comment_report);
		btn_dislike_cancel = (Button) findViewById(R.id.btn_dislike_cancel);
		// 为每个按钮添加一个点击事件
		btn_comment_delete.setOnClickListener(this);
		btn_comment_review.setOnClickListener(this);
		btn_comment_report.setOnClickListener(this);
		btn_dislike_cancel.setOnClickListener(this);
		
		intent=getIntent();
		 catid = intent.getIntExtra("catid", 0);
		 id = intent.getIntExtra("id",0);
		 comment_data_id = intent.getIntExtra("comment_data_id", 0);
		 memberid = intent.getIntExtra("memberid", 0);
		 
		 // Delete is shown only to the comment's author; a memberid of 0 from a missing extra
		 // hides it unless the session user's id is also 0.
		 if(memberid == SessionManager.getInstance().getUser().getId()){
			 btn_comment_delete.setVisibility(View.VISIBLE);
		 }else{
			 btn_comment_delete.setVisibility(View.GONE);
		 }
		 requestQueue = RequestFactory.queue;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
			case R.id.btn_comment_review:
				review();
				break;
			case R.id.btn_comment_delete :
				deleteComment();
				break;
			case R.id.btn_comment_report:
				report();
				break;
			case R.id.btn_dislike_cancel:
				finish();
				break;
		}
		
	}
	
	/**
	 * 删除评论
	 */
	protected void deleteComment(){
		// Sends the comment id, its item's catid and id, and the current user's id as GET
		// parameters.
		HttpRequestService service = new HttpRequestService("comment","delete");
		service.addParam("comment_data_id", comment_data_id);
		service.addParam("catid", catid);
		service.addParam("id", id);
		service.addParam("memberid", SessionManager.getInstance().getUser().getId());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
	            Request.Method.GET,
	            service.getUrl(),
	            null,
	            new Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						Log.d("XIAOYA_LOG",response.toString());
						// Any JSON reply broadcasts the refresh action, so CommentActivity clears
						// and reloads its list before this panel closes; the body itself is only
						// logged.
						Intent intent_refresh = new Intent("com.elsavia.xiaoya.action.refresh.comment");
						sendBroadcast(intent_refresh);
						finish();
					}
	            }
	            , 
	            new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On failure the error is only logged and the panel stays open.
						Log.d("XIAOYA_LOG",arg0.toString());
					}
	            }
	            
	            );
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * 举报评论
	 */
	public void report(){
		HttpRequestService service = new HttpRequestService("report","comment");
		service.addParam("comment_data_id", comment_data_id);
		// The same comment id is sent under both comment_data_id and commentid.
		service.addParam("commentid", comment_data_id);
		// tableid is read from the launching intent when report runs, and is 0 if absent.
		service.addParam("tableid", intent.getIntExtra("tableid", 0));
		service.addParam("catid", catid);
		service.addParam("id", id);
		service.addParam("memberid", SessionManager.getInstance().getUser().getId());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
	            Request.Method.GET,
	            service.getUrl(),
	            null,
	            new Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						Log.d("XIAOYA_LOG",response.toString());
						// Closes the panel once the server answers; no refresh is broadcast.
						finish();
					}
	            }
	            , 
	            new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.d("XIAOYA_LOG",arg0.toString());
					}
	            }
	            
	            );
		requestQueue.add(jsonObjectRequest);
	}
	/**
	 * 回复评论
	 */
	protected void review(){
		String modeltype = intent.getStringExtra("modeltype");
		// The default empty objects are replaced by whichever extra matches modeltype, and only
		// that one is forwarded.
		Business objBusiness= new Business();
		NewsData objNewsData = new NewsData();
		if(modeltype.equals("business")){
			objBusiness = (Business) intent.getSerializableExtra("fromnews");
			
		}else{
			objNewsData = (NewsData) intent.getSerializableExtra("fromnews");
		}
		
		String username = intent.getStringExtra("username");
		int comment_data_id = intent.getIntExtra("comment_data_id", 0);
		int memberid = intent.getIntExtra("memberid",0);
		//进入评论回复
		Intent intent=new Intent(CommentOptionActivity.this,CommentaddActivity.class);
		// intent here is the new local Intent for CommentaddActivity, which shadows the field
		// holding the launching intent.
		intent.putExtra("username", username);
		intent.putExtra("comment_data_id",comment_data_id);
		intent.putExtra("memberid",memberid);
		intent.putExtra("modeltype", modeltype);
		if(modeltype.equals("business")){
			intent.putExtra("fromnews", objBusiness);
		}else{
			intent.putExtra("fromnews", objNewsData);
		}
		// This panel is not finished here, so it stays open beneath CommentaddActivity.
		startActivity(intent);
	}
}
