/*
 * Login screen: two text watchers switch the submit button's style as the account and password
 * fields fill or empty, and onRequestLogin validates both fields and observes
 * LoginViewModel.loginRequest. A reply with code 1000 and user data stores the user through
 * SharedPreferenceUtils and then finishes the screen. The boolean extra under TYPE is read once
 * into goToHome. It decides whether a successful login opens MainActivity, is forwarded when
 * switching to RegisterActivity, and makes the back key ask for confirmation before closing.
 */
package com.pelrotia.publicwelfare.module.login;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.register.RegisterActivity;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {
    /**
     * Intent extra key for the goToHome flag, read in onCreate and reused when forwarding the flag
     * to RegisterActivity.
     */
    public static final String TYPE = "type";
    private EditText nameEditText;
    private EditText passwordEditText;
    private TextView submitView;
    /**
     * True when the caller asked for MainActivity to open after login; false when the extra is
     * absent. It also switches back-key handling to a confirmation dialog.
     */
    private boolean goToHome;

    private LoginViewModel loginViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        setStatusBar(getResources().getColor(R.color.white));
        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        goToHome = getIntent().getBooleanExtra(TYPE,false);
        // initView must run after setContentView, because it looks up views in that layout.
        initView();
    }

    private void initView() {
        nameEditText = findViewById(R.id.username_edit);
        passwordEditText = findViewById(R.id.password_edit);
        submitView = findViewById(R.id.login_click);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button gets the selected style only when both fields hold text, and emptying
                // this field sets the unselected style.
                if(!TextUtils.isEmpty(s)){
                    String pwd = passwordEditText.getText().toString();
                    if(!TextUtils.isEmpty(pwd)){
                        submitView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
                    }
                }else{
                    submitView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
                }
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the account watcher: the selected style needs both fields non-empty, and
                // emptying the password sets the unselected style.
                if(!TextUtils.isEmpty(s)){
                    String name = nameEditText.getText().toString();
                    if(!TextUtils.isEmpty(name)){
                        submitView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_select));
                    }
                } else{
                    submitView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_unselect));
                }
            }
        });
    }

    public void onRegisterClick(View view){
        Intent intent = new Intent(this,RegisterActivity.class);
        // Passes goToHome on under the same key, then finishes so pressing back from registration
        // does not return to this screen.
        intent.putExtra(TYPE,goToHome);
        startActivity(intent);
        finish();
    }

    public void onRequestLogin(View view){
        String name = nameEditText.getText().toString();
        String pwd = passwordEditText.getText().toString();
        // The account is checked before the password, so only the first missing field is reported
        // and no request is sent.
        if(TextUtils.isEmpty(name)){
            Toast.makeText(this,"请输入帐号！",Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            Toast.makeText(this,"请输入密码！",Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is dismissed as the observer's first step, whatever the outcome.
        showLoadingDialog(getString(R.string.loading));
        // The third argument is the literal "1000". The observer is tied to this activity's
        // lifecycle, so it stops receiving updates once the activity is destroyed.
        loginViewModel.loginRequest(name,pwd,"1000").observe(this, new Observer<Resource<BaseEntity<UserEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<UserEntity>> data) {
                dismissLoadingDialog();
                // A failed call shows the network-error toast. A code other than 1000 shows the
                // server message or a default. Code 1000 with user data saves the user and closes
                // the screen.
                if(data.isSuccess()){
                    if(data.getResource().getCode() == 1000){
                        if(data.getResource().getData() != null){
                            // The user info is saved before finishing, so it is already in shared
                            // preferences when the next screen starts.
                            SharedPreferenceUtils.setUserInfo(LoginActivity.this,data.getResource().getData());
                            Toast.makeText(LoginActivity.this,"登录成功！",Toast.LENGTH_SHORT).show();
                            // MainActivity is started only when goToHome is set; otherwise
                            // finishing returns to whichever screen opened login.
                            if(goToHome){
                                startActivity(new Intent(LoginActivity.this,MainActivity.class));
                            }
                            finish();
                        }
                    }else{
                        // Falls back to the fixed failure text when the server message is null or
                        // empty.
                        String tip = TextUtils.isEmpty(data.getResource().getMessage())?"登录失败！":data.getResource().getMessage();
                        Toast.makeText(LoginActivity.this,tip,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(LoginActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With goToHome set, back shows a confirmation dialog. Confirming finishes this activity
        // instead of calling super, and cancelling only closes the dialog.
        if(goToHome){
            APPromptDialog.Builder.from(this).setMsg("您确定要退出当前应用吗？").setLeftButton("确定", new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    finish();
                }
            }).setRightButton("取消", new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            }).create().show();
        }else{
            super.onBackPressed();
        }
    }
}
