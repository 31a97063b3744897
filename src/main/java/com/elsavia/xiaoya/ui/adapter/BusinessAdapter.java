/*
 * Binds Business items to rows that show a title and the item's first picture, loaded through
 * Volley's ImageLoader over the shared queue and bitmap cache. A title is coloured news_read when
 * the item's id is in the ids list, and news_title otherwise. The caller's lists are held
 * directly, so edits to them appear after notifyDataSetChanged.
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
import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.util.volley.BitmapCache;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

public class BusinessAdapter extends BaseAdapter{
    private List<Business> newsList = new ArrayList<>();
    Context thiscontext;
    LayoutInflater inflater;
    ViewHolder viewHolder;
    Business newsData;
    List<String> ids=new ArrayList<>();
    ImageLoader imageLoader;
    String imageUrl;
    int pic_size;
    /**
     * Ids must hold ids as decimal strings, because getView matches them against ""+id.
     */
    public BusinessAdapter(Context context,List<Business> list,List<String> Ids){
        newsList = list;
        thiscontext=context;
        init(context);
        ids=Ids;
    }
    private void init(Context context){
        inflater=LayoutInflater.from(context);
        imageLoader= new ImageLoader(RequestFactory.queue, BitmapCache.getInstance());
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // newsData, pic_size, imageUrl and viewHolder are fields, but each is rewritten here and
        // used only within this call.
        newsData=newsList.get(position);
        pic_size=newsData.getPicurls().size();
        // Rows are inflated once and later reused, with their child views cached in the tag so
        // findViewById runs only for new rows.
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_business,null);
            viewHolder.newsImage=(NetworkImageView)convertView.findViewById(R.id.news_item_image);
            viewHolder.newsTitle=(TextView)convertView.findViewById(R.id.news_item_title);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.newsTitle.setText(newsData.getTitle());
        // Both images are set on every bind because the view may be a recycled row that showed
        // another item.
        viewHolder.newsImage.setErrorImageResId(R.mipmap.default_background);
        viewHolder.newsImage.setDefaultImageResId(R.mipmap.default_background);
        // Every bind sets some URL, so a recycled row drops the previous item's picture. If a load
        // fails, default_background is shown instead.
        if (pic_size>=1){
            imageUrl= newsData.getPicurls().get(0);
            viewHolder.newsImage.setImageUrl(imageUrl, imageLoader);
        }else{
            viewHolder.newsImage.setImageUrl("http://127.0.0.1/222/333.png", imageLoader);
        }
        // The id is turned into a string before the lookup, e.g. 42 becomes "42".
        if (ids.contains(""+newsData.getId()))
            viewHolder.newsTitle.setTextColor(thiscontext.getResources().getColor(R.color.news_read));
        else
            viewHolder.newsTitle.setTextColor(thiscontext.getResources().getColor(R.color.news_title));
        return convertView;
    }
    class ViewHolder{
        NetworkImageView newsImage;
        TextView newsTitle;
    }
}
