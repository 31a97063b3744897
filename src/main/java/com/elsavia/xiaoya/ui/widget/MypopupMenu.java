/*
 * Drop-down list of news groups. The constructor inflates one row per NewsType into pop_content,
 * tags each row with its NewsType, gives all rows the caller's click listener and puts black
 * separators between rows. show then restyles the rows so the one whose id matches the given value
 * looks selected, makes the window focusable and closable by outside touches, and opens it centred
 * below the anchor view. Rows are built only in the constructor, so a changed group list needs a
 * new instance.
 */
package com.elsavia.xiaoya.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.NewsType;
import com.elsavia.xiaoya.ui.adapter.GroupAdapter;
import com.elsavia.xiaoya.util.DensityUtil;

import java.util.List;

public class MypopupMenu extends PopupWindow {

    /**
     * 上下文
     */
    private Activity activity;

    /**
     * LayoutInflater
     */
    private LayoutInflater layoutInflater;

    /**
     * PopupMenu布局文件
     */
    private View view;

    /**
     * 新闻分组集合
     */
    private List<NewsType> groups;

    /**
     * 分组ListView
     */
    private ListView lv_group;

    /**
     * 分组适配器
     */
    private GroupAdapter groupAdapter;
    protected LinearLayout pop_content;
    private ImageView pop_head;
    /**
     * Scratch references reused across loop iterations in the constructor and in show; they hold
     * only the last row or separator touched.
     */
    View child;
    TextView textView;
    View space;

    /**
     * clickListener receives the clicked row View, whose tag is its NewsType, so a handler can
     * call getTag() to find the chosen group.
     */
    public MypopupMenu(Activity context, List<NewsType> groups,
                       View.OnClickListener clickListener) {
        this.activity = context;
        this.groups = groups;

        // 初始化布局文件
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.news_activity_group, null);
        setContentView(view);
        pop_content = (LinearLayout) view.findViewById(R.id.pop_content);
        pop_head = (ImageView) view.findViewById(R.id.pop_head);
        //获取屏幕大小，设置弹窗的长度
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Width is 45% of the screen width in pixels, e.g. 1080 * 9 = 9720, / 20 = 486 px;
        // multiplying first keeps integer division from turning 9/20 into 0.
        int width = metric.widthPixels *9/20;  // 宽度
        this.setWidth(width);
        for (int i = 0; i < groups.size(); i++) {

            child = View.inflate(activity, R.layout.news_activity_group_item, null);
            textView = (TextView) child.findViewById(R.id.groupItem);
            textView.setText(groups.get(i).getText());
            child.setTag(groups.get(i));

            // Separators go only between rows, so n groups give n-1 separators and an empty list
            // adds neither rows nor separators.
            if (i > 0) {
                space = new View(activity);
                space.setBackgroundColor(Color.BLACK);
                pop_content.addView(space);  //添加分隔线
                // The params are read after addView, which gives the separator LinearLayout
                // params, and are edited in place: height comes from DensityUtil.dip2px with 2,
                // width matches the popup width.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) space.getLayoutParams();
                linearParams.height = DensityUtil.dip2px(activity, 2);
                linearParams.width=this.getWidth();
            }
            child.setOnClickListener(clickListener);
            pop_content.addView(child);
        }

        // Popup height is copied from pop_content's own layout params, which may hold a fixed size
        // or a MATCH_PARENT/WRAP_CONTENT constant.
        this.setHeight(pop_content.getLayoutParams().height);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * defalut is the NewsType id to mark as selected; if no row matches, every row gets the
     * unselected style.
     */
    public void show(View parent, int defalut) {

        int count=pop_content.getChildCount();
        for (int i=0;i<count;i++){
            // Rows are recognised by a LinearLayout root, which skips the plain View separators; a
            // row's tag must be a NewsType or the cast fails.
            if (pop_content.getChildAt(i) instanceof LinearLayout){
                LinearLayout item=(LinearLayout) pop_content.getChildAt(i);
                textView=(TextView)item.findViewById(R.id.groupItem);
                  if (defalut == ((NewsType) item.getTag()).getId()){
                    item.setBackgroundResource(R.drawable.popupwindow_item_bg);
                    textView.setTextColor(activity.getResources().getColor(R.color.news_header_group_selected_text));
               }
                else
                {
                    item.setBackgroundResource(R.drawable.selecter_group);
                    textView.setTextColor(activity.getResources().getColor(R.color.whitecolor));
                }

            }
        }

      setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set alongside setOutsideTouchable so that touches outside the
        // window dismiss it.
        setBackgroundDrawable(new BitmapDrawable());

        // 显示PopupMenu
        int xPos = parent.getWidth() / 2 - getWidth() / 2;
        showAsDropDown(parent, xPos, 0);
    }


}
