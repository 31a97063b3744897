/*
 * Lets the user write a comment on a business or news item, optionally as a reply or a forward,
 * with up to three pictures, and posts it as a multipart request. onCreate reads the target and
 * reply data from the launching intent, sets catid and id, and shows the rating and spending rows
 * only for businesses. Tapping a picture slot opens PictureActivity. The broadcast receiver,
 * registered in onCreate and removed in onDestroy, stores a chosen path into pic1 to pic3 and
 * shows its preview. send() reads these fields when it builds the request, and on a success state
 * opens CommentActivity for the same target and closes this screen.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elsavia.xiaoya.Constant;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.MultiPartStack;
import com.elsavia.xiaoya.util.volley.MultiPartStringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论添加界面
 */
public class CommentaddActivity extends Activity implements View.OnClickListener {
    protected TextView comment_send; //发送评论按钮
    protected EditText comment_content; //评论内容输入框
    protected EditText avg_coin; //蛙币
    protected RatingBar ratingBar; //评分条
    protected LinearLayout comment_business; //商家评分区域
    protected LinearLayout comment_add_row_outly; //消费输入行
    protected LinearLayout font_settings; //字体设置区
    protected ImageView comment_pic1; //评论图片1
    protected ImageView comment_pic2; //评论图片2
    protected ImageView comment_pic3; //评论图片3
    /**
     * Set in onCreate from the old ids when they are positive, otherwise from the current ids, and
     * sent as catid and id.
     */
    protected int catid; //评论所属父层id
    protected int id; //评论所属id
    protected String modeltype; //评论所属类型【商家、新闻】
    protected int reply = 0; //被回复的评论id
    protected int replyid = 0; //被回复的作者id
    protected String replyname = ""; //被回复的作者名称
    protected String toUser; //转发给某个用户
    protected NewsData objNewsData; //本评论所在的新闻
    protected Business objBusiness; //本评论所在的商家
    /**
     * Local file paths of the chosen pictures, filled by the broadcast receiver; a null or empty
     * path leaves that slot out of the upload.
     */
    protected String pic1, pic2, pic3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentadd);
        // MATCH_PARENT for both width and height, so the window covers the whole screen and
        // taps on its empty area reach onTouchEvent.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //获取对象
        comment_send = (TextView) findViewById(R.id.comment_send);
        comment_business = (LinearLayout) findViewById(R.id.comment_business);
        comment_add_row_outly = (LinearLayout) findViewById(R.id.comment_add_row_outly);
        comment_content = (EditText) findViewById(R.id.comment_content);
        avg_coin = (EditText) findViewById(R.id.avg_coin);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        comment_pic1 = (ImageView) findViewById(R.id.comment_pic1);
        comment_pic2 = (ImageView) findViewById(R.id.comment_pic2);
        comment_pic3 = (ImageView) findViewById(R.id.comment_pic3);
        //输入框获取焦点
        this.KeyBoard(comment_content, "open");
        //获取上层传过来的数据
        Intent from_intent = getIntent();
        toUser = from_intent.getStringExtra("username"); //转发给某个用户
        reply = from_intent.getIntExtra("comment_data_id", 0); //被回复的评论id
        replyid = from_intent.getIntExtra("memberid", 0); //被回复的会员id
        // A forwarded comment starts prefilled, e.g. a username of x gives "//@x"; a null or empty
        // name leaves the box blank.
        if(toUser != null && !toUser.equals("")){
            comment_content.setText("//@" + toUser);
        }
        //let the textview can't in,because the parexnt has only click event, no any doing.
        font_settings = (LinearLayout) findViewById(R.id.font_settings);
        // The empty listener consumes taps inside the panel, so they never reach onTouchEvent,
        // which would close the screen.
        font_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ratingBar.setNumStars(5); //设置级别总数

        modeltype = from_intent.getStringExtra("modeltype");
        //判断是商家的还是新闻的
        if (from_intent.getStringExtra("modeltype").equals("business")) {
            objBusiness = (Business) from_intent.getSerializableExtra("fromnews");
            // Example: old catid 0 and catid 12 gives 12, while old catid 7 gives 7; id is chosen
            // the same way.
            catid = objBusiness.getOld_catid() > 0 ? objBusiness.getOld_catid() : objBusiness.getCatid();
            id = objBusiness.getOld_id() > 0 ? objBusiness.getOld_id() : objBusiness.getId();
            //默认打三星
            ratingBar.setRating(3);
            //商家才有蛙币
            if (objBusiness.getIsoutlay().equals("1")) {
                comment_add_row_outly.setVisibility(View.VISIBLE);
            } else {
                comment_add_row_outly.setVisibility(View.GONE);
            }
            comment_business.setVisibility(View.VISIBLE);
        } else {
            objNewsData = (NewsData) from_intent.getSerializableExtra("fromnews");
            comment_business.setVisibility(View.GONE);
            catid = objNewsData.getOldCatId() > 0 ? objNewsData.getOldCatId() : objNewsData.CatId;
            id = objNewsData.OldId > 0 ? objNewsData.getOldId() : objNewsData.NewsId;
            ratingBar.setRating(0);
        }
        //绑定事件
        comment_send.setOnClickListener(this);
        comment_pic1.setOnClickListener(this);
        comment_pic2.setOnClickListener(this);
        comment_pic3.setOnClickListener(this);

        //关于广播的配置
        IntentFilter filter = new IntentFilter("com.elsavia.xiaoya.action.refresh.comment_pic");
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    //注销广播
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver must be removed before the
        // activity is gone.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    //触摸退出事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only by touches no view consumed, i.e. outside the panel: hides the keyboard and
        // closes without sending.
        InputMethodManager m = (InputMethodManager) comment_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(comment_content.getWindowToken(), 0);
        this.finish();
        return true;
    }
    /**
     * 获得焦点弹出输入法
     * @param txtSearchKey
     * @param status
     */
    public static void KeyBoard(final EditText txtSearchKey, final String status) {
        // A status of "open" shows the keyboard with SHOW_FORCED, and any other string hides it;
        // either way it runs on the Timer's thread 300 ms later.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager m = (InputMethodManager) txtSearchKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (status.equals("open")) {
                    m.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);
                } else {
                    m.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
                }
            }
        }, 300);
    }
    /**
     * 发送评论
     */
    protected void send() {
        // Without a network it returns before the button is disabled, so the user can tap again.
        if (!CheckNetwork.available(this)) {
            return;
        }
        // Stays disabled until one of the two callbacks re-enables it, so repeated taps cannot
        // queue duplicate posts.
        comment_send.setEnabled(false);
        // A new queue is built on every send, with MultiPartStack as its HTTP stack, rather than
        // using a shared queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this, new MultiPartStack());
        HttpRequestService service = new HttpRequestService("comment", "add");
        service.addParam("userid", SessionManager.getInstance().getUser().getId());
        service.addParam("username", SessionManager.getInstance().getUser().getNickname());
        service.addParam("content", comment_content.getText().toString().trim());
        service.addParam("avg_coin", avg_coin.getText().toString().trim());
        // Stars are scaled by ten, e.g. 3 stars sends 30 and 4.5 stars sends 45.
        service.addParam("lvl", ratingBar.getRating() * 10);
        service.addParam("catid", catid);
        service.addParam("id", id);
        //如果回复某个评论
        service.addParam("reply", reply);//被回复的评论id
        service.addParam("replyid", replyid);//被回复的作者id
        service.addParam("replyname", replyname);//被回复的作者名称


        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, service.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("XIAOYA_LOG", response);
                comment_send.setEnabled(true);
                try {
                    // Only a state of "success" leads on; any other state just leaves the screen
                    // open with the button enabled, and a body that is not JSON or lacks "state"
                    // throws and shows the error dialog.
                    JSONObject json = new JSONObject(response);
                    //如果成功了
                    if (json.getString("state").equals("success")) {
                        // 跳转至评论详细页
                        Intent intent = new Intent(CommentaddActivity.this, CommentActivity.class);
                        intent.putExtra("catid", CommentaddActivity.this.catid);
                        intent.putExtra("id", CommentaddActivity.this.id);
                        intent.putExtra("modeltype", modeltype);
                        //这里就把这个对象传过去吧 主要是标题与封面要用，而内容要从接口中取得
                        if (modeltype.equals("business")) {
                            intent.putExtra("fromnews", CommentaddActivity.this.objBusiness);
                        } else {
                            intent.putExtra("fromnews", CommentaddActivity.this.objNewsData);
                        }
                        //关闭软键盘
                        InputMethodManager m = (InputMethodManager) comment_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.hideSoftInputFromWindow(comment_content.getWindowToken(), 0);
                        startActivity(intent);
                        // Finishing after starting the next screen means going back from the
                        // comment list skips this form.
                        CommentaddActivity.this.finish();
                    }
                } catch (JSONException e) {
                    MyDialog dialog = new MyDialog(CommentaddActivity.this, DialogType.ERROR, "发生错误");
                    dialog.show();
                    Log.d("XIAOYA_LOG", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("sorry,Error");
                // Re-enabling here lets the user retry after a network or server error.
                comment_send.setEnabled(true);
                MyDialog dialog = new MyDialog(CommentaddActivity.this, DialogType.ERROR, "发生错误");
                dialog.show();
            }
        }){
            @Override
            public Map<String, File> getFileUploads() {
                // add file to upload
                Map<String, File> files = new HashMap<String, File>();
                // Each picture that was set goes out under its own key, file1 to file3; slots
                // never picked are left out.
                if (pic1 != null && !pic1.equals("")) {
                    files.put("file1", new File(pic1));
                }
                if (pic2 != null && !pic2.equals("")) {
                    files.put("file2", new File(pic2));
                }
                if (pic3 != null && !pic3.equals("")) {
                    files.put("file3", new File(pic3));
                }
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", "YOUR_API_TOKEN");

                return params;
            }
        };
        requestQueue.add(multiPartRequest);
    }

    @Override
    public void onClick(View v) {
        // Each picture slot passes its own index constant, and the receiver below uses the same
        // constants to decide which slot a returned path fills.
        switch (v.getId()) {
            case R.id.comment_send:
                this.send();
                break;
            case R.id.comment_pic1:
                Intent intent = new Intent(this, PictureActivity.class);
                intent.putExtra("index", Constant.COMMENT_PIC_INDEX1);
                startActivity(intent);
                break;
            case R.id.comment_pic2:
                intent = new Intent(this, PictureActivity.class);
                intent.putExtra("index", Constant.COMMENT_PIC_INDEX2);
                startActivity(intent);
                break;
            case R.id.comment_pic3:
                intent = new Intent(this, PictureActivity.class);
                intent.putExtra("index", Constant.COMMENT_PIC_INDEX3);
                startActivity(intent);
                break;
        }
    }
    //广播处理
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing index defaults to 0, and a value that matches no slot is decoded but not
            // stored or shown.
            int index = intent.getIntExtra("index", 0);
            String t_path = intent.getStringExtra("path");
            // An empty path is ignored; otherwise the file is decoded with default options, at
            // full size, before being shown.
            if (!t_path.equals("")) {
                Bitmap bitmap = BitmapFactory.decodeFile(t_path, null);
                switch (index) {
                    case Constant.COMMENT_PIC_INDEX1:
                        pic1 = t_path;
                        comment_pic1.setImageBitmap(bitmap);
                        break;
                    case Constant.COMMENT_PIC_INDEX2:
                        pic2 = t_path;
                        comment_pic2.setImageBitmap(bitmap);
                        break;
                    case Constant.COMMENT_PIC_INDEX3:
                        pic3 = t_path;
                        comment_pic3.setImageBitmap(bitmap);
                        break;
                }
            }

        }
    };
}
