/*
 * Shows one news article or one business listing in a WebView and surrounds it with comment,
 * favourite, share, dislike and font-size actions, choosing the path from the "modeltype" extra.
 * onCreate binds the views and returns early when offline. Otherwise it calls initBuiness, or
 * initNews plus initRecommend; these set webView, id, catid and url, and the page address is then
 * built from them and loaded. All network calls go as Volley requests on the shared
 * RequestFactory.queue, and their callbacks update shared fields such as objBusiness, favotieid
 * and the footer favourite icon. Results from the font screen reach refreshUI, which changes the
 * WebView text size and reloads the page, while full-screen video is handled by
 * VideoEnabledWebChromeClient, which onBackPressed consults first.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.elsavia.xiaoya.Constant;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.adapter.NewsAdapter;
import com.elsavia.xiaoya.ui.adapter.VideoAdapter;
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.ui.widget.MyListView;
import com.elsavia.xiaoya.ui.widget.VideoEnabledWebChromeClient;
import com.elsavia.xiaoya.ui.widget.VideoEnabledWebView;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.BitmapCache;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the footer buttons, both share bars, the comments link and the business
 * phone and address rows, dispatching on the view id.
 */
public class NewsDetailActivity extends Activity implements
		View.OnClickListener {
	protected AppSetting appSetting;
	/**
	 * Text size step from 1 (smallest) to 5 (largest). getInitialFontSize reads it from
	 * WebSettings, it is sent to FontSettingsActivity, and refreshUI applies it. It stays 0 if the
	 * current size matches none of the five steps.
	 */
	protected int fontSize;
	/**
	 * id and catid are set by initNews or initBuiness and then used in the page address, the
	 * favourite check, the share links and the recommendation query.
	 */
	private int id;
	private int catid;
	protected String modeltype;
	/**
	 * Page name placed between the host and the query string: "index.aspx" for news and
	 * "businessinfo.aspx" for a business.
	 */
	private String url;
	/**
	 * Copied from the news item or the business; 0 makes addcomment and comment show a warning
	 * instead of opening a comment screen.
	 */
	protected int allow_comment;
	protected LinearLayout loading;
	protected TextView loadding_text;
	protected LinearLayout news_content_main_layout;
	protected LinearLayout news_detail_share;
	protected LinearLayout news_detail_recommend;
	protected LinearLayout business_detail;
	protected ImageView news_detail_font;
	protected VideoEnabledWebView webView;
	protected WebSettings webSettings;
	protected ImageView footer_addcomment;
	protected ImageView footer_favtore;
	protected ImageView footer_share;
	protected ImageView footer_dislike;
	protected Business objBusiness;
	protected NewsData objNewsData;
	protected MyListView recommend_list;
	protected Intent intent;
	protected RequestQueue requestQueue;
	protected LinearLayout share_weixin_friends;
	protected LinearLayout share_weibo;
	protected LinearLayout share_weixin;
	protected LinearLayout share_favorite;
	protected LinearLayout f_share_weixin_friends;
	protected LinearLayout f_share_weixin;
	/**
	 * Server id of this item's favourite entry, or 0 when it is not a favourite. favtore_check,
	 * favtore_add and favtore_delete set it and the footer icon together, and favtore reads it to
	 * choose between add and delete.
	 */
	private int favotieid = 0;
	protected NetworkImageView news_item_image;
	protected TextView news_item_title;
	protected TextView business_detail_time;
	protected TextView business_address;
	protected TextView business_phone;
	protected TextView head_title;
	/**
	 * Created anew on each news onPageFinished and cancelled by handler once the share bar is
	 * shown.
	 */
	protected Timer timer;
	protected ImageLoader imageLoader;

	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	RelativeLayout normal_content;
	private VideoEnabledWebChromeClient webChromeClient;

	/**
	 * Set on the platform for each WeChat share; its callbacks are empty, so the share result is
	 * not shown to the user.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {

		}

		@Override
		public void onCancel(Platform platform, int i) {

		}
	};
	/**
	 * Ids handed to CommentActivity: the item's old id and old catid when positive, otherwise its
	 * current ones.
	 */
	private int to_commlist_id;
	private int to_commlist_catid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		// The loading overlay starts hidden so that nothing spins when the offline branch below
		// returns early.
		this.loading = (LinearLayout) findViewById(R.id.loadding);
		this.loading.setVisibility(View.GONE);
		this.head_title = (TextView) findViewById(R.id.head_title);
		this.news_content_main_layout = (LinearLayout) findViewById(R.id.news_content_main_layout);
		this.news_detail_share = (LinearLayout) findViewById(R.id.news_detail_share);
		this.news_detail_recommend = (LinearLayout) findViewById(R.id.news_detail_recommend);
		this.business_detail = (LinearLayout) findViewById(R.id.business_detail);
		this.loadding_text = (TextView) findViewById(R.id.loadding_text);
		this.news_detail_font = (ImageView) findViewById(R.id.news_detail_font);
		this.footer_addcomment = (ImageView) findViewById(R.id.footer_addcomment);
		this.footer_favtore = (ImageView) findViewById(R.id.footer_favtore);
		this.footer_share = (ImageView) findViewById(R.id.footer_share);
		this.footer_dislike = (ImageView) findViewById(R.id.footer_dislike);
		this.recommend_list = (MyListView) findViewById(R.id.list);
		this.share_weixin_friends = (LinearLayout) findViewById(R.id.share_weixin_friends);
		this.share_weibo = (LinearLayout) findViewById(R.id.share_weibo);
		this.share_weixin = (LinearLayout) findViewById(R.id.share_weixin);
		this.share_favorite = (LinearLayout) findViewById(R.id.share_favorite);
		this.f_share_weixin_friends = (LinearLayout) findViewById(R.id.f_share_weixin_friends);
		this.f_share_weixin = (LinearLayout) findViewById(R.id.f_share_weixin);
		// The recommendation section stays hidden until a recommendation response has filled the
		// list.
		this.news_detail_recommend.setVisibility(View.GONE);

		// When offline, onCreate returns here. webView, webChromeClient and requestQueue then stay
		// null, which is why onPause, onDestroy, onBackPressed, back and onResume check for null.
		if (CheckNetwork.available(this)) {
			// Hidden again by onPageFinished, and also by the loadBusiness response.
			this.loading.setVisibility(View.VISIBLE);
		} else {
			return;
		}
		this.intent = this.getIntent();
		// "business" selects the business path; any other value takes the news path.
		this.modeltype = this.intent.getStringExtra("modeltype");
		share_weixin_friends.setOnClickListener(this);
		share_weibo.setOnClickListener(this);
		share_weixin.setOnClickListener(this);
		share_favorite.setOnClickListener(this);
		f_share_weixin_friends.setOnClickListener(this);
		f_share_weixin.setOnClickListener(this);
		footer_addcomment.setOnClickListener(this);
		footer_favtore.setOnClickListener(this);
		footer_share.setOnClickListener(this);
		footer_dislike.setOnClickListener(this);
		findViewById(R.id.news_detail_comments).setOnClickListener(this);
		this.loadding_text.setText(R.string.loadingmore);
		this.requestQueue = RequestFactory.queue;
		// Both init paths assign webView, so they must run before the lines below dereference it.
		// initNews and initBuiness pick different WebView widgets from the same layout.
		if (this.modeltype.equals("business")) {
			initBuiness();
		} else {
			initNews();
			initRecommend();
		}

		// Only the WebView chosen by the init method is made visible; the other stays as the
		// layout declares it.
		webView.setVisibility(View.VISIBLE);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// WebView Start
		normal_content = (RelativeLayout) findViewById(R.id.normal_content);

		// The chrome client moves the video's custom view into video_fullView and shows
		// loadingView while it buffers, using normal_content as the non-video part.
		ViewGroup video_fullView = (ViewGroup) findViewById(R.id.video_fullview);
		View loadingView = getLayoutInflater().inflate(
				R.layout.view_loading_video, null);
		webChromeClient = new VideoEnabledWebChromeClient(normal_content,
				video_fullView, loadingView, webView) {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		};
		// Called when page video enters or leaves full screen. The window flags are OR'd in on
		// entry and masked out with the bitwise complement on exit, so other window flags are left
		// untouched.
		webChromeClient
				.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
					@Override
					public void toggledFullscreen(boolean fullscreen) {
						// go to full screen
						if (fullscreen) {
							WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
							attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							getWindow().setAttributes(attrs);
							// SYSTEM_UI_FLAG_LOW_PROFILE and SYSTEM_UI_FLAG_VISIBLE are only
							// available from Ice Cream Sandwich, so older devices just get the
							// window flags.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								getWindow()
										.getDecorView()
										.setSystemUiVisibility(
												View.SYSTEM_UI_FLAG_LOW_PROFILE);
							}
						} else {
							WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
							attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							getWindow().setAttributes(attrs);
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								getWindow().getDecorView()
										.setSystemUiVisibility(
												View.SYSTEM_UI_FLAG_VISIBLE);
							}
						}
					}
				});
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// A business shows its detail header once the page is loaded, while news hides it
				// and reveals the share bar a moment later.
				if (NewsDetailActivity.this.modeltype.equals("business")) {
					NewsDetailActivity.this.business_detail
							.setVisibility(View.VISIBLE);
				} else {
					NewsDetailActivity.this.business_detail
							.setVisibility(View.GONE);
					// show the share bar after a short delay
					NewsDetailActivity.this.timer = new Timer();
					NewsDetailActivity.this.timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendMessage(new Message());
						}
					}, 500);

					Log.d("XIAOYA_LOG",
							"webView.getContentHeight() "
									+ NewsDetailActivity.this.webView
											.getContentHeight());
					super.onPageFinished(view, url);
				}
				NewsDetailActivity.this.loading.setVisibility(View.GONE);
			}
		});
		// For example, news with id 42 and catid 5 loads index.aspx?id=42&catid=5 on the API host.
		// This needs url, id and catid to have been set by the init method above.
		webView.loadUrl("http://api.newsapp.example/" + this.url + "?id=" + this.id
				+ "&catid=" + this.catid);
		Log.d("XIAOYA_LOG",
				"http://api.newsapp.example/" + this.url + "?id=" + this.id
						+ "&catid=" + this.catid);
		// Must run after webSettings is assigned, because it reads the WebView's current text
		// size.
		this.getInitialFontSize();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// requestQueue is still null when onCreate returned early offline. Checking on every
		// resume also picks up favourite changes made on other screens.
		if (this.requestQueue != null && CheckNetwork.available(this, false)) {
			// check favorite
			this.favtore_check();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(NewsDetailActivity.this);
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is detached from its parent and emptied before destroy(), because the
			// platform expects a destroyed WebView to be out of the view hierarchy.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}

			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_address:
			// An empty address or phone does nothing; bindBusinessInfo shows a placeholder text
			// for them instead.
			if (!this.objBusiness.getAddress().equals("")) {
				ClipboardManager clip = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(this.objBusiness.getAddress());
				Toast.makeText(this, "地址已复制到剪切板", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.business_phone:
			if (!this.objBusiness.getTel().equals("")) {
				// The number is dialled straight away with ACTION_CALL rather than opened in the
				// dialer first.
				Intent intentcall = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + this.objBusiness.getTel()));
				startActivity(intentcall);
			}
			break;

		case R.id.footer_addcomment:
			this.addcomment();
			break;

		case R.id.footer_favtore:
			this.favtore();
			break;

		case R.id.news_detail_comments:
			this.comment();
			break;

		case R.id.footer_share:
			// A business opened from the favourites has nothing to share until it has loaded.
			if (this.modeltype.equals("business") && this.objBusiness == null) {
				break;
			}
			Intent footer_intent = new Intent(this, ShareActivity.class);
			footer_intent.putExtra("modeltype", this.modeltype);
			if(this.modeltype.equals("business")){
				footer_intent.putExtra("sharetitle", this.objBusiness.getTitle());
				footer_intent.putExtra("subtitle", this.objBusiness.getSubtitle());
				// A business without pictures sends an empty image URL, while news without images
				// falls back to the app icon URL below.
				footer_intent.putExtra("imageurl",
						this.objBusiness.getPicurls().size() > 0 ? this.objBusiness.getPicurls().get(0) : "");
				footer_intent.putExtra("catid", this.objBusiness.getCatid());
				footer_intent.putExtra("newsid", this.objBusiness.getId());
			}else{
				footer_intent.putExtra("fromnews", this.objNewsData);
				footer_intent.putExtra("sharetitle", this.objNewsData.getNewsTitle());
				footer_intent.putExtra("subtitle", "");
				footer_intent.putExtra("imageurl",
						this.objNewsData.getNewsImages().size() > 0 ? this.objNewsData.getNewsImages().get(0) : "http://img.newsapp.example/icon.png");
				footer_intent.putExtra("catid", this.objNewsData.getCatId());
				footer_intent.putExtra("newsid", this.objNewsData.getNewsId());
			}
		

			// Request codes 2 and 3 are not inspected by onActivityResult, which switches only on
			// the result code.
			startActivityForResult(footer_intent, 2);
			break;

		case R.id.footer_dislike:
			// footer_intent is the variable declared in the footer_share case; Java switch cases
			// share one scope, so it is reassigned here.
			footer_intent = new Intent(this, DislikeActivity.class);
			footer_intent.putExtra("modeltype", this.modeltype);
			if (this.modeltype.equals("business")) {
				footer_intent.putExtra("fromnews", this.objBusiness);
			} else {
				footer_intent.putExtra("fromnews", this.objNewsData);
			}
			startActivityForResult(footer_intent, 3);
			break;

		case R.id.share_favorite:
			// A positive favotieid means the item is already a favourite, so the share-bar
			// favourite only adds and never removes, unlike the footer icon.
			if (this.favotieid > 0)
				new MyDialog(this, DialogType.WARIN, "已经收藏过了").show();
			else
				this.favtore_add();
			break;
		// All five share targets go through share, which tells them apart by v.getId().
		case R.id.f_share_weixin_friends:
			this.share(v);
			break;
		case R.id.f_share_weixin:
			this.share(v);
			break;
		case R.id.share_weixin_friends:
			this.share(v);
			break;
		case R.id.share_weibo:
			this.share(v);
			break;
		case R.id.share_weixin:
			this.share(v);
			break;
		}
	}

	private void initRecommend() {
		// catid 1087 takes the video recommendations; every other category gets random items from
		// the same category.
		if (this.catid == 1087)
			this.recommendVideo();
		else
			this.recommendNews();

	}

	private void recommendNews() {
		if (CheckNetwork.available(this)) {
			// Asks for random items in this catid and passes the current id along with it.
			HttpRequestService service = new HttpRequestService("raiders",
					"random");
			service.addParam("catid", this.catid);
			service.addParam("id", this.id);

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, service.getUrl(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d("XIAOYA_LOG", response.toString());
							List<NewsData> lstNews = new ArrayList<NewsData>();
							try {
								// A missing "state" or "data" lands in the outer catch and leaves
								// lstNews empty. Any state other than "success" also leaves it
								// empty.
								String state = response.getString("state");
								if (state.equals("success")) {
									JSONArray data = response
											.getJSONArray("data");
									int datasize = data.length();

									for (int i = 0; i < datasize; i++) {
										// Each item is parsed in its own try, so one malformed
										// entry is logged and skipped while the rest are still
										// shown.
										try {
											JSONObject js = (JSONObject) data
													.get(i);
											ArrayList<String> lstImage = new ArrayList<String>();
											JSONArray jsonImage = js
													.getJSONArray("picurls");
											for (int j = 0; j < jsonImage
													.length(); j++) {
												JSONObject objImage = jsonImage
														.getJSONObject(j);
												lstImage.add(objImage
														.getString("url"));
											}
											lstNews.add(new NewsData(js
													.getInt("read"), js
													.getInt("is_hot"), js
													.getInt("id"), js
													.getString("title"), js
													.getString("copyfrom_text"),
													js.getString("updatetime"),
													js.getInt("is_top"), js
															.getInt("is_spread"),
													js.getInt("catid"), js
															.getInt("allow_comment"),
													js.getInt("old_catid"), js
															.getInt("old_id"),
													js.getString("copyfrom_url"),
													lstImage));

										} catch (JSONException e) {
											Log.d("XIAOYA_LOG", e.toString());
										}
									}
								}
							} catch (JSONException e) {
								Log.d("XIAOYA_LOG", e.toString());
							}
							// The adapter is set and the section shown even when lstNews is empty.
							// autoHight lets the list take its full height inside the scrolling
							// page.
							final NewsAdapter newsAdapter = new NewsAdapter(
									NewsDetailActivity.this, lstNews, true);
							recommend_list.setAdapter(newsAdapter);
							recommend_list.autoHight();
							news_detail_recommend.setVisibility(View.VISIBLE);
							recommend_list
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long _id) {
											NewsData objNewsData = (NewsData) newsAdapter
													.getItem(position);
											// A tapped recommendation opens a new
											// NewsDetailActivity on top of this one as a "news"
											// item, so Back returns to this article.
											Intent intentNewsDetail = new Intent(
													NewsDetailActivity.this,
													NewsDetailActivity.class);
											intentNewsDetail.putExtra(
													"newsinfo", objNewsData);
											intentNewsDetail.putExtra(
													"modeltype", "news");
											startActivity(intentNewsDetail);
										}
									});
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("XIAOYA_LOG", error.toString());
						}
					});
			this.requestQueue.add(jsonObjectRequest);
		}
	}

	private void recommendVideo() {
		if (CheckNetwork.available(this)) {
			// Unlike recommendNews, no catid or id is sent, so the suggested videos do not depend
			// on the current item.
			HttpRequestService service = new HttpRequestService("news",
					"videorandom");

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, service.getUrl(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d("XIAOYA_LOG", response.toString());
							List<NewsData> lstNews = new ArrayList<NewsData>();
							try {
								String state = response.getString("state");
								if (state.equals("success")) {
									JSONArray data = response
											.getJSONArray("data");
									int datasize = data.length();

									for (int i = 0; i < datasize; i++) {
										try {
											JSONObject js = (JSONObject) data
													.get(i);
											ArrayList<String> lstImage = new ArrayList<String>();
											JSONArray jsonImage = js
													.getJSONArray("picurls");
											for (int j = 0; j < jsonImage
													.length(); j++) {
												JSONObject objImage = jsonImage
														.getJSONObject(j);
												lstImage.add(objImage
														.getString("url"));
											}
											// Parsed field by field exactly as in recommendNews;
											// the only difference is that the result goes into a
											// VideoAdapter.
											lstNews.add(new NewsData(js
													.getInt("read"), js
													.getInt("is_hot"), js
													.getInt("id"), js
													.getString("title"), js
													.getString("copyfrom_text"),
													js.getString("updatetime"),
													js.getInt("is_top"), js
															.getInt("is_spread"),
													js.getInt("catid"), js
															.getInt("allow_comment"),
													js.getInt("old_catid"), js
															.getInt("old_id"),
													js.getString("copyfrom_url"),
													lstImage));

										} catch (JSONException e) {
											Log.d("XIAOYA_LOG", e.toString());
										}
									}
								}
							} catch (JSONException e) {
								Log.d("XIAOYA_LOG", e.toString());
							}
							final VideoAdapter videoAdapter = new VideoAdapter(
									NewsDetailActivity.this, lstNews, true);
							recommend_list.setAdapter(videoAdapter);
							recommend_list.autoHight();
							news_detail_recommend.setVisibility(View.VISIBLE);
							recommend_list
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long _id) {
											NewsData objNewsData = (NewsData) videoAdapter
													.getItem(position);
											Intent intentNewsDetail = new Intent(
													NewsDetailActivity.this,
													NewsDetailActivity.class);
											intentNewsDetail.putExtra(
													"newsinfo", objNewsData);
											intentNewsDetail.putExtra(
													"modeltype", "news");
											startActivity(intentNewsDetail);
										}
									});
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("XIAOYA_LOG", error.toString());
						}
					});
			this.requestQueue.add(jsonObjectRequest);
		}
	}

	private void share(View vv) {
		// ShareSDK is initialised on each call before any platform is looked up.
		ShareSDK.initSDK(this);
		final Platform.ShareParams sp;
		sp = new Platform.ShareParams();

		String sharetitle;
		String subtitle;
		String imageurl;
		String share_url;

		// A business shares its title and subtitle with a first picture, or the app icon when it
		// has none. News uses its title for both text fields and an empty image URL when it has no
		// images.
		if (this.modeltype.equals("business")) {
			sharetitle = this.objBusiness.getTitle();
			subtitle = this.objBusiness.getSubtitle();
			imageurl = this.objBusiness.getPicurls().size() > 0 ? this.objBusiness
					.getPicurls().get(0) : "http://img.newsapp.example/icon.png";

			share_url = "http://www.newsapp.example/business.aspx" + "?id=" + this.id
					+ "&catid=" + this.catid;
			// The share is counted for every business share target, Weibo included, before the
			// switch below runs, and it is not counted for news.
			this.sharecount();
		} else {
			sharetitle = this.objNewsData.getNewsTitle();
			subtitle = this.objNewsData.getNewsTitle();
			imageurl = this.objNewsData.getNewsImages().size() > 0 ? this.objNewsData
					.getNewsImages().get(0) : "";

			share_url = "http://www.newsapp.example/news.aspx" + "?id=" + this.id
					+ "&catid=" + this.catid;
		}
		sp.setUrl(share_url);
		sp.setTitleUrl(share_url);
		sp.setTitle(sharetitle);
		sp.setText(subtitle);
		sp.setImageUrl(imageurl);
		// Plain text is the default; the WeChat cases below switch to a web page share so that the
		// link URL is carried.
		sp.setShareType(Platform.SHARE_TEXT);

		switch (vv.getId()) {
		case R.id.f_share_weixin_friends:
		case R.id.share_weixin_friends:
			// weixin friends
			sp.setShareType(Platform.SHARE_WEBPAGE);
			// WechatMoments and Wechat are looked up by name from ShareSDK and shared to directly,
			// without leaving this screen.
			Platform pf = ShareSDK.getPlatform(WechatMoments.NAME);
			pf.setPlatformActionListener(this.paListener);
			pf.share(sp);

			break;
		case R.id.f_share_weixin:
		case R.id.share_weixin:
			// weixin
			sp.setShareType(Platform.SHARE_WEBPAGE);
			pf = ShareSDK.getPlatform(Wechat.NAME);
			pf.setPlatformActionListener(this.paListener);
			pf.share(sp);

			break;
		case R.id.share_weibo:
			// Weibo sharing is handed to WBShareActivity with the same title, text, image and link
			// already prepared.
			Intent intent = new Intent(this, WBShareActivity.class);
			intent.putExtra("url", share_url);
			intent.putExtra("share_title", sharetitle);
			intent.putExtra("share_subtitle", subtitle);
			intent.putExtra("imageurl", imageurl);
			intent.putExtra("catid", this.catid);
			intent.putExtra("newsid", this.id);
			intent.putExtra("modeltype", this.modeltype);
			startActivity(intent);
			break;
		}
	}

	private void initNews() {
		webView = (VideoEnabledWebView) this
				.findViewById(R.id.news_content);
		// A NewsData must be in the "newsinfo" extra, because its fields are read at once.
		this.objNewsData = (NewsData) this.intent.getSerializableExtra("newsinfo");
		this.id = this.objNewsData.NewsId;
		this.catid = this.objNewsData.CatId;
		// For example, OldId 7 with NewsId 42 gives 7, while OldId 0 gives 42. The catid is chosen
		// the same way on the next line.
		this.to_commlist_id = this.objNewsData.OldId > 0 ? this.objNewsData.OldId
				: this.objNewsData.NewsId;
		this.to_commlist_catid = this.objNewsData.getOldCatId() > 0 ? this.objNewsData
				.getOldCatId() : this.objNewsData.getCatId();
		this.url = "index.aspx";
		this.head_title.setVisibility(View.GONE);
		this.allow_comment = this.objNewsData.AllowComment;

		// font size
		this.news_detail_font.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewsDetailActivity.this,
						FontSettingsActivity.class);
				intent.putExtra("fontsize", fontSize);
				// The result comes back to onActivityResult, which looks at the result code rather
				// than this request code.
				startActivityForResult(intent, Constant.INTENT_ACTION_FONT_SETTING);
			}
		});
	}

	private void initBuiness() {
		// The business content view is used and the font button is hidden, so the font size of a
		// business page can't be changed here.
		webView = (VideoEnabledWebView) this
				.findViewById(R.id.business_content);
		this.news_detail_font.setVisibility(View.GONE);
		
		this.news_item_image = (NetworkImageView) this
				.findViewById(R.id.news_item_image);
		this.news_item_title = (TextView) this.findViewById(R.id.news_item_title);
		this.business_address = (TextView) this
				.findViewById(R.id.business_address);
		this.business_phone = (TextView) this.findViewById(R.id.business_phone);
		this.business_detail_time = (TextView) this
				.findViewById(R.id.business_detail_time);

		// This ImageLoader uses the shared queue and BitmapCache, and bindBusinessInfo uses it to
		// fetch the header picture.
		this.imageLoader = new ImageLoader(RequestFactory.queue,
				BitmapCache.getInstance());

		this.head_title.setText(this.getResources().getString(
				R.string.business_detail_view)); // title
		this.url = "businessinfo.aspx";

		this.news_item_image.setDefaultImageResId(R.mipmap.default_background);
		this.news_item_image.setErrorImageResId(R.mipmap.default_background);

		// A business opened from the favourites arrives as a NewsData. Only its ids are known, so
		// objBusiness stays null until loadBusiness fills it in.
		if (this.intent.getStringExtra("favorite") != null) {
			this.objNewsData = (NewsData) this.intent.getSerializableExtra("newsinfo");
			this.id = this.objNewsData.NewsId;
			this.catid = this.objNewsData.CatId;
			this.to_commlist_id = this.objNewsData.OldId > 0 ? this.objNewsData.OldId
					: this.objNewsData.NewsId;
			this.to_commlist_catid = this.objNewsData.getOldCatId() > 0 ? this.objNewsData
					.getOldCatId() : this.objNewsData.getCatId();
			this.loadBusiness();
		} else {
			// On the normal path the full Business is in the "fromBusiness" extra and is bound at
			// once, with no request.
			this.objBusiness = (Business) this.intent.getSerializableExtra("fromBusiness");
			this.id = objBusiness.getId();
			this.catid = objBusiness.getCatid();
			this.to_commlist_id = this.objBusiness.getOld_id() > 0 ? this.objBusiness
					.getOld_id() : this.objBusiness.getId();
			this.to_commlist_catid = this.objBusiness.getOld_catid() > 0 ? this.objBusiness
					.getOld_catid() : this.objBusiness.getCatid();

			this.bindBusinessInfo();
		}
	}

	private void bindBusinessInfo() {
		this.news_item_title.setText(this.objBusiness.getTitle());
		// Each empty field shows the no-value string instead of an empty row.
		this.business_address
				.setText((this.objBusiness.getAddress().equals("")) ? this
						.getResources().getString(
								R.string.news_detail_no_value) : this.objBusiness.getAddress());
		this.business_phone
				.setText((this.objBusiness.getTel().equals("")) ? this
						.getResources().getString(
								R.string.news_detail_no_value) : this.objBusiness.getTel());
		this.business_detail_time.setText((this.objBusiness.getHours().equals("")) ? this
				.getResources().getString(R.string.news_detail_no_value)
				: this.objBusiness.getHours());
		this.allow_comment = this.objBusiness.getAllow_comment();
		// The first picture, if any, becomes the header image; the default and error images were
		// set in initBuiness.
		if (this.objBusiness.getPicurls().size() > 0) {
			this.news_item_image
					.setImageUrl(this.objBusiness.getPicurls().get(0),
							this.imageLoader);
		} else {
			this.news_item_image.setImageUrl(
					"http://127.0.0.1/222/333.png", this.imageLoader);
		}
		// The phone and address rows only become clickable here, after objBusiness is known,
		// because onClick reads objBusiness for them.
		this.business_phone.setOnClickListener(this);
		this.business_address.setOnClickListener(this);
	}

	/**
	 * Load data info
	 */
	protected void loadBusiness() {
		// This request goes on the app's one queue, as this.requestQueue does.
		RequestQueue requestQueue = RequestFactory.queue;

		// Fetches one business by catid and id, which initBuiness took from the favourites
		// NewsData.
		HttpRequestService service = new HttpRequestService("business", "show");
		service.addParam("catid", this.catid);
		service.addParam("id", this.id);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, service.getUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("XIAOYA_LOG", response.toString());
						// The loading overlay is hidden on any successful HTTP response, even when
						// the state is not "success". On an error it stays as onPageFinished left
						// it.
						NewsDetailActivity.this.loading.setVisibility(View.GONE);
						try {
							String state = response.getString("state");
							if (state.equals("success")) {
								JSONObject js = response.getJSONObject("data");

								List<String> lstImage = new ArrayList<String>();
								// "picurls" is read only when pic_count is positive, so a business
								// without pictures ends up with an empty image list.
								if (js.getInt("pic_count") > 0) {
									JSONArray jsonImage = js
											.getJSONArray("picurls");
									for (int j = 0; j < jsonImage.length(); j++) {
										JSONObject objImage = jsonImage
												.getJSONObject(j);
										lstImage.add(objImage.getString("url"));
									}
								}
								// The Business constructor takes its arguments by position in this
								// order, so reordering the JSON reads changes which field gets
								// which value.
								NewsDetailActivity.this.objBusiness = new Business(
										js.getString("no"),
										js.getString("outlay"), js
												.getInt("avg_score"), js
												.getString("tel"), js
												.getString("address"), js
												.getString("hours"), js
												.getString("isoutlay"), js
												.getInt("id"), js
												.getString("title"), js
												.getInt("pic_count"), js
												.getString("updatetime"),
										lstImage, js.getInt("catid"), js
												.getInt("allow_comment"),
										js.getInt("old_catid"),
										js.getInt("old_id"), js
												.getInt("isspport"),
										js.getString("subtitle"));
								// Binding after assignment fills the header and enables the phone
								// and address taps for the favourites path.
								NewsDetailActivity.this.bindBusinessInfo();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
	 * back
	 * 
	 * @param v
	 */
	public void back(View v) {
		if (webView != null) {
			// Loading a blank page unloads the current one before the activity finishes. The null
			// check covers the offline case, where no WebView was set up.
			this.webView.loadUrl("about:blank");
		}
		this.finish();
		return;
	}

	/**
	 * get initial font size
	 */
	private void getInitialFontSize() {
		// Maps WebSettings.TextSize to the 1–5 scale; NORMAL, for example, gives 3. getTextSize is
		// deprecated in the platform, but it is what refreshUI writes back to.
		if (this.webSettings.getTextSize() == WebSettings.TextSize.SMALLEST) {
			this.fontSize = 1;
		} else if (this.webSettings.getTextSize() == WebSettings.TextSize.SMALLER) {
			this.fontSize = 2;
		} else if (this.webSettings.getTextSize() == WebSettings.TextSize.NORMAL) {
			this.fontSize = 3;
		} else if (this.webSettings.getTextSize() == WebSettings.TextSize.LARGER) {
			this.fontSize = 4;
		} else if (this.webSettings.getTextSize() == WebSettings.TextSize.LARGEST) {
			this.fontSize = 5;
		}
		Log.d("XIAOYA_LOG", "fontsize:" + this.fontSize);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Log.d("XIAOYA_LOG", "onActivityResult");
		// Dispatch is on the result code alone, so any screen that finishes with result 17 and a
		// "fontsize" extra changes the size.
		switch (resultCode) {
		case 17:
			// A size is taken only when positive (0 is a cancel, which keeps the current one).
			// refreshUI then clamps it to the range 1–5.
			int size = intent.getExtras().getInt("fontsize");
			Log.d("XIAOYA_LOG", "new font size:" + size);
			if (size > 0) {
				this.fontSize = size;
				this.refreshUI();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * refresh ui
	 */
	private void refreshUI() {
		// Out-of-range values are clamped first, so a size of 7 becomes 5 and -2 becomes 1, and
		// the switch below always matches one case.
		if (fontSize > 5)
			fontSize = 5;
		if (fontSize < 1)
			fontSize = 1;

		switch (fontSize) {
		case 1:
			webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 2:
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 4:
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			webSettings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		}
		// The page is reloaded so that the new text size is applied to the content.
		this.webView.reload();
	}

	protected void addcomment() {
		// The login check comes first, so a logged-out user is sent to LoginActivity even when
		// comments are disabled. Note that this.intent is replaced here.
		if (!SessionManager.getInstance().isLogin()) {
			this.intent = new Intent(this, LoginActivity.class);
			this.startActivity(this.intent);
		} else if (this.allow_comment == 0) {
			new MyDialog(this, DialogType.WARIN, this.getResources().getString(
					R.string.news_detail_allow_comment)).show();
		} else {
			// CommentaddActivity gets the whole item object, while comment passes the comment-list
			// ids chosen in initNews or initBuiness.
			Intent footer_intent = new Intent(this, CommentaddActivity.class);
			footer_intent.putExtra("modeltype", this.modeltype);
			if (this.modeltype.equals("business")) {
				footer_intent.putExtra("fromnews", this.objBusiness);
			} else {
				footer_intent.putExtra("fromnews", this.objNewsData);
			}
			startActivity(footer_intent);
		}
	}

	protected void comment() {
		if (!SessionManager.getInstance().isLogin()) {
			this.intent = new Intent(this, LoginActivity.class);
			this.startActivity(this.intent);
		} else if (this.allow_comment == 0) {
			new MyDialog(this, DialogType.WARIN, this.getResources().getString(
					R.string.news_detail_allow_comment)).show();
		} else {
			Intent intent = new Intent(this, CommentActivity.class);
			// The old ids are used when present, so comments left under an item's earlier id and
			// catid still appear.
			intent.putExtra("catid", this.to_commlist_catid);
			intent.putExtra("id", this.to_commlist_id);
			intent.putExtra("modeltype", this.modeltype);
			if (this.modeltype.equals("business")) {
				intent.putExtra("fromnews", this.objBusiness);
			} else {
				intent.putExtra("fromnews", this.objNewsData);
			}
			startActivity(intent);
		}
	}

	protected void favtore() {
		if (!SessionManager.getInstance().isLogin()) {
			this.intent = new Intent(this, LoginActivity.class);
			this.startActivity(this.intent);
		} else {
			// Toggles the favourite: a positive favotieid deletes the entry, and 0 adds one.
			if (this.favotieid > 0) {
				this.favtore_delete();
			} else {
				this.favtore_add();
			}
		}
	}

	/**
	 * add favorite
	 */
	protected void favtore_add() {
		// Checks login itself because the share-bar favourite calls it directly, without going
		// through favtore.
		if (!SessionManager.getInstance().isLogin()) {
			this.intent = new Intent(this, LoginActivity.class);
			this.startActivity(this.intent);
		} else {
			HttpRequestService service = new HttpRequestService("favorites",
					"add");
			service.addParam("memberid", SessionManager.getInstance().getUser().getId());
			if (this.modeltype.equals("business")) {
				service.addParam("catid", this.objBusiness.getCatid());
				service.addParam("newsid", this.objBusiness.getId());
			} else {
				service.addParam("catid", this.objNewsData.CatId);
				service.addParam("newsid", this.objNewsData.getNewsId());
			}
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, service.getUrl(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d("XIAOYA_LOG", response.toString());
							try {
								String state = response.getString("state");
								// "repeat" is treated like "success", so an item that is already a
								// favourite on the server still gets its id in "data" and the
								// selected icon.
								if (state.equals("success")
										|| state.equals("repeat")) {
									NewsDetailActivity.this.favotieid = response
											.getInt("data");

									new MyDialog(
											NewsDetailActivity.this,
											DialogType.SUCCESS,
											"收藏成功")
											.show();
									NewsDetailActivity.this.footer_favtore
											.setImageResource(R.mipmap.favorite_tool_details_select);
								}
							} catch (JSONException e) {
								new MyDialog(NewsDetailActivity.this,
										DialogType.ERROR, "发生错误").show();
								Log.d("XIAOYA_LOG", e.toString());
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error");
							new MyDialog(NewsDetailActivity.this,
									DialogType.ERROR, "发生错误").show();
						}
					});
			this.requestQueue.add(jsonObjectRequest);
		}
	}

	/**
	 * delete favorite
	 */
	protected void favtore_delete() {
		// Deletes by the stored favotieid and does not check login, because its only caller,
		// favtore, has already checked it.
		HttpRequestService service = new HttpRequestService("favorites", "del");
		service.addParam("memberid", SessionManager.getInstance().getUser()
				.getId());
		service.addParam("ids", this.favotieid);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, service.getUrl(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("XIAOYA_LOG", response.toString());
						try {
							String state = response.getString("state");
							if (state.equals("success")) {

								// Resetting to 0 lets the next footer tap add the item again.
								NewsDetailActivity.this.favotieid = 0;

								new MyDialog(NewsDetailActivity.this,
										DialogType.SUCCESS, "取消收藏成功").show();

								NewsDetailActivity.this.footer_favtore
										.setImageResource(R.mipmap.favorite_tool_details_night);
							}
						} catch (JSONException e) {
							new MyDialog(NewsDetailActivity.this,
									DialogType.ERROR, "发生错误").show();
							Log.d("XIAOYA_LOG", e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
						new MyDialog(NewsDetailActivity.this,
								DialogType.ERROR, "发生错误").show();
					}
				});
		this.requestQueue.add(jsonObjectRequest);
	}

	/**
	 * check favorite state
	 */
	protected void favtore_check() {
		// Without a login nothing is sent, and favotieid and the icon keep their current values.
		if (SessionManager.getInstance().isLogin()) {
			HttpRequestService service = new HttpRequestService("favorites",
					"check");
			service.addParam("memberid", SessionManager.getInstance().getUser().getId());
			service.addParam("catid", this.catid);
			service.addParam("newsid", this.id);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, service.getUrl(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.d("XIAOYA_LOG", response.toString());
							try {
								String state = response.getString("state");
								if (state.equals("success")) {
									NewsDetailActivity.this.favotieid = response
											.getInt("data");

									// The server returns the favourite id in "data"; 0 shows the
									// unselected icon and any positive id the selected one.
									NewsDetailActivity.this.footer_favtore
											.setImageResource(NewsDetailActivity.this.favotieid > 0 ? R.mipmap.favorite_tool_details_select
													: R.mipmap.favorite_tool_details_night);
								}
							} catch (JSONException e) {
								Log.d("XIAOYA_LOG", e.toString());
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error");
						}
					});
			this.requestQueue.add(jsonObjectRequest);
		}
	}

	protected void sharecount() {
		HttpRequestService service = new HttpRequestService("share", "add");
		// A logged-in user's id is sent. Otherwise a random value from 0 to 999,999,998 is sent as
		// the member id, so each anonymous share is counted on its own.
		int memberid = 0;
		if (SessionManager.getInstance().isLogin()) {
			memberid = SessionManager.getInstance().getUser().getId();
		} else {
			memberid = new Random().nextInt(999999999);
		}
		service.addParam("memberid", memberid);
		service.addParam("catid", this.catid);
		service.addParam("id", this.id);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, service.getUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("XIAOYA_LOG", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
					}
				});
		this.requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			news_detail_share.setVisibility(View.VISIBLE);
			// The timer was scheduled only once, so cancelling here ends its thread after the
			// single run.
			timer.cancel();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		// When onCreate returned early offline there is no WebView or chrome client, so Back
		// behaves as usual.
		if (webChromeClient == null) {
			super.onBackPressed();
			return;
		}
		// The chrome client gets the first chance, for example to leave full-screen video. After
		// that Back steps through the WebView history, and only then leaves the screen.
		if (!webChromeClient.onBackPressed()) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
				this.finish();
			}
		}
	}
}
