/*
 * Full-screen viewer that loads the "url" string extra with Glide, asynchronously and tied to this
 * activity's lifecycle, and closes through onBackClick.
 */
package com.pelrotia.baselibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelrotia.baselibrary.R;
import com.pelrotia.baselibrary.base.BaseActivity;

/**
 * 查看大图：全屏显示 extra "url"（file:// 地址）指向的图片，点击关闭。
 */
public class ImageCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_check);
        ImageView imageView = findViewById(R.id.image_check_view);
        Glide.with(this).load(getIntent().getStringExtra("url")).into(imageView);
    }

    public void onBackClick(View view) {
        // Delegates to onBackPressed so closing acts like the system back key.
        onBackPressed();
    }
}
