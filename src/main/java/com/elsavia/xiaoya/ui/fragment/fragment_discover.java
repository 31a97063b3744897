/*
 * Shows the discovery categories for the current city beneath a search box. A submitted query and
 * a category tap both open RaidersActivity, carrying "keyword" or "fromCategory". The adapter and
 * onItemClick share the static DiscoverCategory.list. loadCategory hands the city and the adapter
 * to DiscoverCategory.loadCategory on a city-change broadcast, or when connectivity changes while
 * a network is available.
 */
package com.elsavia.xiaoya.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.ui.activity.RaidersActivity;
import com.elsavia.xiaoya.ui.adapter.CategoryAdapter;
import com.elsavia.xiaoya.ui.adapter.DiscoverCategory;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.CheckNetwork;

import org.json.JSONObject;

public class fragment_discover extends Fragment {
	protected ListView listview;
	protected CategoryAdapter adapter;
	protected AppSetting appSetting;
	protected Category category;
	Intent intent;
	SearchView search;
	protected JSONObject object;
	
	/**
	 * Connectivity broadcasts also arrive when a network drops, and the availability check keeps
	 * those from reloading.
	 */
	BroadcastReceiver broadcastReceiverNetwork = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (CheckNetwork.available(getActivity())) {
				loadCategory();
			}
		}
	};
    
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadCategory();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover, container, false);
		listview = (ListView) view.findViewById(R.id.listview);
		
		// The search layout is inflated without a parent and added as the list header, so it
		// scrolls with the list and takes position 0.
		View searchView = inflater.inflate(R.layout.search, null);
        search = (SearchView)searchView.findViewById(R.id.search);
        search.setQueryHint("搜索攻略");
        // The platform's search plate is found by its resource name. If the lookup finds nothing,
        // the default background stays.
        int searchPlateId=search.getContext().getResources().getIdentifier("android:id/search_plate", null, null); 
        View searchPlateView=searchView.findViewById(searchPlateId); 
        if(searchPlateView!=null){ 
            searchPlateView.setBackgroundResource(R.drawable.search_text_noboder);
        }
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				Intent newintent = new Intent(getActivity(), RaidersActivity.class);
				newintent.putExtra("keyword", query);
				startActivity(newintent);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
        
		listview.addHeaderView(searchView);
		
		// appSetting is created before the receivers are registered below, because loadCategory
		// reads the city from it.
		appSetting = new AppSetting(getActivity());
		
		// The adapter wraps the same static list that onItemClick indexes.
		adapter = new CategoryAdapter(getActivity(), DiscoverCategory.list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(itemClickListener);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change hides the soft keyboard opened from the search box.
				InputMethodManager m = (InputMethodManager) search.getContext()
				           .getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(search.getWindowToken(), 0); 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
        
        //广播监听
        IntentFilter filter = new IntentFilter("com.elsavia.xiaoya.action.refresh.city");
 		// Both receivers are registered each time the view is created. A city-change broadcast
 		// reloads without any network check.
 		getActivity().registerReceiver(broadcastReceiver, filter);
 		
 		IntentFilter filterNetwork = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
 		getActivity().registerReceiver(broadcastReceiverNetwork, filterNetwork);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registrations in onCreateView.
		getActivity().unregisterReceiver(broadcastReceiver);
		getActivity().unregisterReceiver(broadcastReceiverNetwork);
		super.onDestroyView();
	}
	
	private void loadCategory(){
		boolean havetop = false;
		DiscoverCategory.loadCategory(getActivity(), appSetting.getCity(), adapter, havetop);
	}
	
	/**
	 * ListView Item点点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// One is subtracted for the search header row. Rows the adapter reports as disabled
			// open nothing.
			if(adapter.isEnabled(position - 1)){
				category = DiscoverCategory.list.get(position - 1);
				intent = new Intent(getActivity(), RaidersActivity.class);
				intent.putExtra("fromCategory", category);
				getActivity().startActivity(intent);
			}
		}
	};
}
