/*
 * Base adapter that keeps a replaceable data list. Count, item and id come from that list, and
 * subclasses supply getView using the shared inflater.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotia.baselibrary.utils.ActivityUtils;

import java.util.List;

/**
 * 列表 adapter 的基类：持有数据列表，子类只写 getView。
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater inflater;
    protected List<T> dataList;

    public MyBaseAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    /**
     * 换上新的数据并刷新
     */
    public void doNotifyDataSetChanged(List<T> dataList) {
        // Stores the reference rather than a copy, so later changes to the passed list show up on
        // the next refresh.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem has no null check, so it is valid only for
        // positions below getCount.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow items when the data changes.
        return position;
    }

    /**
     * 空值显示为空字符串
     */
    protected void setDataToView(TextView textView, String data) {
        ActivityUtils.setDataToView(textView, data);
    }
}
