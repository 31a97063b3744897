/*
 * Shows the signed-in member's own comments as a paged list, filtered by a type chosen from a
 * popup on the title. loadComment builds a GET request from the shared cursors max_id, tableid and
 * newstype. It parses each returned row into an OwnComment and appends the page to lstComment,
 * which the adapter displays. The first load starts when the window first gains focus; later pages
 * come from pulling the footer, which moves max_id to the last shown comment's id. Choosing a
 * different type clears the list and both cursors before loading again, and tapping a row opens
 * NewsDetailActivity for that comment's article.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.entities.NewsType;
import com.elsavia.xiaoya.entities.OwnComment;
import com.elsavia.xiaoya.ui.adapter.OwnCommentAdapter;
import com.elsavia.xiaoya.ui.widget.MypopupMenu;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论列表
 */
public class OwncommentActivity extends Activity implements View.OnClickListener {

    /**
     * Everything loaded so far, in arrival order; it is handed to the adapter, so new rows reach
     * the screen only after a page is appended and notifyDataSetChanged runs.
     */
    protected List<OwnComment> lstComment = new ArrayList<OwnComment>();
    /**
     * Rows parsed from the latest response only; each response starts it as a fresh list.
     */
    protected List<OwnComment> list_tmp = new ArrayList<OwnComment>();

    protected PullToRefreshListView pullToRefreshListView;

    protected OwnCommentAdapter adapter;
    protected RequestQueue requestQueue;
    protected HttpRequestService service;
    protected JsonObjectRequest jsonObjectRequest;

    protected ImageView header_back;
    protected TextView head_title;
    protected MypopupMenu mypopupMenu;
    /**
     * True while a request is in flight; onRefresh ignores pulls until the response or error
     * handler clears it, so the same page is not asked for twice.
     */
    protected boolean loaddata;

    protected TextView comment_empty;

    /**
     * Stays true until the first focus gain has started the first load.
     */
    protected boolean unload = true;

    /**
     * Paging cursor sent as max_id: the id of the last comment shown, with 0 asking for the first
     * page.
     */
    protected int max_id = 0;
    /**
     * Filter id from the popup, 0 to 3, sent as newstype; it starts at 0, the "all" entry.
     */
    protected int newstype;
    /**
     * Taken from each successful response and sent back unchanged on the next request; reset to 0
     * when the type changes.
     */
    protected int tableid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owncomment);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        header_back = (ImageView) findViewById(R.id.header_back);
        head_title = (TextView) findViewById(R.id.head_title);

        comment_empty = (TextView) findViewById(R.id.comment_empty);

        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        head_title.setOnClickListener(this);
        header_back.setOnClickListener(this);
        adapter = new OwnCommentAdapter(this, lstComment);
        pullToRefreshListView.setAdapter(adapter);
        // Each popup entry pairs a filter id with its label; the id is what goes out as newstype.
        List<NewsType> groups = new ArrayList<NewsType>();
        groups.add(new NewsType(0, getResources().getString(R.string.header_comment_all)));
        groups.add(new NewsType(1, getResources().getString(R.string.header_comment_news)));
        groups.add(new NewsType(2, getResources().getString(R.string.header_comment_raiders)));
        groups.add(new NewsType(3, getResources().getString(R.string.header_comment_business)));
        mypopupMenu = new MypopupMenu(this, groups, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                head_title.setText(((NewsType) v.getTag()).getText());
                int news_type = ((NewsType) v.getTag()).getId();
                // Picking the type already shown only closes the popup; a new type clears the rows
                // and both cursors so the request starts from the first page of that type.
                if (newstype != news_type) {
                    newstype = news_type;
                    lstComment.clear();
                    max_id = 0;
                    tableid = 0;
                    loadComment();
                }
                mypopupMenu.dismiss();
            }
        });
        service = new HttpRequestService("comment", "ownlist");
        requestQueue = RequestFactory.queue;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first request waits for the window to be shown; unload then makes later focus gains,
        // such as coming back from the detail screen, leave the list alone.
        if (hasFocus && unload) {
            loadComment();
            unload = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.head_title:
                mypopupMenu.show(v, newstype);
                break;
        }
    }

    /**
     * Requests one page for the current type after max_id. Without network nothing is requested:
     * a pull is ended, and loaddata is unchanged.
     */
    private void loadComment() {
        if (CheckNetwork.available(this)) {
            // Raised before the request is queued so a pull arriving in the meantime is ignored.
            loaddata = true;
            pullToRefreshListView.setRefreshing();
            // Parameters are cleared first so only these five go out: the two cursors, the
            // signed-in member's id, the type filter and the page size.
            service.clearParam();
            service.addParam("max_id", max_id);
            service.addParam("memberid", SessionManager.getInstance().getUser().getId());
            service.addParam("tableid", tableid);
            service.addParam("newstype", newstype);
            service.addParam("pagesize", Constant.PAGE_SIZE);
            jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("XIAOYA_LOG", response.toString()); //返回数据
                    list_tmp = new ArrayList<>();
                    try {
                        // A state other than success leaves list_tmp empty, which below turns off
                        // further pulls and, with nothing loaded yet, shows the empty message.
                        if (response.getString("state").equals("success")) {
                            // Stored before the rows are read, so the new tableid is kept even if
                            // parsing the list then fails.
                            tableid = response.getJSONObject("data").getInt("tableid");
                            JSONArray data = response.getJSONObject("data").getJSONArray("list");
                            int datasize = data.length();
                            for (int i = 0; i < datasize; i++) {
                                // Each row is parsed on its own: a row missing any field is logged
                                // and skipped while the rest of the page is kept. Fields the list
                                // does not return are filled with 0, empty strings or null.
                                try {
                                    JSONObject js = data.getJSONObject(i);
                                    list_tmp.add(new OwnComment(
                                            js.getInt("id"),
                                            js.getInt("userid"),
                                            js.getString("username"),
                                            js.getString("content"),
                                            js.getInt("support"),
                                            js.getInt("opposition"),
                                            0,
                                            0,
                                            "",
                                            js.getInt("lvl"),
                                            js.getString("avg_coin"),
                                            null,
                                            js.getString("creat_at"),
                                            "",
                                            "",
                                            js.getInt("issupport"),
                                            js.getInt("tableid"),
                                            0,
                                            js.getInt("allow_comment"),
                                            js.getInt("catid"),
                                            js.getString("copyfrom_url"),
                                            js.getInt("modelid"),
                                            js.getInt("newsid"),
                                            js.getString("title")
                                    ));
                                } catch (JSONException e) {
                                    Log.d("XIAOYA_LOG", e.toString());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("XIAOYA_LOG", e.toString());
                    }
                    // Reached on every response, successful or not, so the indicator always stops.
                    pullToRefreshListView.onRefreshComplete();
                    // A page shorter than Constant.PAGE_SIZE, an empty one included, is taken as
                    // the last, and pulling is switched off.
                    if (list_tmp.size() < Constant.PAGE_SIZE) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    lstComment.addAll(list_tmp);
                    // The empty message replaces the list only when nothing has been loaded at
                    // all; a short later page leaves the rows already shown in place.
                    if (lstComment.size() > 0) {
                        comment_empty.setVisibility(View.GONE);
                        pullToRefreshListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }else{
                        comment_empty.setVisibility(View.VISIBLE);
                        pullToRefreshListView.setVisibility(View.GONE);
                    }
                    loaddata = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Log.d("XIAOYA_LOG", arg0.toString());
                    // Stops the refresh indicator and lets the next pull ask again; the list and
                    // the cursor are left unchanged.
                    pullToRefreshListView.onRefreshComplete();
                    loaddata = false;
                }
            });
            requestQueue.add(jsonObjectRequest);
        } else {
            pullToRefreshListView.onRefreshComplete();
        }
    }


    /**
     * 滑动刷新监听
     */
    PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Only a pull from the footer loads more. The cursor comes from the last row the
            // adapter holds; an empty list asks from the start again.
            if (!loaddata && refreshView.isFooterShown()) {
                if (adapter.getCount() > 0) {
                    OwnComment objComment = (OwnComment) adapter.getItem(adapter.getCount() - 1);
                    max_id = objComment.getId();
                }
                loadComment();
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count the list view's header row, so position 1 is lstComment index 0.
            OwnComment selectComment = lstComment.get(position - 1);
            Log.d("XIAOYA_LOG", selectComment.getTitle());
            String modeltype = "";
            // The model id picks the detail screen's section: 12 gives news, 13 raiders, 14
            // business, and any other id leaves modeltype empty.
            switch (selectComment.getModelid()) {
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
            // Only category, article id and the comment-allowed flag are copied into the NewsData
            // passed on.
            NewsData newsData = new NewsData();
            newsData.setCatId(selectComment.getCatid());
            newsData.setNewsId(selectComment.getNewsid());
            newsData.setAllowComment(selectComment.getAllow_comment());

            Intent detail = new Intent(OwncommentActivity.this, NewsDetailActivity.class);
            detail.putExtra("favorite", "favorite");
            detail.putExtra("newsinfo", newsData);
            detail.putExtra("modeltype", modeltype);
            startActivity(detail);
        }
    };
}
