package com.pelrotia.publicwelfare.bookloader;

import android.content.Context;
import android.text.TextUtils;

import com.pelrotia.readlibrary.utils.FileUtil;

/**
 * 书籍帮助类
 *
 */
public class BookHelper {
    /**
     * 获取某书籍内容存放文件的完整路径
     *
     * @param context 上下文
     * @param subDir  内容存放子目录(相对于应用内书籍存放目录的相对子目录)
     * @param name    文件名
     * @return 指定文件的完整路径
     */
    public static String getFullPath(Context context, String subDir, String name) {
        String ret = null;

        // An empty or null name yields null rather than a path ending in the directory, so callers
        // must check for null.
        if (!TextUtils.isEmpty(name)) {
            ret = FileUtil.concatPath(FileUtil.concatPath(FileUtil.getExternalPackageDir(context),
                    subDir), name);
        }

        return ret;
    }

    /**
     * 获取书籍内容文件的存放目录
     *
     * @param context 上下文
     * @return 书籍内容文件的存放目录
     */
    public static String getBookDownloadDir(Context context) {
        return FileUtil.concatPath(FileUtil.getExternalPackageDir(context), "book/book");
    }

    /**
     * 获取书籍内容文件的名字
     *
     * @param id 书籍id，该值作为区分不同书籍的标识
     * @return 书籍内容文件的名字
     */
    protected static String getBookDownloadName(String id) {
        return "book_content_" + id + ".kt";
    }

    /**
     * 获取书籍内容文件的名字
     *
     * @param id         书籍id，该值作为区分不同书籍的标识
     * @param loaderType 获取书籍内容所采用的{@link BookLoaderPlugin}的类型字符串
     * @return 书籍内容文件的名字
     */
    public static String getBookDownloadName(String id, String loaderType) {
        // An empty loaderType still keeps the separator: id "42" gives "book_content__42.kt", and
        // type "server" gives "book_content_server_42.kt".
        return "book_content_" + (TextUtils.isEmpty(loaderType) ? "" : loaderType) + "_" + id + ".kt";
    }
}
