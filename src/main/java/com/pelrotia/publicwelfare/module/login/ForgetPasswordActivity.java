/*
 * Shows the forgotten-password screen; the activity adds no behaviour beyond inflating its layout.
 */
package com.pelrotia.publicwelfare.module.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelrotia.publicwelfare.R;

/**
 * 忘记密码界面
 */

public class ForgetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
    }
}
