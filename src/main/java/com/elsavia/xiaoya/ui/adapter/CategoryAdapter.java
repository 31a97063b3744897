/*
 * Shows Category entries as two kinds of row. A catid other than 0 gets an image-and-name row, and
 * a catid of 0 gets a plain, unclickable row, such as the divider that DiscoverCategory inserts.
 * Images load through Volley's ImageLoader with the shared queue and bitmap cache. The caller's
 * list is held directly.
 */
package com.elsavia.xiaoya.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.util.volley.BitmapCache;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.List;

public class CategoryAdapter  extends BaseAdapter{
	LayoutInflater inflater;
	ViewHolder viewHolder;
	List<Category> list;
	ImageLoader imageLoader;
	Category category;
	//布局的类型
	private final int TYPE_1 = 0;
	/**
	 * TYPE_1 (0) and TYPE_2 (1) must stay in 0..getViewTypeCount()-1, which is 0..1, as ListView
	 * requires.
	 */
	private final int TYPE_2 = 1;
	private int type;
	public CategoryAdapter(Context context, List<Category> list){

		inflater=LayoutInflater.from(context);
		this.list=list;
		imageLoader= new ImageLoader(RequestFactory.queue,BitmapCache.getInstance());
	}
	@Override
	public boolean isEnabled(int position) {
		// Rows with catid 0 are disabled, so they ignore clicks and cannot be selected.
		return ((Category) getItem(position)).getCatid()==0 ? false:super.isEnabled(position);
	}
	@Override
	public int getItemViewType(int position) {

		// ListView only hands back a convertView of the same type, so getView can trust that a
		// recycled holder matches its layout.
		return ((Category) getItem(position)).getCatid()==0 ? TYPE_2 : TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		type = this.getItemViewType(position);
		if (convertView==null){
			viewHolder=new ViewHolder();
			if (type==TYPE_1) {
				convertView = inflater.inflate(R.layout.item_article, null);
				viewHolder.imageView=(NetworkImageView)convertView.findViewById(R.id.item_article_image);
			} else{
				// The empty layout has no image, so imageView stays null in these holders; the
				// TYPE_1 check below keeps it from being used.
				convertView = inflater.inflate(R.layout.item_article_empty, null);
			}
			viewHolder.textView=(TextView)convertView.findViewById(R.id.item_article_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}

		category=list.get(position);
		viewHolder.textView.setText(category.getCatname());
		// type was set at the top of this call, so it still matches this row.
		if (type==TYPE_1) {
			viewHolder.imageView.setErrorImageResId(R.mipmap.sq_default_background);
			viewHolder.imageView.setDefaultImageResId(R.mipmap.sq_default_background);
			viewHolder.imageView.setImageUrl(category.getImage(),imageLoader);
		}

		return convertView;
	}
	class ViewHolder{
		public TextView textView;
		public NetworkImageView imageView;
	}
}
