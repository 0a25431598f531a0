/*
 * Keeps the user's file-based reader backgrounds as a list, stored as JSON in SharedPreferences.
 * Both the read and the write use a Gson limited to @Expose fields. readFromLocal restores the
 * list and renumbers the display titles, which are not stored. insert and remove change only the
 * in-memory list, so writeIntoLocal must be called afterwards to persist them.
 */
package com.pelrotia.publicwelfare.module.bookread;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperReaderSet{
    @Expose
    private List<WallpaperReader> wallpaperList;

    public static WallpaperReaderSet readFromLocal(Context context){
        String json = SharedPreferenceUtils.getWallpaperSetExternal(context);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // When no JSON is stored, Gson returns null, and the code falls back to an empty set whose
        // list is still null.
        WallpaperReaderSet wallpaperReaderSet = gson.fromJson(json,WallpaperReaderSet.class);
        if (wallpaperReaderSet == null){
            wallpaperReaderSet = new WallpaperReaderSet();
        }
        List<WallpaperReader> list = wallpaperReaderSet.getWallpaperList();
        if (list != null){
            for (int i = 0; i < list.size(); ++i){
                WallpaperReader reader = list.get(i);
                // Titles are rebuilt from position because they are not serialised. For example,
                // the third stored entry becomes 本地图片-3.
                reader.title = "本地图片-"+(i+1);
            }
        }
        return wallpaperReaderSet;
    }

    public List<WallpaperReader> getWallpaperList() {
        return wallpaperList;
    }

    public void setWallpaperList(List<WallpaperReader> wallpaperList) {
        this.wallpaperList = wallpaperList;
    }

    public void insert(String filePath){
        if (wallpaperList == null){
            wallpaperList = new ArrayList<WallpaperReader>();
        }
        WallpaperReader reader = WallpaperReader.fromFile(filePath);
        // Numbered from the current size before adding, so inserting into a list of two gives
        // 本地图片-3.
        reader.title = "本地图片-"+(wallpaperList.size()+1);
        wallpaperList.add(reader);
    }

    public void remove(String filePath){
        if (TextUtils.isEmpty(filePath)){
            return;
        }
        if (wallpaperList == null){
            return;
        }
        // Removes only the first entry whose path equals filePath. Later titles keep their old
        // numbers until the set is read again, so removing the first of three leaves -2 and -3.
        for (int i = 0; i < wallpaperList.size(); ++i){
            WallpaperReader reader = wallpaperList.get(i);
            if (filePath.equals(reader.path)){
                wallpaperList.remove(i);
                break;
            }
        }
    }

    public void writeIntoLocal(Context context){
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        SharedPreferenceUtils.setWallpaperSetExternal(context, json);
    }
}
