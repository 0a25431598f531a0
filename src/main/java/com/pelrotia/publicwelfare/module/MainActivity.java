/*
 * Hosts three bottom tabs (shop, shelf, me) in one container. Each tab's fragment is created
 * lazily; switching hides the current fragment and shows or adds the target, so a fragment keeps
 * its state once added. resetItemCheck clears the selected state of every tab icon and label
 * before one tab is marked. On start the activity also installs the Weibo SDK and asks
 * MainViewModel for update info, showing a dialog when the server reports an update. It registers
 * a connectivity receiver that onDestroy unregisters. Back must be pressed twice within two
 * seconds to finish.
 */
package com.pelrotia.publicwelfare.module;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.UpdateEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.bookshelf.BookShelfFragment;
import com.pelrotia.publicwelfare.module.bookshop.BookShopFragment;
import com.pelrotia.publicwelfare.module.me.MeFragment;
import com.pelrotia.publicwelfare.receiver.MyConnectivityReceiver;
import com.pelrotia.publicwelfare.server.UpgradeAPKService;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private MainViewModel viewModel;
    private LinearLayout bookshopCheckLayout, bookshelfCheckLayout, meCheckLayout;
    private ImageView bookshopIcon, bookshelfIcon, meIcon;
    private TextView bookshopText, bookshelfText, meText;
    private BookShopFragment bookShopFragment;
    private BookShelfFragment bookShelfFragment;
    private MeFragment meFragment;
    /**
     * The visible fragment; switchFragment hides it before showing another, so it must be updated
     * after every switch.
     */
    private Fragment currentFragment;
    /**
     * True for two seconds after the first Back press; mHandler clears it.
     */
    private boolean isExit;
    private APPromptDialog promptDialog;
    /**
     * Registered in onCreate; onDestroy unregisters it and sets it to null so a second unregister
     * is not attempted.
     */
    private MyConnectivityReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //AppKey：在新浪微博开放平台注册应用的AppKey
        //RedirectUrl: 应用的授权回调页
        //Scope：在新浪微博开放平台为应用申请的高级权限
        AuthInfo authInfo = new AuthInfo(this, "WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
        WbSdk.install(this, authInfo);

        setContentView(R.layout.activity_main);
        setStatusBar(getResources().getColor(R.color.white));
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        initView();
        bookShopFragment = BookShopFragment.newInstance();
        currentFragment = bookShopFragment;
        // replace with commitNow attaches the shop fragment synchronously, so isAdded is already
        // true when switchFragment later hides it or shows it again.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, currentFragment).commitNow();
        checkUpdateInfo();
        receiver = new MyConnectivityReceiver();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void initView() {
        bookshopCheckLayout = findViewById(R.id.bookshop_check);
        bookshelfCheckLayout = findViewById(R.id.bookshelf_check);
        meCheckLayout = findViewById(R.id.me_check);
        bookshopIcon = findViewById(R.id.bookshop_icon);
        bookshelfIcon = findViewById(R.id.bookshelf_icon);
        meIcon = findViewById(R.id.me_icon);
        bookshopText = findViewById(R.id.bookshop_text);
        bookshelfText = findViewById(R.id.bookshelf_text);
        meText = findViewById(R.id.me_text);
        // Starts with the shop tab highlighted to match the fragment placed in onCreate.
        bookshopIcon.setSelected(true);
        bookshopText.setSelected(true);
        bookshopCheckLayout.setOnClickListener(this);
        bookshelfCheckLayout.setOnClickListener(this);
        meCheckLayout.setOnClickListener(this);
    }

    private void switchFragment(Fragment fragment) {
        // Tapping the active tab does nothing, which also avoids hiding and re-showing the same
        // fragment.
        if (currentFragment == fragment) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only on its first visit and simply shown afterwards. Example: shop
        // to shelf adds shelf and hides shop; going back to shop shows shop and hides shelf.
        if (!fragment.isAdded()) {
            fragmentTransaction.hide(currentFragment).add(R.id.content_layout, fragment).commitNow();
        } else {
            fragmentTransaction.hide(currentFragment).show(fragment).commitNow();
        }

        currentFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Each case clears every tab highlight and then marks only the chosen tab, so exactly one
        // icon and label stay selected; the shop case does this inside goToBookShop.
        switch (v.getId()) {
            case R.id.bookshop_check:
                goToBookShop();
                break;
            case R.id.bookshelf_check:
                resetItemCheck();
                bookshelfIcon.setSelected(true);
                bookshelfText.setSelected(true);
                if (bookShelfFragment == null) {
                    bookShelfFragment = BookShelfFragment.newInstance();
                }
                switchFragment(bookShelfFragment);
                break;
            case R.id.me_check:
                resetItemCheck();
                meIcon.setSelected(true);
                meText.setSelected(true);
                if (meFragment == null) {
                    meFragment = MeFragment.newInstance();
                }
                switchFragment(meFragment);
                break;
        }
    }

    private void resetItemCheck() {
        bookshopIcon.setSelected(false);
        bookshopText.setSelected(false);
        bookshelfIcon.setSelected(false);
        bookshelfText.setSelected(false);
        meIcon.setSelected(false);
        meText.setSelected(false);
    }

    /**
     * 跳转到商店选中状态下的页面
     */
    public void goToBookShop() {
        resetItemCheck();
        bookshopIcon.setSelected(true);
        bookshopText.setSelected(true);
        if (bookShopFragment == null) {
            bookShopFragment = BookShopFragment.newInstance();
        }
        switchFragment(bookShopFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so the default handling does not finish the activity;
        // exitApp decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the delayed message sent by exitApp and clears isExit, closing the two-second
     * window.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private void exitApp() {

        // Example: a press at 0 s sets isExit and shows the toast. A second press at 1.5 s
        // finishes; a press at 2.5 s finds isExit cleared and opens the window again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    private void checkUpdateInfo() {
        viewModel.getAppUpdateInfo().observe(this, new Observer<Resource<BaseEntity<UpdateEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<UpdateEntity>> baseEntityResource) {
                // Failed requests are ignored silently; only a successful response with code 1000
                // reaches showUpdateDialog, which still returns on null data.
                if (!baseEntityResource.isSuccess()) {
                    return;
                }
                if (1000 == baseEntityResource.getResource().getCode()) {
                    UpdateEntity data = baseEntityResource.getResource().getData();
                    showUpdateDialog(data);
                }
            }
        });
    }

    private void showUpdateDialog(UpdateEntity data) {
        if (data == null) {
            return;
        }
        // Final so the anonymous button listeners can capture it.
        final String downUrl = data.getUrl();
        APPromptDialog.Builder builder = APPromptDialog.Builder.from(this);
        builder.setMsg(data.getDescription(), false);
        // A forced update gets only the middle button, so the dialog offers no postpone choice.
        // Otherwise the left button updates and the right one only dismisses.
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

        // Each call builds and shows a new dialog and replaces the reference held in promptDialog.
        promptDialog = builder.create();
        promptDialog.show();
    }

    private void handleUpgrade(String url) {
        // With an empty URL there is nothing to download, so the service is not started.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The download URL reaches UpgradeAPKService under the extra key "url".
        Intent intent = new Intent(this, UpgradeAPKService.class);
        intent.putExtra("url", url);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
