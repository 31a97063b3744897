/*
 * Assembles GET URLs for one fixed API endpoint: controller and action fill the c and a query
 * parameters, followed by each stored parameter as key=value. Set the controller, action and
 * parameters before calling getUrl; the debug log shows only the endpoint, controller and action.
 * getMessage turns a numeric result code into a localized message string.
 */
package com.elsavia.xiaoya.util;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.util.volley.MD5Util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Set;

public class HttpRequestService {
    private String action;
    private String controller;
    private String server_url="http://api.service.example/index.ashx";
    /**
     * Values added through addParam are URI-encoded; a map passed to the three-argument
     * constructor is held directly and used as given, so later changes to it show in getUrl.
     */
    private HashMap<String, Object> params = new HashMap<>();

    public HttpRequestService()
    {

    }
    public HttpRequestService(String controller,String action)
    {
        this.action=action;
        this.controller=controller;
    }

    public HttpRequestService(String controller,String action,HashMap<String, Object> params)
    {
        this.action=action;
        this.controller=controller;
        this.params=params;
    }
    public void setAction(String _action)
    {
        this.action=_action;
    }

    public void setCntroller(String _controller)
    {
        this.controller=_controller;
    }

    public void clearParam()
    {
        params.clear();
    }

    public void addParam(String key,Object value)
    {
        // value must be non-null, since toString is called on it; only the value is encoded, not
        // the key.
        params.put(key,Uri.encode(value.toString()));
    }

    public String encryptPwd(String pwd)
    {
        return  MD5Util.toMd5HexString(pwd);
    }

    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.server_url);
        sb.append("?");
        // E.g. controller "user", action "login" and param id=5 give
        // "...index.ashx?c=user&a=login&id=5"; a null controller renders as "null".
        sb.append(MessageFormat.format("c={0}", this.controller));
        sb.append(MessageFormat.format("&a={0}", this.action));
        //参数
        if (this.params.size() > 0) {
            Set<String> keys = this.params.keySet();

            // Extra parameters follow HashMap iteration order, not the order they were added.
            for (String key : keys) {
                sb.append("&" + key + "=" + this.params.get(key));
            }

        }
        // 参数中可能含有登录凭据，日志只记录接口
        Log.d("XIAOYA_LOG",this.server_url + "?c=" + this.controller + "&a=" + this.action);
        return sb.toString();
    }

    public String postData() {
        return "";
    }

    public String getData() {
        return "";
    }

    /**
     * Codes "1" to "6" map to string resources and anything else gives ""; key must be non-null,
     * because a switch on a null String throws NullPointerException.
     */
    public String getMessage(Activity activity, String key) {
        String msg = "";
        Resources rs = activity.getResources();
        switch (key) {
            case "1":
                msg = rs.getString(R.string.return_msg_loginid);
                break;
            case "2":
                msg = rs.getString(R.string.return_msg_pwd);
                break;
            case "3":
                msg = rs.getString(R.string.return_msg_repeat);
                break;
            case "4":
                msg = rs.getString(R.string.return_msg_lock);
                break;
            case "5":
                msg = rs.getString(R.string.return_msg_head);
                break;
            case "6":
                msg = rs.getString(R.string.return_msg_word);
                break;
            default:
                msg = "";
                break;
        }
        return msg;
    }


}
