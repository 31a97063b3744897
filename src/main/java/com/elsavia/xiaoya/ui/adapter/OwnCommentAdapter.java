/*
 * Lists the signed-in user's own comments, one row each with creation time, content, title and a
 * delete control. Tapping delete opens a confirmation dialog. Confirming removes the matching
 * entries from the list, refreshes the view, and then sends a Volley GET delete request with the
 * comment, category, news and member ids. A successful response refreshes the view again, and a
 * failure is only logged. The list is the caller's own object, so deletions change it in place.
 */
package com.elsavia.xiaoya.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.OwnComment;
import com.elsavia.xiaoya.util.ForamatDate;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter listing the user's own comments
 *
 */

public class OwnCommentAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    protected List<OwnComment> list = new ArrayList<OwnComment>();
    protected OwnComment comment;
    protected ViewHolder viewHolder;
    protected RequestQueue requestQueue;
    /**
     * The list is stored by reference, not copied, so removals made here are visible to whoever
     * passed it in.
     */
    public OwnCommentAdapter(Context context,List<OwnComment> list){
        inflater = LayoutInflater.from(context);
        this.list=list;
        this.context=context;
        // Deletes go on the app's one Volley request queue.
        requestQueue = RequestFactory.queue;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_owncomment, null);
            viewHolder.comment_createtime = (TextView) convertView.findViewById(R.id.comment_createtime);
            viewHolder.comment_item_content = (TextView) convertView.findViewById(R.id.comment_item_content);
            viewHolder.comment_item_nickname = (TextView) convertView.findViewById(R.id.comment_item_nickname);
            viewHolder.comment_item_delete = (TextView) convertView.findViewById(R.id.comment_item_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The comment field is rewritten for every row. The delete control's tag is what carries
        // this row's comment to clickListener.
        comment=list.get(position);
        viewHolder.comment_item_delete.setTag(comment);
        viewHolder.comment_item_delete.setOnClickListener(clickListener);
        viewHolder.comment_createtime.setText(ForamatDate.getShort(comment.getCreat_at()));
        viewHolder.comment_item_content.setText(comment.getContent());
        viewHolder.comment_item_nickname.setText(comment.getTitle());
        return convertView;
    }
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirm callback keeps this tap's comment; getView writes the comment field.
            final OwnComment comment=(OwnComment)v.getTag();
            AlertDialog.Builder dialog = new AlertDialog.Builder(context).setMessage("确认删除此内容")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Local removal happens before the request, and the list view
                                    // is told of it at once.
                                    for(int i=0;i< list.size();i++){
                                        // Entries are matched by id, so every entry sharing the
                                        // tapped comment's id is a target.
                                        if(list.get(i).getId()==comment.getId())
                                            list.remove(i);
                                    }
                                    notifyDataSetChanged();
                                    // The comment's own id is sent as comment_data_id, and its
                                    // news id is sent as id.
                                    deleteComment(comment.getId(),comment.getCatid(),comment.getNewsid());
                                }
                            })
                    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                    });
            dialog.show();
        }
    };
    /**
     * 删除评论
     */
    protected void deleteComment(int comment_data_id,int catid,int id){
        // The request below is a GET with a null body, so everything the server receives comes
        // from the URL that service.getUrl() builds from these parameters.
        HttpRequestService service =new HttpRequestService("comment","delete");
        service.addParam("comment_data_id",comment_data_id);
        service.addParam("catid",catid);
        service.addParam("id",id);
        // The member id comes from the current session's user.
        service.addParam("memberid", SessionManager.getInstance().getUser().getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body is not read. A successful reply only triggers another refresh.
                notifyDataSetChanged();}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the comment has already been removed locally, and it is not put back.
                Log.d("XIAOYA_LOG", error.toString());
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
    class ViewHolder {
        public TextView  comment_createtime, comment_item_content,comment_item_nickname,comment_item_delete;
    }
}
