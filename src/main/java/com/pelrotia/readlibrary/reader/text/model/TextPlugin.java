/*
 * Lazily builds one TextModel for a book and caches it for every later call.
 */
package com.pelrotia.readlibrary.reader.text.model;

import com.pelrotia.readlibrary.reader.book.Book;

public class TextPlugin {
    private TextModel model;
    private Book book;

    public TextPlugin(Book book) {
        this.book = book;
    }

    public TextModel getTextModel() {
        if (model == null) {
            // book.from picks the class: 1 gives TextFileModel, 2 gives TextByteModel, and any
            // other value gives plain TextModel.
            if (1 == book.from) {
                model = new TextFileModel(book);
            } else if (2 == book.from) {
                model = new TextByteModel(book);
            } else {
                model = new TextModel(book);
            }

            // The byte region is applied only when both bounds differ from -1. Because it is read
            // once at creation, later changes to the book are not seen.
            if(book.startByteIndex != -1 && book.endByteIndex != -1) {
                model.setRegion(book.startByteIndex, book.endByteIndex);
            }
        }
        return model;
    }
}
