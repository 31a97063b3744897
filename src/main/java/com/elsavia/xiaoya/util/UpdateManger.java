/*
 * Checks a version endpoint and offers an update. checkUpdateInfo quits silently when offline;
 * otherwise it sends a GET through the shared Volley queue with the OS and current versionName. On
 * a "success" reply it compares the returned version with the installed one, and a newer version
 * opens a dialog whose confirm button starts a background download into the app's download cache
 * directory. Every failure along this path is only logged. The stored context must be able to show
 * an AlertDialog.
 */
package com.elsavia.xiaoya.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsavia.xiaoya.XYApplication;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新：向接口取最新版本，比当前版本新时提示下载
 */
public class UpdateManger {

    private Context mContext;

    public UpdateManger(Context context) {
        this.mContext = context;
    }

    public void checkUpdateInfo() {
        // Passes false so a background check shows no toast when offline.
        if (!CheckNetwork.available(mContext, false)) {
            return;
        }
        HttpRequestService service = new HttpRequestService("version", "check");
        service.addParam("os", "android");
        service.addParam("version", SystemInfo.getVersion(mContext));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, service.getUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("XIAOYA_LOG", response.toString());
                        try {
                            // Any missing key throws JSONException, which is only logged, so a
                            // malformed reply shows no dialog.
                            if (response.getString("state").equals("success")) {
                                JSONObject data = response.getJSONObject("data");
                                String version = data.getString("version");
                                // Compares against the installed versionName, read again at
                                // response time.
                                if (isNewer(version, SystemInfo.getVersion(mContext))) {
                                    showNoticeDialog(version, data.getString("description"), data.getString("url"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("XIAOYA_LOG", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("XIAOYA_LOG", error.toString());
            }
        });
        RequestFactory.queue.add(jsonObjectRequest);
    }

    /**
     * 逐段比较版本号，如 "1.2.0" 比 "1.1.9" 新
     */
    private boolean isNewer(String version, String current) {
        String[] v1 = version.split("\\.");
        String[] v2 = current.split("\\.");
        try {
            // Runs to the longer length and pads missing parts with 0. So "1.2" equals "1.2.0",
            // and "1.2.1" beats "1.2".
            for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
                int a = i < v1.length ? Integer.parseInt(v1[i]) : 0;
                int b = i < v2.length ? Integer.parseInt(v2[i]) : 0;
                if (a != b) {
                    // The first differing part decides. For "1.2.0" against "1.1.9" the parts
                    // differ at index 1, and 2 > 1 gives true.
                    return a > b;
                }
            }
        } catch (NumberFormatException e) {
            Log.d("XIAOYA_LOG", e.toString());
        }
        // Equal versions also end here and return false.
        return false;
    }

    /**
     * The url parameter is final so the confirm button's listener can capture it.
     */
    private void showNoticeDialog(String version, String description, final String url) {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + version)
                .setMessage(description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(url);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 在后台线程把安装包下载到 XYApplication.getCacheDirDownload()
     */
    private void downloadApk(final String url) {
        // The cast requires the application object to be XYApplication.
        final File dir = ((XYApplication) mContext.getApplicationContext()).getCacheDirDownload();
        // 没有外部存储时 getCacheDirDownload 返回 null
        if (dir == null) {
            Toast.makeText(mContext, "没有可用的存储卡，无法下载", Toast.LENGTH_SHORT).show();
            return;
        }
        // The download runs on a plain new thread because Android forbids network I/O on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is the text after the last slash; for example,
                    // ".../app-1.2.apk" is saved as app-1.2.apk.
                    File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    // An existing file with the same name is overwritten.
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[4096];
                    int len;
                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    Log.d("XIAOYA_LOG", "download:" + apk.getAbsolutePath());
                } catch (Exception e) {
                    // Any failure, including an HTTP error status, ends the thread with only this
                    // log line and no message to the user.
                    Log.d("XIAOYA_LOG", e.toString());
                }
            }
        }).start();
    }
}
