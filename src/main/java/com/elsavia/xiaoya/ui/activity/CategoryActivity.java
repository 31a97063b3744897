/*
 * Lists the child categories of the category passed in the fromCategory extra, which onCreate
 * requires. loadCategory asks the category/child service for that catid on the shared Volley queue
 * and fills the list behind the adapter. A tap opens another screen of the same kind for a
 * category with children, or the business list otherwise, passing the tapped category along.
 */
package com.elsavia.xiaoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.ui.adapter.CategoryAdapter;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends ParentActivity {
    Intent intent;
    protected ListView listView;
    protected CategoryAdapter adapter;
    /**
     * Backing list of the adapter; it is filled in place and only grows.
     */
    protected List <Category> list = new ArrayList <Category>();
    protected Category category;
    protected JSONObject object;
    protected Category fromCategory; //分类
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        listView =(ListView) findViewById(R.id.listview);
        Intent intent = getIntent();
        fromCategory = (Category)intent.getSerializableExtra("fromCategory");
        initHeader(fromCategory.getCatname());
        adapter = new CategoryAdapter(CategoryActivity.this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        loadCategory();
    }


    private void  loadCategory(){
        // Without a network no request is made and the list stays empty.
        if(CheckNetwork.available(this)){
            //volley lib
            RequestQueue requestQueue = RequestFactory.queue;
            //http request
            HttpRequestService service = new HttpRequestService("category", "child");
            service.addParam("catid",fromCategory.getCatid());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("XIAOYA_LOG", response.toString());
                            try {
                                if(response.getString("state").equals("success")){
                                    JSONArray jArr=response.getJSONArray("data");
                                    // One try covers the whole loop, so a malformed item stops
                                    // parsing there; items before it stay in the list and are
                                    // shown.
                                    for (int i=0;i<jArr.length();i++){
                                        object = jArr.getJSONObject(i);
                                        list.add(new Category(object.getInt("catid"),object.getString("catname"),object.getString("image"),object.getInt("child"),object.getString("description")));
                                    }
                                }
                            }catch (JSONException ex) {
                                Log.d("XIAOYA_LOG", ex.toString());
                            }
                            // Called even when the state is not success or parsing failed, so
                            // whatever was added is displayed.
                            adapter.notifyDataSetChanged();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // Errors are only printed; the list stays as it was.
                            System.out.println("sorry,Error");
                        }
                    }
            );
            requestQueue.add(jsonObjectRequest);
        }
    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView <?> adapterView, View view, int position, long id) {
        // A plain ListView has no header row, so position indexes list directly.
        category = list.get(position);
            // child == 1 means drilling down one more level with this category as parent; any
            // other value opens the businesses of this category.
            if(category.getChild() == 1){
                intent = new Intent(CategoryActivity.this,CategoryActivity.class);
            }else{
                intent = new Intent(CategoryActivity.this,BusinessActivity.class);
            }
            intent.putExtra("fromCategory",category);
            startActivity(intent);
        }
    };
}
