/*
 * Fetches Discover ("raiders") categories with Volley into a static list that a CategoryAdapter
 * shows. The reply's "data" object holds a "city" array and a "country" array. They are merged
 * into one list, with a catid-0 divider between them that CategoryAdapter draws as an empty,
 * disabled row. The static load flag is false while a request is in flight, and true once it ends
 * or when none is sent. Every caller shares the same list and flag, and each load replaces the
 * last.
 */
package com.elsavia.xiaoya.ui.adapter;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现的分类栏目
 */
public class DiscoverCategory {
    /**
     * 判断载入是否成功
     */
    public  static boolean load=false;
    /**
     * Changed in place and never reassigned, so an adapter built over this same list sees updates
     * after notifyDataSetChanged.
     */
    public static List<Category> list=new ArrayList<Category>();
    /**
     * Passes true for display_coin.
     */
    public static void loadCategory(final Activity activtiy,int catid, final CategoryAdapter categoryAdapter){
       DiscoverCategory.loadCategory(activtiy, catid, categoryAdapter,true);

    }
    public static void loadCategory(final Activity activtiy,int catid, final CategoryAdapter categoryAdapter,boolean display_coin){
        // A catid of zero or below sends no request and keeps the current list, but marks loading
        // as finished.
        if (catid<=0){
            load=true;
            return;
        }
        boolean available= CheckNetwork.available(activtiy, false);
        if (available){
            // Stays false until one of the listeners below runs.
            load=false;
            RequestQueue queue= RequestFactory.queue;
            HttpRequestService httpRequestService=new HttpRequestService("category","raiders");
            httpRequestService.addParam("catid",catid);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method
                    .GET, httpRequestService.getUrl(), null, new Response
                    .Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Cleared on every response, so a reply whose state is not "success" leaves
                    // the list empty.
                    list.clear();
                    Log.d("XIAOYA_LOG",jsonObject.toString());
                    try {
                        if (jsonObject.getString("state").equals("success")){
                            JSONObject jObj=jsonObject.getJSONObject("data");
                            JSONArray jArr=jObj.getJSONArray("city");
                            // Both arrays are read before anything is added, so a reply missing
                            // "country" throws here and leaves the list empty.
                            JSONArray jArrCountry=jObj.getJSONArray("country");
                            for (int i=0;i<jArr.length();i++){
                                JSONObject obj=jArr.getJSONObject(i);
                                list.add(new Category(obj.getInt("catid"),obj.getString("catname"),obj.getString("image"),obj.getInt("child"),obj.getString("description")));
                            }
                            // The divider is added whenever both arrays parse, even if one is
                            // empty. For example, 3 cities and 2 countries give 6 entries with the
                            // divider at index 3.
                            list.add(new Category(0," ","",0," "));
                            for (int i=0;i<jArrCountry.length();i++){
                                JSONObject obj=jArrCountry.getJSONObject(i);
                                // A bad country entry ends this loop but keeps the cities, the
                                // divider and any countries already added.
                                list.add(new Category(obj.getInt("catid"),obj.getString("catname"),obj.getString("image"),obj.getInt("child"),obj.getString("description")));
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // load turns true before the adapter is notified, so code that checks load
                    // during the refresh sees loading as finished.
                    load=true;
                    if (categoryAdapter!=null)
                        categoryAdapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The list and adapter are left as they were.
                    System.out.println("sorry,Error");
                    // The old list stays as it was, and loading is finished.
                    load=true;
                }
            });
            queue.add(jsonRequest);
        }else{
            load=true;
        }
    }

}
