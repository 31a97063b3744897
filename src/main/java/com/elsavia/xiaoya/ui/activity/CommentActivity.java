/*
 * Shows the paged comment list for one item, identified by the catid and id intent extras, in a
 * pull-to-refresh list. The first window focus, a footer pull and the refresh broadcast all lead
 * into loadComment. It sends a Volley GET with max_id, catid, id and pagesize, parses the returned
 * list into Comment objects, and appends them to lstComment, the same list the CommentAdapter
 * renders. max_id carries the paging position between calls, and loaddata marks a request in
 * flight so pulls during a load are ignored. A short page turns paging off, and an empty list
 * swaps in the empty-state text.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elsavia.xiaoya.Constant;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.Comment;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.adapter.CommentAdapter;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表界面
 */
public class CommentActivity  extends Activity{
	protected TextView head_title;
	protected ImageView header_back;
	protected JsonObjectRequest jsonObjectRequest;
	protected HttpRequestService service;
	protected RequestQueue requestQueue;
	protected int id;
	protected int catid;
	protected PullToRefreshListView pullToRefreshListView;
	protected CommentAdapter commentAdapter;
	
	/**
	 * Scratch fields reused while parsing each response; after a load they hold only the last item
	 * parsed.
	 */
	protected JSONObject js;
	protected JSONArray data;
	protected int datasize;
	protected String[] arrImage;
	protected String strImage;
	protected Comment objComment;
	protected ArrayList<String> lstImage ;
	protected JSONArray jsonImage;
	protected JSONObject objImage;
	/**
	 * True until the first window focus has triggered the initial load.
	 */
	protected boolean unload = true;
	/**
	 * True while a request is in flight; it starts true so a pull made before the first load is
	 * ignored.
	 */
	protected boolean loaddata = true;
	/**
	 * Id of the last loaded comment, sent as max_id; 0 requests the first page.
	 */
	protected int max_id = 0;
	/**
	 * Passed to the adapter by reference, so it is changed in place and then notifyDataSetChanged
	 * is called, rather than being replaced.
	 */
	protected List<Comment> lstComment = new ArrayList<Comment>();
	protected List<Comment> list_tmp = new ArrayList<Comment>();
	protected TextView comment_empty;
	Business objBusiness;
	NewsData objNewsData;
	
	/**
	 * 刷新评论列表的广播
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	//清空列表并重新加载
	        	lstComment.clear();
	        	// Resetting max_id makes the reload fetch the first page again instead of the page
	        	// after the old last item.
	        	max_id = 0;
	    		loadComment();
	        }
	     };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		head_title = (TextView)findViewById(R.id.head_title);
		comment_empty = (TextView)findViewById(R.id.comment_empty);
		header_back = (ImageView)findViewById(R.id.header_back);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        // Both ends can be pulled, but onRefreshListener only loads on a footer pull; a header
        // pull just ends the refresh.
        pullToRefreshListView.setMode(Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		head_title.setText("评论信息");
		header_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent=getIntent();
		catid = intent.getIntExtra("catid", 0);
		id = intent.getIntExtra("id", 0);
		String modeltype = intent.getStringExtra("modeltype");
		
		// The serialized fromnews extra is cast according to modeltype, so only one of objBusiness
		// and objNewsData is set; both are handed to the adapter.
		if(modeltype.equals("business")){
			objBusiness = (Business) intent.getSerializableExtra("fromnews");
			
		}else{
			objNewsData = (NewsData) intent.getSerializableExtra("fromnews");
		}
		
		requestQueue = RequestFactory.queue;
		service = new HttpRequestService("comment","list");
		commentAdapter = new CommentAdapter(CommentActivity.this,lstComment,catid,id,modeltype,objBusiness,objNewsData);
		pullToRefreshListView.setAdapter(commentAdapter);
		
		IntentFilter filter = new IntentFilter("com.elsavia.xiaoya.action.refresh.comment");
		// Paired with unregisterReceiver in onDestroy; CommentOptionActivity sends this action
		// after deleting a comment.
		registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * 上拉加载更多
	 */
	 OnRefreshListener onRefreshListener = new OnRefreshListener(){
		
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Loads only on a footer pull with no request running; any other refresh is closed at
			// once so the spinner does not hang.
			if(!loaddata && refreshView.isFooterShown()){
				if(commentAdapter.getCount() > 0){
					objComment = (Comment) commentAdapter.getItem(commentAdapter.getCount()-1);
					// Paging continues from the id of the adapter's last item; with an empty
					// adapter, max_id keeps its current value.
					max_id = objComment.getId();
				}
				loadComment();
			}else{
				pullToRefreshListView.onRefreshComplete();
			}
		}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//当窗体获得焦点的时候
		if(hasFocus && unload )
		{
			//加载评论信息列表
			loadComment();
			// Cleared after the call so later focus changes, such as coming back from another
			// screen, don't reload.
			unload = false;
		}
	}
	
	/**
	 * 加载评论信息列表
	 */
	protected void loadComment(){
		// Without a network, the spinner is stopped and loaddata cleared so the next pull can try
		// again.
		if(CheckNetwork.available(this)){
			loaddata = true;
			// Shows the spinner for loads not started by a pull, such as the first load or the
			// broadcast reload.
			pullToRefreshListView.setRefreshing();
			service.clearParam();
			service.addParam("max_id", max_id);
			service.addParam("catid", catid);
			service.addParam("id", id);
			service.addParam("pagesize", Constant.PAGE_SIZE);
			jsonObjectRequest = new JsonObjectRequest(
		            Request.Method.GET,
		            service.getUrl(),
		            null,
		            new Listener<JSONObject>(){
						@Override
						public void onResponse(JSONObject response) {
							Log.d("XIAOYA_LOG",response.toString());
							// A fresh list for each response, so a page already added to
							// lstComment is not appended a second time.
							list_tmp = new ArrayList<Comment>();
							
							try {
								// When state is not success, list_tmp stays empty and the code
								// below still runs, ending the refresh and turning paging off.
								if(response.getString("state").equals("success")){
									data = response.getJSONObject("data").getJSONArray("list");
									datasize = data.length();
									for(int i = 0;i<datasize;i++){
										// This inner catch skips only the malformed item; the rest
										// of the page is still added.
										try {
											js = data.getJSONObject(i);
									
											strImage = js.getString("pictures");
											 lstImage = new ArrayList<String>();
											// pictures is a comma-separated list: a.jpg,,b.jpg
											// splits into a.jpg, an empty part and b.jpg, and the
											// empty part is dropped, giving two images.
											if(!"".equals(strImage)){
												arrImage = strImage.split(",");
												if(arrImage.length>0){
													for(int j= 0;j<arrImage.length;j++){
														if(!"".equals(arrImage[j])){
															lstImage.add(arrImage[j]);
														}
													}
												}
												
											}
											list_tmp.add(new Comment(js.getInt("id"),
																	 js.getInt("userid"), 
																	 js.getString("username"),
																	 js.getString("content"),
																	 js.getInt("support"),
																	 js.getInt("opposition"),
																	 js.getInt("reply"),
																	 js.getInt("replyid"),
																	 js.getString("replyname"),
																	 js.getInt("lvl"),
																	 js.getString("avg_coin"),
																	 lstImage,
																	 js.getString("creat_at"),
																	 js.getString("small_avatar"),
																	 js.getString("large_avatar"),
																	 js.getInt("issupport"),
																	 js.getInt("tableid"),
																	 js.getInt("local_avatar")));
										} catch (JSONException e) {
											Log.d("XIAOYA_LOG",e.toString());
										}
									}
								}
							} catch (JSONException e) {
								Log.d("XIAOYA_LOG",e.toString());
							}
							pullToRefreshListView.onRefreshComplete();
							// A short page means no more data: with a PAGE_SIZE of 10, a reply
							// with 7 comments disables pulling at both ends.
							if(list_tmp.size()<Constant.PAGE_SIZE){
								pullToRefreshListView.setMode(Mode.DISABLED);
							}
							lstComment.addAll(list_tmp);
							// Shows the list when anything has loaded; otherwise the comment_empty
							// text takes its place.
							if(lstComment.size()>0){
					        	comment_empty.setVisibility(View.GONE);
					        	pullToRefreshListView.setVisibility(View.VISIBLE);
					        	commentAdapter.notifyDataSetChanged();
					        }else{
					        	comment_empty.setVisibility(View.VISIBLE);
					        	pullToRefreshListView.setVisibility(View.GONE);
					        }
							// Cleared only after the list is updated, so a pull can't start a
							// second request in the middle of the update.
							loaddata = false;
							
						}
		            }
		            , 
		            new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.d("XIAOYA_LOG",arg0.toString());
							pullToRefreshListView.onRefreshComplete();
							// On a failed request nothing is added and the pull mode is left
							// unchanged, so a later footer pull can try again.
							loaddata = false;
						}
		            }
		            
		            );
			requestQueue.add(jsonObjectRequest);
		}else{
			pullToRefreshListView.onRefreshComplete();
			loaddata = false;
		}
	}
	
}
