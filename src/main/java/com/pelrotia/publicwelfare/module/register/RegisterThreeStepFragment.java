/*
 * Runs the final registration step: it collects an optional nickname, motto and avatar, then
 * submits the map built by earlier steps through the shared RegisterViewModel. The avatar flows
 * from the system picker (request 9162) to the crop activity (6709), and is then decoded and
 * resized into bitmapPortrait. On register, a present avatar first needs an upload token. The JPEG
 * bytes are uploaded, then doRegister runs with the resulting URL, or with an empty string if the
 * upload or its JSON fails, so registration still proceeds without a portrait. A failed token
 * request only dismisses the loading dialog. doRegister adds fixed identity and loginType values,
 * and on success stores the user info and navigates home.
 */
package com.pelrotia.publicwelfare.module.register;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.pelrotia.baselibrary.base.BaseFragment;
import com.pelrotia.baselibrary.cropimage.Crop;
import com.pelrotia.baselibrary.cropimage.MyCropImageActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.ActivityUtils;
import com.pelrotia.baselibrary.utils.BitmapUtil;
import com.pelrotia.baselibrary.utils.IOUtil;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.readlibrary.utils.APUtil;
import com.pelrotia.readlibrary.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterThreeStepFragment extends BaseFragment implements View.OnClickListener {

    private EditText nicknameEditText;
    private EditText mottoEditText;
    private ImageView avatarImageView;
    /**
     * Holds the latest cropped avatar. It is null until a crop succeeds, and the previous bitmap
     * is recycled when a new one replaces it.
     */
    private Bitmap bitmapPortrait;
    private Map<String, Object> map = new HashMap<>();
    private UploadManager uploadManager;
    private RegisterViewModel registerViewModel;

    public static RegisterThreeStepFragment newInstance() {
        return new RegisterThreeStepFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_three_step, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        nicknameEditText = view.findViewById(R.id.nickname_et);
        mottoEditText = view.findViewById(R.id.motto_et);
        avatarImageView = view.findViewById(R.id.avatar_iv);
        view.findViewById(R.id.register_click).setOnClickListener(this);
        view.findViewById(R.id.back_step_click).setOnClickListener(this);
        view.findViewById(R.id.select_photo).setOnClickListener(this);
        // A new upload manager is built on every view inflation, configured for the fixed zone0
        // storage region.
        uploadManager = new UploadManager(new Configuration.Builder().zone(FixedZone.zone0).build());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerViewModel = ViewModelProviders.of(getActivity()).get(RegisterViewModel.class);
        // Same activity-scoped view model as the earlier step, so this map already holds the
        // values the previous step published.
        registerViewModel.getMapLiveData().observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(@Nullable Map<String, Object> value) {
                map = value;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_photo:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                try {
                    // pick image request
                    startActivityForResult(intent, 9162);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "图片加载异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.back_step_click:
                if (getActivity() != null) {
                    ActivityUtils.hideSoftInputFromWindow(getActivity(), mottoEditText);
                    ((RegisterActivity) getActivity()).goToTheSecondStep(true);
                }
                break;
            case R.id.register_click:
                ActivityUtils.hideSoftInputFromWindow(getActivity(), mottoEditText);
                // The loading dialog shown here is dismissed only on a failed token request or
                // when the registerUser response arrives.
                showLoadingDialog("请求中...");
                handerRegister();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9162: image picked, 6709: crop finished
        if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == 6709) {
            handleCrop(resultCode, data);
        }
    }

    private void beginCrop(Uri source) {
        APUtil.hideSoftInputFromWindow(getActivity(), avatarImageView);
        // Crops always write to the same "cropped" file in the app cache, so each new crop
        // overwrites the last.
        Uri target = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        startActivityForResult(Crop.of(source, target).asSquare()
                .getIntent(getActivity(), MyCropImageActivity.class), 6709);

    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Uri path = Crop.getOutput(result);
            // The image is decoded at roughly the user_portrait dimension to limit memory, then
            // scaled to exactly 200 by 200 pixels.
            File file = BitmapUtil.getFromMediaUri(getActivity(), path);
            Bitmap bitmap = null;
            if (file != null) {
                int size = getResources().getDimensionPixelSize(R.dimen.user_portrait);
                bitmap = BitmapUtil.decodeImage(file.getAbsolutePath(), size);
                if (bitmap != null) {
                    bitmap = BitmapUtil.resize(bitmap, 200, 200);
                }
            }
            if (bitmap != null) {
                avatarImageView.setImageBitmap(bitmap);
                // The old bitmap is recycled only after the view shows the new one, so the view
                // never draws a recycled bitmap.
                if (this.bitmapPortrait != null) {
                    this.bitmapPortrait.recycle();
                    this.bitmapPortrait = null;
                }
                this.bitmapPortrait = bitmap;
            }
        } else if (resultCode == 404) {
            // crop error
            Toast.makeText(getActivity(), "选择头像失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void handerRegister() {
        if (bitmapPortrait != null) {
            // An empty parameter map is sent for the token. Success needs both a successful
            // Resource and a server code of 1000, and any other outcome stops here.
            registerViewModel.getToken(new HashMap<>()).observe(this, new Observer<Resource<BaseEntity<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<BaseEntity<String>> resource) {
                    if (resource.isSuccess() && 1000 == resource.getResource().getCode()) {
                        String uptoken = resource.getResource().getData();
                        updateCover(uptoken);
                    } else {
                        dismissLoadingDialog();
                    }
                }
            });

        } else {
            doRegister("");
        }

    }

    public void updateCover(String uptoken) {
        // The object key is "android/", then a 32-character hex UUID, then "-sl1.jpg", so every
        // upload gets a distinct name.
        String filePath = "android/" + getUUID() + "-sl1.jpg";
        uploadManager.put(bitmapToString(bitmapPortrait), filePath, uptoken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            try {
                                // The key the storage service returns is appended to a fixed base
                                // URL, and that URL becomes the portrait value.
                                String keyImage = res.getString("key");
                                doRegister("http://images.example/" + keyImage);
                            } catch (JSONException e) {
                                doRegister("");
                                e.printStackTrace();
                            }
                            LogUtils.i("qiniu", "Upload image Success");
                        } else {
                            doRegister("");
                            LogUtils.i("qiniu", "Upload image Fail");
                        }
                        LogUtils.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, null);
    }

    /**
     * Writes the bitmap to a temporary "image_uploaded" file under the app's external package
     * directory, reads the bytes back and deletes the file. A null or recycled bitmap yields null.
     */
    private byte[] bitmapToString(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        String directory = com.pelrotia.readlibrary.utils.FileUtil.concatPath(com.pelrotia.readlibrary.utils.FileUtil.getExternalPackageDir(getActivity()), "image");
        File file = new File(directory, "image_uploaded");
        BitmapUtil.saveIntoFile(bitmap, file, 60);
        byte[] b = IOUtil.readBytesFromFile(file);
        file.delete();
        return b;
    }


    /**
     * Returns the current local date as an eight-digit "yyyyMMdd" string.
     */
    public static String getTime() {
        long l = System.currentTimeMillis();
        Date dt = new Date(l);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String strDate = dateFormat.format(dt);
        return strDate;
    }


    /**
     * The parameter carries the uploaded portrait URL, or an empty string when there is none, in
     * which case "portrait" is not added. Nickname and motto are added only when non-empty, while
     * identity and loginType are always overwritten with fixed values.
     */
    public void doRegister(String uptoken) {
        String nickname = nicknameEditText.getText().toString();
        String motto = mottoEditText.getText().toString();
        if (!TextUtils.isEmpty(nickname)) {
            map.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(motto)) {
            map.put("signature", motto);
        }
        if (!TextUtils.isEmpty(uptoken)) {
            map.put("portrait", uptoken);
        }
        map.put("identity", "4001");
        map.put("loginType", "1000");
        registerViewModel.registerUser(map).observe(RegisterThreeStepFragment.this, new Observer<Resource<BaseEntity<UserEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<UserEntity>> resource) {
                dismissLoadingDialog();
                // Success again needs code 1000. The user info is saved only when data is present,
                // but the toast and navigation happen either way.
                if (resource.isSuccess() && 1000 == resource.getResource().getCode()) {
                    if (resource.getResource().getData() != null) {
                        SharedPreferenceUtils.setUserInfo(getActivity(), resource.getResource().getData());
                    }
                    Toast.makeText(getActivity(), "注册成功！", Toast.LENGTH_SHORT).show();
                    if (getActivity() != null) {
                        ((RegisterActivity) getActivity()).goToHome();
                    }
                } else {
                    // Falls back to the app's generic error string unless the response carries a
                    // non-empty message.
                    String error = getString(R.string.error);
                    if (resource != null && resource.getResource() != null && !TextUtils.isEmpty(resource.getResource().getMessage())) {
                        error = resource.getResource().getMessage();
                    }
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Strips the hyphens from a random UUID, leaving 32 hex characters for the upload key.
     */
    public String getUUID() {
        String s = UUID.randomUUID().toString();
        return s.replaceAll("-", "");
    }

}
