/*
 * Renders every adapter item as a direct child view, optionally separated by inflated divider
 * layouts. A DataSetObserver registered on the adapter calls rebuild on every change, which
 * removes all children and inflates everything again, so item views are never recycled. Clicks and
 * long clicks on each item are forwarded with their position to whichever listener is set at the
 * time of the event.
 */
package com.pelrotia.baselibrary.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 不滚动的列表：把 adapter 的每一项直接加为子 View（默认竖排，可在布局里设 orientation），
 * 项与项之间可插入分隔布局。adapter 每次 notifyDataSetChanged 都会整体重建。
 */
public class ListLayout extends LinearLayout {
    private BaseAdapter adapter;
    /**
     * -1 means no divider is inserted.
     */
    private int dividerResourceId = -1;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Both a change and an invalidation trigger a full rebuild.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical is forced only when the layout gives no android:orientation, because
        // LinearLayout otherwise defaults to horizontal.
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistering first stops the previous adapter from rebuilding this view after it has
        // been replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Rebuild also runs when the adapter is null, which just clears all children.
        rebuild();
    }

    /**
     * 分隔线的布局，在 setAdapter 之前设置
     */
    public void setDividerResourceId(int dividerResourceId) {
        // The id is only read in rebuild, so a divider set after setAdapter appears with the next
        // data change.
        this.dividerResourceId = dividerResourceId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // A divider goes before every item except the first, so n items give n - 1 dividers
            // and 2n - 1 children.
            if (i > 0 && dividerResourceId != -1) {
                addView(inflater.inflate(dividerResourceId, this, false));
            }
            // The index is copied to a final local so that each item's listeners keep their own
            // position.
            final int position = i;
            // Passing null as convertView makes the adapter create a new view every time.
            final View item = adapter.getView(i, null, this);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after setAdapter
                    // still receives clicks.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(ListLayout.this, position, v);
                    }
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(ListLayout.this, position, v);
                        return true;
                    }
                    // Returning false when there is no listener leaves the long press unconsumed.
                    return false;
                }
            });
            addView(item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ListLayout parent, int position, View view);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(ListLayout parent, int position, View view);
    }
}
