/*
 * Describes one book for the reader: its id and title, plus either text held in memory or a path
 * to a text file, with an optional encoding and a byte region of it to lay out. setText and
 * setFilePath both mark the book ready and record which source the last call chose; the other
 * source field keeps whatever it held. The whole object travels between Android components as a
 * Parcel, written and read field by field in one fixed order.
 */
package com.pelrotia.readlibrary.reader.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 图书：一段文本或一个文本文件，由 TextPlugin 转成文本模型。
 * state 2 means the text can be laid out; from says where it is read from (1 file, 2 text in
 * memory). A region is laid out only when both byte indexes are set (-1 means unset).
 */
public class Book implements Parcelable {
    /**
     * 状态：1 没有文本，2 文本就绪（MixBook 另有 4 加载中、5 加载失败）
     */
    public int state;
    /**
     * 来源：1 文件，2 文本
     */
    public int from;
    public int startByteIndex;
    public int endByteIndex;

    private String id;
    private String title;
    private String text;
    private String filePath;
    private String encoding;

    /**
     * Starts with no text (state 1) and no region; from stays 0 until setText or setFilePath picks
     * a source.
     */
    public Book(String id) {
        this.id = id;
        state = 1;
        startByteIndex = -1;
        endByteIndex = -1;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    /**
     * The book becomes a ready text book; callers that set null mark their own state after it.
     */
    public void setText(String text) {
        this.text = text;
        from = 2;
        state = 2;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The book becomes a ready file book, read from this path.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        from = 1;
        state = 2;
    }

    /**
     * 文件编码，null 时由 TextFileModel 检测
     */
    public String getEncoding() {
        return encoding;
    }

    public boolean exists() {
        // Checks only the file path, so a book holding its text in memory reports false.
        return filePath != null && new File(filePath).exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses write their own fields after these, in the same order their Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these nine values back in this exact order, so a new field
        // must go at the same place in both.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(filePath);
        dest.writeString(encoding);
        dest.writeInt(state);
        dest.writeInt(from);
        dest.writeInt(startByteIndex);
        dest.writeInt(endByteIndex);
    }

    public Book(Parcel in) {
        id = in.readString();
        title = in.readString();
        text = in.readString();
        filePath = in.readString();
        encoding = in.readString();
        state = in.readInt();
        from = in.readInt();
        startByteIndex = in.readInt();
        endByteIndex = in.readInt();
    }
}
