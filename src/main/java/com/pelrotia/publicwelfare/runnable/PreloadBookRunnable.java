/*
 * Downloads the chapter texts of a shelf book that are not yet stored locally. guardRun opens the
 * book's ChapterTable and loadIntoTarget checks the network and loads the stored catalog JSON
 * through loadCatalog. It then picks chapters with empty local content according to typePreload
 * and the starting chapter id. loadChapterListOneByOne fetches each picked chapter through a
 * BookLoader and saves it, checking isStop between chapters. The chapter table is closed in a
 * finally block however the load ends.
 */
package com.pelrotia.publicwelfare.runnable;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.publicwelfare.bookloader.BookHelper;
import com.pelrotia.publicwelfare.bookloader.BookLoader;
import com.pelrotia.publicwelfare.bookloader.BookLoaderPlugin;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.readlibrary.reader.db.ChapterTable;
import com.pelrotia.readlibrary.utils.APUtil;

import java.util.ArrayList;
import java.util.List;

public class PreloadBookRunnable extends GuardRunnable {
    public static final String TYPE_PRELOAD_BOOK = "type_preload_book";

    public String bookId;
    public String servertag;
    public ShelfBookEntity shelfBook;

    public String chapterId;
    public int typePreload;

    public BookShelfTable bookshelfTable;
    public ChapterTable chapterTable;

    public BookCatalog catalog;
    public List<BookChapterEntity> chapterListNeedToDownload;


    /**
     * chapterId marks the first chapter for the partial modes and is not used when the whole book
     * is preloaded.
     */
    public PreloadBookRunnable(Context context, ShelfBookEntity shelfBook, String chapterId, int typePreload) {
        super(context);
        this.shelfBook = shelfBook;
        this.bookId = shelfBook.getId();
        this.servertag = shelfBook.getServertag();

        this.chapterId = chapterId;
        this.typePreload = typePreload;
    }


    @Override
    public void guardRun() {
        bookshelfTable = BookShelfTable.fromContext(context);
        // The table is chosen by the book's download directory and a file name built from the book
        // id and server tag.
        chapterTable = ChapterTable.from(context,
                BookHelper.getBookDownloadDir(context),
                BookHelper.getBookDownloadName(shelfBook.getId(), shelfBook.getServertag()));

        // The finally block closes the table even when loading throws; the exception then reaches
        // GuardRunnable.run, which logs it.
        try {
            loadIntoTarget();
        } finally {
            chapterTable.close();
        }
    }

    private void loadIntoTarget() {
        // With no network nothing is fetched, and the table is only opened and closed.
        if (!APUtil.isNetConnected(context))
            return;

        int loadCatalogResult = loadCatalog();
        if (loadCatalogResult != 0)
            return;

        // A stop requested while the catalog loaded ends the task before any chapter is checked.
        if (this.isStop())
            return;

        chapterListNeedToDownload = new ArrayList<BookChapterEntity>();
        List<BookChapterEntity> list = catalog.getChapterList();

        // 1021: whole book, 1019: at most 50 chapters from the given one, 1020: all chapters from the given one
        if (1021 == typePreload) {
            int i = 0;
            for (; i < list.size(); i++) {
                BookChapterEntity chapter = list.get(i);
                boolean isNeedToDownload = chapterTable.isContentEmpty(
                        chapter.getId()+ "", ReadMiscUtil.getChapterMixId(chapter.getName(), chapter.getId() + ""));

                if (isNeedToDownload)
                    chapterListNeedToDownload.add(chapter);
            }
        } else {
            // When the chapter id is empty or not in the catalog the result is -1, so no chapters
            // are queued and loadChapterList runs over an empty list. Any typePreload other than
            // the three listed values also queues nothing.
            int startPosition = getLastReadedPosition(chapterId, list);

            if (startPosition != -1) {

                if (1019 == typePreload) {
                    int i = startPosition;
                    int max = 0;

                    for (; i < list.size(); i++) {
                        // max counts chapters looked at, not chapters queued. With startPosition
                        // 10 and 100 chapters, indexes 10 to 59 are checked and the loop breaks
                        // when max reaches 50.
                        if (max++ < 50) {
                            BookChapterEntity chapter = list.get(i);
                            boolean isNeedToDownload = chapterTable.isContentEmpty(
                                    chapter.getId()+ "", ReadMiscUtil.getChapterMixId(chapter.getName(), chapter.getId() + ""));

                            if (isNeedToDownload)
                                chapterListNeedToDownload.add(chapter);
                        } else {
                            break;
                        }
                    }
                } else if (1020 == typePreload) {
                    int i = startPosition;
                    for (; i < list.size(); i++) {
                        BookChapterEntity chapter = list.get(i);
                        boolean isNeedToDownload = chapterTable.isContentEmpty(
                                chapter.getId()+ "", ReadMiscUtil.getChapterMixId(chapter.getName(), chapter.getId() + ""));

                        if (isNeedToDownload)
                            chapterListNeedToDownload.add(chapter);
                    }
                }
            }
        }

        loadChapterList();
    }

    private int loadCatalog() {
        // Returns 1 when the book is not on the shelf or the stored JSON is missing, unparseable
        // or has no chapters, and 0 only when the catalog field holds a non-empty chapter list.
        boolean isBookShelfItem = bookshelfTable.existBook(bookId, servertag);
        if (!isBookShelfItem) {
            return 1;
        }

        catalog = null;
        String jsonContent = bookshelfTable.queryCatalogContent(bookId, servertag);
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                Gson gson = new Gson();
                // This local shadows the field, which is assigned only after the chapter list
                // passes the check.
                BookCatalog catalog = gson.fromJson(jsonContent, BookCatalog.class);
                if (catalog != null && catalog.getChapterList() != null && catalog.getChapterList().size() > 0) {
                    this.catalog = catalog;
                }
            } catch (Exception e) {
                // ignore
            }
        }

        if (catalog == null) {
            return 1;
        }

        return 0;
    }

    /**
     * Matches by comparing chapterId with each chapter id converted to a string, and returns the
     * first matching index.
     */
    private int getLastReadedPosition(String chapterId, List<BookChapterEntity> chapterList) {
        if (TextUtils.isEmpty(chapterId)) {
            return -1;
        }

        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterId.equals(chapterList.get(i).getId() + ""))
                return i;
        }

        return -1;
    }

    private void loadChapterList() {
        loadChapterListOneByOne();
    }

    /**
     * A failed chapter ends the loop only when the network is gone; otherwise the next chapter is
     * tried. The stop flag is read after each chapter, so a stop takes effect once the current
     * download returns.
     */
    protected void loadChapterListOneByOne() {
        for (int i = 0; i < chapterListNeedToDownload.size(); i++) {
            BookChapterEntity chapter = chapterListNeedToDownload.get(i);
            int loadChapterResult = loadChapterOfForeignServer(chapter.getId() + "", chapter.getBookId() + "", chapter.getName());

            if (this.isStop())
                break;

            if (loadChapterResult != 0) {
                if (!APUtil.isNetConnected(context))
                    return;
            }
        }
    }

    /**
     * A new plugin and loader are obtained for every chapter. The result is 0 only when the loader
     * returns content, and -1 when no loader exists or no content comes back.
     */
    private int loadChapterOfForeignServer(String chapterId, String sourceId, String title) {
        BookLoaderPlugin bookLoaderPlugin = new BookLoaderPlugin(context);
        BookLoader bookLoader = bookLoaderPlugin.getBookLoader(shelfBook);

        String chapterContent = null;
        if (bookLoader != null) {
            chapterContent = bookLoader.getChapterContent(chapterId, sourceId, null);
        }
        // Content is stored under the chapter id and the mixed id built from the title, the same
        // pair isContentEmpty checks, so a saved chapter is skipped on the next preload.
        if (chapterContent != null) {
            chapterTable.insertOrUpdate(chapterId + "", ReadMiscUtil.getChapterMixId(title, chapterId), chapterContent);
            return 0;
        }
        return -1;
    }

    @Override
    public String getType() {
        return TYPE_PRELOAD_BOOK;
    }
}
