/*
 * Base fragment that finds a shared header (title text, back icon, done button) in a subclass's
 * view and shows, hides or retitles its parts. The subclass must set view before calling any
 * initHeader form. The widgets are looked up only while their fields are null, so later initHeader
 * calls neither find them again nor change the title; the show, hide and setHeaderTitle methods
 * then work on the fields found here.
 */
package com.elsavia.xiaoya.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavia.xiaoya.R;

public class FragmentParent extends Fragment {

	protected View view;
    protected TextView header_title;
    protected TextView header_ok;
    protected ImageView head_back;
    
    /**
     * Shows the back icon and hides the done button, with the title taken from a string resource.
     */
    protected void initHeader(int headerid)
    {
    	initHeader(headerid, false, true);
    }
    
    protected void initHeader(String headerText)
    {
    	initHeader(headerText, false, true);
    }
	
    //初始化头部：标题、返回按钮、完成按钮
    protected void initHeader(String headerText,boolean showHeaderOk,boolean showBack) {
        // The title is only set when the widget is first found; to change it afterwards, use
        // setHeaderTitle.
        if (header_title == null) {
        	header_title = (TextView) view.findViewById(R.id.header_title);
            header_title.setText(headerText);
        }

        if (header_ok == null) {
            head_back = (ImageView) view.findViewById(R.id.head_back);
            head_back.setVisibility(showBack?View.VISIBLE:View.GONE);
        }
        
        if (header_ok == null) {
            header_ok = (TextView) view.findViewById(R.id.header_ok);
            header_ok.setVisibility(showHeaderOk?View.VISIBLE:View.GONE);
        }
    }
    
    //初始化头部：标题、返回按钮、完成按钮
    protected void initHeader(int headerid,boolean showHeaderOk,boolean showBack) {
        if (header_title == null) {
        	header_title = (TextView) view.findViewById(R.id.header_title);
            header_title.setText(getResources().getString(headerid));
        }

        if (header_ok == null) {
            head_back = (ImageView) view.findViewById(R.id.head_back);
            head_back.setVisibility(showBack?View.VISIBLE:View.GONE);
        }
        
        if (header_ok == null) {
            header_ok = (TextView) view.findViewById(R.id.header_ok);
            header_ok.setVisibility(showHeaderOk?View.VISIBLE:View.GONE);
        }
    }
    
    /**
     * Needs an earlier initHeader call, since the field stays null until then.
     */
    protected void showHeaderBack()
    {
    	head_back.setVisibility(View.VISIBLE);
    }
    
    protected void hideHeaderBack()
    {
    	head_back.setVisibility(View.GONE);
    }
    
    protected void showHeaderOK()
    {
    	header_ok.setVisibility(View.VISIBLE);
    }
    
    protected void hideHeaderOK()
    {
    	header_ok.setVisibility(View.GONE);
    }
    
    /**
     * Looks up the string resource id and sets it as the title; initHeader must have run first.
     */
    protected void setHeaderTitle(int id)
    {
    	header_title.setText(getResources().getString(id));
    }
    
    protected void setHeaderTitle(String text)
    {
    	header_title.setText(text);
    }
}
