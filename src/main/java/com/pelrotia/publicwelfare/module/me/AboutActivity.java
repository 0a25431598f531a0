/*
 * About screen: onCreate appends the app version name and a fixed date string to the label text
 * already in the layout. checkUpdate shows a loading dialog and observes
 * MainViewModel.getAppUpdateInfo. A successful reply with code 1000 opens a prompt whose buttons
 * depend on the force-update flag. Accepting the update starts UpgradeAPKService with the download
 * URL.
 */
package com.pelrotia.publicwelfare.module.me;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.UpdateEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.AppUtils;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainViewModel;
import com.pelrotia.publicwelfare.server.UpgradeAPKService;

/**
 * 关于
 */

public class AboutActivity extends BaseActivity {
    private TextView versionTextView;
    private TextView dateTextView;
    /**
     * Holds the most recently built update prompt and is replaced on each showUpdateDialog call.
     */
    private APPromptDialog promptDialog;
    private MainViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setStatusBar(getResources().getColor(R.color.white));
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        versionTextView = findViewById(R.id.text_version);
        dateTextView = findViewById(R.id.text_date);
        // Appends to the label's existing text: with version name 1.2.0 the label becomes its
        // original text followed by "v1.2.0".
        String version = versionTextView.getText().toString() + "v" + AppUtils.getVersionName(this);
        String time = dateTextView.getText().toString() + "2018-12-17";
        versionTextView.setText(version);
        dateTextView.setText(time);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Each tap calls observe again on a LiveData returned by getAppUpdateInfo, after showing the
     * requesting dialog.
     */
    public void checkUpdate(View view) {
        showLoadingDialog(getString(R.string.requesting));
        checkUpdateInfo();
    }

    private void checkUpdateInfo() {
        viewModel.getAppUpdateInfo().observe(this, new Observer<Resource<BaseEntity<UpdateEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<UpdateEntity>> data) {
                dismissLoadingDialog();
                // The loading dialog closes on any reply, but the prompt appears only for a
                // successful call with code 1000; other replies end without feedback.
                if (data.isSuccess() && 1000 == data.getResource().getCode()) {
                    showUpdateDialog(data.getResource().getData());
                }
            }
        });
    }

    private void showUpdateDialog(final UpdateEntity data) {
        if(data == null){
            return;
        }
        // Kept in a final local so the anonymous button listeners can use it.
        final String downUrl = data.getUrl();
        APPromptDialog.Builder builder = APPromptDialog.Builder.from(this);
        builder.setMsg(data.getDescription(), false);
        // A forced update offers only a middle update button with no postpone option; an optional
        // update gets an update button and a later button.
        if (data.isForceUpdate()) {
            builder.setMiddleButton("立即更新", getResources().getColor(R.color.bg_actionbar), new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    handleUpgrade(downUrl);
                }
            });
        } else {
            builder.setLeftButton("立即更新", new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    handleUpgrade(downUrl);
                }
            });
            builder.setRightButton("以后再说", new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
        promptDialog = builder.create();
        promptDialog.show();
    }

    private void handleUpgrade(String downUrl) {
        // A null or empty URL skips starting the download service.
        if(TextUtils.isEmpty(downUrl)){
            return;
        }
        Intent intent = new Intent(this, UpgradeAPKService.class);
        // The download URL is passed under the "url" extra key.
        intent.putExtra("url", downUrl);
        startService(intent);
    }
}
