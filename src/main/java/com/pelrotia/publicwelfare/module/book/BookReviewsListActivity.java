/*
 * Shows the reviews of one book in a pull-to-refresh list with paging, and lets a signed-in user
 * like or unlike a review. onCreate reads the book id from the intent, shows the loading state and
 * asks BookDetailViewModel for page 1. The ContentWidget reload, pull-down refresh and load-more
 * callbacks then drive further page requests through the same view model. The field current,
 * shared by these callbacks, holds the page number, and the adapter's data list holds every review
 * shown so far. A reply counts as a success only when the resource succeeded and its code is 1000.
 */
package com.pelrotia.publicwelfare.module.book;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.BookCommentEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.ContentWidget;
import com.pelrotia.baselibrary.widget.PTRListView;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.BookCommentListAdapter;
import com.pelrotia.readlibrary.utils.APUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书书评列表
 */
public class BookReviewsListActivity extends BaseActivity implements ContentWidget.OnContentListener, PTRListView.OnRefreshListener, BookCommentListAdapter.PraiseClick {
    /**
     * Intent extra key under which callers pass the book id as a String that must parse as a long.
     */
    public static final String ID = "bookid";
    private TextView titleView;
    private ContentWidget contentWidget;
    private PTRListView listView;
    private BookCommentListAdapter bookCommentListAdapter;
    private BookDetailViewModel bookDetailViewModel;
    private long bookId;
    /**
     * Number of the last page loaded (or being loaded by onPTRMore), starting at 1; length is the
     * page size.
     */
    private int current;
    /**
     * Page size sent with each request and also the threshold for hasMore: a page shorter than
     * this ends paging.
     */
    private int length = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_shop_list);
        setStatusBar(getResources().getColor(R.color.white));
        // A missing or empty extra leaves bookId at its default of 0; a non-numeric one makes
        // Long.valueOf throw NumberFormatException.
        String strId = getIntent().getStringExtra(ID);
        if (!TextUtils.isEmpty(strId)) {
            bookId = Long.valueOf(strId);
        }
        if (bookId < 0) {
            finish();
        }
        bookDetailViewModel = ViewModelProviders.of(this).get(BookDetailViewModel.class);
        initView();
        // Paging starts at page 1; onPTRMore counts up from here and every reload or successful
        // refresh resets it.
        current = 1;
        contentWidget.showLoading();
        requestListDataFirst();
    }

    private void initView() {
        titleView = findViewById(R.id.title_tv);
        titleView.setText("更多评论");

        contentWidget = findViewById(R.id.content_widget);
        listView = findViewById(R.id.list_view);
        bookCommentListAdapter = new BookCommentListAdapter(this, new ArrayList<BookCommentEntity>());
        bookCommentListAdapter.setPraiseClick(this);
        listView.setAdapter(bookCommentListAdapter);
        listView.setOnRefreshListener(this);
        listView.setEnableRefresh(true);
        contentWidget.setOnContentListener(this);
    }

    /**
     * Replaces the whole list with page current and switches the widget to content, or to the
     * empty view on any failure. hasMore is set from the page size: with length 10, a reply of 7
     * reviews ends paging, while a reply of 10 leaves load-more on.
     */
    public void requestListDataFirst() {
        bookDetailViewModel.getBookComments(bookId, SharedPreferenceUtils.getUserId(this), current, length).observe(this, new Observer<Resource<BaseEntity<List<BookCommentEntity>>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<List<BookCommentEntity>>> baseEntityResource) {
                if (baseEntityResource.isSuccess() && 1000 == baseEntityResource.getResource().getCode()) {
                    contentWidget.showContent();
                    List<BookCommentEntity> commentList = baseEntityResource.getResource().getData();
                    bookCommentListAdapter.doNotifyDataSetChanged(commentList);
                    if (commentList.size() < length) {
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
        current = 1;
        requestListDataFirst();
    }

    @Override
    public void onPTRRefresh() {
        // Always asks for page 1 whatever current holds, and resets current only on success, so a
        // failed refresh keeps the list and paging position as they were.
        bookDetailViewModel.getBookComments(bookId, SharedPreferenceUtils.getUserId(this), 1, length).observe(this, new Observer<Resource<BaseEntity<List<BookCommentEntity>>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<List<BookCommentEntity>>> baseEntityResource) {
                // Called before the success check so the refresh indicator stops on failure too.
                listView.notifyRefreshComplete();
                if (baseEntityResource.isSuccess() && 1000 == baseEntityResource.getResource().getCode()) {
                    current = 1;
                    List<BookCommentEntity> commentList = baseEntityResource.getResource().getData();
                    bookCommentListAdapter.doNotifyDataSetChanged(commentList);
                    if (commentList.size() < length) {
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
        // The page number is advanced before the request, so after the first load this fetches
        // page 2; it is taken back when that page fails.
        current++;
        bookDetailViewModel.getBookComments(bookId, SharedPreferenceUtils.getUserId(this), current, length).observe(this, new Observer<Resource<BaseEntity<List<BookCommentEntity>>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<List<BookCommentEntity>>> baseEntityResource) {
                // Stops the load-more indicator whatever the outcome.
                listView.notifyMoreComplete();
                if (baseEntityResource.isSuccess() && 1000 == baseEntityResource.getResource().getCode()) {
                    // Appends the new page to the adapter's existing list rather than replacing
                    // it, then passes the combined list back to the adapter.
                    List<BookCommentEntity> commentList = bookCommentListAdapter.getDataList();
                    List<BookCommentEntity> adds = baseEntityResource.getResource().getData();
                    commentList.addAll(adds);
                    bookCommentListAdapter.doNotifyDataSetChanged(commentList);
                    if (adds.size() < length) {
                        listView.setHasMore(false);
                    } else {
                        listView.setHasMore(true);
                    }
                } else {
                    current--;
                }
            }
        });
    }

    @Override
    public void onPraiseClickClickListener(int position) {
        // Taps from a signed-out user are ignored with no message.
        if (!SharedPreferenceUtils.isLogin(BookReviewsListActivity.this)) {
            return;
        }
        showLoadingDialog(getString(R.string.requesting));
        final BookCommentEntity bookCommentEntity = bookCommentListAdapter.getDataList().get(position);
        // The like state is captured at tap time; on success it is inverted and the count moves by
        // one in that direction.
        final boolean likeType = bookCommentEntity.isLike();
        bookDetailViewModel.doLike(bookCommentEntity.getId(), SharedPreferenceUtils.getUserId(this)).observe(this, new Observer<Resource<BaseEntity<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<String>> baseEntityResource) {
                String msg = getString(R.string.error);
                dismissLoadingDialog();
                if (baseEntityResource.isSuccess() && baseEntityResource.getResource().getCode() == 1000) {
                    int likes = bookCommentEntity.getLikes();
                    if (!likeType) {
                        likes++;
                    } else {
                        likes--;
                    }
                    // Clamps at zero: a review marked liked with a count of 0 would otherwise go
                    // to -1.
                    likes = likes < 0 ? 0 : likes;
                    bookCommentEntity.setLike(!likeType);
                    bookCommentEntity.setLikes(likes);
                    // The entity was changed in place, so only a redraw is needed, not a new list.
                    bookCommentListAdapter.notifyDataSetChanged();
                } else {
                    // The generic error text is replaced by the server message only when the
                    // request itself succeeded but returned a code other than 1000 with a
                    // non-empty message.
                    if (baseEntityResource.isSuccess() && !TextUtils.isEmpty(baseEntityResource.getResource().getMessage())) {
                        msg = baseEntityResource.getResource().getMessage();
                    }
                    APUtil.toast(BookReviewsListActivity.this, msg, Toast.LENGTH_SHORT);
                }
            }
        });

    }

    /**
     * Takes a View so it can serve as a click handler, and behaves like the system back key.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }
}
