/*
 * A Volley request that carries named form fields and files for upload and turns the reply body
 * into a string. Callers add fields and files before the request is queued, and the sending stack
 * reads them back through the two getters. When the reply arrives, parseNetworkResponse decodes
 * the body and deliverResponse passes the text to the listener.
 */
package com.elsavia.xiaoya.util.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传文件和字段的请求，返回字符串。由 MultiPartStack 以 multipart/form-data 发送。
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    private final Response.Listener<String> mListener;

    /**
     * Keyed by form parameter name. Adding the same name again replaces the earlier file, and
     * iteration order follows HashMap, not insertion order.
     */
    private Map<String, File> fileUploads = new HashMap<String, File>();

    private Map<String, String> stringUploads = new HashMap<String, String>();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // 上传不使用缓存
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getStringUploads() {
        return stringUploads;
    }

    @Override
    public void addStringUpload(String param, String contents) {
        // A repeated param overwrites the value given before, as with files.
        stringUploads.put(param, contents);
    }

    @Override
    public Map<String, File> getFileUploads() {
        return fileUploads;
    }

    @Override
    public void addFileUpload(String param, File file) {
        fileUploads.put(param, file);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset that HttpHeaderParser reads from the response headers.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not support falls back to the default charset
            // instead of failing the request.
            parsed = new String(response.data);
        }
        // The cache entry built from the headers is attached, but with caching turned off in the
        // constructor Volley does not store it.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed: the reply is parsed and then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
