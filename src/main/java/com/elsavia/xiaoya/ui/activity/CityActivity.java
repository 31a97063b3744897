/*
 * Lets the user pick a city from a server list and saves the choice. loadCityList fetches the list
 * from the category/list service, and loadData flattens it into group rows and their child cities
 * for the adapter. Taps on enabled rows mark the selected city. ok then saves it and sets the push
 * tags, then either goes on to the main screen or broadcasts refresh actions before closing. A
 * from extra of 1 marks the launch path, which also checks for updates and opens MainActivity.
 */
package com.elsavia.xiaoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.City;
import com.elsavia.xiaoya.ui.adapter.BuinessCategory;
import com.elsavia.xiaoya.ui.adapter.CityAdapter;
import com.elsavia.xiaoya.ui.adapter.DiscoverCategory;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.UpdateManger;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends ParentActivity {
    protected LinearLayout loading;
    protected ListView listView;
    protected CityAdapter adapter;
    protected City selectCity;
    /**
     * 1 when started with the from extra set to 1; it decides the update check and the path taken
     * in ok.
     */
    protected int main=0;
    /**
     * City id saved before this screen opened, compared in ok to tell whether the choice changed.
     */
    protected int old_catid = 0;
    AppSetting appSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        listView = (ListView) findViewById(R.id.city_list);
        listView.setOnItemClickListener(onItemClickListener);

        loading = (LinearLayout) findViewById(R.id.loadding);
        TextView loading_text = (TextView) findViewById(R.id.loadding_text);
        appSetting = new AppSetting(CityActivity.this);
        old_catid = appSetting.getCity();
        loading_text.setText(R.string.loadingmore);
        loading.setVisibility(View.GONE);

        loadCityList();
        // from is read after loadCityList starts, but the response is delivered later, so main is
        // already set when ok can run.
        main = getIntent().getIntExtra("from", 0);
        Log.d("XIAOYA_LOG", "ctity from:" + main);
        initHeader(R.string.city_activity_title,true,main!=1);
        if (main == 1) {
            UpdateManger mUpdateManger = new UpdateManger(this);
            mUpdateManger.checkUpdateInfo();
        }
    }

    /**
     * Click handler for the confirm view; with no selection it only shows a toast and the screen
     * stays open.
     */
    public void ok(View v){
        if(selectCity == null){
            Toast.makeText(CityActivity.this,R.string.city_action_ok_error,Toast.LENGTH_LONG).show();
        }else{
            // Settings are rewritten only when the city changed: the parent id is saved as the
            // county, and both stored news ids are reset to 0.
            if(old_catid!=selectCity.get_id()) {
                appSetting.saveCountry(selectCity.get_parentId());
                appSetting.saveCity(selectCity.get_id());
                appSetting.saveCityText(selectCity.get_name());
                appSetting.saveCityNewsId(0);
                appSetting.saveCountryNewsId(0);
            }

            //设置推送tag
            Set<String> tagset = new HashSet<String>();
            // Tags are set even when the city is unchanged; the set holds the city id and its
            // parent id as strings, and the result callback does nothing.
            tagset.add(""+selectCity.get_id());
            tagset.add(""+selectCity.get_parentId());
            JPushInterface.setTags(CityActivity.this, tagset, new TagAliasCallback() {
                public void gotResult(int i, String s, Set<String> set) {

                }
            });
            // On the launch path the category lists for the chosen city are loaded before
            // MainActivity opens; on the other path the two refresh actions are broadcast, and
            // only when the city changed.
            if (main == 1) {
                Intent intent = new Intent(CityActivity.this, MainActivity.class);
                BuinessCategory.loadCategory(CityActivity.this, selectCity.get_id(), null, false);
                DiscoverCategory.loadCategory(CityActivity.this, selectCity.get_id(), null, false);
                startActivity(intent);
            } else {
                if(old_catid!=selectCity.get_id()) {
                    Intent intent = new Intent("com.elsavia.xiaoya.action.refresh.userinfo");
                    sendBroadcast(intent);
                    Intent broadCastIntent = new Intent("com.elsavia.xiaoya.action.refresh.city");
                    sendBroadcast(broadCastIntent);
                }
            }
            // Both paths close this screen.
            finish();
        }

    }


    //加载城市列表
    private void loadCityList(){
        if(CheckNetwork.available(this)){
            // The loading view is hidden again when a response or an error arrives.
            loading.setVisibility(View.VISIBLE);
            //volley lib
            RequestQueue requestQueue = RequestFactory.queue;
            //http request
            HttpRequestService service = new HttpRequestService("category", "list");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("XIAOYA_LOG", response.toString());
                            loading.setVisibility(View.GONE);
                            try {
                                if(response.getString("state").equals("success")){
                                    JSONArray jArr=response.getJSONArray("data");
                                    loadData(jArr);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            System.out.println("sorry,Error");
                            loading.setVisibility(View.GONE);
                        }
                    }
            );
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * 解析城市列表并显示
     * @param data
     */
    private void loadData(JSONArray data){
        // list holds every row in display order, each group followed by its children; listTag
        // holds only the group entries. For data [{catid 1, list [{catid 11},{catid 12}]}, {catid
        // 2, list []}], list is 1, 11, 12, 2 with 11 and 12 given parent 1, and listTag is 1, 2.
        List <City> list = new ArrayList <City>();
        List <City> listTag = new ArrayList <City>();
        for (int i=0;i<data.length();i++){
            // A bad entry is logged and skipped. Since a group is added before its list field is
            // read, a group whose list is missing or bad still appears, along with any children
            // read before the error.
            try {
                JSONObject js = (JSONObject)data.get(i);
                listTag.add(new City(js.getInt("catid"),js.getString("catname")));
                list.add(new City(js.getInt("catid"),js.getString("catname")));
                JSONArray childs = js.getJSONArray("list");
                int chillength = childs.length();
                if(chillength > 0){
                    for (int j=0;j<chillength;j++){
                        JSONObject child = childs.getJSONObject(j);
                        list.add(new City(child.getInt("catid"),child.getString("catname"),js.getInt("catid")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter is created only here, after the response, so the list has no rows and no
        // clicks until loading ends.
        adapter = new CityAdapter(getBaseContext(),list,listTag);
        listView.setAdapter(adapter);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView <?> adapterView, View view, int i, long l) {
            // Rows the adapter reports as disabled are ignored; a tap on an enabled row selects
            // that city and redraws so the adapter can show the selected id.
            if(adapter.isEnabled(i)) {
                selectCity = (City) adapter.getItem(i);
                adapter.setSelectid(selectCity.get_id());
                adapter.notifyDataSetChanged();
            }
        }
    };
}
