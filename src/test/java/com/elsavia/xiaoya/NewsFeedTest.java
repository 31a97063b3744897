package com.elsavia.xiaoya;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.ui.activity.MainActivity;
import com.elsavia.xiaoya.ui.fragment.fragment_first;
import com.elsavia.xiaoya.util.AppSetting;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewsFeedTest extends AppTestBase {

    @Test
    public void explore() {
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        setting.saveCity(12);
        setting.saveCountry(1);
        setting.saveCityText("东港市");
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.linner_news).performClick();
        Host.idle(100);
        fragment_first first = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof fragment_first) first = (fragment_first) f;
        }
        System.out.println("FIRST " + first + " children " + first.getChildFragmentManager().getFragments());
        final fragment_first ff = first;
        final PullToRefreshListView city = (PullToRefreshListView) first.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        assertTrue(Host.idleUntil(() -> city.getRefreshableView().getCount() > 5, 5000));
        System.out.println("COUNT " + city.getRefreshableView().getCount() + " " + ids(city));
        System.out.println("SCREEN " + Host.screen(main));
        drag(city, 50, 600);
        Host.idle(1500);
        System.out.println("AFTER DOWN " + ids(city) + " notify " + ff.notify_view.getVisibility() + ff.notify_view_text.getText());
        System.out.println("REFRESHING " + city.isRefreshing() + " state " + city.getState());
        for (int k = 0; k < 30; k++) city.getRefreshableView().scrollListBy(200);
        try {
            java.lang.reflect.Field fi = android.widget.AbsListView.class.getDeclaredField("mInLayout"); fi.setAccessible(true);
            java.lang.reflect.Field fb = android.widget.AdapterView.class.getDeclaredField("mBlockLayoutRequests"); fb.setAccessible(true);
            System.out.println("FLAGS inLayout " + fi.get(city.getRefreshableView()) + " block " + fb.get(city.getRefreshableView()));
        } catch (Exception e) { System.out.println("FLAGS " + e); }
        System.out.println("LAYOUTREQ " + city.getRefreshableView().isLayoutRequested() + " attached " + city.isAttachedToWindow() + " shown " + city.isShown());
        Host.idle(1000);
        System.out.println("LAYOUTREQ2 " + city.getRefreshableView().isLayoutRequested());
        ListView l = city.getRefreshableView();
        System.out.println("LAST " + l.getLastVisiblePosition() + " first " + l.getFirstVisiblePosition() + " count " + l.getCount() + " childs " + l.getChildCount() + " h " + l.getHeight() + " bottom " + l.getBottom() + " lastChildBottom " + l.getChildAt(l.getChildCount()-1).getBottom() + " ptrH " + city.getHeight());
        drag(city, 600, 50);
        Host.idle(1500);
        System.out.println("AFTER UP " + ids(city) + " mode " + city.getMode());
    }

    static String ids(PullToRefreshListView v) {
        StringBuilder sb = new StringBuilder();
        ListView l = v.getRefreshableView();
        for (int i = 0; i < l.getCount(); i++) {
            Object o = l.getItemAtPosition(i);
            if (o instanceof NewsData) sb.append(((NewsData) o).NewsId).append(((NewsData) o).IsTop == 1 ? "T" : "").append(',');
        }
        return sb.toString();
    }

    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
