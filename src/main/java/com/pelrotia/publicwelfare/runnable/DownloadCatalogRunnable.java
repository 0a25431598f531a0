/*
 * Builds a book's chapter catalog from an external source and stores it on the bookshelf record.
 * The run goes from guardRun to loadCatalogOfForeignServer: a BookLoader is obtained for the shelf
 * book, its chapter list becomes a BookCatalog serialized to JSON, and the JSON, last chapter name
 * and chapter count are written through BookShelfTable. The read position and remaining-chapter
 * count are refreshed next, and a NotifyRunnable is queued on the shared TaskManager so listeners
 * learn the shelf changed.
 */
package com.pelrotia.publicwelfare.runnable;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.publicwelfare.bookloader.BookLoader;
import com.pelrotia.publicwelfare.bookloader.BookLoaderPlugin;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;

import java.util.List;

public class DownloadCatalogRunnable extends GuardRunnable {
    public static final String TYPE_DOWNLOAD_CATALOG = "type_download_catalog";

    public String bookId;
    public String servertag;
    public ShelfBookEntity shelfBook;

    /**
     * Leaves shelfBook null, so guardRun does nothing for a task built with this constructor; only
     * the id and server tag are kept.
     */
    public DownloadCatalogRunnable(Context context, String bookId, String servertag) {
        super(context);
        this.bookId = bookId;
        this.servertag = servertag;
        this.shelfBook = null;
    }

    public DownloadCatalogRunnable(Context context, ShelfBookEntity shelfBook) {
        super(context);
        this.shelfBook = shelfBook;
        this.bookId = shelfBook.getId();
        this.servertag = shelfBook.getServertag();
    }

    @Override
    public void guardRun() {
        // Only tasks built from a ShelfBookEntity reach the loader, because the loader is looked
        // up from the entity itself.
        if (shelfBook != null)
            loadCatalogOfForeignServer();
    }

    public void loadCatalogOfForeignServer() {
        BookLoaderPlugin bookLoaderPlugin = new BookLoaderPlugin(context);
        BookLoader bookLoader = bookLoaderPlugin.getBookLoader(shelfBook);

        List<BookChapterEntity> chapterList = null;
        if (bookLoader != null) {
            chapterList = bookLoader.getDirList();
        }
        // A missing loader or an empty chapter list skips every write and the notification, so a
        // stored catalog is never replaced by an empty one.
        if (chapterList != null && chapterList.size() > 0) {
            BookCatalog bookCatalog = new BookCatalog();
            bookCatalog.setBookId(shelfBook.getId());
            bookCatalog.setChapterList(chapterList);

            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.create();
            // The stored JSON is what PreloadBookRunnable later reads back with
            // queryCatalogContent and parses into a BookCatalog.
            String jsonContent = new Gson().toJson(bookCatalog);

            BookShelfTable bookShelfTable = BookShelfTable.fromContext(context);
            // With 120 chapters this passes the name of the chapter at index 119 and a count of
            // 120.
            bookShelfTable.updateCatalogContent(shelfBook.getId(), shelfBook.getServertag(),
                    jsonContent, chapterList.get(chapterList.size() - 1).getName(), chapterList.size());

            // Runs before the remaining-count update, so whatever position it writes is what the
            // "lastposition_chapter_id" query below reads.
            ReadMiscUtil.updateShelfBookLastReadPosition(context, shelfBook, null, bookCatalog.getChapterList());
            bookShelfTable.updateChapterCountRemainByCatalog(shelfBook.getId(), shelfBook.getServertag(),
                    bookShelfTable.queryTextValueByKey(shelfBook.getId(), shelfBook.getServertag(), "lastposition_chapter_id"),
                    bookCatalog);


            // The event name travels on the NotifyRunnable, and listeners see it when that task
            // reports finishing about half a second later.
            NotifyRunnable notifyRunnable = new NotifyRunnable(context, "event_reload_book_shelf");
            Logic.with(context).getTaskManager().put(notifyRunnable);
        }
    }

    @Override
    public String getType() {
        return TYPE_DOWNLOAD_CATALOG;
    }
}
