/*
 * Shows a paged list of businesses, either for one category passed in the intent or for a keyword
 * search scoped to the saved city and county. The first load starts once the window first gains
 * focus, and later pages are asked for by pulling the list's end. loadNewsList builds the query
 * from the shared page, keyword and location fields and sends it on the shared Volley queue. Its
 * response handler appends the parsed businesses to the list behind the adapter, shows a short
 * notice, and either moves to the next page or stops paging. A tap opens the detail screen and
 * records the business id in the read-ids setting.
 */
package com.elsavia.xiaoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elsavia.xiaoya.Constant;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.ui.adapter.BusinessAdapter;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessActivity extends ParentActivity {
    protected Intent intentBusinessDetail;
    protected HttpRequestService service;
    protected RequestQueue requestQueue;
    protected JsonObjectRequest jsonObjectRequest;
    protected JSONObject js;
    /**
     * True from the start until the first response or failure, so pulls made before the first load
     * are ignored by onRefresh.
     */
    protected boolean loaddata = true;
    /**
     * Page index sent to the server, starting at 1; it grows by one only after a response holding
     * a full page of items.
     */
    protected int page = 1;
    /**
     * Sent as since_id on every request; when it is above zero and no keyword is set, the response
     * shows the pull-down notice.
     */
    protected int since_id = 0;
    protected Business objBusiness;
    protected BusinessAdapter businessAdapter;
    /**
     * Holds the items of the response being handled. It is replaced by an empty array at the end
     * of every response, so a response whose state is not success, or which lacks data, leaves it
     * empty.
     */
    protected JSONArray data = new JSONArray();
    protected PullToRefreshListView pullToRefreshListView;
    protected boolean down = true;
    /**
     * Guards the first load in onWindowFocusChanged so it happens once, not on each regain of
     * focus.
     */
    protected boolean unload = true;
    protected int datasize;
    protected Category fromCategory;//分类
    protected JSONObject objImage;
    protected JSONArray jsonImage;
    protected ArrayList<String> lstImage;
    /**
     * Backing list of the adapter: all businesses shown so far, added to page by page.
     */
    protected List<Business> newsDataList = new ArrayList<Business>();
    /**
     * Businesses parsed from the current request only; cleared in onRefresh before each pull and
     * copied into newsDataList when the response arrives.
     */
    protected List<Business> lstNews = new ArrayList<Business>();
    protected AppSetting appSetting;
    protected int cityid = 0;
    protected int countryid = 0;
    /**
     * Empty means category mode; non-empty means a search, which also sends the saved city and
     * county.
     */
    protected String keyword = "";

    private LinearLayout notify_view;
    private TextView notify_view_text;
    /**
     * Ids of businesses already opened, loaded from the readBuinessIds setting and shared with the
     * adapter.
     */
    private List<String> readis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        appSetting = new AppSetting(this);
        readis = appSetting.getNewsObject("readBuinessIds");
        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");
        // A missing or empty keyword selects category mode, which needs the fromCategory extra.
        // keyword is then set to "" so later isEmpty checks and the keyword parameter never see
        // null.
        if (StringUtils.isEmpty(keyword)) {
            fromCategory = (Category) intent.getSerializableExtra("fromCategory");
            initHeader(fromCategory.getCatname());
            keyword = "";
        } else {
            // Search mode takes its location from saved settings; category mode leaves cityid and
            // countryid at 0.
            initHeader("商家搜索");
            //从本地获取
            cityid = appSetting.getCity();
            countryid = appSetting.getCounty();
        }

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        notify_view = (LinearLayout) findViewById(R.id.notify_view);
        notify_view_text = (TextView) findViewById(R.id.notify_view_text);
        businessAdapter = new BusinessAdapter(this, newsDataList, readis);
        pullToRefreshListView.setAdapter(businessAdapter);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        // Both ends can be pulled until the first response sets the mode.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        //volley lib
        requestQueue = RequestFactory.queue;
        //http request
        service = new HttpRequestService("business", "list2");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading waits for the first focus rather than running in onCreate, and unload makes sure
        // it runs only once.
        if (hasFocus && unload) {
            loadNewsList();
            unload = false;
        }
    }

    /**
     * Without a network nothing is requested; a pull is ended and later pulls are taken. loaddata
     * stays true while a request is in flight, and onRefresh ignores pulls during that time.
     */
    public void loadNewsList() {
        if (CheckNetwork.available(this)) {
            // loaddata is set before setRefreshing so that, if showing the spinner fires the
            // refresh listener, onRefresh sees a load in progress and does not send a second
            // request.
            loaddata = true;
            pullToRefreshListView.setRefreshing();

            // The service object is reused across pages, so old parameters are cleared before the
            // new set is added.
            service.clearParam();
            service.addParam("page", page);
            service.addParam("since_id", since_id);
            // Searches send catid 0 because fromCategory is only read in category mode.
            service.addParam("catid", fromCategory == null ? 0 : fromCategory.getCatid());
            service.addParam("pagesize", Constant.PAGE_SIZE);
            service.addParam("cityid", cityid);
            service.addParam("countryid", countryid);
            service.addParam("keyword", keyword);

            jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("XIAOYA_LOG", response.toString());
                            try {
                                // A state other than success adds nothing and leaves data empty,
                                // which later disables paging.
                                if (response.getString("state").equals("success")) {
                                    data = response.getJSONArray("data");
                                    datasize = data.length();
                                    for (int i = 0; i < datasize; ++i) {
                                        // Each item has its own try, so one malformed item is
                                        // logged and skipped while the rest of the page is kept.
                                        try {
                                            js = (JSONObject) data.get(i);
                                            lstImage = new ArrayList<String>();
                                            jsonImage = js.getJSONArray("picurls");
                                            for (int j = 0; j < jsonImage.length(); ++j) {
                                                objImage = jsonImage.getJSONObject(j);
                                                lstImage.add(objImage.getString("url"));
                                            }
                                            // Every listed field must be present with the right
                                            // type, or the item is dropped. lstImage is a fresh
                                            // list per item, so businesses do not share picture
                                            // urls.
                                            lstNews.add(new Business(js.getString("no"), js.getString("outlay"), js.getInt("avg_score"), js.getString("tel"), js.getString("address"), js.getString("hours"), js.getString("isoutlay"), js.getInt("id"), js.getString("title"), js.getInt("pic_count"), js.getString("updatetime"), lstImage, js.getInt("catid"), js.getInt("allow_comment"), js.getInt("old_catid"), js.getInt("old_id"), js.getInt("isspport"), js.getString("subtitle")));
                                        } catch (JSONException ex) {
                                            Log.d("XIAOYA_LOG", ex.toString());
                                        }
                                    }
                                }
                            } catch (JSONException ex) {
                                Log.d("XIAOYA_LOG", ex.toString());
                            }

                            // There are three notice cases. A since_id above zero in category mode
                            // shows a new-items or nothing-new message. The first page of a search
                            // with no results shows the empty-search message. Anything else hides
                            // the notice. A shown notice hides itself after 2000 ms through a
                            // Handler on the calling thread.
                            if (since_id > 0 && StringUtils.isEmpty(keyword)) {
                                notify_view.setVisibility(View.VISIBLE);
                                if (lstNews.size() > 0) {
                                    notify_view_text.setText(getResources().getString(R.string.toast_down_list));
                                } else {
                                    notify_view_text.setText(getResources().getString(R.string.toast_down_empty));
                                }
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        notify_view.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else if (!StringUtils.isEmpty(keyword) && page == 1) {
                                if (lstNews.size() == 0) {
                                    notify_view.setVisibility(View.VISIBLE);
                                    notify_view_text.setText(getResources().getString(R.string.toast_search_empty));
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            notify_view.setVisibility(View.GONE);
                                        }
                                    }, 2000);
                                }
                            } else {
                                notify_view.setVisibility(View.GONE);
                            }

                            // Appending rather than replacing keeps earlier pages on screen;
                            // lstNews holds only this request's items because onRefresh cleared
                            // it.
                            pullToRefreshListView.onRefreshComplete();
                            newsDataList.addAll(lstNews);
                            // The check uses the raw item count, skipped items included. A short
                            // page is taken as the last one and turns off pulling. A full page
                            // advances page and allows only pull-from-end, so pulling down to
                            // reload is no longer offered. For example, with page 1 and a full
                            // page returned, the next pull asks for page 2.
                            if (data.length() < Constant.PAGE_SIZE) {
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            } else {
                                page++;
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            }
                            loaddata = false;
                            businessAdapter.notifyDataSetChanged();
                            // Resetting data leaves it empty for the next response, which matters
                            // when that response carries no usable data.
                            data = new JSONArray();
                            Log.d("XIAOYA_LOG", "page:" + page);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            Log.d("XIAOYA_LOG", arg0.toString());
                            // On failure page and the lists stay as they were, so the next pull
                            // asks for the same page again.
                            pullToRefreshListView.onRefreshComplete();
                            loaddata = false;
                        }
                    }
            );
            requestQueue.add(jsonObjectRequest);
        } else {
            pullToRefreshListView.onRefreshComplete();
            loaddata = false;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView <?> adapterView, View view, int i, long l) {
            // The -1 turns the list view's position into the adapter index, as the list view puts
            // one row ahead of the first business.
            objBusiness = (Business) businessAdapter.getItem(i - 1);
            intentBusinessDetail = new Intent(BusinessActivity.this, NewsDetailActivity.class);
            intentBusinessDetail.putExtra("fromBusiness", objBusiness);
            intentBusinessDetail.putExtra("modeltype", "business");
            startActivity(intentBusinessDetail);

            // The opened id is stored under readBuinessIds and readis takes the returned list; the
            // adapter is then told to redraw its rows.
            readis = appSetting.addNewsObject(readis, "" + objBusiness.getId(), "readBuinessIds");
            businessAdapter.notifyDataSetChanged();
        }
    };

    PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Pulls during a load are dropped; otherwise lstNews is emptied so the response adds
            // only the next page.
            if (!loaddata) {
                lstNews.clear();
                // A pull from the end records the direction in down and the last shown business in
                // objBusiness; the request itself is still built from page and the other query
                // fields.
                if (refreshView.isFooterShown()) {
                    down = true;
                    if (businessAdapter.getCount() > 0) {
                        objBusiness = (Business) businessAdapter.getItem(businessAdapter.getCount() - 1);
                    }
                }
                loadNewsList();
            }
        }
    };

}
