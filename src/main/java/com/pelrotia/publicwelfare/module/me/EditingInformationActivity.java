/*
 * Lets the signed-in user edit their profile: avatar, nickname, motto, gender and birthday. The
 * screen is first filled from the user record cached in SharedPreferenceUtils. Each text, gender
 * or date edit updates its view at once and sends a single-field map through doRequest to
 * MeViewModel.updateUserInfo; a successful reply replaces the cached user. A new avatar goes
 * through a longer chain: pick an image, crop it to a square, decode and scale it, fetch an upload
 * token, upload the JPEG bytes with UploadManager, then send the resulting portrait URL through
 * doRequest.
 */
package com.pelrotia.publicwelfare.module.me;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.cropimage.Crop;
import com.pelrotia.baselibrary.cropimage.MyCropImageActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.BitmapUtil;
import com.pelrotia.baselibrary.utils.IOUtil;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.DateFullDialogView;
import com.pelrotia.baselibrary.widget.dialog.ActionSheetDialog;
import com.pelrotia.baselibrary.widget.dialog.MyAlertDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.readlibrary.utils.APUtil;
import com.pelrotia.readlibrary.utils.FileUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑信息
 */

public class EditingInformationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView photoView;
    /**
     * Always this activity; the anonymous listeners use it for toasts and preference writes.
     */
    private Context context;
    /**
     * Editor of the most recently built alert dialog; showAlertDialog replaces it each time, and
     * the positive listener reads it only when the button is clicked.
     */
    private EditText mPswEdit;
    private TextView nicknameView;
    private TextView signatureView;
    private TextView sexView;
    private TextView birthdayView;
    private MeViewModel viewModel;
    private RequestOptions options;
    /**
     * Latest cropped portrait, waiting to be uploaded; the activity owns it and recycles the old
     * bitmap when a new crop replaces it.
     */
    private Bitmap bitmapPortrait;
    /**
     * Upload client built once in initView with a fixed zone; updateCover reuses it for every
     * portrait upload.
     */
    private UploadManager uploadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing_information);
        setStatusBar(getResources().getColor(R.color.white));
        // The view model must exist before any click can reach doRequest or getToken.
        viewModel = ViewModelProviders.of(this).get(MeViewModel.class);
        context = this;
        // initView has to run before refreshInfo, because refreshInfo writes into the views and
        // uses the Glide options that initView sets.
        initView();
        refreshInfo();
    }

    private void initView() {
        photoView = findViewById(R.id.user_photo);
        nicknameView = findViewById(R.id.nickname_tv);
        signatureView = findViewById(R.id.signature_tv);
        sexView = findViewById(R.id.sex_tv);
        birthdayView = findViewById(R.id.birthday_tv);
        photoView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        signatureView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        findViewById(R.id.back_click).setOnClickListener(this);
        findViewById(R.id.save_click).setOnClickListener(this);
        // One drawable serves as placeholder, fallback and error image, so an empty or broken
        // portrait URL still shows a default avatar.
        options = new RequestOptions().placeholder(R.drawable.icon_man).fallback(R.drawable.icon_man).error(R.drawable.icon_man);
        uploadManager = new UploadManager(new Configuration.Builder().zone(FixedZone.zone0).build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_click:
                onBackPressed();
                break;
            case R.id.user_photo:
                // Asks any installed app for an image; the result returns to onActivityResult
                // under request code 9162.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                try {
                    startActivityForResult(intent, 9162);
                } catch (ActivityNotFoundException e) {
                    // Reached when no app can handle the image request, so a missing picker shows
                    // a toast instead of crashing.
                    Toast.makeText(this, "图片加载异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nickname_tv:
                showEditDialog(nicknameView.getText().toString(), 1, "请输入昵称");
                break;
            case R.id.signature_tv:
                showEditDialog(signatureView.getText().toString(), 2, "请输入座右铭");
                break;
            case R.id.sex_tv:
                showGenderSelectionDialog();
                break;
            case R.id.birthday_tv:
                showDatePicker(birthdayView.getText().toString());
                break;
        }
    }

    /**
     * Reads only the local cache, not the server. A failed save calls this to undo the values
     * shown optimistically.
     */
    public void refreshInfo() {
        UserEntity info = SharedPreferenceUtils.getUserInfo(this);
        Glide.with(this).load(info.getPortrait()).apply(options).into(photoView);
        nicknameView.setText(info.getNickname());
        signatureView.setText(info.getSignature());
        // The boolean sex flag maps true to "男" and false to "女", the same mapping
        // showGenderSelectionDialog sends back.
        sexView.setText(info.isSex() ? "男" : "女");
        birthdayView.setText(info.getBirthday());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A picked image starts cropping only when the picker returned OK. Crop results under 6709
        // are passed on with any result code, so handleCrop can report the failure code.
        if (requestCode == 9162 && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == 6709) {
            handleCrop(resultCode, result);
        }
    }

    private void beginCrop(Uri source) {
        APUtil.hideSoftInputFromWindow(this, photoView);
        // Every crop writes to the same cache file "cropped", so each new crop overwrites the
        // previous output.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        startActivityForResult(Crop.of(source, destination).asSquare().getIntent(this, MyCropImageActivity.class), 6709);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri output = Crop.getOutput(result);

            // Each step below can yield null (file lookup, decode, resize). If any does, the
            // method ends silently and the current portrait stays as it is.
            File file = BitmapUtil.getFromMediaUri(context, output);
            Bitmap tempBitmap = null;
            if (file != null) {
                int size = getResources().getDimensionPixelSize(R.dimen.user_portrait);
                // Decodes the file scaled against the portrait dimension, then resize forces the
                // bitmap to exactly 200 by 200 pixels for upload.
                tempBitmap = BitmapUtil.decodeImage(file.getAbsolutePath(), size);
                if (tempBitmap != null)
                    tempBitmap = BitmapUtil.resize(tempBitmap, 200, 200);
            }
            if (tempBitmap != null) {
                Glide.with(this).load(tempBitmap).apply(options).into(photoView);
                // The previous pending bitmap is recycled before the field is replaced, so
                // repeated picks do not keep old bitmaps in memory.
                if (bitmapPortrait != null) {
                    bitmapPortrait.recycle();
                    bitmapPortrait = null;
                }
                bitmapPortrait = tempBitmap;
                // Starts the upload chain; the loading dialog opened there stays up until the
                // upload fails or the profile update replies.
                getToken();
            }
        } else if (resultCode == 404) {
            Toast.makeText(this, "选择头像失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * type 1 edits the nickname and type 2 the motto. An empty entry only shows a toast, and text
     * equal to the old value sends nothing. For example, changing "Tom" to " Tom " trims back to
     * "Tom" and causes no request.
     */
    private void showEditDialog(final String value, final int type, String title) {
        showAlertDialog(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String personName = mPswEdit.getText().toString().trim();
                switch (type) {
                    case 1:
                        if (TextUtils.isEmpty(personName)) {
                            Toast.makeText(context, "请输入昵称!", Toast.LENGTH_SHORT).show();
                        } else if (!personName.equals(value)) {
                            nicknameView.setText(personName);
                            Map<String, Object> map = new HashMap<>();
                            map.put("nickname", personName);
                            doRequest(true, map);
                        }
                        break;
                    case 2:
                        if (TextUtils.isEmpty(personName)) {
                            Toast.makeText(context, "请输入座右铭!", Toast.LENGTH_SHORT).show();
                        } else if (!personName.equals(value)) {
                            signatureView.setText(personName);
                            Map<String, Object> map = new HashMap<>();
                            map.put("signature", personName);
                            doRequest(true, map);
                        }
                        break;
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Must come after showAlertDialog, because mPswEdit points to the new dialog's editor only
        // once that call has run.
        mPswEdit.setText(value);
    }

    /**
     * The first listener goes on the "确定" (positive) button and the second on "取消" (negative). The
     * editor it creates is stored in mPswEdit for the positive listener to read.
     */
    private void showAlertDialog(String title, View.OnClickListener canTvClickListener, View.OnClickListener sureTvClickListener) {
        final MyAlertDialog myAlertDialog = new MyAlertDialog(this).builder();

        myAlertDialog.setTitle(title)
                .setCanceledOnTouchOutside(false);
        mPswEdit = myAlertDialog.setEditor();
        myAlertDialog.setPositiveButton("确定", canTvClickListener)
                .setNegativeButton("取消", sureTvClickListener)
                .show();
    }

    private void showGenderSelectionDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // Each item updates the label first and then sends a boolean sex field; a failed request
        // restores the label through refreshInfo.
        dialog.addSheetItem("男", ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        sexView.setText("男");
                        Map<String, Object> map = new HashMap<>();
                        map.put("sex", true);
                        doRequest(true, map);
                    }
                });
        dialog.addSheetItem("女", ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        sexView.setText("女");
                        Map<String, Object> map = new HashMap<>();
                        map.put("sex", false);
                        doRequest(true, map);
                    }
                });
        dialog.show();
    }

    /**
     * Opens the picker at the current birthday when the label parses as yyyy-MM-dd, such as
     * "1990-05-12". An empty label or a parse failure falls back to today's date.
     */
    private void showDatePicker(String time) {
        Calendar calendar = null;
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = format.parse(time);
                calendar = Calendar.getInstance();
                calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        DateFullDialogView dateFullDialogView = new DateFullDialogView(this, new DateFullDialogView.OnSelectedListener() {
            @Override
            public void onSelected(long millis) {
                // The picked time in milliseconds is turned back into yyyy-MM-dd, the same format
                // the label is parsed with, so the label and the server field keep one format.
                String time = EditingInformationActivity.dateFormat(millis, "yyyy-MM-dd");
                birthdayView.setText(time);
                Map<String, Object> map = new HashMap<>();
                map.put("birthday", time);
                doRequest(true, map);
            }
        }, "YMD", "date", calendar, getResources().getColor(R.color.calendar_text_color), calendar);
        dateFullDialogView.show(birthdayView);
    }

    /**
     * Formats epoch milliseconds in the default time zone; 0 returns an empty string instead of
     * the epoch date.
     */
    public static String dateFormat(long oldDate, String style) {
        if (oldDate == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(style);
        return format.format(oldDate);
    }

    /**
     * isShow is false only on the portrait path, because getToken already opened the loading
     * dialog there. The caller's map is changed in place, since the user id is added to every
     * request.
     */
    private void doRequest(boolean isShow, Map<String, Object> map) {
        if (isShow) {
            showLoadingDialog(getString(R.string.requesting));
        }
        map.put("id", SharedPreferenceUtils.getUserId(this));
        LiveData<Resource<BaseEntity<UserEntity>>> userLiveData = viewModel.updateUserInfo(map);
        // Each call adds a new observer tied to this activity's lifecycle, and every reply
        // dismisses the loading dialog whether it succeeded or not.
        userLiveData.observe(this, new Observer<Resource<BaseEntity<UserEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<UserEntity>> resource) {
                dismissLoadingDialog();
                // Success needs both a successful Resource and a body code of 1000. Only then is
                // the returned user, if present, written to the cache that refreshInfo reads.
                if (resource.isSuccess() && resource.getResource().getCode() == 1000) {
                    Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
                    if (resource.getResource().getData() != null) {
                        SharedPreferenceUtils.setUserInfo(context, resource.getResource().getData());
                    }
                } else {
                    String errorMsg = getString(R.string.error);
                    // The server message replaces the generic error text only when the response
                    // body and a non-empty message are both present.
                    if (resource != null && resource.getResource() != null && !TextUtils.isEmpty(resource.getResource().getMessage())) {
                        errorMsg = resource.getResource().getMessage();
                    }
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    // The views go back to the stored user, so the unsaved value can be sent again.
                    refreshInfo();
                }
            }
        });
    }

    private void getToken() {
        // Does nothing without a pending cropped bitmap, so no token is requested for a failed
        // crop.
        if (bitmapPortrait != null) {
            showLoadingDialog(getString(R.string.requesting));
            LiveData<Resource<BaseEntity<String>>> tokenLiveData = viewModel.getToken(new HashMap<String, Object>());
            tokenLiveData.observe(this, new Observer<Resource<BaseEntity<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<BaseEntity<String>> resource) {
                    // A token with code 1000 goes to updateCover while the loading dialog stays
                    // open. Any other reply closes the dialog and ends the chain.
                    if (resource.isSuccess() && 1000 == resource.getResource().getCode()) {
                        String data = resource.getResource().getData();
                        updateCover(data);
                    } else {
                        dismissLoadingDialog();
                    }
                }
            });
        }
    }

    public void updateCover(String token) {
        // The object key is "android/" plus a 32-character hex UUID plus "-sl1.jpg", so each
        // upload gets a new name.
        String key = "android/" + getUUID() + "-sl1.jpg";
        byte[] data = bitmapToString(bitmapPortrait);
        uploadManager.put(data, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    try {
                        // The stored key is read back from the upload response and turned into the
                        // portrait URL sent to the profile update without its own loading dialog.
                        String fileKey = res.getString("key");
                        Map<String, Object> map = new HashMap<>();
                        map.put("portrait", "http://files.example/" + fileKey);
                        doRequest(false, map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtils.i("qiniu", "Upload image Success");
                } else {
                    // On upload failure the dialog opened in getToken is closed here, because no
                    // profile request will follow to close it.
                    dismissLoadingDialog();
                    LogUtils.i("qiniu", "Upload image Fail");
                }
                LogUtils.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
            }
        }, null);
    }

    /**
     * Returns null when the bitmap is missing or already recycled. Otherwise it saves the bitmap
     * through BitmapUtil.saveIntoFile (passing 60), reads the file's bytes back and deletes it.
     */
    private byte[] bitmapToString(Bitmap tempBitmap) {
        byte[] data = null;
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            String dirPath = FileUtil.concatPath(FileUtil.getExternalPackageDir(this), "image");
            // Despite its name, dir is the file "image_uploaded" inside the package's external
            // "image" directory, and each upload reuses it.
            File dir = new File(dirPath, "image_uploaded");
            BitmapUtil.saveIntoFile(tempBitmap, dir, 60);
            data = IOUtil.readBytesFromFile(dir);
            dir.delete();
        }
        return data;
    }

    public String getUUID() {
        // A random UUID with its hyphens removed, for example
        // "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replaceAll("-", "");
        return uuid;
    }
}
