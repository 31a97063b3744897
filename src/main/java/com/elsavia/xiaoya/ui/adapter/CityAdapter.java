/*
 * Lists cities as two kinds of row. A city whose id also appears in listTag becomes a disabled tag
 * row, and every other city becomes a selectable row. On a selectable row the item_city_coin icon
 * marks the city whose id equals selectid. isEnabled and getItemViewType both call exist, which
 * scans listTag linearly, so each check costs one pass over listTag.
 */
package com.elsavia.xiaoya.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.City;

import java.util.List;

public class CityAdapter extends BaseAdapter{
	LayoutInflater inflater;
	ViewHolder viewHolder;
	List<City> list;
	List<City> listTag;
	City city;
	/**
	 * 0 means no selection; getView then leaves icon visibility untouched.
	 */
	private int selectid=0;
	//布局的类型及其数目
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int VIEW_TYPE=2;
	private int type;
	public CityAdapter(Context context, List<City> list,List<City> listTag){
		inflater=LayoutInflater.from(context);
		this.list=list;
		this.listTag=listTag;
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
	public boolean isEnabled(int position) {
		// Tag rows are headers, so clicks on them are ignored.
		return exist((City) getItem(position)) ? false:super.isEnabled(position);
	}
	@Override
	public int getItemViewType(int position) {
		return exist((City) getItem(position)) ? TYPE_2 : TYPE_1;
	}

	public int getSelectid() {
		return selectid;
	}

	/**
	 * Only stores the id; rows pick it up the next time getView runs for them, e.g. after
	 * notifyDataSetChanged.
	 */
	public void setSelectid(int selectid) {
		this.selectid = selectid;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		type = this.getItemViewType(position);
		if (convertView==null){
			viewHolder=new ViewHolder();

			if (type==TYPE_2) {
				convertView = inflater.inflate(R.layout.item_city_tag, null);
			} else{
				convertView = inflater.inflate(R.layout.item_city, null);
				// Only normal rows get the icon; tag rows leave it null, which the check below
				// skips.
				viewHolder.item_city_coin=(ImageView)convertView.findViewById(R.id.item_city_coin);
			}
			viewHolder.Text=(TextView)convertView.findViewById(R.id.item_city_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		city=(City)getItem(position);

        // With selectid 5, the row whose city id is 5 shows the icon and every other normal row
        // hides it.
        if (viewHolder.item_city_coin!=null&&selectid>0){
            if (city.get_id()==selectid){
                viewHolder.item_city_coin.setVisibility(View.VISIBLE);
            }else{
                viewHolder.item_city_coin.setVisibility(View.GONE);
            }
        }
        viewHolder.Text.setText(city.get_name());
		return convertView;
	}
	/**
	 * Matches by id alone, so a City object distinct from a tag but sharing its id counts as a
	 * tag.
	 */
	private boolean exist(City c){
		for (int i=0;i<listTag.size();i++){
			City t=listTag.get(i);
			if (t.get_id()==c.get_id()) return true;			
		}
		return false;
	}
	class ViewHolder{
        ImageView item_city_coin;
		TextView Text;
	
	}
}
