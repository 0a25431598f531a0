/*
 * Shows the locally stored book browsing history in a swipe-menu list, read once from
 * BookHistoryTable when the screen is created. Tapping a row opens BookDetailActivity for that
 * book. Swiping a row reveals a red delete button, and the top delete view clears everything. Both
 * kinds of deletion first ask for confirmation. After confirming, the code updates the table, then
 * the adapter's list, then ContentWidget's empty state, in that order.
 */
package com.pelrotia.publicwelfare.module.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.db.table.BookHistoryTable;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.widget.ContentWidget;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.baselibrary.widget.swipemenu.SwipeMenu;
import com.pelrotia.baselibrary.widget.swipemenu.SwipeMenuCreator;
import com.pelrotia.baselibrary.widget.swipemenu.SwipeMenuItem;
import com.pelrotia.baselibrary.widget.swipemenu.SwipeMenuListView;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.BookShopListAdapter;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;
import com.pelrotia.readlibrary.utils.APUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍浏览历史
 */
public class MyBookHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, ContentWidget.OnContentListener, View.OnClickListener {

    private ImageView deleteClickView;
    private ContentWidget contentWidget;
    private SwipeMenuListView listView;
    private BookShopListAdapter listAdapter;
    /**
     * Holds the most recently built confirmation dialog; each showClearDialog overload overwrites
     * it.
     */
    private APPromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_book_history);
        setStatusBar(getResources().getColor(R.color.white));
        // Must run before the query below, because it creates the adapter and content widget that
        // the result is pushed into.
        initView();

        // The history is read synchronously in onCreate; nothing else in this class reloads it.
        List<ShopBookEntity> tables = BookHistoryTable.fromContext(this).queryBooks();
        // A null result and an empty list are treated alike and show the "没有数据" (no data) empty
        // state.
        if (tables != null && tables.size() > 0) {
            contentWidget.showContent();
            listAdapter.doNotifyDataSetChanged(tables);
        } else {
            contentWidget.showEmpty("没有数据", false);
        }
    }

    public void initView() {
        contentWidget = findViewById(R.id.content_widget);
        listView = findViewById(R.id.list_view);
        deleteClickView = findViewById(R.id.delete_click);


        contentWidget.setOnContentListener(this);
        deleteClickView.setOnClickListener(this);

        // The adapter starts with an empty list, and real rows arrive later through
        // doNotifyDataSetChanged.
        listAdapter = new BookShopListAdapter(this, new ArrayList<ShopBookEntity>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        // Builds the same single menu for every row and ignores pos: one red delete item showing
        // "删除" in white 18-size text.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int pos) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(MyBookHistoryActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x0, 0x0)));
                // 90 is in dp and converted to pixels for the screen, so a 3x-density device gets
                // 270 px.
                deleteItem.setWidth(APUtil.dp2px(MyBookHistoryActivity.this, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, so it is the delete button.
                if (index == 0) {
                    // 删除
                    if (position < listAdapter.getDataList().size()) {
                        // The bounds check means the dialog only ever captures a position that
                        // exists in the adapter's list at swipe time.
                        showClearDialog(position);
                    }
                }
                return false;
            }
        });
        listView.setMenuCreator(creator);

    }

    @Override
    public void onContentReload() {

    }

    @Override
    public void onClick(View v) {
        // Only the delete_click view is registered with this listener, so that is the only id
        // handled.
        int id = v.getId();
        if (id == R.id.delete_click) {
            // 清空历史记录
            if (listAdapter.getDataList().size() > 0) {
                // Clear-all asks for confirmation only when rows exist; with an empty list, a
                // short toast says there is no browsing history left.
                showClearDialog();
            } else {
                APUtil.toast(this, "当前已经没有浏览历史了", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<ShopBookEntity> dataList = listAdapter.getDataList();
        // Ignores a position beyond the data list, so a stale click cannot index out of range.
        if (dataList.size() > position) {
            ShopBookEntity bookEntity = dataList.get(position);
            Intent infoIntent = new Intent(MyBookHistoryActivity.this, BookDetailActivity.class);
            // The detail screen receives the book id under the "id" extra key.
            infoIntent.putExtra("id", bookEntity.getId());
            startActivity(infoIntent);
        }
    }

    public void showClearDialog() {

        // The left "确定" button dismisses the dialog and then wipes all history; the right "取消"
        // button only dismisses it.
        promptDialog = APPromptDialog
                .Builder.from(this)
                .setMsg("确定要清空浏览历史吗?")
                .setLeftButton("确定", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        handleClear();
                    }
                }).setRightButton("取消", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                }).create();
        promptDialog.show();
    }

    public void showClearDialog(final int position) {

        // The position is final so the confirm callback can use it; it is the row index at swipe
        // time and is read again in handleClear(int).
        promptDialog = APPromptDialog
                .Builder.from(this)
                .setMsg("确定要删除该历史记录吗?")
                .setLeftButton("确定", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        handleClear(position);
                    }
                }).setRightButton("取消", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                }).create();
        promptDialog.show();
    }

    private void handleClear() {
        // Clears the whole table first, then gives the adapter a fresh empty list and shows the
        // empty state, so the screen matches storage.
        BookHistoryTable.fromContext(this).deleteAll();
        listAdapter.doNotifyDataSetChanged(new ArrayList<ShopBookEntity>());
        contentWidget.showEmpty("没有数据", false);
    }

    //根据位置删除
    private void handleClear(int position) {
        // This is the adapter's own list, so the remove below changes the adapter's data in place
        // before it is handed back for the refresh.
        List<ShopBookEntity> dataList = listAdapter.getDataList();
        ShopBookEntity shopBookEntity = dataList.get(position);
        // The stored row is matched by both the book id and its servertag.
        BookHistoryTable.fromContext(this).deleteBook(shopBookEntity.getId(), shopBookEntity.getServertag());
        dataList.remove(shopBookEntity);

        listAdapter.doNotifyDataSetChanged(dataList);
        // When the last row is deleted, the screen switches to the same empty state used in
        // onCreate.
        if (dataList.size() == 0) {
            contentWidget.showEmpty("没有数据", false);
        }
    }

    public void onBackClick(View v) {
        onBackPressed();
    }
}
