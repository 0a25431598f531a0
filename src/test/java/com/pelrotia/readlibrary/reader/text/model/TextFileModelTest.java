package com.pelrotia.readlibrary.reader.text.model;

import static org.junit.Assert.assertNull;

import com.pelrotia.readlibrary.reader.book.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A local TXT (job 14) is read from its file into paragraphs, a place in it named by its byte. */
@RunWith(RobolectricTestRunner.class)
public class TextFileModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TextModel model(File file) {
        Book book = new Book("book");
        book.setFilePath(file.getAbsolutePath());
        return new TextPlugin(book).getTextModel();
    }

    @Test
    public void fileThatCannotBeReadGivesNoParagraphs() throws Exception {
        assertNull(model(tmp.newFolder()).firstParagraph());
    }
}
