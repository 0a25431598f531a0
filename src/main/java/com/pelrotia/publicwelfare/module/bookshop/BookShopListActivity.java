/*
 * Lists the books of one category page by page. It is started with the TITLE and TYPE extras, as
 * BookShopFragment sends them, and finishes at once when no type is given. The first page loads in
 * onCreate and again on content reload. Pull-to-refresh reloads page 1, and pull-up appends page
 * current + 1, with current tracking the last page appended. All requests go through
 * BookShopListViewModel.getBookList with page size length, and a response counts as successful
 * only when its code is 1000.
 */
package com.pelrotia.publicwelfare.module.bookshop;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.ActivityUtils;
import com.pelrotia.baselibrary.widget.ContentWidget;
import com.pelrotia.baselibrary.widget.PTRListView;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.BookShopListAdapter;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class BookShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ContentWidget.OnContentListener, PTRListView.OnRefreshListener {
    public static final String TITLE = "title";
    public static final String TYPE = "type";

    private BookShopListViewModel bookShopListViewModel;

    private String title;
    private String categoryType;
    private TextView titleView;
    private ContentWidget contentWidget;
    private PTRListView listView;
    private BookShopListAdapter bookShopListAdapter;
    /**
     * 1-based number of the last page shown; onPTRMore requests the page after it.
     */
    private int current;
    /**
     * Page size sent with every request. A page shorter than this turns off loading more.
     */
    private int length = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_shop_list);
        setStatusBar(getResources().getColor(R.color.white));
        bookShopListViewModel = ViewModelProviders.of(this).get(BookShopListViewModel.class);
        categoryType = getIntent().getStringExtra(TYPE);
        title = getIntent().getStringExtra(TITLE);
        // A missing or empty category finishes the screen before any view is bound or request
        // made.
        if (TextUtils.isEmpty(categoryType)) {
            finish();
            return;
        }
        initView();
        ActivityUtils.setDataToView(titleView, title);
        current = 1;
        contentWidget.showLoading();
        requestListDataFirst();
    }

    private void initView() {
        titleView = findViewById(R.id.title_tv);
        contentWidget = findViewById(R.id.content_widget);
        listView = findViewById(R.id.list_view);
        bookShopListAdapter = new BookShopListAdapter(this, new ArrayList<ShopBookEntity>());
        listView.setAdapter(bookShopListAdapter);
        listView.setOnRefreshListener(this);
        listView.setEnableRefresh(true);
        listView.setOnItemClickListener(this);
        contentWidget.setOnContentListener(this);
    }

    /**
     * Always requests page 1 and replaces the list. A failure switches the whole screen to the
     * empty state, unlike a failed refresh or load-more.
     */
    public void requestListDataFirst() {
        bookShopListViewModel.getBookList(categoryType, 1, length).observe(this,
                new Observer<Resource<BaseEntity<List<ShopBookEntity>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<BaseEntity<List<ShopBookEntity>>> booklistResource) {
                        if (booklistResource.isSuccess() && 1000 == booklistResource.getResource().getCode()) {
                            contentWidget.showContent();
                            List<ShopBookEntity> datas = booklistResource.getResource().getData();
                            bookShopListAdapter.doNotifyDataSetChanged(datas);
                            // A full page means there may be more. Example: 10 rows with length 10
                            // keeps load-more on, and 7 rows turns it off.
                            listView.setHasMore(datas.size() >= length);
                        } else {
                            contentWidget.showEmpty();
                        }
                    }
                });
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<ShopBookEntity> datas = bookShopListAdapter.getDataList();
        // Ignores a position beyond the adapter's list.
        if (datas.size() <= position) {
            return;
        }
        ShopBookEntity book = datas.get(position);
        goToBookDetail(book.getId());
    }

    private void goToBookDetail(String id) {
        Intent detailIntent = new Intent(this, BookDetailActivity.class);
        detailIntent.putExtra("id", id);
        startActivity(detailIntent);
    }

    @Override
    public void onContentReload() {
        // Resets the page counter so a later load-more continues from page 2.
        current = 1;
        requestListDataFirst();
    }

    @Override
    public void onPTRRefresh() {
        bookShopListViewModel.getBookList(categoryType, 1, length).observe(this,
                new Observer<Resource<BaseEntity<List<ShopBookEntity>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<BaseEntity<List<ShopBookEntity>>> booklistResource) {
                        // Ends the refresh animation whether or not the request succeeded. On
                        // failure the list keeps its old rows, and current their page number.
                        listView.notifyRefreshComplete();
                        if (booklistResource.isSuccess() && 1000 == booklistResource.getResource().getCode()) {
                            // current goes back to 1 only on success, because the list now holds
                            // just page 1.
                            current = 1;
                            List<ShopBookEntity> datas = booklistResource.getResource().getData();
                            bookShopListAdapter.doNotifyDataSetChanged(datas);
                            listView.setHasMore(datas.size() >= length);
                        }
                    }
                });
    }

    @Override
    public void onPTRMore() {
        // The page number advances before the request is made, and goes back if the page fails.
        current++;
        // Example: with current at 2 this requests page 3; a failure puts current back to 2, so
        // the next pull asks for page 3 again.
        bookShopListViewModel.getBookList(categoryType, current, length).observe(this,
                new Observer<Resource<BaseEntity<List<ShopBookEntity>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<BaseEntity<List<ShopBookEntity>>> booklistResource) {
                        listView.notifyMoreComplete();
                        if (booklistResource.isSuccess() && 1000 == booklistResource.getResource().getCode()) {
                            // New rows are added to the end of the list getDataList returns, and
                            // that list is handed back to the adapter.
                            List<ShopBookEntity> datas = bookShopListAdapter.getDataList();
                            datas.addAll(booklistResource.getResource().getData());
                            bookShopListAdapter.doNotifyDataSetChanged(datas);
                            // Only the size of the new page decides whether more can load, not the
                            // total length of the list.
                            listView.setHasMore(booklistResource.getResource().getData().size() >= length);
                        } else {
                            current--;
                        }
                    }
                });
    }
}
