/*
 * Builds a three-page swipeable tab screen. Tapping a tab header or swiping moves the ViewPager,
 * whose page-change listener records the current page in index and colors that tab's label. A
 * refresh button starts a spin animation and asks the page at index to reload. The animation
 * restarts itself each time it ends while that page's loaddata flag stays true, so it keeps
 * turning until loading finishes. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, updates the city tab's label.
 */
package com.elsavia.xiaoya.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.ui.adapter.FirstViewAdapter;
import com.elsavia.xiaoya.util.AppSetting;

import java.util.ArrayList;

public class fragment_first extends Fragment {

	View root;

	private LinearLayout tab_countory;
	private LinearLayout tab_city;
	private LinearLayout tab_video;

	private TextView linner_country_text;
	private TextView linner_city_text;
	private TextView linner_video_text;

	public LinearLayout notify_view;
	public TextView notify_view_text;

	public ImageView news_list_header_refresh;
	protected Animation anim;

	// 列表项
	private FirstFragmentParent fragment_countory;
	private FirstFragmentParent fragment_city;
	private FirstFragmentParent fragment_video;

	protected AppSetting appSetting;

	/**
	 * Pages in tab order: position 0 country, 1 city, 2 video; the tab click listeners, index and
	 * the page-change switch all rely on this order.
	 */
	protected ArrayList<FirstFragmentParent> list = new ArrayList<FirstFragmentParent>();
	
	/**
	 * Position of the shown page; the refresh button and the animation listener read
	 * list.get(index), so it must stay within 0 to 2.
	 */
	public int index = 0;
	protected FirstViewAdapter viewAdapter;
	protected ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_first, null);

		appSetting = new AppSetting(getActivity());

		// tabs
		tab_countory = (LinearLayout) root.findViewById(R.id.tab_countory);
		tab_city = (LinearLayout) root.findViewById(R.id.tab_city);
		tab_video = (LinearLayout) root.findViewById(R.id.tab_video);

		tab_countory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		tab_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		tab_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});

		linner_country_text = (TextView) root
				.findViewById(R.id.linner_country_text);
		linner_city_text = (TextView) root.findViewById(R.id.linner_city_text);
		// The city label is filled from settings here, and later changes arrive through
		// broadcastReceiver.
		linner_city_text.setText(appSetting.getCityText());
		linner_video_text = (TextView) root.findViewById(R.id.linner_video_text);

		// 更新中间的提示按钮
		notify_view = (LinearLayout) root.findViewById(R.id.notify_view);
		notify_view_text = (TextView) root.findViewById(R.id.notify_view_text);

		// 刷新按钮
		news_list_header_refresh = (ImageView) root
				.findViewById(R.id.news_list_header_refresh);
		news_list_header_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the current page is still loading does nothing, so a second refresh
				// never starts over a running one.
				if (!list.get(index).loaddata) {
					news_list_header_refresh.startAnimation(anim);
					list.get(index).RefreshClick();
				}
			}
		});
		// The click listener above reads anim only when tapped, which is after this assignment has
		// run.
		anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.news_list_header_refresh);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarting on each end, instead of setting a repeat count, ties the spin to the
				// loading flag: a load lasting three animation cycles spins three times and stops
				// at the first end after loaddata turns false.
				if (list.get(index).loaddata) {
					anim.start();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// The pages are made once: a recreated view finds them again in the child fragment manager.
		if (list.isEmpty()) {
			fragment_countory = new CountryFragment(1, 1, 0);
			fragment_city = new CountryFragment(0, 0, 1);
			fragment_video = new VideoFragment(2);

			list.add(fragment_countory);
			list.add(fragment_city);
			list.add(fragment_video);
		}

		viewAdapter = new FirstViewAdapter(getChildFragmentManager(), list);
		viewPager = (ViewPager) root.findViewById(R.id.vPager);
		viewPager.setAdapter(viewAdapter);
		// With three pages, a limit of 2 keeps every page alive, so switching tabs does not
		// rebuild a page's view.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// All three labels are cleared first so that only the newly selected tab keeps the
				// selected color.
				resetTabBarImage();
				index = position;
				switch (position) {
				case 0:
					linner_country_text.setTextColor(getResources().getColor(R.color.first_tab_text_seleced));
					break;
				case 1:
					linner_city_text.setTextColor(getResources().getColor(R.color.first_tab_text_seleced));
					break;
				case 2:
					linner_video_text.setTextColor(getResources().getColor(R.color.first_tab_text_seleced));
					break;
				}
			}
		});
		viewPager.setCurrentItem(0);
		// index is set directly instead of being left to onPageSelected, so it matches the shown
		// page from the start.
		index = 0;

		IntentFilter intentFilter = new IntentFilter("com.elsavia.xiaoya.action.refresh.city");
		// One registration per created view; onDestroyView removes it, so a recreated view
		// registers again without doubling up.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		return root;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * 未在加载时开始刷新动画
	 */
	public void refreshData() {
		// Only starts the spin; unlike the refresh button, it does not call RefreshClick, and the
		// animation listener keeps it turning while loaddata is true.
		if (!list.get(index).loaddata) {
			news_list_header_refresh.startAnimation(anim);
		}
	}

	/**
	 * Hides each page that has been built; the null checks cover a call made before the pages
	 * exist.
	 */
	private void hideTabBarFragment(FragmentTransaction fragmentTransaction) {
		if (fragment_countory != null)
			fragmentTransaction.hide(fragment_countory);
		if (fragment_city != null)
			fragmentTransaction.hide(fragment_city);
		if (fragment_video != null)
			fragmentTransaction.hide(fragment_video);
	}

	/**
	 * 重置所有tab的文字颜色
	 */
	private void resetTabBarImage() {
		linner_country_text.setTextColor(getResources().getColor(R.color.first_tab_text));
		linner_city_text.setTextColor(getResources().getColor(R.color.first_tab_text));
		linner_video_text.setTextColor(getResources().getColor(R.color.first_tab_text));
	}

	/**
	 * The constructor writes its argument into the fragment's index field; onClick then reads that
	 * outer field at tap time.
	 */
	public class TabsClick implements View.OnClickListener {
		public TabsClick(int index) {
			fragment_first.this.index = index;
			Log.d("XIAOYA_LOG", "click:" + index);
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * 城市变更后刷新城市tab的文字
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The label is read again from AppSetting and the intent's extras are ignored, so a
			// sender only has to update settings before broadcasting.
			linner_city_text.setText(appSetting.getCityText());
		}
	};
}
