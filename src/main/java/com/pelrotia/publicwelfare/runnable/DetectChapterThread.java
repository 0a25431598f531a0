/*
 * Scans a local book file for chapter headings and stores the result as the book's catalog.
 * guardRun calls detectChapter, which memory-maps the file and walks it one line at a time through
 * readParagraphForward. It keeps lines that match a heading pattern along with their byte offsets,
 * then sizes each chapter by the distance to the next. The list is wrapped in a BookCatalog,
 * turned into JSON and written to BookShelfTable, with its length as the chapter count.
 */
package com.pelrotia.publicwelfare.runnable;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.utils.FileDetector;
import com.pelrotia.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetectChapterThread extends GuardRunnable {
    public static final String TYPE_DETECT_CHAPTER = "type_detect_chapter";
    public ShelfBookEntity book;

    public DetectChapterThread(Context context, ShelfBookEntity book) {
        super(context);
        this.book = book;
    }

    @Override
    public void guardRun() {
        LogUtils.i("lih", "lih detect chapter start");
        List<BookChapterEntity> list = detectChapter();
        LogUtils.i("lih", "lih detect chapter end");
        BookCatalog catalog = new BookCatalog();
        catalog.setBookId(book.getId());
        catalog.setChapterList(list);

        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String content = new Gson().toJson(catalog);
        BookShelfTable table = BookShelfTable.fromContext(context);
        table.updateCatalogContent(book.getId(), book.getServertag(), content, null, list.size());
    }

    private List<BookChapterEntity> detectChapter() {
        List<BookChapterEntity> chapters = new ArrayList<>();
        String path = book.getPath();
        if (TextUtils.isEmpty(path)) {
            return chapters;
        }

        File file = new File(path);
        if (!file.exists()) {
            return chapters;
        }
        long len = file.length();
        String encoding = FileDetector.detectEncoding(file);
        // Only UTF-16LE gets the two-byte line-break handling in readParagraphForward; every other
        // encoding is split on single 0x0A bytes.
        boolean isUnicode = "UTF-16LE".equals(encoding);
        RandomAccessFile f = null;
        MappedByteBuffer fileBuffer = null;
        try {
            f = new RandomAccessFile(file, "r");
            fileBuffer = f.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0,
                    len);
            // The mapping stays valid once the file is closed.
            f.close();
        } catch (Exception ex) {
            if (f != null) {
                try {
                    f.close();
                } catch (Exception e) {

                }
            }
        }
        if (fileBuffer == null){
            return chapters;
        }

        List<Integer> pos = new ArrayList<>();
        // The pattern is anchored to the whole line: up to 30 characters, a fixed lead character,
        // one or more characters from a listed set or ASCII digits, optional spaces, one closing
        // character from a second set, then up to 60 more. Without MULTILINE, $ also matches
        // before the line's trailing break, so the raw line can be tested as it is.
        Pattern pattern = Pattern.compile("^.{0,30}\u7b2c\\s*(\u3007|\u96f6|\u4e00|\u4e8c|\u4e09|\u56db|\u4e94|\u516d|\u4e03|\u516b|\u4e5d|\u5341|\u767e|\u5343|[0-9])+\\s*(\u7ae0|\u8282|\u56de|\u96c6|\u5377|\u756a|\u7bc7).{0,60}$");
        try {
            int begin = 0;
            while (true) {
                int maxLen = (int) len;
                // Each pass returns one line's bytes, break included, starting at begin. A last
                // line with no break runs to the end of the file.
                byte[] buf = readParagraphForward(fileBuffer, begin, maxLen, isUnicode);
                if (buf != null) {
                    // A decoding failure, such as an unknown encoding name, lands in the catch and
                    // ends the scan with the chapters found so far.
                    String line = new String(buf, encoding);
                    String line1;
                    if (line.indexOf("\r\n") != -1) {
                        // Windows
                        line1 = line.replaceAll("\r\n", "");
                    } else if (line.indexOf("\n") != -1) {
                        // Linux
                        line1 = line.replaceAll("\n", "");
                    }
                    Matcher matcher = pattern.matcher(line);
                    boolean result = matcher.find();
                    if (result) {
                        BookChapterEntity chapter = new BookChapterEntity();
                        // Ids follow the order in which headings are found, 0, 1, 2 and so on, and
                        // the name is the line without surrounding whitespace.
                        chapter.setId(chapters.size());
                        chapter.setName(line.trim());
                        chapter.setSort(begin);
                        pos.add(begin);
                        chapters.add(chapter);
                    }
                    // Advancing by the raw byte count keeps begin a byte offset into the file,
                    // which the sort value and the sizes below rely on. An empty file gives a
                    // zero-length line, and the loop stops at once.
                    begin = begin + buf.length;
                    if (begin < len) {
                        continue;
                    }
                }
                break;
            }
        } catch (Exception ex) {

        }

        if (chapters.size() > 0) {
            LogUtils.i("lih", "lih detect chapter succed");
            // words holds a byte span, not a word count. With chapters at 0, 1200 and 5000 in an
            // 8000-byte file, they get 1200, 3800 and 3000. Text before the first heading belongs
            // to no chapter.
            for (int i = 0; i < chapters.size() && i < pos.size(); ++i) {
                BookChapterEntity chapter = chapters.get(i);
                int beginpos = pos.get(i);
                int endpos = (int) len;
                if (i < pos.size() - 1) {
                    endpos = pos.get(i + 1);
                }
                chapter.setSort(beginpos);
                chapter.setWords(endpos - beginpos);
            }
        }
        return chapters;
    }

    protected byte[] readParagraphForward(MappedByteBuffer fileBuffer,
                                          int nFromPos, int maxLen, boolean isUnicode) {
        int p = nFromPos;
        // search for next line break
        byte b0;
        // For UTF-16LE, nFromPos must sit on a two-byte boundary because parity is counted from
        // it; begin keeps this true by adding whole line lengths.
        while (p < maxLen) {
            b0 = fileBuffer.get(p++);
            // In UTF-16LE only a whole code unit 0x0A 0x00 is a line break, not a byte of another
            // character (as in 上, 0x0A 0x4E).
            if (b0 == '\n' && (!isUnicode || (p - nFromPos) % 2 == 1 && p < maxLen && fileBuffer.get(p) == 0)) {
                // a UTF-16LE line break takes one more byte
                if (isUnicode) {
                    p++;
                }
                break;
            }
        }

        // fill the buffer with the bytes from the file, line break included
        byte[] buf = new byte[p - nFromPos];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = fileBuffer.get(nFromPos + i);
        }
        return buf;
    }

    @Override
    public String getType() {
        return TYPE_DETECT_CHAPTER;
    }
}
