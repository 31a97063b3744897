package com.elsavia.xiaoya;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsavia.xiaoya.entities.Business;
import com.elsavia.xiaoya.entities.NewsData;
import com.elsavia.xiaoya.entities.User;
import com.elsavia.xiaoya.ui.activity.NewsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.Host;

/** Helpers of the detail, share, dislike and comment tests: items as the lists pass them on. */
final class Items {

    /** A seeded news item as CountryFragment parses it from news/list. */
    static NewsData news(ApiServer server, int id) throws JSONException {
        JSONObject js = find(server.store.news, id);
        return new NewsData(js.getInt("read"), js.getInt("is_hot"), js.getInt("id"), js.getString("title"),
                js.getString("copyfrom_text"), js.getString("updatetime"), js.getInt("is_top"), js.getInt("is_spread"),
                js.getInt("catid"), js.getInt("allow_comment"), js.getInt("old_catid"), js.getInt("old_id"),
                js.getString("copyfrom_url"), pictures(js));
    }

    /** A seeded business as BusinessActivity parses it from business/list2. */
    static Business business(ApiServer server, int id) throws JSONException {
        JSONObject js = find(server.store.businesses, id);
        List<String> pics = pictures(js);
        return new Business(js.getString("no"), js.getString("outlay"), js.getInt("avg_score"), js.getString("tel"),
                js.getString("address"), js.getString("hours"), js.getString("isoutlay"), js.getInt("id"),
                js.getString("title"), pics.size(), js.getString("updatetime"), pics, js.getInt("catid"),
                js.getInt("allow_comment"), js.getInt("old_catid"), js.getInt("old_id"), js.getInt("isspport"),
                js.getString("subtitle"));
    }

    /** The detail intent of the news lists (CountryFragment). */
    static Intent detail(NewsData news) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra("newsinfo", news);
        intent.putExtra("modeltype", "news");
        return intent;
    }

    /** The detail intent of BusinessActivity. */
    static Intent detail(Business business) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra("fromBusiness", business);
        intent.putExtra("modeltype", "business");
        return intent;
    }

    /** Member 1 of the seed, set as the login screen sets it. */
    static void login() {
        User user = new User();
        user.setId(1);
        user.setNickname("东港小雅");
        user.setFrom(1);
        user.setLoginId("13800000000");
        SessionManager.getInstance().setUser(user);
    }

    /** The text of the latest MyDialog shown, or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_text);
        return text == null ? null : text.getText().toString();
    }

    /** The first stored record of the list whose fields hold all the key / value pairs. */
    static JSONObject record(ApiServer server, List<JSONObject> records, Object... pairs) {
        synchronized (server.store) {
            outer:
            for (JSONObject r : records) {
                for (int i = 0; i < pairs.length; i += 2) {
                    if (!String.valueOf(pairs[i + 1]).equals(r.optString((String) pairs[i]))) continue outer;
                }
                return r;
            }
        }
        return null;
    }

    /** Drags the list up from its last row, as a finger asks for the next page. */
    static void pullUp(PullToRefreshListView list) {
        final ListView rows = list.getRefreshableView();
        // a list that has just been laid out still holds its rows above the top for a moment
        Host.idleUntil(() -> ((View) rows.getParent()).getTop() >= 0, 2000);
        rows.setSelection(rows.getCount() - 2); // the last row is the list's own footer
        Host.idleUntil(() -> rows.getLastVisiblePosition() >= rows.getCount() - 2, 5000);
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(list, t, MotionEvent.ACTION_MOVE, x, y - i * 60);
        }
        touch(list, t, MotionEvent.ACTION_UP, x, y - 600);
    }

    /** Drags the list down from its first row, as a finger asks for newer items. */
    static void pullDown(PullToRefreshListView list) {
        final ListView rows = list.getRefreshableView();
        rows.setSelection(0);
        Host.idleUntil(() -> ((View) rows.getParent()).getTop() >= 0 && rows.getFirstVisiblePosition() == 0, 2000);
        float x = list.getWidth() / 2f, y = 10;
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(list, t, MotionEvent.ACTION_MOVE, x, y + i * 60);
        }
        touch(list, t, MotionEvent.ACTION_UP, x, y + 600);
    }

    private static void touch(PullToRefreshListView list, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private static JSONObject find(List<JSONObject> items, int id) {
        for (JSONObject o : items) {
            if (o.optInt("id") == id) return o;
        }
        throw new IllegalArgumentException("no seeded item " + id);
    }

    private static ArrayList<String> pictures(JSONObject js) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray pics = js.getJSONArray("picurls");
        for (int i = 0; i < pics.length(); i++) list.add(pics.getJSONObject(i).getString("url"));
        return list;
    }

    private Items() {
    }
}
