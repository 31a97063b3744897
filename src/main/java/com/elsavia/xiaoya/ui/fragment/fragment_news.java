/*
 * Shows a city's news as a pull-to-refresh list that pages through rows by id cursors. A timer
 * fires 500 ms after the view is built and, through the handler, starts the first load. Later
 * loads come from a pull at either end, a tap on the refresh icon, a city-change broadcast or a
 * choice in the news-type menu. Each of these sets the shared cursors st, mt, sn and mn from the
 * rows on screen, then loadNewsList sends them with the city and type and merges the reply into
 * newsDataList, with pinned rows in front. The loaddata flag marks a load in flight: it blocks new
 * pulls and taps and keeps the refresh icon spinning.
 */
package com.elsavia.xiaoya.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.elsavia.xiaoya.entities.NewsType;
import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.elsavia.xiaoya.ui.adapter.NewsAdapter;
import com.elsavia.xiaoya.ui.widget.MypopupMenu;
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

public class fragment_news extends Fragment {
    /**
     * 调试
     */
    protected final static String TAG = "REQUEST_URL";
    /**
     * 请求数据需要的参数
     */
    protected int catid, memberid;
    protected int b_st = 0;
    protected int b_sn = 0;
    /**
     * Cursors sent with each request. st and sn hold the ids of the first pinned and first
     * unpinned row for a load from the top; mt or mn holds the id of the last row for a load from
     * the bottom. Zero means unset, and all four at zero asks for a first page.
     */
    protected int st = 0;
    protected int mt = 0;
    protected int sn = 0;
    protected int mn = 0;
    protected int pagesize = 30;
    protected int datasize;
    /**
     * Starts true, so pulls and header taps are ignored until the first load has ended.
     */
    protected boolean loaddata = true;
    /**
     * True appends the reply's unpinned rows after the list; false inserts them above the older
     * unpinned rows. Nothing resets it on a city or type change, so it keeps the value from the
     * last pull or tap.
     */
    protected boolean down = true;
    protected JSONArray jsonImage;
    /**
     * 工具对象
     */
    protected AppSetting appSetting;
    protected Animation anim;
    protected HttpRequestService service;
    protected Intent intentNewsDetail;
    /**
     * 控件元素
     */
    protected TextView news_list_header;
    protected ImageView news_list_header_refresh;
    protected PullToRefreshListView listView;
    protected LinearLayout lodding;
    private LinearLayout notify_view;
    private TextView notify_view_text;
    /**
     * 数据对象
     */
    protected List<NewsData> newsDataList;
    /**
     * Rebuilt from each reply: rows with is_top above zero go to lstTopNews, the others to
     * lstNews.
     */
    protected List<NewsData> lstNews = new ArrayList<NewsData>();
    protected List<NewsData> lstTopNews = new ArrayList<NewsData>();
    protected NewsAdapter newsAdapter;
    protected NewsData objNewsData;
    protected JSONObject js, objImage;
    /**
     * Holds the reply's rows only during onResponse, which ends by resetting it to an empty array.
     * A reply whose state is not success therefore leaves its length at zero.
     */
    protected JSONArray data = new JSONArray();
    protected ArrayList<String> lstImage;
    protected RequestQueue requestQueue;
    protected JsonObjectRequest jsonObjectRequest;
    protected Timer timer;
    /**
     * Ids of read news that AppSetting keeps under "readNewsIds"; the adapter receives the list
     * held here when it is built.
     */
    private List<String> readis;

    /**
     * The handler is created with the fragment, so its messages run on that thread's looper, where
     * the views may be touched; the timer thread only sends the message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            //显示与执行
            timer.cancel();
            // A fragment taken off its activity in the meantime loads nothing.
            if (isAdded()) loadNewsList(); //添加列表数据

            super.handleMessage(msg);
        }

    };


    /**
     * 点击刷新新闻列表
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A header tap works like a pull from the top. The cursors are cleared, then st gets
            // the id of a pinned first row and sn the id of the first unpinned row. With rows
            // [pinned 120, 95, 80], st=120 and sn=95; with [95, 80], st=0 and sn=95. An empty list
            // leaves all four at zero, which asks for a first page. A tap while a load runs is
            // ignored.
            if (loaddata) return;
            st = mt = sn = mn = 0;
            if (newsAdapter.getCount() > 0) {
                down = false;
                news_list_header_refresh.startAnimation(anim);
                objNewsData = (NewsData) newsAdapter.getItem(0);
                if (objNewsData.IsTop == 1) {
                    st = objNewsData.NewsId;
                    for (int i = 1; i < newsAdapter.getCount(); i++) {
                        objNewsData = (NewsData) newsAdapter.getItem(i);
                        if (objNewsData.IsTop <= 0) {
                            sn = objNewsData.NewsId;
                            break;
                        }
                    }
                } else {
                    sn = objNewsData.NewsId;
                }
            }
            loadNewsList(true);
        }
    };

    /**
     * 点击列表，打开新闻详情
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list view puts its refresh header at position 0, so the adapter row is position
            // - 1.
            objNewsData = (NewsData) newsAdapter.getItem(position - 1);
            intentNewsDetail = new Intent(getActivity(), NewsDetailActivity.class);
            intentNewsDetail.putExtra("newsinfo", objNewsData);
            intentNewsDetail.putExtra("modeltype", "news");
            getActivity().startActivity(intentNewsDetail);

            //本地保存已读新闻ID，刷新显示效果
            readis = appSetting.addNewsObject(readis, objNewsData.getNewsId() + "", "readNewsIds");
            newsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 刷新列表
     */
    PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            //防止多次请求
            if (loaddata) return;
            st = mt = sn = mn = 0;
            if (newsAdapter.getCount() > 0) {
                // A pull from the top sets the cursors the same way a tap on the refresh icon
                // does.
                if (refreshView.isHeaderShown()) {
                    //刷新开始
                    down = false;
                    news_list_header_refresh.startAnimation(anim);
                    objNewsData = (NewsData) newsAdapter.getItem(0);
                    if (objNewsData.IsTop == 1) {
                        st = objNewsData.NewsId;
                        for (int i = 1; i < newsAdapter.getCount(); i++) {
                            objNewsData = (NewsData) newsAdapter.getItem(i);
                            if (objNewsData.IsTop <= 0) {
                                sn = objNewsData.NewsId;
                                break;
                            }
                        }
                    } else {
                        sn = objNewsData.NewsId;
                    }
                } else if (refreshView.isFooterShown()) {
                    //刷新结束
                    down = true;
                    objNewsData = (NewsData) newsAdapter.getItem(newsAdapter.getCount() - 1);
                    if (objNewsData.IsTop == 1) {
                        mt = objNewsData.NewsId;
                    } else {
                        mn = objNewsData.NewsId;
                    }
                }

            }
            // Unlike a header tap, this load does not scroll the list back to the top.
            loadNewsList();
        }
    };

    /**
     * 切换城市
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cursors are reset, a load still running for the old city is cancelled and the
            // list is cleared, so the new city's data starts from a first page.
            st = mt = sn = mn = 0;
            catid = appSetting.getCity();
            if (jsonObjectRequest != null) jsonObjectRequest.cancel();
            newsDataList.clear();
            newsAdapter.notifyDataSetChanged();
            // Pulling from the end is allowed again, since a short page may have turned it off.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            loadNewsList();
            news_list_header.setText(appSetting.getCityText());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, null);
        // The list, appSetting and readis must exist before initView, because the adapter built
        // there wraps them.
        newsDataList = new ArrayList<NewsData>();

        appSetting = new AppSetting(getActivity());
        readis = appSetting.getNewsObject("readNewsIds");
        notify_view = (LinearLayout) view.findViewById(R.id.notify_view);
        notify_view_text = (TextView) view.findViewById(R.id.notify_view_text);

        // initView runs first because initData writes the city name into news_list_header.
        this.initView(view);
        this.initData(view);

        //注册刷新新闻列表的广播
        IntentFilter intentFilter = new IntentFilter("com.elsavia.xiaoya.action.refresh.city");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        // groups is filled in initData, so this must follow it. Choosing the current type again
        // does nothing; a different type cancels a load still running, clears the list and
        // reloads from zero cursors.
        mypopupMenu = new MypopupMenu(getActivity(), groups, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("XIAOYA_LOG", ((NewsType) v.getTag()).getText());
                int news_type = ((NewsType) v.getTag()).getId();
                if (SessionManager.getInstance().newstype != news_type) {
                    SessionManager.getInstance().newstype = news_type;
                    st = sn = mt = mn = 0;
                    if (jsonObjectRequest != null) jsonObjectRequest.cancel();
                    newsDataList.clear();
                    newsAdapter.notifyDataSetChanged();
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    loadNewsList(true);
                }
                Log.d("XIAOYA_LOG", "newstype:" + news_type);
                mypopupMenu.dismiss();
            }
        });


        //延迟加载新闻列表
        timer = new Timer();
        // The first load waits 500 ms after the view is created; the task only hands off to the
        // handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 需要做的事:发送消息
                handler.sendMessage(new Message());
            }
        }, 500);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; the queue made in initData stops with the
        // view.
        getActivity().unregisterReceiver(broadcastReceiver);
        requestQueue.stop();
        super.onDestroyView();
    }

    private void initData(View view) {

        catid = appSetting.getCity();
        User user = SessionManager.getInstance().getUser();
        if (user != null) {
            memberid = user.getId();
        }

        //界面头部城市
        news_list_header.setText(appSetting.getCityText());

        // Each view gets its own Volley queue, which onDestroyView stops.
        requestQueue = Volley.newRequestQueue(getActivity());
        service = new HttpRequestService("news", "list");

        //添加下拉菜单元素
        groups = new ArrayList<NewsType>();
        groups.add(new NewsType(1, "综合推荐"));
        groups.add(new NewsType(0, "只看本地"));


    }

    private void initView(View view) {
        //界面头部城市
        news_list_header = (TextView) view.findViewById(R.id.news_list_header);

        //新闻列表
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        news_list_header_refresh = (ImageView) view.findViewById(R.id.news_list_header_refresh);

        // BOTH allows pulls at either end until a reply shorter than a page switches it to
        // PULL_FROM_START.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);

        //点击列表
        newsAdapter = new NewsAdapter(getActivity(), newsDataList, "news", readis);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(itemClickListener);

        //新闻刷新动画效果
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.news_list_header_refresh);
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator(interpolator);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting while loaddata is set keeps the icon spinning; the first pass that
                // ends after the load has ended stops it.
                if (loaddata) anim.start();
            }
        });

        news_list_header_refresh.setOnClickListener(clickListener);

        //下拉菜单
        news_list_header.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The menu receives the type currently chosen in SessionManager.
                mypopupMenu.show(v, SessionManager.getInstance().newstype);
            }

        });

    }

    private MypopupMenu mypopupMenu;
    private List<NewsType> groups;


    /**
     * 请求服务器新闻数据列表
     */
    public void loadNewsList() {
        loadNewsList(false);
    }


    /**
     * 请求服务器新闻数据列表
     */
    public void loadNewsList(final boolean totop) {

        // Without a network nothing is requested; the refresh indicator ends and loaddata is
        // cleared.
        if (!CheckNetwork.available(getActivity())) {
            listView.onRefreshComplete();
            loaddata = false;
        } else {
            // loaddata is raised before the request, so onRefresh and header taps are ignored
            // until the response or error handler clears it.
            loaddata = true;
            listView.setRefreshing();

            // Parameters are cleared so that none from the previous request are carried over.
            service.clearParam();
            service.addParam("st", st);
            service.addParam("mt", mt);
            service.addParam("sn", sn);
            service.addParam("mn", mn);
            service.addParam("catid", catid);
            service.addParam("newstype", SessionManager.getInstance().newstype);
            service.addParam("pagesize", Constant.PAGE_SIZE);

            // GET request with no body, sent to the URL the service builds from the parameters
            // above.
            jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A reply that arrives after the fragment has left its activity is
                            // dropped before any view is touched.
                            if (!isAdded()) return;

                            //清除列表数据
                            lstNews.clear();
                            lstTopNews.clear();
                            Log.d("XIAOYA_LOG", response.toString());
                            try {
                                // A state other than success leaves both lists empty. A missing
                                // state or data field goes to the outer catch, with the same
                                // result.
                                if (response.getString("state").equals("success")) {
                                    data = response.getJSONArray("data");
                                    datasize = data.length();
                                    for (int i = 0; i < datasize; i++) {
                                        // A row missing any of these fields is logged and skipped;
                                        // the other rows are still kept.
                                        try {
                                            js = (JSONObject) data.get(i);
                                            // Each row gets its own new image list, filled from
                                            // the url of every picurls entry.
                                            lstImage = new ArrayList<String>();
                                            jsonImage = js.getJSONArray("picurls");
                                            for (int j = 0; j < jsonImage.length(); j++) {
                                                objImage = jsonImage.getJSONObject(j);
                                                lstImage.add(objImage.getString("url"));
                                            }

                                            // Any is_top above zero counts as pinned here, while
                                            // the tap and refresh handlers test IsTop == 1.
                                            if (js.getInt("is_top") > 0) {
                                                lstTopNews.add(new NewsData(0, 0, js.getInt("id"), js.getString("title"), js.getString("copyfrom_text"), js.getString("updatetime"), js.getInt("is_top"), js.getInt("is_spread"), js.getInt("catid"), js.getInt("allow_comment"), js.getInt("old_catid"), js.getInt("old_id"), js.getString("copyfrom_url"), lstImage));
                                            } else {
                                                lstNews.add(new NewsData(0, 0, js.getInt("id"), js.getString("title"), js.getString("copyfrom_text"), js.getString("updatetime"), js.getInt("is_top"), js.getInt("is_spread"), js.getInt("catid"), js.getInt("allow_comment"), js.getInt("old_catid"), js.getInt("old_id"), js.getString("copyfrom_url"), lstImage));
                                            }
                                        } catch (JSONException e) {
                                            Log.d("XIAOYA_LOG", e.toString());
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d("XIAOYA_LOG", e.toString());
                            }

                            //更新刷新状态
                            listView.onRefreshComplete();

                            // Only a load from the top with existing rows sets st or sn. Example:
                            // sn=95 shows the banner, with the empty-list text if no unpinned rows
                            // came back. A bottom load or a first page hides it.
                            if (st + sn > 0) {
                                notify_view.setVisibility(View.VISIBLE);
                                if (lstNews.size() == 0) {
                                    notify_view_text.setText(getResources().getString(R.string.toast_down_empty));
                                } else {
                                    notify_view_text.setText(getResources().getString(R.string.toast_down_list));
                                }
                                // The banner is hidden again after 2000 ms.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notify_view.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else {
                                notify_view.setVisibility(View.GONE);
                            }


                            // Pinned rows from every reply go to the very front, for bottom loads
                            // as well.
                            newsDataList.addAll(0, lstTopNews);
                            if (down) {
                                newsDataList.addAll(lstNews);
                                // data.length() counts every row of the reply, including pinned
                                // and skipped ones. A reply with fewer rows than
                                // Constant.PAGE_SIZE, or a failed reply, turns off pulling from
                                // the end.
                                if (data.length() < Constant.PAGE_SIZE) {
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            } else {
                                // New unpinned rows are inserted at the index
                                // newsAdapter.getFirstTop() returns, and pulling from both ends is
                                // allowed again.
                                newsDataList.addAll(newsAdapter.getFirstTop(), lstNews);
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            //重设数据
                            loaddata = false;
                            newsAdapter.notifyDataSetChanged();
                            if (totop) {
                                // Set by a header tap or a type change, this scrolls to the first
                                // row after the list's header.
                                listView.getRefreshableView().setSelectionAfterHeaderView();
                            }
                            // Each reply starts from an empty array.
                            data = new JSONArray();
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Log.d("XIAOYA_LOG", arg0.toString());
                    listView.onRefreshComplete();
                    // On an error the list and cursors are left as they were; only the indicator
                    // ends and the flag is cleared, so the user can pull again.
                    loaddata = false;
                }
            });

            // Volley delivers the response and error callbacks on the main thread, where they
            // update the views.
            requestQueue.add(jsonObjectRequest);
        }
    }

}
