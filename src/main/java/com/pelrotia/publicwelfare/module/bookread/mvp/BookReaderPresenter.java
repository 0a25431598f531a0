/*
 * Declares the reader screen's event handlers: menu clicks, chapter jumps, bookmark and bookshelf
 * dialogs, wallpaper choices, activity results and screen-brightness locks. Most handlers take the
 * OnlineTextPageWidget as a parameter, and initMyself receives the starting Intent together with
 * it.
 */
package com.pelrotia.publicwelfare.module.bookread.mvp;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrotia.publicwelfare.module.bookread.OnlineTextPageWidget;
import com.pelrotia.publicwelfare.module.bookread.WallpaperReader;
import com.pelrotia.publicwelfare.runnable.GuardRunnable;

import java.util.List;

public interface BookReaderPresenter {

    void textPageViewShowAdListener();

    void doOnTaskFinished(GuardRunnable runnable);

    /**
     * Both progress methods take a float percentage, while the view's jumpToProgress takes an int.
     */
    void updateChapterSeekPopupWindowByProgress(float percentage);

    void doOnDestroy();

    void doOnPageEvent(int lockMinutes);

    /**
     * position indexes the given wallpaper list.
     */
    void handleDeleteWallpaper(final int position, List<WallpaperReader> wallpaper);

    void setMenuItemVisibility(final ImageView menuInfo,
                               final ImageView menuRefresh,
                               final TextView menuCache,
                               final TextView menuHuanYuan);

    void doShowMenuBarBottom(final SeekBar seekBar, OnlineTextPageWidget pageWidget);

    void doShowDeclareDialog(OnlineTextPageWidget pageWidget);

    void handleAddBookmark(OnlineTextPageWidget pageWidget);

    void jumpChapterByProgress(float percentage, OnlineTextPageWidget pageWidget);

    void doRequestGiveRead();

    void menuCacheClick(int cacheCount, OnlineTextPageWidget pageWidget);

    void menuCatalogClick(OnlineTextPageWidget pageWidget);

    void menuInfoClick();

    void menuChapterNextClick(OnlineTextPageWidget pageWidget);

    void menuChapterPreviousClick(OnlineTextPageWidget pageWidget);

    void handleInsertIntoBookShelfDialog(OnlineTextPageWidget pageWidget);

    /**
     * One handler per activity request code.
     */
    void onActivityResultForCodeCatalog(Intent data, OnlineTextPageWidget pageWidget);

    void onActivityResultForCodeNewCatalog(int resultCode, Intent data, OnlineTextPageWidget pageWidget);

    /**
     * Receives the picked image as a Uri, with a ContentResolver to read it; the view's
     * forResultForCodeTakePhotoToDo takes a String path instead.
     */
    void onActivityResultForCodeTakePhoto(ContentResolver resolver, Uri uri, OnlineTextPageWidget pageWidget);

    void menuHuanYuanClick();

    void onActivityResultForCodeHuanyuan(Intent data, OnlineTextPageWidget pageWidget);

    void releaseScreenBrightLock();

    /**
     * Takes only an exit flag and the widget; this signature lacks the type, isNative flag, book
     * and provider that the model's saveReadState needs.
     */
    void saveReadState(boolean isBookExiting, OnlineTextPageWidget pageWidget);

    void handleBack(OnlineTextPageWidget pageWidget);

    void menuRefreshClick();

    void saveStateOnExit(OnlineTextPageWidget pageWidget);

    List<WallpaperReader> getWallpaperList();

    void handleItemClick(int position, List<WallpaperReader> wallpapers);

    void handleItemLongClick(int position, List<WallpaperReader> wallpapers);

    void initMyself(Intent startIntent, OnlineTextPageWidget pageWidget);

    boolean hasBookmarkInCurrentPage(OnlineTextPageWidget pageWidget);

    /**
     * Takes the timeout in minutes, like the lockMinutes of doOnPageEvent.
     */
    void acquireScreenBrightLock(int timeoutMinutes);
}
