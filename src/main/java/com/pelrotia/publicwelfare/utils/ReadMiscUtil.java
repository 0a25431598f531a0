/*
 * Static helpers for a book reader, with no shared state between calls. They compare and format
 * Unix timestamps, read and set screen brightness, and lighten or darken colours. They also turn
 * chapter HTML into indented plain text, build rounded or tinted drawables, and do small string,
 * map and JSON conversions. A chapter-matching group works together: trimChapterContent compares
 * the tail of a cached chapter list with the online list and deletes cached content whose name
 * changed, keyed through getChapterMixId. updateShelfBookLastReadPosition moves the stored reading
 * position onto the online list, first by chapter id and then by title through isSameChapterTitle,
 * which parses Arabic or Chinese chapter numbers via getRepGroup.
 */
package com.pelrotia.publicwelfare.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.publicwelfare.bookloader.BookHelper;
import com.pelrotia.publicwelfare.module.bookread.book.NativeBook;
import com.pelrotia.readlibrary.reader.db.ChapterTable;
import com.pelrotia.readlibrary.utils.APUtil;
import com.pelrotia.readlibrary.utils.FileUtil;
import com.pelrotia.readlibrary.utils.PixelUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 阅读中杂项工具
 */
public class ReadMiscUtil {

    /***
     * 比较时间先后 (timestamp1 > timestamp2   返回  大于0  ，  = 返回 =0，   < 返回小于0)
     */
    public static int compareTimeStamp(String timestamp1,String timestamp2){
        // Empty or null strings count as 0. Values are parsed as int, so a numeric string outside
        // the int range throws and is caught here.
        int timestamp1Int=0;
        int timestamp2Int=0;
        // On a parse failure the later assignments are skipped. If timestamp1 fails, both stay 0
        // and the result is 0. If only timestamp2 fails, it is treated as 0.
        try {
            timestamp1Int=TextUtils.isEmpty(timestamp1)?0:Integer.parseInt(timestamp1);
            timestamp2Int=TextUtils.isEmpty(timestamp2)?0:Integer.parseInt(timestamp2);
        } catch (Exception e) {}
        // Returns only -1, 0 or 1, never the difference. For example "5" against "" gives 1.
        if(timestamp1Int>timestamp2Int){
            return 1;
        }else if(timestamp1Int==timestamp2Int){
            return 0;
        }
        return -1;
    }

	/****
	 * 获取当前系统亮度
	 */
	public static int getSystemBrightness(Context context) {
		ContentResolver resolver = context.getContentResolver();
		int result = 0 ;
		try {
			// The system setting is on a 0–255 scale and is rescaled to 0–100 with truncation. For
			// example 128 * 100 / 255 is about 50.2, which gives 50. If the setting cannot be
			// read, the method returns 0.
			result = (int) (Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS) *100/255F);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ;
	}

	/**
	 * 设置当前界面的显示亮度值
	 *
	 * @param activity
	 *            当前activity
	 * @param bright
	 *            亮度值，0-100 ，当等于-1时返回默认亮度
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void setActivityBrightness(Activity activity, int bright) {
		Window mWindow = activity.getWindow();
		WindowManager.LayoutParams mParams = mWindow.getAttributes();
		// -1 clears the per-window override, so the window follows the system brightness again.
		if (bright == -1) {
			mParams.screenBrightness = -1;
		} else {
			// The request is clamped to 0–100 and then turned into the 0–1 fraction the window
			// expects. For example 40 gives 0.4 and 150 gives 1.0.
			mParams.screenBrightness = Math.min(Math.max(bright, 0), 100) / 100F;
			// A request of 0, or any negative other than -1, lands here and is raised to 0.01, so
			// the window never gets a brightness of exactly 0.
			if (mParams.screenBrightness <= 0) {
				mParams.screenBrightness = 1 / 100F;
			}
		}
		// Changes to the params object take effect only once they are written back to the window.
		mWindow.setAttributes(mParams);
	}

    /**
     * 返回时间描述
     */
	public static String getTimePassedDesc(String startTimestamp) {
        // The input is seconds since the epoch as a decimal string. A non-numeric string throws
        // NumberFormatException, which is not caught here.
        if(TextUtils.isEmpty(startTimestamp)){
            return "" ;
        }else{
            long startTimeMillis = Long.parseLong(startTimestamp) * 1000l ;
            long currentTimeMillis = System.currentTimeMillis() ;
            // A start time equal to now or in the future yields an empty string.
            if(currentTimeMillis - startTimeMillis <= 0){
                return "" ;
            }
            Date startDate = new Date(startTimeMillis) ;
            Date currentDate = new Date(currentTimeMillis) ;
            // Calendar fields in local time are compared from year down to second. The first field
            // that is larger now decides the unit, and the number is the difference of that field
            // alone. For example, a start at 10:59 and now at 11:02 on the same day gives "1小时前".
            if(currentDate.getYear() > startDate.getYear()){
                 return (currentDate.getYear() - startDate.getYear()) + "年前" ;
            }else if(currentDate.getMonth() > startDate.getMonth()){
                return (currentDate.getMonth() - startDate.getMonth()) + "个月前" ;
            }else if(currentDate.getDate() > startDate.getDate()) {
                return (currentDate.getDate() - startDate.getDate()) + "天前";
            }else if(currentDate.getHours() > startDate.getHours()) {
                return (currentDate.getHours() - startDate.getHours()) + "小时前";
            }else if(currentDate.getMinutes() > startDate.getMinutes()) {
                return (currentDate.getMinutes() - startDate.getMinutes()) + "分钟前";
            }else if(currentDate.getSeconds() > startDate.getSeconds()) {
                return (currentDate.getSeconds() - startDate.getSeconds()) + "秒前";
            }
            // Reached when no field of the current date is larger, such as within the same second.
            return "刚刚" ;
        }
	}

    /***
     * 新的 获取和显示时间差
     */
    public static String newGetTimePassedDesc(String starttime){
        // Both formatters are built on every call. SimpleDateFormat is not thread-safe, so they
        // are not kept in shared fields.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        if(TextUtils.isEmpty(starttime)){
            return "" ;
        }else{
            long startTimeMillis = Long.parseLong(starttime) * 1000l ;
            long currentTimeMillis = System.currentTimeMillis() ;
            if(currentTimeMillis - startTimeMillis <= 0){
                return "" ;
            }
            Date startDate = new Date(startTimeMillis) ;
            Date currentDate = new Date(currentTimeMillis) ;
            // Unlike getTimePassedDesc, anything from an earlier day shows an absolute date. The
            // year is included only when the year differs. Times earlier on the same day still get
            // a relative hours, minutes or seconds text.
            if(currentDate.getYear() > startDate.getYear()){
                return simpleDateFormat2.format(startDate);
            }else if(currentDate.getMonth() > startDate.getMonth()){
                return simpleDateFormat.format(startDate);
            }else if(currentDate.getDate() > startDate.getDate()) {
                return simpleDateFormat.format(startDate);
            }else if(currentDate.getHours() > startDate.getHours()) {
                return (currentDate.getHours() - startDate.getHours()) + "小时前";
            }else if(currentDate.getMinutes() > startDate.getMinutes()) {
                return (currentDate.getMinutes() - startDate.getMinutes()) + "分钟前";
            }else if(currentDate.getSeconds() > startDate.getSeconds()) {
                return (currentDate.getSeconds() - startDate.getSeconds()) + "秒前";
            }
            return "刚刚" ;
        }
    }


    /***
     * 新的 获取和显示时间差
     */
    public static String newGetTimePassedDesc(Long starttime){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // A null or 0 value means no time and yields an empty string.
        if(starttime==null||starttime==0){
            return "" ;
        }else{
            // This overload takes milliseconds directly. The String overload takes seconds and
            // multiplies them by 1000.
            long startTimeMillis = starttime ;
            long currentTimeMillis = System.currentTimeMillis() ;
            if(currentTimeMillis - startTimeMillis <= 0){
                return "" ;
            }
            Date startDate = new Date(startTimeMillis) ;
            Date currentDate = new Date(currentTimeMillis) ;
            if(currentDate.getYear() > startDate.getYear()){
                return simpleDateFormat2.format(startDate);
            }else if(currentDate.getMonth() > startDate.getMonth()){
                return simpleDateFormat.format(startDate);
            }else if(currentDate.getDate() > startDate.getDate()) {
                return simpleDateFormat.format(startDate);
            }else if(currentDate.getHours() > startDate.getHours()) {
                return (currentDate.getHours() - startDate.getHours()) + "小时前";
            }else if(currentDate.getMinutes() > startDate.getMinutes()) {
                return (currentDate.getMinutes() - startDate.getMinutes()) + "分钟前";
            }else if(currentDate.getSeconds() > startDate.getSeconds()) {
                return (currentDate.getSeconds() - startDate.getSeconds()) + "秒前";
            }
            return "刚刚" ;
        }
    }


    /****
     * 阅读器工具
     */


	/**
	 * 将传进来的颜色变暗（暗色则变亮）
	 * @param color  传进来的颜色
	 * @return 处理后的颜色
	 */
	public static int dodgeColor(int color) {
		int alpha = Color.alpha(color);
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		// Only the HSV value component changes; hue, saturation and alpha are kept. A bright value
		// is scaled to 60%, for example 0.8 becomes 0.48. A dark value is mirrored toward 1, for
		// example 0.2 becomes 1 - 0.8 * 0.6 = 0.52.
		if (hsv[2] >= 0.5F) {
			hsv[2] = hsv[2] * 0.600000f;
		} else {
			hsv[2] = 1 - ((1 - hsv[2]) * 0.600000F);
		}
		return Color.HSVToColor(alpha, hsv);
	}

    /*****
     * 返回更亮的颜色值
     */
    public static int getLighterColor(int color,float value) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int[] colorArr = {red,green,blue};
        // Each channel moves the fraction value of its distance toward 255. For example red 100
        // with value 0.5 gives 100 + 77 = 177. The min keeps values above 1 from passing 255.
        for (int i=0;i<3;i++) {
            colorArr[i] = (int) ((255 - colorArr[i])*value) + colorArr[i];
            colorArr[i] = Math.min(colorArr[i],255);
        }
        return Color.argb(alpha,colorArr[0],colorArr[1],colorArr[2]);
    }

    /*****
     * 返回更深色的颜色
     */
    public static int getDarkerColor(int color,float value) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int[] colorArr = {red,green,blue};
        for (int i=0;i<3;i++) {
            // Each channel is scaled by 1 - value, so 200 with value 0.25 gives 150. The max keeps
            // values above 1 from going below 0.
            colorArr[i] = (int) (colorArr[i]*(1-value));
            colorArr[i] = Math.max(colorArr[i],0);
        }
        return Color.argb(alpha,colorArr[0],colorArr[1],colorArr[2]);
    }

	/**
	 * Null input returns null. The steps must run in this order: scripts, then paragraph openers,
	 * then all other tags, then blank-line collapsing and entity decoding, then indentation.
	 */
	public static String xmlToPlainText(String xml) {
        if (xml == null) {
            return null;
        }
        String plainText = xml;

        try {
            // Script elements are removed along with their contents, case-insensitively, and
            // replaced by a newline.
            plainText = Pattern.compile("<script(.*?)</script>", Pattern.CASE_INSENSITIVE)
                    .matcher(plainText).replaceAll("\n");//脚本
            // Opening p tags become two full-width spaces before the general strip runs, so only
            // the closing tags turn into newlines. String.replaceAll takes no flags, so this step
            // matches only a lowercase p.
            plainText = plainText.replaceAll("<p(.*?)>", "　　");//<p>标签替换为缩进
            // Every remaining tag, including closing p and br, becomes a newline. The blank-line
            // collapse below then merges the resulting runs.
            plainText = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(plainText).replaceAll("\n");//删除所有标签
        } catch (Exception e) {
            // On a regex failure the text keeps whatever the completed steps produced, and
            // processing continues.
            LogUtils.x(e);
        }

        // Entities are decoded only after tags are gone, so a decoded "&lt;" can't be stripped as
        // a tag.
        plainText = plainText
                .replaceAll("\\n((\\s*?)\\n)+", "\n")//回车
                .replace("&nbsp;", " ")//空格
                .replace("&quot;", "\"")//引号
                .replace("&lt;", "<")//小于
                .replace("&gt;", ">")//大于
                .replace("shipei_x()", "")
                .replace("shuqi_6();","")
                .trim();
        // Leading ASCII spaces and then full-width spaces are stripped from each line. This also
        // removes the indent that paragraph tags inserted, so trimContentIndent can add one
        // uniform indent afterwards.
        plainText = plainText.replaceAll("\n[ ]+", "\n");
        plainText = plainText.replaceAll("\n[　]+", "\n");

        //首行缩进
        plainText = trimContentIndent(plainText);

        return plainText;
    }

    /*****
     * 生成网站地址根地址
     */
    public static String getUrlHost(String bookurl){
        String urlhost ="";
        try {
            Uri uri =Uri.parse(bookurl);
            urlhost = uri.getScheme()+"://"+uri.getHost();
        } catch (Exception e) {
            LogUtils.x(e);
        }
        return urlhost;
    }

    /***
     * 获取地址路径
     */
    public static String getUrlPath(String bookurl){
        String urlpath ;
        // The greedy group captures everything up to and including the last slash, so "a/b/c.html"
        // gives "a/b/". Input without a slash does not match, and null is returned.
        String pathreg="^(.*/)[^/]*$" ;
        urlpath = getRepGroup(bookurl, pathreg, 1);
        return urlpath ;
    }

    /**
     * 去掉重复章节行数目
     * @param context
     * @param shelfBookEntity
     * @param onLineCacheChapters   在线缓存章节列表
     * @param onLineRealChapters   在线真实章节列表
     * @return 是否有更新章节内容
     */
    public static boolean trimChapterContent(Context context, ShelfBookEntity shelfBookEntity, List<BookChapterEntity> onLineCacheChapters, List<BookChapterEntity> onLineRealChapters) {
        // Returns true when cached chapter content was deleted or the online list ends with a
        // different chapter id than the cache.
        if(onLineCacheChapters==null||onLineRealChapters==null){
            return false;
        }
        boolean hasupdate=false;
        ChapterTable chapterTable=null;
        try {
            boolean ismatchlast=false;
            // Walks backwards over at most the last five online chapters, newest first.
            for(int i = onLineRealChapters.size()-1;i>=onLineRealChapters.size()-5&&i>=0;i--){
                BookChapterEntity vg=onLineRealChapters.get(i);
                ismatchlast=false;
                // Each online chapter is compared with at most the last five cached chapters, also
                // newest first.
                for(int j = onLineCacheChapters.size()-1;j>=onLineCacheChapters.size()-5&&j>=0;j--){
                    BookChapterEntity cache=onLineCacheChapters.get(j);
                    if(vg.getId()==cache.getId()){
                        // The same id under another name: the cached content is stale.
                        if(TextUtils.equals(vg.getName(),cache.getName())){
                            // A chapter with matching id and name means the tails agree from this
                            // point. Setting the flag stops the outer loop, so only online
                            // chapters newer than it are checked.
                            ismatchlast=true;
                            break;
                        }else{
                            // The chapter table is opened lazily, once, and only if a deletion is
                            // needed. It is closed after the loops.
                            if(chapterTable == null){
                                //删除该章节的内容
                                chapterTable = ChapterTable.from(context, BookHelper.getBookDownloadDir(context), BookHelper.getBookDownloadName(shelfBookEntity.getId(), shelfBookEntity.getServertag()));
                            }
                            String chapterid=cache.getId()+"";//章节id
                            String chaptername=cache.getName();//章节名称
                            // The delete key is built from the cached, outdated name, so the
                            // stored content filed under that name is removed.
                            chapterTable.delete(chapterid,getChapterMixId(chaptername,chapterid));
                            hasupdate=true;
                        }
                    }
                }
                if(ismatchlast){
                    break;
                }
            }
        } catch (Exception e) {
        }
        // With nothing deleted, an update is still reported when the last ids differ. For example,
        // a cache ending at id 10 and an online list ending at id 12 gives true.
        if(!hasupdate){
            if(onLineRealChapters.size()>0&&onLineCacheChapters.size()>0){
                BookChapterEntity lastReal=onLineRealChapters.get(onLineRealChapters.size()-1);
                BookChapterEntity lastCach=onLineCacheChapters.get(onLineCacheChapters.size()-1);
                if(lastReal.getId()!=lastCach.getId()){
                    hasupdate=true;
                }
            }
        }
        // The close runs after the catch, so an exception inside the scan still releases the
        // table.
        if(chapterTable != null){
            chapterTable.close();
        }
        return hasupdate;
    }


    /**
     * 通过上次阅读的章节标题和章节序号来决定章节位置
     */
    public static void updateShelfBookLastReadPosition(Context context,ShelfBookEntity shelfBookEntity, List<BookChapterEntity> bookchapters, List<BookChapterEntity> onLineChapters) {
        BookShelfTable vgbookShelfTable=BookShelfTable.fromContext(context);
        // The stored last position is kept as per-book text values, keyed by book id and server
        // tag.
        String lastreadchapterid=vgbookShelfTable.queryTextValueByKey(shelfBookEntity.getId(),shelfBookEntity.getServertag(),"lastposition_chapter_id");
        String lastreadchaptertitle=vgbookShelfTable.queryTextValueByKey(shelfBookEntity.getId(), shelfBookEntity.getServertag(), "lastposition_chapter_title");
        String chapter_count_remainstr=vgbookShelfTable.queryTextValueByKey(shelfBookEntity.getId(), shelfBookEntity.getServertag(), "chapter_count_remain");
        // Without a stored chapter id and title, or without online chapters, there is nothing to
        // match and no change is made.
        if(TextUtils.isEmpty(lastreadchapterid)||TextUtils.isEmpty(lastreadchaptertitle)||onLineChapters==null||onLineChapters.isEmpty()){
            return;
        }
        //取出本地章节
        boolean ismatchlocalchapterid=false;
        int startpos=0;
        // The "chapter_count_remain" value counts chapters after the last-read one, which gives a
        // start estimate. With 100 local chapters and a value of 3, boundcount is 3 and startpos
        // is 96. With no local list, the count is taken from the end of the online list instead.
        // If parsing fails, the estimate stays at 0.
        if(!TextUtils.isEmpty(chapter_count_remainstr)){
            try {
                int chapterCountRemain=Integer.parseInt(chapter_count_remainstr);
                if(bookchapters!=null&&bookchapters.size()>0){
                    int boundcount=Math.max(Math.min(chapterCountRemain,bookchapters.size()-1),0);
                    startpos=bookchapters.size()-1-boundcount;
                }else{
                    startpos=onLineChapters.size()-1-chapterCountRemain;
                }
            } catch (Exception e) {
            }
            // The estimate is clamped into the online list's index range, so the searches below
            // start at a valid index.
            startpos=Math.max(Math.min(startpos,onLineChapters.size()-1),0);
        }

        //基于本地序号，上下偏移找出章节号是否雷同
        int basepos=startpos;
        int startpos2=startpos;
        // Searches outward from the estimate, checking one index below and one above on each step.
        // It stops at the first id match, and the loop ends once both directions are out of range.
        // A found id leaves the stored position as it is.
        for(;startpos2>=0||startpos<onLineChapters.size();){
            if(startpos2>=0&&lastreadchapterid.equals(onLineChapters.get(startpos2).getId()+"")
                    ||startpos<onLineChapters.size()&&lastreadchapterid.equals(onLineChapters.get(startpos).getId()+"")){
                ismatchlocalchapterid=true;
                break;
            }
            startpos2--;
            startpos++;
        }

        // When no id matches, the same outward search compares titles. At equal distance the lower
        // index is checked first.
        if(!ismatchlocalchapterid){
         //基于本地序号，上下偏移寻找是否章节名称相同
            startpos2=basepos;
            startpos=basepos;
            BookChapterEntity matched=null;
            for(;startpos2>=0||startpos<onLineChapters.size();){
                BookChapterEntity two=null;
                BookChapterEntity one= null;
                if(startpos2>=0){
                    one = onLineChapters.get(startpos2);
                    if (isSameChapterTitle(lastreadchaptertitle, one.getName())){
                        matched=one;
                        break;
                    };
                }
                if(startpos<onLineChapters.size()){
                    //标题相同
                    two = onLineChapters.get(startpos);
                    if (isSameChapterTitle(lastreadchaptertitle, two.getName())){
                        matched=two;
                        break;
                    };
                }
                startpos2--;
                startpos++;
            }
            if(matched!=null){
                // The stored byte and char offsets are kept and rebound to the matched chapter's
                // id and name. A non-numeric stored offset throws NumberFormatException here.
                String strbyte=vgbookShelfTable.queryTextValueByKey(shelfBookEntity.getId(), shelfBookEntity.getServertag(), "lastposition_byte_index");
                int byteindex= !TextUtils.isEmpty(strbyte)?Integer.parseInt(strbyte):0;
                String strchar=vgbookShelfTable.queryTextValueByKey(shelfBookEntity.getId(), shelfBookEntity.getServertag(), "lastposition_char_index");
                int charindex=!TextUtils.isEmpty(strchar)?Integer.parseInt(strchar):0;
                vgbookShelfTable.updateLastPosition(shelfBookEntity.getId(), shelfBookEntity.getServertag(), matched.getId() + "", matched.getName(), byteindex, charindex);
            }

        }
    }

    /**
     * 是否相同章节标题
     */
    public static boolean isSameChapterTitle(String titlea, String titleb) {
        int indexa=getChapterTitleIntIndex(titlea);
        int indexb=getChapterTitleIntIndex(titleb);
        // Numbered titles compare by number alone, so "第12章 A" and "第十二章 B" both parse to 12 and
        // match. Titles without a number give -1, and titles numbered 0 give 0. These match only
        // when the text is identical and non-empty.
        return  indexa==indexb&&(indexa>0||(!TextUtils.isEmpty(titlea)&&titlea.equals(titleb)));
    }

    //获取章节标题序号
    public static int getChapterTitleIntIndex(String titlea) {
        // Arabic digits before 章 are tried first. Only when that yields -1 is the Chinese-numeral
        // form tried. Digits too long for an int fail to parse and also fall through to it.
        int intIndex=parseChapterTitleIntIndex(titlea);
        if(intIndex==-1){
            intIndex=chapterStringIndexToIntIndex(parseChapterTitleStringIndex(titlea));
        }
        return intIndex;
    }

    //章节为数字
    private static int parseChapterTitleIntIndex(String titlea){
        if(titlea!=null){
            // Only the 章 suffix is accepted here, so "第12节" yields -1 from this step.
            String resultStr=getRepGroup(titlea, "第([0-9]+)章", 1);
            if(resultStr!=null){
                try {
                    return Integer.parseInt(resultStr);
                } catch (Exception e) {
                }
            }
        }
        return -1;
    }
    //章节为中文数字
    private static String parseChapterTitleStringIndex(String titlea){
        String str=null;
        if(titlea!=null){
            // The 章 or 节 form after 第 is tried first. The second pattern covers numerals that
            // follow 章, such as "章三", which gives "三".
            String patternstr="第([一二三四五六七八九〇零十百千万]+)[章节]";
            str=getRepGroup(titlea, patternstr, 1);
            if(TextUtils.isEmpty(str)){
                 patternstr="章([一二三四五六七八九〇零十百千万]+)";
                str=getRepGroup(titlea, patternstr, 1);
            }
        }
        return str;
    }

    //章节由字符串索引转为数字索引
    public static int chapterStringIndexToIntIndex(String chartStr){
        // Null, meaning no numeral was found, yields -1. An empty string yields 0.
        if(chartStr==null){
            return -1;
        }
        // Both maps are rebuilt on every call. Digits map to their values, and 十, 百, 千 and 万 map
        // to multipliers.
        HashMap<String,Integer> indexMap=new HashMap<String,Integer>();
        indexMap.put("一",1);
        indexMap.put("二",2);
        indexMap.put("三",3);
        indexMap.put("四",4);
        indexMap.put("五",5);
        indexMap.put("六",6);
        indexMap.put("七",7);
        indexMap.put("八",8);
        indexMap.put("九",9);
        indexMap.put("〇",0);
        indexMap.put("零",0);
        HashMap<String,Integer> mulMap=new HashMap<String,Integer>();
        mulMap.put("十",10);
        mulMap.put("百",100);
        mulMap.put("千",1000);
        mulMap.put("万",10000);

        int index=0;
        String current="";
        int lastInt=-1;
        int lastDigit=-1;
        int startpos=0,nextpos=0;
        // Worked example "一百二十三": 一 sets lastDigit 1, and 百 adds 100. 二 sets lastDigit 2, and 十
        // adds 20. 三 is left in lastInt and added at the end, giving 123.
        while(startpos<chartStr.length()){
            nextpos=startpos+1;
            current=chartStr.substring(startpos,nextpos);
            if(mulMap.containsKey(current)){
                int dis=mulMap.get(current);
                // A unit multiplies only the single digit just before it. With no digit before it,
                // it counts once, so "十二" gives 10 + 2 = 12.
                if(lastDigit!=-1){
                    dis=lastDigit*dis;
                }
                index=index+dis;
                lastInt=-1;
                lastDigit=-1;
            }else if(indexMap.containsKey(current)){
               int temp=0;
               // Digits with no unit between them combine positionally, so "一二三" gives 123. For
               // "一千零五", 零 sets lastInt to 0 and 五 then gives 0 * 10 + 5, for a total of 1005.
               if(lastInt!=-1){
                   temp=lastInt*10;
               }
               lastDigit=indexMap.get(current);
               temp+=lastDigit;
                lastInt=temp;
            }
            startpos=nextpos;
        }
        // A trailing digit run not followed by a unit is added here.
        if(lastInt!=-1){
            index+=lastInt;
        }
        return index;
    }

    /***
     * 生成章节名称唯一id
     */
    public static String getChapterMixId(String chaptername,String chapterid){
        String mixkey="";
        // The id is appended to the name before matching. Group 2 is the text after "第X章 " and so
        // includes the id. For example, name "第5章 Start" with id "42" hashes "Start42". When the
        // pattern does not match, the whole concatenation is hashed. A null name becomes the text
        // "null" in the concatenation.
        String namestr=chaptername+chapterid;
        if(namestr!=null){
            String mixname=getRepGroup(namestr, "第([^ 章]+)章 (.+)$", 2);
            mixkey= APUtil.md5(!TextUtils.isEmpty(mixname)?mixname:namestr);
        }
        return mixkey;
    }

    //获取圆角圆角图片
    public static Drawable getCornerColorDrawable(Context context,int color,int radiusInDp){
        // The eight radii are x and y pairs for the four corners. A null inset gives a solid
        // rounded rectangle, filled with the given colour.
        float radiusInPx=PixelUtil.dpToPx(context,radiusInDp);
        float[] outerRadii=new float[]{radiusInPx,radiusInPx,radiusInPx,radiusInPx,radiusInPx,radiusInPx,radiusInPx,radiusInPx};
        ShapeDrawable drawable= new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /*****
     * 获得圆角shape
     */
    public static ShapeDrawable getCornerShapeDrawable(Context context,int radiusinDp) {
        // Same rounded shape, but no colour or style is set here; the caller sets them on the
        // paint.
        float radiusInPx=PixelUtil.dpToPx(context,radiusinDp);
        float[] outerRadii=new float[]{radiusInPx,radiusInPx,radiusInPx,radiusInPx,radiusInPx,radiusInPx,radiusInPx,radiusInPx};
        ShapeDrawable drawable= new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        drawable.getPaint().setAntiAlias(true);
        return drawable;
    }

    //获取章节在整个章节中的偏移位置
    public static int getChapterOffset(List<BookChapterEntity> bookChapters,String chapterid){
        if(chapterid!=null&&bookChapters!=null){
            String temp_id="";
            // Scans from the end and returns the last index whose id, as text, equals chapterid.
            // Null inputs or no match give -1.
            for(int i=bookChapters.size()-1;i>=0;i--){
                BookChapterEntity chapterEntity=bookChapters.get(i);
                temp_id=""+chapterEntity.getId();
                if(chapterid.equals(temp_id)){
                    return i;
                }
            }
        }
        return -1;
    }

    /*****
     * 根据图片生成对应色彩的图案
     */
    public static Bitmap rebuildBitmapWithColor(Bitmap bitmap,int toColor) {
        Bitmap resultbmp= Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(resultbmp);
        Paint  bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The source is drawn first. The SRC_IN fill then keeps only the pixels where the source
        // has alpha and replaces their colour, giving a toColor silhouette with the source's
        // transparency. The source bitmap is not changed, and the caller owns the new bitmap.
        canvas.drawBitmap(bitmap,0,0,bitmapPaint);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bitmapPaint.setColor(toColor);
        canvas.drawRect(new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),bitmapPaint);
        return resultbmp;
    }

    public static void startMarketDetail(Context context){
        try {
            // Opens the app-store details page for this app's own package. FLAG_ACTIVITY_NEW_TASK
            // lets a non-Activity context start it. Any failure, such as no app handling the
            // market scheme, is silently ignored.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goMarket);
        } catch (Exception e) {
        }
    }

    /***
     * 获取typeface外部完整地址
     */
    public static String getTypeFaceExternalFullPath(Context context,String filename){
        // Builds <external package dir>/res/font/<filename>.ttf.
        String str= FileUtil.concatPath(FileUtil.concatPath(FileUtil.getExternalPackageDir(context), "res/font"), filename + ".ttf");
        return str;
    }

    /****
     * 获取正则分组结果
     */
    public static String getRepGroup(String sourcestring,String reg,int index){
        // Only the first match is used, because find is called once. No match gives null. An
        // invalid pattern, a bad group index or a null source is logged and also gives null.
        String resultstr =null;
        try {
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(sourcestring);
            boolean find=matcher.find();
            if(find){
                resultstr= matcher.group(index);
            }
        } catch (Exception e) {
            LogUtils.x(e);
        }
        return resultstr ;
    }

    public static void printHashMap(HashMap temphashMap) {
        LogUtils.i("print HashMap");
        Iterator it = temphashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object okey = entry.getKey();
            Object ovalue = entry.getValue();
            // Each key and value must be non-null, because toString is called on both.
            LogUtils.i("key: " + okey.toString()) ;
            LogUtils.i("value: " + ovalue.toString()) ;
        }
    }

    /*****
     * 通过key获取value
     */
    public static String getValueByKeyFromStringMap(String key,String defaultValue ,HashMap<String,String> hashMap){
        String value = defaultValue;
        if (hashMap == null){
            return value;
        }
        // A linear scan that returns the value of the entry whose key equals key. An absent key
        // gives defaultValue, but a key mapped to null returns null.
        Iterator it = hashMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            Object mkey = entry.getKey();
            Object mvalue = entry.getValue() ;
            if(mkey != null) {
                if(((String)mkey).equals(key)) {
                    value = (String) mvalue;
                    break;
                }
            }
        }
        return value;
    }

    /*****
     * 通过value获取key
     */
    public static String getKeyByValueFromStringMap(String value,String defaultKey ,HashMap<String,String> hashMap){
        String outKey = defaultKey ;
        if (hashMap == null){
            return outKey;
        }
        // Reverse lookup. When several keys share the value, the one reached first in HashMap
        // iteration order wins, and that order is not defined.
        Iterator it = hashMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            Object mKey = entry.getKey();
            Object mValue = entry.getValue() ;
            if(mValue != null) {
                if(((String)mValue).equals(value)) {
                    outKey = (String) mKey;
                    break;
                }
            }
        }
        return outKey;
    }

    /*****
     * 返回typeface名字
     */
    public static String getTypefaceName(String key){
        HashMap<String,String> hashMap = new HashMap<String, String>();
        hashMap.put("type_face_system","系统");
        hashMap.put("type_face_huakangshaonv","华康少女体");
        hashMap.put("type_face_xingkai","行楷(简体）");
        hashMap.put("type_face_kaiti","楷体(简体）");
        hashMap.put("type_face_stkaiti","楷体");
        hashMap.put("type_face_hyxiyuanj","细圆(简体）");
        hashMap.put("type_face_tianshi","宋体");
        // An unknown key gives the empty string.
        return getValueByKeyFromStringMap(key,"",hashMap);
    }

    /****
     * json字符串转array
     */
    public static < T> List<T> jsonToList(String jsonObj, Class<T[]> classOfT) {
        Gson gson = new Gson();
        // classOfT must be an array class, such as Foo[].class. Arrays.asList returns a fixed-size
        // list, so add and remove throw UnsupportedOperationException.
        T[] arrayEntryList = gson.fromJson(jsonObj, classOfT);
        return Arrays.asList(arrayEntryList);
    }

    /*****
     * json转arraylist
     */
    public static <T> ArrayList<T> jsonToArrayList(String jsonObj,Class<T> classOfT) {
        // Parsing goes through JsonObject first because T is erased at runtime, so a TypeToken
        // built from T could not name the element class. Each object is then converted with
        // classOfT. The input must be a JSON array of objects.
        Type type = new TypeToken<ArrayList<JsonObject>>(){}.getType();
        Gson gson = new Gson( );
        //加入泛型的定义
        ArrayList<JsonObject> jsonObjs = gson.fromJson(jsonObj,type);
        // 遍历循环把JsonObject转换成实体类对象
        ArrayList<T> newArrayList = new ArrayList<T>();
        for (JsonObject obj : jsonObjs) {
            //转换的过程
            newArrayList.add(new Gson().fromJson(obj, classOfT));
        }
        return newArrayList;
    }

    /****
     * 首行缩进
     */
    public static String trimContentIndent(String content){
        if(content!=null){
            int firstN=content.indexOf('\n');
            if(firstN!=-1&&content.length()>firstN+1&&content.charAt(firstN+1)!=' '&&content.charAt(firstN+1)!='　'){
                content=content.replace("\n","\n　　");
            }
            // The first line is indented unless it already starts with a space. The empty string
            // is returned unchanged.
            if(content.length()>0&&content.charAt(0)!=' '&&content.charAt(0)!='　'){
                content="　　"+content;
            }
        }
        return content;
    }

    /***
     * 分割字符串
     */
    public static List<String> explodeString(String source,String reg){
        List<String> stringList=null;
        String[] results;
        // reg is a regular expression, and split drops trailing empty strings. The list from
        // Arrays.asList is fixed-size. A null source instead yields a new, mutable, empty
        // ArrayList.
        if(source!=null&&(results=source.split(reg))!=null){
            stringList=Arrays.asList(results);
        }
        if(stringList==null){
            stringList=new ArrayList<String>();
        }
        return stringList;
    }

    /**
     * 拼接字符串
     */
    public static String implodeString(List<String> pieces, String glue) {
        String resultStr=null;
        if(pieces!=null) {
            StringBuilder sb = new StringBuilder();
            // The glue goes only between pieces, so ["a","b"] with "," gives "a,b". A null list
            // gives "", and a null element is appended as "null".
            for (int i = 0; i < pieces.size(); i++) {
                sb.append(pieces.get(i));
                if (i != pieces.size() - 1) sb.append(glue);
            }
            resultStr = sb.toString();
        }
        if(resultStr==null){
            resultStr="";
        }
        return resultStr;
    }

    /*****
     * 根据本地文件生成shelfbookentity
     */
    public static ShelfBookEntity fromNativeBook(String filepath){
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        // Id and title are both derived from the file path. The reading position starts at offset
        // 0, and isnative 1 marks the entry as a local file. An empty or null path returns null.
        String mixid=NativeBook.createKey(filepath);
        String booktitle=NativeBook.createTitle(filepath);
        ShelfBookEntity bookShelf = new ShelfBookEntity();
        bookShelf.setId(mixid);
        bookShelf.setName(booktitle);
        bookShelf.setPath(filepath);
        bookShelf.setLastpositionByteIndex(0);
        bookShelf.setLastpositionCharIndex(0);
        bookShelf.setIsnative(1);
        return bookShelf;
    }
}
