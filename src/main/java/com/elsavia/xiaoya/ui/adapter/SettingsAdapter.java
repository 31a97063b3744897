/*
 * Binds Settings rows to one recyclable row layout. Each row's four child views are cached in a
 * ViewHolder stored as the view's tag, which avoids repeated findViewById calls while scrolling.
 * The row model at each position is looked up afresh from the shared list.
 */
package com.elsavia.xiaoya.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.entities.Settings;

import java.util.List;

/**
 * 设置列表。按 Settings 的 type 显示：1 文字和箭头，2 推送开关，3 文字和值（如缓存大小），4 居中的文字（退出登录）
 */
public class SettingsAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected List<Settings> list;
    /**
     * Only holds the holder of the row most recently bound. getView reassigns it on every call, so
     * its value means nothing between calls.
     */
    protected ViewHolder viewHolder;

    public SettingsAdapter(Context context, List<Settings> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a row if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false applies the layout's own params while leaving
            // the ListView to add the row itself.
            convertView = inflater.inflate(R.layout.item_settings, parent, false);
            viewHolder.text = (TextView) convertView.findViewById(R.id.setting_item_text);
            viewHolder.info = (TextView) convertView.findViewById(R.id.setting_item_info);
            viewHolder.value = (ImageView) convertView.findViewById(R.id.setting_item_value);
            viewHolder.arrow = (TextView) convertView.findViewById(R.id.setting_item_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Settings settings = list.get(position);
        viewHolder.text.setText(settings.getText());
        // 复用的行先全部复原，再按类型显示
        viewHolder.text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        viewHolder.info.setVisibility(View.GONE);
        viewHolder.value.setVisibility(View.GONE);
        viewHolder.arrow.setVisibility(View.GONE);
        switch (settings.getType()) {
            case 1:
                viewHolder.arrow.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolder.value.setVisibility(View.VISIBLE);
                // Only the exact string "1" shows the open icon; any other value, including null,
                // shows the shut icon.
                viewHolder.value.setImageResource("1".equals(settings.getValue()) ? R.mipmap.pushed_open : R.mipmap.pushed_shut);
                break;
            case 3:
                viewHolder.info.setVisibility(View.VISIBLE);
                viewHolder.info.setText(settings.getValue());
                break;
            case 4:
                viewHolder.text.setGravity(Gravity.CENTER);
                break;
        }
        return convertView;
    }

    class ViewHolder {
        public TextView text;
        public TextView info;
        public ImageView value;
        public TextView arrow;
    }
}
