/*
 * Lists a book's chapters, highlighting one selected row and labelling chapters whose content is
 * stored as cached. Callers pass ChapterState records to setChapterStateListData, which keys them
 * by chapter id into a map that getView reads for each row. setPositionSelected and the public
 * isInNightMode flag change how rows are colored, but neither refreshes the list itself. Only
 * setChapterStateListData calls notifyDataSetChanged.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.readlibrary.reader.db.ChapterState;

import java.util.HashMap;
import java.util.List;

/**
 * 目录列表的Adapter
 */

public class BookCatalogAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BookChapterEntity> listData;
    /**
     * -1 means no row is highlighted, since list positions start at 0.
     */
    public int positionSelected;
    public boolean isInNightMode;
    protected Context context;
    /**
     * Holds only states that have a non-null chapterId and a positive content length, keyed by
     * that chapterId.
     */
    private HashMap<String, ChapterState> stateHashMap;

    public BookCatalogAdapter(Context context, List<BookChapterEntity> listData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listData = listData;
        this.stateHashMap = new HashMap<>();
        positionSelected = -1;
        isInNightMode = false;
    }

    public void setChapterStateListData(List<ChapterState> list) {
        // Replaces the whole map rather than merging into it. A null list leaves the map empty, so
        // every cached label clears on the refresh.
        stateHashMap.clear();
        if (list != null) {
            for (ChapterState cs : list) {
                if (cs.chapterId != null && cs.contentLength > 0) {
                    stateHashMap.put(cs.chapterId, cs);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setPositionSelected(int positionSelected) {
        this.positionSelected = positionSelected;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here. getItem has no such guard.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BookChapterEntity entity = (BookChapterEntity) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_book_catalog, parent, false);
        }

        // The indicator uses INVISIBLE rather than GONE, so it keeps its space and the title sits
        // in the same place whether or not the row is selected.
        View view1 = convertView.findViewById(R.id.view_indicator);
        if (positionSelected == position) {
            convertView.setBackgroundColor(0xffeeeeee);
            view1.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            view1.setVisibility(View.INVISIBLE);
        }

        TextView textViewTitle = convertView.findViewById(R.id.title);
        textViewTitle.setText(entity.getName());

        TextView textViewState = convertView.findViewById(R.id.text_view_state);
        // Looks up the combined id that ReadMiscUtil builds from the chapter name and id first. It
        // then falls back to the bare id as a string, so a chapter with id 42 is looked up as
        // "42".
        String chapterMixId = ReadMiscUtil.getChapterMixId(entity.getName(), entity.getId() + "");
        ChapterState cs = stateHashMap.get(chapterMixId);
        if (cs != null && cs.contentLength > 0) {
            textViewState.setText("已缓存");
        } else {
            // 按纯章节id再查一次
            cs = stateHashMap.get(entity.getId() + "");
            if (cs != null && cs.contentLength > 0) {
                textViewState.setText("已缓存");
            } else {
                // Clearing the text matters on a recycled row that showed another chapter's cached
                // label.
                textViewState.setText(null);
            }
        }
        // Runs after the selection colors, so in night mode the night background replaces the
        // highlight background. By day the item layout's text colors are set back on a recycled
        // row.
        if (isInNightMode) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.night_bg));
            textViewTitle.setTextColor(context.getResources().getColor(R.color.night_text_first));
            textViewState.setTextColor(context.getResources().getColor(R.color.night_text_first));
        } else {
            textViewTitle.setTextColor(context.getResources().getColor(R.color.reader_text_first));
            textViewState.setTextColor(context.getResources().getColor(R.color.reader_text_second));
        }
        return convertView;
    }

}
