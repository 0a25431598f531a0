/*
 * Shows a book's chapter catalog and its bookmarks in two tabs, and returns the reader's pick to
 * the calling screen with result code 4001. The caller names its source in the "from" extra,
 * "from_book_shelf" or "from_book_detail", and passes the book and the current chapter as JSON
 * extras. A ready catalog may also arrive through the Logic local bundle under "book_catalog"; it
 * is taken out on start and put back when a chapter is picked. Without it, the catalog is read
 * from stored shelf JSON or fetched on a background thread and delivered on the UI thread.
 * Finished detect and download tasks and a repeating chapter-cache refresh all go through one
 * Handler, so they are handled one after another on the thread that owns it.
 */
package com.pelrotia.publicwelfare.module.bookread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.entity.Bookmark;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.db.table.BookmarkTable;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.ContentWidget;
import com.pelrotia.baselibrary.widget.PTRListView;
import com.pelrotia.baselibrary.widget.dialog.APActionDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.BookCatalogAdapter;
import com.pelrotia.publicwelfare.adapter.BookmarkListAdapter;
import com.pelrotia.publicwelfare.bookloader.BookHelper;
import com.pelrotia.publicwelfare.bookloader.BookLoader;
import com.pelrotia.publicwelfare.bookloader.BookLoaderPlugin;
import com.pelrotia.publicwelfare.runnable.DetectChapterThread;
import com.pelrotia.publicwelfare.runnable.DownloadCatalogRunnable;
import com.pelrotia.publicwelfare.runnable.GuardRunnable;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.publicwelfare.runnable.TaskManager;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.readlibrary.reader.db.ChapterState;
import com.pelrotia.readlibrary.reader.db.ChapterTable;
import com.pelrotia.readlibrary.utils.APUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 显示图书的目录
 */
public class BookCatalogActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        TaskManager.OnTaskListener, View.OnClickListener {
    /**
     * Delay in milliseconds between two refreshes of the per-chapter cache state; the first
     * refresh comes this long after onCreate, and each one schedules the next.
     */
    private static final int UPDATE_CHAPTER_STATE_INTERVAL = 1500;// 检测章节缓存状态消息分发时间

    private Context context;

    private FrameLayout titleLayout;
    private TextView titleView;
    private ImageView backView;
    private ImageView decViewClick;
    private RadioGroup radio_group;
    private RadioButton radio_catalog, radio_bookmark;

    /**
     * Launch source from the "from" extra; only "from_book_shelf" and "from_book_detail" are acted
     * on. With any other value no book is read, the title stays empty, and unless a catalog was
     * handed over the list shows "获取目录失败".
     */
    private String from;

    /**
     * At most one of storeBook and shelfBook is set, chosen by from; each stays null when its JSON
     * extra is missing or empty.
     */
    private ShopBookEntity storeBook;
    private ShelfBookEntity shelfBook;
    /**
     * Chapter the reader is at, used to highlight and scroll to its row; null when no
     * "chapter_selected" extra was passed.
     */
    private BookChapterEntity chapter_selected;

    /**
     * Catalog now shown; null until one is handed over, read from the shelf table or fetched, and
     * stored back in the local bundle when a chapter is picked.
     */
    private BookCatalog bookCatalog; // 目录

    private ContentWidget contentWidget;
    private BookCatalogAdapter listAdapter;
    /**
     * Rows of the catalog in shown order; reverseList reverses this list in place, and every
     * change to it is followed by notifyDataSetChanged on listAdapter.
     */
    private List<BookChapterEntity> listData;
    private PTRListView listView;

    private BookmarkListAdapter listAdapterBookmark;
    private List<Bookmark> listDataBookmark;
    private ListView listViewBookmark;

    /**
     * True while listData is in reversed order; it flips on each reverseList call that has rows
     * and picks the sort icon in updateMenu.
     */
    private boolean isReverse;

    // 消息分发Handler
    private Handler handler = new Handler() {
        // Message 0 carries a finished DetectChapterThread, 1 a finished DownloadCatalogRunnable,
        // and 2 triggers the cache refresh; 0 and 1 are posted by onTaskFinished.
        public void handleMessage(Message msg) {
            // Queued task results are dropped once the screen is finishing, so no list or view is
            // changed after finish().
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:// 检测章节任务完成
                    DetectChapterThread detectTask = (DetectChapterThread) msg.obj;
                    handleDetectChapterTaskFinished(detectTask);
                    break;
                case 1:// 下载目录任务完成
                    DownloadCatalogRunnable catalogTask = (DownloadCatalogRunnable) msg.obj;
                    handleDownloadChapterTaskFinished(catalogTask);
                    break;
                case 2:// 更新章节缓存状态
                    updateChapterState();
                    // Re-posting here keeps the chapter cache state refreshing every 1500 ms for
                    // as long as the screen is open. The loop ends when the isFinishing() check
                    // above returns before the next post is made, or when onDestroy removes it.
                    handler.sendEmptyMessageDelayed(2, UPDATE_CHAPTER_STATE_INTERVAL);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_catalog);
        setStatusBar(getResources().getColor(R.color.white));
        context = this;
        Intent starter = getIntent();
        from = starter.getStringExtra("from");
        // The chapter JSON is decoded before initCatalogList runs below, because that method needs
        // it to find the row to highlight.
        String chapter_selected_json = starter.getStringExtra("chapter_selected");
        if (!TextUtils.isEmpty(chapter_selected_json)) {
            chapter_selected = new Gson().fromJson(chapter_selected_json, BookChapterEntity.class);
        }
        if ("from_book_shelf".equals(from)) { // 来自书架的请求
            String book_json = starter.getStringExtra("shelf_book");
            if (!TextUtils.isEmpty(book_json)) {
                shelfBook = new Gson().fromJson(book_json, ShelfBookEntity.class);
            }
        } else if ("from_book_detail".equals(from)) { // 来自书城的请求
            String book_json = starter.getStringExtra("store_book");
            if (!TextUtils.isEmpty(book_json)) {
                storeBook = new Gson().fromJson(book_json, ShopBookEntity.class);
            }
        }
        // The catalog is read and then removed from the shared bundle; onItemClick stores the
        // current catalog there again before returning a chapter.
        bookCatalog = (BookCatalog) Logic.with(this).getLocalBundle().get("book_catalog");
        Logic.with(this).getLocalBundle().remove("book_catalog");

        isReverse = false; // 未倒序
        // The title needs from and the book fields decoded above, so initTitleLayout must run
        // after the extras are read.
        initTitleLayout();
        radio_group = findViewById(R.id.radio_group);
        radio_catalog = findViewById(R.id.radio_catalog);
        radio_bookmark = findViewById(R.id.radio_bookmark);
        contentWidget = findViewById(R.id.content_widget);
        listView = findViewById(R.id.list_view);
        listViewBookmark = findViewById(R.id.list_view_bookmark);

        listData = new ArrayList<BookChapterEntity>();
        listAdapter = new BookCatalogAdapter(this, listData);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setEnableRefresh(false); // 禁用刷新
        listView.setHasMore(false); // 禁用加载更多
        listView.setFastScrollEnabled(true);
        initCatalogList(); // 初始化目录数据

        listDataBookmark = new ArrayList<Bookmark>();
        listAdapterBookmark = new BookmarkListAdapter(this, listDataBookmark);
        listViewBookmark.setAdapter(listAdapterBookmark);
        BookmarkItemClickListener listener = new BookmarkItemClickListener();
        listViewBookmark.setOnItemClickListener(listener);
        listViewBookmark.setOnItemLongClickListener(listener);
        initBookmarkList();
        // 设置章节缓存下载状态
        {
            // Loads the cache state once now so rows show it before the first timed refresh; it is
            // the same query as updateChapterState, keyed by the download dir and a name built
            // from the book's id and server tag.
            if ("from_book_shelf".equals(from)) {
                if (shelfBook != null) {
                    ChapterTable chapterTable = ChapterTable.from(context,
                            BookHelper.getBookDownloadDir(context),
                            BookHelper.getBookDownloadName(shelfBook.getId(), shelfBook.getServertag()));
                    List<ChapterState> chapterStateListData = chapterTable.queryContentState();
                    listAdapter.setChapterStateListData(chapterStateListData);
                }
            } else if ("from_book_detail".equals(from)) {
                if (storeBook != null) {
                    ChapterTable chapterTable = ChapterTable.from(context,
                            BookHelper.getBookDownloadDir(context),
                            BookHelper.getBookDownloadName(storeBook.getId(), storeBook.getServertag()));
                    List<ChapterState> chapterStateListData = chapterTable.queryContentState();
                    listAdapter.setChapterStateListData(chapterStateListData);
                }
            }
        }
        // The catalog tab is checked before the listener is set, so changeTag is not called for
        // this first check and the layout's default visibility applies until the user switches
        // tabs.
        radio_catalog.setChecked(true);
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab change re-reads which tab is checked: the catalog tab maps to true, the
                // bookmark tab to false.
                changeTag(radio_catalog.isChecked());
            }
        });
        updateMenu();
        updateViewStyle();
        // Starts the cache-state refresh loop that handleMessage case 2 keeps going.
        handler.sendEmptyMessageDelayed(2, UPDATE_CHAPTER_STATE_INTERVAL);
        // Finished chapter detection and catalog download tasks reach onTaskFinished.
        Logic.with(context).getTaskManager().registerListener(this);
    }

    /*
     * 初始化标题栏
     */
    private void initTitleLayout() {
        titleView = findViewById(R.id.title_tv);
        backView = findViewById(R.id.back_click);
        decViewClick = findViewById(R.id.dec_click);
        titleLayout = findViewById(R.id.title_layout);

        // Falls back to an empty title when the book for the launch source is missing.
        String bookName = "";
        if ("from_book_shelf".equals(from)) {
            if (shelfBook != null) {
                bookName = shelfBook.getName();
            }
        } else if ("from_book_detail".equals(from)) {
            if (storeBook != null) {
                bookName = storeBook.getName();
            }
        }
        titleView.setText(bookName);
        backView.setOnClickListener(this);
        decViewClick.setOnClickListener(this);
    }

    /*
     * 更新菜单栏
     */
    private void updateMenu() {
        // 目录页按正倒序状态显示图标
        if (radio_catalog.isChecked()) {
            // The icon is left unchanged while the bookmark tab is shown; icon_catalog_reverse_1
            // marks the reversed order and icon_catalog_reverse_2 the original order.
            if (isReverse) {
                decViewClick.setImageResource(R.mipmap.icon_catalog_reverse_1);
            } else {
                decViewClick.setImageResource(R.mipmap.icon_catalog_reverse_2);
            }
        }
    }

    /*
     * 更新目录章节状态--缓存提示
     */
    private void updateChapterState() {
        // The chapter table is queried again on each call, so chapters cached since the last call
        // show their new state; with neither book set nothing changes.
        if ("from_book_shelf".equals(from)) {
            if (shelfBook != null) {
                ChapterTable chapterTable = ChapterTable.from(context,
                        BookHelper.getBookDownloadDir(context),
                        BookHelper.getBookDownloadName(shelfBook.getId(), shelfBook.getServertag()));
                List<ChapterState> chapterStateListData = chapterTable.queryContentState();
                listAdapter.setChapterStateListData(chapterStateListData);
            }
        } else if ("from_book_detail".equals(from)) {
            if (storeBook != null) {
                ChapterTable chapterTable = ChapterTable.from(context,
                        BookHelper.getBookDownloadDir(context),
                        BookHelper.getBookDownloadName(storeBook.getId(), storeBook.getServertag()));
                List<ChapterState> chapterStateListData = chapterTable.queryContentState();
                listAdapter.setChapterStateListData(chapterStateListData);
            }
        }
    }

    /*
     * 更新UI样式
     */
    private void updateViewStyle() {
        // Only night mode changes colours here; in day mode the layout defaults and the white
        // status bar set in onCreate stay.
        boolean isNightMode = SharedPreferenceUtils.getIsNightMode(this);
        if (isNightMode) {
            setStatusBar(getResources().getColor(R.color.black));
            contentWidget.setBackgroundColor(getResources().getColor(R.color.night_bg));
            titleLayout.setBackgroundColor(getResources().getColor(R.color.night_bg));
            titleView.setTextColor(getResources().getColor(R.color.white));

            radio_catalog.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_radio_gendor_night));
            radio_catalog.setTextColor(getResources().getColor(R.color.night_text_first));
            radio_bookmark.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_radio_gendor_night));
            radio_bookmark.setTextColor(getResources().getColor(R.color.night_text_first));

            // Each adapter's isInNightMode flag is set before its notifyDataSetChanged, so the
            // redraw that follows can use it.
            listAdapter.isInNightMode = true;
            listAdapter.notifyDataSetChanged();
            listView.setBackgroundColor(getResources().getColor(R.color.night_bg));

            listAdapterBookmark.isInNightMode = true;
            listAdapterBookmark.notifyDataSetChanged();
            listViewBookmark.setBackgroundColor(getResources().getColor(R.color.night_bg));
        }
    }

    /*
     * 初始化目录列表
     */
    private void initCatalogList() {
        // Sources are tried in this order: a catalog handed over through the bundle; for a store
        // book a fetch; for a shelf book the stored catalog JSON, with a fetch when none is
        // stored.
        if (bookCatalog != null) {
            contentWidget.showContent();
            if (bookCatalog.getChapterList() != null) {
                listData.addAll(bookCatalog.getChapterList());
            }
            // -1 means no row is selected; it stays -1 when chapter_selected is null or no row
            // matches.
            int position_selected = -1;
            if (chapter_selected != null) {
                for (int i = 0; i < listData.size(); i++) {
                    // A row counts as the selected chapter only when its id matches and its
                    // non-null name equals that of chapter_selected; the first such row wins.
                    if (listData.get(i) != null && listData.get(i).getId() == chapter_selected.getId()) {
                        if (listData.get(i).getName() != null && listData.get(i).getName().equals(chapter_selected.getName())) {
                            position_selected = i;
                            break;
                        }
                    }
                }
            }
            listAdapter.setPositionSelected(position_selected);
            listAdapter.notifyDataSetChanged();
            listView.setSelection(position_selected);
        } else {
            if ("from_book_detail".equals(from)) {
                if (storeBook != null) {
                    // A store book always goes to the network, showing the loading state until
                    // handleResponseDirFromForeignServer replaces it.
                    contentWidget.showLoading();
                    performRequestDirFromForeignServer();
                } else {
                    contentWidget.showEmpty("获取目录失败", false);
                }
            } else {
                if (shelfBook != null) {
                    BookShelfTable dbManager = BookShelfTable.fromContext(this);
                    // The stored catalog is keyed by the book id and server tag; an empty result
                    // falls through to a network fetch.
                    String json = dbManager.queryCatalogContent(shelfBook.getId(), shelfBook.getServertag());
                    if (TextUtils.isEmpty(json)) {
                        performRequestDirFromForeignServer();
                    } else {
                        try {
                            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            // A parse error is swallowed, leaving bookCatalog null, so the check
                            // below shows "生成目录失败".
                            bookCatalog = new Gson().fromJson(json, BookCatalog.class);
                        } catch (Exception e) {
                        }
                        // An empty chapter list is treated the same as a missing one.
                        if (bookCatalog != null && bookCatalog.getChapterList() != null && bookCatalog.getChapterList().size() > 0) {
                            contentWidget.showContent();
                            listData.addAll(bookCatalog.getChapterList());
                            listAdapter.notifyDataSetChanged();
                        } else {
                            contentWidget.showEmpty("生成目录失败", false);
                        }
                    }
                } else {
                    contentWidget.showEmpty("获取目录失败", false);
                }
            }
        }
    }

    /*
     * 初始化书签列表
     */
    private void initBookmarkList() {
        // Clearing first lets this method be called again to reload the list, as the bookmark
        // delete does.
        listDataBookmark.clear();
        ShelfBookEntity book = null;
        if ("from_book_shelf".equals(from)) {
            if (shelfBook != null) {
                book = shelfBook;
            }
        } else if ("from_book_detail".equals(from)) {
            if (storeBook != null) {
                // The store book is converted so its id and server tag can key the bookmark query,
                // the same way a shelf book's are used.
                book = ShelfBookEntity.fromStoreBook(storeBook);
            }
        }
        if (book != null) {
            // A null result from the table leaves the bookmark list empty.
            List<Bookmark> bookmarkList = BookmarkTable.fromContext(context).queryBookmarkList(book.getId(), book.getServertag());
            if (bookmarkList != null) {
                listDataBookmark.addAll(bookmarkList);
            }
        }
        listAdapterBookmark.notifyDataSetChanged();
    }

	/*****************************************************耗时相关的操作********************************************************************************/

    /**
     * 检测章节内容，生成目录
     */
    private void handleDetectChapterTaskFinished(DetectChapterThread task) {
        // Finished detect tasks that belong to a different book (or come while a store book's
        // catalog is shown) are ignored.
        if (shelfBook == null || !task.book.getId().equals(shelfBook.getId())) {
            return;
        }
        // The shelf book's catalog JSON is read again once detection has finished; an empty
        // string, a parse failure or a catalog without chapters shows "生成目录失败". Parsed rows are
        // appended to listData without clearing it.
        BookShelfTable dbManager = BookShelfTable.fromContext(this);
        String json = dbManager.queryCatalogContent(shelfBook.getId(), shelfBook.getServertag());
        if (!TextUtils.isEmpty(json)) {
            try {
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                bookCatalog = new Gson().fromJson(json, BookCatalog.class);
            } catch (Exception e) {
            }
            if (bookCatalog != null && bookCatalog.getChapterList() != null && bookCatalog.getChapterList().size() > 0) {
                contentWidget.showContent();
                listData.addAll(bookCatalog.getChapterList());
                listAdapter.notifyDataSetChanged();
            } else {
                contentWidget.showEmpty("生成目录失败", false);
            }
        } else {
            contentWidget.showEmpty("生成目录失败", false);
        }
    }

    private void handleDownloadChapterTaskFinished(DownloadCatalogRunnable task){}

    // 倒序
    private void reverseList() {
		// With no rows only a toast appears; neither the order flag nor the icon changes.
		if (listData.size() <= 0) {
            APUtil.toast(this, "暂无目录信息", Toast.LENGTH_SHORT);
			return;
		}
        Collections.reverse(listData);// 原数组倒序
        // The highlighted row is mirrored to its new index: with 10 chapters and row 2 selected it
        // becomes 10 - 1 - 2 = 7, and applying the formula again brings it back to 2.
        int position = listAdapter.positionSelected;// 已选择的章节
        if (position != -1) {
            position = listData.size() - 1 - position;
            listAdapter.setPositionSelected(position);
        }
        listAdapter.notifyDataSetChanged();
        // Both orders scroll to the top row, which after the reverse is the first chapter of the
        // new order.
        if (isReverse) { // 是倒序的
            listView.setSelection(0);
        } else {
            listView.setSelection(0);
        }
        isReverse = !isReverse;// 置反
		updateMenu();
	}

    /**
     * Shows the content widget for the catalog tab and the bookmark list for the other, then
     * refreshes the sort icon, which only changes while the catalog tab is checked.
     */
    public void changeTag(boolean isCatalog) {
            if (isCatalog) {
                contentWidget.setVisibility(View.VISIBLE);
                listViewBookmark.setVisibility(View.GONE);
            } else {
                contentWidget.setVisibility(View.GONE);
                listViewBookmark.setVisibility(View.VISIBLE);
        }
        updateMenu();
    }

    // 异步加载目录
    private void performRequestDirFromForeignServer() {
        // The catalog is fetched on a plain background thread, for the store book or else the shelf
        // book. A null loader leaves the list null, which later shows "获取目录失败".
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loader is created and queried on this worker thread, so getDirList can take
                // its time without holding up the UI thread.
                BookLoaderPlugin plugin = new BookLoaderPlugin(context);
                BookLoader loader = plugin.getBookLoader(storeBook != null ? ShelfBookEntity.fromStoreBook(storeBook) : shelfBook);
                List<BookChapterEntity> chapterListFinal = null;
                if (loader != null) {
                    chapterListFinal = loader.getDirList();
                }
                // The result is dropped if the screen is finishing when the fetch returns;
                // otherwise it is handled on the UI thread because it changes views.
                if (!isFinishing()) {
                    final List<BookChapterEntity> chapterList = chapterListFinal;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResponseDirFromForeignServer(chapterList);
                        }
                    });
                }
            }
        }).start();
    }

    // 处理异步加载得到的目录
    private void handleResponseDirFromForeignServer(List<BookChapterEntity> chapterList) {
        // A null list and an empty list both show "获取目录失败".
        if (chapterList != null && chapterList.size() > 0) {
            BookCatalog bookCatalog = new BookCatalog();
            bookCatalog.setChapterList(chapterList);
            // Kept in the field so onItemClick can put this catalog in the bundle.
            this.bookCatalog = bookCatalog;
            contentWidget.showContent();
            listData.addAll(chapterList);
            int position_selected = -1;
            if (chapter_selected != null) {
                for (int i = 0; i < listData.size(); i++) {
                    // Unlike initCatalogList, fetched rows are matched to chapter_selected by
                    // title alone through ReadMiscUtil.isSameChapterTitle, and the first match is
                    // selected.
                    if (ReadMiscUtil.isSameChapterTitle(chapter_selected.getName(), listData.get(i).getName())) {
                        position_selected = i;
                        break;
                    }
                }
            }
            listAdapter.setPositionSelected(position_selected);
            listAdapter.notifyDataSetChanged();
            listView.setSelection(position_selected);
        } else {
            contentWidget.showEmpty("获取目录失败", false);
        }
    }

    /*****************************************************UI交互********************************************************************************/

    /**
     * 书签长按事件处理
     */
    private void showActionDialogOfBookmark(final Bookmark bookmark) {
        APActionDialog.Builder builder = new APActionDialog.Builder(context);
        builder.setTitle("书签");
        builder.setOnActionDialogListener(new APActionDialog.OnActionDialogListener() {
            @Override
            public void onDialogAction(APActionDialog dialog, int actionId) {
                // Only action 1, the single "删除" action added below, deletes: the bookmark is
                // removed by its id and the list is reloaded from the table.
                if (1 == actionId) {
                    BookmarkTable table = BookmarkTable.fromContext(context);
                    table.deleteBookmark(bookmark.getId());
                    initBookmarkList();
                }
            }
        });
        builder.addAction(1, "删除");
        builder.build().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The catalog goes back into the shared bundle, where onCreate of a later start of this
        // screen reads it instead of loading it again.
        if (bookCatalog != null) {
            Logic.with(this).getLocalBundle().put("book_catalog", bookCatalog);
        }
        Intent intent = new Intent();
        // The picked chapter goes back as JSON under "chapter" with result code 4001, the same
        // code a bookmark pick uses.
        intent.putExtra("chapter", new Gson().toJson(listData.get(position)));
        setResult(4001, intent);
        finish();
    }

    @Override
    public void onTaskEvent(GuardRunnable task, Object obj) {
    }

    @Override
    public void onTaskFinished(GuardRunnable task) {
        // Results that arrive once the screen is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        // Results go to the handler as messages 0 and 1, so they are handled on the handler's
        // thread in turn with the refresh messages; other task types are ignored.
        if ("type_detect_chapter".equals(task.getType())) {
            Message.obtain(handler, 0, task).sendToTarget();
        }else if("type_download_catalog".equals(task.getType())){
            Message.obtain(handler,1,task).sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception from unregistering is swallowed, so it cannot stop the message removal
            // and super.onDestroy() below.
            Logic.with(this).getTaskManager().unregisterListener(this);
        } catch (Exception e) {
        }
        // A screen destroyed without finishing (a rotation) stops its state refresh here.
        handler.removeMessages(2);
        super.onDestroy();
    }

    /**
     * Handles both taps and long presses on bookmark rows.
     */
    class BookmarkItemClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // The tapped bookmark goes back as a Parcelable under "bookmark" with result code
            // 4001.
            intent.putExtra("bookmark", (Parcelable) listDataBookmark.get(position));
            setResult(4001, intent);
            finish();
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so no tap is reported for it.
            showActionDialogOfBookmark(listDataBookmark.get(position));
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes without setting a result; the sort button reverses the catalog.
        if (backView == v) {
            finish();
        } else if (decViewClick == v) {
            reverseList();
        }
    }
}
