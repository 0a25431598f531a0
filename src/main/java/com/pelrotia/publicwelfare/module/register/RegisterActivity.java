/*
 * Runs a three-step sign-up flow inside one container. The first-step fragment is placed on
 * creation, and later steps are swapped in by hiding the current fragment and then adding or
 * showing the target. RegisterViewModel is fetched at activity scope so the step fragments can
 * share it. The boolean extra under TYPE is read once, passed on to the login screen, and decides
 * whether Back asks for confirmation before finishing.
 */
package com.pelrotia.publicwelfare.module.register;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.login.LoginActivity;

public class RegisterActivity extends BaseActivity {
    private RegisterViewModel registerViewModel;
    private Fragment firstFragment;
    private Fragment secondFragment;
    private Fragment threeFragment;
    private Fragment currentFragment;
    /**
     * Taken from the TYPE extra, defaulting to false. When true, Back opens a confirm dialog
     * instead of the default Back behaviour.
     */
    private boolean goToHome;
    /**
     * Key for the boolean extra read in onCreate and forwarded unchanged in onLoginClick.
     */
    public static final String TYPE = "type";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setStatusBar(getResources().getColor(R.color.white));
        registerViewModel = ViewModelProviders.of(this).get(RegisterViewModel.class);
        initView();
        goToHome = getIntent().getBooleanExtra(TYPE, false);
        firstFragment = RegisterFirstStepFragment.newInstance();
        currentFragment = firstFragment;
        // Only the first step uses replace. Later steps go through switchFragment, which hides
        // rather than removes, so earlier steps keep their views and typed text.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, currentFragment).commit();
    }

    private void initView() {

    }

    public void onLoginClick(View view) {
        Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
        intent.putExtra(TYPE,goToHome);
        startActivity(intent);
        finish();
    }

    public void onTeacherRegister(View view) {
        //TODO 教师注册
        Toast.makeText(this, "功能暂未开放！", Toast.LENGTH_SHORT).show();
    }

    public void onStudentRegister(View view) {
        //TODO 学生注册
    }

    public void onParentRegister(View view) {
        //TODO 家长注册
        Toast.makeText(this, "功能暂未开放！", Toast.LENGTH_SHORT).show();
    }


    /**
     * Needs currentFragment to be non-null, which onCreate ensures. A fragment never added is
     * added next to the hidden one; an added one is only shown again. currentFragment is updated
     * afterwards so the next switch knows what to hide.
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            fragmentTransaction.hide(currentFragment).add(R.id.fragment_layout, targetFragment).commit();
        } else {
            fragmentTransaction.hide(currentFragment).show(targetFragment).commit();
        }
        currentFragment = targetFragment;
    }

    /**
     * 跳转到第一步
     */
    public void goToTheOneStep() {
        switchFragment(firstFragment);
    }

    /**
     * 跳转到第二步
     */
    public void goToTheSecondStep(boolean exist) {
        // The first call always builds an instance, whatever exist says. Later calls reuse it when
        // exist is true, keeping its state. When exist is false they build a fresh one, which
        // switchFragment adds because it is not yet added.
        if (secondFragment == null) {
            secondFragment = RegisterSecondStepFragment.newInstance();
            switchFragment(secondFragment);
        } else {
            if (!exist) {
                secondFragment = RegisterSecondStepFragment.newInstance();
            }
            switchFragment(secondFragment);
        }
    }

    /**
     * 跳转到第三步
     */
    public void goToTheThreeStep(boolean exist) {
        // Same rule as the second step: created on the first call, then reused only when exist is
        // true.
        if (threeFragment == null) {
            threeFragment = RegisterThreeStepFragment.newInstance();
            switchFragment(threeFragment);
        } else {
            if (!exist) {
                threeFragment = RegisterThreeStepFragment.newInstance();
            }
            switchFragment(threeFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // The left button dismisses the dialog and finishes the activity. The right button only
        // dismisses, so the user stays on the current step.
        if(goToHome){
            APPromptDialog.Builder.from(this)
                    .setMsg("您确定要退出当前应用吗？")
                    .setLeftButton("确定", new OnDialogClickListener() {
                        @Override
                        public void onDialogClick(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            finish();
                        }

                    }).setRightButton("取消", new OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }).create().show();
        }else{
            super.onBackPressed();
        }

    }

    /**
     * 跳转到主页
     */
    public void goToHome() {
        // Finishing after the start keeps Back on the main screen from returning to registration.
        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
        finish();
    }
}
