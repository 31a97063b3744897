/*
 * Binds a list of NewsData to a single video row layout that shows the title, a formatted time,
 * the first image as a thumbnail, and a share icon. Rows are reused through a ViewHolder kept in
 * each row's tag. A tap on the share icon starts ShareActivity with the tapped item and its share
 * details as extras. The three constructors mirror those of the news adapter: each sets the list
 * and activity, then calls init, which builds the image loader and reads the city id once. Among
 * the options they store, only recommend changes what rows show, by hiding the footer.
 */
package com.elsavia.xiaoya.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.activity.ShareActivity;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.ForamatDate;
import com.elsavia.xiaoya.util.volley.BitmapCache;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Video news Adapter For List View
 *
 */

public class VideoAdapter extends BaseAdapter {
    Activity thiscontext;
    private List<NewsData> newsList = new ArrayList<NewsData>();

    List<String> ids = new ArrayList<String>();
    protected int coin_visibility = View.VISIBLE;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    ViewHolder viewHolder;
    NewsData newsData,coin_newsData;
    String imageUrl,newsType;

    JSONArray imageList;
    int pic_size,cityid;
    boolean recommend;

    AppSetting appSetting;

    /**
     * The city id is read once here and used to format every row's time.
     */
    private void init(Context context){
        appSetting=new AppSetting(context);
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(RequestFactory.queue, BitmapCache.getInstance());
        cityid= appSetting.getCity();
    }
    public VideoAdapter(Activity context, List<NewsData> list,int visibility) {
        newsList = list;
        thiscontext = context;
        init(context);
        coin_visibility = visibility;
    }
    public VideoAdapter(Activity context, List<NewsData> list, String newstype, List<String> ids) {
        this.ids = ids;
        thiscontext = context;
        newsList = list;
        init(context);
        this.newsType = newstype;
    }
    public VideoAdapter(Activity context, List<NewsData> list,boolean recommend) {
        newsList = list;
        thiscontext = context;
        init(context);
        this.recommend=recommend;
    }
    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList != null && newsList.size() > 0 ? newsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // newsData is a field overwritten on each call, so it only refers to the row being bound.
        newsData = newsList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_news_video, parent, false);
                viewHolder.newsImage1 = (NetworkImageView) convertView.findViewById(R.id.news_item_image1);
            viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.news_item_title);
            viewHolder.read= (TextView) convertView.findViewById(R.id.tvRead);
            viewHolder.share= (ImageView)convertView.findViewById(R.id.ivShare);
            viewHolder.video_item_footer=(RelativeLayout) convertView.findViewById(R.id.video_item_footer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.newsTitle.setText(newsData.NewsTitle);
        // The formatted news time is shown in the tvRead view, not in a separate time field.
        viewHolder.read.setText(ForamatDate.text(newsData.NewsTime, cityid));
        pic_size = newsData.NewsImages.size();
        // Only the first image is used. With no images the view is cleared, so a recycled row
        // drops the previous item's picture.
        if (viewHolder.newsImage1 != null && pic_size >= 1) {
            imageUrl = newsData.NewsImages.get(0);
            viewHolder.newsImage1.setImageUrl(imageUrl, imageLoader);
        }else if (viewHolder.newsImage1 != null){
            viewHolder.newsImage1.setImageUrl(null, imageLoader);
        }
        // Both the tag and the listener are reset on every bind. A recycled row therefore shares
        // one listener but always carries its current item.
        viewHolder.share.setTag(newsData);
        viewHolder.share.setOnClickListener(clickListener);
        // The footer is only ever hidden. Because recommend is fixed per adapter, every row gets
        // the same state.
        if(recommend){
            viewHolder.video_item_footer.setVisibility(View.GONE);
        }
        return convertView;
    }
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item comes from the share icon's tag. It is sent as "fromnews" along with its
            // title, an empty subtitle, its first image URL (or "" when it has no images), its
            // catid and its newsid.
            coin_newsData=(NewsData) v.getTag();
            Intent footer_intent = new Intent(thiscontext, ShareActivity.class);
            footer_intent.putExtra("modeltype", "news");
            footer_intent.putExtra("fromnews", coin_newsData);
            footer_intent.putExtra("sharetitle", coin_newsData.getNewsTitle());
            footer_intent.putExtra("subtitle", "");
            footer_intent.putExtra("imageurl", coin_newsData.getNewsImages().size() > 0 ? coin_newsData.getNewsImages().get(0) : "");
            footer_intent.putExtra("catid", coin_newsData.getCatId());
            footer_intent.putExtra("newsid", coin_newsData.getNewsId());
            thiscontext.startActivity(footer_intent);
        }
    };
    class ViewHolder {
        NetworkImageView newsImage1;
        TextView newsTitle,read;
        ImageView share;
        RelativeLayout video_item_footer;
    }
}
