/*
 * Shows the business categories for the current city under a search box, and sends each tap or
 * search to another screen. The adapter and onItemClick both read the static BuinessCategory.list.
 * loadCategory passes the city and the adapter to BuinessCategory.loadCategory when a city-change
 * broadcast arrives, or when connectivity changes while a network is available. A submitted query
 * opens BusinessActivity, with the query under "keyword".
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
import com.elsavia.xiaoya.ui.activity.BusinessActivity;
import com.elsavia.xiaoya.ui.activity.CategoryActivity;
import com.elsavia.xiaoya.ui.activity.WebActivity;
import com.elsavia.xiaoya.ui.adapter.BuinessCategory;
import com.elsavia.xiaoya.ui.adapter.CategoryAdapter;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.CheckNetwork;

import org.json.JSONObject;

public class fragment_business extends Fragment {
	protected ListView listView;
    protected CategoryAdapter adapter;
	protected AppSetting appSetting;
	protected Category category;
	Intent intent;
	protected JSONObject object;
	protected SearchView search;
	
	/**
	 * Connectivity broadcasts also fire when a network drops, and the availability check keeps
	 * those from starting a load.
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
		View view = inflater.inflate(R.layout.fragment_business, container, false);
		listView = (ListView)view.findViewById(R.id.listview);
		
		appSetting = new AppSetting(getActivity());
		
        // The adapter is built over the same static list that onItemClick indexes, so rows and
        // list entries line up.
        adapter = new CategoryAdapter(getActivity(), BuinessCategory.list);
        
        // The search layout is inflated without a parent and added as the list header, so it
        // scrolls with the list and takes position 0.
        View searchView = inflater.inflate(R.layout.search, null);
        search = (SearchView)searchView.findViewById(R.id.search);
        search.setQueryHint("搜索商家");
        // The platform's search plate is looked up by its resource name. If no such view is found,
        // searchPlateView is null and the default background stays.
        int searchPlateId=search.getContext().getResources().getIdentifier("android:id/search_plate", null, null); 
        View searchPlateView=searchView.findViewById(searchPlateId); 
        if(searchPlateView!=null){ 
            searchPlateView.setBackgroundResource(R.drawable.search_text_noboder);
        }
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				Intent newintent = new Intent(getActivity(), BusinessActivity.class);
				newintent.putExtra("keyword", query);
				startActivity(newintent);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
        
		listView.addHeaderView(searchView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including returning to idle, hides the soft keyboard
				// opened from the search box.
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
 		// A city-change broadcast reloads categories. A connectivity change reloads only when a
 		// network is available. Both are registered each time the view is created and
 		// unregistered when it is destroyed.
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
		BuinessCategory.loadCategory(getActivity(), appSetting.getCity(), adapter, havetop);
	}
	
	/**
	 * ListView Item点点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// One is subtracted for the search header at position 0, so the first category row
			// maps to list index 0.
			category = BuinessCategory.list.get(position - 1);
			// A category with child == 1 opens CategoryActivity. Otherwise catid 1013 opens
			// WebActivity and every other catid opens BusinessActivity; for example, child 0 with
			// catid 1013 goes to WebActivity.
			if(category.getChild() == 1){
				intent = new Intent(getActivity(), CategoryActivity.class);
			}else{
				if(category.getCatid() == 1013){
					intent = new Intent(getActivity(), WebActivity.class);
				}else{
					intent = new Intent(getActivity(), BusinessActivity.class);
				}
			}
			// Whichever screen is chosen, the category is passed under "fromCategory".
			intent.putExtra("fromCategory", category);
			getActivity().startActivity(intent);
		}
	};
}
