/*
 * Lists shop books with cover, title, author and intro, reusing row views through a ViewHolder
 * kept in each view's tag. dataList, inflater, mContext and setDataToView come from MyBaseAdapter.
 * The cover is loaded with Glide only when the book has a non-empty URL.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.publicwelfare.R;

import java.util.List;

/**
 * @ClassName: BookShopListAdapter
 * @Description: 书城书籍列表
 */

public class BookShopListAdapter extends MyBaseAdapter<ShopBookEntity> {

    public BookShopListAdapter(Context context, List<ShopBookEntity> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The child views of a new row are looked up once and stored in the tag. Recycled rows
        // read them back, so findViewById does not run again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_shop_book, null);
            holder.imageCoverView = convertView.findViewById(R.id.image_cover);
            holder.textTitleView = convertView.findViewById(R.id.text_title);
            holder.textAuthorView = convertView.findViewById(R.id.text_author);
            holder.textDescriptionView = convertView.findViewById(R.id.text_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopBookEntity shopBookEntity = dataList.get(position);
        // Clears a recycled row's cover and cancels its pending load, so a book without a cover URL
        // shows no image rather than another book's cover.
        Glide.with(mContext).clear(holder.imageCoverView);
        holder.imageCoverView.setImageBitmap(null);
        if (!TextUtils.isEmpty(shopBookEntity.getCoverUrl())) {
            Glide.with(mContext).load(shopBookEntity.getCoverUrl()).into
                    (holder.imageCoverView);
        }
        // Title, author and intro are all passed through the shared setDataToView helper rather
        // than being set on the TextViews directly.
        setDataToView(holder.textTitleView, shopBookEntity.getName());
        setDataToView(holder.textAuthorView, shopBookEntity.getAuthor());
        setDataToView(holder.textDescriptionView, shopBookEntity.getIntro());
        return convertView;
    }

    class ViewHolder {
        ImageView imageCoverView;
        TextView textTitleView;
        TextView textAuthorView;
        TextView textDescriptionView;
    }
}
