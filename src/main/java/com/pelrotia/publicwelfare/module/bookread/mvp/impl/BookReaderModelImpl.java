/*
 * Backs the book reader screen: it saves reading positions, bookmarks and bookshelf entries in
 * local tables, posts reading time and shelf progress to the server on background threads, builds
 * the wallpaper choices, and maps the page on screen to a chapter or a progress fraction. Books
 * take one of two paths: native books locate chapters by byte ranges in a catalog, while other
 * books match the page's ChapterBook chapter id against the chapter list of an
 * OfflineBookBaseProvider. The type strings "from_book_shelf" and "from_book_online" choose which
 * of these save and bookmark paths run. The only shared state is the Context. Methods that read
 * the page give useful results only once the widget's current page has reached
 * TextPage.STATE_READY.
 */
package com.pelrotia.publicwelfare.module.bookread.mvp.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.entity.Bookmark;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.db.table.BookmarkTable;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.entity.UserReaderEntity;
import com.pelrotia.baselibrary.network.HttpRequest;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.bookread.OnlineTextPageWidget;
import com.pelrotia.publicwelfare.module.bookread.WallpaperReader;
import com.pelrotia.publicwelfare.module.bookread.WallpaperReaderSet;
import com.pelrotia.publicwelfare.module.bookread.book.ChapterBook;
import com.pelrotia.publicwelfare.module.bookread.mvp.BookReaderModel;
import com.pelrotia.publicwelfare.module.bookread.provider.OfflineBookBaseProvider;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.readlibrary.reader.book.Book;
import com.pelrotia.readlibrary.reader.book.BookProvider;
import com.pelrotia.readlibrary.reader.text.model.TextPage;
import com.pelrotia.readlibrary.reader.text.model.TextParagraph;
import com.pelrotia.readlibrary.reader.text.model.TextParagraphCursor;
import com.pelrotia.readlibrary.reader.text.model.TextPosition;
import com.pelrotia.readlibrary.utils.APUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no reading state of its own. Each call gets the widget, catalog, provider and entities it
 * works on from the caller, so one instance can serve every page turn.
 */
public class BookReaderModelImpl implements BookReaderModel {

    /**
     * Used for preferences, the bookshelf and bookmark tables, the network check and Logic.
     * insertIntoBookShelf returns at once when it is null.
     */
    private Context context;

    public BookReaderModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getAppADConfig() {

    }

    @Override
    public String getReadTime(UserEntity userInfo) {
        return "";
    }


    /**
     * When a network is present, the entry is wrapped in a one-element list, sent as JSON under
     * "readList" to "book/signin/read" on a background thread, and the stored new-read info is
     * cleared afterwards.
     */
    @Override
    public void requestGiveRead(final UserReaderEntity userReadInfo) {
        if (APUtil.isNetConnected(context)) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    // The endpoint takes a list, so even one reading record is sent as a JSON
                    // array.
                    List<UserReaderEntity> readList = new ArrayList<>();
                    readList.add(userReadInfo);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("readList", new Gson().toJson(readList));
                    LogUtils.e("ssss", "读书时长-------" + userReadInfo.getReadDuration());
                    // syncPost runs synchronously, which is why it sits in doInBackground and not
                    // on the calling thread; the clear below runs only once this call has
                    // returned.
                    HttpRequest.syncPost("book/signin/read", map);
                    SharedPreferenceUtils.clearNewReadBookInfo(context);
                    return null;
                }
            }.execute();
        } else {
            // With no connection, the entry goes to the preference cache instead of the server.
            SharedPreferenceUtils.setNewReadBookInfoCache(context, userReadInfo);
            SharedPreferenceUtils.clearNewReadBookInfo(context);
        }
    }

    @Override
    public void uploadBookcase(ShelfBookEntity bookEntity) {

    }

    @Override
    public void uploadBookcase(ShopBookEntity bookEntity) {

    }

    /**
     * Posts the user id, book id and current chapter id and name to "bookrack/book". It returns at
     * once, and the request completes later on an AsyncTask thread.
     */
    @Override
    public void syncBookShelf(final ShelfBookEntity book, final String chapterId, final String chapterName) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The user id is read from shared preferences at the time the task runs, not when
                // syncBookShelf is called.
                map.put("userId", SharedPreferenceUtils.getUserId(context));
                map.put("bookId", Long.valueOf(book.getId()));

                // chapterId must be a decimal long string. Long.valueOf throws
                // NumberFormatException on null or non-numeric text, and that exception is raised
                // inside the background task.
                map.put("currentChapterId", Long.valueOf(chapterId));
                map.put("currentChapterName", chapterName);
                HttpRequest.syncPost("bookrack/book", map);
                return "";
            }
        }.execute();
    }

    /**
     * Returns a new list on each call. Eighteen built-in entries come first in a fixed order:
     * eight drawable textures, eight single-colour entries and two two-colour entries. Wallpapers
     * the user saved locally follow them, so the first surviving user wallpaper always sits at
     * index 18.
     */
    @Override
    public List<WallpaperReader> fillWallpaper() {
        List<WallpaperReader> wallpaperList = new ArrayList<>();
        wallpaperList.clear();

        //布纹
        WallpaperReader wp_buwen = WallpaperReader
                .fromResource(R.drawable.bg_reader_buwen);
        // The title is set on the returned object after the factory call and is what the list
        // shows for this entry.
        wp_buwen.title = "布纹";
        wallpaperList.add(wp_buwen);

        //羊皮纸
        WallpaperReader wp_yangpizhi = WallpaperReader
                .fromResource(R.drawable.bg_reader_yangpizhi);
        wp_yangpizhi.title = "羊皮纸";
        wallpaperList.add(wp_yangpizhi);

        //木纹
        WallpaperReader wp_muwen = WallpaperReader
                .fromResource(R.drawable.bg_reader_muwen);
        wp_muwen.title = "木纹";
        wallpaperList.add(wp_muwen);

        //方格子
        WallpaperReader wp_fanggezi = WallpaperReader
                .fromResource(R.drawable.bg_reader_fanggezi);
        wp_fanggezi.title = "格子";
        wallpaperList.add(wp_fanggezi);

        //波尔卡点
        WallpaperReader wp_boerkadian = WallpaperReader
                .fromResource(R.drawable.bg_reader_boerkadian);
        wp_boerkadian.title = "波尔卡点";
        wallpaperList.add(wp_boerkadian);

        //水墨
        WallpaperReader wp_shuimo = WallpaperReader
                .fromResource(R.drawable.bg_reader_shuimo);
        wp_shuimo.title = "水墨";
        wallpaperList.add(wp_shuimo);

        //小清新
        WallpaperReader wp_xiaoqingxin = WallpaperReader
                .fromResource(R.drawable.bg_reader_xiaoqingxin);
        wp_xiaoqingxin.title = "小清新";
        wallpaperList.add(wp_xiaoqingxin);

        //炫光
        WallpaperReader wp_xuanguang = WallpaperReader
                .fromResource(R.drawable.bg_reader_xuanguang);
        wp_xuanguang.title = "炫光";
        wallpaperList.add(wp_xuanguang);

        //黄色
        WallpaperReader wp_huangse = WallpaperReader
                .fromColor(Color.parseColor("#efe7cf"));
        wp_huangse.title = "黄色";
        wallpaperList.add(wp_huangse);

        //淡黄
        WallpaperReader wp_danhuang = WallpaperReader
                .fromDoubleColor(Color.parseColor("#59461e"), Color.parseColor("#eddaaf"));
        wp_danhuang.title = "淡黄";
        wallpaperList.add(wp_danhuang);

        //夜的黑
        WallpaperReader wp_yedehei = WallpaperReader
                .fromDoubleColor(Color.parseColor("#907e72"), Color.parseColor("#453832"));
        wp_yedehei.title = "夜的黑";
        wallpaperList.add(wp_yedehei);

        //纯色-1
        WallpaperReader wp_chunse_1 = WallpaperReader
                .fromColor(Color.parseColor("#ffe5e5"));
        wp_chunse_1.title = "纯色-1";
        wallpaperList.add(wp_chunse_1);

        //纯色-2
        WallpaperReader wp_chunse_2 = WallpaperReader
                .fromColor(Color.parseColor("#ffffe5"));
        wp_chunse_2.title = "纯色-2";
        wallpaperList.add(wp_chunse_2);

        //纯色-3
        WallpaperReader wp_chunse_3 = WallpaperReader
                .fromColor(Color.parseColor("#e5ffe5"));
        wp_chunse_3.title = "纯色-3";
        wallpaperList.add(wp_chunse_3);

        //纯色-4
        WallpaperReader wp_chunse_4 = WallpaperReader
                .fromColor(Color.parseColor("#e5ffff"));
        wp_chunse_4.title = "纯色-4";
        wallpaperList.add(wp_chunse_4);

        //纯色-5
        WallpaperReader wp_chunse_5 = WallpaperReader
                .fromColor(Color.parseColor("#e5e5ff"));
        wp_chunse_5.title = "纯色-5";
        wallpaperList.add(wp_chunse_5);

        //纯色-6
        WallpaperReader wp_chunse_6 = WallpaperReader
                .fromColor(Color.parseColor("#ffe5ff"));
        wp_chunse_6.title = "纯色-6";
        wallpaperList.add(wp_chunse_6);

        //纯色-7
        WallpaperReader wp_chunse_7 = WallpaperReader
                .fromColor(Color.parseColor("#e6e6e6"));
        wp_chunse_7.title = "纯色-7";
        wallpaperList.add(wp_chunse_7);

        // The saved set is read again on each call, so wallpapers added or removed since the last
        // call show up.
        List<WallpaperReader> localWallpaperSet =
                WallpaperReaderSet.readFromLocal(context)
                        .getWallpaperList();
        // getWallpaperList may give null when nothing has been saved; built-in entries are
        // returned alone then.
        if (localWallpaperSet != null) {
            for (int i = 0; i < localWallpaperSet.size(); i++) {
                try {
                    // Drops entries whose image file no longer exists on disk. A bad path, for
                    // example a null one, throws inside the try, is logged, and skips only that
                    // entry.
                    if (new File(localWallpaperSet.get(i).path).exists()) {
                        wallpaperList.add(localWallpaperSet.get(i));
                    }
                } catch (Exception e) {
                    LogUtils.x(e);
                }
            }
        }
        return wallpaperList;
    }

    /**
     * Chooses the book by type: a shelf book is used as given, while an online store book is
     * turned into a shelf entity through fromStoreBook. Bookmarks are then queried by id and
     * servertag. An unknown type, a null entity or a null query result gives an empty list, never
     * null.
     */
    @Override
    public List<Bookmark> initBookmarkList(String type, ShelfBookEntity shelfBookEntity, ShopBookEntity storeBookEntity) {
        List<Bookmark> bookmarkList = new ArrayList<>();
        ShelfBookEntity mShelfBookEntity = null;
        if ("from_book_shelf".equals(type)) {
            if (shelfBookEntity != null) {
                mShelfBookEntity = shelfBookEntity;
            }
        } else if ("from_book_online".equals(type)) {
            if (storeBookEntity != null) {
                mShelfBookEntity = ShelfBookEntity.fromStoreBook(storeBookEntity);
            }
        }

        if (mShelfBookEntity != null) {
            List<Bookmark> bkList = BookmarkTable.fromContext(context)
                    .queryBookmarkList(mShelfBookEntity.getId(), mShelfBookEntity.getServertag());
            if (bkList != null) {
                bookmarkList.addAll(bkList);
            }
        }
        return bookmarkList;
    }

    /**
     * Finds the bookmark that stands on the page start. Native books compare only the byte and
     * char index. Other books also require the same chapter id. For example, a bookmark at byte
     * 120, char 3, chapter "57" matches only a page whose start paragraph begins at byte 120 with
     * char index 3 inside chapter 57. The first match in list order wins. The result is null when
     * the page is not ready.
     */
    @Override
    public Bookmark getBookmarkInCurrentPage(boolean isNative, OnlineTextPageWidget onlineTextPageWidget, BookCatalog bookCatalog, List<Bookmark> bookmarkList, BookProvider mBookProvider) {
        BookChapterEntity chapterEntity = getCurrentChapterInPage(isNative, onlineTextPageWidget, bookCatalog, mBookProvider);
        // Uses the same byte/char pair that insertBookmark stores, so positions saved from one
        // page compare equal when that page is shown again.
        TextPosition pos = getCurrentPositionInPage(onlineTextPageWidget);
        if (pos != null) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                Bookmark bk = bookmarkList.get(i);
                if (isNative) {
                    if (bk.getLastpositionByteIndex() == pos.byteIndex
                            && bk.getLastpositionCharIndex() == pos.charIndex) {
                        return bk;
                    }
                } else {//在线书籍，书本使用章节id和页内位置确定书签的唯一性
                    if(!TextUtils.isEmpty(bk.getLastpositionChapterId())&& chapterEntity!=null){
                        //bk 中的chapterId和当前页内的chapterId一致
                        if(bk.getLastpositionChapterId().equals(""+chapterEntity.getId())){
                            if (bk.getLastpositionByteIndex() == pos.byteIndex
                                    && bk.getLastpositionCharIndex() == pos.charIndex) {
                                return bk;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Online books take their chapter list from the provider and match the page's chapter id.
     * Native books search the catalog's byte ranges. The result is null when there is no list or,
     * for native books, when no range holds the page. Because findPositionInChapterList gives 0
     * when it finds no match, an online page with an unknown id resolves to the first chapter.
     */
    @Override
    public BookChapterEntity getCurrentChapterInPage(boolean isNative, OnlineTextPageWidget onlineTextPageWidget, BookCatalog bookCatalog, BookProvider mBookProvider) {
        BookChapterEntity chapterEntity = null;
        if (!isNative) {//给在线书籍加的，找到当前页面属于哪个章节
            List<BookChapterEntity> chapterEntityList = null;
            if (mBookProvider != null && mBookProvider instanceof OfflineBookBaseProvider) {
                OfflineBookBaseProvider bookProvider = (OfflineBookBaseProvider) mBookProvider;
                chapterEntityList = bookProvider.offlineBook.getChapterList();
            }
            if (chapterEntityList != null && chapterEntityList.size() > 0) {
                int chapterIndex = findPositionInChapterList(onlineTextPageWidget.currentPage, chapterEntityList);
                if (chapterIndex != -1) {
                    chapterEntity = chapterEntityList.get(chapterIndex);
                }
            }
        } else {

            // Assumes getChapterList() is non-null whenever a catalog is passed.
            if (bookCatalog != null && bookCatalog.getChapterList().size() > 0) {
                int chapterIndex = findNativeBookPositionInChapterList(onlineTextPageWidget.currentPage, bookCatalog.getChapterList());
                if (chapterIndex != -1) {
                    chapterEntity = bookCatalog.getChapterList().get(chapterIndex);
                }
            }
        }
        return chapterEntity;
    }

    /**
     * Order matters. The server is told about the page's chapter, the shelf row is inserted, and
     * only then does saveReadStateFromOnline update that row's position and catalog. The page's
     * model book must be a ChapterBook, or the casts throw ClassCastException.
     */
    @Override
    public void insertIntoBookShelf(String type, ShopBookEntity storeBookEntity, OnlineTextPageWidget onlineTextPageWidget, BookProvider mBookProvider) {
        if (context == null) return;
        TextParagraphCursor startCursor = onlineTextPageWidget.currentPage.startCursor;
        BookShelfTable table = BookShelfTable.fromContext(context);
        syncBookShelf(ShelfBookEntity.fromStoreBook(storeBookEntity), ((ChapterBook) startCursor.model.book).getChapterId(),
                ((ChapterBook) startCursor.model.book).getChapterTitle());
        table.insertBook(ShelfBookEntity.fromStoreBook(storeBookEntity));
        saveReadStateFromOnline(type, storeBookEntity, onlineTextPageWidget, mBookProvider);
    }

    /**
     * Acts only for online books with a store entity and a usable start cursor. It stores the
     * chapter id and title plus paragraph byte and char index. When the provider has a chapter
     * list, it also stores the catalog JSON, the last chapter name and the chapter count, and
     * recomputes the remaining chapters.
     */
    public void saveReadStateFromOnline(String type, ShopBookEntity storeBookEntity, OnlineTextPageWidget onlineTextPageWidget, BookProvider mBookProvider) {
        if ("from_book_online".equals(type)) {
            if (storeBookEntity == null) return;
            BookShelfTable table = BookShelfTable.fromContext(context);
            TextParagraphCursor startCursor = onlineTextPageWidget.currentPage.startCursor;
            // A page with no resolved start cursor has no position to store, so nothing is
            // written.
            if (startCursor == null || startCursor.isNull()) {
                return;
            }
            table.updateLastPosition(storeBookEntity.getId(), storeBookEntity.getServertag(),
                    ((ChapterBook) startCursor.model.book).getChapterId(),
                    ((ChapterBook) startCursor.model.book).getChapterTitle(),
                    startCursor.paragraph.startByteIndex,
                    startCursor.charIndex);
            List<BookChapterEntity> chapterList = null;
            if (mBookProvider != null && mBookProvider instanceof OfflineBookBaseProvider) {
                OfflineBookBaseProvider bookProvider = (OfflineBookBaseProvider) mBookProvider;
                chapterList = bookProvider.offlineBook.getChapterList();
            }
            BookCatalog book_catalog = null;
            if (chapterList != null) {
                book_catalog = new BookCatalog();
                book_catalog.setChapterList(chapterList);
            }

            if (book_catalog != null) {
                String last_chapter_name = null;
                // For a 120-chapter list, the name of the entry at index 119 is stored as the last
                // chapter, along with a count of 120.
                if (chapterList != null && chapterList.size() > 0) {
                    last_chapter_name = chapterList.get(chapterList.size() - 1).getName();
                }
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                // A plain Gson writes every non-transient field of the catalog and its chapters
                // into the stored JSON.
                String json = new Gson().toJson(book_catalog);
                table.updateCatalogContent(storeBookEntity.getId(), storeBookEntity.getServertag(),
                        json, last_chapter_name, chapterList.size());
                // Reads back the "lastposition_chapter_id" just written by updateLastPosition, so
                // the remaining count is measured from the chapter now on screen.
                table.updateChapterCountRemainByCatalog(storeBookEntity.getId(), storeBookEntity.getServertag(),
                        table.queryTextValueByKey(storeBookEntity.getId(), storeBookEntity.getServertag(),
                                "lastposition_chapter_id"), book_catalog);
            }
        }
    }

    /**
     * Delegates to the synchronized doSaveReadState, so saves made on this instance from different
     * threads run one at a time.
     */
    @Override
    public void saveReadState(boolean withUpload, String type, boolean isNative, ShelfBookEntity shelfBookEntity, OnlineTextPageWidget onlineTextPageWidget, BookProvider mBookProvider) {
        doSaveReadState(withUpload, type, isNative, shelfBookEntity, onlineTextPageWidget, mBookProvider);
    }

    /**
     * Sends the same "bookrack/book" request as syncBookShelf, but takes the title before the id,
     * so callers must pass (book, title, id).
     */
    @Override
    public void syncBookShelfUpdate(final ShelfBookEntity book, final String title, final String titleId) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userId", SharedPreferenceUtils.getUserId(context));
                map.put("bookId", Long.valueOf(book.getId()));

                // Like syncBookShelf, this throws NumberFormatException in the background task
                // when titleId is not a decimal long.
                map.put("currentChapterId", Long.valueOf(titleId));
                map.put("currentChapterName", title);
                HttpRequest.syncPost("bookrack/book", map);
                return "";
            }
        }.execute();
    }

    /**
     * The online type saves nothing here, and types other than the two known ones also do nothing.
     * For shelf books, non-native books store chapter id and title with the position and update
     * the remaining chapter count, while native books store only byte and char index. Any
     * exception is logged and swallowed, so a failed save never reaches the caller.
     */
    private synchronized void doSaveReadState(boolean withUpload, String type, boolean isNative, ShelfBookEntity shelfBookEntity, OnlineTextPageWidget onlineTextPageWidget, BookProvider mBookProvider) {
        try {
            if ("from_book_online".equals(type)) {//在线书籍不保存阅读状态
                return;
            } else if ("from_book_shelf".equals(type)) {
                BookShelfTable table = BookShelfTable.fromContext(context);
                if (!isNative) {//提供给保存在线书籍的阅读状态，添加章节字段
                    // For non-native books, nothing is stored until the page is laid out. A page
                    // still loading leaves the previous saved position in place.
                    if (onlineTextPageWidget.currentPage.state == TextPage.STATE_READY) {
                        TextParagraphCursor startCursor = onlineTextPageWidget.currentPage.startCursor;
                        // Without a usable start cursor, only updateLastModify is recorded. An
                        // upload still happens if a cursor object exists but is empty, using the
                        // chapter of its model's book.
                        if (startCursor == null || startCursor.isNull()) {
                            if (withUpload && startCursor != null) {
                                syncBookShelf(shelfBookEntity,
                                        ((ChapterBook) startCursor.model.book).getChapterId(),
                                        ((ChapterBook) startCursor.model.book).getChapterTitle());
                            }
                            table.updateLastModify(shelfBookEntity.getId(), shelfBookEntity.getServertag());
                        } else {

                            if (withUpload) {
                                // Arguments go as title first and then id, matching the parameter
                                // order of syncBookShelfUpdate.
                                syncBookShelfUpdate(shelfBookEntity,
                                        ((ChapterBook) startCursor.model.book).getChapterTitle(),
                                        ((ChapterBook) startCursor.model.book).getChapterId());
                            }

                            table.updateLastPosition(shelfBookEntity.getId(), shelfBookEntity.getServertag(),
                                    ((ChapterBook) startCursor.model.book).getChapterId(),
                                    ((ChapterBook) startCursor.model.book).getChapterTitle(),
                                    startCursor.paragraph.startByteIndex,
                                    startCursor.charIndex);
                            List<BookChapterEntity> chapterList = null;
                            if (mBookProvider != null && mBookProvider instanceof OfflineBookBaseProvider) {
                                OfflineBookBaseProvider bookProvider = (OfflineBookBaseProvider) mBookProvider;
                                chapterList = bookProvider.offlineBook.getChapterList();
                            }
                            BookCatalog book_catalog = null;
                            if (chapterList != null) {
                                book_catalog = new BookCatalog();
                                book_catalog.setChapterList(chapterList);
                            }

                            // With the provider's chapter list, the remaining count is worked out
                            // against that catalog. Otherwise the table's
                            // updateChapterCountRemainAuto works from the chapter id alone.
                            if (book_catalog != null) {
                                table.updateChapterCountRemainByCatalog(shelfBookEntity.getId(), shelfBookEntity.getServertag(),
                                        ((ChapterBook) startCursor.model.book).getChapterId(), book_catalog);
                            } else {
                                table.updateChapterCountRemainAuto(shelfBookEntity.getId(), shelfBookEntity.getServertag(),
                                        ((ChapterBook) startCursor.model.book).getChapterId());
                            }
                        }
                    }

                } else {//本地书籍的阅读信息
                    // Unlike the branch above, native books are saved without checking
                    // STATE_READY, and any cursor error is caught by the outer try.
                    TextParagraphCursor startCursor = onlineTextPageWidget.currentPage.startCursor;
                    if (startCursor == null || startCursor.isNull()) {
                        table.updateLastModify(shelfBookEntity.getId(), shelfBookEntity.getServertag());
                    } else {
                        table.updateLastPosition(shelfBookEntity.getId(), shelfBookEntity.getServertag(), null, null,
                                startCursor.paragraph.startByteIndex,
                                startCursor.charIndex);
                    }
                }

                // Reached after either shelf-book branch, including when nothing was written
                // because the page was not ready.
                Logic.with(context).setBookShelfChanged(true);
            }


        } catch (Exception e) {
            LogUtils.i("BookReaderActivity.saveReadState exception");
            LogUtils.x(e);
        }

    }

    @Override
    public boolean shouldPromptInsertIntoBookShelfDialog(String type, ShopBookEntity storeBookEntity) {
        if ("from_book_online".equals(type)) {
            // Shows the prompt only for online books that are not yet on the shelf under this id
            // and servertag. storeBookEntity must be non-null for the online type.
            return !BookShelfTable.fromContext(context).existBook(storeBookEntity.getId(), storeBookEntity.getServertag());
        } else {
            return false;
        }
    }

    @Override
    public void deleteBookmark(int id) {
        BookmarkTable.fromContext(context).deleteBookmark(id);
    }

    /**
     * Builds the bookmark from the shelf book. Chapter id and title are added only when a chapter
     * is given, as for online books. Then the page position and digest are added before the row is
     * inserted. position must be non-null, while getCurrentPositionInPage can return null, so
     * callers need to check it.
     */
    @Override
    public void insertBookmark(ShelfBookEntity shelfBook, BookChapterEntity chapterEntity, TextPosition position, String digest) {
        BookmarkTable table = BookmarkTable.fromContext(context);
        Bookmark currentPageMark = Bookmark.fromShelfBook(shelfBook);
        if (chapterEntity != null) {
            // The id is stored as text so getBookmarkInCurrentPage can compare it with a string
            // equals.
            currentPageMark.setLastpositionChapterId("" + chapterEntity.getId());
            currentPageMark.setLastpositionChapterTitle(chapterEntity.getName());
        }
        currentPageMark.setLastpositionByteIndex(position.byteIndex);
        currentPageMark.setLastpositionCharIndex(position.charIndex);
        currentPageMark.setDigest(digest);
        table.insertBookmark(currentPageMark);
    }

    /**
     * The position is the start byte index of the page's first paragraph plus the char offset
     * inside it. The result is null when the page is not ready, has no cursor, or throws.
     */
    @Override
    public TextPosition getCurrentPositionInPage(OnlineTextPageWidget onlineTextPageWidget) {
        try {
            if (onlineTextPageWidget.currentPage.state == TextPage.STATE_READY) {
                TextParagraphCursor startCursor = onlineTextPageWidget.currentPage.startCursor;
                if (startCursor == null || startCursor.isNull()) {
                    return null;
                }

                TextPosition pos = new TextPosition(startCursor.paragraph.startByteIndex,
                        startCursor.charIndex);
                return pos;
            }
        } catch (Exception e) {
            LogUtils.x(e);
        }
        return null;
    }

    /**
     * Compares the page's ChapterBook chapter id with the string form of each entity id. For
     * example, "57" against ids 55, 56, 57 gives 2. It returns 0, never -1, when there is no
     * model, no ChapterBook, an empty id, a null list or no match.
     */
    @Override
    public int findPositionInChapterList(TextPage page, List<BookChapterEntity> chapterList) {
        Book book = null;
        String chapterId = null;
        if (page.model != null) {
            book = page.model.book;
        }
        if (book != null && book instanceof ChapterBook) {
            chapterId = ((ChapterBook) book).getChapterId();
        }
        if (TextUtils.isEmpty(chapterId) || chapterList == null)
            return 0;

        for (int i = 0; i < chapterList.size(); i++) {
            String id = "" + chapterList.get(i).getId();
            if (chapterId.equals(id)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Treats getSort() as a chapter's start byte and getWords() as its length, forming the
     * half-open range [sort, sort+words). For example, sort 1000 and words 500 cover bytes 1000 to
     * 1499. It returns -1 when the page is not ready, the list is empty, or the page start falls
     * before the first chapter or in a gap between ranges. A ready page must have a non-null start
     * cursor.
     */
    @Override
    public int findNativeBookPositionInChapterList(TextPage page, List<BookChapterEntity> chapterList) {
        int chapterIndex = -1;
        if (TextPage.STATE_READY == page.state) {
            TextParagraphCursor startCursor = page.startCursor;
            int pageByteStart = startCursor.paragraph.startByteIndex;
            if (chapterList != null && chapterList.size() > 0) {

                for (int i = 0; i < chapterList.size(); i++) {
                    BookChapterEntity chapterEntity = chapterList.get(i);
                    if (pageByteStart >= chapterEntity.getSort()
                            && pageByteStart < (chapterEntity.getSort() + chapterEntity.getWords())
                            ) {
                        chapterIndex = i;
                        break;
                    }
                }
            }
        }
        return chapterIndex;
    }

    /**
     * Walks copies of the page's start and end cursors, so the widget's own cursors are not moved.
     * From the start, it appends each paragraph's text from the cursor's char index to the
     * paragraph end. It stops once more than 100 chars are gathered, so two paragraphs of 80 and
     * 60 chars give a 140-char digest.
     */
    @Override
    public String getDigestInCurrentPage(OnlineTextPageWidget onlineTextPageWidget) {
        StringBuilder digestBuilder = new StringBuilder();
        TextPage currentPage = onlineTextPageWidget.currentPage;
        try {
            if (currentPage.state == TextPage.STATE_READY) {
                TextParagraphCursor jumpStart = new TextParagraphCursor();
                jumpStart.moveToCursor(currentPage.startCursor);
                TextParagraphCursor jumpEnd = new TextParagraphCursor();
                jumpEnd.moveToCursor(currentPage.endCursor);

                int totalLength = 0;

                while (jumpStart.lt(jumpEnd)) {
                    TextParagraph jumpParagraph = jumpStart.paragraph;
                    int start = jumpStart.charIndex;
                    int end = jumpStart.paragraph.length();
                    if (start < end) {
                        // paragraph.data is read as a char array here: length is end - start
                        // chars, beginning at the cursor's char index.
                        String jumpContent = new String(jumpParagraph.data, start, end - start);
                        digestBuilder.append(jumpContent);
                        totalLength += jumpContent.length();
                        if (totalLength > 100) {
                            break;
                        }
                    }
                    // The loop ends when there is no further paragraph, and also when the end
                    // cursor is reached. If a later step throws, text appended before it is kept
                    // and returned.
                    TextParagraphCursor mnextParagraph = jumpStart.nextParagraph();
                    if (null != mnextParagraph && !mnextParagraph.isNull()) {
                        jumpStart.moveToCursor(mnextParagraph);
                    } else {
                        break;
                    }
                }

            }
        } catch (Exception e) {
            LogUtils.x(e);
        }

        return digestBuilder.toString();
    }

    /**
     * Runs the same lookup as getCurrentChapterInPage and returns the same chapter for the same
     * arguments.
     */
    @Override
    public BookChapterEntity getChapterSelected(boolean isNative, OnlineTextPageWidget onlineTextPageWidget, BookCatalog bookCatalog, BookProvider mBookProvider) {
        BookChapterEntity chapterEntity = null;
        if (!isNative) {//给在线书籍加的，找到当前页面属于哪个章节
            List<BookChapterEntity> chapterEntityList = null;
            if (mBookProvider != null && mBookProvider instanceof OfflineBookBaseProvider) {
                OfflineBookBaseProvider bookProvider = (OfflineBookBaseProvider) mBookProvider;
                chapterEntityList = bookProvider.offlineBook.getChapterList();
            }
            if (chapterEntityList != null && chapterEntityList.size() > 0) {
                int chapterIndex = findPositionInChapterList(onlineTextPageWidget.currentPage, chapterEntityList);
                if (chapterIndex != -1) {
                    chapterEntity = chapterEntityList.get(chapterIndex);
                }
            }
        } else {
            if (bookCatalog != null && bookCatalog.getChapterList().size() > 0) {
                int chapterIndex = findNativeBookPositionInChapterList(onlineTextPageWidget.currentPage, bookCatalog.getChapterList());
                if (chapterIndex != -1) {
                    chapterEntity = bookCatalog.getChapterList().get(chapterIndex);
                }
            }
        }
        return chapterEntity;
    }

    /**
     * Uses only chapter start offsets, so chapter i covers [sort(i), sort(i+1)) and the last
     * chapter runs to the end of the book. For example, with starts 0, 1000 and 2500, byte 1800
     * gives 1 and byte 3000 gives 2. A page before the first chapter gives 0. It returns -1 when
     * the page is not ready, the list is empty, or there is no start cursor. The list is assumed
     * sorted by sort.
     */
    @Override
    public int findChapterIndexForNativeBook(OnlineTextPageWidget onlineTextPageWidget, List<BookChapterEntity> chapterList) {
        int index = -1;
        if (onlineTextPageWidget.currentPage.state != TextPage.STATE_READY) {
            return index; //页面还没实例化出来，找不到章节
        }
        if (chapterList != null && chapterList.size() > 0) {
            TextParagraphCursor startCursor = onlineTextPageWidget.currentPage.startCursor;
            int pageByteStart = -1;
            if (startCursor != null && !startCursor.isNull()) {
                pageByteStart = startCursor.paragraph.startByteIndex;
            }
            if (-1 == pageByteStart) {
                return index;
            }
            //页面位于第一章之前
            if (pageByteStart < chapterList.get(0).getSort()) {
                return 0;
            }
            int countIndex = 0;
            // When no pair holds the page, the loop stops at size-1, which is how pages after the
            // last start land on the final chapter.
            while (countIndex < chapterList.size() - 1) {
                BookChapterEntity chapterEntity1 = chapterList.get(countIndex);
                BookChapterEntity chapterEntity2 = chapterList.get(countIndex + 1);
                if (pageByteStart >= chapterEntity1.getSort() &&
                        pageByteStart < chapterEntity2.getSort()) {
                    break;
                } else {
                    countIndex++;
                }
            }
            index = countIndex;
            LogUtils.i("findChapterIndexForNativeBook index: " + index);
        }
        return index;
    }

    /**
     * Maps a 0..1 fraction to index (int)((n-1)*progress), clamped to the list. For example, with
     * 11 chapters, 0.55 gives 5.5, truncated to 5. Values above 1 pick the last chapter and
     * negative values pick the first. The result is null when no chapter list is available.
     */
    @Override
    public BookChapterEntity getChapterInfoByProcess(float progress, boolean isNative, BookCatalog bookCatalog, BookProvider mBookProvider) {
        List<BookChapterEntity> chapterList = null;
        if (!isNative) {
            if (mBookProvider != null && mBookProvider instanceof OfflineBookBaseProvider) {
                OfflineBookBaseProvider bookProvider = (OfflineBookBaseProvider) mBookProvider;
                chapterList = bookProvider.offlineBook.getChapterList();
            }
        } else {
            if (bookCatalog != null && bookCatalog.getChapterList().size() > 0) {
                chapterList = bookCatalog.getChapterList();
            }
        }
        BookChapterEntity chapterEntity = null;
        if (chapterList != null && chapterList.size() > 0) {
            int position = (int) ((chapterList.size() - 1) * progress);
            int safePos = Math.max(position, 0);
            safePos = Math.min(safePos, chapterList.size() - 1);
            int index = safePos;
            chapterEntity = chapterList.get(index);
        }
        return chapterEntity;
    }

    /**
     * Reports progress as chapter index / (n-1), the inverse of getChapterInfoByProcess: with 11
     * chapters, index 5 gives 0.5. A native index of -1 is clamped to 0. A native book without a
     * catalog falls back to byte-based calculateProgress.
     */
    @Override
    public float calculateProgressInChapterSide(boolean isNative, BookCatalog bookCatalog, BookProvider mBookProvider, OnlineTextPageWidget onlineTextPageWidget) {
        float progress = 0.0f;
        if (!isNative) {
            List<BookChapterEntity> chapterList = null;
            if (mBookProvider != null && mBookProvider instanceof OfflineBookBaseProvider) {
                OfflineBookBaseProvider bookProvider = (OfflineBookBaseProvider) mBookProvider;
                chapterList = bookProvider.offlineBook.getChapterList();
            }
            if (chapterList != null && chapterList.size() > 0) {
                int chapterIndex = findPositionInChapterList(onlineTextPageWidget.currentPage, chapterList);
                int safeIndex = Math.max(chapterIndex, 0);
                safeIndex = Math.min(safeIndex, chapterList.size() - 1);
                progress = ((float) safeIndex / (float) (chapterList.size() - 1));
            }
        } else {
            List<BookChapterEntity> chapterList = null;
            if (bookCatalog != null && bookCatalog.getChapterList().size() > 0) {
                chapterList = bookCatalog.getChapterList();
            }
            if (chapterList != null && chapterList.size() > 0) {
                int chapterIndex = findNativeBookPositionInChapterList(onlineTextPageWidget.currentPage, chapterList);
                int safeIndex = Math.max(chapterIndex, 0);
                safeIndex = Math.min(safeIndex, chapterList.size() - 1);
                progress = ((float) safeIndex / (float) (chapterList.size() - 1));
            } else {
                progress = calculateProgress(onlineTextPageWidget);
            }
        }
        progress = Math.max(progress, 0.0f);
        progress = Math.min(progress, 1.0f);
        return progress;
    }


    /**
     * Gives the page start's byte offset as a fraction of the model's byte range. For example, a
     * range of 0 to 20000 with a first paragraph at byte 5000 gives 0.25. The last page is forced
     * to 1 and the first page to 0. A page that is not ready or has an empty range gives 0, and an
     * exception returns the value reached so far.
     */
    public float calculateProgress(OnlineTextPageWidget onlineTextPageWidget) {
        float progress = 0.0f;
        try {
            if (onlineTextPageWidget.currentPage.state != TextPage.STATE_READY) {
                return 0.0f;
            }

            int len = onlineTextPageWidget.currentPage.model.endByteIndex - onlineTextPageWidget.currentPage.model.startByteIndex;
            if (len == 0) {
                return 0.0f;
            }

            //显示尾页
            if (onlineTextPageWidget.currentPage.endCursor.isLast()) {
                return 1.0f;
            }

            if (onlineTextPageWidget.currentPage.startCursor.isFirst()) {
                return 0.0f;
            }

            int byteIndex = onlineTextPageWidget.currentPage.startCursor.paragraph.startByteIndex;
            // Offsets are measured from the model's own start byte, so a model that does not begin
            // at 0 still runs from 0 to 1.
            byteIndex = byteIndex - onlineTextPageWidget.currentPage.model.startByteIndex;
            progress = ((float) byteIndex) / (float) len;
            progress = Math.max(progress, 0.0f);
            progress = Math.min(progress, 1.0f);
        } catch (Exception e) {
            LogUtils.x(e);
        }

        return progress;
    }

    /**
     * Clears the stored catalog content, the last chapter name and the chapter count (set to 0),
     * then writes value under key. Finally it drops "book_catalog" from Logic's local bundle, so
     * no cached copy of the old catalog remains there.
     */
    @Override
    public void updateBookShelfTable(ShelfBookEntity shelfBookEntity, String value, String key) {
        BookShelfTable table = BookShelfTable.fromContext(context);
        table.updateCatalogContent(shelfBookEntity.getId(),
                shelfBookEntity.getServertag(), null, null, 0);
        table.updateTextValueByKey(
                shelfBookEntity.getId(),
                shelfBookEntity.getServertag(),
                key, value
        );
        Logic.with(context).getLocalBundle().remove("book_catalog");
    }

    /**
     * Gives the same chapter as the online branch of getCurrentChapterInPage. Since
     * findPositionInChapterList returns 0 on a miss, an unknown chapter id yields the first
     * chapter; the result is null only when the provider has no list.
     */
    @Override
    public BookChapterEntity findChapterPositionInPage(BookProvider mBookProvider, OnlineTextPageWidget onlineTextPageWidget) {
        BookChapterEntity chapterEntity = null;
        List<BookChapterEntity> chapterList = null;
        if (mBookProvider != null && mBookProvider instanceof OfflineBookBaseProvider) {
            OfflineBookBaseProvider bookProvider = (OfflineBookBaseProvider) mBookProvider;
            chapterList = bookProvider.offlineBook.getChapterList();
        }
        if (chapterList != null && chapterList.size() > 0) {
            int chapterIndex = findPositionInChapterList(onlineTextPageWidget.currentPage, chapterList);
            if (chapterIndex != -1) {
                chapterEntity = chapterList.get(chapterIndex);
            }
        }
        return chapterEntity;
    }

    /**
     * Returns the URL of the ChapterBook behind the current page. The result is null when the
     * provider is not an OfflineBookBaseProvider with a non-empty chapter list, or when the page
     * model has no ChapterBook.
     */
    @Override
    public String getBookSourceUrl(BookProvider mBookProvider, OnlineTextPageWidget onlineTextPageWidget) {
        String sourceUrl = null;
        List<BookChapterEntity> chapterList = null;
        if (mBookProvider != null && mBookProvider instanceof OfflineBookBaseProvider) {
            OfflineBookBaseProvider bookProvider = (OfflineBookBaseProvider) mBookProvider;
            chapterList = bookProvider.offlineBook.getChapterList();
        }
        if (chapterList != null && chapterList.size() > 0) {
            Book book = null;
            if (onlineTextPageWidget.currentPage.model != null) {
                book = onlineTextPageWidget.currentPage.model.book;
            }
            if (book != null && book instanceof ChapterBook) {
                sourceUrl = ((ChapterBook) book).getUrl();
            }
        }
        return sourceUrl;
    }

}
