/*
 * Shows a paged news list for one page of a tabbed news screen, fetching JSON pages with Volley
 * and merging them into a pull-to-refresh list. Before each request, cursor ids are read from the
 * list's head (header pull or RefreshClick) or its tail (footer pull), and the down flag decides
 * whether new normal items are appended or inserted near the top. The first load runs 500 ms after
 * the view is created; pulls, RefreshClick and a city-change broadcast also call loadNewsList, and
 * the inherited loaddata flag keeps loads from overlapping. Each response is split into pinned and
 * normal items; pinned ones always go to the front, and one normal id is saved to settings.
 */
package com.elsavia.xiaoya.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elsavia.xiaoya.Constant;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.elsavia.xiaoya.ui.adapter.NewsAdapter;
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

public class CountryFragment extends FirstFragmentParent {

	protected static final String TAG = "REQUEST_URL";
	/**
	 * newstype 1 switches the controller to "newsv2" and picks which saved id the response
	 * updates; newapi above zero adds isnew=1 to the request.
	 */
	int newstype=0,newapi=0;
	String controller="news";

	protected PullToRefreshListView listView;
	protected NewsAdapter newsAdapter;
	protected Intent intentNewsDetail;
	protected NewsData objNewsData;
	protected List<NewsData> newsDataList;
	protected List<NewsData> lstNews = new ArrayList<NewsData>();
	protected List<NewsData> lstTopNews = new ArrayList<NewsData>();

	protected JSONArray jsonImage;
	protected ArrayList<String> lstImage;
	protected JSONObject objImage;
	protected JSONObject js;
	protected JSONArray data = new JSONArray();
	protected Timer timer;
    protected Animation anim;
	protected JsonObjectRequest jsonObjectRequest;
	protected RequestQueue requestQueue;
	protected HttpRequestService service;
	/**
	 * All cursors at zero ask for the first page. st and sn are set from the head of the list, and
	 * mt and mn from its tail.
	 */
	protected int b_st=0;
	protected int b_sn=0;
	protected int st=0;
	protected int mt=0;
	protected int sn=0;
	protected int mn=0;
	protected int pagesize=30;
	protected int catid;
	protected int datasize;
	protected int memberid=0;
	/**
	 * True means the next response's normal items are appended at the end; false means they are
	 * inserted after the leading pinned block. It starts true, so the first page is appended.
	 */
	protected boolean down=true;
	protected AppSetting appSetting;
	/**
	 * Ids of news already opened, loaded from settings and handed to the adapter; replaced with
	 * the updated list on each click.
	 */
	private List<String> readis ;
	private fragment_first parent_fragment;
	
	public CountryFragment()
    {

    }
    
    /**
     * The controller must be chosen here, before initData builds the service with it; index is the
     * inherited value that Selected compares with the parent's.
     */
    @SuppressLint("ValidFragment")
    public CountryFragment(int newstype,int newapi, int index)
    {
    	this.newstype=newstype;
    	this.newapi=newapi;
    	this.index=index;
    	if(newstype==1) controller="newsv2";
    }
    
	@Override
    public void RefreshClick()
    {
    	// loaddata starts true and is cleared by the response or error callback, or when no network
    	// lets a load start, so refreshes are ignored until a load finishes.
    	if(loaddata)
    		return;
    	
    	mt=0;
    	mn=0;
    	st=0;
    	sn=0;
    	if(newsAdapter.getCount()>0)
    	{
    		down=false;
    		// Example: for items [pinned 90, pinned 85, normal 70, …], st becomes 90 and sn
    		// becomes 70; if the first item is normal with id 70, st stays 0 and sn becomes 70.
    		objNewsData = (NewsData)newsAdapter.getItem(0);
    		if(objNewsData.IsTop==1)
    		{
    			st=objNewsData.NewsId;
    			for(int i=1;i<newsAdapter.getCount();i++)
    			{
    				objNewsData = (NewsData)newsAdapter.getItem(i);
    				if(objNewsData.IsTop<=0)
    				{
    					sn=objNewsData.NewsId;
    					break;
    				}
    			}
    		}
    		else
    			sn=objNewsData.NewsId;
    	}
		loadNewsList();
    	Log.d("XIAOYA_LOG","country");
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root=inflater.inflate(R.layout.fragment_country, null);
		// The parent must be a fragment_first, because the response handler writes to its
		// notify_view and notify_view_text.
		parent_fragment=(fragment_first)this.getParentFragment();
		newsDataList=new ArrayList<NewsData>();
		appSetting=new AppSetting(getActivity());
		// Read before initView, because the adapter is built with this list.
		readis=appSetting.getNewsObject("readNewsIds");
		
		initView(root);
		// initData runs second; it creates the request queue and service that loadNewsList needs.
		initData(root);
		
		IntentFilter filter= new IntentFilter("com.elsavia.xiaoya.action.refresh.city");
        getActivity().registerReceiver(broadcastReceiver, filter);
		
        // The timer thread only posts a message, so the load itself runs on the thread that
        // created handler.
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
	public void onDestroyView()
	{
		// Pairs with the registration in onCreateView; the queue made there stops with the view.
		getActivity().unregisterReceiver(broadcastReceiver);
		requestQueue.stop();
		super.onDestroyView();
	}
	
	private void initData(View root)
	{
		// The city id is sent as catid; memberid stays 0 when no user is logged in.
		catid=appSetting.getCity();
		User user = SessionManager.getInstance().getUser();
        if (user != null)
        {
        	memberid=user.getId();
        }
		requestQueue = Volley.newRequestQueue(getActivity());
		service = new HttpRequestService(controller, "list");
	}
	
	private void initView(View root)
	{
		listView = (PullToRefreshListView)root.findViewById(R.id.listView);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(onRefreshListener);
		newsAdapter=  new NewsAdapter(getActivity(), newsDataList, "news",readis);    
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The refreshable list puts a header row before the items, so a click position is one
			// more than the adapter index.
			objNewsData = (NewsData)newsAdapter.getItem(position-1);
			intentNewsDetail = new Intent(getActivity(), NewsDetailActivity.class);
			intentNewsDetail.putExtra("newsinfo", objNewsData);
			intentNewsDetail.putExtra("modeltype", "news");
			getActivity().startActivity(intentNewsDetail);
	        
			// The clicked id is stored as read, then the adapter redraws so its read state can
			// show.
			readis=appSetting.addNewsObject(readis,objNewsData.getNewsId()+"","readNewsIds");
			
	        newsAdapter.notifyDataSetChanged();
		}
	};
	
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// The one-shot timer is cancelled here, so this handler drives only the initial load. A
        	// page taken off its activity in the meantime loads nothing.
        	timer.cancel();
        	if(isAdded()) loadNewsList();
            super.handleMessage(msg);
        }
    };
	
    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
        	
        	if(loaddata) return;

        	mt=0;
        	mn=0;
        	st=0;
        	sn=0;
        	if(newsAdapter.getCount()>0)
        	{
        		// A header pull asks for newer items, using the same head cursors as RefreshClick,
        		// and also refreshes the parent when this page is the selected one.
        		if (refreshView.isHeaderShown()) {
        			down=false;
        			
        			if(Selected())  parent_fragment.refreshData();
        			
    				objNewsData = (NewsData)newsAdapter.getItem(0);
    				if(objNewsData.IsTop==1)
    				{
    					st=objNewsData.NewsId;
    	    			for(int i=1;i<newsAdapter.getCount();i++)
    	    			{
    	    				objNewsData = (NewsData)newsAdapter.getItem(i);
    	    				if(objNewsData.IsTop<=0)
    	    				{
    	    					sn=objNewsData.NewsId;
    	    					break;
    	    				}
    	    			}
    				}
    				else
    					sn=objNewsData.NewsId;
    			}else if (refreshView.isFooterShown()) {
    				down=true;
    				// A footer pull asks for older items from the last row: for example, a normal
    				// last item with id 12 sets mn=12, and a pinned last item sets mt.
    				objNewsData = (NewsData)newsAdapter.getItem(newsAdapter.getCount()-1);
    				if(objNewsData.IsTop==1)
    					mt=objNewsData.NewsId;
    				else
    					mn=objNewsData.NewsId;
    			}
            }
        	loadNewsList();
        }
    };
    
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { 
        	// After a city change, all cursors are cleared, a load still running for the old city is
        	// cancelled and the list is emptied, so the next response rebuilds it from scratch.
        	mt=0;
        	mn=0;
        	st=0;
        	sn=0;
        	
        	catid=appSetting.getCity();
        	if(jsonObjectRequest!=null) jsonObjectRequest.cancel();
        	newsDataList.clear();
        	newsAdapter.notifyDataSetChanged();
        	listView.setMode(Mode.BOTH);
        	loadNewsList();
        }
    };
    
    public void loadNewsList()
    {
    	loadNewsList(false);
    }
    
    public void loadNewsList(final boolean totop)
    {
    	// With no network nothing is sent; the refresh indicator ends and loaddata is cleared.
    	if(!CheckNetwork.available(getActivity()))
    	{
    		listView.onRefreshComplete();
    		loaddata=false;
    		return;
    	}
    	
    	// Set before sending, so a second trigger returns early until the response or error
    	// callback clears it.
    	loaddata=true;
    	listView.setRefreshing();
    	
    	// Cleared first, so parameters from the previous request never carry over.
    	service.clearParam();
		service.addParam("st", st);
		service.addParam("mt", mt);
		service.addParam("sn", sn);
        service.addParam("mn", mn);
        service.addParam("catid",catid);
        service.addParam("newstype",newstype);
        service.addParam("pagesize",Constant.PAGE_SIZE);
        if(newapi>0) service.addParam("isnew",1);
        
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null, 
    			new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                	// A response that arrives after the fragment has left its activity is dropped
                	// before it touches views or resources.
                	if(!isAdded()) return;
                	// Both lists are reused across responses, so they are emptied before parsing.
                	lstNews.clear();
        			lstTopNews.clear();
                    Log.d("XIAOYA_LOG",response.toString());
                    try {
						// If the state is not "success", no items are added, but the merge below
						// still runs with empty lists.
						if(response.getString("state").equals("success"))
						{
							data = response.getJSONArray("data");
							datasize=data.length();
							for (int i = 0; i < datasize; i++) {
								// Each item is parsed in its own try, so a malformed item is
								// logged and skipped while the rest still load.
								try {
									js = (JSONObject) data.get(i);
									// A fresh list for each item, so one item's image urls never
									// mix into another's.
									lstImage=new ArrayList<String>();
									jsonImage = js.getJSONArray("picurls");
									for (int j = 0; j < jsonImage.length(); j++) {
										objImage = jsonImage.getJSONObject(j);
										lstImage.add(objImage.getString("url"));
									}
									// Any is_top above zero counts as pinned.
									if(js.getInt("is_top")>0)
									{
										lstTopNews.add(new NewsData(js.getInt("read"),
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
			        							lstImage) );
									}
									else
									{
			        					lstNews.add(new NewsData(js.getInt("read"),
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
			        							lstImage) );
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
                    // st+sn is above zero only after a head refresh that found items, so the
                    // banner shows only then and hides itself after 2000 ms.
                    if(st+sn>0)
                    {
                    	parent_fragment.notify_view.setVisibility(View.VISIBLE);
                    	if(lstNews.size()==0) 
                    		parent_fragment.notify_view_text.setText(getResources().getString(R.string.toast_down_empty));
                    	else
                    		parent_fragment.notify_view_text.setText(getResources().getString(R.string.toast_down_list));
                    	
                    	new Handler().postDelayed(new Runnable() {
            	            public void run() {
                            	parent_fragment.notify_view.setVisibility(View.GONE);
            	            }
            	        }, 2000);
                    }else{
                    	parent_fragment.notify_view.setVisibility(View.GONE);
                    }
                    
					// Pinned items always go to index 0, whatever the direction.
					newsDataList.addAll(0, lstTopNews);
					
					if(down)
					{
						newsDataList.addAll(lstNews);
						// A page shorter than PAGE_SIZE (pinned items included) means there are no
						// older items, so footer pulls are turned off; a head refresh turns them
						// back on.
						if(data.length()<Constant.PAGE_SIZE) listView.setMode(Mode.PULL_FROM_START);
					}
					else
					{
						// Newer normal items go at the index getFirstTop returns, so they land
						// after the pinned block.
						newsDataList.addAll(newsAdapter.getFirstTop(), lstNews);
						listView.setMode(Mode.BOTH);
					}
					
					// The first normal id is saved after every head refresh, or on a down load
					// only while the saved id for this type is still 0, and only when normal items
					// came back. Example: the first city load with the saved city id at 0 saves
					// lstNews.get(0)'s id.
					if( ((down && ((newstype==1 && appSetting.getCountryNewsId()==0) || (newstype==0 && appSetting.getCityNewsId()==0) )) || !down) && lstNews.size()>0)
					{
						if(newstype==1)
						{
							Log.d("XIAOYA_LOG","综合---id:"+lstNews.get(0).getNewsId());
							appSetting.saveCountryNewsId(lstNews.get(0).getNewsId());
						}
						else
						{
							Log.d("XIAOYA_LOG","本地---id:"+lstNews.get(0).getNewsId());
							appSetting.saveCityNewsId(lstNews.get(0).getNewsId());
						}
					}
					
					loaddata=false;
					newsAdapter.notifyDataSetChanged();
					
					// Only the one-argument call can ask to scroll; loadNewsList() passes false.
					if(totop)
						listView.getRefreshableView().setSelectionAfterHeaderView();
					
					// Reset, so the next response starts from an empty array.
					data = new JSONArray();
                }
            }, 
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the list is left as it was; only the indicator and the flag are
                    // reset.
                    Log.d("XIAOYA_LOG", error.toString());
                    listView.onRefreshComplete();
                    loaddata=false;
                }
            });
        requestQueue.add(jsonObjectRequest);
    }
}
