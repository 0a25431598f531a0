/*
 * Base for the app's book kinds: it adds a type string to the reader library's Book and writes it
 * to the Parcel after the parent's fields. Subclasses override getBookType to return their own
 * constant.
 */
package com.pelrotia.publicwelfare.module.bookread.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrotia.readlibrary.reader.book.Book;

public class MixBook extends Book {
    public static final int STATE_OTHER_LOADING = 4;
    public static final int STATE_OTHER_FAILED = 5;
    private String bookType;

    public MixBook(String bookHash) {
        super(bookHash);
        // Because getBookType is called from the constructor, a subclass's override supplies the
        // stored type; this class alone stores null.
        bookType = getBookType();
    }

    public String getBookType() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bookType);
    }

    public MixBook(Parcel in) {
        super(in);
        bookType = in.readString();
    }

    public static final Parcelable.Creator<MixBook> CREATOR = new Parcelable.Creator<MixBook>() {
        public MixBook createFromParcel(Parcel source) {
            return new MixBook(source);
        }

        public MixBook[] newArray(int size) {
            return new MixBook[size];
        }
    };
}
