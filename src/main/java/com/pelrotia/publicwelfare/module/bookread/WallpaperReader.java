/*
 * Describes one reader background as one of four kinds. Each factory method sets `from` and only
 * the fields that kind uses. The single-colour kind keeps its colour in colorText, not colorBg.
 * Only `from` and `path` carry @Expose. WallpaperReaderSet serialises with Gson limited to exposed
 * fields, so resId, colorText, colorBg and title are not saved through it.
 */
package com.pelrotia.publicwelfare.module.bookread;

import com.google.gson.annotations.Expose;

//阅读背景设置
public class WallpaperReader{
    //方式 1 资源文件 2背景色 3背景文件 4双色
    public static final int FROM_RESOURCE = 1;
    public static final int FROM_COLOR = 2;
    public static final int FROM_FILE = 3;
    public static final int FROM_DOUBLE_COLOR = 4;

    //不是序列化的 仅仅是一个title显示
    public String title;
    //序列化的内容
    @Expose
    public int from;
    public int resId;
    public int colorText;
    public int colorBg;
    //背景图片路径
    @Expose
    public String path;

    /**
     * Resource and colour backgrounds built here keep their ids and colours only in memory, since
     * those fields are not exposed to the Gson used for storage.
     */
    public static WallpaperReader fromResource(int resId){
        WallpaperReader wallpaperReader = new WallpaperReader();
        wallpaperReader.from = FROM_RESOURCE;
        wallpaperReader.resId = resId;
        return wallpaperReader;
    }

    public static WallpaperReader fromColor(int color){
        WallpaperReader wallpaperReader = new WallpaperReader();
        wallpaperReader.from = FROM_COLOR;
        wallpaperReader.colorText = color;
        return wallpaperReader;
    }
    public static WallpaperReader fromDoubleColor(int colorText,int colorBg){
        WallpaperReader wallpaperReader = new WallpaperReader();
        wallpaperReader.from = FROM_DOUBLE_COLOR;
        wallpaperReader.colorText = colorText;
        wallpaperReader.colorBg = colorBg;
        return wallpaperReader;
    }

    public static WallpaperReader fromFile(String filePath){
        WallpaperReader wallpaperReader = new WallpaperReader();
        wallpaperReader.from = FROM_FILE;
        wallpaperReader.path = filePath;
        return wallpaperReader;
    }
}
