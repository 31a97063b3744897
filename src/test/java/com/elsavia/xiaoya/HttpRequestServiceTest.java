/*
 * Tests of HttpRequestService's URL building with encoded parameters, and of its mapping from
 * server return codes to string resources.
 */
package com.elsavia.xiaoya;

import android.app.Activity;
import android.net.Uri;

import com.elsavia.xiaoya.util.HttpRequestService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpRequestServiceTest extends AppTestBase {

    @Test
    public void urlCarriesControllerActionAndEncodedParams() {
        HttpRequestService service = new HttpRequestService("business", "list2");
        // The value holds a space, an ampersand and an equals sign. Parsing must still give back a
        // single keyword parameter, which shows that these characters are encoded.
        service.addParam("keyword", "东港 酒店&page=9");
        service.addParam("page", 2);
        String url = service.getUrl();
        Uri uri = Uri.parse(url);
        assertTrue(url, url.startsWith("http://api.service.example/index.ashx?c=business&a=list2&"));
        // The four query names are c, a, keyword and page.
        assertEquals(4, uri.getQueryParameterNames().size());
        assertEquals("东港 酒店&page=9", uri.getQueryParameter("keyword"));
        assertEquals("2", uri.getQueryParameter("page"));
        // clearParam drops the added parameters but keeps the controller and the action.
        service.clearParam();
        assertEquals("http://api.service.example/index.ashx?c=business&a=list2", service.getUrl());
    }

    @Test
    public void serverCodesBecomeMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        HttpRequestService service = new HttpRequestService();
        int[] texts = {R.string.return_msg_loginid, R.string.return_msg_pwd, R.string.return_msg_repeat,
                R.string.return_msg_lock, R.string.return_msg_head, R.string.return_msg_word};
        // Codes 1 to 6 map in order to the six messages. Codes 0 and 7, outside that range, give
        // an empty string.
        for (int i = 0; i < texts.length; i++) {
            assertEquals(activity.getString(texts[i]), service.getMessage(activity, "" + (i + 1)));
        }
        assertEquals("", service.getMessage(activity, "0"));
        assertEquals("", service.getMessage(activity, "7"));
    }
}
