/*
 * Collects a feedback report (a chosen problem category, required description text, optional
 * contact text and at most one optional picture) and submits it. Tapping one of the three category
 * rows sets the type field. The add and delete controls switch between the add button and a
 * preview frame, and the chosen file path is kept as the pic_select tag on the preview image. On
 * submit, the type and text are checked first. doRequest then either posts straight away, or
 * fetches an upload token, uploads the file with the Qiniu UploadManager in updateCover, and hands
 * the resulting image address to doFeedBack. The activity finishes only when the feedback call
 * succeeds.
 */
package com.pelrotia.publicwelfare.module.me;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.pelrotia.baselibrary.activity.ImageCheckActivity;
import com.pelrotia.baselibrary.activity.PicSelectActivity;
import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.utils.SystemUtil;
import com.pelrotia.publicwelfare.R;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private MeViewModel viewModel;

    private TextView submitView;

    private LinearLayout itemOneClick;

    private LinearLayout itemTwoClick;

    private LinearLayout itemThreeClick;

    private ImageView itemOneImageView;

    private ImageView itemTwoImageView;

    private ImageView itemThreeImageView;

    private EditText editView;

    private FrameLayout selectImgLayout;

    /**
     * Preview image; its pic_select tag holds the local path of the chosen picture, or null when
     * none has been picked or it was deleted.
     */
    private ImageView itemGridaImage;

    /**
     * Category code sent as the type parameter; stays null until a row is tapped, and submission
     * is refused while it is empty.
     */
    private String type;

    /**
     * Request code that lets onActivityResult recognise the answer from the picker started by the
     * add button.
     */
    public static final int REQUEST_SELECT_IMAGE = 10000;

    private ImageView addImageView;

    private ImageView btnDelete;

    /**
     * Upload client, used only by updateCover; it must exist before a submit that carries a
     * picture.
     */
    private UploadManager uploadManager;

    /**
     * Glide options for the preview: img_default while loading, for a null source and on error,
     * decoded at 100 by 100 pixels.
     */
    private RequestOptions options;

    private EditText contactInformationEditView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setStatusBar(getResources().getColor(R.color.white));
        viewModel = ViewModelProviders.of(this).get(MeViewModel.class);
        initView();

        // Built once per activity instance, after initView, so every later upload in this screen
        // reuses the same client.
        uploadManager = new UploadManager(new Configuration.Builder().zone(FixedZone.zone0).build());
    }

    private void initView() {
        editView = findViewById(R.id.editor_view);
        submitView = findViewById(R.id.btn_submit);

        itemOneClick = findViewById(R.id.item_01_click);
        itemTwoClick = findViewById(R.id.item_02_click);
        itemThreeClick = findViewById(R.id.item_03_click);

        itemOneImageView = findViewById(R.id.item_01_image);
        itemTwoImageView = findViewById(R.id.item_02_image);
        itemThreeImageView = findViewById(R.id.item_03_image);

        addImageView = findViewById(R.id.add_image_click);
        selectImgLayout = findViewById(R.id.select_img_layout);
        itemGridaImage = findViewById(R.id.item_grida_image);
        btnDelete = findViewById(R.id.btn_delete);

        contactInformationEditView = findViewById(R.id.contact_information_edit);

        submitView.setOnClickListener(this);
        itemOneClick.setOnClickListener(this);
        itemTwoClick.setOnClickListener(this);
        itemThreeClick.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        itemGridaImage.setOnClickListener(this);

        options = new RequestOptions().placeholder(R.mipmap.img_default).fallback(R.mipmap.img_default).error(R.mipmap.img_default).override(100, 100);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_image_click:
                Intent intent = new Intent(getApplicationContext(), PicSelectActivity.class);
                // Asks the picker for a single image; the chosen path comes back in
                // onActivityResult under the "path" extra.
                intent.putExtra("single", true);
                startActivityForResult(intent, REQUEST_SELECT_IMAGE);
                break;
            case R.id.btn_delete:
                // Clearing the tag makes doRequest skip the upload and turns a tap on the preview
                // into a no-op.
                itemGridaImage.setTag(R.id.pic_select, null);
                itemGridaImage.setImageDrawable(null);
                selectImgLayout.setVisibility(View.GONE);
                addImageView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_submit:
                // Checks run in order, category first and then a non-empty description; the
                // contact field is never checked.
                if (TextUtils.isEmpty(type)) {
                    Toast.makeText(FeedbackActivity.this, "请选择您想要反馈的问题点！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(editView.getText().toString())) {
                    Toast.makeText(FeedbackActivity.this, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
                    return;
                }

                //执行反馈请求
                doRequest();

                break;
            case R.id.item_01_click:
                // Each row stores its own code (30001, 30002 and 30004 for rows one to three) and
                // marks only its own icon as selected, so one row looks chosen at a time.
                type = "30001";
                itemTwoImageView.setImageResource(R.mipmap.feedback_item_unselected_icon);
                itemThreeImageView.setImageResource(R.mipmap.feedback_item_unselected_icon);
                itemOneImageView.setImageResource(R.mipmap.feedback_item_selected_icon);
                break;
            case R.id.item_02_click:
                type = "30002";
                itemOneImageView.setImageResource(R.mipmap.feedback_item_unselected_icon);
                itemThreeImageView.setImageResource(R.mipmap.feedback_item_unselected_icon);
                itemTwoImageView.setImageResource(R.mipmap.feedback_item_selected_icon);
                break;
            case R.id.item_03_click:
                type = "30004";
                itemOneImageView.setImageResource(R.mipmap.feedback_item_unselected_icon);
                itemTwoImageView.setImageResource(R.mipmap.feedback_item_unselected_icon);
                itemThreeImageView.setImageResource(R.mipmap.feedback_item_selected_icon);
                break;
            case R.id.item_grida_image:
                if (itemGridaImage.getTag(R.id.pic_select) == null) {
                    return;
                }

                String tag = (String) itemGridaImage.getTag(R.id.pic_select);
                if (!TextUtils.isEmpty(tag)) {
                    String url = Uri.decode(Uri.fromFile(new File(tag)).toString());
                    Intent intent1 = new Intent(this, ImageCheckActivity.class);
                    intent1.putExtra("url", url);
                    startActivity(intent1);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to the picker request is handled; a cancelled pick leaves the
        // current preview unchanged.
        if (requestCode == REQUEST_SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                callBackImage(data.getStringExtra("path"));
            }
        }
    }

    /**
     * For a non-empty path, hides the add button, tags the preview with the raw path and loads the
     * decoded file URI through Glide. For an empty or null path, it shows the add button again and
     * hides the preview.
     */
    public void callBackImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            addImageView.setVisibility(View.GONE);
            selectImgLayout.setVisibility(View.VISIBLE);
            String url = Uri.decode(Uri.fromFile(new File(path)).toString());

            itemGridaImage.setTag(R.id.pic_select, path);
            if (!TextUtils.isEmpty(url)) {
                Glide.with(this).load(url).apply(options).into(itemGridaImage);
            }

        } else {
            selectImgLayout.setVisibility(View.GONE);
            addImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading dialog. With no picture tag it submits at once with an empty image;
     * otherwise it asks for an upload token and continues in updateCover.
     */
    private void doRequest() {
        showLoadingDialog(getString(R.string.requesting));
        if (itemGridaImage.getTag(R.id.pic_select) == null) {
            doFeedBack("");
        } else {
            final String path = (String) itemGridaImage.getTag(R.id.pic_select);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            HashMap<String, Object> tokenParam = new HashMap<>();
            // The observer follows this activity's lifecycle. A failed token call or a code other
            // than 1000 only closes the dialog, so nothing is submitted.
            viewModel.getToken(tokenParam).observe(this, new Observer<Resource<BaseEntity<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<BaseEntity<String>> tokenResource) {
                    if (tokenResource.isSuccess() && 1000 == tokenResource.getResource().getCode()) {

                        String token = tokenResource.getResource().getData();
                        updateCover(path, token);

                    } else {
                        dismissLoadingDialog();
                    }
                }
            });
        }
    }

    public void updateCover(String filePath, final String token) {
        // The key is android/ plus 32 hex characters plus a suffix. The last four characters of
        // the path become the suffix when they contain a dot: /x/pic.png gives android/<uuid>.png,
        // while /x/pic.jpeg ends in "jpeg", has no dot and keeps the -sl1.jpg default.
        String imName = "android/" + getUUID() + "-sl1.jpg";
        if (filePath.length() > 4) {

            String extension = filePath.substring(filePath.length() - 4);
            if (extension.contains(".")) {
                imName = "android/" + getUUID() + extension;
            }

        }
        //上传图片
        uploadManager.put(filePath, imName, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {


                String image = "";
                // On success, the "key" field of the JSON response is appended to a fixed host
                // prefix to form the image address. If that field can't be read, or the upload
                // fails, the feedback is still sent, just without an image.
                if (info.isOK()) {
                    try {
                        String imageKey = response.getString("key");
                        image = "http://files.example/" + imageKey;
                        doFeedBack(image);
                    } catch (JSONException e) {
                        doFeedBack("");
                        e.printStackTrace();
                    }
                    LogUtils.i("qiniu", "Upload image Success");
                } else {
                    dismissLoadingDialog();
                    LogUtils.i("qiniu", "Upload image Fail");
                    doFeedBack("");
                }
                // Runs after either branch, so every completion is logged with its key, response
                // info and body.
                LogUtils.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
            }

        }, null);
    }

    /**
     * Random UUID with its four hyphens removed, leaving 32 hex characters.
     */
    public String getUUID() {
        String uuid = UUID.randomUUID().toString();
        return uuid.replaceAll("-", "");
    }

    /**
     * Description and phone are read from the inputs at call time, so text edited while an upload
     * was running is what gets sent; image is added only when non-empty.
     */
    private void doFeedBack(String image) {
        //请求反馈接口
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", SharedPreferenceUtils.getUserId(this));
        map.put("type", type);
        if (!TextUtils.isEmpty(image)) {
            map.put("image", image);
        }
        map.put("description", editView.getText().toString());
        map.put("os", "android");
        map.put("osModel", SystemUtil.getSystemModel());
        map.put("osVersion", SystemUtil.getSystemVersion());
        map.put("phone", contactInformationEditView.getText().toString());
        viewModel.doFeedBack(map).observe(this, new Observer<Resource<BaseEntity<String>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<String>> baseEntityResource) {

                // The dialog is closed on any result; only success with code 1000 shows the
                // success toast and finishes the activity.
                dismissLoadingDialog();

                if (baseEntityResource.isSuccess() && 1000 == baseEntityResource.getResource().getCode()) {
                    Toast.makeText(FeedbackActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String defaultInfo = getString(R.string.error);
                    // Falls back to R.string.error when the resource, its body or its message is
                    // null or empty.
                    String info = baseEntityResource == null || baseEntityResource.getResource() == null || TextUtils.isEmpty(baseEntityResource.getResource().getMessage()) ? defaultInfo : baseEntityResource.getResource().getMessage();
                    Toast.makeText(FeedbackActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Has the single View-argument signature that an XML onClick attribute needs, and only
     * delegates to back handling.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }


}
