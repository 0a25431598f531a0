/*
 * Represents a downloaded book whose chapter texts are stored locally, and turns entries of its
 * chapter list into ChapterBook instances for reading. The constructor opens a ChapterTable
 * located from the download directory and a name built from the book id and server tag.
 * createChapterBook queries that table for each chapter's text, and close releases it. The chapter
 * list is supplied through setChapterList and must be filled before chapters can be looked up by
 * id.
 */
package com.pelrotia.publicwelfare.module.bookread.book;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.publicwelfare.bookloader.BookHelper;
import com.pelrotia.readlibrary.reader.db.ChapterTable;

import java.util.ArrayList;
import java.util.List;

public class OfflineBook extends MixBook {
    private String bookId;
    private String bookTag;
    private String bookTitle;
    private List<BookChapterEntity> chapterList;
    private ChapterTable chapterTable;
    private String servertag;
    public static final String BOOK_TYPE_OFFLINE = "book_type_offline";

    public OfflineBook(Context context, String bookId, String servertag) {
        super(bookId);
        this.bookId = bookId;
        this.servertag = servertag;
        chapterList = new ArrayList<>();
        chapterTable = ChapterTable.from(context, BookHelper.getBookDownloadDir(context), BookHelper.getBookDownloadName(bookId, servertag));
    }
    public String getBookId() {
        return bookId;
    }

    public String getServertag() {
        return servertag;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookTag() {
        return bookTag;
    }

    public List<BookChapterEntity> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<BookChapterEntity> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * The table is set to null after closing, so a second call does nothing and later
     * createChapterBook calls skip the query.
     */
    public void close() {
        if (chapterTable != null) {
            chapterTable.close();
            chapterTable = null;
        }
    }

    /**
     * Scans the chapter list in order and takes the first entry whose id, converted to text,
     * equals chapterId; an empty id or no match returns null.
     */
    public ChapterBook createChapterBook(Context context, String chapterId) {
        if (TextUtils.isEmpty(chapterId)) {
            return null;
        }
        BookChapterEntity bookChapterEntity = null;
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterId.equals("" + chapterList.get(i).getId())) {
                bookChapterEntity = chapterList.get(i);
                break;
            }
        }
        if (bookChapterEntity == null) {
            return null;
        }
        return createChapterBook(context, bookChapterEntity);
    }

    public ChapterBook createChapterBook(Context context, BookChapterEntity chapter) {
        if (chapter == null) {
            return null;
        }
        String bookHash = ChapterBook.createKey(bookId, "" + chapter.getId());
        ChapterBook chapterBook = new ChapterBook(bookHash);
        chapterBook.setTitle(bookTitle);
        chapterBook.setChapterTitle(chapter.getName());
        chapterBook.setChapterId("" + chapter.getId());
        String text = "";
        // The chapter title and id are set before this query because getChapterMixId is computed
        // from them. When the table is null, after close or in an instance rebuilt from a Parcel,
        // which never opens one, the text stays empty.
        if (chapterTable != null) {
            text = chapterTable.queryContent("" + chapter.getId(), chapterBook.getChapterMixId());
        }
        if (!TextUtils.isEmpty(text)) {
            chapterBook.setText(text);
        } else {
            // With no stored text, the chapter gets no text and is marked STATE_OTHER_LOADING.
            chapterBook.state = STATE_OTHER_LOADING;
        }
        chapterBook.setBookId(bookId);
        chapterBook.setChapterId("" + chapter.getId());
        // The url field receives the chapter entity's book id as text.
        chapterBook.setUrl("" + chapter.getBookId());
        return chapterBook;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After MixBook's fields come only bookId, bookTitle and the chapter list, and the Parcel
        // constructor reads these three back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(bookId);
        dest.writeString(bookTitle);
        dest.writeList(chapterList);
    }

    @Override
    public String getBookType() {
        return BOOK_TYPE_OFFLINE;
    }

    public OfflineBook(Parcel in) {
        super(in);
        bookId = in.readString();
        bookTitle = in.readString();
        chapterList = in.readArrayList(BookChapterEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<OfflineBook> CREATOR = new Parcelable.Creator<OfflineBook>() {
        public OfflineBook createFromParcel(Parcel source) {
            return new OfflineBook(source);
        }

        public OfflineBook[] newArray(int size) {
            return new OfflineBook[size];
        }
    };
}
