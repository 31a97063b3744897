/*
 * Shows the app's settings as a list of Settings rows and handles taps by each row's key string.
 * onCreate creates AppSetting before initList runs, because initList reads the push flag from it.
 * The same list object is then handed to SettingsAdapter. Later, initList refills that object in
 * place, so notifyDataSetChanged shows the new rows. Which rows appear depends on the login state
 * when the list is built: password reset needs a phone-registered user, and logout needs any
 * logged-in user. A tap opens another screen, toggles push in place, or asks for confirmation
 * before clearing the cache or logging out.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.entities.Settings;
import com.elsavia.xiaoya.entities.Userfrom;
import com.elsavia.xiaoya.ui.adapter.SettingsAdapter;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.DataCleanManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ParentActivity {

    ListView lsvSettings;
    SettingsAdapter adapter;
    AppSetting appSetting;
    /**
     * The activity owns this list and shares it with the adapter by reference, so initList clears
     * and refills it rather than assigning a new list.
     */
    List<Settings> list = new ArrayList<>();

    /**
     * Taps are matched by the row key, not by position, because row order shifts when the password
     * row is left out.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Settings settings = (Settings) adapter.getItem(position);
            switch (settings.getKey()) {
                //城市设置
                case "setting_city":
                    Intent intent = new Intent(SettingsActivity.this, CityActivity.class);
                    startActivity(intent);
                    break;
                //清除缓存
                case "setting_clear":
                    // Once confirmed, the cache is cleared and initList runs again, which
                    // recomputes the size label on the clear row. If clearing throws, the catch
                    // skips the list rebuild and the redraw.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsActivity.this)
                            .setMessage("确认删除此内容")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        DataCleanManager.clearAllCache(SettingsActivity.this);
                                        initList();
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {

                                    }

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    break;
                //推送
                case "setting_push":
                    // The push flag toggles as strings: "0" becomes "1", and any other value, "1"
                    // included, becomes "0". For example, "0" turns into "1", gets saved through
                    // AppSetting and shows the pushed_open icon.
                    String val = "";
                    if (settings.getValue().equals("0")) {
                        val = "1";
                    } else {
                        val = "0";
                    }
                    settings.setValue(val);
                    appSetting.savePush(val);
                    // Only the tapped row's icon is changed; there is no full adapter refresh.
                    // setValue above keeps the row object in step with what is shown.
                    ImageView imageView = (ImageView) view.findViewById(R.id.setting_item_value);
                    imageView.setImageResource(val.equals("1") ? R.mipmap.pushed_open : R.mipmap.pushed_shut);
                    break;
                //修改密码
                case "setting_pwd":
                    Intent pwdIntent = new Intent(SettingsActivity.this, ResetpasswordActivity.class);
                    startActivity(pwdIntent);
                    break;
                //退出登录
                case "setting_logout":
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this)
                            .setMessage("您确定要退出登录吗？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Logging out also clears the stored login password, then
                                    // broadcasts the refresh action so any screen listening for it
                                    // can reload user info before this one closes.
                                    SessionManager.getInstance().logout();
                                    appSetting.saveLoginPwd("");

                                    // 广播通知刷新用户信息
                                    Intent _intent = new Intent("com.elsavia.xiaoya.action.refresh.userinfo");
                                    sendBroadcast(_intent);
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    break;
                //联系我们
                case "setting_join":
                    Intent contactIntent = new Intent(SettingsActivity.this, WebActivity.class);
                    // Category 1014 is the id that WebActivity.getTitle maps to the contact-us
                    // title and that WebActivity appends to the page address.
                    contactIntent.putExtra("fromCategory", new Category(1014, "联系我们"));
                    startActivity(contactIntent);
                    break;
                //关于我们
                case "setting_about":
                    Intent aboutIntent = new Intent(SettingsActivity.this, AboutActivity.class);
                    startActivity(aboutIntent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        appSetting = new AppSetting(this);
        // The ListView must be found before initList, because initList may call
        // setFooterDividersEnabled on it.
        lsvSettings = (ListView) findViewById(R.id.lstSettings);
        initList();
        // The adapter is built after initList, so its first display already holds the filled rows.
        adapter = new SettingsAdapter(this, list);
        lsvSettings.setAdapter(adapter);

        lsvSettings.setOnItemClickListener(onItemClickListener);
        initHeader(R.string.title_activity_settings);
    }

    /**
     * Rebuilds the shared list from scratch in a fixed order: city, clear cache, push, the
     * optional password row, contact, about, then the optional logout row.
     */
    private List<Settings> initList() {
        list.clear();
        list.add(new Settings("setting_city", getResources().getString(R.string.setting_city), 1));
        // This label stays as the shown cache size whenever the size lookup throws.
        String filesize="0.00MB";
        try{
            filesize=DataCleanManager.getTotalCacheSize(this);
            Log.d("XIAOYA_LOG","filesize:"+filesize);

        }catch (Exception e){

        }

        list.add(new Settings("setting_clear", getResources().getString(R.string.setting_clear), 3, filesize));
        // The push row starts with whatever value AppSetting has stored, and the tap handler
        // toggles that value.
        list.add(new Settings("setting_push", getResources().getString(R.string.setting_push), 2, appSetting.getPush()));

        // The password row is added only for a logged-in user whose getFrom() equals
        // Userfrom.PHONE.
        if (SessionManager.getInstance().isLogin() && SessionManager.getInstance().getUser().getFrom() == Userfrom.PHONE) {
            // getFrom() 为 1 的用户可以重置密码
            list.add(new Settings("setting_pwd", getResources().getString(R.string.setting_pwd), 1));
        }

        list.add(new Settings("setting_join", getResources().getString(R.string.setting_join), 1));
        list.add(new Settings("setting_about", getResources().getString(R.string.setting_about), 1));

        // The logout row is added only when logged in, and footer dividers are turned off only in
        // that case.
        if (SessionManager.getInstance().isLogin()) {
            list.add(new Settings("setting_logout", getResources().getString(R.string.login_action_logout), 4));
            // 去除footerdivider
            lsvSettings.setFooterDividersEnabled(false);
        }
        return list;
    }
}
