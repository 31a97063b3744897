/*
 * Collects a feedback text and a contact from the user and submits them to the "feedback/add"
 * service. On a tap of save with a network available, it first requires non-empty content, then a
 * non-empty contact, showing a warning dialog for the first one missing. It then sends the member
 * id (0 for guests), both texts and the app's version name through the shared Volley queue. Any
 * successful response dismisses the loading dialog and shows a success dialog.
 */
package com.elsavia.xiaoya.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.CheckNetwork;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FeedbackAcivity extends ParentActivity {
    private EditText etPhone;
    private EditText etContent;
    private Button btnSave;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initHeader(R.string.setting_feedback);

        etPhone = (EditText)findViewById(R.id.etPhone);
        etContent = (EditText)findViewById(R.id.etContent);
        btnSave = (Button)findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CheckNetwork.available returns false, the click does nothing further here.
                if(CheckNetwork.available(FeedbackAcivity.this)) {
                    String content = etContent.getText().toString();
                    String contact = etPhone.getText().toString();

                    // StringUtils.isEmpty is true only for null or a zero-length string, so input
                    // of two spaces (length 2) passes both checks.
                    if (StringUtils.isEmpty(content)) {
                        new MyDialog(FeedbackAcivity.this, DialogType.WARIN, "请输入反馈内容").show();
                    } else if (StringUtils.isEmpty(contact)) {
                        new MyDialog(FeedbackAcivity.this, DialogType.WARIN, "请输入联系方式").show();
                    } else {
                        // Each submission builds a new loading dialog and goes on the app's one request queue.
                        RequestQueue requestQueue = RequestFactory.queue;
                        final MyDialog dialog = new MyDialog(FeedbackAcivity.this, DialogType.LODDING, getResources().getString(R.string.loadingpull));
                        final HttpRequestService service = new HttpRequestService("feedback", "add");

                        // Guests are sent memberid 0, so getUser() is reached only after isLogin
                        // confirms a session.
                        service.addParam("memberid", SessionManager.getInstance().isLogin() ? SessionManager.getInstance().getUser().getId() : 0);
                        service.addParam("content", content);
                        service.addParam("contact", contact);
                        // The "os" parameter carries the app's versionName from getVersion, not an
                        // operating-system value.
                        service.addParam("os", getVersion());

                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("XIAOYA_LOG", response.toString());
                                // The reply is not inspected; any parsed response counts as a
                                // successful submission.
                                dialog.dismiss();
                                new MyDialog(FeedbackAcivity.this, DialogType.SUCCESS, "提交成功").show();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                            }
                        }
                        );
                        requestQueue.add(jsonObjectRequest);
                    }
                }
            }
        });

    }

    /**
     * Reads this app's own package info to get its versionName. On any exception it prints the
     * stack trace and returns "", so the request is then sent with an empty "os" value.
     */
    public String getVersion()
    {
        try
        {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }
}
