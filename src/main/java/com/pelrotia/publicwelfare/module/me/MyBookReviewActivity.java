/*
 * Pages through the current user's book reviews with MeViewModel and shows them in a
 * pull-to-refresh list. The user id comes from SharedPreferenceUtils. The field current tracks the
 * last page loaded. The first load and content reload replace the list and fall back to the empty
 * view on failure. Pull-to-refresh reloads page 1, and load-more appends the next page. Every path
 * decides whether more pages exist by checking if the page came back full.
 */
package com.pelrotia.publicwelfare.module.me;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.MyBookReviewEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.ContentWidget;
import com.pelrotia.baselibrary.widget.PTRListView;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.MyBookReviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyBookReviewActivity extends BaseActivity implements ContentWidget.OnContentListener, PTRListView.OnRefreshListener {

    private TextView titleView;
    private ContentWidget contentWidget;
    private PTRListView listView;
    private MyBookReviewAdapter bookReviewAdapter;

    private MeViewModel viewModel;
    /**
     * 1-based number of the last page loaded, sent by the first load and by load-more.
     */
    private int current;
    /**
     * Page size sent with every request; a page shorter than this marks the end of the list.
     */
    private int length = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_shop_list);
        setStatusBar(getResources().getColor(R.color.white));
        viewModel = ViewModelProviders.of(this).get(MeViewModel.class);

        initView();
        // Reset before the first request because requestListDataFirst sends whatever current
        // holds.
        current = 1;
        contentWidget.showLoading();
        requestListDataFirst();
    }

    private void initView() {
        titleView = findViewById(R.id.title_tv);
        titleView.setText("我的书评");
        contentWidget = findViewById(R.id.content_widget);
        listView = findViewById(R.id.list_view);
        bookReviewAdapter = new MyBookReviewAdapter(this, new ArrayList<MyBookReviewEntity>());
        listView.setAdapter(bookReviewAdapter);
        listView.setOnRefreshListener(this);
        listView.setEnableRefresh(true);
        contentWidget.setOnContentListener(this);
    }

    public void requestListDataFirst() {
        // Each call makes a new LiveData from the view model and observes it with this activity as
        // the lifecycle owner.
        viewModel.getMyBookReviewList(SharedPreferenceUtils.getUserId(this), current, length).observe(this, new Observer<Resource<BaseEntity<List<MyBookReviewEntity>>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<List<MyBookReviewEntity>>> resource) {
                // Success needs both a successful Resource and a business code of 1000. Anything
                // else, including a failed reload, shows the empty view.
                if (resource.isSuccess() && 1000 == resource.getResource().getCode()) {
                    contentWidget.showContent();
                    List<MyBookReviewEntity> data = resource.getResource().getData();
                    bookReviewAdapter.doNotifyDataSetChanged(data);
                    // With length 10, a full page of 10 keeps load-more enabled, while a page of 7
                    // turns it off.
                    if (data.size() < length) {
                        listView.setHasMore(false);
                    } else {
                        listView.setHasMore(true);
                    }
                } else {
                    contentWidget.showEmpty();
                }
            }
        });
    }

    @Override
    public void onContentReload() {
        // Reload restarts from page 1 and reuses the first-load path, including its empty-view
        // fallback.
        current = 1;
        requestListDataFirst();
    }

    @Override
    public void onPTRRefresh() {
        // Refresh replaces the whole list with page 1; a failed one keeps the list and its page.
        viewModel.getMyBookReviewList(SharedPreferenceUtils.getUserId(this), 1, length).observe(this, new Observer<Resource<BaseEntity<List<MyBookReviewEntity>>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<List<MyBookReviewEntity>>> resource) {
                // The refresh indicator is stopped before the result is checked, so it also ends
                // when the request fails.
                listView.notifyRefreshComplete();
                if (resource.isSuccess() && 1000 == resource.getResource().getCode()) {
                    current = 1;
                    List<MyBookReviewEntity> data = resource.getResource().getData();
                    // Replaces the adapter's rows outright with page 1, dropping any pages
                    // appended earlier.
                    bookReviewAdapter.doNotifyDataSetChanged(data);
                    if (data.size() < length) {
                        listView.setHasMore(false);
                    } else {
                        listView.setHasMore(true);
                    }

                }
            }
        });
    }

    @Override
    public void onPTRMore() {
        // The page number advances before the request is made, and goes back if the page fails.
        current++;
        // With current at 2, this request asks for page 3.
        viewModel.getMyBookReviewList(SharedPreferenceUtils.getUserId(this), current, length).observe(this, new Observer<Resource<BaseEntity<List<MyBookReviewEntity>>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<List<MyBookReviewEntity>>> resource) {
                // The load-more indicator is ended whatever the outcome.
                listView.notifyMoreComplete();
                if (resource.isSuccess() && 1000 == resource.getResource().getCode()) {
                    List<MyBookReviewEntity> dataList = bookReviewAdapter.getDataList();
                    List<MyBookReviewEntity> data = resource.getResource().getData();
                    // The new page is appended to the adapter's own list, which is then handed
                    // back to trigger the redraw.
                    dataList.addAll(data);
                    bookReviewAdapter.doNotifyDataSetChanged(dataList);
                    // The end-of-list check uses the new page's size, not the total; 23 rows after
                    // a 3-row page means there are no more pages.
                    if (data.size() < length) {
                        listView.setHasMore(false);
                    } else {
                        listView.setHasMore(true);
                    }
                } else {
                    // If page 3 fails, current drops back to 2, so the next load-more asks for
                    // page 3 again.
                    current--;
                }
            }
        });
    }

    public void onBackClick(View v) {
        onBackPressed();
    }
}
