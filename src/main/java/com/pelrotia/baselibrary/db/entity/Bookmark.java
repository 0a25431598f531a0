/*
 * Bookmark model that matches a row of the bookmark table and can be passed between Android
 * components as a Parcelable. A draft can be built from a shelf book and holds only its id, server
 * tag and native flag; the digest and reading position are set afterwards. writeToParcel and the
 * Parcel constructor move every field in one fixed order, so the two must change together.
 */
package com.pelrotia.baselibrary.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelrotia.baselibrary.entity.ShelfBookEntity;

public class Bookmark implements Parcelable {
	private int id;
	private String bookid;
	private String servertag;
	private String digest;
	private String lastpositionChapterId;
	private String lastpositionChapterTitle;
	private int lastpositionByteIndex;
	private int lastpositionCharIndex;
	private  int isnative;
	private long createTimeMillis;

	/**
	 * Create a draft bookmark which contains only bookid, servertag and isnative field
	 */
	public static Bookmark fromShelfBook(final ShelfBookEntity book) {
        Bookmark bookmark = new Bookmark();
		bookmark.setBookid(book.getId());
		bookmark.setServertag(book.getServertag());
		// Converts the shelf book's boolean to the integer form the bookmark keeps, so true
		// becomes 1 and false becomes 0.
		bookmark.setIsnative(book.getIsnative() ? 1 : 0);
		return bookmark;
	}

	public Bookmark() {
		// Starts at -1, which cannot match an autoincrement _id because those start at 1.
		this.id = -1;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getServertag() {
	    // A null or empty tag is replaced by "server" and written back to the field. For example,
	    // after setServertag("") this getter returns "server", and later reads see "server" too.
	    if(TextUtils.isEmpty(servertag)){
	        servertag = "server";
        }
		return servertag;
	}

	public void setServertag(String servertag) {
		this.servertag = servertag;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getLastpositionChapterId() {
		return lastpositionChapterId;
	}

	public void setLastpositionChapterId(String lastpositionChapterId) {
		this.lastpositionChapterId = lastpositionChapterId;
	}

	public String getLastpositionChapterTitle() {
		return lastpositionChapterTitle;
	}

	public void setLastpositionChapterTitle(String lastpositionChapterTitle) {
		this.lastpositionChapterTitle = lastpositionChapterTitle;
	}

	public int getLastpositionByteIndex() {
		return lastpositionByteIndex;
	}

	public void setLastpositionByteIndex(int lastpositionByteIndex) {
		this.lastpositionByteIndex = lastpositionByteIndex;
	}

	public int getLastpositionCharIndex() {
		return lastpositionCharIndex;
	}

	public void setLastpositionCharIndex(int lastpositionCharIndex) {
		this.lastpositionCharIndex = lastpositionCharIndex;
	}

	/**
	 * Any nonzero stored value counts as true. For example, setIsnative(2) makes this return true.
	 */
	public boolean getIsnative() {
	    return isnative != 0;
	}

	public void setIsnative(int isnative) {
		this.isnative = isnative;
	}

	public long getCreateTimeMillis() {
		return createTimeMillis;
	}

	public void setCreateTimeMillis(long createTimeMillis) {
		this.createTimeMillis = createTimeMillis;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(bookid);
		// Writes the raw field, not the getter, so an empty tag stays empty in the parcel unless
		// the getter was called first.
		dest.writeString(servertag);
		dest.writeString(digest);
		dest.writeString(lastpositionChapterId);
		dest.writeString(lastpositionChapterTitle);
		dest.writeInt(lastpositionByteIndex);
		dest.writeInt(lastpositionCharIndex);
		dest.writeInt(isnative);
		dest.writeLong(createTimeMillis);
	}

	/**
	 * Reads in exactly the order writeToParcel writes: int, five strings, three ints and a long.
	 * Any mismatch shifts every later field.
	 */
	public Bookmark(Parcel in) {
		id = in.readInt();
        bookid = in.readString();
        servertag = in.readString();
        digest = in.readString();
        lastpositionChapterId = in.readString();
        lastpositionChapterTitle = in.readString();
        lastpositionByteIndex = in.readInt();
        lastpositionCharIndex = in.readInt();
        isnative = in.readInt();
        createTimeMillis = in.readLong();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild Bookmark objects and arrays from a
	 * parcel.
	 */
	public static final Parcelable.Creator<Bookmark> CREATOR = new Creator<Bookmark>() {

		@Override
		public Bookmark createFromParcel(Parcel source) {
			return new Bookmark(source);
		}

		@Override
		public Bookmark[] newArray(int size) {
			return new Bookmark[size];
		}
	};
}
