/*
 * Represents a book read from a local file, keyed by a hash of its path and titled from the file
 * name. Callers can use createKey and createTitle to build the key and title from a path before
 * constructing the book; bookId and bookTitle are then set and written to the Parcel after
 * MixBook's fields.
 */
package com.pelrotia.publicwelfare.module.bookread.book;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelrotia.baselibrary.utils.MD5;

import java.io.File;

public class NativeBook extends MixBook {
    private String bookId;
    private String bookTitle;
    public static final String BOOK_TYPE_NATIVE = "book_type_native";

    /**
     * Yields "native-" plus the MD5 of the full path, so the same path maps to the same key; a
     * null or empty path gives null.
     */
    public static String createKey(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            return "native-" + MD5.getMD5(filePath);
        }
        return null;
    }

    /**
     * Takes the text between the last separator and the last dot: "/sdcard/books/tale.txt" gives
     * "tale" and a bare "tale" gives "tale", while a path ending in a separator, a name like
     * ".txt" or a null path gives an empty string.
     */
    public static String createTitle(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            int begin = filePath.lastIndexOf(File.separator);
            if (begin < 0) {
                begin = 0;
            } else {
                begin++;
            }
            int end = filePath.lastIndexOf(".");
            // A dot only in a folder's name ("/app.data/tale") is no extension.
            if (end < begin) {
                end = filePath.length();
            }
            if (begin < end) {
                return filePath.substring(begin, end);
            }
        }
        return "";
    }

    public NativeBook(String bookHash) {
        super(bookHash);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bookId);
        dest.writeString(bookTitle);
    }

    @Override
    public String getBookType() {
        return BOOK_TYPE_NATIVE;
    }

    public NativeBook(Parcel in) {
        super(in);
        bookId = in.readString();
        bookTitle = in.readString();
    }

    public static final Parcelable.Creator<NativeBook> CREATOR = new Parcelable.Creator<NativeBook>() {
        public NativeBook createFromParcel(Parcel source) {
            return new NativeBook(source);
        }

        public NativeBook[] newArray(int size) {
            return new NativeBook[size];
        }
    };
}
