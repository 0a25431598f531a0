/*
 * Builds a TextModel through TextPlugin for a Book whose file path names a temporary file. It then
 * checks how the model maps a byte offset in that file to a paragraph and a character index, and
 * that a path which cannot be read as a file gives no first paragraph.
 */
package com.pelrotia.readlibrary.reader.text.model;

import static org.junit.Assert.assertEquals;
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
    public void placeInsideAnIndentedParagraphIsTheCharAtItsByte() throws Exception {
        // Four ASCII spaces show as two full-width ones.
        File file = tmp.newFile();
        Files.write(file.toPath(), "第一章\n    山路弯弯\n".getBytes("UTF-8"));
        // The offset is the UTF-8 length up to the end of 山: 9 bytes for 第一章, 1 for the newline, 4
        // for the spaces and 3 for 山, so 17. Byte 17 is where 路 begins, and after the two U+3000
        // and 山 it is char index 3.
        TextParagraphCursor cursor = model(file).nextParagraph("第一章\n    山".getBytes("UTF-8").length);
        assertEquals("\u3000\u3000山路弯弯", new String(cursor.paragraph.data));
        assertEquals('路', cursor.paragraph.data[cursor.charIndex]);
    }

    @Test
    public void fileThatCannotBeReadGivesNoParagraphs() throws Exception {
        // A folder has a path but cannot be read as text, so firstParagraph must give null rather
        // than throw.
        assertNull(model(tmp.newFolder()).firstParagraph());
    }
}
