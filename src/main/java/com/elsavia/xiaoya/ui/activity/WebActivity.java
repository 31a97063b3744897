/*
 * Shows a web page for the Category passed in as the serializable "fromCategory" extra. The header
 * title comes from the getTitle mapping of the category id. The page address has that id appended
 * and loads only when CheckNetwork reports a connection. Without a connection, the title still
 * shows but the WebView stays empty. Tapping back closes the screen.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.util.CheckNetwork;

public class WebActivity extends Activity {

    protected WebView webView;
    protected TextView head_title;
    protected ImageView header_back;
    protected Category fromCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.webView);
        head_title = (TextView) findViewById(R.id.head_title);
        header_back = (ImageView) findViewById(R.id.header_back);

        Intent intent = getIntent();
        // The extra is read without a null check, so callers must always supply it, as
        // SettingsActivity does with id 1014.
        fromCategory = (Category) intent.getSerializableExtra("fromCategory");


        // getTitle returns a string resource id, and getString turns it into the header text.
        head_title.setText(getResources().getString(getTitle(fromCategory.getCatid())));


        // JavaScript is enabled and SINGLE_COLUMN layout is set before the page loads, so they
        // apply to the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if(CheckNetwork.available(this)) {
            webView.loadUrl("http://api.portal.example/about.aspx?catid=" + fromCategory.getCatid());
        }
        header_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps category ids 1011 to 1014 to their title strings, and 1014 gives the contact-us title.
     * Any other id returns 0.
     */
    protected int getTitle(int catid) {
        int resId = 0;
        switch (catid) {
            case 1011:
                resId = R.string.setting_user_agreement;
                break;

            case 1012:
                resId = R.string.setting_disclaimer;
                break;

            case 1013:
                resId = R.string.setting_enter;
                break;
            case 1014:
                resId = R.string.setting_contact_us;
                break;
        }
        return resId;
    }

}
