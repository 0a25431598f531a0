package com.pelrotia.publicwelfare.module.bookread.mvp;

import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.publicwelfare.module.bookread.WallpaperReader;

import java.util.List;

/**
 * Screen operations driven by the presenter.
 */
public interface BookReaderView {
    /**
     * Overloaded by book entity type; a null argument needs a cast to pick one.
     */
    void startBookCatalogActivity(ShelfBookEntity book,
                                  BookChapterEntity current,
                                  int currentBookmark);

    void startBookDetailActivity(String bookState,
                                 boolean bookShelfId,
                                 ShelfBookEntity book,
                                 ShopBookEntity shopBook);

    void startBookCatalogActivity(ShopBookEntity localBook,
                                  BookChapterEntity aChapter,
                                  int currentBookmark);

    void textPageViewRepaint();

    void showDeleteWallpaperDialog(final int position);

    void showColorPickerDialog();

    void takPhotoFromAlbum();

    void refreshWallpaperAdapter(List<WallpaperReader> wallpaper);

    void setImageViewHasBookmarkState(int start, String end);

    void setNightMode(boolean isNightMode);

    void dismissChapterProgressWindow();

    void showChapterProgressWindow();

    void jumpToProgress(int currentProgress);

    void showDeclareDialog(String declareType, String declareBody);

    void showInsertIntoBookShelfDialog();

    void updateChapterView(String chapterName,String chapterProgress);

    /**
     * Takes the position along with the list, unlike the list-only overload.
     */
    void refreshWallpaperAdapter(int position, List<WallpaperReader> wallpaper);

    void doMenuHuanYuanClick(String path,
                             boolean needInsertFlag,
                             ShelfBookEntity book,
                             ShopBookEntity shopBook);

    /**
     * Named after presenter handlers onActivityResultFroCodeTakePhoto and handleItemClick; both
     * carry the wallpaper list.
     */
    void forResultFroCodeTakePhotoToDo(List<WallpaperReader> wallpapers, String path);

    void handleItemClickToDo(int position, List<WallpaperReader> wallpapers);

    void hideMenuSet();

    void doFinish();

    void stopSpeaking();

    void setWallpaperAutoMatch(WallpaperReader aColorBean);

    void setWallpaperFromDoubleColor();
}
