/*
 * Builds a four-level region picker view from a JSON resource parsed once in the constructor. Tab
 * clicks and list clicks only change level and the selected and positions arrays, then call
 * refresh, which redraws tabs and indicators and tells the one adapter to reload. The adapter
 * always reads the current level's list through areasOf. Picking an item stores it, clears deeper
 * levels, and either moves down one level or, when the item has no children or is on the last
 * level, reports the four selections and positions to the listeners.
 */
package com.pelrotia.addressselectorlibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrotia.addressselectorlibrary.bean.CityEntity;
import com.pelrotia.baselibrary.R;

import java.io.InputStreamReader;
import java.util.List;

/**
 * 省、市、区县、街道四级地址选择。数据来自 res/raw/address_data。上方每级一个标签，标签下的指示条标出
 * 正在选的一级，点标签可回到那一级重选；下方列出这一级的地区，选中后进入下一级，没有下一级时选择完成，
 * 回调 OnAddressSelectedListener 与 onSelectorAreaPositionListener（各级在列表中的位置，没有的为 -1）。
 */
public class AddressSelector implements AdapterView.OnItemClickListener {
    private static final int LEVELS = 4;

    private final Context context;
    private final View view;
    private final TextView[] tabs = new TextView[LEVELS];
    private final View[] indicators = new View[LEVELS];
    /**
     * Chosen region per level, index 0 being the province; null means not yet picked, and
     * onItemClick clears all deeper entries whenever a different region is picked.
     */
    private final CityEntity[] selected = new CityEntity[LEVELS];
    /**
     * List position of each entry in selected, kept in step with it; -1 means no choice at that
     * level.
     */
    private final int[] positions = {-1, -1, -1, -1};
    private final List<CityEntity> provinces;
    private final AreaAdapter adapter = new AreaAdapter();
    /**
     * Level shown in the list, 0 to LEVELS - 1; onItemClick only raises it by one, while a tab
     * click can move it back to any shown level.
     */
    private int level;
    private float textSize = 14;
    private int indicatorColor = Color.parseColor("#E53935");
    private int textSelectedColor = Color.parseColor("#E53935");
    private int textUnSelectedColor = Color.BLACK;
    private OnAddressSelectedListener onAddressSelectedListener;
    private OnDialogCloseListener onDialogCloseListener;
    private onSelectorAreaPositionListener positionListener;

    public AddressSelector(Context context) {
        this.context = context;
        // The whole tree is parsed on the calling thread, so constructing the selector blocks
        // until the resource is fully read.
        provinces = new Gson().fromJson(new InputStreamReader(context.getResources().openRawResource(R.raw.address_data)),
                new TypeToken<List<CityEntity>>() {
                }.getType());
        view = LayoutInflater.from(context).inflate(R.layout.address_selector, null);
        LinearLayout tabLayout = (LinearLayout) view.findViewById(R.id.address_tabs);
        LinearLayout indicatorLayout = (LinearLayout) view.findViewById(R.id.address_indicators);
        // All four tabs and indicators are created up front and refresh only toggles their
        // visibility; width 0 with weight 1 makes the indicators share the row equally.
        for (int i = 0; i < LEVELS; i++) {
            final int tabLevel = i;
            tabs[i] = (TextView) LayoutInflater.from(context).inflate(R.layout.address_item_tab, tabLayout, false);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumping back keeps deeper selections, so their tabs stay visible until a
                    // different region is picked at this level.
                    level = tabLevel;
                    refresh();
                }
            });
            tabLayout.addView(tabs[i]);
            indicators[i] = new View(context);
            indicatorLayout.addView(indicators[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        view.findViewById(R.id.address_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogCloseListener != null) {
                    onDialogCloseListener.dialogclose();
                }
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.address_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The first refresh shows only the level 0 tab with the please-select text, over the
        // province list.
        refresh();
    }

    public View getView() {
        return view;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.onAddressSelectedListener = listener;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener listener) {
        this.onDialogCloseListener = listener;
    }

    public void setOnSelectorAreaPositionListener(onSelectorAreaPositionListener listener) {
        this.positionListener = listener;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        refresh();
    }

    /**
     * Each setter calls refresh so the change shows at once; the colour setters take a colour
     * resource id resolved through Resources.getColor, not a raw colour value.
     */
    public void setIndicatorBackgroundColor(int colorRes) {
        this.indicatorColor = context.getResources().getColor(colorRes);
        refresh();
    }

    public void setTextSelectedColor(int colorRes) {
        this.textSelectedColor = context.getResources().getColor(colorRes);
        refresh();
    }

    public void setTextUnSelectedColor(int colorRes) {
        this.textUnSelectedColor = context.getResources().getColor(colorRes);
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        CityEntity area = adapter.getItem(position);
        // Tapping the region already selected keeps deeper choices. A different region clears
        // everything below it: with A, B, C chosen and level 1, tapping D at position p gives
        // selected A, D, null, null and positions x, p, -1, -1.
        if (selected[level] != area) {
            selected[level] = area;
            positions[level] = position;
            for (int i = level + 1; i < LEVELS; i++) {
                selected[i] = null;
                positions[i] = -1;
            }
        }
        List<CityEntity> children = area.getChildren();
        // Moves down only while a deeper level exists and the region has children; a province with
        // an empty child list ends the pick at level 0, so listeners get null and -1 for the other
        // three levels.
        if (level < LEVELS - 1 && children != null && !children.isEmpty()) {
            level++;
            refresh();
            return;
        }
        // Finishing leaves level unchanged, so the list stays on the last level with the pick
        // highlighted.
        refresh();
        if (onAddressSelectedListener != null) {
            onAddressSelectedListener.onAddressSelected(selected[0], selected[1], selected[2], selected[3]);
        }
        if (positionListener != null) {
            positionListener.selectorAreaPosition(positions[0], positions[1], positions[2], positions[3]);
        }
    }

    private List<CityEntity> areasOf(int level) {
        // For level > 0 this needs selected[level - 1] set, which onItemClick ensures by storing
        // the pick before raising level.
        return level == 0 ? provinces : selected[level - 1].getChildren();
    }

    private void refresh() {
        for (int i = 0; i < LEVELS; i++) {
            // A tab shows for every level up to the current one and for any deeper level still
            // holding a choice; after going from level 3 back to level 1, all four stay visible.
            boolean shown = i <= level || selected[i] != null;
            tabs[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            indicators[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            tabs[i].setText(selected[i] == null ? context.getString(R.string.address_please_select) : selected[i].getName());
            tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tabs[i].setTextColor(i == level ? textSelectedColor : textUnSelectedColor);
            indicators[i].setBackgroundColor(i == level ? indicatorColor : Color.TRANSPARENT);
        }
        // Nothing is cached, so the adapter re-reads areasOf(level) here; changing level and
        // calling refresh is enough to switch lists.
        adapter.notifyDataSetChanged();
    }

    /**
     * 点“关闭”
     */
    public interface OnDialogCloseListener {
        void dialogclose();
    }

    /**
     * 选完时各级在列表中的位置，没有的级别为 -1
     */
    public interface onSelectorAreaPositionListener {
        void selectorAreaPosition(int province, int city, int county, int street);
    }

    /**
     * Holds no data of its own; count, items and highlighting all follow the outer level and
     * selected state.
     */
    private class AreaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            List<CityEntity> areas = areasOf(level);
            // A region with null children gives an empty list rather than a failure.
            return areas == null ? 0 : areas.size();
        }

        @Override
        public CityEntity getItem(int position) {
            return areasOf(level).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item = convertView != null ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(R.layout.address_item_area, parent, false);
            CityEntity area = getItem(position);
            item.setText(area.getName());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Compares by reference, so only the very object stored for this level is drawn in the
            // selected colour.
            item.setTextColor(area == selected[level] ? textSelectedColor : textUnSelectedColor);
            return item;
        }
    }
}
