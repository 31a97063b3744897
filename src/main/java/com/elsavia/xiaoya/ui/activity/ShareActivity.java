/*
 * A full-screen share picker. It reads a title, a subtitle, an image URL, a category id, an item
 * id and a model type from the launching intent. Each tap works out a title, a text and a page
 * link, choosing the business or the news page by model type. For Weibo it forwards these to
 * WBShareActivity; for the other platforms it passes ShareSDK ShareParams to the chosen platform
 * through share. For business items, share also sends a share-count GET on the app's shared Volley
 * queue. The screen closes when the platform reports completion, error or cancel, when cancel is
 * tapped, or on a touch that no child view consumes.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.HashMap;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener {
	protected LinearLayout share_weixin_quan, share_weibo, share_weixin,
			share_qq, share_qzone, share_facebook, share_cancel, font_settings;
	/**
	 * All of these come from intent extras in onCreate. The strings are null when the extra is
	 * absent.
	 */
	protected String sharetitle, imageurl, fromnews, modeltype;
	/**
	 * Both ids default to 0 when the extra is missing, and both end up in the page link and in the
	 * share-count request.
	 */
	protected int catid, newsid;
	protected String subtitle;
	protected Business objBusiness;
	protected RequestQueue requestQueue;

	protected NewsData objNewsData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// MATCH_PARENT for both width and height, so the window fills the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		share_weixin_quan = (LinearLayout) findViewById(R.id.share_weixin_quan);
		share_weibo = (LinearLayout) findViewById(R.id.share_weibo);
		share_weixin = (LinearLayout) findViewById(R.id.share_weixin);
		share_qq = (LinearLayout) findViewById(R.id.share_qq);
		share_qzone = (LinearLayout) findViewById(R.id.share_qzone);
		share_facebook = (LinearLayout) findViewById(R.id.share_facebook);
		share_cancel = (LinearLayout) findViewById(R.id.share_cancel);

		share_weixin_quan.setOnClickListener(this);
		share_weibo.setOnClickListener(this);
		share_weixin.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_qzone.setOnClickListener(this);
		share_facebook.setOnClickListener(this);
		share_cancel.setOnClickListener(this);

		Intent from_intent = getIntent();
		sharetitle = from_intent.getStringExtra("sharetitle");
		subtitle = from_intent.getStringExtra("subtitle");
		imageurl = from_intent.getStringExtra("imageurl");
		catid = from_intent.getIntExtra("catid", 0);
		newsid = from_intent.getIntExtra("newsid", 0);
		modeltype = from_intent.getStringExtra("modeltype");

		// The queue is taken once here and reused by every sharecount call.
		requestQueue = RequestFactory.queue;

		font_settings = (LinearLayout) findViewById(R.id.font_settings);
		font_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * A touch that reaches the activity itself, meaning one not consumed by a child view, returns
	 * result code 2 with the launching intent and closes the picker. setResult runs before finish
	 * so the caller receives that code.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		Intent intent = getIntent();
		this.setResult(2, intent);
		finish();// 调用该方法销毁Activity
		return true;
	}

	@Override
	public void onClick(View v) {
		String share_title = "";
		String share_subtitle = "";
		String url = "";
		// For business items, both the title and the text use subtitle when it is non-empty and
		// fall back to sharetitle otherwise. For example, with subtitle "" and sharetitle "A",
		// both become "A". For other model types, both are sharetitle.
		if (modeltype.equals("business")) {
			// 获取share_title
			if (StringUtils.isEmpty(subtitle)) {
				share_title = sharetitle;
			} else {
				share_title = subtitle;
			}
			if (StringUtils.isEmpty(subtitle)) {
				share_subtitle = sharetitle;
			} else {
				share_subtitle = subtitle;
			}

			// The link puts the item id and category id into the query string. For example, newsid
			// 5 and catid 3 give "?id=5&catid=3".
			url = "http://www.portal.example/business.aspx?id=" + newsid + "&catid="
					+ catid;
		}else {
			share_title = sharetitle;
			share_subtitle = sharetitle;
			url = "http://www.portal.example/news.aspx?id=" + newsid + "&catid="
					+ catid;
		}
			// The title, text and link are computed before the switch, so every platform branch
			// shares the same values.
			switch (v.getId()) {
			case R.id.share_weixin_quan:
				share(v, url, share_title, share_subtitle);
				break;
			// Weibo goes through its own editor screen. It receives the computed values plus the
			// raw ids and model type so it can send the share count itself, and this picker closes
			// immediately.
			case R.id.share_weibo:
				Intent intent = new Intent(this, WBShareActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("share_title", share_title);
				intent.putExtra("share_subtitle", share_subtitle);
				intent.putExtra("imageurl", imageurl);
				intent.putExtra("catid", catid);
				intent.putExtra("newsid", newsid);
				intent.putExtra("modeltype", modeltype);
				startActivity(intent);
				finish();
				break;
			case R.id.share_weixin:
				share(v, url, share_title, share_subtitle);
				break;
			case R.id.share_qq:
				share(v, url, share_title, share_subtitle);
				break;
			case R.id.share_qzone:
				share(v, url, share_title, share_subtitle);
				break;
			case R.id.share_facebook:
				share(v, url, share_title, share_subtitle);
				break;
			case R.id.share_cancel:
				finish();
				break;
			default:
				break;
		}
	}

	 /**
	  * All three outcomes close the picker, so it never stays open after the platform responds.
	  */
	 PlatformActionListener paListener = new PlatformActionListener() {
	      public void onComplete(Platform platform, int action,
	              HashMap<String, Object> res) {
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
	/**
	 * Sends the share for the tapped platform. initSDK runs before any platform is fetched. For
	 * business items, the share count is sent before sharing, whatever the outcome of the share.
	 */
	private void share(View v, String url, String share_title,
			String share_subtitle) {

		ShareSDK.initSDK(this);
		Platform.ShareParams sp = new Platform.ShareParams();
		if (modeltype.equals("business")) {
			sharecount();
		}

		// The image is attached only when a non-empty image URL came with the intent.
		if(!StringUtils.isEmpty(imageurl)){
			sp.setImageUrl(imageurl);
		}


		sp.setTitleUrl(url);
		 // Share type 1 is the default here. The two WeChat branches replace it with 4, while QQ,
		 // QZone and Facebook keep 1.
		 sp.setShareType(1);

		sp.setUrl(url);
		sp.setTitle(share_title);
		sp.setText(share_subtitle);
		switch (v.getId()) {

			case R.id.share_weixin:
				sp.setShareType(4);
				Platform weixin = ShareSDK.getPlatform(this,Wechat.NAME);
				weixin.setPlatformActionListener(paListener);//设置分享事件回调
				weixin.share(sp);//执行图文分享
				break;

			case R.id.share_weixin_quan:
				sp.setShareType(4);
				Platform circle = ShareSDK.getPlatform(WechatMoments.NAME);
				circle.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
				circle.share(sp);

				break;
			case R.id.share_qq:
				Platform qq = ShareSDK.getPlatform( QQ.NAME);
				qq.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
				qq.share(sp);
				break;
			case R.id.share_qzone:
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				qzone.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
				qzone.share(sp);

				break;
			case R.id.share_facebook:
				Platform facebook = ShareSDK.getPlatform( Facebook.NAME);
				facebook.setPlatformActionListener(paListener); // 设置分享事件回调
				// 执行图文分享
				facebook.share(sp);
				break;
		}
	}


	/**
	 * Sends the share-count request. The response is only logged, and a failure only prints a
	 * line, so neither affects the share itself.
	 */
	protected void sharecount() {
		HttpRequestService service = new HttpRequestService("share", "add");
		int memberid;
		// A logged-in user is counted by user id. A guest gets a random id from nextInt, in the
		// range 0 to 999999998, which replaces the starting value.
		if (SessionManager.getInstance().isLogin()) {
			memberid = SessionManager.getInstance().getUser().getId();
		}
		else {
			int guest_user_start = 999999999;
			Random random = new Random();
			guest_user_start = random.nextInt(999999999);
			memberid = guest_user_start;
		}

		service.addParam("memberid", memberid);
		service.addParam("catid", catid);
		service.addParam("id", newsid);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, service.getUrl(),
				null, new Response.Listener<JSONObject>() {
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
		// Uses the app's one queue, taken in onCreate.
		requestQueue.add(jsonObjectRequest);
	}


}
