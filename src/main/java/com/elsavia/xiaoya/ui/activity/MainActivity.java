/*
 * Hosts the main screen as four tabs. Each tab is a fragment in one frame, swapped by hiding every
 * existing fragment and then showing or adding the chosen one in a single transaction. Fragments
 * are looked up by tag before the first tab is selected, so a recreated activity reuses the ones
 * the FragmentManager kept instead of adding duplicates. The activity also registers with EventBus
 * to refresh JPush tags when a User is posted, starts an update check, reports resume and pause to
 * Umeng analytics and exits only on a second back press within two seconds.
 */
package com.elsavia.xiaoya.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.ui.fragment.fragment_business;
import com.elsavia.xiaoya.ui.fragment.fragment_discover;
import com.elsavia.xiaoya.ui.fragment.fragment_first;
import com.elsavia.xiaoya.ui.fragment.fragment_me;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.SystemInfo;
import com.elsavia.xiaoya.util.UpdateManger;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends FragmentActivity implements View.OnClickListener{

    private LinearLayout tab_news;
    private LinearLayout tab_business;
    private LinearLayout tab_discover;
    private LinearLayout tab_me;

    private ImageView image_news;
    private ImageView image_business;
    private ImageView image_discover;
    private ImageView image_me;

    private TextView textView_news;
    private TextView textView_business;
    private TextView textView_discover;
    private TextView textView_me;

    private Fragment fragment_news;
    private Fragment fragment_business;
    private Fragment fragment_discover;
    private Fragment fragment_me;

    /**
     * Time of the last back press that showed the exit hint, in milliseconds; 0 means there has
     * been none yet.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy; while registered, onEventMainThread
        // receives posted User events.
        EventBus.getDefault().register(this);

        //设置 jpush id
        setJpushAlias();

        initData();
        initView();
        initEvent();

        FragmentManager fm = getSupportFragmentManager();
        // These tags match the ones passed to add in setTabSelect; a null result means that tab's
        // fragment is created when it is first selected.
        fragment_business = fm.findFragmentByTag("business");
        fragment_discover = fm.findFragmentByTag("discover");
        fragment_me = fm.findFragmentByTag("me");
        fragment_news = fm.findFragmentByTag("news");
        // Index 0 is the business tab, so that tab is shown on start.
        setTabSelect(0);

        //开始检测更新
        final UpdateManger mUpdateManger = new UpdateManger(this);
        mUpdateManger.checkUpdateInfo();

        Log.d("XIAOYA_LOG", SystemInfo.getDeviceInfo(this));
    }

    private void initView(){
        tab_news = (LinearLayout) findViewById(R.id.linner_news);
        tab_business = (LinearLayout) findViewById(R.id.linner_contacts);
        tab_discover = (LinearLayout) findViewById(R.id.linner_discover);
        tab_me = (LinearLayout) findViewById(R.id.linner_me);

        image_news = (ImageView) findViewById(R.id.linner_news_image);
        image_business = (ImageView) findViewById(R.id.linner_contacts_image);
        image_discover = (ImageView) findViewById(R.id.linner_discover_image);
        image_me = (ImageView) findViewById(R.id.linner_me_image);

        textView_news = (TextView) findViewById(R.id.linner_news_text);
        textView_business = (TextView) findViewById(R.id.linner_business_text);
        textView_discover = (TextView) findViewById(R.id.linner_discover_text);
        textView_me = (TextView) findViewById(R.id.linner_me_text);
    }

    private void initData(){

    }

    private void initEvent(){
        tab_news.setOnClickListener(this);
        tab_business.setOnClickListener(this);
        tab_discover.setOnClickListener(this);
        tab_me.setOnClickListener(this);
    }

    /**
     * Puts every tab back to its normal icon and text colour so setTabSelect only has to highlight
     * the chosen one.
     */
    private void resetTabBarImage(){
        image_news.setImageResource(R.mipmap.tabbar_news);
        image_business.setImageResource(R.mipmap.tabbar_contacts);
        image_discover.setImageResource(R.mipmap.tabbar_discover);
        image_me.setImageResource(R.mipmap.tabbar_me);

        textView_news.setTextColor(getResources().getColor(R.color.tab_text_color));
        textView_business.setTextColor(getResources().getColor(R.color.tab_text_color));
        textView_discover.setTextColor(getResources().getColor(R.color.tab_text_color));
        textView_me.setTextColor(getResources().getColor(R.color.tab_text_color));
    }

    /**
     * Hides each fragment that already exists; a null one has never been added, so there is
     * nothing to hide.
     */
    private void hideTabBarFragment(FragmentTransaction fragmentTransaction){
        if(fragment_news!=null)
            fragmentTransaction.hide(fragment_news);

        if(fragment_business!=null)
            fragmentTransaction.hide(fragment_business);

        if(fragment_discover!=null)
            fragmentTransaction.hide(fragment_discover);

        if(fragment_me!=null)
            fragmentTransaction.hide(fragment_me);
    }

    /**
     * Index mapping: 0 business, 1 discover, 2 me, 3 news, which is not the order of the tab
     * views. A fragment is added with its tag the first time its tab is chosen and is only shown
     * after that, so each keeps its state while hidden. An index outside 0 to 3 leaves every
     * fragment hidden and no tab highlighted.
     */
    public void setTabSelect(int tabIndex){
        resetTabBarImage();

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        hideTabBarFragment(fragmentTransaction);

        switch (tabIndex){
            case 0:
                if(fragment_business==null){
                    fragment_business = new fragment_business();
                    fragmentTransaction.add(R.id.mainFrameLayout,fragment_business,"business");
                }else{
                    fragmentTransaction.show(fragment_business);
                }

                image_business.setImageResource(R.mipmap.tabbar_contacts_press);
                textView_business.setTextColor(getResources().getColor(R.color.tab_text_press_color));
                break;
            case 1:
                if(fragment_discover==null){
                    fragment_discover = new fragment_discover();
                    fragmentTransaction.add(R.id.mainFrameLayout,fragment_discover,"discover");
                }else{
                    fragmentTransaction.show(fragment_discover);
                }

                image_discover.setImageResource(R.mipmap.tabbar_discover_press);
                textView_discover.setTextColor(getResources().getColor(R.color.tab_text_press_color));
                break;
            case 2:
                if(fragment_me==null){
                    fragment_me = new fragment_me();
                    fragmentTransaction.add(R.id.mainFrameLayout,fragment_me,"me");
                }else{
                    fragmentTransaction.show(fragment_me);
                }

                image_me.setImageResource(R.mipmap.tabbar_me_press);
                textView_me.setTextColor(getResources().getColor(R.color.tab_text_press_color));
                break;
            case 3:
                if(fragment_news==null){
                    fragment_news = new fragment_first();
                    fragmentTransaction.add(R.id.mainFrameLayout,fragment_news,"news");
                }else{
                    fragmentTransaction.show(fragment_news);
                }

                image_news.setImageResource(R.mipmap.tabbar_news_press);
                textView_news.setTextColor(getResources().getColor(R.color.tab_text_press_color));
                break;
        }

        // The hides, the show and any add all take effect together in this one commit.
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linner_news:
                setTabSelect(3);
                break;
            case R.id.linner_contacts:
                setTabSelect(0);
                break;
            case R.id.linner_discover:
                setTabSelect(1);
                break;
            case R.id.linner_me:
                setTabSelect(2);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at time t shows the hint and stores t. A press at t+1500 ms
            // finishes and ends the process, while a press at t+2500 ms shows the hint again and
            // stores the new time.
            if(System.currentTimeMillis()-exitTime > 2000){
                Toast.makeText(MainActivity.this, R.string.onclickis_exit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
        // Returns false for every key, including back, after the handling above.
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Called on the main thread for each User posted to EventBus; a non-null user triggers a fresh
     * set of tags.
     */
    public void onEventMainThread(User user) {
        if(user!=null)
            setJpushAlias();
    }

    /**
     * Despite its name this sets JPush tags, not an alias. The tags are the city and county ids
     * when positive, the word android and a version tag. Because tags is a HashSet, a city and
     * county with the same id produce one tag.
     */
    private void setJpushAlias(){
        Set<String> tags = new HashSet<String>();

        AppSetting appSetting = new AppSetting(this);
        int cityid = appSetting.getCity();
        int county = appSetting.getCounty();

        //cityid
        if(cityid>0)
            tags.add(cityid+"");

        //county
        if(county>0)
            tags.add(county+"");

        //设备类型android
        tags.add("android");

        //版本号
        tags.add("a_"+ SystemInfo.getVersion(this).replace('.', '_'));

        Log.d("XIAOYA_LOG", "tags:" + tags.toString());

        JPushInterface.setTags(MainActivity.this, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });
    }
}
