/*
 * Checks MainActivity's bottom tabs: which fragment each tab shows, which stay hidden, how the
 * chosen tab's text is colored, the news tab's three inner pages, and that a second back press
 * exits. Two tests rebuild the activity through an ActivityController and check what survives, the
 * tabs' fragments and a city change made afterwards. A city, country and city text are saved in
 * AppSetting before launch so the screen starts on known data. assertShown holds the shared check
 * that the chosen fragment is visible, every other is hidden and only the chosen tab text has the
 * pressed color.
 */
package com.elsavia.xiaoya;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.elsavia.xiaoya.ui.activity.CityActivity;
import com.elsavia.xiaoya.ui.activity.MainActivity;
import com.elsavia.xiaoya.ui.fragment.CountryFragment;
import com.elsavia.xiaoya.ui.fragment.VideoFragment;
import com.elsavia.xiaoya.ui.fragment.fragment_business;
import com.elsavia.xiaoya.ui.fragment.fragment_discover;
import com.elsavia.xiaoya.ui.fragment.fragment_first;
import com.elsavia.xiaoya.ui.fragment.fragment_me;
import com.elsavia.xiaoya.util.AppSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainTabsTest extends AppTestBase {

    @Test
    public void tabsShowTheirPagesAndBackTwiceExits() {
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        setting.saveCity(12);
        setting.saveCountry(1);
        setting.saveCityText("东港市");
        MainActivity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // 200 ms lets the fragment transactions of the launch or tab click commit before fragments
        // are inspected.
        Host.idle(200);
        // 商家页先显示
        assertShown(main, fragment_business.class, R.id.linner_business_text);

        main.findViewById(R.id.linner_news).performClick();
        Host.idle(200);
        fragment_first news = assertShown(main, fragment_first.class, R.id.linner_news_text);
        List<Fragment> pages = news.getChildFragmentManager().getFragments();
        // The news tab holds exactly three child pages, in the order two CountryFragment then one
        // VideoFragment.
        assertEquals(3, pages.size());
        assertTrue(pages.get(0) instanceof CountryFragment && pages.get(1) instanceof CountryFragment
                && pages.get(2) instanceof VideoFragment);
        // Host.screen gathers the shown text; the wait ends once a news title from the stub server
        // is on screen.
        assertTrue(Host.idleUntil(() -> Host.screen(main).contains("东港海关提醒旅客"), 5000));

        main.findViewById(R.id.linner_discover).performClick();
        Host.idle(200);
        assertShown(main, fragment_discover.class, R.id.linner_discover_text);
        main.findViewById(R.id.linner_me).performClick();
        Host.idle(200);
        assertShown(main, fragment_me.class, R.id.linner_me_text);

        // The first back press only shows a toast and leaves the activity running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // The second back press is expected to call System.exit; a SecurityManager whose checkExit
        // throws turns that exit into a catchable exception so the test JVM keeps running, while
        // the empty checkPermission lets every other permission check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("second back did not exit");
        } catch (SecurityException e) {
            // The message carries the exit status, so this proves the app exited with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring the previous manager in finally keeps later tests free of the exit trap
            // even when the assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    /** Turning the device rebuilds the tabs; a later city change reaches only the new pages. */
    @Test
    public void turningTheDeviceThenChangingTheCity() throws InterruptedException {
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        setting.saveCity(12);
        setting.saveCountry(1);
        setting.saveCityText("东港市");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // The clicks end on the news tab, whose pages are created only after it is chosen.
        for (int tab : new int[]{R.id.linner_discover, R.id.linner_me, R.id.linner_news}) {
            main.get().findViewById(tab).performClick();
        }
        // turned once the news pages are made (a task at a time) and their first load has waited its
        // 500 ms
        while (main.get().findViewById(R.id.listView) == null) {
            // runOneTask runs one queued main-looper task per turn until the news list view
            // exists.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(700);
        // recreate rebuilds the activity from its saved state; main.get() from here on returns the
        // new instance, which the last assertion reads.
        main.recreate();

        CityActivity city = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CityActivity.class));
        ListView list = (ListView) city.findViewById(R.id.city_list);
        // Seven visible rows mark the city list as loaded.
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 7, 5000));
        // Row 5 is clicked with position and id both 5.
        list.performItemClick(list.getChildAt(5), 5, 5);
        city.findViewById(R.id.header_ok).performClick();
        Host.idle(1000);
        assertEquals("椰林市", ((TextView) main.get().findViewById(R.id.linner_city_text)).getText().toString());
    }

    /** The tab's fragment is the only one shown and its tab text is marked. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T assertShown(MainActivity main, Class<T> type, int tabText) {
        T shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Every fragment of another type must be hidden, not only unshown.
            if (type.isInstance(f)) shown = (T) f;
            else assertTrue(f + " hidden", f.isHidden());
        }
        assertTrue(type.getSimpleName(), shown != null && shown.isVisible());
        // The pressed color resolved once and compared as an int against each tab's current text
        // color.
        int marked = main.getResources().getColor(R.color.tab_text_press_color);
        int[] tabs = {R.id.linner_news_text, R.id.linner_business_text, R.id.linner_discover_text, R.id.linner_me_text};
        for (int id : tabs) {
            // Compares two booleans: true must meet true for the chosen tab, false must meet false
            // for the other three.
            assertEquals(id == tabText, ((TextView) main.findViewById(id)).getCurrentTextColor() == marked);
        }
        return shown;
    }

    /** A recreated main screen takes back the tab pages it had instead of adding new ones. */
    @Test
    public void recreatedMainKeepsItsTabs() {
        new AppSetting(RuntimeEnvironment.getApplication()).saveCity(12);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.linner_me).performClick();
        Host.idle(200);
        main.recreate();
        Host.idle(200);
        // Two fragments remain, the business page shown at launch and the me page; pages added
        // anew on recreation would raise the count.
        assertEquals(2, main.get().getSupportFragmentManager().getFragments().size());
    }
}
