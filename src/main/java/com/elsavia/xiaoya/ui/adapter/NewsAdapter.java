/*
 * Binds a list of NewsData to list rows and picks one of three row layouts from each item's image
 * count: a title-only layout for zero images or any count other than one or three, a one-picture
 * layout for one image, and a three-picture layout for three. getView reuses recycled rows through
 * a ViewHolder kept in the row's tag. It fills in the title and the time, formatted with the city
 * id read when the adapter is built, and shows or hides the pinned, spread and hot badges. It
 * loads pictures with Volley's ImageLoader and draws titles in the read colour when their id is in
 * ids. A tap on the coin icon opens MdislikeActivity with the tapped item. The three constructors
 * each set the list and activity, then call init, and differ in the extra option they store.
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
import com.elsavia.xiaoya.ui.activity.MdislikeActivity;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.ForamatDate;
import com.elsavia.xiaoya.util.volley.BitmapCache;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * News Adapter For List View
 *
 */

public class NewsAdapter extends BaseAdapter {
    Activity thiscontext;
    private List<NewsData> newsList = new ArrayList<NewsData>();

    /**
     * News ids kept as strings. A title whose id string is in this list gets the read colour. Only
     * the second constructor replaces this empty default.
     */
    List<String> ids = new ArrayList<String>();
    /**
     * Passed to View.setVisibility; by default the coin icon shows and gets its click handler.
     */
    protected int coin_visibility = View.VISIBLE;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    ViewHolder viewHolder;
    NewsData newsData,coin_newsData;
    String imageUrl,newsType;

    JSONArray imageList;
    int pic_size,cityid;
    /**
     * These values must stay within 0 to VIEW_TYPE - 1, because ListView requires getItemViewType
     * to return a value below getViewTypeCount.
     */
    private final int TYPE_1  = 0;
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;
    private final int VIEW_TYPE = 3;
    private int type;
    boolean recommend;

    AppSetting appSetting;

    /**
     * cityid is read once here, so a later change to the city setting only shows up in a newly
     * built adapter.
     */
    private void init(Context context){
        appSetting=new AppSetting(context);
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(RequestFactory.queue, BitmapCache.getInstance());
        cityid= appSetting.getCity();
    }
    /**
     * Sets the coin icon's visibility. ids stays empty and recommend stays false, so no title is
     * coloured as read and footers are shown.
     */
    public NewsAdapter(Activity context, List<NewsData> list,int visibility) {
        newsList = list;
        thiscontext = context;
        init(context);
        coin_visibility = visibility;
    }
    /**
     * ids drives the read colouring in getView. coin_visibility keeps its VISIBLE default.
     */
    public NewsAdapter(Activity context, List<NewsData> list,String newstype,List<String> ids) {
        this.ids = ids;
        thiscontext = context;
        newsList = list;
        init(context);
        this.newsType = newstype;
    }
    /**
     * With recommend true, every row's footer is hidden.
     */
    public NewsAdapter(Activity context, List<NewsData> list,boolean recommend) {
        newsList = list;
        thiscontext = context;
        init(context);
        this.recommend=recommend;
    }
    /**
     * Index of the first item that is not pinned to the top,
     * or the size if every item is pinned (newer items go after the pinned ones).
     */
    public int getFirstTop(){
        // Example: IsTop flags [1,1,0,1] give 2, [1,1] gives 2, [0,...] gives 0 and an empty list
        // gives 0.
        int f=0;
        if(newsList.size()>0){
        for(int i=0;i<newsList.size();i++){
            if(newsList.get(i).getIsTop()==0){
                return  i>0 ? i:0 ;
            }
        }}
        return  newsList.size()>0 ? newsList.size() : f;
    }
    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list. A non-empty list with an out-of-range position
        // still throws from List.get.
        return newsList != null && newsList.size() > 0 ? newsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Example: 2 images give TYPE_1, so the title-only layout is used and neither picture is
        // shown. 4 images also give TYPE_1.
        switch (newsList.get(position).getNewsImages().size()){
            case 0:
                return TYPE_1;
            case 1:
                return TYPE_2;
            case 3:
                return  TYPE_3;
            default:
                return TYPE_1;
        }

    }
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // newsData, type and viewHolder are fields that each call overwrites, so they only ever
        // refer to the row being bound right now.
        newsData = newsList.get(position);
        type=getItemViewType(position);
        // ListView hands back a convertView of the same view type, so a reused holder's image
        // slots match its layout. For TYPE_1 the image fields stay null, and the null checks below
        // depend on that.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if(type==TYPE_1)
            {
                convertView = inflater.inflate(R.layout.item_news_title, parent, false);

            }
            else  if(type==TYPE_2)
            {
                convertView = inflater.inflate(R.layout.item_news_one_pic, parent, false);
                viewHolder.newsImage1 = (NetworkImageView) convertView.findViewById(R.id.news_item_image1);

            }
            else {
                convertView = inflater.inflate(R.layout.item_news_more_pic, parent, false);
                viewHolder.newsImage1 = (NetworkImageView) convertView.findViewById(R.id.news_item_image1);
                viewHolder.newsImage2 = (NetworkImageView) convertView.findViewById(R.id.news_item_image2);
                viewHolder.newsImage3 = (NetworkImageView) convertView.findViewById(R.id.news_item_image3);
            }
            viewHolder.news_item_coin = (ImageView) convertView.findViewById(R.id.news_item_coin);
            viewHolder.news_item_top = (TextView) convertView.findViewById(R.id.news_item_top);
            viewHolder.news_item_spread = (TextView) convertView.findViewById(R.id.news_item_spread);
            viewHolder.news_item_hot = (TextView) convertView.findViewById(R.id.news_item_hot);
            viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.news_item_title);
            viewHolder.newsTime = (TextView) convertView.findViewById(R.id.news_item_time);
            viewHolder.news_item_footer=(RelativeLayout) convertView.findViewById(R.id.news_item_footer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.newsTime.setText(ForamatDate.text(newsData.NewsTime, cityid));
        viewHolder.newsTitle.setText(newsData.NewsTitle);
        viewHolder.news_item_coin.setVisibility(coin_visibility);
        // The tag and listener are set only while the icon is visible. The tag carries this row's
        // item to clickListener.
        if(coin_visibility==View.VISIBLE){
            viewHolder.news_item_coin.setTag(newsData);
            viewHolder.news_item_coin.setOnClickListener(clickListener);
            }
        if(newsData.IsTop == 1){
            viewHolder.news_item_top.setVisibility(View.VISIBLE);
        }else {
            viewHolder.news_item_top.setVisibility(View.GONE);
        }
        if(newsData.IsSpread == 1){
            viewHolder.news_item_spread.setVisibility(View.VISIBLE);
        }else {
            viewHolder.news_item_spread.setVisibility(View.GONE);
        }
        viewHolder.news_item_hot.setVisibility(newsData.is_hot==1? View.VISIBLE :View.GONE);
        // Each picture slot is filled only when the holder has that slot and the item has enough
        // URLs. default_background shows while a picture loads and when it fails.
        pic_size = newsData.NewsImages.size();
            if (viewHolder.newsImage1 != null && pic_size >= 1) {
                imageUrl = newsData.NewsImages.get(0);
                viewHolder.newsImage1.setErrorImageResId(R.mipmap.default_background);
                viewHolder.newsImage1.setDefaultImageResId(R.mipmap.default_background);
                viewHolder.newsImage1.setImageUrl(imageUrl, imageLoader);
            }
            if (viewHolder.newsImage2 != null && pic_size >= 2) {
                imageUrl = newsData.NewsImages.get(1);
                viewHolder.newsImage2.setErrorImageResId(R.mipmap.default_background);
                viewHolder.newsImage2.setDefaultImageResId(R.mipmap.default_background);
                viewHolder.newsImage2.setImageUrl(imageUrl, imageLoader);
            }
            if (viewHolder.newsImage3 != null && pic_size >= 3) {
                imageUrl = newsData.NewsImages.get(2);
                viewHolder.newsImage3.setErrorImageResId(R.mipmap.default_background);
                viewHolder.newsImage3.setDefaultImageResId(R.mipmap.default_background);
                viewHolder.newsImage3.setImageUrl(imageUrl, imageLoader);
            }
        // Appending "" turns the id into a string so it can match the entries in ids.
        if (ids.contains(newsData.getNewsId()+"")) {
            viewHolder.newsTitle.setTextColor(thiscontext.getResources().getColor(R.color.news_read));
        } else {
            viewHolder.newsTitle.setTextColor(thiscontext.getResources().getColor(R.color.news_title));
        }

            // The footer is only ever hidden here, never shown again. Because recommend is fixed
            // for the adapter, every row is treated the same.
            if(recommend){
                viewHolder.news_item_footer.setVisibility(View.GONE);

            }
        return convertView;
    }
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is the NewsData that getView placed in the icon's tag. It is sent to
            // MdislikeActivity as the "newsinfo" extra.
            coin_newsData=(NewsData) v.getTag();
            Intent mIntent=new Intent(thiscontext, MdislikeActivity.class);
            mIntent.putExtra("newsinfo",coin_newsData);
            thiscontext.startActivity(mIntent);
        }
    };
    class ViewHolder {
        NetworkImageView newsImage1,newsImage2,newsImage3;
        TextView newsTitle,newsTime,news_item_top,news_item_spread,news_item_hot;
        ImageView news_item_coin;
        RelativeLayout news_item_footer;
    }
}
