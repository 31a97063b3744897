/*
 * Shows four "about" entries in a list and opens a screen for the tapped one. The entry key picks
 * the target: two fixed keys open the feedback and about-us activities. Every other key is parsed
 * as an integer and sent to WebActivity as a Category, together with the entry's text.
 */
package com.elsavia.xiaoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Category;
import com.elsavia.xiaoya.entities.Settings;
import com.elsavia.xiaoya.ui.adapter.SettingsAdapter;
import com.elsavia.xiaoya.util.AppSetting;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends ParentActivity {

    ListView lsvSettings;
    SettingsAdapter adapter;

    /**
     * For example, key "1011" matches neither fixed key, so it falls to default and becomes
     * Category(1011, agreement text). Because of Integer.parseInt, every key besides the two fixed
     * ones must be numeric.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Settings settings = (Settings) adapter.getItem(position);
            switch (settings.getKey()) {
                case "10000001":
                    Intent intent = new Intent(AboutActivity.this, FeedbackAcivity.class);
                    startActivity(intent);
                    break;
                case "10000002":
                    Intent aboutusIntent = new Intent(AboutActivity.this, AboutusActivity.class);
                    startActivity(aboutusIntent);
                    break;
                default:
                    Intent webIntent = new Intent(AboutActivity.this, WebActivity.class);
                    webIntent.putExtra("fromCategory", new Category(Integer.parseInt(settings.getKey()), settings.getText()));
                    startActivity(webIntent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.initHeader(R.string.setting_about);
        lsvSettings = (ListView) findViewById(R.id.lstSettings);
        adapter = new SettingsAdapter(this, initList());
        lsvSettings.setAdapter(adapter);
        lsvSettings.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Entries appear in the order they are added; the keys given here are the ones the click
     * listener switches on.
     */
    private List<Settings> initList() {
        new AppSetting(this);
        List<Settings> list = new ArrayList<Settings>();
        list.add(new Settings("1011", getResources().getString(R.string.setting_user_agreement), 1));
        list.add(new Settings("10000001", getResources().getString(R.string.setting_feedback), 1));
        list.add(new Settings("10000002", getResources().getString(R.string.setting_about_us), 1));
        list.add(new Settings("1012", getResources().getString(R.string.setting_disclaimer), 1));
        return list;
    }
}
