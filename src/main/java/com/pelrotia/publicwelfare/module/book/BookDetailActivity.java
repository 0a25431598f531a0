/*
 * Shows one store book's details and comments, and leads from there to reviewing, liking, sharing,
 * shelving, the catalog and the reader. onCreate starts two separate requests: the detail response
 * fills shopBookEntity, sidCode and bookCatalog and writes local history, and the comment response
 * fills the adapter. Later actions read those fields, so sharing, shelving and reading do nothing
 * before the detail arrives. The catalog reaches BookCatalogActivity and BookReaderActivity
 * through the Logic local bundle, and a chapter or bookmark picked in the catalog returns through
 * onActivityResult under request code 3001.
 */
package com.pelrotia.publicwelfare.module.book;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.entity.Bookmark;
import com.pelrotia.baselibrary.db.table.BookHistoryTable;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.BookCommentEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.share.ShareUtils;
import com.pelrotia.baselibrary.utils.ActivityUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.baselibrary.widget.dialog.ShareDialog;
import com.pelrotia.baselibrary.widget.noscroll.NoScrollListview;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.BookCommentListAdapter;
import com.pelrotia.publicwelfare.module.bookread.BookCatalogActivity;
import com.pelrotia.publicwelfare.module.bookread.BookReaderActivity;
import com.pelrotia.publicwelfare.runnable.DownloadCatalogRunnable;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.readlibrary.utils.APUtil;
import com.pelrotia.readlibrary.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PraiseClick so the comment adapter's like buttons call back into
 * onPraiseClickClickListener, and OnClickListener for the cover, intro, catalog and more-comments
 * views.
 */
public class BookDetailActivity extends BaseActivity implements BookCommentListAdapter.PraiseClick, View.OnClickListener {

    private ImageView bookCoverView;
    private TextView bookNameView;
    private TextView bookAuthorView;
    private TextView bookInfoView;
    private NoScrollListview commentListView;
    private BookCatalog bookCatalog;
    private BookDetailViewModel bookDetailViewModel;
    private BookCommentListAdapter adapter;
    /**
     * Request code for AddBookReviewsActivity; a RESULT_OK answer to it triggers a comment reload.
     */
    public static final int REQUEST_CODE_ADD_COMMENT = 1002;
    private String bookID;
    private TextView bookScoreView;
    private TextView moreCommentClickView;
    private TextView moreView;
    private RatingBar bookRatingbar;
    private ShopBookEntity shopBookEntity;
    /**
     * Server tag taken from the detail response and sent with the request that adds the book to
     * the remote shelf.
     */
    private String sidCode;
    private TextView numView;
    private TextView nodataView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        setStatusBar(getResources().getColor(R.color.white));

        bookDetailViewModel = ViewModelProviders.of(this).get(BookDetailViewModel.class);

        bookID = getIntent().getStringExtra("id");
        // Returns before initView, so with no id no listeners are registered and no request is
        // made.
        if (TextUtils.isEmpty(bookID)){
            return;
        }

        initView();
        getData();
        getComments();
    }

    private void initView(){
        bookCoverView = findViewById(R.id.book_cover);
        bookNameView = findViewById(R.id.book_name);
        bookAuthorView = findViewById(R.id.book_author);
        bookInfoView = findViewById(R.id.book_info);
        bookRatingbar = findViewById(R.id.book_ratingbar);
        bookScoreView = findViewById(R.id.book_score);
        numView = findViewById(R.id.nums_tv);
        moreView = findViewById(R.id.more_tv);

        nodataView = findViewById(R.id.nodata_view);
        moreCommentClickView = findViewById(R.id.more_comment_click);
        commentListView = findViewById(R.id.comment_listview);
        commentListView.setFocusable(false);
        // The adapter starts with an empty list; getComments hands it the rows through
        // doNotifyDataSetChanged once they arrive.
        adapter = new BookCommentListAdapter(BookDetailActivity.this,new ArrayList<BookCommentEntity>());
        commentListView.setAdapter(adapter);
        adapter.setPraiseClick(this);

        moreCommentClickView.setOnClickListener(this);
        findViewById(R.id.book_catalog_click).setOnClickListener(this);
        bookInfoView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        bookCoverView.setOnClickListener(this);
    }

    private void getData(){
        showLoadingDialog(getString(R.string.loading));
        // Only a response with code 1000 fills the views and writes history; any other outcome
        // just closes the loading dialog.
        bookDetailViewModel.getBookDetailInfo(bookID).observe(this, new Observer<Resource<BaseEntity<ShopBookEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<ShopBookEntity>> baseEntityResource) {
                dismissLoadingDialog();
                if (baseEntityResource.isSuccess()){
                    if (baseEntityResource.getResource().getCode() == 1000){
                        setDataToView(baseEntityResource.getResource().getData());
                        updateHistory(baseEntityResource.getResource().getData());
                    }
                }
            }
        });
    }

    private void getComments(){
        // Also called from onActivityResult after a review is posted, so a later response hands
        // the fresh list to the adapter again.
        bookDetailViewModel.getBookComments(bookID,SharedPreferenceUtils.getUserId(this)).observe(this, new Observer<Resource<BaseEntity<List<BookCommentEntity>>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<List<BookCommentEntity>>> baseEntityResource) {
                if (baseEntityResource.isSuccess()){
                    if (baseEntityResource.getResource().getCode() == 1000){
                        List<BookCommentEntity> comments = baseEntityResource.getResource().getData();
                        // A null or empty list shows the no-data view and hides the link to the
                        // full review list; a non-empty one does the reverse.
                        if (comments != null && comments.size()>0){
                            nodataView.setVisibility(View.GONE);
                            moreCommentClickView.setVisibility(View.VISIBLE);
                            adapter.doNotifyDataSetChanged(comments);
                        }else {
                            moreCommentClickView.setVisibility(View.GONE);
                            nodataView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    private void setDataToView(ShopBookEntity book){

        // Sharing, the shelf and the reader all read this field, so they do nothing until this
        // response has arrived.
        shopBookEntity = book;
        sidCode = book.getSidCode();

        //图书封面
        Glide.with(this).load(book.getCoverUrl()).into(bookCoverView);
        ActivityUtils.setDataToView(bookNameView, book.getName());
        ActivityUtils.setDataToView(bookAuthorView, book.getAuthor());
        ActivityUtils.setDataToView(bookInfoView, book.getIntro());
        // Negative grades leave the bar untouched; otherwise the bar shows half the grade,
        // matching the doubling done when a review is submitted, so a grade of 8 fills 4 stars.
        if (book.getGrades()>=0){
            bookRatingbar.setRating(book.getGrades()/2);
        }
        // The text shows the raw grade with one decimal, e.g. 8 becomes "8.0", even when the bar
        // was left unset.
        ActivityUtils.setDataToView(bookScoreView,new DecimalFormat("##0.0").format(book.getGrades()));

        //图书在线阅读,目录数据
        bookCatalog = new BookCatalog();
        bookCatalog.setChapterList(book.getBookChapters());
        numView.setText(book.getReads()+"人阅读");

        // Posted so it runs after layout, when getLayout is available; an ellipsis on the last
        // visible line means the intro is cut, and the more link is then shown.
        bookInfoView.post(new Runnable() {
            @Override
            public void run() {
                int ellipsisCount = bookInfoView.getLayout().getEllipsisCount(bookInfoView.getLineCount()-1);
                bookInfoView.getLayout().getEllipsisCount(bookInfoView.getLineCount()-1);
                if(ellipsisCount>0){
                    moreView.setVisibility(View.VISIBLE);
                }else{
                    moreView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void onBackClick(View view){
        onBackPressed();
    }

    public void onShareClick(View view){
        // The share targets read the name, intro and cover from the loaded book, so the dialog is
        // not opened until the detail has arrived.
        if (shopBookEntity == null) {
            return;
        }
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareDialog.ShareListener() {
            @Override
            public void shareToWechat() {
                // The WeChat and Moments targets only show a fixed toast.
                Toast.makeText(BookDetailActivity.this,"暂未开通！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareToFriends() {
                Toast.makeText(BookDetailActivity.this,"暂未开通！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareToWeibo() {
                //分享到微博
                new ShareUtils().shareToWeiBo(BookDetailActivity.this,"http://download.example/html/download.html",shopBookEntity.getName(),shopBookEntity.getIntro(), BitmapFactory.decodeResource(getResources(),R.mipmap.app_logo));
            }

            @Override
            public void shareToQQ() {
                // QQ and Qzone receive the cover URL as their image, while Weibo gets the app logo
                // decoded from resources.
                new ShareUtils().shareToQQ(BookDetailActivity.this, "http://download.example/html/download.html",shopBookEntity.getName(),shopBookEntity.getIntro(),shopBookEntity.getCoverUrl());
            }

            @Override
            public void shareToQzone() {
                new ShareUtils().shareToQzone(BookDetailActivity.this,"http://download.example/html/download.html",shopBookEntity.getName(),shopBookEntity.getIntro(),shopBookEntity.getCoverUrl());
            }
        });
        shareDialog.show();
    }

    public void goToAddBookReviews(View view){
        // Only logged-in users are sent to the review screen; for others the tap does nothing.
        if (SharedPreferenceUtils.isLogin(this)){
            Intent intent = new Intent(this, AddBookReviewsActivity.class);
            intent.putExtra("id", bookID);
            startActivityForResult(intent, REQUEST_CODE_ADD_COMMENT);
        }
    }

    @Override
    public void onPraiseClickClickListener(final int pos) {
        if (!SharedPreferenceUtils.isLogin(this)){
            return;
        }
        showLoadingDialog(getString(R.string.requesting));
        // The row at pos is read from the adapter's current list, and its like flag is captured
        // before the request, so the toggle below starts from the state the user saw.
        final BookCommentEntity bookCommentEntity = (BookCommentEntity) adapter.getDataList().get(pos);
        final boolean likeType = bookCommentEntity.isLike();
        bookDetailViewModel.doLike(bookCommentEntity.getId(),SharedPreferenceUtils.getUserId(this)).observe(this, new Observer<Resource<BaseEntity<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<String>> baseEntityResource) {
                String err = getString(R.string.error);
                dismissLoadingDialog();
                if (baseEntityResource.isSuccess() && baseEntityResource.getResource().getCode() == 1000){
                    int likes = bookCommentEntity.getLikes();
                    // On success the like flag flips and the count moves with it, clamped at zero,
                    // e.g. a liked comment with count 0 would drop to -1 and is set back to 0.
                    if (!likeType){
                        likes++;
                    }else {
                        likes--;
                    }
                    if (likes < 0){
                        likes = 0;
                    }
                    bookCommentEntity.setLike(!likeType);
                    bookCommentEntity.setLikes(likes);
                    adapter.notifyDataSetChanged();
                }else {
                    String message = err;
                    // The server's message is used only when the request itself succeeded;
                    // transport failures always show the generic error string.
                    if(baseEntityResource.isSuccess()&&!TextUtils.isEmpty(baseEntityResource.getResource().getMessage())){
                        message = baseEntityResource.getResource().getMessage();
                    }
                    APUtil.toast(BookDetailActivity.this,message, Toast.LENGTH_SHORT);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only this branch uses plain startActivity; the catalog is opened for result so a chosen
        // chapter or bookmark can come back to onActivityResult.
        if(v.getId()==R.id.more_comment_click){
            Intent intent = new Intent(this,BookReviewsListActivity.class);
            intent.putExtra("bookid",bookID);
            startActivity(intent);
        }else if(v.getId()==R.id.book_catalog_click){
            //目录
            Intent intent = new Intent(this, BookCatalogActivity.class);
            intent.putExtra("from", "from_book_detail");
            intent.putExtra("store_book",new Gson().toJson(shopBookEntity));
            fillCatalogIntoIntent(intent);
            startActivityForResult(intent, 3001);
        }else if(v.getId()==R.id.book_info||v.getId()==R.id.more_tv){
            bookInfoView.getLayout().getEllipsisCount(bookInfoView.getLineCount()-1);
            int ellipsisCount = bookInfoView.getLayout().getEllipsisCount(bookInfoView.getLineCount()-1);
            // Only a cut intro is expanded: its max height becomes the full screen height in
            // pixels so the whole intro can lay out, and the more link is hidden.
            if(ellipsisCount>0){
                //说明有隐藏的文字，需要展开
                int height = getResources().getDisplayMetrics().heightPixels;
                bookInfoView.setMaxHeight(height);
                moreView.setVisibility(View.INVISIBLE);
            }
        }else if(v.getId()==R.id.book_cover){
            handleRead();
        }
    }

    private void fillCatalogIntoIntent(Intent intent){
        // The catalog is passed through the Logic local bundle under "book_catalog", not as an
        // extra; the old entry is removed first so a book without chapters does not leave an
        // earlier catalog behind.
        Logic.with(this).getLocalBundle().remove("book_catalog");
        if(bookCatalog!=null&&bookCatalog.getChapterList()!=null){
            Logic.with(this).getLocalBundle().put("book_catalog",bookCatalog);
        }
    }

    public void onAddBookShelfClick(View view){
        handleAddBookShelf();
    }

    private void handleAddBookShelf() {
        if (shopBookEntity == null) {
            return;
        }
        BookShelfTable table = BookShelfTable.fromContext(BookDetailActivity.this);
        // The shelf lookup is keyed by book id and server tag, so the same id with a different tag
        // counts as a different book.
        ShelfBookEntity localShelfBookEntity = table.queryBook(shopBookEntity.getId(), shopBookEntity.getServertag());
        if(localShelfBookEntity!=null){
            //本地已经有改书籍了
            APPromptDialog.Builder.from(this).setMsg("该书籍已在您的书架中，是否前去阅读！").setLeftButton("确定", new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    //前去阅读
                    handleRead();
                }
            }).setRightButton("取消", new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                }
            }).create().show();
        }else{
            showLoadingDialog(getString(R.string.requesting));
            // The result of the server call only closes the loading dialog; the local insert,
            // shelf-changed flag and toast below happen at once whatever the server answers.
            bookDetailViewModel.addBookShelf(bookID,SharedPreferenceUtils.getUserId(this),sidCode).observe(this, new Observer<Resource<BaseEntity<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<BaseEntity<String>> baseEntityResource) {
                    dismissLoadingDialog();
                }
            });
            table.insertBook(ShelfBookEntity.fromStoreBook(shopBookEntity));
            // Records in the shared Logic state that the shelf contents have changed.
            Logic.with(BookDetailActivity.this).setBookShelfChanged(true);
            APUtil.toast(BookDetailActivity.this,"已加入书架", Toast.LENGTH_SHORT);

            // The chapter catalog for the new shelf copy is fetched by a task queued on Logic's
            // task manager.
            DownloadCatalogRunnable downloadCatalogRunnable = new DownloadCatalogRunnable(this,ShelfBookEntity.fromStoreBook(shopBookEntity));
            Logic.with(this).getTaskManager().put(downloadCatalogRunnable);
        }
    }
    private void updateHistory(final ShopBookEntity book){
        // The history write runs off the main thread; it is skipped once the activity is
        // finishing, and any exception is only logged, so a failed write never reaches the user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                try {
                    if(book!=null&&!TextUtils.isEmpty(book.getId())){
                        BookHistoryTable historyTable = BookHistoryTable.fromContext(BookDetailActivity.this);
                        historyTable.insertBook(book);
                    }
                }catch (Exception e){
                    LogUtil.x(e);
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a review is posted and the review screen returns RESULT_OK, the comments are
        // fetched again.
        if(REQUEST_CODE_ADD_COMMENT==requestCode){
            if(RESULT_OK==resultCode){
                //重新加载评论数据
                getComments();
            }
        }else if(3001==requestCode){
            // Result code 4001 from the catalog screen carries either a chapter as JSON or a
            // bookmark, and the chapter is used when both are present.
            if(4001==resultCode&&data!=null){
                // When the field is null, the catalog is recovered from the local bundle and the
                // entry removed; fillCatalogIntoIntent puts it back before the reader starts.
                if(bookCatalog==null){
                    bookCatalog = (BookCatalog) Logic.with(this).getLocalBundle().get("book_catalog");
                    Logic.with(this).getLocalBundle().remove("book_catalog");
                }
                String chapterJsonStr = data.getStringExtra("chapter");
                BookChapterEntity chapter = null;
                if(!TextUtils.isEmpty(chapterJsonStr)){
                    chapter = new Gson().fromJson(chapterJsonStr,BookChapterEntity.class);
                }
                if(chapter!=null){
                    Intent intent = new Intent(this, BookReaderActivity.class);
                    intent.putExtra("from", "from_book_online");
                    intent.putExtra("store_book",new Gson().toJson(shopBookEntity));
                    // The reader opens at the chapter's id as a string; the bookmark branch uses
                    // its last-position chapter id instead.
                    intent.putExtra("chapter_id",""+chapter.getId());
                    fillCatalogIntoIntent(intent);
                    startActivity(intent);
                }else{
                    Bookmark bookmark = data.getParcelableExtra("bookmark");
                    if(bookmark!=null){
                        Intent intent = new Intent(this, BookReaderActivity.class);
                        intent.putExtra("from", "from_book_online");
                        intent.putExtra("store_book",new Gson().toJson(shopBookEntity));
                        intent.putExtra("chapter_id",bookmark.getLastpositionChapterId());
                        fillCatalogIntoIntent(intent);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    private void handleRead() {
        if (shopBookEntity == null) {
            return;
        }
        // A shelf copy opens in the reader as a shelf book; otherwise the store book opens online,
        // with the catalog published to the local bundle.
        ShelfBookEntity shelfBook = BookShelfTable.fromContext(BookDetailActivity.this).queryBook(shopBookEntity.getId(),shopBookEntity.getServertag());
        if(shelfBook!=null){
            Intent intent = new Intent(this, BookReaderActivity.class);
            intent.putExtra("from", "from_book_shelf");
            intent.putExtra("shelf_book",new Gson().toJson(shelfBook));
            startActivity(intent);
        }else{
            //从首次阅读在线阅读书籍
            Intent intent = new Intent(BookDetailActivity.this, BookReaderActivity.class);
            intent.putExtra("from","from_book_online");
            intent.putExtra("store_book",new Gson().toJson(shopBookEntity));
            fillCatalogIntoIntent(intent);
            startActivity(intent);
        }
    }
}
