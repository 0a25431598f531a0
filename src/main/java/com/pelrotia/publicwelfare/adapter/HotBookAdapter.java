/*
 * Shows a list of shop books as grid cells, each with a cover image and a name, and reuses cells
 * through a ViewHolder kept in the view tag. The adapter holds the caller's list itself, so
 * getDatas returns that same list and any change to it appears on the next redraw.
 * myNotifyDataSetChanged swaps the list and redraws.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.publicwelfare.R;

import java.util.ArrayList;
import java.util.List;

public class HotBookAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<ShopBookEntity> datas =new ArrayList<>();

    /**
     * The gridView argument is not kept.
     */
    public HotBookAdapter(GridView gridView, Context context, List<ShopBookEntity> datas) {
        this.mContext = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    class ViewHolder {
        ImageView hotbookImageView;
        TextView hotbookNameView;
    }

    @Override
    public int getCount() {
        // Reads the list directly, so a list must be set before the grid asks for a count.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hot_book_gridview_item, null);

            holder = new ViewHolder();
            holder.hotbookImageView = convertView.findViewById(R.id.hotbook_image);
            holder.hotbookNameView = convertView.findViewById(R.id.hotbook_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopBookEntity entity = datas.get(position);
        // A recycled cell is cleared first, its pending load cancelled, so a book with no cover URL
        // does not keep or later get the previous book's image.
        Glide.with(mContext).clear(holder.hotbookImageView);
        holder.hotbookImageView.setImageBitmap(null);
        // With no cover URL the cell is left blank rather than showing a default image.
        if (!TextUtils.isEmpty(entity.getCoverUrl())) {
            Glide.with(mContext).load(entity.getCoverUrl()).into(holder.hotbookImageView);
        }
        holder.hotbookNameView.setText(entity.getName());
        holder.hotbookNameView.setTag(convertView);

        return convertView;

    }
    public void myNotifyDataSetChanged(List<ShopBookEntity> newDatas) {
        this.datas = newDatas;
        notifyDataSetChanged();
    }
    public List<ShopBookEntity> getDatas() {
        return datas;
    }

    /**
     * Unlike myNotifyDataSetChanged, this does not redraw, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setDatas(List<ShopBookEntity> datas) {
        this.datas = datas;
    }

}
