/*
 * Shows the crop screen using its own layout with a white status bar. Back clicks go to the base
 * class's cancel handler, and confirm clicks go to its save handler.
 */
package com.pelrotia.baselibrary.cropimage;

import android.os.Bundle;
import android.view.View;

import com.pelrotia.baselibrary.R;

public class MyCropImageActivity extends CropImageActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setStatusBar(getResources().getColor(R.color.white));
        initOnCreate();
    }

    public void onBackClick(View view) {
        handleCancelClicked();
    }

    public void onConfirmClick(View view) {
        handleSaveClicked();
    }
}
