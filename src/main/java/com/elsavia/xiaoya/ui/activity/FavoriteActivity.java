/*
 * Shows the signed-in member's saved favorites in a pull-to-refresh list, fetched from the
 * "favorites/list" service through the app's shared Volley queue. The first time the window gains
 * focus it loads once. Picking another type in the title popup cancels any pending request, clears
 * the list and loads again for that type. Each successful response is parsed into NewsData items
 * that are appended to newsDataList, the list the adapter displays. A long press opens
 * FavoriteDeleteActivity, whose refresh-favorite broadcast, received by a receiver registered in
 * onCreate and unregistered in onDestroy, removes the matching row here.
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
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.entities.NewsType;
import com.elsavia.xiaoya.ui.adapter.NewsAdapter;
import com.elsavia.xiaoya.ui.widget.MypopupMenu;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends Activity implements View.OnClickListener {
    protected boolean loaddata = true;
    protected int max_id = 0;
    protected int since_id = 0;
    protected boolean down = true;

    protected int datasize;
    protected JSONObject objImage;
    protected JSONObject js;
    protected JSONArray jsonImage;
    protected RequestQueue requestQueue;
    protected JsonObjectRequest jsonObjectRequest;
    protected JSONArray data;
    protected ArrayList<String> lstImage;
    protected NewsData objNewsData;
    protected List<NewsData> newsDataList = new ArrayList<NewsData>();

    protected Intent intentNewsDetail;
    protected List<NewsData> lstNews = new ArrayList<NewsData>();
    protected boolean unload = true;

    protected PullToRefreshListView listView;

    protected NewsAdapter newsAdapter;
    protected Category fromCategory;
    protected HttpRequestService service;
    protected int newstype = 0;
    protected MypopupMenu mypopupMenu;
    protected TextView head_title;
    protected ImageView header_back;

    /**
     * Removes the first row whose favorite id equals the "favoritedelete" extra. A missing extra
     * reads as 0, and ids of 0 or less are ignored. The loop returns after the first match, so one
     * broadcast removes at most one row even if the id occurs twice.
     */
    BroadcastReceiver broadcastReceiverFavorite = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int f_id = intent.getIntExtra("favoritedelete", 0);
            if (f_id > 0) {
                for (int i = 0; i < newsDataList.size(); i++) {
                    if (newsDataList.get(i).getFavoriteId() == f_id) {
                        newsDataList.remove(i);
                        newsAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        header_back = (ImageView) findViewById(R.id.header_back);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setOnClickListener(this);
        header_back.setOnClickListener(this);

        // The adapter is built over newsDataList itself, so every clear, addAll or remove on that
        // list shows on screen after notifyDataSetChanged.
        newsAdapter = new NewsAdapter(this, newsDataList, View.GONE);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(itemClickListener);
        // The long-click listener goes on the wrapped ListView returned by getRefreshableView,
        // while the item-click listener is set through the pull-to-refresh wrapper.
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);

        listView.setOnRefreshListener(onRefreshListener);
        // Pulling from both ends stays allowed only until the first successful response switches
        // the mode to DISABLED.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        fromCategory = (Category) getIntent().getSerializableExtra("fromCategory");

        requestQueue = RequestFactory.queue;

        // One service object is reused for every load; loadNewsList clears its parameters before
        // adding new ones, so values from an earlier type don't carry over.
        service = new HttpRequestService("favorites", "list");

        // The ids 0 to 3 are the values later sent as "newstype". Id 0 matches the field's
        // starting value, so the first load and the popup both begin on that entry.
        List<NewsType> groups = new ArrayList<NewsType>();
        groups.add(new NewsType(0, getResources().getString(R.string.header_favorite_all)));
        groups.add(new NewsType(1, getResources().getString(R.string.header_favorite_news)));
        groups.add(new NewsType(2, getResources().getString(R.string.header_favorite_raiders)));
        groups.add(new NewsType(3, getResources().getString(R.string.header_favorite_business)));

        mypopupMenu = new MypopupMenu(this, groups, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag holds the chosen NewsType. The title is updated even when
                // the same type is picked again.
                head_title.setText(((NewsType) v.getTag()).getText());
                int newstype2 = ((NewsType) v.getTag()).getId();
                // Reloads only when a different type is chosen. The list is cleared first because
                // the response appends rather than replaces, and a load still pending for the old
                // type is cancelled so its answer is not appended.
                if (newstype != newstype2) {
                    newstype = newstype2;
                    if (jsonObjectRequest != null) {
                        jsonObjectRequest.cancel();
                    }
                    newsDataList.clear();
                    Log.d("XIAOYA_LOG", "newsDataList.size" + newsDataList.size());
                    loadNewsList();
                }
                mypopupMenu.dismiss();

            }

        });

        // This action string must match the one FavoriteDeleteActivity broadcasts, or deletions
        // would not reach this list.
        IntentFilter filterFavorite = new IntentFilter("com.elsavia.xiaoya.action.refresh.favorite");
        registerReceiver(broadcastReceiverFavorite, filterFavorite);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiverFavorite);
        super.onDestroy();
    }

    /**
     * The unload flag makes only the first gain of focus start a load. Later returns, such as
     * coming back from the detail or delete screen, don't reload; deletions arrive through the
     * broadcast instead.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (unload) {
                loadNewsList();
                unload = false;
            }
        }
    }

    /**
     * 根据分页下载新闻
     */
    public void loadNewsList() {
        // Without a network the method does nothing, and loaddata keeps its previous value.
        if (CheckNetwork.available(this)) {
            loaddata = true;
            // The refresh indicator shown here is hidden again by onRefreshComplete in both the
            // success and the error listener.
            listView.setRefreshing();
            service.clearParam();
            // A session user must exist, because getUser() is dereferenced directly here.
            service.addParam("memberid", SessionManager.getInstance().getUser().getId());
            service.addParam("max_id", max_id);
            service.addParam("pagesize", Constant.PAGE_SIZE);
            service.addParam("newstype", newstype);

            // The request is kept in a field so a type change in the popup can cancel it before
            // loading another type.
            jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("XIAOYA_LOG", response.toString());
                            // lstNews is a scratch list refilled on each response; only its
                            // contents are appended to the shown list.
                            lstNews.clear();
                            try {
                                // If "state" is not "success", lstNews stays empty and the shown
                                // list is unchanged, but the refresh is still completed and
                                // pulling is disabled below.
                                if (response.getString("state").equals("success")) {
                                    data = response.getJSONObject("data").getJSONArray("list");
                                    datasize = data.length();
                                    for (int i = 0; i < datasize; i++) {
                                        // A missing or mistyped field in one record skips only
                                        // that record; the loop goes on with the next index.
                                        try {
                                            js = (JSONObject) data.get(i);
                                            lstImage = new ArrayList<String>();
                                            // Image URLs are read only when pic_count is above 0,
                                            // taking each "url" from picurls in order. With
                                            // pic_count 0 the item gets an empty list.
                                            if (js.getInt("pic_count") > 0) {
                                                jsonImage = js.getJSONArray("picurls");
                                                for (int j = 0; j < jsonImage.length(); j++) {
                                                    objImage = jsonImage.getJSONObject(j);
                                                    lstImage.add(objImage.getString("url"));
                                                }
                                            }

                                            lstNews.add(new NewsData(js.getInt("newsid"), js.getString("title"), js.getString("copyfrom_text"),
                                                    js.getString("updatetime"), js.getInt("is_top"), js.getInt("is_spread"), js.getInt("catid"),
                                                    js.getInt("allow_comment"), js.getInt("old_catid"), js.getInt("old_id"), js.getString("copyfrom_url"),
                                                    js.getInt("modelid"), lstImage, js.getInt("id")));
                                        } catch (JSONException ex) {
                                            Log.d("XIAOYA_LOG", ex.toString());
                                        }
                                    }
                                }
                            } catch (JSONException ex) {
                                Log.d("XIAOYA_LOG", ex.toString());
                            }

                            listView.onRefreshComplete();
                            // After the first response, pull gestures are switched off for good,
                            // so onRefreshListener can't fire again.
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            // Results are appended, not swapped in, which is why a type change
                            // clears newsDataList before loading.
                            newsDataList.addAll(lstNews);
                            newsAdapter.notifyDataSetChanged();
                            data = null;
                            loaddata = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On error the list and the pull mode are left as they were, so pulling stays
                    // enabled.
                    Log.d("XIAOYA_LOG", arg0.toString());
                    listView.onRefreshComplete();
                    loaddata = false;
                }
            }
            );
            requestQueue.add(jsonObjectRequest);
        }
    }

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // position 0 is the pull-to-refresh header
            objNewsData = (NewsData) newsAdapter.getItem(position - 1);
            // Only the favorite id is handed over. The row disappears later, when the delete
            // screen's broadcast arrives, not when this activity resumes.
            Intent intent = new Intent(FavoriteActivity.this, FavoriteDeleteActivity.class);
            intent.putExtra("f_id", objNewsData.getFavoriteId());
            startActivity(intent);
            return true;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The same header offset applies here: tapping the first favorite gives position 1 and
            // adapter index 0.
            objNewsData = (NewsData) newsAdapter.getItem(position - 1);
            String modeltype = "";
            // Model ids 12, 13 and 14 map to "news", "raiders" and "business". Any other id leaves
            // modeltype as the empty string.
            switch (objNewsData.getModelid()) {
                case 12:
                    modeltype = "news";
                    break;
                case 13:
                    modeltype = "raiders";
                    break;
                case 14:
                    modeltype = "business";
                    break;
            }
            intentNewsDetail = new Intent(FavoriteActivity.this, NewsDetailActivity.class);
            intentNewsDetail.putExtra("newsinfo", objNewsData);
            intentNewsDetail.putExtra("favorite", "favorite");
            intentNewsDetail.putExtra("modeltype", modeltype);
            startActivity(intentNewsDetail);
        }
    };

    PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {


        // The refresh gesture loads nothing and is ended at once; loads come only from the first
        // focus and from a type change.
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            listView.onRefreshComplete();
        }
    };


    @Override
    public void onClick(View v) {
        // Back closes the screen. The title opens the type popup anchored on itself, with the
        // current newstype passed in.
        switch (v.getId()) {
            case R.id.header_back: {
                finish();
                break;
            }
            case R.id.head_title:
                mypopupMenu.show(v, newstype);
                break;
        }
    }
}
