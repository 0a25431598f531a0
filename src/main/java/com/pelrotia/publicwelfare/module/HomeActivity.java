/*
 * Splash screen that prepares the database, makes sure storage read and write permissions are
 * held, then routes on after a one-second delay. It goes to MainActivity or LoginActivity
 * depending on the saved login state, then closes itself. Below Android M the permission step is
 * skipped. On M and above, nextStep runs only when both permissions are already granted or the
 * user grants the whole request. The handler field is shared by nextStep and onDestroy so the
 * delayed routing can be cancelled.
 */
package com.pelrotia.publicwelfare.module;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.db.DBTable;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView or the framework throws; the
        // fullscreen flag hides the status bar on this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        //初始化数据库
        DBTable.with(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }else {
            nextStep();
        }


    }


    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(){
        List<String> dangerousPermissions = new ArrayList<>();
        // Only permissions not yet granted are collected, so the dialog lists just the missing
        // ones; if both are already held, routing starts right away.
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            dangerousPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            dangerousPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(dangerousPermissions.size()==0){
            nextStep();
        }else{
            // The same value is checked in onRequestPermissionsResult; changing one without the
            // other sends every result to the settings branch.
            final int requestCode = 0x400;
            String[] permissions=new String[dangerousPermissions.size()];
            dangerousPermissions.toArray(permissions);
            requestPermissions(permissions,requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other request code, a single denial or a cancelled request opens this app's system
        // settings page and closes the activity, so the flow cannot continue without storage access.
        if (requestCode==0x400  && hasAllPermissionsGranted(grantResults)){
            nextStep();
        }else{
            Toast.makeText(this,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + getPackageName()));
            startActivity(i);
            finish();
        }

    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty results array (a cancelled request) returns false.
        for(int i = 0;i<grantResults.length;i++) {
            if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                return false;
            }
        }
        // Example: {GRANTED, GRANTED} gives true, while {GRANTED, DENIED} returns false at the
        // second entry.
        return grantResults.length > 0;
    }



    /**
     * Called from both permission paths; each call posts its own delayed runnable, and the
     * activity finishes after starting the next screen so Back does not return to the splash.
     */
    public  void  nextStep(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(SharedPreferenceUtils.isLogin(HomeActivity.this)){
                    startActivity(new Intent(HomeActivity.this, MainActivity.class));
                }else {
                    Intent intent=new Intent(HomeActivity.this, LoginActivity.class);
                    // LoginActivity receives true under the key "type" when it is opened from this
                    // screen.
                    intent.putExtra("type",true);
                    startActivity(intent);
                }
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Back during the delay finishes the screen, so the pending routing is dropped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



}
