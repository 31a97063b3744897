/*
 * Renders Comment rows with avatar, time, text, nickname, level badge, average coin and up to
 * three pictures, and wires two click paths. Tapping a picture opens ImageViewActivity at that
 * picture's index. Tapping the icon opens CommentOptionActivity with the comment's identifiers and
 * either the Business or the NewsData object, chosen by modeltype. Each clickable view carries its
 * Comment in its tag, so the listeners read data from the clicked view, not from a position.
 * Fields are protected so subclasses can reuse the same state.
 */
package com.elsavia.xiaoya.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.Comment;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.activity.CommentOptionActivity;
import com.elsavia.xiaoya.ui.activity.ImageViewActivity;
import com.elsavia.xiaoya.util.ForamatDate;
import com.elsavia.xiaoya.util.volley.BitmapCache;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    protected List<Comment> list=new ArrayList<Comment>();
    protected LayoutInflater inflater;
    protected ImageLoader imageLoader;
    /**
     * getView rewrites comment for each row and imageclickListener rewrites it again;
     * clickListener writes coin_comment. Neither keeps a value beyond the call that sets it.
     */
    protected Comment comment,coin_comment;
    protected ViewHolder viewHolder;
    protected Activity context;
    protected NewsData objNewsData;
    protected Business objBusiness;
    /**
     * The same catid and newsid go to CommentOptionActivity whatever comment is tapped.
     */
    protected int catid,newsid;
    protected String modeltype;
    /**
     * model must not be null, since clickListener calls modeltype.equals. Only one of objBusiness
     * and objNewsData is ever sent on: objBusiness when model is "business", and objNewsData for
     * any other value.
     */
    public CommentAdapter(Activity context,List<Comment> list,int catid,int newsid,String model,Business objBusiness,NewsData objNewsData){
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.list=list;
        imageLoader= new ImageLoader(RequestFactory.queue, BitmapCache.getInstance());
        this.catid=catid;
        this.newsid=newsid;
        this.modeltype=model;
        this.objNewsData=objNewsData;
        this.objBusiness=objBusiness;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated and all child views are looked up once. Recycled rows reuse the
        // holder stored in the tag.
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_comment,null);
            viewHolder.comment_createtime=(TextView)convertView.findViewById(R.id.comment_createtime);
            viewHolder.comment_item_content=(TextView)convertView.findViewById(R.id.comment_item_content);
            viewHolder.comment_item_header=(NetworkImageView)convertView.findViewById(R.id.comment_item_header);
            viewHolder.comment_item_nickname=(TextView)convertView.findViewById(R.id.comment_item_nickname);
            viewHolder.comment_item_icon=(ImageView)convertView.findViewById(R.id.comment_item_icon);
            viewHolder.comment_item_level=(ImageView)convertView.findViewById(R.id.comment_item_level);
            viewHolder.comment_item_coin=(TextView)convertView.findViewById(R.id.comment_item_coin);
            viewHolder.comment_item_level_v=(LinearLayout)convertView.findViewById(R.id.comment_item_level_v);
            viewHolder.comment_pics=(LinearLayout)convertView.findViewById(R.id.comment_pics);
            viewHolder.comment_item_pic1=(NetworkImageView)convertView.findViewById(R.id.comment_item_pic1);
            viewHolder.comment_item_pic2=(NetworkImageView)convertView.findViewById(R.id.comment_item_pic2);
            viewHolder.comment_item_pic3=(NetworkImageView)convertView.findViewById(R.id.comment_item_pic3);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        comment=list.get(position);
        // The defaults are set before the URL, so a recycled row shows default_head_62 rather than
        // the previous avatar while loading or after a failed load.
        viewHolder.comment_item_header.setDefaultImageResId(R.mipmap.default_head_62);
        viewHolder.comment_item_header.setErrorImageResId(R.mipmap.default_head_62);
        viewHolder.comment_item_header.setImageUrl(comment.getSmall_avatar(), imageLoader);
        viewHolder.comment_createtime.setText(ForamatDate.getShort(comment.getCreat_at()));
        viewHolder.comment_item_content.setText(comment.getContent());
        viewHolder.comment_item_nickname.setText(comment.getUsername());
        // The tag carries this row's comment to clickListener, which opens the options screen for
        // that exact comment even after the row is reused.
        viewHolder.comment_item_icon.setTag(comment);

        // One shared listener serves every row; it tells comments apart by the tag set above.
        viewHolder.comment_item_icon.setOnClickListener(clickListener);

        // Levels map to badges in bands: 1–10, 11–20 and 21–30 use shopstar10, 20 and 30, then
        // steps of five up to 50. For example, level 33 falls in 31–35 and gets shopstar35.
        if (comment.getLvl()>0){
            viewHolder.comment_item_level_v.setVisibility(View.VISIBLE);
            if (comment.getLvl()>=1 && comment.getLvl()<= 10){
                viewHolder.comment_item_level.setImageResource(R.mipmap.shopstar10);
            }else if (comment.getLvl()> 10 && comment.getLvl()<= 20){
                viewHolder.comment_item_level.setImageResource(R.mipmap.shopstar20);
            }else if (comment.getLvl()> 20 && comment.getLvl()<= 30){
                viewHolder.comment_item_level.setImageResource(R.mipmap.shopstar30);
            }else if (comment.getLvl()> 30 && comment.getLvl()<= 35){
                viewHolder.comment_item_level.setImageResource(R.mipmap.shopstar35);
            }else if (comment.getLvl()> 35 && comment.getLvl()<= 40){
                viewHolder.comment_item_level.setImageResource(R.mipmap.shopstar40);
            }else if (comment.getLvl()> 40 && comment.getLvl()<= 45){
                viewHolder.comment_item_level.setImageResource(R.mipmap.shopstar45);
            }else if (comment.getLvl()> 45 && comment.getLvl()<= 50){
                viewHolder.comment_item_level.setImageResource(R.mipmap.shopstar50);
            }
        }else{

            viewHolder.comment_item_level_v.setVisibility(View.GONE);
        }


        // An empty avg_coin clears the text. Otherwise a value of 30 is shown as "$30/人".
        if (!"".equals(comment.getAvg_coin())){
            viewHolder.comment_item_coin.setText("$"+comment.getAvg_coin()+"/人");
        }else{
            viewHolder.comment_item_coin.setText("");
        }

        // At most three pictures are drawn here, and slots past the last picture are hidden. The
        // image viewer receives the whole list.
        if (comment.getPictures().size()>0){
            viewHolder.comment_pics.setVisibility(View.VISIBLE);
            // Visibility is set on every bind, so a recycled row that last showed three pictures
            // hides slot 3 when this comment has two. Slot 1 is always visible while the container
            // is.
            viewHolder.comment_item_pic2.setVisibility(comment.getPictures().size()>=2?View.VISIBLE:View.GONE);
            viewHolder.comment_item_pic3.setVisibility(comment.getPictures().size()>=3?View.VISIBLE:View.GONE);
            if (comment.getPictures().size()>=1){
                viewHolder.comment_item_pic1.setImageUrl(comment.getPictures().get(0), imageLoader);
                // Each shown slot gets the comment and the shared listener; the listener works out
                // the index from the view id.
                viewHolder.comment_item_pic1.setTag(comment);
                viewHolder.comment_item_pic1.setOnClickListener(imageclickListener);
            }
            if (comment.getPictures().size()>=2){
                viewHolder.comment_item_pic2.setImageUrl(comment.getPictures().get(1), imageLoader);
                viewHolder.comment_item_pic2.setTag(comment);
                viewHolder.comment_item_pic2.setOnClickListener(imageclickListener);
            }
            if (comment.getPictures().size()>=3){
                viewHolder.comment_item_pic3.setImageUrl(comment.getPictures().get(2), imageLoader);
                viewHolder.comment_item_pic3.setTag(comment);
                viewHolder.comment_item_pic3.setOnClickListener(imageclickListener);
            }

        }else{
            // Hiding the container hides all three slots at once, so their own visibility is left
            // as it was.
            viewHolder.comment_pics.setVisibility(View.GONE);
        }


        return convertView;
    }
    class ViewHolder{
        public TextView comment_createtime;
        public TextView comment_item_content;
        public NetworkImageView comment_item_header;
        public TextView comment_item_nickname;
        public ImageView comment_item_icon;
        public ImageView comment_item_level;
        public TextView comment_item_coin;
        public LinearLayout comment_item_level_v;
        public LinearLayout comment_pics;
        public NetworkImageView comment_item_pic1;
        public NetworkImageView comment_item_pic2;
        public NetworkImageView comment_item_pic3;
    }
    /**
     * Opens the viewer with the comment's full picture list. The start index comes from which slot
     * was tapped: pic1 gives 0, pic2 gives 1, pic3 gives 2.
     */
    View.OnClickListener imageclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            comment=(Comment)v.getTag();
            int currentItem=0;
            switch (v.getId()){
                case R.id.comment_item_pic1:
                    currentItem=0;
                    break;
                case R.id.comment_item_pic2:
                    currentItem=1;
                    break;
                case R.id.comment_item_pic3:
                    currentItem=2;
                    break;
            }

            Intent intent = new Intent(context, ImageViewActivity.class);

            intent.putExtra("images", comment.getPictures());
            intent.putExtra("currentIndex", currentItem);

            context.startActivity(intent);
            // Called right after startActivity so the zoom animation replaces the default
            // transition for this launch.
            context.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
    };

    /**
     * Opens the options screen for the tapped comment, passing the adapter-wide catid, newsid and
     * modeltype along with that comment's id, user id, username and table id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            coin_comment=(Comment)v.getTag();
            Intent intent=new Intent(context, CommentOptionActivity.class);
            intent.putExtra("catid",catid);
            intent.putExtra("id",newsid);
            intent.putExtra("comment_data_id",coin_comment.getId());
            intent.putExtra("memberid",coin_comment.getUserid());
            intent.putExtra("username", coin_comment.getUsername());
            intent.putExtra("modeltype", modeltype);
            intent.putExtra("tableid",coin_comment.getTableid());
            // Only an exact, case-sensitive "business" sends objBusiness; any other model type
            // sends objNewsData under the same "fromnews" key.
            if(modeltype.equals("business")){
                intent.putExtra("fromnews",objBusiness);
            }else {
                intent.putExtra("fromnews", objNewsData);
            }
            context.startActivity(intent);
        }
    };
}
