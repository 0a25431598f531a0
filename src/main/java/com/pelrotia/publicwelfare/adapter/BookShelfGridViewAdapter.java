/*
 * Fills a shelf grid where each cell is either an add-book entry or a book showing its cover,
 * name, selection mark or pinned tag, and unread count. The edit-mode flag from setInEditMode
 * decides whether book cells show selection icons or the pinned tag. Setting the flag does not
 * refresh the grid, so notifyDataSetChanged is needed afterwards for the change to show. Rows keep
 * a ViewHolder in the view's tag, and dataList, inflater and mContext come from MyBaseAdapter.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelrotia.baselibrary.db.entity.StateShelfBook;
import com.pelrotia.publicwelfare.R;

import java.util.List;

/**
 * 楼阁书籍界面GridView的Adapter
 */

public class BookShelfGridViewAdapter extends MyBaseAdapter<StateShelfBook> {
    /**
     * One set of options shared by every cell. The default cover shows while loading, when the URL
     * is null, and when loading fails.
     */
    private RequestOptions options = new RequestOptions().placeholder
            (R.drawable.book_cover_default).fallback(R.drawable.book_cover_default).error
            (R.drawable.book_cover_default);
    private boolean isInEditMode;

    public BookShelfGridViewAdapter(Context context, List<StateShelfBook> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_book_shelf_gridview, null);
            holder.coverView = convertView.findViewById(R.id.book_cover_iv);
            holder.nameView = convertView.findViewById(R.id.book_name_tv);
            holder.selectView = convertView.findViewById(R.id.select_iv);
            holder.addView = convertView.findViewById(R.id.add_book_click);
            holder.readInfoTextView = convertView.findViewById(R.id.read_text);
            holder.tagTopView = convertView.findViewById(R.id.tag_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StateShelfBook stateShelfBook = dataList.get(position);
        // type 2 是“添加书籍”入口
        if( stateShelfBook.type == StateShelfBook.TYPE_ADD_BOOK ) {
            // Every book view is hidden here because a recycled cell may last have shown a book.
            holder.addView.setVisibility(View.VISIBLE);
            holder.coverView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.GONE);
            holder.readInfoTextView.setVisibility(View.GONE);
            holder.tagTopView.setVisibility(View.GONE);
        } else {

            holder.addView.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(stateShelfBook.shelfBook.getCoverUrl())
                    .apply(options)
                    .into
                            (holder.coverView);
            holder.nameView.setText(stateShelfBook.shelfBook.getName());
            // In edit mode the pinned tag is always hidden, and the selection icon follows
            // isSelected.
            if (isInEditMode) {
                holder.tagTopView.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.VISIBLE);
                if (stateShelfBook.isSelected) {
                    holder.selectView.setImageResource(R.mipmap.book_select_icon);
                } else {
                    holder.selectView.setImageResource(R.mipmap.book_unselect_icon);
                }
            } else {
                holder.selectView.setVisibility(View.GONE);
                holder.tagTopView.setVisibility(View.GONE);
                // A book without a bookOrder counts as not pinned.
                boolean isOnTop = false;
                if (stateShelfBook.bookOrder != null) {
                    isOnTop = stateShelfBook.bookOrder.isOnTop();
                }
                if (isOnTop) {
                    holder.tagTopView.setVisibility(View.VISIBLE);
                }
            }
            String lastChapterName = stateShelfBook.shelfBook.getLastChapterName();
            String chapterCountRemain = stateShelfBook.shelfBook.getChapterCountRemain();
            // The unread label is hidden for native books, when there is no last chapter name, or
            // when the remaining count is empty or "0". Otherwise the count string is shown as it
            // is, so "5" becomes "5章未读".
            if (stateShelfBook.shelfBook.getIsnative() || TextUtils.isEmpty(lastChapterName)
                    || TextUtils.isEmpty(chapterCountRemain) || "0".equals(chapterCountRemain)) {
                holder.readInfoTextView.setVisibility(View.GONE);
            } else {
                holder.readInfoTextView.setVisibility(View.VISIBLE);
                holder.readInfoTextView.setText(chapterCountRemain + "章未读");
            }
        }
        return convertView;
    }

    public boolean isInEditMode() {
        return isInEditMode;
    }

    public void setInEditMode(boolean inEditMode) {
        isInEditMode = inEditMode;
    }

    class ViewHolder {
        ImageView coverView;
        TextView nameView;
        ImageView selectView;
        FrameLayout addView;
        TextView readInfoTextView;
        TextView tagTopView;
    }
}
