/*
 * Fetches the child categories of a business category with Volley and keeps them in a static list
 * that a CategoryAdapter shows. While a request is in flight the static load flag is false. It
 * turns true when that request succeeds or fails, or when no request is sent. Because both fields
 * are static, every caller shares one result and each load replaces the last.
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
 * 商家的分类栏目
 */
public class BuinessCategory {
    /**
     * 判断载入是否成功
     */
    public  static boolean load=false;
    /**
     * Changed in place and never reassigned, so an adapter built over this same list shows the new
     * entries after notifyDataSetChanged.
     */
    public static List<Category> list=new ArrayList<Category>();
    /**
     * Passes true for display_coin.
     */
    public static void loadCategory(final Activity activtiy,int catid, final CategoryAdapter categoryAdapter){
        BuinessCategory.loadCategory(activtiy,catid,categoryAdapter,true);

    }
    public static void loadCategory(final Activity activtiy,int catid, final CategoryAdapter categoryAdapter,boolean display_coin){

        // A catid of zero or below sends nothing and leaves the list as it was, but still marks
        // loading as finished so code polling load does not wait.
        if (catid<=0){
            load=true;
            return;
        }

        boolean available= CheckNetwork.available(activtiy,false);
        if (available){
            // Stays false until one of the two listeners below runs.
            load=false;
            RequestQueue queue= RequestFactory.queue;
            HttpRequestService httpRequestService=new HttpRequestService("category","business");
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
                            JSONArray jArr=jsonObject.getJSONArray("data");
                            for (int i=0;i<jArr.length();i++){
                                JSONObject obj=jArr.getJSONObject(i);

                                // If a later entry lacks a key, the JSONException ends the loop
                                // but keeps what was parsed. For example, a bad third entry leaves
                                // the first two in the list.
                                list.add(new Category(obj.getInt("catid"),obj.getString("catname"),obj.getString("image"),obj.getInt("child"),obj.getString("description")));

                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // A null adapter is allowed; the list is still filled.
                    if (categoryAdapter!=null)
                        categoryAdapter.notifyDataSetChanged();
                    load=true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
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
