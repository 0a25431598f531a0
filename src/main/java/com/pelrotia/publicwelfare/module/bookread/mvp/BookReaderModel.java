/*
 * Declares the data side of the book reader screen: bookmarks, bookshelf entries and their sync,
 * saved reading state, wallpapers and reading time. It also declares lookups that map the page
 * shown in an OnlineTextPageWidget to a chapter, a progress value, a digest or a bookmark. Several
 * lookups take an isNative flag alongside a BookCatalog and a BookProvider, and the bookshelf and
 * bookmark-list calls take a type string with a ShopBookEntity.
 */
package com.pelrotia.publicwelfare.module.bookread.mvp;

import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.entity.Bookmark;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.entity.UserReaderEntity;
import com.pelrotia.publicwelfare.module.bookread.OnlineTextPageWidget;
import com.pelrotia.publicwelfare.module.bookread.WallpaperReader;
import com.pelrotia.readlibrary.reader.book.BookProvider;
import com.pelrotia.readlibrary.reader.text.model.TextPage;
import com.pelrotia.readlibrary.reader.text.model.TextPosition;

import java.util.List;

public interface BookReaderModel {

    /**
     * The TextPosition and digest can come from getCurrentPositionInPage and
     * getDigestInCurrentPage, which return these types for the page the widget shows.
     */
    void insertBookmark(ShelfBookEntity book,
                        BookChapterEntity current,
                        TextPosition textPosition,
                        String digest);

    void insertIntoBookShelf(String type,
                             ShopBookEntity shopBook,
                             OnlineTextPageWidget pageWidget,
                             BookProvider bookProvider);

    /**
     * Bookmarks are removed by an int id, not by the Bookmark object the lookups return.
     */
    void deleteBookmark(int bkId);

    void requestGiveRead(UserReaderEntity userReadInfo);

    /**
     * Overloaded for both a shelf entry and a shop entry, so callers need not convert one into the
     * other first.
     */
    void uploadBookcase(ShelfBookEntity book);

    void uploadBookcase(ShopBookEntity book);

    /**
     * syncBookShelfUpdate takes the title before the id, the reverse of syncBookShelf.
     */
    void syncBookShelfUpdate(ShelfBookEntity book,
                             String title,
                             String titleId);

    void syncBookShelf(ShelfBookEntity book,
                       String chapterId,
                       String chapterName);

    /**
     * Value comes before key here, the reverse of the usual key-value order; since both are
     * String, swapping them still compiles.
     */
    void updateBookShelfTable(ShelfBookEntity book,
                              String value,
                              String key);

    void getAppADConfig();

    /**
     * withUpload and isNative are adjacent boolean parameters, so a swapped pair also compiles;
     * check the order at each call.
     */
    void saveReadState(boolean withUpload,
                       String type,
                       boolean isNative,
                       ShelfBookEntity book,
                       OnlineTextPageWidget pageWidget,
                       BookProvider bookProvider);

    List<WallpaperReader> fillWallpaper();

    String getReadTime(UserEntity user);

    TextPosition getCurrentPositionInPage(OnlineTextPageWidget pageWidget);

    /**
     * These lookups take the isNative flag with both a catalog and a provider. Keep the flag
     * consistent with the book the widget shows.
     */
    Bookmark getBookmarkInCurrentPage(boolean isNative,
                                      OnlineTextPageWidget pageWidget,
                                      BookCatalog catalog,
                                      List<Bookmark> bookMarks,
                                      BookProvider bookProvider);

    BookChapterEntity getCurrentChapterInPage(boolean isNative,
                                              OnlineTextPageWidget pageWidget,
                                              BookCatalog catalog,
                                              BookProvider bookProvider);

    BookChapterEntity getChapterSelected(boolean isNative,
                                         OnlineTextPageWidget pageWidget,
                                         BookCatalog catalog,
                                         BookProvider bookProvider);

    /**
     * Takes the same float progress type that the presenter's progress methods receive, and
     * returns a chapter for it.
     */
    BookChapterEntity getChapterInfoByProcess(float progress,
                                              boolean isNative,
                                              BookCatalog catalog,
                                              BookProvider bookProvider);

    int findChapterIndexForNativeBook(OnlineTextPageWidget pageWidget,
                                      List<BookChapterEntity> chapters);

    float calculateProgressInChapterSide(boolean isNative,
                                         BookCatalog catalog,
                                         BookProvider bookProvider,
                                         OnlineTextPageWidget pageWidget);

    String getDigestInCurrentPage(OnlineTextPageWidget pageWidget);

    String getBookSourceUrl(BookProvider bookProvider, OnlineTextPageWidget pageWidget);

    /**
     * These two variants each return an int position in the chapter list for a TextPage; neither
     * takes the isNative flag, so the caller must pick the native-book variant itself.
     */
    int findPositionInChapterList(TextPage page, List<BookChapterEntity> chapters);

    int findNativeBookPositionInChapterList(TextPage page, List<BookChapterEntity> chapters);

    BookChapterEntity findChapterPositionInPage(BookProvider bookProvider, OnlineTextPageWidget pageWidget);

    boolean shouldPromptInsertIntoBookShelfDialog(String type, ShopBookEntity shopBook);

    List<Bookmark> initBookmarkList(String type,
                                    ShelfBookEntity book,
                                    ShopBookEntity shopBook);
}
