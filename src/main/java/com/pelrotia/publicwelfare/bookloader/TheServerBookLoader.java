/*
 * Loads a book's chapter list and chapter text from the server. getDirList relies on
 * getDirResponse, which fetches the "book" endpoint by this book's id and unwraps the payload only
 * when the response code is 1000. getChapterContent asks "other/file" for a content URL, downloads
 * the text from it and turns markup into plain lines. If the first pass yields no text, it repeats
 * the lookup and download once. Exceptions are logged, and the caller gets null or whatever
 * content was set before the failure.
 */
package com.pelrotia.publicwelfare.bookloader;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.network.HttpRequest;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 服务端的书籍内容加载器
 *
 */
public class TheServerBookLoader extends BookLoader {
    public TheServerBookLoader(Context context, ShelfBookEntity book) {
        super(context, book);
    }

    @Override
    public <T> T getDirResponse(Class<T> clz) {
        // The clz argument is not consulted: the result is a ShopBookEntity or null, cast to T, so
        // callers must pass ShopBookEntity.class.
        ShopBookEntity baseEntity = null;
        BaseEntity baseEntity1=null;
        try {

            String id = this.book.getId();
            HashMap<String,Object> map=new HashMap<>();
            map.put("id",id);
            String data = HttpRequest.syncGet("book", map);
            if (!TextUtils.isEmpty(data)) {
                // The anonymous TypeToken keeps the generic argument, so Gson builds the data
                // field as a ShopBookEntity instead of a plain map.
                baseEntity1= new Gson().fromJson(data,new TypeToken<BaseEntity<ShopBookEntity>>(){}.getType());
            }

            // An empty body, a code other than 1000, or a parse exception leaves baseEntity null.
            if (baseEntity1 != null && baseEntity1.getCode()==1000) {
                baseEntity = (ShopBookEntity) baseEntity1.getData();
            }
        }
        catch (Exception e) {
            LogUtils.x(e);
        }
        return (T) baseEntity;

    }

    @Override
    public List<BookChapterEntity> getDirList() {
        ShopBookEntity dirList = getDirResponse(ShopBookEntity.class);

        // Propagates null when the book request failed in any of the ways above.
        return dirList != null ? dirList.getBookChapters() : null;
    }

    @Override
    public String getChapterContent(String chapterId,String  bookId,Object object) {
        String content = null;

        try {
            String url=null;
            HashMap<String,Object> map=new HashMap<>();
            // Long.valueOf throws NumberFormatException for a null or non-numeric id; the catch
            // below then returns null.
            map.put("bookId",Long.valueOf(bookId));
            map.put("chapterId",Long.valueOf(chapterId));
            String data = HttpRequest.syncPost("other/file", map);
            BaseEntity<String> baseEntity=null;
            if (!TextUtils.isEmpty(data)) {
                baseEntity= new Gson().fromJson(data,new TypeToken<BaseEntity<String>>(){}.getType());
            }

            if (baseEntity != null && baseEntity.getCode()==1000) {
                url = baseEntity.getData();
            }
            if (!TextUtils.isEmpty(url)){
                content = HttpRequest.syncGetBookContent(url);
            }
            // Cleaning trace: "<p>a</p><p>b</p>" becomes "\na\n\nb\n" once tags become newlines,
            // then "\na\nb\n" once runs of newlines collapse. Both space characters in the second
            // pattern are removed outright.
            if (!TextUtils.isEmpty(content)) {
                content = content.replaceAll("&nbsp;", "");
                content = content.replaceAll("　| ", "");

                // 将所有标签替换为换行
                content = content.replaceAll("<[^>]*>", "\n");
                content = content.replaceAll("\n+", "\n");
            }else {
                // 首次获取失败时重试一次
                String url1=url;
                String data1 = HttpRequest.syncPost("other/file", map);
                BaseEntity<String> baseEntity1=null;
                if (!TextUtils.isEmpty(data1)) {
                    baseEntity1= new Gson().fromJson(data1,new TypeToken<BaseEntity<String>>(){}.getType());
                }

                if (baseEntity1 != null && baseEntity1.getCode()==1000) {
                    url1 = baseEntity1.getData();
                }
                if (!TextUtils.isEmpty(url1)){
                    content = HttpRequest.syncGetBookContent(url1);
                }
                if (!TextUtils.isEmpty(content)) {
                    content = content.replaceAll("&nbsp;", "");
                    content = content.replaceAll("　| ", "");

                    // 将所有标签替换为换行
                    content = content.replaceAll("<[^>]*>", "\n");
                    content = content.replaceAll("\n+", "\n");
                }
            }

            // Runs on the cleaned text of whichever pass succeeded, and also when both passes
            // returned nothing.
            content = ReadMiscUtil.trimContentIndent(content);

        }
        catch (Exception e) {
            LogUtils.x(e);
        }

        return content;
    }

}
