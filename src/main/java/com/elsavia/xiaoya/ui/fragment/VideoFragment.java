/*
 * Shows a pull-to-refresh list of video news fetched with Volley, and pages through it by news id
 * in both directions. onCreateView builds the list, the adapter and the request queue, then a
 * half-second timer hands off to the handler, which makes the first load on the main thread.
 * Pulls, RefreshClick and that first load all set the since_id, max_id and down fields before
 * calling loadNewsList. Its response callback merges the parsed items into newsDataList, the list
 * the adapter draws from. Tapping an item opens the detail screen and adds the item's id to the
 * saved read list that the adapter also holds.
 */
package com.elsavia.xiaoya.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elsavia.xiaoya.Constant;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.elsavia.xiaoya.ui.adapter.VideoAdapter;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends FirstFragmentParent {
	protected final static String TAG = "REQUEST_URL";
	protected HttpRequestService service;
	protected PullToRefreshListView listView;
	protected VideoAdapter newsAdapter;
	protected List<NewsData> newsDataList;
	protected NewsData objNewsData;
	protected AppSetting appSetting;
	protected JsonObjectRequest jsonObjectRequest;
	protected RequestQueue requestQueue;
	protected Intent intentNewsDetail;
	protected Animation anim;

	protected int b_st = 0;
	protected int b_sn = 0;
	protected int catid;
	/**
	 * since_id asks for items newer than that id and max_id asks for items older than it. Pulls
	 * and RefreshClick reset both to 0 first, so at most one of them is nonzero, and 0/0 requests
	 * the newest page.
	 */
	protected int since_id = 0;
	protected int max_id = 0;
	protected int pagesize = 30;
	protected int memberid = 0;
	/**
	 * Chooses where a response's ordinary items go: true appends them at the tail when loading
	 * older items, and false inserts them at the head when loading newer ones.
	 */
	protected boolean down = true;

	protected List<NewsData> lstNews = new ArrayList<NewsData>();
	protected List<NewsData> lstTopNews = new ArrayList<NewsData>();
	protected JSONObject js;
	protected JSONArray data = new JSONArray();
	protected ArrayList<String> lstImage;
	protected JSONObject objImage;
	protected JSONArray jsonImage;
	protected int datasize;
	protected Timer timer;
	private fragment_first parent_fragment;
	// 已经阅读过的新闻
	private List<String> readis;

	public VideoFragment() {
	}

	@SuppressLint("ValidFragment")
	public VideoFragment(int index) {
		this.index = index;
	}

	@Override
	public void RefreshClick() {
		Log.d("XIAOYA_LOG", "video");
		// loaddata is set when a request starts and cleared in both callbacks (or at once when no
		// network lets it start), so a second refresh is ignored while one is in flight.
		if (!loaddata) {
			max_id = 0;
			since_id = 0;
			// With items present, this asks only for items newer than the first one: if id 500 is
			// at the top, the request carries since_id=500 and max_id=0. An empty list requests
			// the newest page with both ids at 0.
			if (newsAdapter.getCount() > 0) {
				down = false;
				objNewsData = (NewsData) newsAdapter.getItem(0);
				since_id = objNewsData.getNewsId();
			}
			loadNewsList();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_video, null);

		// The pull handler and the response callback both use this parent, so this page has to sit
		// inside a fragment_first.
		parent_fragment = (fragment_first) getParentFragment();

		newsDataList = new ArrayList<NewsData>();
		appSetting = new AppSetting(getActivity());
		// readis has to be loaded before initView, which passes it to the adapter.
		readis = appSetting.getNewsObject("readNewsIds");
		initView(root);
		initData(root);
		// The TimerTask runs on the timer's own background thread, so it only posts a message, and
		// the handler runs loadNewsList on the thread that built it.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendMessage(new Message());
			}
		}, 500);
		return root;
	}

	@Override
	public void onDestroyView() {
		// The queue made in initData stops with the view.
		requestQueue.stop();
		super.onDestroyView();
	}

	/**
	 * 在主线程中加载列表
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This is a one-shot task, so cancelling here also ends the timer's thread. A page taken
			// off its activity in the meantime loads nothing.
			timer.cancel();
			if (isAdded()) {
				loadNewsList();
			}
			super.handleMessage(msg);
		}
	};

	private void initData(View root) {
		// The saved city setting becomes the catid parameter of every request.
		catid = appSetting.getCity();
		User user = SessionManager.getInstance().getUser();
		if (user != null) {
			memberid = user.getId();
		}
		// One queue is made per view, matching the stop in onDestroyView.
		requestQueue = Volley.newRequestQueue(getActivity());
		service = new HttpRequestService("news", "video");
	}

	private void initView(View root) {
		listView = (PullToRefreshListView) root.findViewById(R.id.listView);
		// BOTH enables pulls from either end. The response handler narrows this to PULL_FROM_START
		// after a short page of older items.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(onRefreshListener);
		newsAdapter = new VideoAdapter(getActivity(), newsDataList, "news",
				readis);
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * ListView Item点点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The pull-to-refresh list puts its own header row before the adapter's items, so
			// position is shifted down by one to index the adapter.
			objNewsData = (NewsData) newsAdapter.getItem(position - 1);
			intentNewsDetail = new Intent(getActivity(), NewsDetailActivity.class);
			intentNewsDetail.putExtra("newsinfo", objNewsData);
			intentNewsDetail.putExtra("modeltype", "news");
			getActivity().startActivity(intentNewsDetail);
			// The id is stored as a string, and notifyDataSetChanged redraws the rows so the
			// adapter can show the item as read.
			readis = appSetting.addNewsObject(readis,
					objNewsData.getNewsId()+"", "readNewsIds");
			newsAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 刷新监听事件
	 */
	PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			if (!loaddata) {
				max_id = 0;
				since_id = 0;
				if (newsAdapter.getCount() > 0) {
					// A header pull asks for items newer than the first row. A footer pull asks
					// for items older than the last row: with rows 500 down to 420, it sends
					// max_id=420, since_id=0 and down=true.
					if (refreshView.isHeaderShown()) {
						// The parent's refreshData is called only when Selected() holds.
						if (Selected()) {
							parent_fragment.refreshData();
						}
						// 下拉刷新，加载比第一条更新的数据
						down = false;
						objNewsData = (NewsData) newsAdapter.getItem(0);
						since_id = objNewsData.getNewsId();
					} else if (refreshView.isFooterShown()) {
						// 上拉加载，加载比最后一条更早的数据
						down = true;
						objNewsData = (NewsData) newsAdapter.getItem(newsAdapter
								.getCount() - 1);
						max_id = objNewsData.getNewsId();
					}
				}
				// When the list is empty, both ids stay 0 and the newest page is loaded, whichever
				// end was pulled.
				loadNewsList();
			}
		}
	};

	public void loadNewsList() {
		loadNewsList(false);
	}

	public void loadNewsList(final boolean totop) {
		// Without a network nothing is sent; the refresh indicator ends and loaddata is cleared.
		if (!CheckNetwork.available(getActivity())) {
			listView.onRefreshComplete();
			loaddata = false;
		} else {
			loaddata = true;

			// This also shows the refresh indicator for timer-started and RefreshClick loads. Both
			// callbacks end it with onRefreshComplete.
			listView.setRefreshing();
			// Parameters are cleared first so ids from an earlier request don't carry over. The
			// page size sent is Constant.PAGE_SIZE, not the pagesize field.
			service.clearParam();
			service.addParam("since_id", since_id);
			service.addParam("max_id", max_id);
			service.addParam("catid", catid);
			service.addParam("pagesize", Constant.PAGE_SIZE);

			jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
					service.getUrl(), null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// A response that arrives after the fragment has left its activity is
							// dropped before it touches views or resources.
							if (!isAdded()) {
								return;
							}
							// Both lists are reused across responses, so they are emptied before
							// parsing.
							lstNews.clear();
							lstTopNews.clear();
							Log.d("XIAOYA_LOG", response.toString());
							try {
								// If the state is not "success", data stays the empty array left
								// by the previous response, so nothing is added. When down is
								// true, that empty array also counts as a short page.
								if (response.getString("state").equals(
										"success")) {
									data = response
											.getJSONArray("data");
									datasize = data.length();
									for (int i = 0; i < datasize; i++) {
										// The try is per item, so a missing or mistyped field
										// drops only that item and the rest of the page is still
										// added.
										try {
											js = (JSONObject) data.get(i);
											// Each item's picurls objects are reduced to a list of
											// their url strings.
											lstImage = new ArrayList<String>();
											jsonImage = js
													.getJSONArray("picurls");
											for (int j = 0; j < jsonImage
													.length(); j++) {
												objImage = jsonImage
														.getJSONObject(j);
												lstImage.add(objImage
														.getString("url"));
											}
											// Any positive is_top routes the item to the pinned
											// list, which always goes to the head of the list.
											if (js.getInt("is_top") > 0) {
												lstTopNews
														.add(new NewsData(js.getInt("read"),
																js.getInt("is_hot"),
																js.getInt("id"),
																js.getString("title"),
																js.getString("copyfrom_text"),
																js.getString("updatetime"),
																js.getInt("is_top"),
																js.getInt("is_spread"),
																js.getInt("catid"),
																js.getInt("allow_comment"),
																js.getInt("old_catid"),
																js.getInt("old_id"),
																js.getString("copyfrom_url"),
																lstImage));
											} else {
												lstNews
														.add(new NewsData(js.getInt("read"),
																js.getInt("is_hot"),
																js.getInt("id"),
																js.getString("title"),
																js.getString("copyfrom_text"),
																js.getString("updatetime"),
																js.getInt("is_top"),
																js.getInt("is_spread"),
																js.getInt("catid"),
																js.getInt("allow_comment"),
																js.getInt("old_catid"),
																js.getInt("old_id"),
																js.getString("copyfrom_url"),
																lstImage));
											}
										} catch (JSONException e) {
											Log.d("XIAOYA_LOG", e.toString());
										}
									}
								}
							} catch (JSONException e) {
								Log.d("XIAOYA_LOG", e.toString());
							}
							listView.onRefreshComplete();
							// since_id is positive only for a newer-items request. The notice
							// shows for 2000 ms, and its text depends only on whether ordinary
							// items came back; pinned items are not counted.
							if (since_id > 0) {
								parent_fragment.notify_view
										.setVisibility(View.VISIBLE);
								if (lstNews.size() == 0) {
									parent_fragment.notify_view_text
											.setText(getResources()
													.getString(R.string.toast_down_empty));
								} else {
									parent_fragment.notify_view_text
											.setText(getResources()
													.getString(R.string.toast_down_list));
								}
								// Volley delivers responses on the main thread, so this Handler
								// posts the hide back onto that thread.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										parent_fragment.notify_view.setVisibility(View.GONE);
									}
								}, 2000);
							} else {
								parent_fragment.notify_view
										.setVisibility(View.GONE);
							}

							// Pinned items are inserted at the head for both older and newer
							// loads.
							newsDataList.addAll(0, lstTopNews);
							if (down) {
								newsDataList.addAll(lstNews);
								// A page shorter than Constant.PAGE_SIZE is treated as the end of
								// older items, so footer pulls are turned off. A later newer-items
								// load sets the mode back to BOTH.
								if (data.length() < Constant.PAGE_SIZE) {
									listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								newsDataList.addAll(0, lstNews);
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							loaddata = false;
							newsAdapter.notifyDataSetChanged();
							// totop is true only when a caller uses loadNewsList(true). The list
							// then jumps to the first item below its header.
							if (totop) {
								listView.getRefreshableView()
										.setSelectionAfterHeaderView();
							}
							// Resetting data stops a later failed parse from reusing this page's
							// array in the length check.
							data = new JSONArray();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// An error leaves the list unchanged. Only the indicator and the flag
							// are reset, so another pull can start.
							Log.d("XIAOYA_LOG", error.toString());
							listView.onRefreshComplete();
							loaddata = false;
						}
					});
			requestQueue.add(jsonObjectRequest);
		}
	}
}
