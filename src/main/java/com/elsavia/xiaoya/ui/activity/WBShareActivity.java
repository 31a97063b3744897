/*
 * An editor for a text-only Weibo share, opened by ShareActivity. It pre-fills the edit box with
 * the subtitle and shows how many characters remain. On confirm, it posts the edited text with the
 * link appended, and for business items it first sends a share-count request. It closes on cancel
 * or when the platform reports any outcome.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class WBShareActivity extends Activity implements View.OnClickListener {
	private TextView header_cancel,header_ok;
	private EditText etShareContent;
	private String share_subtitle, share_title, imageurl;
	private  String url;
	private TextView tvTotal;
	/**
	 * Used only for the remaining-count display; nothing stops longer input. For example, 130
	 * characters show -10.
	 */
	protected int max_lent = 120;
	private String modeltype;
	protected int catid, newsid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wbshare);

		header_ok = (TextView) findViewById(R.id.header_ok);
		header_cancel = (TextView) findViewById(R.id.header_cancel);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		etShareContent = (EditText) findViewById(R.id.etShareContent);
		
		Intent from_intent = getIntent();
		url = from_intent.getStringExtra("url");
		share_title = from_intent.getStringExtra("share_title");
		share_subtitle = from_intent.getStringExtra("share_subtitle");
		imageurl= from_intent.getStringExtra("imageurl");
		catid=from_intent.getIntExtra("catid",0);
		newsid=from_intent.getIntExtra("newsid",0);
		modeltype =from_intent.getStringExtra("modeltype");
		


		// The text is set before the watcher is attached, so the watcher does not fire for it. The
		// explicit getTotal call fills the counter for the pre-filled text.
		etShareContent.setText(share_subtitle);
		getTotal();
		etShareContent.requestFocus();

		etShareContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getTotal();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		header_ok.setOnClickListener(this);
		header_cancel.setOnClickListener(this);
	}

	// 显示剩余可输入字数
	private void getTotal() {
		// Shows the limit minus the current length. Called once at start and again on every text
		// change.
		Editable editable = etShareContent.getText();
		int len = editable.length();
		tvTotal.setText(""+(max_lent-len));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.header_ok:
			share();
			break;

		case R.id.header_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	protected void share() {
		// The share count is sent only for business items, and before the share runs.
		if (modeltype.equals("business")) {
			sharecount();
		}
			ShareSDK.initSDK(this);
			Platform.ShareParams sp = new Platform.ShareParams();

			sp.setTitleUrl(url); // 标题的超链接
			sp.setShareType(Platform.SHARE_TEXT);
			sp.setUrl(url);
			sp.setTitle(share_title);
			// The link is always appended after the user's text, so it is sent even if the user
			// deleted the original text.
			sp.setText(etShareContent.getText()+" 点击浏览:"+url);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
			weibo.share(sp);

	}


	protected void sharecount() {
		// Each call goes on the app's one request queue.
		RequestQueue requestQueue = RequestFactory.queue;
		HttpRequestService service = new HttpRequestService("share", "add");
		int memberid;
		// A logged-in user is counted by user id. A guest gets a random id from nextInt, in the
		// range 0 to 999999998.
		if(SessionManager.getInstance().isLogin()) {
			memberid = SessionManager.getInstance().getUser().getId();
		}else{
			int guest_user_start=999999999;
			Random random=new Random();
			guest_user_start=random.nextInt(999999999);
			memberid=guest_user_start;
		}

		service.addParam("memberid", memberid);
		service.addParam("catid", catid);
		service.addParam("id", newsid);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, service.getUrl(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Log.d("XIAOYA_LOG", jsonObject.toString());

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("sorry,Error");
			}
		});
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Completion, error and cancel all close the editor.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			//分享成功的回调
			finish();

		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			//分享失败的回调
			finish();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			//分享取消的回调
			finish();
		}
	};
}
