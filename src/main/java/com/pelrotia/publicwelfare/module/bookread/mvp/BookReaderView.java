/*
 * Declares what the reader screen must show or start for the presenter: catalog, detail and
 * source-switching screens, dialogs, the chapter progress window, wallpaper list updates, night
 * mode and finishing. Every method returns void and receives values already worked out.
 */
package com.pelrotia.publicwelfare.module.bookread.mvp;

import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.publicwelfare.module.bookread.WallpaperReader;

import java.util.List;

public interface BookReaderView {
    /**
     * A second overload takes a ShopBookEntity with the same chapter and request code.
     */
    void startBookCatalogActivity(ShelfBookEntity book,
                                  BookChapterEntity selectedChapter,
                                  int requestCode);

    /**
     * doMenuHuanYuanClick takes the same four parameters in the same order.
     */
    void startBookDetailActivity(String from,
                                 boolean isNative,
                                 ShelfBookEntity book,
                                 ShopBookEntity shopBook);

    void startBookCatalogActivity(ShopBookEntity shopBook,
                                  BookChapterEntity selectedChapter,
                                  int requestCode);

    void textPageViewRepaint();

    void showDeleteWallpaperDialog(final int position);

    void showColorPickerDialog();

    void takePhotoFromAlbum();

    void refreshWallpaperAdapter(List<WallpaperReader> wallpaper);

    void setImageViewHasBookmarkState(int visibility, String msg);

    void setNightMode(boolean isNightMode);

    void dismissChapterProgressWindow();

    void showChapterProgressWindow();

    /**
     * Takes an int, while the presenter's progress methods take a float percentage.
     */
    void jumpToProgress(int currentProgress);

    void showDeclareDialog(String url, String serverTag);

    void showInsertIntoBookShelfDialog();

    void updateChapterView(String chapterName,String chapterProgress);

    /**
     * Overload of refreshWallpaperAdapter that also takes a position in the list.
     */
    void refreshWallpaperAdapter(int position, List<WallpaperReader> wallpaper);

    void doMenuHuanYuanClick(String from,
                             boolean isNative,
                             ShelfBookEntity book,
                             ShopBookEntity shopBook);

    /**
     * Named after presenter handlers onActivityResultForCodeTakePhoto and handleItemClick; both
     * carry the wallpaper list.
     */
    void forResultForCodeTakePhotoToDo(List<WallpaperReader> wallpapers, String path);

    void handleItemClickToDo(int position, List<WallpaperReader> wallpapers);

    void hideMenuSet();

    void doFinish();

    void stopSpeaking();

    void setWallpaperAutoMatch(WallpaperReader wallpaperReader);

    void setWallpaperFromDoubleColor();
}
