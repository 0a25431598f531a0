/*
 * Coordinates the book reader screen between its view, its model and the page widget. initMyself
 * reads the intent's "from" extra and opens the book by one of three routes. A shelf book is read
 * either through an offline chapter provider (online-backed) or straight from its file (local). A
 * store book always goes through a provider. A file handed over by a VIEW intent is registered on
 * the shelf as a local book. The fields from, isNative, shelfBook, storeBook, bookProvider and
 * nativeBookCatalog set there steer most later menu, bookmark, catalog, progress and save calls,
 * so initMyself must run first. A Handler serializes screen-lock timeouts and finished background
 * tasks, and reading time is accumulated into a UserReaderEntity kept in shared preferences.
 */
package com.pelrotia.publicwelfare.module.bookread.mvp.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.entity.Bookmark;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.entity.UserReaderEntity;
import com.pelrotia.baselibrary.utils.BitmapUtil;
import com.pelrotia.baselibrary.utils.DateTimeUtil;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.bookloader.BookHelper;
import com.pelrotia.publicwelfare.module.bookread.OnlineTextPageWidget;
import com.pelrotia.publicwelfare.module.bookread.WallpaperReader;
import com.pelrotia.publicwelfare.module.bookread.WallpaperReaderSet;
import com.pelrotia.publicwelfare.module.bookread.book.NativeBook;
import com.pelrotia.publicwelfare.module.bookread.book.OfflineBook;
import com.pelrotia.publicwelfare.module.bookread.mvp.BookReaderPresenter;
import com.pelrotia.publicwelfare.module.bookread.mvp.BookReaderView;
import com.pelrotia.publicwelfare.module.bookread.provider.OfflineBookBaseProvider;
import com.pelrotia.publicwelfare.module.bookread.provider.OfflineBookSouGouProvider;
import com.pelrotia.publicwelfare.runnable.DetectChapterThread;
import com.pelrotia.publicwelfare.runnable.DownloadCatalogRunnable;
import com.pelrotia.publicwelfare.runnable.GuardRunnable;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.publicwelfare.runnable.PreloadBookRunnable;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.readlibrary.reader.book.Book;
import com.pelrotia.readlibrary.reader.book.BookProvider;
import com.pelrotia.readlibrary.reader.db.ChapterTable;
import com.pelrotia.readlibrary.reader.text.model.TextPage;
import com.pelrotia.readlibrary.reader.text.model.TextParagraphCursor;
import com.pelrotia.readlibrary.reader.text.model.TextPosition;
import com.pelrotia.readlibrary.utils.APUtil;
import com.pelrotia.readlibrary.utils.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one reader screen; the constructor casts its context to BaseActivity, so it
 * must be created with such an activity.
 */
public class BookReaderPresenterImpl implements BookReaderPresenter {
    // 从书架打开
    private static final String FROM_BOOKSHELF = "from_book_shelf";
    // 从书城打开
    private static final String FROM_BOOKONLINE = "from_book_online";

    /**
     * Handler what-code for a speech timeout; on delivery the view is told to stop speaking.
     */
    private static final int MESSAGE_SPEAK_TIMEOUT = 2003;

    /**
     * Posted with a delay by acquireScreenBrightLock and doOnPageEvent; on delivery the screen
     * wake lock is released.
     */
    private static final int MESSAGE_SCREEN_BRIGHT_TIMEOUT = 2004;

    /**
     * Sent by doOnTaskFinished with the finished task as msg.obj.
     */
    private static final int MESSAGE_TASK_FINISHED = 2006;

    /**
     * Request code handed to the catalog screen by every branch of menuCatalogClick.
     */
    private static final int REQUEST_CODE_CATALOG = 3001;

    /**
     * Compared against the result code, not a request code, in onActivityResultForCodeNewCatalog.
     */
    private static final int REQUEST_CODE_NEWCATALOG = 4001;

    /**
     * Created with no explicit Looper, so it binds to the Looper of the thread that builds the
     * presenter; timeouts and task results are processed there one at a time.
     */
    private Handler handler = new MyHandler();
    private BookReaderView bookReaderView;
    private BookReaderModelImpl bookReaderModel;
    private Context context;
    private BaseActivity activity;
    // 页面来源标志
    private String from;
    // 用户阅读信息实体类
    private UserReaderEntity userReadInfo;
    // 唤醒锁
    private PowerManager.WakeLock wakeLock;

    private ShelfBookEntity shelfBook;
    private ShopBookEntity storeBook;
    private BookProvider bookProvider;

    /**
     * True for a local file. Such a book has no bookProvider, and its chapters are found by byte
     * offset through nativeBookCatalog.
     */
    private boolean isNative;
    /**
     * Set only when the stored catalog JSON parses and holds at least one chapter; null means a
     * local book has no chapter navigation.
     */
    private BookCatalog nativeBookCatalog;
    /**
     * Makes saveStateOnExit run its save at most once per presenter.
     */
    private boolean savedOnExit;

    /**
     * Server tag of the book opened from the shelf or the store, passed to the declare dialog;
     * books opened through a VIEW intent leave it null.
     */
    private String bookServerTag;

    /**
     * bookReaderModel is assigned only here.
     */
    public BookReaderPresenterImpl(BookReaderView bookReaderView, Context context) {
        this.context = context;
        this.activity = (BaseActivity) context;
        this.bookReaderView = bookReaderView;
        this.bookReaderModel = new BookReaderModelImpl(context);
    }

    /**
     * 初始化数据，从哪个页面启动
     */
    @Override
    public void initMyself(Intent intent, OnlineTextPageWidget textPageWidget) {
        // 上次保存的阅读信息若还未上传，则提交
        UserReaderEntity newRead = SharedPreferenceUtils.getNewReadBookInfo(context);
        // A session that a previous run stored but did not submit is sent before userReadInfo is
        // replaced by a fresh one.
        if (newRead != null) {
            bookReaderModel.requestGiveRead(newRead);
        }
        // Start and end are both "now" and the duration is zero, so the first page event measures
        // its gap from the moment the book was opened.
        userReadInfo = new UserReaderEntity();
        userReadInfo.setStartTime(System.currentTimeMillis());
        userReadInfo.setReadDuration(0L);
        userReadInfo.setEndTime(System.currentTimeMillis());
        userReadInfo.setUserId(SharedPreferenceUtils.getUserId(context));

        // The from extra picks the route. A VIEW open rewrites from to FROM_BOOKSHELF inside
        // initFromExternal, so later calls treat it as a local shelf book.
        from = intent.getStringExtra("from");
        /**
         * 来自书架
         */
        if (FROM_BOOKSHELF.equals(from)) {
            initFromBookShelf(intent, textPageWidget);
        }
        /**
         * 来自书城
         */
        else if (FROM_BOOKONLINE.equals(from)) {
            initFromBookOnline(intent, textPageWidget);
        }
        /**
         * 来自文件管理
         */
        else {
            // Without a known source the intent must be ACTION_VIEW and initFromExternal must
            // succeed. Otherwise the screen finishes and no bookmarks are loaded.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                if (!initFromExternal(intent, textPageWidget)) {
                    if (bookReaderView != null) {
                        bookReaderView.doFinish();
                    }
                    return;
                }
            } else {
                if (bookReaderView != null) {
                    bookReaderView.doFinish();
                }
                return;
            }
        }
        // Reached only after one of the routes has set up a book.
        if (bookReaderModel != null) {
            bookReaderModel.initBookmarkList(from, shelfBook, storeBook);
        }
    }

    /**
     * 来自书架
     *
     * @param intent
     * @param textPageWidget
     */
    private void initFromBookShelf(Intent intent, OnlineTextPageWidget textPageWidget) {
        // The intent carries the shelf book as JSON. Only its id, server tag and needUpdate flag
        // are used before the full row is reloaded from the database.
        String jsonShelfBook = intent.getStringExtra("shelf_book");
        if (!TextUtils.isEmpty(jsonShelfBook)) {
            Gson gson = new Gson();
            shelfBook = gson.fromJson(jsonShelfBook, ShelfBookEntity.class);
        }
        bookServerTag = shelfBook.getServertag();
        // A local book's id ("native-...") is no number: it keeps book id 0, as one opened by VIEW.
        userReadInfo.setBookId(shelfBook.getIsnative() ? 0 : Long.valueOf(shelfBook.getId()));
        // The session is persisted at once, so the next initMyself finds it and submits it even if
        // no page event follows.
        SharedPreferenceUtils.setNewReadBookInfo(context, userReadInfo);

        // needUpdate exists only on the intent copy. It is kept here because the database reload
        // below replaces shelfBook, and it is put back afterwards.
        int needUpdate = shelfBook.getNeedUpdate();
        // 数据库获取书架book，和书架对应的目录信息
        BookShelfTable bookShelfTab = BookShelfTable.fromContext(context);
        // The intent copy is replaced by the stored row. The stored catalog JSON is attached to
        // it, and both init paths below read that JSON.
        shelfBook = bookShelfTab.queryBook(shelfBook.getId(), shelfBook.getServertag());
        shelfBook.setCatalogContent(bookShelfTab.queryCatalogContent(shelfBook.getId(),
                shelfBook.getServertag()));
        shelfBook.setNeedUpdate(needUpdate);

        // Online-backed shelf books are uploaded and read through a provider; local files are
        // opened directly.
        isNative = (shelfBook.getIsnative());

        if (!isNative) { // 不是本地书籍
            // 上传书籍信息
            bookReaderModel.uploadBookcase(shelfBook);

            // 在离线模式下
            initFromBookShelfWithOffline(textPageWidget);
        } else {
            initFromBookShelfWithNative(textPageWidget);
        }
    }

    /**
     * 来自书城
     *
     * @param intent
     * @param textPageWidget
     */
    private void initFromBookOnline(Intent intent, OnlineTextPageWidget textPageWidget) {
        // The store book arrives as JSON in the store_book extra.
        String jsonStoreBook = intent.getStringExtra("store_book");
        if (!TextUtils.isEmpty(jsonStoreBook)) {
            Gson gson = new Gson();
            storeBook = gson.fromJson(jsonStoreBook, ShopBookEntity.class);
        }
        bookServerTag = storeBook.getServertag();
        // Store ids are parsed as numbers for the read session, unlike local shelf ids, which keep
        // 0.
        userReadInfo.setBookId(Long.valueOf(storeBook.getId()));
        SharedPreferenceUtils.setNewReadBookInfo(context, userReadInfo);

        // The store book is uploaded before its chapters start loading.
        bookReaderModel.uploadBookcase(storeBook);

        initFromBookOnlineSouGou(intent, textPageWidget);
    }

    /**
     * 来自书架，本地书籍
     *
     * @param textPageWidget
     */
    private void initFromBookShelfWithNative(OnlineTextPageWidget textPageWidget) {
        // 将本地书籍的目录信息置空
        bookProvider = null;
        // With no provider the widget reads the file itself. Chapter navigation then relies only
        // on nativeBookCatalog, which is reset here before it is rebuilt.
        textPageWidget.setBookProvider(null);
        nativeBookCatalog = null;
        String catalogContent = shelfBook.getCatalogContent();
        // 本地书籍的目录信息
        if (!TextUtils.isEmpty(catalogContent)) {
            try {
                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithoutExposeAnnotation().create();
                Gson gson = new Gson();
                BookCatalog catalog = gson.fromJson(catalogContent, BookCatalog.class);
                // A catalog with no chapters, or JSON that fails to parse, leaves
                // nativeBookCatalog null. The exception is swallowed, so the book still opens,
                // only without chapter navigation.
                if (catalog != null && catalog.getChapterList() != null && catalog.getChapterList().size() > 0) {
                    nativeBookCatalog = catalog;
                }
            } catch (Exception e) {

            }
        }

        // The file is reopened at the byte and char offsets saved on the shelf row.
        NativeBook book = new NativeBook(shelfBook.getId());
        book.setTitle(shelfBook.getName());
        book.setFilePath(shelfBook.getPath());
        textPageWidget.setIsNativeBook(true);
        textPageWidget.openBook(book, new TextPosition(shelfBook.getLastpositionByteIndex(),
                shelfBook.getLastpositionCharIndex()));
    }

    /**
     * 在线书城的书籍
     *
     * @param intent
     * @param textPageWidget
     */
    private void initFromBookOnlineSouGou(Intent intent, OnlineTextPageWidget textPageWidget) {
        // The chapter_id extra may be absent; it becomes the provider's selected chapter and the
        // one loaded first.
        String mChapterId = intent.getStringExtra("chapter_id");

        OfflineBook book = new OfflineBook(context, storeBook.getId(), storeBook.getServertag());
        book.setBookTitle(storeBook.getName());

        // The provider takes a shelf-style entity derived from the store book, because it is built
        // from the same entity type on both online routes.
        OfflineBookSouGouProvider bookProvider = new OfflineBookSouGouProvider(activity, book,
                ShelfBookEntity.fromStoreBook(storeBook), textPageWidget);
        bookProvider.setChapterIdSelected(mChapterId);
        // 设置书籍的目录数据
        textPageWidget.setBookProvider(bookProvider);
        // Online books show page numbers, and the declare flag is reset for the newly opened book.
        textPageWidget.setIsNeedPageNum(true);
        textPageWidget.hasDeclare = false;
        this.bookProvider = bookProvider;

        // A catalog left in the process-wide bundle, for example by menuCatalogClick, is taken and
        // removed so no later open reuses it. With it, the chosen chapter loads at once; without
        // it, the catalog is downloaded first.
        BookCatalog bundleCatalog = (BookCatalog) Logic.with(context).getLocalBundle().get("book_catalog");
        Logic.with(context).getLocalBundle().remove("book_catalog");
        if (bundleCatalog != null) {
            book.setChapterList(bundleCatalog.getChapterList());
            // 加载选中的章节
            bookProvider.loadChapter(mChapterId, null);
        } else {// 下载目录信息
            bookProvider.downloadCatalog();
        }
    }

    /**
     * 在离线模式下，来自书架的在线书籍
     */
    private void initFromBookShelfWithOffline(OnlineTextPageWidget textPageWidget) {
        // 构建离线书实体类
        OfflineBook book = new OfflineBook(context, shelfBook.getId(), shelfBook.getServertag());
        // Same provider setup as the store route, but built from the shelf row, so reading resumes
        // at its saved chapter.
        book.setBookTitle(shelfBook.getName());

        OfflineBookSouGouProvider bookProvider = new OfflineBookSouGouProvider(activity, book,
                shelfBook, textPageWidget);
        // 设置书籍的目录数据
        textPageWidget.setBookProvider(bookProvider);
        textPageWidget.setIsNeedPageNum(true);
        textPageWidget.hasDeclare = false;
        this.bookProvider = bookProvider;

        // With a stored catalog the provider builds its chapter list and resumes at the last
        // chapter and its byte/char offsets. Without one it only remembers the chapter id and
        // downloads the catalog, so the offsets inside that chapter are not passed on.
        String catalogContent = shelfBook.getCatalogContent();
        // 判断目录中是否有信息
        if (!TextUtils.isEmpty(catalogContent)) {
            bookProvider.buildCatalogInfo(catalogContent);
            bookProvider.loadChapter(shelfBook.getLastChapterId() + "", new TextPosition(shelfBook.getLastpositionByteIndex(),
                    shelfBook.getLastpositionCharIndex()));
        } else {
            bookProvider.setChapterIdSelected(shelfBook.getLastChapterId() + "");
            bookProvider.downloadCatalog();
        }
    }

    /**
     * 来自文件管理，读取Intent内容。
     *
     * @param intent
     * @param textPageWidget
     */
    private boolean initFromExternal(Intent intent, OnlineTextPageWidget textPageWidget) {
        // A false return makes initMyself finish the screen without opening anything.
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }

        // The URI path is treated as a file path; a path naming no existing file returns false.
        String path = data.getPath();
        LogUtils.i("BookReaderActivity", "initFromExternal path: " + path);
        if (!new File(path).exists()) {
            return false;
        }

        // Builds a local shelf entry from the file path. Its id and server tag decide whether this
        // file is already on the shelf.
        ShelfBookEntity entity = ReadMiscUtil.fromNativeBook(path);
        BookShelfTable tab = BookShelfTable.fromContext(context);
        // For a new file the row is inserted without a catalog and the shelf is flagged as
        // changed. A detection task is queued, and handleDetectChapterTaskFinished picks up its
        // catalog when it finishes.
        if (!tab.existBook(entity.getId(), entity.getServertag())) {
            shelfBook = entity;
            tab.insertBook(shelfBook);

            // 通知页面，书架页面改变刷新
            Logic.with(context).setBookShelfChanged(true);

            // 检测，导入的书籍的目录信息
            DetectChapterThread bookTask = new DetectChapterThread(context, entity);
            Logic.with(context).getTaskManager().put(bookTask);
        } else {
            // A file already on the shelf is reloaded with its saved position and any catalog
            // found earlier.
            shelfBook = tab.queryBook(entity.getId(), entity.getServertag());
            shelfBook.setCatalogContent(tab.queryCatalogContent(shelfBook.getId(),
                    shelfBook.getServertag()));
        }
        // From here on the book is handled exactly like a local book opened from the shelf.
        from = FROM_BOOKSHELF;
        isNative = true;

        // Opens it as the shelf does, with the catalog a known file already has.
        initFromBookShelfWithNative(textPageWidget);

        return true;
    }

    /*
     * 获取唤醒锁
     */
    @Override
    public void acquireScreenBrightLock(int timeout_minutes) {
        // Zero means "no keep-awake": the lock is released and any pending timeout is dropped.
        if (timeout_minutes == 0) {
            releaseScreenBrightLock();
            return;
        }
        // A pending timeout is cancelled before a new one is posted, so only the latest call's
        // timer can fire.
        handler.removeMessages(MESSAGE_SCREEN_BRIGHT_TIMEOUT);
        // The lock is created and acquired only once; later calls just restart the timer. A
        // negative timeout keeps the lock held with no timer at all.
        if (wakeLock == null) {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wake_lock");
            wakeLock.acquire();
        }
        // 设置超时时间
        if (timeout_minutes > 0) {
            // Minutes are turned into milliseconds, for example 5 gives 5 * 60 * 1000 = 300000 ms.
            handler.sendEmptyMessageDelayed(MESSAGE_SCREEN_BRIGHT_TIMEOUT, timeout_minutes * 60 * 1000);
        }
    }

    /**
     * 语音超时停止朗读
     */
    private void onSpeakTimeOut() {
        // Reached through the handler's MESSAGE_SPEAK_TIMEOUT case.
        if (bookReaderView != null)
            bookReaderView.stopSpeaking();
    }

    /**
     * 释放唤醒锁。
     */
    @Override
    public void releaseScreenBrightLock() {
        // Releasing also clears the field, so the next acquireScreenBrightLock builds and acquires
        // a new lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        handler.removeMessages(MESSAGE_SCREEN_BRIGHT_TIMEOUT);
    }

    /**
     * @param task
     * @fn 处理探测结束.
     */
    private void handleDetectChapterTaskFinished(DetectChapterThread task) {
        // Runs on the handler's thread. Only a local shelf book whose id matches the task's book
        // reloads its catalog; all other finished tasks are ignored.
        if (task == null) {
            return;
        }

        if (FROM_BOOKSHELF.equals(from)) {
            if (isNative) {
                // A detection task for a different book, such as one imported earlier, must not
                // replace this book's catalog.
                if (!task.book.getId().equals(shelfBook.getId())) {
                    return;
                }

                // The detection task writes the catalog to the shelf table, so it is read back
                // from there and parsed with the same rules as initFromBookShelfWithNative.
                String catalogContent = BookShelfTable.fromContext(context)
                        .queryCatalogContent(shelfBook.getId(), shelfBook.getServertag());
                nativeBookCatalog = null;
                if (!TextUtils.isEmpty(catalogContent)) {
                    try {
                        GsonBuilder builder = new GsonBuilder();
                        builder.excludeFieldsWithoutExposeAnnotation().create();
                        Gson gson = new Gson();
                        BookCatalog catalog = gson.fromJson(catalogContent, BookCatalog.class);
                        if (catalog != null && catalog.getChapterList() != null
                                && catalog.getChapterList().size() > 0) {
                            nativeBookCatalog = catalog;
                        }
                    } catch (Exception e) {

                    }
                }
                return;
            }
        }

    }

    /**
     * 用户点击 跳转 返回键处理函数
     */
    @Override
    public void handleBack(OnlineTextPageWidget textPageWidget) {
        // Back returns early when no model or view is present.
        if (bookReaderModel == null)
            return;
        if (bookReaderView == null)
            return;
        // The exit state is saved before the choice below, so the position is stored whether the
        // user then adds the book to the shelf or just leaves.
        saveStateOnExit(textPageWidget);
        // The model decides from the source and the store book whether to offer adding the book to
        // the shelf; otherwise the screen finishes.
        if (bookReaderModel.shouldPromptInsertIntoBookShelfDialog(from, storeBook)) {
            bookReaderView.showInsertIntoBookShelfDialog();
        } else {
            bookReaderView.doFinish();
        }
    }

    @Override
    public void saveStateOnExit(OnlineTextPageWidget textPageWidget) {
        // A second call after a successful save does nothing.
        if (savedOnExit) {
            return;
        }
        bookReaderModel.saveReadState(true, from, isNative, shelfBook, textPageWidget, bookProvider);
        savedOnExit = true;
    }

    /**
     * 保存阅读状态
     */
    @Override
    public void saveReadState(boolean isBookExiting, OnlineTextPageWidget textPageWidget) {
        // Unlike saveStateOnExit, this may run any number of times; the caller says whether the
        // book is exiting.
        if (bookReaderModel == null)
            return;

        bookReaderModel
                .saveReadState(isBookExiting, from, isNative, shelfBook, textPageWidget, bookProvider);
    }

    @Override
    public void handleAddBookmark(OnlineTextPageWidget textPageWidget) {
        if (bookReaderModel == null) {
            return;
        }
        // The list is reloaded first, so the check for a bookmark on this page sees the current
        // database contents.
        List<Bookmark> allBookmarkList = bookReaderModel.initBookmarkList(from, shelfBook, storeBook);
        Bookmark curPageBookmark = bookReaderModel
                .getBookmarkInCurrentPage(isNative, textPageWidget, nativeBookCatalog, allBookmarkList,
                        bookProvider);
        String bookmarkTip;
        // Works as a toggle: a bookmark already on this page is deleted, otherwise one is added.
        if (curPageBookmark != null) {
            bookReaderModel.deleteBookmark(curPageBookmark.getId());
            // After a delete or insert the list is reloaded so the model's list matches the table.
            bookReaderModel.initBookmarkList(from, shelfBook, storeBook);
            bookmarkTip = "已删除书签";
            if (bookReaderView != null)
                bookReaderView.setImageViewHasBookmarkState(View.GONE, bookmarkTip);
        } else {
            BookChapterEntity baseChapter = bookReaderModel.getCurrentChapterInPage(isNative,
                    textPageWidget, nativeBookCatalog, bookProvider);

            TextPosition tpStart = bookReaderModel.getCurrentPositionInPage(textPageWidget);
            String digest = bookReaderModel.getDigestInCurrentPage(textPageWidget);
            // Only shelf and store opens give an entity; a VIEW open has already become a shelf
            // open.
            ShelfBookEntity bookEntity = null;
            if (FROM_BOOKSHELF.equals(from)) {
                if (shelfBook != null) {
                    bookEntity = shelfBook;
                }
            } else if (FROM_BOOKONLINE.equals(from)) {
                if (storeBook != null) {
                    bookEntity = ShelfBookEntity.fromStoreBook(storeBook);
                }
            }
            // When the page start position is unknown, nothing is added and no tip is shown.
            if (tpStart != null && bookEntity != null) {
                bookReaderModel.insertBookmark(bookEntity, baseChapter, tpStart, digest);
                bookReaderModel.initBookmarkList(from, shelfBook, storeBook);
                bookmarkTip = "已加入书签";
                if (bookReaderView != null)
                    bookReaderView.setImageViewHasBookmarkState(View.VISIBLE, bookmarkTip);
            }
        }
    }

    /**
     * 每次对话框展示，将设置的颜色值，文件等读取到内存中 adapter。并对展示进行相应的赋值
     *
     * @return
     */
    @Override
    public List<WallpaperReader> getWallpaperList() {
        // Starts as an empty list, so callers get an empty list rather than null when no model is
        // set.
        List<WallpaperReader> wallpaperList = new ArrayList<>();
        if (bookReaderModel != null)
            wallpaperList = bookReaderModel.fillWallpaper();
        return wallpaperList;
    }

    /**
     * 提交用户阅读时间
     */
    @Override
    public void doRequestGiveRead() {
        // Sends the running session, including its accumulated duration, through the model.
        if (userReadInfo == null || bookReaderModel == null) {
            return;
        }
        bookReaderModel.requestGiveRead(userReadInfo);
    }

    /**
     * 对话框 item 点击监听
     *
     * @param position
     */
    @Override
    public void handleItemClick(int position, List<WallpaperReader> wallpaperList) {
        // Positions run as follows: wallpapers at 0..size-1, the album entry at size, and custom
        // colour at size+1. With 20 wallpapers, 20 opens the album, 21 picks custom colour and 22
        // or more does nothing.
        boolean isNightMode = SharedPreferenceUtils.getIsNightMode(context);
        // A plain wallpaper is stored as the selected index and custom colour is switched off
        // before the view applies it.
        if (position < wallpaperList.size()) {
            if (isNightMode) {
                if (bookReaderView != null)
                    bookReaderView.setNightMode(true);
            }
            // The index saved here is the one handleDeleteWallpaper reads back and shifts.
            SharedPreferenceUtils.setWallpaperIndex(context, position);
            // 强制设为false
            SharedPreferenceUtils.setIsReaderColorCustomSelected(context, false);
            if (bookReaderView != null)
                bookReaderView.handleItemClickToDo(position, wallpaperList);
        } else if (position == wallpaperList.size()) { // 选择相册
            if (bookReaderView != null) {
                bookReaderView.hideMenuSet();
                bookReaderView.takePhotoFromAlbum(); //从相册选择背景
            }
        } else if (position == wallpaperList.size() + 1) { // 自定义背景色
            SharedPreferenceUtils.setIsReaderColorCustomSelected(context, true);
            if (isNightMode) {
                if (bookReaderView != null)
                    bookReaderView.setNightMode(true);
            }
            if (bookReaderView != null) {
                bookReaderView.setWallpaperFromDoubleColor();
                bookReaderView.refreshWallpaperAdapter(wallpaperList);
            }
        }
    }

    /**
     * item长按监听
     *
     * @param position
     */

    @Override
    public void handleItemLongClick(int position, List<WallpaperReader> wallpaperList) {
        // Only wallpapers at index 18 or above can be deleted. With 20 entries, long-pressing 18
        // or 19 offers deletion, while 0 to 17 do nothing.
        if (position < wallpaperList.size()) {
            // Entries below 18 cannot be deleted from here.
            if (position >= 18) {
                if (bookReaderView != null)
                    bookReaderView.showDeleteWallpaperDialog(position);
            }
        } else if (position == wallpaperList.size() + 1) {
            // A long press on custom colour also selects it and opens the colour picker, leaving
            // night mode on screen while the colour is chosen.
            SharedPreferenceUtils.setIsReaderColorCustomSelected(context, true);
            if (SharedPreferenceUtils.getIsNightMode(context)) {
                if (bookReaderView != null)
                    bookReaderView.setNightMode(false);
            }
            if (bookReaderView != null) {
                bookReaderView.setWallpaperFromDoubleColor();
                bookReaderView.showColorPickerDialog();
            }
        }
    }

    /**
     * 如果当前壁纸是将要删除的壁纸，则改为选中索引8的壁纸
     *
     * @param position
     */
    @Override
    public void handleDeleteWallpaper(int position, List<WallpaperReader> wallpaperList) {
        // Keeps the saved selection on the same wallpaper after one is removed. For example, with
        // the current selection at 10 and index 5 deleted, it becomes 9; deleting the current one
        // (5 with 5) falls back to 8; deleting 5 while at 3 leaves 3.
        int curSelected = SharedPreferenceUtils.getWallpaperIndex(context);
        int selected = curSelected > position ? curSelected - 1 : (curSelected == position ? 8
                : curSelected);

        // The entry is taken from the list as it was before the refill, so position still refers
        // to the deleted wallpaper.
        WallpaperReader wallpaperReader = wallpaperList.get(position);
        WallpaperReaderSet set = WallpaperReaderSet.readFromLocal(context);
        set.remove(wallpaperReader.path);
        set.writeIntoLocal(context);

        if (bookReaderView != null) {
            // The caller's list object is emptied in place; the refilled list is a new object, and
            // that is what the view receives below.
            wallpaperList.clear();
            wallpaperList = bookReaderModel.fillWallpaper();
        }
        // In day mode, deleting the wallpaper now in use applies the fallback at the new selected
        // index at once.
        if (!SharedPreferenceUtils.getIsNightMode(context)) {
            if (curSelected == position) {
                WallpaperReader wr = wallpaperList.get(selected);
                if (bookReaderView != null)
                    bookReaderView.setWallpaperAutoMatch(wr);
            }

        }
        if (bookReaderView != null)
            bookReaderView.refreshWallpaperAdapter(selected, wallpaperList);
        // The shifted index is saved last, after the view has been given the list and the
        // selection.
        SharedPreferenceUtils.setWallpaperIndex(context, selected);
    }

    /**
     * 加入本地书架
     */
    @Override
    public void handleInsertIntoBookShelfDialog(OnlineTextPageWidget textPageWidget) {
        // The shelf is flagged as changed even when no model is set, and the screen then finishes.
        if (bookReaderModel != null)
            bookReaderModel.insertIntoBookShelf(from, storeBook, textPageWidget, bookProvider);
        // 通知页面，书架页面改变刷新
        Logic.with(context).setBookShelfChanged(true);
        if (bookReaderView != null)
            bookReaderView.doFinish();
    }

    @Override
    public boolean hasBookmarkInCurrentPage(OnlineTextPageWidget textPageWidget) {
        // Looks up the page the same way as handleAddBookmark, but only reports the result.
        boolean hasBookmark = false;
        if (bookReaderModel == null)
            return hasBookmark;
        List<Bookmark> allBookmarkList = bookReaderModel.initBookmarkList(from, shelfBook, storeBook);
        Bookmark curPageBookmark = bookReaderModel
                .getBookmarkInCurrentPage(isNative, textPageWidget, nativeBookCatalog, allBookmarkList,
                        bookProvider);
        if (curPageBookmark != null) {
            hasBookmark = true;
        }
        return hasBookmark;
    }

    /**
     * 从其他设备还原
     */
    @Override
    public void menuHuanYuanClick() {
        // The view receives every source field, because it chooses from them which book to
        // restore.
        if (bookReaderView != null)
            bookReaderView.doMenuHuanYuanClick(from, isNative, shelfBook, storeBook);
    }

    /**
     * 查看书籍详细信息
     */
    @Override
    public void menuInfoClick() {
        if (bookReaderView != null)
            bookReaderView.startBookDetailActivity(from, isNative, shelfBook, storeBook);
    }

    /**
     * 刷新
     */
    @Override
    public void menuRefreshClick() {
        // Only offline-provider books can refresh. Local books have no provider, so the call does
        // nothing.
        if (bookProvider == null || !(bookProvider instanceof OfflineBookBaseProvider)) {
            return;
        }
        ((OfflineBookBaseProvider) bookProvider).refreshChapter();
    }

    /**
     * 缓存多章
     */
    @Override
    public void menuCacheClick(int cacheCount, OnlineTextPageWidget textPageWidget) {
        // Caches cacheCount chapters in a background task, starting at the chapter the model
        // reports as selected.
        if (bookReaderModel == null)
            return;

        // 获取选中的章节
        BookChapterEntity selectedChapter = bookReaderModel.getChapterSelected(isNative,
                textPageWidget, nativeBookCatalog, bookProvider);
        // No selected chapter means nothing is queued and no toast is shown.
        if (selectedChapter != null) {
            PreloadBookRunnable r = null;
            if (FROM_BOOKSHELF.equals(from)) {
                r = new PreloadBookRunnable(context, shelfBook, selectedChapter.getId() + "",
                        cacheCount);
            } else if (FROM_BOOKONLINE.equals(from)) {
                r = new PreloadBookRunnable(context, ShelfBookEntity.fromStoreBook(storeBook),
                        selectedChapter.getId() + "", cacheCount);
            }
            // The toast appears only when a task was built, which requires a shelf or store
            // source.
            if (r != null) {
                APUtil.toast(context, "正在缓存", Toast.LENGTH_SHORT);
                Logic.with(context).getTaskManager().put(r);
            }
        }
    }

    /**
     * 右下角目录点击事件
     */
    @Override
    public void menuCatalogClick(OnlineTextPageWidget textPageWidget) {
        // 在线书籍
        if (FROM_BOOKONLINE.equals(from)) {
            // The provider's current chapter list is wrapped into a catalog and passed on in the
            // bundle, not through the intent.
            List<BookChapterEntity> chapterList = null;
            if (bookProvider != null && bookProvider instanceof OfflineBookBaseProvider) {
                chapterList = ((OfflineBookBaseProvider) bookProvider).offlineBook.getChapterList();
            }
            if (chapterList != null && chapterList.size() > 0) {
                BookCatalog bCatalog = new BookCatalog();
                bCatalog.setChapterList(chapterList);
                // The catalog reaches the catalog screen through the process-wide local bundle
                // under "book_catalog". initFromBookOnlineSouGou and
                // onActivityResultForCodeNewCatalog read that key and remove it.
                Logic.with(context).getLocalBundle().put("book_catalog", bCatalog);
                // -1 means the current page's chapter was not found, and the catalog then opens
                // with no chapter marked.
                int position = -1;
                if (bookReaderModel != null)
                    position = bookReaderModel.findPositionInChapterList(textPageWidget.currentPage,
                            bCatalog.getChapterList());
                BookChapterEntity chapternode = null;
                if (position != -1) {
                    chapternode = bCatalog.getChapterList().get(position);
                }

                if (bookReaderView != null)
                    bookReaderView.startBookCatalogActivity(storeBook, chapternode, REQUEST_CODE_CATALOG);
            } else {
                // An empty or missing chapter list shows a toast, and the catalog screen does not
                // open.
                APUtil.toast(context, "暂无目录信息", Toast.LENGTH_SHORT);
            }
        }
        // 书架的书籍，本地的书籍或者在线的书籍
        else if (FROM_BOOKSHELF.equals(from)) {
            // 在线业务书籍
            if (!isNative) {
                List<BookChapterEntity> chapterList = null;
                if (bookProvider != null && bookProvider instanceof OfflineBookBaseProvider) {
                    chapterList = ((OfflineBookBaseProvider) bookProvider).offlineBook.getChapterList();
                }
                if (chapterList != null && chapterList.size() > 0) {
                    BookCatalog bCatalog = new BookCatalog();
                    bCatalog.setChapterList(chapterList);
                    Logic.with(context).getLocalBundle().put("book_catalog", bCatalog);
                    int position = -1;
                    if (bookReaderModel != null)
                        position = bookReaderModel.findPositionInChapterList(textPageWidget.currentPage,
                                bCatalog.getChapterList());
                    BookChapterEntity baseChapter = null;
                    if (position != -1)
                        baseChapter = bCatalog.getChapterList().get(position);

                    if (bookReaderView != null)
                        bookReaderView.startBookCatalogActivity(shelfBook, baseChapter, REQUEST_CODE_CATALOG);
                } else {
                    APUtil.toast(context, "暂无目录信息", Toast.LENGTH_SHORT);
                }
            } else { // 本地书籍
                // Any earlier catalog is removed first, so the catalog screen gets one only if
                // this local book has chapters. The screen opens either way.
                Logic.with(context).getLocalBundle().remove("book_catalog");
                BookChapterEntity baseChapter = null;
                // For local books the position is found by the page's byte offset, which is why
                // the model uses a separate lookup for them.
                if (nativeBookCatalog != null && nativeBookCatalog.getChapterList().size() > 0) {
                    Logic.with(context).getLocalBundle().put("book_catalog", nativeBookCatalog);
                    int position = -1;
                    if (bookReaderModel != null)
                        position = bookReaderModel.findNativeBookPositionInChapterList(
                                textPageWidget.currentPage, nativeBookCatalog.getChapterList());
                    if (position != -1)
                        baseChapter = nativeBookCatalog.getChapterList().get(position);
                }
                if (bookReaderView != null)
                    bookReaderView.startBookCatalogActivity(shelfBook, baseChapter, REQUEST_CODE_CATALOG);
            }
        }
    }

    /**
     * 章节列表前一章
     */
    @Override
    public void menuChapterPreviousClick(OnlineTextPageWidget textPageWidget) {
        // With a provider, the previous chapter is asked for as a separate Book (false means
        // backwards), and the widget reopens at its start. Local books instead move by byte offset
        // through nativeBookCatalog.
        if (bookProvider != null) {
            Book b = null;
            if (textPageWidget.currentPage.model != null) {
                b = textPageWidget.currentPage.model.book;
            }
            Book next = null;
            if (b != null && bookProvider != null && bookProvider.hasNext(textPageWidget, b, false))
                next = bookProvider.nextBook(textPageWidget, b, false);
            // Without a neighbouring chapter, or with no book in the current page model, this
            // counts as already being at the first chapter.
            if (next != null) {
                textPageWidget.openBook(next, null);
                if (bookReaderView != null) {
                    bookReaderView.textPageViewRepaint();
                    bookReaderView.dismissChapterProgressWindow();
                }
            } else
                APUtil.toast(context, "已经是第一章了", Toast.LENGTH_SHORT);
        } else if (FROM_BOOKSHELF.equals(from)) {
            // A local book without a detected catalog cannot step between chapters and shows a
            // toast instead.
            if (isNative) {
                if (nativeBookCatalog != null) {
                    nextChapterForNativeBook(textPageWidget, nativeBookCatalog.getChapterList(), false);
                    if (bookReaderView != null) {
                        bookReaderView.dismissChapterProgressWindow();
                    }
                } else {
                    APUtil.toast(context, "暂无目录信息", Toast.LENGTH_SHORT);
                }

            }
        }
    }

    /**
     * 章节列表后一章
     */
    @Override
    public void menuChapterNextClick(OnlineTextPageWidget textPageWidget) {
        // Same as the previous-chapter handler, with true asking the provider for the following
        // chapter.
        if (bookProvider != null) {
            Book b = null;
            if (textPageWidget.currentPage.model != null) {
                b = textPageWidget.currentPage.model.book;
            }
            Book next = null;
            if (b != null && bookProvider != null && bookProvider.hasNext(textPageWidget, b, true))
                next = bookProvider.nextBook(textPageWidget, b, true);
            if (next != null) {
                textPageWidget.openBook(next, null);
                if (bookReaderView != null) {
                    bookReaderView.textPageViewRepaint();
                    bookReaderView.dismissChapterProgressWindow();
                }
            } else
                APUtil.toast(context, "已经是最后一章了", Toast.LENGTH_SHORT);
        } else if (FROM_BOOKSHELF.equals(from)) {
            if (isNative) {
                if (nativeBookCatalog != null) {
                    nextChapterForNativeBook(textPageWidget, nativeBookCatalog.getChapterList(), true);
                    if (bookReaderView != null) {
                        bookReaderView.dismissChapterProgressWindow();
                    }
                } else {
                    APUtil.toast(context, "暂无目录信息", Toast.LENGTH_SHORT);
                }

            }
        }
    }

    /**
     * 根据当前页面跳到本地书籍的上一章或下一章
     *
     * @param textPageWidget
     * @param chapters
     * @param isGoToNext
     */
    private void nextChapterForNativeBook(OnlineTextPageWidget textPageWidget,
                                          List<BookChapterEntity> chapters, boolean isGoToNext) {
        // Chapter stepping needs a fully laid-out page, because the page's start cursor gives the
        // current byte offset.
        if (textPageWidget.currentPage.state != TextPage.STATE_READY) {
            return;
        }
        // An empty list means there is nothing to step to.
        if (chapters == null || chapters.size() <= 0) {
            return;
        }
        // Chapter sort values are used as byte offsets into the file, as are the page paragraph's
        // start and TextPosition's first argument.
        TextParagraphCursor s = textPageWidget.currentPage.startCursor;
        int sIndex = -1;
        if (s != null && !s.isNull()) {
            sIndex = s.paragraph.startByteIndex;
        }
        if (-1 == sIndex) {
            return;
        }
        // The reader is before the first chapter, for example in a preface. If chapter 0 starts at
        // byte 120 and the page is at byte 40, "next" moves to 120, and "previous" shows the
        // first-chapter toast.
        if (sIndex < chapters.get(0).getSort()) {
            if (isGoToNext) {
                textPageWidget.moveToPosition(new TextPosition(chapters.get(0).getSort(), 0));
            } else {
                APUtil.toast(context, "已经是第一章了", Toast.LENGTH_SHORT);
            }
            return;
        }

        int index = -1;
        if (bookReaderModel == null)
            return;
        // The model returns the index of the chapter holding the current page, or -1.
        index = bookReaderModel.findChapterIndexForNativeBook(textPageWidget, chapters);

        if (-1 == index) {
            return;
        }
        // With 3 chapters, index 0 or 1 moves to the next sort offset; index 2 shows the
        // last-chapter toast.
        if (isGoToNext) {
            if (index < chapters.size() - 1) {
                textPageWidget.moveToPosition(new TextPosition(chapters.get(index + 1).getSort(), 0));
            } else {
                APUtil.toast(context, "已经是最后一章了", Toast.LENGTH_SHORT);
            }
        } else {
            // Index 0 of a catalog whose first chapter starts after byte 0 goes back to byte 0, so
            // the text before the first chapter counts as one more step back.
            if (index > 0) {
                textPageWidget.moveToPosition(new TextPosition(chapters.get(index - 1).getSort(), 0));
            } else if (chapters.get(0).getSort() > 0) {
                textPageWidget.moveToPosition(new TextPosition(0, 0));
            } else {
                APUtil.toast(context, "已经是第一章了", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 错误提示的显示处理
     *
     * @param menuInfo
     * @param menuRefresh
     * @param menuCache
     * @param menuHuanYuan
     */
    @Override
    public void setMenuItemVisibility(ImageView menuInfo, ImageView menuRefresh, TextView menuCache,
                                      TextView menuHuanYuan) {
        // Local shelf books hide the info and refresh icons, and online shelf books show the
        // cache entry. menuHuanYuan is not changed.
        if (FROM_BOOKSHELF.equals(from)) {
            // The check on from comes first, so a store book keeps every menu item as the layout
            // set it.
            if (isNative) {
                menuInfo.setVisibility(View.GONE);
                menuRefresh.setVisibility(View.GONE);
            } else {
                menuCache.setVisibility(View.VISIBLE);
            }
        } else if (FROM_BOOKONLINE.equals(from)) {
            ShopBookEntity aBook = storeBook;
        }

    }

    /**
     * seekBar进度条改变监听 触发重新分页
     */
    @Override
    public void jumpChapterByProgress(float percentage, OnlineTextPageWidget textPageWidget) {
        // 根据比例获取章节
        BookChapterEntity jumpToChapterNode = null;
        // The model maps the 0..1 fraction to a chapter through the provider's chapters or the
        // local catalog.
        if (bookReaderModel != null)
            jumpToChapterNode = bookReaderModel.getChapterInfoByProcess(percentage, isNative,
                    nativeBookCatalog, bookProvider);
        // 不是本地书籍
        if (!isNative) {
            // Online books load the chosen chapter from its start, and nothing happens when no
            // chapter is found.
            if (bookProvider != null && jumpToChapterNode != null
                    && bookProvider instanceof OfflineBookBaseProvider) {
                // 加载对应章节
                ((OfflineBookBaseProvider) bookProvider).loadChapter(jumpToChapterNode.getId() + "",
                        null);

            }
        } else { // 本地书籍
            // A local book jumps to the chapter's byte offset. Without a chapter the view jumps by
            // whole percent, for example 0.375 becomes 37.
            if (jumpToChapterNode != null) {
                textPageWidget.moveToPosition(new TextPosition(jumpToChapterNode.getSort(), 0));
            } else {
                if (bookReaderView != null)
                    bookReaderView.jumpToProgress((int) (percentage * 100));
            }

        }
    }

    /**
     * 拖动进度条时，显示动画更新
     */
    @Override
    public void updateChapterSeekPopupWindowByProgress(float percentage) {
        // The popup is shown first and then filled in; the chapter name stays empty when no
        // chapter matches.
        String chapterName = "";
        if (bookReaderView != null)
            bookReaderView.showChapterProgressWindow();
        BookChapterEntity chapterInfo = null;
        if (bookReaderModel != null) {
            BookChapterEntity chapternode = bookReaderModel.getChapterInfoByProcess(percentage, isNative, nativeBookCatalog, bookProvider);
            chapterInfo = chapternode;
        }

        if (chapterInfo != null)
            chapterName = chapterInfo.getName();

        String chapterProgress = "";
        try {
            // "##0.00" always prints two decimals and at least one integer digit: 0.4567 gives
            // "45.67" and 0.05 gives "5.00".
            DecimalFormat df1 = new DecimalFormat("##0.00");
            chapterProgress = df1.format(percentage * 100);
        } catch (Exception e) {
            LogUtils.x(e);
        }
        if (bookReaderView != null)
            bookReaderView.updateChapterView(chapterName, chapterProgress);
    }

    /**
     * 展开目录数据处理
     *
     * @param data
     * @param textPageWidget
     */
    @Override
    public void onActivityResultForCodeCatalog(Intent data, OnlineTextPageWidget textPageWidget) {
        // The catalog screen returns either a chapter as JSON or a bookmark as a parcelable. The
        // chapter is checked first.
        String chapterJson = data.getStringExtra("chapter");
        BookChapterEntity chapterNode = null;
        if (!TextUtils.isEmpty(chapterJson)) {
            Gson gStore = new Gson();
            chapterNode = gStore.fromJson(chapterJson, BookChapterEntity.class);
        }
        if (chapterNode != null) {
            // 在线书籍
            if (FROM_BOOKONLINE.equals(from)) {
                if (bookProvider != null && bookProvider instanceof OfflineBookBaseProvider) {
                    ((OfflineBookBaseProvider) bookProvider).loadChapter(chapterNode.getId() + "", null);
                }
            }
            // 书架中的书籍
            else if (FROM_BOOKSHELF.equals(from)) {
                // 在线书籍
                if (!isNative) {
                    if (bookProvider != null && bookProvider instanceof OfflineBookBaseProvider) {
                        ((OfflineBookBaseProvider) bookProvider).loadChapter(chapterNode.getId() + "", null);
                    }
                } else { // 本地电子书籍
                    textPageWidget.moveToPosition(new TextPosition(chapterNode.getSort(), 0));
                }
            }
        } else { // 书签数据
            // A bookmark restores its chapter and offsets. For online books this is skipped when
            // the bookmark has no chapter id; local books move straight to its byte/char offsets.
            Bookmark bookmark = data.getParcelableExtra("bookmark");
            if (bookmark != null) {
                if (FROM_BOOKONLINE.equals(from)) {
                    if (bookProvider != null && bookProvider instanceof OfflineBookBaseProvider) {
                        if (!TextUtils.isEmpty(bookmark.getLastpositionChapterId())) {
                            TextPosition tp = new TextPosition(bookmark.getLastpositionByteIndex(),
                                    bookmark.getLastpositionCharIndex());
                            ((OfflineBookBaseProvider) bookProvider).loadChapter(bookmark
                                    .getLastpositionChapterId(), tp);
                        }
                    }
                } else if (FROM_BOOKSHELF.equals(from)) {
                    if (!isNative) {
                        if (bookProvider != null && bookProvider instanceof OfflineBookBaseProvider) {
                            if (!TextUtils.isEmpty(bookmark.getLastpositionChapterId())) {
                                TextPosition tp = new TextPosition(bookmark.getLastpositionByteIndex(),
                                        bookmark.getLastpositionCharIndex());
                                ((OfflineBookBaseProvider) bookProvider).loadChapter
                                        (bookmark.getLastpositionChapterId(), tp);
                            }
                        }
                    } else {
                        textPageWidget.moveToPosition(new TextPosition(bookmark.getLastpositionByteIndex(),
                                bookmark.getLastpositionCharIndex()));
                    }
                }
            }
        }
    }

    /**
     * 根据当前阅读进度设置底部菜单的进度条
     */
    @Override
    public void doShowMenuBarBottom(SeekBar seekBar, OnlineTextPageWidget textPageWidget) {
        // The fraction is scaled to the bar's range: with max 1000 and 0.25 the progress becomes
        // 250.
        if (bookReaderModel != null) {
            float percentage = bookReaderModel.calculateProgressInChapterSide(isNative,
                    nativeBookCatalog, bookProvider, textPageWidget);
            seekBar.setProgress((int) (percentage * seekBar.getMax()));
        }
    }

    /**
     * 从其他设备还原进行处理
     */
    @Override
    public void onActivityResultForCodeHuanyuan(Intent data, OnlineTextPageWidget textPageWidget) {

        data.getStringExtra("md");
    }

    @Override
    public void onActivityResultForCodeNewCatalog(int resultCode, Intent data, OnlineTextPageWidget textPageWidget) {
        // 章节已按新目录重新加载时为true，否则重新下载目录并关闭页面
        boolean needDel = false;
        // Any other result code, or a result with no usable chapter and catalog, falls through to
        // the catalog download and finish at the end.
        if (REQUEST_CODE_NEWCATALOG == resultCode) {
            // The new catalog comes through the shared bundle and is removed at once, whether or
            // not it is used.
            BookCatalog bundleCatalog = (BookCatalog) Logic.with(context).getLocalBundle().get("book_catalog");
            Logic.with(context).getLocalBundle().remove("book_catalog");
            if (data != null) {
                String chapterJson = data.getStringExtra("chapter");
                BookChapterEntity chapterNode = null;
                if (!TextUtils.isEmpty(chapterJson)) {
                    Gson gStore = new Gson();
                    chapterNode = gStore.fromJson(chapterJson, BookChapterEntity.class);
                }
                if (FROM_BOOKSHELF.equals(from)) {
                    if (chapterNode != null && bundleCatalog != null
                            && bundleCatalog.getChapterList() != null
                            && bundleCatalog.getChapterList().size() > 0) {

                        if (shelfBook != null && bookProvider != null && bookProvider instanceof OfflineBookSouGouProvider) {
                            // The stored copy of the chosen chapter is deleted from the book's
                            // chapter table, the provider's chapter list is replaced by the new
                            // catalog, and the chapter is loaded again.
                            ChapterTable chapterTable = ChapterTable.from(context, BookHelper.getBookDownloadDir(context), BookHelper.getBookDownloadName(shelfBook.getId(), shelfBook.getServertag()));
                            String mId = chapterNode.getId() + "";
                            // Chapter rows are keyed by the id together with a label mixed from
                            // the chapter name and id.
                            String label = ReadMiscUtil.getChapterMixId(chapterNode.getName(), mId);
                            chapterTable.delete(mId, label);
                            OfflineBookSouGouProvider provider = (OfflineBookSouGouProvider) bookProvider;
                            provider.offlineBook.setChapterList(bundleCatalog.getChapterList());
                            provider.loadChapter(chapterNode.getId() + "", null);


                            BookShelfTable bookShelfTab = BookShelfTable.fromContext(context);

                            GsonBuilder builder = new GsonBuilder();
                            builder.excludeFieldsWithoutExposeAnnotation().create();
                            Gson gson = new Gson();
                            // The new catalog is saved on the shelf row together with its last
                            // chapter's name and chapter count. A 250-chapter catalog, for
                            // example, stores count 250 and the name of entry 249.
                            String saveJson = gson.toJson(bundleCatalog);
                            String lastPositionChapterName = bundleCatalog.getChapterList().get(bundleCatalog.getChapterList().size() - 1).getName();
                            bookShelfTab.updateCatalogContent(shelfBook.getId(), shelfBook.getServertag(), saveJson, lastPositionChapterName, bundleCatalog.getChapterList().size());
                            // The remaining-chapter count is worked out again from the stored
                            // last-read chapter id against the new catalog.
                            bookShelfTab.updateChapterCountRemainByCatalog(shelfBook.getId(), shelfBook.getServertag(),
                                    bookShelfTab.queryTextValueByKey(shelfBook.getId(), shelfBook.getServertag(), "lastposition_chapter_id"),
                                    bundleCatalog);
                            needDel = true;
                        }
                    }
                } else if (FROM_BOOKONLINE.equals(from)) {
                    if (chapterNode != null && bundleCatalog != null
                            && bundleCatalog.getChapterList() != null
                            && bundleCatalog.getChapterList().size() > 0) {
                        // For a store book only the chapter table and the provider's in-memory
                        // list change, since no shelf row exists to update.
                        if (storeBook != null && bookProvider != null && bookProvider instanceof OfflineBookSouGouProvider) {

                            ChapterTable chapterTable = ChapterTable.from(context, BookHelper.getBookDownloadDir(context), BookHelper.getBookDownloadName(storeBook.getId(), storeBook.getServertag()));
                            String mId = chapterNode.getId() + "";
                            String label = ReadMiscUtil.getChapterMixId(chapterNode.getName(), mId);
                            chapterTable.delete(mId, label);
                            OfflineBookSouGouProvider provider = (OfflineBookSouGouProvider) bookProvider;
                            provider.offlineBook.setChapterList(bundleCatalog.getChapterList());
                            provider.loadChapter(chapterNode.getId() + "", null);
                            needDel = true;
                        }
                    }
                }
            }
        }
        // Store opens never set shelfBook, so for them this only finishes the screen.
        if (!needDel) {
            // A shelf book has its catalog downloaded again in the background before the screen
            // closes.
            if (shelfBook != null) {
                DownloadCatalogRunnable r = new DownloadCatalogRunnable(context, shelfBook);
                Logic.with(context).getTaskManager().put(r);
            }
            if (bookReaderView != null)
                bookReaderView.doFinish();
        }
    }

    @Override
    public void doOnDestroy() {
        // Only provider-backed books have anything to close; local books keep bookProvider null.
        if (FROM_BOOKONLINE.equals(from)) {
            if (bookProvider != null)
                bookProvider.close();
        } else if (FROM_BOOKSHELF.equals(from)) {
            if (!isNative) {
                if (bookProvider != null)
                    bookProvider.close();
            }
        }
    }

    /**
     * All message handling runs on the handler's thread, so the fields it touches are not changed
     * at the same time by these callbacks.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SCREEN_BRIGHT_TIMEOUT:
                    releaseScreenBrightLock();
                    break;

                case MESSAGE_TASK_FINISHED:
                    // msg.obj is treated as a DetectChapterThread for every finished task that
                    // arrives here.
                    handleDetectChapterTaskFinished((DetectChapterThread) msg.obj);
                    break;
                case MESSAGE_SPEAK_TIMEOUT:
                    onSpeakTimeOut();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void doOnTaskFinished(GuardRunnable r) {
        // Completion is posted to the handler, so the catalog reload runs on the handler's thread
        // rather than on the thread that reports it.
        Message.obtain(handler, MESSAGE_TASK_FINISHED, r).sendToTarget();
    }

    @Override
    public void doOnPageEvent(int lockMinutes) {
        // Each page event pushes the keep-awake timeout back: 10 minutes restarts the countdown at
        // 600000 ms. Zero or negative values leave the timer as it is.
        if (lockMinutes > 0) {
            handler.removeMessages(MESSAGE_SCREEN_BRIGHT_TIMEOUT);
            // The message is posted even when no lock is held, and releasing then only clears the
            // timer.
            handler.sendEmptyMessageDelayed(MESSAGE_SCREEN_BRIGHT_TIMEOUT,
                    lockMinutes * 60 * 1000);
        }
    }

    @Override
    public void textPageViewShowAdListener() {
        // Called on page events to count reading time. Gaps over 30 minutes count as idle time and
        // are left out.
        if (userReadInfo != null) {

            long currentTime = System.currentTimeMillis();
            String currentDate = DateTimeUtil.longToString_YMd(currentTime);// 当天日期

            // Per-day totals keyed by date string; the map is trimmed so it keeps a single day.
            Map<String, Long> todayTime = SharedPreferenceUtils.getBookReadTime(context);

            // The time since the previous event is the only amount added, so continuous reading is
            // built up from the gaps between events.
            long poorTime = currentTime - userReadInfo.getEndTime();

            // 1000 * 60 * 30 = 1800000 ms, so a 31-minute pause adds nothing to either total.
            if (poorTime <= 1000 * 60 * 30) {
                if (todayTime.size() > 0) {
                    // A total for today already exists, and the gap is added to it.
                    if (todayTime.containsKey(currentDate)) {
                        long duration = todayTime.get(currentDate) + poorTime;
                        todayTime.put(currentDate, duration);
                    } else {
                        // 当天日期的毫秒值
                        long longCurrentTime = DateTimeUtil.stringToLong_YMd(currentDate);
                        // 上一次阅读的日期
                        String strOldtime = DateTimeUtil.longToString_YMd(userReadInfo.getEndTime());
                        long longOldTime = DateTimeUtil.stringToLong_YMd(strOldtime);
                        // 如果上一次阅读日期早于当天，当天只记从零点起的时间
                        if (longOldTime < longCurrentTime) {
                            // The last event fell on an earlier day, so today's total is only the
                            // time since midnight. For example, an event at 23:50 followed by one
                            // at 00:10 records 10 minutes, not 20.
                            todayTime.clear();
                            todayTime.put(currentDate, currentTime - longCurrentTime);
                        } else {
                            // The map holds another date while the last event was today, so it is
                            // reset to just this gap.
                            todayTime.clear();
                            todayTime.put(currentDate, poorTime);
                        }
                    }
                } else {
                    // The first recorded gap starts today's total.
                    todayTime.put(currentDate, poorTime);
                }
                SharedPreferenceUtils.setBookReadTime(context, todayTime);
            }
            // 计算用户正确的阅读时间
            long readTime = currentTime - userReadInfo.getEndTime();
            // The session total uses the same 30-minute rule as the daily total.
            if (readTime <= 1000 * 60 * 30) {
                readTime = userReadInfo.getReadDuration() + readTime;
                userReadInfo.setReadDuration(readTime);
                LogUtils.e("eeee", "记录阅读时间----" + readTime);
            }
            // The end time always advances, even after an idle gap, so the next gap is measured
            // from this event.
            userReadInfo.setEndTime(currentTime);
            // Persisted on every event, so the next initMyself can submit the session if this
            // screen ends unexpectedly.
            SharedPreferenceUtils.setNewReadBookInfo(context, userReadInfo);
        }
    }

    /**
     * 声明按钮点击事件
     */
    @Override
    public void doShowDeclareDialog(OnlineTextPageWidget textPageWidget) {
        // The source address comes from the provider and current page; an empty result shows a
        // toast and the dialog does not open.
        String url = "";
        if (bookReaderModel != null)
            url = bookReaderModel.getBookSourceUrl(bookProvider, textPageWidget);
        if (!TextUtils.isEmpty(url)) {
            if (bookReaderView != null)
                bookReaderView.showDeclareDialog(url, bookServerTag);
        } else
            APUtil.toast(context, "获取源网页地址出错", Toast.LENGTH_SHORT);

    }

    /**
     * 从相册选取壁纸返回
     * 中途杀死获取null
     *
     * @param cr
     * @param uri
     * @param textPageWidget
     */
    @Override
    public void onActivityResultForCodeTakePhoto(ContentResolver cr, Uri uri,
                                                 OnlineTextPageWidget textPageWidget) {

        Bitmap bmp;
        // Any failure, including a null uri after the picker was killed, is swallowed here.
        try {
            bmp = MediaStore.Images.Media.getBitmap(cr, uri);
            // The file name is the MD5 of the current time in milliseconds, stored under
            // image/wallpaper in the app's external directory.
            String path = APUtil.md5(Long.toString(System.currentTimeMillis()));
            String picPath = FileUtil.concatPath(
                    FileUtil.getExternalPackageDir(context), "image/wallpaper");
            path = FileUtil.concatPath(picPath, path);
            // The picture is saved at quality 80, and the bitmap is recycled only after the file
            // is written.
            BitmapUtil.saveIntoFile(bmp, new File(path), 80);
            bmp.recycle();

            // Choosing a photo turns custom colour off, so the new picture takes effect instead.
            SharedPreferenceUtils.setIsReaderColorCustomSelected(context, false);

            // The saved path is added to the stored wallpaper set before the list is refilled, so
            // the view's new list already contains it.
            WallpaperReaderSet set = WallpaperReaderSet.readFromLocal(context);
            set.insert(path);
            set.writeIntoLocal(context);

            List<WallpaperReader> wallpaperList = new ArrayList<>();
            if (bookReaderModel != null)
                wallpaperList = bookReaderModel.fillWallpaper();
            if (bookReaderView != null)
                bookReaderView.forResultForCodeTakePhotoToDo(wallpaperList, path);
        } catch (Exception e) {
        }
    }
}
