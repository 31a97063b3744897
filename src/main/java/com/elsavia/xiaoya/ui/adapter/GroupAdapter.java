package com.elsavia.xiaoya.ui.adapter;

import android.widget.BaseAdapter;

/**
 * 分组列表适配器。MypopupMenu 只声明了这个类型的字段，分组项由它直接加入布局。
 */
public abstract class GroupAdapter extends BaseAdapter {
}
