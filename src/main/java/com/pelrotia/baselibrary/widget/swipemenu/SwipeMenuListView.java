/*
 * Wraps the caller's adapter so that every row becomes a MenuRow, which holds the content plus a
 * menu laid out just past the content's right edge; scrolling the row left reveals the menu.
 * dispatchTouchEvent decides for each gesture whether it is a horizontal swipe. Once it is, the
 * list receives a cancel, the row follows the finger, and on release it snaps fully open or
 * closed. openRow tracks the single open row, while touchRow, downX, downY and startScroll carry
 * one gesture's state from DOWN to UP.
 */
package com.pelrotia.baselibrary.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 可左滑出菜单的 ListView。每行的菜单由 SwipeMenuCreator 生成；横向拖过一半菜单宽度松手即打开，
 * 否则收回。点菜单项回调 OnMenuItemClickListener，返回 false 时收回菜单。同一时间只开一行。
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Minimum horizontal travel before a drag counts as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private int startScroll;
    private boolean swiping;
    private MenuRow touchRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped so its rows come back as MenuRows; passing null clears the
        // list.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Off any row, pointToPosition returns -1 and getChildAt returns null. Header and
                // footer views are not MenuRows, so in both cases touchRow stays null and the
                // gesture passes through.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof MenuRow ? (MenuRow) child : null;
                // Touching anywhere other than the open row closes that row at once, which keeps
                // at most one row open.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                // Starting from the row's current scroll lets a drag on an open row continue from
                // its open position.
                startScroll = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                // A swipe starts only when the horizontal move, where positive dx means a leftward
                // finger, exceeds the slop and is larger than the vertical move, so vertical list
                // scrolling still works.
                if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // 列表和行里的 View 不再处理这次触摸
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Sent once, when the swipe begins, so pressed states and any scroll the list
                    // had started are dropped.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Clamped to the range 0 to menuWidth: with a menu width of 200, startScroll 0
                    // and dx 250, the row scrolls to 200. MOVE events are then consumed.
                    int scroll = (int) Math.max(0, Math.min(startScroll + dx, touchRow.menuWidth()));
                    touchRow.scrollTo(scroll, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Snaps at the half-way mark: with a menu width of 200, releasing at scroll
                    // 120 opens the menu fully and releasing at 90 closes it.
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
                    touchRow.scrollTo(open ? touchRow.menuWidth() : 0, 0);
                    openRow = open ? touchRow : null;
                    // UP is consumed, so a swipe never turns into an item click.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        /**
         * @return true 保持菜单打开，false 收回
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 一行：内容占满宽度，菜单排在内容右边的可见区域之外，靠 scrollX 拉出来。
     */
    private class MenuRow extends ViewGroup {
        final View content;
        final LinearLayout menuView;
        /**
         * Updated on every bind, so a recycled row reports its current adapter position.
         */
        int position;

        MenuRow(Context context, View content) {
            super(context);
            this.content = content;
            menuView = new LinearLayout(context);
            addView(content);
            addView(menuView);
        }

        void setMenu(final SwipeMenu menu, int position) {
            this.position = position;
            // Buttons are rebuilt from scratch on each bind, since a recycled row may have served
            // another position.
            menuView.removeAllViews();
            for (int i = 0; i < menu.menuItems.size(); i++) {
                SwipeMenuItem item = menu.menuItems.get(i);
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setBackgroundDrawable(item.background);
                view.setText(item.title);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                view.setTextColor(item.titleColor);
                final int index = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener keepOpen is false, so a click only closes the menu.
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(MenuRow.this.position, menu, index);
                        if (!keepOpen) {
                            scrollTo(0, 0);
                            if (openRow == MenuRow.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                menuView.addView(view, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        int menuWidth() {
            // Sum of the measured button widths. It is 0 before the first measure pass or when the
            // menu is empty, and then the clamp in dispatchTouchEvent holds the row at scroll 0.
            return menuView.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // A positive fixed height in the content's layout params is applied exactly; otherwise
            // the content chooses its own height. The menu is then measured to match that height,
            // with an unspecified width.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // Placed just past the right edge, so the menu shows only when the row is scrolled
            // left, by at most its width.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /**
     * 把原 adapter 的每一行包进 MenuRow，其余都交给原 adapter（含数据变化的通知）。
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a MenuRow only if the wrapped adapter hands back the same content view it was
            // given; otherwise a new row wraps the new content.
            MenuRow old = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, old == null ? null : old.content, parent);
            MenuRow row = old != null && old.content == content ? old : new MenuRow(getContext(), content);
            // A new menu is built on every bind, so the creator can vary the items by position.
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu, position);
            }
            row.setMenu(menu, position);
            // Resets the row to closed, since a recycled row may have been open.
            row.scrollTo(0, 0);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
