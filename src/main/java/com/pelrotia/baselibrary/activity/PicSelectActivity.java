/*
 * Scans the public Pictures and DCIM folders recursively for image files by extension, sorts them
 * newest first by modification time and shows them in a grid backed by the same list. Tapping a
 * cell returns that file's absolute path with RESULT_OK and finishes. The list is built once in
 * onCreate on the main thread, so the grid reflects storage as it was at launch.
 */
package com.pelrotia.baselibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelrotia.baselibrary.R;
import com.pelrotia.baselibrary.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片选择：以网格列出外部存储 Pictures 和 DCIM 目录下的图片，最新的在前。
 * 点选一张即返回 RESULT_OK，文件路径在 extra "path" 中。调用方传入的 "single" 总为 true，这里只支持单选。
 */
public class PicSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled only in onCreate and then read by both the adapter and onItemClick, so grid positions
     * index straight into it.
     */
    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_select);
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        // Sorted after both scans so files from the two roots interleave by date; passing b first
        // gives descending order, e.g. times 200 and 100 put the 200 file first.
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        GridView gridView = findViewById(R.id.pic_select_grid);
        // When no image is found the empty view is shown in place of the grid.
        gridView.setEmptyView(findViewById(R.id.pic_select_empty));
        gridView.setAdapter(new ImageAdapter());
        gridView.setOnItemClickListener(this);
    }

    private void findImages(File dir) {
        // listFiles returns null for a missing or unreadable folder, so such roots and subfolders
        // are skipped instead of failing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-casing first makes the extension test case-insensitive, so PHOTO.JPG matches.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                // Recursion covers nested folders to any depth.
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                images.add(file);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position maps directly into images because the adapter shows that list in the same
        // order.
        data.putExtra("path", images.get(position).getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public File getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; new ones get a fixed height from a dimension
            // resource and centre-crop, so every cell has the same shape.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(PicSelectActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.pic_select_item_height)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Glide loads the file asynchronously into the cell, replacing what a recycled view
            // showed before.
            Glide.with(PicSelectActivity.this).load(getItem(position)).into(imageView);
            return imageView;
        }
    }
}
