/*
 * Tests the splash LoadActivity's routing. A saved login and city log in and open MainActivity, no
 * saved city opens the city picker, a saved city opens MainActivity even with the server down, and
 * backing out opens nothing. networkThreads counts Volley NetworkDispatcher threads so that the
 * category preloads, and the share panel in ShareTest, can be shown to start no new request queue.
 * Each wait captures the next started intent through a one-element array.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.content.Intent;

import com.elsavia.xiaoya.ui.activity.CityActivity;
import com.elsavia.xiaoya.ui.activity.LoadActivity;
import com.elsavia.xiaoya.ui.activity.MainActivity;
import com.elsavia.xiaoya.ui.adapter.BuinessCategory;
import com.elsavia.xiaoya.ui.adapter.DiscoverCategory;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.volley.MD5Util;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SplashTest extends AppTestBase {

    @Test
    public void savedLoginAndCityOpenMain() {
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        setting.saveLoginId(1, "13800000000");
        setting.saveLoginPwd(MD5Util.toMd5HexString("123456"));
        setting.saveCity(12);
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
        final Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextIntent()) != null, 8000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isLogin());
        assertEquals("13800000000", SessionManager.getInstance().getUser().getLoginId());
        // The splash must also have requested the business categories from the server.
        assertTrue(server.calls.contains("category/business"));
    }

    @Test
    public void noCityOpensCityPicker() {
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
        final Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextIntent()) != null, 8000));
        assertEquals(CityActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, next[0].getIntExtra("from", 0));
        // Waits until the picker shows 东港市, served by the stub server.
        Activity city = Host.launch(next[0]);
        assertTrue(Host.idleUntil(() -> Host.screen(city).contains("东港市"), 5000));
        assertNotNull(city);
    }

    /** Back on the splash closes it; nothing opens after it is gone. */
    @Test
    public void backOnSplashOpensNothing() {
        // Built directly rather than through Host.launch, so the test controls the lifecycle. It
        // goes back, then through a full teardown, then idles 3.5 s so that any delayed start
        // still pending would fire.
        ActivityController<LoadActivity> splash = Robolectric.buildActivity(LoadActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        Host.idle(3500);
        assertNull(Host.nextIntent());
    }

    @Test
    public void savedCityOpensMainWhenCategoriesFail() {
        new AppSetting(RuntimeEnvironment.getApplication()).saveCity(12);
        // With the server down the category loads fail, and the saved city alone must still lead
        // to MainActivity.
        serverDown();
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
        final Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextIntent()) != null, 8000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void categoryPreloadsStartNoThreads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long threads = networkThreads();
        // Calls both loaders directly for city 12 and waits on their static load flags. An
        // unchanged thread count shows they reused an existing queue.
        BuinessCategory.loadCategory(activity, 12, null, false);
        DiscoverCategory.loadCategory(activity, 12, null, false);
        assertTrue(Host.idleUntil(() -> BuinessCategory.load && DiscoverCategory.load, 5000));
        assertEquals(threads, networkThreads());
    }

    /** Volley's network threads now running: each new request queue starts its own. */
    static long networkThreads() {
        // Thread.getAllStackTraces covers every live thread, so this counts all running dispatcher
        // threads across all queues.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
