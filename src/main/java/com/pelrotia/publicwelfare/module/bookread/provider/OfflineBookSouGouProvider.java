/*
 * Loads an offline book's chapters through a BookLoader: the catalog and each chapter are fetched
 * on new worker threads, and results come back through one Handler as message 0 for the catalog
 * and 1 for a chapter. Catalog responses set the OfflineBook chapter list and open a chapter in
 * the TextPageWidget. Chapter responses store text in a ChapterTable and hand the book to the
 * widget. After a chapter is opened from stored text, or after a chapter download is handled, the
 * following chapter is preloaded into the table in the background. Catalog state is shared through
 * offlineBook, chapterIdSelected and needToReloadChapter, and after stop() or close() all posted
 * results are dropped.
 */
package com.pelrotia.publicwelfare.module.bookread.provider;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.publicwelfare.bookloader.BookHelper;
import com.pelrotia.publicwelfare.bookloader.BookLoader;
import com.pelrotia.publicwelfare.bookloader.BookLoaderPlugin;
import com.pelrotia.publicwelfare.module.bookread.book.ChapterBook;
import com.pelrotia.publicwelfare.module.bookread.book.MixBook;
import com.pelrotia.publicwelfare.module.bookread.book.OfflineBook;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.readlibrary.reader.book.Book;
import com.pelrotia.readlibrary.reader.db.ChapterTable;
import com.pelrotia.readlibrary.reader.text.model.TextModel;
import com.pelrotia.readlibrary.reader.text.model.TextPosition;
import com.pelrotia.readlibrary.reader.view.ITextPageWidget;
import com.pelrotia.readlibrary.reader.view.TextPageWidget;
import com.pelrotia.readlibrary.utils.APUtil;

import java.util.List;

/**
 * 离线书
 * <p/>
 * 搜狗
 */
public class OfflineBookSouGouProvider extends OfflineBookBaseProvider {
    /**
     * Activity passed to every BookLoaderPlugin, table lookup and toast.
     */
    private Activity context;
    private TextPageWidget pageWidget;

    /**
     * text 内容的
     **/
    private ChapterTable chapterTable;
    /**
     * Set by stop(); while true the handler discards every posted catalog and chapter result.
     */
    private boolean isStop;
    /**
     * Set by refreshChapter so the next catalog response downloads the selected chapter again even
     * if its text is already stored; cleared once used.
     */
    private boolean needToReloadChapter;
    /**需要加载的章节id**/
    public String chapterIdSelected;
    /**书籍数据**/
    public ShelfBookEntity shelfBook;

    public OfflineBookSouGouProvider(Activity context, OfflineBook offlineBook, ShelfBookEntity shelfBook, TextPageWidget pageWidget) {
        super(offlineBook);
        this.context = context;
        this.shelfBook = shelfBook;
        this.pageWidget = pageWidget;
        // The chapter table is opened in the download directory under a name built from the book
        // id and servertag, so each book gets its own store.
        this.chapterTable = ChapterTable.from(context, BookHelper.getBookDownloadDir(context), BookHelper.getBookDownloadName(offlineBook.getBookId(), offlineBook.getServertag()));
        this.isStop = false;
    }

    /**解析缓存的目录内容
     * @param catalogContent
     * */
    public void buildCatalogInfo(String catalogContent) {
        // The old list is cleared first, so empty or unparsable content leaves an existing list
        // empty rather than stale.
        if (offlineBook.getChapterList() != null) {
            offlineBook.getChapterList().clear();
        }
        if (TextUtils.isEmpty(catalogContent)) {
            /**没有缓存目录内容**/
            return;
        }
        try {
            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Gson gson = new Gson();
            BookCatalog tmp = gson.fromJson(catalogContent, BookCatalog.class);
            // Only a non-empty parsed list replaces the chapters; parse errors are swallowed and
            // leave the cleared list.
            if (tmp != null && tmp.getChapterList() != null && tmp.getChapterList().size() > 0) {
                /**目录内容**/
                offlineBook.setChapterList(tmp.getChapterList());
            }
        } catch (Exception e) {

        }
    }

    /**
     * 设置阅读的章节
     *
     * @param chapterId
     */
    public void setChapterIdSelected(String chapterId) {
        // Read by handleResponseCatalog to pick which chapter to open once the catalog arrives.
        this.chapterIdSelected = chapterId;
    }

    @Override
    public boolean hasNext(ITextPageWidget pageWidget, Book book, boolean forward) {
        // The current chapter is found by comparing each chapter id as a string with the book's
        // chapter id; with ids [10, 11, 12] and current "12", forward gives 2 < 2, false, and
        // backward gives true.
        List<BookChapterEntity> chapters = offlineBook.getChapterList();
        if (chapters == null || book == null) {
            return false;
        }
        // Any book passed in is assumed to be a ChapterBook.
        ChapterBook tBook = (ChapterBook) book;
        for (int i = 0; i < chapters.size(); i++) {
            if (("" + chapters.get(i).getId()).equals(tBook.getChapterId())) {
                if (forward) {
                    return i < (chapters.size() - 1);
                } else {
                    return i > 0;
                }
            }
        }
        // A chapter missing from the list has no neighbour.
        return false;
    }

    @Override
    public Book nextBook(ITextPageWidget pageWidget, Book book, boolean forward) {
        // Uses the same string-id lookup as hasNext, then takes the chapter after or before the
        // current one.
        List<BookChapterEntity> chapters = offlineBook.getChapterList();
        if (chapters == null) {
            return null;
        }
        ChapterBook tBook = (ChapterBook) book;
        for (int i = 0; i < chapters.size(); i++) {
            if (("" + chapters.get(i).getId()).equals(tBook.getChapterId())) {
                BookChapterEntity chapter = null;
                if (forward) {
                    if (i < chapters.size() - 1) {
                        chapter = chapters.get(i + 1);
                    }
                } else {
                    if (i > 0) {
                        chapter = chapters.get(i - 1);
                    }
                }
                if (chapter == null) {
                    break;
                }
                // A state other than 2 marks the new book as loading and starts an async download
                // whose result arrives as handler message 1; otherwise only the following chapter
                // is preloaded.
                tBook = offlineBook.createChapterBook(context, chapter);
                if (tBook.state != 2) {
                    tBook.state = MixBook.STATE_OTHER_LOADING;
                    downloadChapter(tBook, forward);
                } else {
                    preloadNextChapter(tBook.getChapterId());
                }
                return tBook;
            }
        }
        // Reached at either end of the list or when the current chapter is not listed.
        return null;
    }

    /***加载在线书目录***/
    public void downloadCatalog() {
        // A placeholder chapter with id 0 and the book title opens at once in the loading state,
        // so the reader shows something while the catalog is fetched.
        BookChapterEntity chapter = new BookChapterEntity();
        chapter.setId(0L);
        chapter.setName(offlineBook.getBookTitle());
        ChapterBook book = offlineBook.createChapterBook(context, chapter);
        book.state = MixBook.STATE_OTHER_LOADING;
        pageWidget.openBook(book, null);

        // The worker saves a fetched catalog as JSON in the shelf table with the last chapter's
        // name and the chapter count, then recounts remaining chapters from the stored last-read
        // chapter id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<BookChapterEntity> dirList = null;
                try {
                    BookLoaderPlugin bookLoaderPlugin = new BookLoaderPlugin(context);
                    BookLoader bookLoader = bookLoaderPlugin.getBookLoader(shelfBook);
                    if (bookLoader != null) {
                        dirList = bookLoader.getDirList();
                    }
                    if (dirList != null && dirList.size() > 0) {
                        BookCatalog catalog = new BookCatalog();
                        catalog.setBookId(shelfBook.getId());
                        catalog.setChapterList(dirList);
                        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        Gson gson = new Gson();
                        String content = gson.toJson(catalog);
                        BookShelfTable shelfTable = BookShelfTable.fromContext(context);
                        shelfTable.updateCatalogContent(shelfBook.getId(),
                                shelfBook.getServertag(), content, dirList.get(dirList.size() - 1).getName(), dirList.size());
                        shelfTable.updateChapterCountRemainByCatalog(shelfBook.getId(), shelfBook.getServertag(), shelfTable.queryTextValueByKey(shelfBook.getId(), shelfBook.getServertag(),
                                "lastposition_chapter_id"), catalog);
                    }
                } catch (Exception e) {
                }
                // Posted even when the fetch failed or threw, so the handler always gets a
                // response and can replace the loading placeholder.
                handler.obtainMessage(0, dirList).sendToTarget();
            }
        }).start();
    }

    public void handleResponseCatalog(List<BookChapterEntity> chapters) {
        if (chapters != null && chapters.size() > 0) {
            offlineBook.setChapterList(chapters);
            BookChapterEntity selectChapterEntity = null;
            // Index 0 is the fallback: with no selected id, or one not in the catalog, the first
            // chapter opens.
            int chapterSelect = 0;
            if (!TextUtils.isEmpty(chapterIdSelected)) {
                for (int i = 0; i < chapters.size(); i++) {
                    if (chapterIdSelected.equals("" + chapters.get(i).getId())) {
                        chapterSelect = i;
                        break;
                    }
                }
            }
            selectChapterEntity = chapters.get(chapterSelect);
            ChapterBook book = offlineBook.createChapterBook(context, selectChapterEntity);
            // The refresh path drops the text and forces a download regardless of the book's
            // state.
            if (needToReloadChapter) {
                needToReloadChapter = false;
                book.setText(null);
                book.state = MixBook.STATE_OTHER_LOADING;
                downloadChapter(book, true);
            } else {
                if (book.state != 2) {
                    book.state = MixBook.STATE_OTHER_LOADING;
                    downloadChapter(book, true);
                } else {
                    preloadNextChapter(book.getChapterId());
                }
            }
            pageWidget.openBook(book, null);
            return;
        }
        // A null or empty catalog opens a title-only placeholder with state 1 and shows a toast.
        BookChapterEntity chapter = new BookChapterEntity();
        chapter.setId(0L);
        chapter.setName(offlineBook.getBookTitle());
        ChapterBook book = offlineBook.createChapterBook(context, chapter);
        book.state = 1;
        pageWidget.openBook(book, null);
        APUtil.toast(context, "获取在线目录失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void loadChapter(String chapterId, TextPosition position) {
        BookChapterEntity chapter = null;
        if (!TextUtils.isEmpty(chapterId) && offlineBook != null
                && offlineBook.getChapterList() != null && offlineBook.getChapterList().size() > 0) {
            List<BookChapterEntity> chapters = offlineBook.getChapterList();
            for (int i = 0; i < chapters.size(); i++) {
                if (chapterId.equals("" + chapters.get(i).getId())) {
                    chapter = chapters.get(i);
                    break;
                }
            }
        }
        // 不在目录中的章节id 视为未指定
        if (chapter == null) {
            chapterId = null;
        }
        // An unknown id falls back to the first chapter: with ids [5, 6, 7], "99" becomes "5";
        // with an empty list nothing opens.
        if (TextUtils.isEmpty(chapterId) && offlineBook.getChapterList() != null && offlineBook.getChapterList().size() > 0) {
            chapterId = "" + offlineBook.getChapterList().get(0).getId();
        }
        if (TextUtils.isEmpty(chapterId)) {
            return;
        }
        ChapterBook book = offlineBook.createChapterBook(context, chapterId);
        if (book == null) {
            return;
        }
        // Unlike nextBook, the state is not set to loading before the download starts.
        if (book.state != 2) {
            downloadChapter(book, true);
        } else {
            preloadNextChapter(book.getChapterId());
        }
        // The book opens at the given position right away; a pending download later reaches the
        // widget through handleResponse.
        pageWidget.openBook(book, position);
    }

    @Override
    public void refreshChapter() {
        // The chapter on the current page is remembered so the same chapter reopens after the
        // catalog reloads; with no chapter list the previous selection is kept.
        if (offlineBook.getChapterList() != null && offlineBook.getChapterList().size() > 0) {
            TextModel model = pageWidget.currentPage.model;
            chapterIdSelected = ((ChapterBook) model.book).getChapterId();
        }
        needToReloadChapter = true;
        downloadCatalog();
    }

    /**
     * 获取章节内容
     *
     * @param book
     * @param forward
     */
    public void downloadChapter(final ChapterBook book, final boolean forward) {
        // Any exception leaves content null, which the handler treats as a failed chapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = null;
                try {
                    BookLoaderPlugin bookLoaderPlugin = new BookLoaderPlugin(context);
                    BookLoader bookLoader = bookLoaderPlugin.getBookLoader(shelfBook);
                    if (bookLoader != null)
                        content = bookLoader.getChapterContent(book.getChapterId(), book.getUrl(), null);
                } catch (Exception e) {

                }
                DownloadChapterPkg pkg = new DownloadChapterPkg();
                pkg.book = book;
                pkg.content = content;
                pkg.forward = forward;
                handler.obtainMessage(1, pkg).sendToTarget();
            }
        }).start();
    }

    public void handleResponseChapter(ChapterBook book, String content,
                                      boolean forward) {

        // Text is stored under both the chapter id and the mix id before being set on the book, so
        // a later open can use the stored copy.
        if (content != null) {
            chapterTable.insertOrUpdate(book.getChapterId(), book.getChapterMixId(), content);
            book.setText(content);
        } else {
            book.state = MixBook.STATE_OTHER_FAILED;
        }
        // The widget is notified on success and failure alike; a toast follows if the state is
        // still not 2.
        pageWidget.handleResponse(0, book, forward);
        if (book.state != 2) {
            APUtil.toast(context, "获取章节失败", Toast.LENGTH_SHORT);
        }
        if (book != null) {
            preloadNextChapter(book.getChapterId());
        }
    }

    private void preloadNextChapter(String chapterId) {
        final BookChapterEntity nextChapterFinal;
        BookChapterEntity nextChapter = null;
        if (!TextUtils.isEmpty(chapterId) && offlineBook != null
                && offlineBook.getChapterList() != null && offlineBook.getChapterList().size() > 0) {
            List<BookChapterEntity> chapters = offlineBook.getChapterList();
            // The loop stops before the last index, so the last chapter has no successor: with ids
            // [1, 2, 3], "2" gives 3 and "3" gives nothing.
            for (int i = 0; i < chapters.size() - 1; i++) {
                if (chapterId.equals("" + chapters.get(i).getId())) {
                    nextChapter = chapters.get(i + 1);
                    break;
                }
            }
        }
        nextChapterFinal = nextChapter;
        if (nextChapter == null) {
            return;
        }
        // The fetch runs only when the table reports this chapter's content empty; otherwise
        // nothing is preloaded.
        boolean exists = chapterTable.isContentEmpty("" + nextChapter.getId(),
                ReadMiscUtil.getChapterMixId(nextChapter.getName(), "" + nextChapter.getId()));
        if (!exists) {
            return;
        }
        // Preloaded text goes straight into the chapter table and is not posted to the handler, so
        // the reader is not notified.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content;
                try {
                    LogUtils.i("preload chapter: " + nextChapterFinal.getName() + " start");
                    BookLoaderPlugin bookLoaderPlugin = new BookLoaderPlugin(context);
                    BookLoader bookLoader = bookLoaderPlugin.getBookLoader(shelfBook);
                    if (bookLoader != null) {
                        content = bookLoader.getChapterContent("" + nextChapterFinal.getId(), "" + nextChapterFinal.getBookId(), null);
                        LogUtils.i("preload chapter: " + nextChapterFinal.getName() + " end");
                        if (content != null) {
                            LogUtils.i("preload chapter: " + nextChapterFinal.getName() + " succed");
                            chapterTable.insertOrUpdate(
                                    "" + nextChapterFinal.getId(),
                                    ReadMiscUtil.getChapterMixId(
                                            nextChapterFinal.getName(), "" + nextChapterFinal.getId()),
                                    content);
                        } else {
                            LogUtils.i("preload chapter: " + nextChapterFinal.getName() + " failed");
                        }
                    }
                } catch (Exception e) {

                }
            }
        }).start();

    }

    public void stop() {
        // Only sets the flag; running worker threads still finish, but the handler drops their
        // results.
        isStop = true;
    }

    @Override
    public void close() {
        // Stopping first makes the handler drop late results, so chapter responses do not reach
        // the table once it is closed and set to null.
        stop();
        if (chapterTable != null) {
            chapterTable.close();
            chapterTable = null;
        }
        offlineBook.close();
    }

    /**
     * A Handler made with the no-argument constructor binds to the Looper of the thread building
     * this provider, so worker results are handled on that thread; message codes other than 0 and
     * 1 are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isStop) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        handleResponseCatalog((List<BookChapterEntity>) msg.obj);
                    } else {
                        handleResponseCatalog(null);
                    }
                    break;
                case 1:
                    if (msg.obj != null) {
                        DownloadChapterPkg pkg = (DownloadChapterPkg) msg.obj;
                        handleResponseChapter(pkg.book, pkg.content,
                                pkg.forward);
                    } else {
                        handleResponseChapter(null, null, false);
                    }
                    break;
            }

        }
    };

    /**
     * Carries the book, its content and the direction from a worker thread to the handler as one
     * message object.
     */
    public static class DownloadChapterPkg {
        ChapterBook book;
        String content;
        boolean forward;
    }

}
