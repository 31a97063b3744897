/*
 * Shows a paged list of guide articles, either for the category passed in the intent or as a
 * keyword search scoped to the saved city and county. The first load is deferred until the window
 * gains focus. Later pages are fetched by pulling the list, and each fetch goes through
 * loadNewsList, which sends a Volley GET and appends the parsed items to newsDataList, the list
 * backing the adapter. The loaddata flag is shared by the refresh listener and the request
 * callbacks so that only one request runs at a time. Tapping a row opens its detail screen and
 * stores its id in the read list.
 */
package com.elsavia.xiaoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elsavia.xiaoya.Constant;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.adapter.NewsAdapter;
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

public class RaidersActivity extends ParentActivity {

    //请求
    AppSetting appSetting;
    protected JsonObjectRequest jsonObjectRequest;
    protected RequestQueue requestQueue;
    protected HttpRequestService service;
    /**
     * True while a request is pending; onRefresh ignores pulls while it is set. It starts true, so
     * no pull can fire before the first load finishes.
     */
    protected boolean loaddata = true;

    //数据
    protected JSONArray data;
    protected JSONObject js;
    protected JSONObject objImage;
    protected JSONArray jsonImage;
    protected int datasize;
    protected ArrayList<String> lstImage;
    protected NewsData objNewsData;
    /**
     * Paging cursors sent with every request; onRefresh resets both to 0 and then sets at most one
     * of them from an item already shown.
     */
    protected int max_id = 0;
    protected int since_id = 0;
    protected boolean down = true;
    /**
     * newsDataList backs the adapter and only grows; lstNews holds the items parsed from one
     * response before they are appended.
     */
    protected List<NewsData> newsDataList = new ArrayList<NewsData>();
    protected List<NewsData> lstNews = new ArrayList<NewsData>();

    //控件
    protected NewsAdapter newsAdapter;
    protected PullToRefreshListView listView;

    //意图
    protected Intent intentNewsDetail;

    //暂缓操作
    protected boolean unload = true;

    //页面参数
    protected Category fromCategory;
    /**
     * Set only in search mode; in category mode they stay 0 and are still sent as query
     * parameters.
     */
    protected  int cityid = 0;
    protected int countryid = 0;
    protected String keyword = "";
    /**
     * Ids of articles already opened, loaded from and saved under the "readRadierIds" setting and
     * shared with the adapter so it can mark them.
     */
    private List<String> readis;
    private LinearLayout raiders_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raiders);

        appSetting = new AppSetting(this);
        readis = appSetting.getNewsObject("readRadierIds");

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        newsAdapter = new NewsAdapter(RaidersActivity.this, newsDataList, "raiders", readis);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        raiders_empty = (LinearLayout) findViewById(R.id.raiders_empty);

        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");


        // A missing or empty "keyword" extra means category mode. That mode needs a "fromCategory"
        // extra, because its name is read straight away for the header.
        if(StringUtils.isEmpty(keyword)){
            fromCategory = (Category) intent.getSerializableExtra("fromCategory");
            initHeader(fromCategory.getCatname());
            // Replaces a null keyword with an empty string, so the "keyword" parameter is always a
            // non-null string.
            keyword ="";
        }else {
            initHeader("攻略搜索");
            // Search mode has no category, so loadNewsList sends catid 0 and narrows the results
            // by the saved city and county instead.
            cityid = appSetting.getCity();
            countryid = appSetting.getCounty();
        }

        requestQueue = RequestFactory.queue;
        service = new HttpRequestService("raiders","list");

    }

    /**
     * Starts a fetch for the side that was pulled. For example, pulling the footer while the last
     * row has NewsId 500 sends max_id=500 and since_id=0. Pulling the header sends since_id as the
     * first row's id.
     */
    PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            if (loaddata == false) {
                // lstNews must be empty before a new response is parsed, or the items from the
                // previous page would be appended again.
                lstNews.clear();
                max_id = 0;
                since_id = 0;

                if (refreshView.isHeaderShown()) {
                    down = false;
                    if (newsAdapter.getCount() > 0) {
                        NewsData objNewsData = (NewsData) newsAdapter.getItem(0);
                        since_id = objNewsData.NewsId;
                    }
                } else if (refreshView.isFooterShown()) {
                    down = true;
                    if (newsAdapter.getCount() > 0) {
                        NewsData objNewsData = (NewsData) newsAdapter.getItem(newsAdapter.getCount() - 1);
                        max_id = objNewsData.NewsId;
                    }
                }

                loadNewsList();
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs the first load once, the first time the window gains focus, instead of in onCreate.
        if (hasFocus && unload == true) {
            loadNewsList();
            unload = false;
        }
    }

    /**
     * When the network is unavailable, it only stops the refresh indicator and clears loaddata.
     * Otherwise it builds the query from the current cursors and filters and queues one GET
     * request.
     */
    public void loadNewsList() {
        if (CheckNetwork.available(this))
        {
            // Set before setRefreshing so that onRefresh ignores any pull that arrives while this
            // request is pending.
            loaddata = true;
            listView.setRefreshing();
            service.clearParam();
            service.addParam("max_id", max_id);
            service.addParam("since_id", since_id);
            service.addParam("catid", fromCategory == null ? 0 : fromCategory.getCatid());
            service.addParam("pagesize", Constant.PAGE_SIZE);
            service.addParam("cityid", cityid);
            service.addParam("countryid", countryid);
            service.addParam("keyword",keyword);

            // Reset to an empty array so that a non-success state, or a failure to read "data",
            // leaves length 0. The paging check below then disables further pulls.
            data = new JSONArray();

            jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.d("XIAOYA_LOG", response.toString());

                    try {
                        // Only a "success" state fills lstNews; any other state still runs the
                        // completion steps below with no new items.
                        if (response.getString("state").equals("success")) {
                            data = response.getJSONArray("data");

                            datasize = data.length();
                            for (int i = 0; i < datasize; i++) {
                                try {
                                    js = (JSONObject) data.get(i);
                                    lstImage = new ArrayList<String>();
                                    // Each item's "picurls" entries are reduced to their "url"
                                    // strings in order. An item without "picurls" throws and is
                                    // skipped.
                                    jsonImage = js.getJSONArray("picurls");
                                    for (int s = 0; s < jsonImage.length(); s++) {
                                        objImage = jsonImage.getJSONObject(s);
                                        lstImage.add(objImage.getString("url"));
                                    }
                                    lstNews.add(new NewsData(0, 0, js.getInt("id"), js.getString("title"),
                                            js.getString("copyfrom_text"), js.getString("updatetime")
                                            , js.getInt("is_top"), js.getInt("is_spread")
                                            , js.getInt("catid"), js.getInt("allow_comment")
                                            , js.getInt("old_catid"), js.getInt("old_id")
                                            , js.getString("copyfrom_url"), lstImage));
                                } catch (JSONException e) {
                                    // A malformed item is logged and dropped, and the loop goes on
                                    // with the next one. The page-size check below still counts
                                    // it, because it uses data.length().
                                    Log.d("XIAOYA_LOG", e.toString());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("XIAOYA_LOG", e.toString());
                    }

                    listView.onRefreshComplete();

                    // New items are always appended at the end, whichever side of the list was
                    // pulled.
                    newsDataList.addAll(lstNews);

                    //判断是否止结加载
                    if(data.length() < Constant.PAGE_SIZE){
                        // A response with fewer items than Constant.PAGE_SIZE is taken as the last
                        // page, so all pulling is turned off. A full page allows only pulling from
                        // the end, so the header pull no longer works after the first load.
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }else{
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }

                    // The empty view reflects the whole accumulated list, not only this response.
                    if(newsDataList.size() == 0) {
                        raiders_empty.setVisibility(View.VISIBLE);
                    }else{
                        raiders_empty.setVisibility(View.GONE);
                    }

                    newsAdapter.notifyDataSetChanged();
                    // Cleared only after the adapter is notified, so a new pull cannot start while
                    // this page is still being added.
                    loaddata = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    //todo:网络连接失败
                    Log.d("XIAOYA_LOG", arg0.toString());
                    // On failure the pull mode is left as it was, so the user can pull again to
                    // retry.
                    listView.onRefreshComplete();
                    loaddata = false;
                }

            });
            requestQueue.add(jsonObjectRequest);

        } else {
            listView.onRefreshComplete();
            loaddata = false;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The click position counts the list's header row, so it is shifted by one to index
            // the adapter.
            objNewsData = (NewsData) newsAdapter.getItem(position - 1);
            intentNewsDetail = new Intent(RaidersActivity.this, NewsDetailActivity.class);
            intentNewsDetail.putExtra("newsinfo", objNewsData);
            intentNewsDetail.putExtra("modeltype", "raiders") ;
            startActivity(intentNewsDetail);
            //标记文章已读
            readis = appSetting.addNewsObject(readis, objNewsData.getNewsId()+"","readRadierIds");
            // Redraws the rows after the tapped id has been added to the read list and saved.
            newsAdapter.notifyDataSetChanged();
        }
    };

}
