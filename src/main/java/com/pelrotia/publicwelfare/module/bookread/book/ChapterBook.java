/*
 * Describes one chapter of a book as a MixBook, with a book id, chapter id, chapter title and url,
 * identified by a key built from the book and chapter ids. It passes between Android components as
 * a Parcelable: the base class writes its fields first, then this class appends its own, and the
 * Parcel constructor reads them back in the same order.
 */
package com.pelrotia.publicwelfare.module.bookread.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrotia.publicwelfare.utils.ReadMiscUtil;

public class ChapterBook extends MixBook {
    private String bookId;
    private String chapterId;
    private String chapterTitle;
    private String url;

    public static final String BOOK_TYPE_CHAPTER = "book_type_chapter";

    /**
     * Joins the two ids with a hyphen, so book 42 and chapter 7 give "42-7"; by string
     * concatenation a null id becomes the text "null".
     */
    public static String createKey(String bookId, String chapterId) {
        return bookId + "-" + chapterId;
    }

    public ChapterBook(String bookHash) {
        super(bookHash);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    /**
     * Derived anew on each call from the current title and id, so both setters must run before
     * this is used as a lookup key.
     */
    public String getChapterMixId() {
        return ReadMiscUtil.getChapterMixId(chapterTitle, chapterId);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bookId);
        dest.writeString(chapterId);
        dest.writeString(chapterTitle);
    }

    @Override
    public String getBookType() {
        return BOOK_TYPE_CHAPTER;
    }

    public ChapterBook(Parcel in) {
        super(in);
        bookId = in.readString();
        chapterId = in.readString();
        chapterTitle = in.readString();
    }

    public static final Parcelable.Creator<ChapterBook> CREATOR = new Parcelable.Creator<ChapterBook>() {
        public ChapterBook createFromParcel(Parcel source) {
            return new ChapterBook(source);
        }

        public ChapterBook[] newArray(int size) {
            return new ChapterBook[size];
        }
    };
}
