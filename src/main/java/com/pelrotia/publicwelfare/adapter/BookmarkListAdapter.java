/*
 * Shows a reader's bookmarks as rows of chapter title, creation time and digest, colored for day
 * or night by the public isInNightMode flag. ArrayAdapter supplies the list, the count and
 * getItem. The resource id 0 is passed because getView inflates its own layout. Changing the flag
 * alone does not redraw rows, so the list has to be refreshed for new colors to show.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrotia.baselibrary.db.entity.Bookmark;
import com.pelrotia.publicwelfare.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 书签列表的Adapter
 */

public class BookmarkListAdapter extends ArrayAdapter<Bookmark> {
    Context context;

    LayoutInflater layoutInflater;

    /**
     * The pattern gives year/month/day and a 24-hour time, using the default time zone and locale.
     */
    SimpleDateFormat dataFormat;

    public boolean isInNightMode;

    public BookmarkListAdapter(Context context, List<Bookmark> bookmarks) {
        super(context, 0, bookmarks);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        dataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        isInNightMode = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the item layout's own layout
            // parameters apply.
            convertView = layoutInflater.inflate(R.layout.item_list_book_mark, parent, false);
        }
        Bookmark bookmark = getItem(position);

        TextView textViewChapterTitle = convertView.findViewById(R.id.text_view_chapter_title);
        textViewChapterTitle.setText(bookmark.getLastpositionChapterTitle());

        TextView textViewTime = convertView.findViewById(R.id.text_view_create_time);
        String dateText = "";
        // Creation time in milliseconds since the epoch. Any exception while formatting leaves the
        // time text empty rather than failing the row.
        long createTime = bookmark.getCreateTimeMillis();
        try {
            Date date = new Date(createTime);
            dateText = dataFormat.format(date);
        } catch (Exception e) {
            // ignore
        }
        textViewTime.setText(dateText);

        TextView textViewDigest = convertView.findViewById(R.id.text_view_digest);
        textViewDigest.setText(bookmark.getDigest());
        // Night or the item layout's day colors, set on every row so a recycled one keeps neither.
        if (this.isInNightMode) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
            textViewChapterTitle.setTextColor(context.getResources().getColor(R.color.night_text_first));
            textViewTime.setTextColor(context.getResources().getColor(R.color.night_text_first));
            textViewDigest.setTextColor(context.getResources().getColor(R.color.night_text_first));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.reader_page_bg));
            textViewChapterTitle.setTextColor(context.getResources().getColor(R.color.reader_text_first));
            textViewTime.setTextColor(context.getResources().getColor(R.color.reader_text_second));
            textViewDigest.setTextColor(context.getResources().getColor(R.color.reader_text_second));
        }
        return convertView;
    }
}
