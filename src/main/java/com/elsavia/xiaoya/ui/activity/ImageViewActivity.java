/*
 * Full-screen image gallery. onCreate reads the URL list and start index from the launching intent
 * and builds an ImageLoader over the shared Volley queue and bitmap cache. It gives a ViewPager an
 * inline adapter that creates one NetworkImageView per page on demand and removes it when the
 * pager discards that page.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.util.volley.BitmapCache;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;

/**
 * 查看评论图片：extra "images" 是图片地址列表，从 "currentIndex" 那张开始，左右滑动切换
 */
public class ImageViewActivity extends Activity {

    protected ViewPager viewPager;
    protected ArrayList<String> images;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // getCount reads the size of this list directly, so the launching intent must supply the
        // extra.
        images = getIntent().getStringArrayListExtra("images");
        int currentIndex = getIntent().getIntExtra("currentIndex", 0);
        // Depends on RequestFactory.queue and the BitmapCache singleton being ready. BitmapCache
        // only has a cache to look in after initilize has run.
        imageLoader = new ImageLoader(RequestFactory.queue, BitmapCache.getInstance());

        viewPager = (ViewPager) findViewById(R.id.image_view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page key is the view itself, so an identity comparison matches a page to
                // its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                NetworkImageView imageView = new NetworkImageView(ImageViewActivity.this);
                // The placeholder shows while a picture loads and also stands in for one that
                // fails to load.
                imageView.setDefaultImageResId(R.mipmap.default_background);
                imageView.setErrorImageResId(R.mipmap.default_background);
                imageView.setImageUrl(images.get(position), imageLoader);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so the index is applied against the real page count. ViewPager
        // clamps an index past the end to the last page.
        viewPager.setCurrentItem(currentIndex);
    }
}
