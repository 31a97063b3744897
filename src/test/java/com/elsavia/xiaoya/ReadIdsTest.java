/*
 * Checks AppSetting's read-id list. Ids added with addNewsObject are kept without repeats and
 * capped at the latest 500. The list persists, so a new AppSetting reads back the same list, and
 * the business-id key stays empty.
 */
package com.elsavia.xiaoya;

import android.app.Application;

import com.elsavia.xiaoya.util.AppSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class ReadIdsTest extends AppTestBase {

    /** Read ids are kept once each, the latest 500, under their own key. */
    @Test
    public void readIdsKeepTheLatest500() {
        Application app = RuntimeEnvironment.getApplication();
        AppSetting setting = new AppSetting(app);
        List<String> ids = setting.getNewsObject(AppSetting.key_news);
        assertEquals(0, ids.size());
        for (int i = 1; i <= 501; i++) {
            ids = setting.addNewsObject(ids, "" + i, AppSetting.key_news);
        }
        // Trace: adding 1 to 501 pushes out "1" and leaves 2 to 501. Adding "300" again changes
        // neither the size nor the ends, so the list still starts at "2" and ends at "501".
        ids = setting.addNewsObject(ids, "300", AppSetting.key_news);

        List<String> saved = new AppSetting(app).getNewsObject(AppSetting.key_news);
        assertEquals(ids, saved);
        assertEquals(500, saved.size());
        assertEquals("2", saved.get(0));
        assertEquals("501", saved.get(499));
        assertEquals(0, setting.getNewsObject(AppSetting.key_buinessIds).size());
    }
}
