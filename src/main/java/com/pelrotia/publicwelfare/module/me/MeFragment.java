/*
 * Profile tab that shows the user's avatar, display name and signature, with entries to sign-in
 * records, feedback, own reviews, history, about and logout. The header is rebuilt in onResume
 * from locally stored user info, so changes made on other screens show when the user comes back.
 * Every click goes through one onClick: feedback, reviews and sign-in records open only for a
 * logged-in user, and history and about open for anyone. After confirmation, logout wipes the
 * local bookshelf table and the stored preferences, then replaces the host activity with the login
 * screen.
 */
package com.pelrotia.publicwelfare.module.me;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelrotia.baselibrary.base.BaseFragment;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.CircleImageView;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.login.LoginActivity;
import com.pelrotia.readlibrary.utils.FileUtil;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private MeViewModel mViewModel;

    private CircleImageView userPhotoView;

    private TextView nameView;

    private TextView introView;

    private TextView logoutView;

    private ImageView topView;

    /**
     * All three fallbacks use icon_man, so an empty, missing or failing portrait always shows the
     * default avatar.
     */
    private RequestOptions options;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment rather than to the host activity.
        mViewModel = ViewModelProviders.of(this).get(MeViewModel.class);
    }

    private void initView(View view) {

        userPhotoView = view.findViewById(R.id.user_photo);
        nameView = view.findViewById(R.id.name_tv);
        introView = view.findViewById(R.id.intro_tv);

        // Only logout and the avatar are kept as fields; the other entries need nothing beyond a
        // click listener.
        view.findViewById(R.id.sing_in_click).setOnClickListener(this);
        view.findViewById(R.id.feedback_click).setOnClickListener(this);
        view.findViewById(R.id.book_reviews_click).setOnClickListener(this);
        view.findViewById(R.id.history_click).setOnClickListener(this);
        view.findViewById(R.id.about_click).setOnClickListener(this);
        logoutView = view.findViewById(R.id.logout_click);
        topView = view.findViewById(R.id.top_iv);

        userPhotoView.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        options = new RequestOptions().placeholder(R.drawable.icon_man).fallback(R.drawable.icon_man).error(R.drawable.icon_man);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_click:
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.book_reviews_click:
                // A logged-out tap on a guarded entry does nothing; only the avatar tap sends the
                // user to login.
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Intent bookReviewsIntent = new Intent(getActivity(), MyBookReviewActivity.class);
                    startActivity(bookReviewsIntent);
                }
                break;
            case R.id.feedback_click:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(feedbackIntent);
                }
                break;
            case R.id.history_click:
                Intent intent1 = new Intent(getActivity(), MyBookHistoryActivity.class);
                startActivity(intent1);
                break;
            case R.id.logout_click:
                // Confirmation dialog in which the left button confirms and the right one only
                // dismisses.
                APPromptDialog.Builder.from(getActivity()).setMsg("您确定要退出当前帐号吗？").setLeftButton("确定", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The shelf rows are deleted before the preferences are cleared. The login
                        // screen then starts with the type flag set to true, and the host activity
                        // finishes so back can't return to the old session.
                        BookShelfTable.fromContext(getActivity()).deleteAll();
                        SharedPreferenceUtils.clearAll(getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", true);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }).setRightButton("取消", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).create().show();
                break;
            case R.id.sing_in_click:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), MySingRecordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.user_photo:
                // Logged-in users go to profile editing, and everyone else goes to the login
                // screen.
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), EditingInformationActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged-out defaults: empty portrait, empty name and the placeholder signature text.
        String portrait = "";
        String name = "";
        String signature = "一句精致的简介会让别人更懂你";

        if (SharedPreferenceUtils.isLogin(getActivity())) {
            UserEntity userEntity = SharedPreferenceUtils.getUserInfo(getActivity());
            portrait = userEntity.getPortrait();
            logoutView.setVisibility(View.VISIBLE);
            // Later non-empty fields override earlier ones, so the nickname wins over name and
            // name wins over username; for example, username u1, name Ann and an empty nickname
            // shows Ann.
            if (!TextUtils.isEmpty(userEntity.getUsername())) {
                name = userEntity.getUsername();
            }
            if (!TextUtils.isEmpty(userEntity.getName())) {
                name = userEntity.getName();
            }
            if (!TextUtils.isEmpty(userEntity.getNickname())) {
                name = userEntity.getNickname();
            }
            if (!TextUtils.isEmpty(userEntity.getSignature())) {
                signature = userEntity.getSignature();
            }
        } else {
            logoutView.setVisibility(View.GONE);
        }


        // Applied in both branches so the header always matches the current stored login state.
        Glide.with(getActivity()).load(portrait).apply(options).into(userPhotoView);
        introView.setText(signature);
        nameView.setText(name);
    }

    private void copyDBtoSD() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return FileUtil.copyDBtoSD(getActivity());
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean) {
                    Toast.makeText(getActivity(), "复制文件成功!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "复制文件失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
