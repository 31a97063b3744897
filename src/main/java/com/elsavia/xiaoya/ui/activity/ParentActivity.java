/*
 * Base activity for a shared header made of a title, a back image and an OK text, found by id in
 * whatever layout the subclass has set. A subclass calls setContentView, then one initHeader form,
 * before any show, hide or setHeaderTitle call, since those use the views initHeader looks up.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavia.xiaoya.R;

public class ParentActivity extends Activity {

    protected ImageView head_back;
    protected TextView header_title;
    protected TextView header_ok;

    /**
     * Takes a View so it can serve as a click handler; it only finishes the activity.
     */
    public void back(View view){
        finish();
    }

    /**
     * The short forms show the back image and hide the OK text.
     */
    protected void initHeader(int headerid){
        initHeader(headerid, false, true);
    }

    protected void initHeader(String headerText){
        initHeader(headerText, false, true);
    }

    /**
     * Only the first call has effect: once the views are found, later calls leave title and
     * visibility as they are, so changes go through setHeaderTitle and the show and hide methods.
     */
    protected void initHeader(String headerText, boolean showHeaderOk, boolean showBack){
        if(header_title == null){
            header_title = (TextView) findViewById(R.id.header_title);
            header_title.setText(headerText);
        }
        if(header_ok == null){
            head_back = (ImageView) findViewById(R.id.head_back);
            head_back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        }
        if(header_ok == null){
            header_ok = (TextView) findViewById(R.id.header_ok);
            header_ok.setVisibility(showHeaderOk ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same as the String form, with the title read from a string resource id.
     */
    protected void initHeader(int id, boolean showHeaderOk, boolean showBack){
        if(header_title == null){
            header_title = (TextView) findViewById(R.id.header_title);
            header_title.setText(getResources().getString(id));
        }
        if(header_ok == null){
            head_back = (ImageView) findViewById(R.id.head_back);
            head_back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        }
        if(header_ok == null){
            header_ok = (TextView) findViewById(R.id.header_ok);
            header_ok.setVisibility(showHeaderOk ? View.VISIBLE : View.GONE);
        }
    }

    protected void showHeaderBack(){
        head_back.setVisibility(View.VISIBLE);
    }

    protected void hideHeaderBack(){
        head_back.setVisibility(View.GONE);
    }

    protected void showHeaderOK(){
        header_ok.setVisibility(View.VISIBLE);
    }

    protected void hideHeaderOK(){
        header_ok.setVisibility(View.GONE);
    }

    protected void setHeaderTitle(int id){
        header_title.setText(getResources().getString(id));
    }

    protected void setHeaderTitle(String text){
        header_title.setText(text);
    }
}
