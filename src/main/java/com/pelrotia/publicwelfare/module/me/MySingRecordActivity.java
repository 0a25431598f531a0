/*
 * Shows the user's sign-in record: a calendar grid for the current month, the sign-in count,
 * today's and this week's reading time, and a sign-in button. BookShelfViewModel loads the record
 * under a loading dialog when the screen opens. Tapping the button sends doSignin, and on success
 * the record is fetched again. The refetch's callback closes the dialog and redraws every view.
 * Whether the button is enabled is decided in setDataToViews by whether the last sign time falls
 * on today.
 */
package com.pelrotia.publicwelfare.module.me;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.SignListEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.utils.DateUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.utils.ToastUtils;
import com.pelrotia.baselibrary.widget.noscroll.NoScrollGridview;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.CalendarGridViewAdapter;
import com.pelrotia.publicwelfare.module.bookshelf.BookShelfViewModel;

import java.text.DecimalFormat;
import java.util.Calendar;

public class MySingRecordActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollGridview calendarView;
    private CalendarGridViewAdapter calendarGridViewAdapter;
    private TextView monthView, signDaysView, dayReadTv, weekReadTv;
    private TextView signinStateView;
    private BookShelfViewModel shelfViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sing_record);
        setStatusBar(getResources().getColor(R.color.white));
        shelfViewModel = ViewModelProviders.of(this).get(BookShelfViewModel.class);
        initView();
        // The dialog stays up until the callback in getSingData dismisses it.
        showLoadingDialog(getString(R.string.loading));
        getSingData();
    }

    private void initView() {
        // A single Calendar instance drives both the grid adapter and the month label, so they
        // show the same month.
        Calendar calendar = Calendar.getInstance();
        calendarView = findViewById(R.id.calendarView);
        monthView = findViewById(R.id.month_tv);//月
        signDaysView = findViewById(R.id.sign_days_tv);//签到次数
        dayReadTv = findViewById(R.id.day_read_tv);//今日阅读
        weekReadTv = findViewById(R.id.week_read_tv);//本周阅读
        signinStateView = findViewById(R.id.signin_state);//签到按钮

        calendarGridViewAdapter = new CalendarGridViewAdapter(this, calendar);
        calendarView.setAdapter(calendarGridViewAdapter);

        // Calendar.MONTH counts from 0, so adding 1 turns January's 0 into "1".
        int month = calendar.get(Calendar.MONTH) + 1;
        monthView.setText(month + "");
        // The button starts enabled as "签到" (sign in) until loaded data says today is already
        // signed.
        signinStateView.setText("签到");
        signinStateView.setClickable(true);
        signinStateView.setOnClickListener(this);
    }

    private void setDataToViews(SignListEntity signListEntity) {
        // A null record leaves every view in the state initView set.
        if (signListEntity == null)
            return;
        // Without a total, the count shows "0" and the button stays enabled.
        if (signListEntity.getTotal() != null) {
            signDaysView.setText(signListEntity.getTotal().getSignCount() + "");
            if (!TextUtils.isEmpty(signListEntity.getTotal().getSignTime())) {
                // Both times are formatted with formatToYMd and compared as strings. Equal strings
                // disable the button as already signed.
                String now_time = DateUtils.formatToYMd(System.currentTimeMillis());
                // The stored sign time is parsed with stringToLong_YMdhm and then reformatted, so
                // both sides use the same formatToYMd form.
                String sing_time = DateUtils.formatToYMd(DateUtils.stringToLong_YMdhm(signListEntity.getTotal().getSignTime()));
                if (now_time.equals(sing_time)) {
                    signinStateView.setText("已签到");
                    signinStateView.setClickable(false);
                } else {
                    signinStateView.setText("签到");
                    signinStateView.setClickable(true);
                }
            } else {
                signinStateView.setText("签到");
                signinStateView.setClickable(true);
            }
        } else {
            signDaysView.setText("0");
            signinStateView.setText("签到");
            signinStateView.setClickable(true);
        }

        // Week reading is treated as milliseconds and converted to hours; casting to float first
        // keeps the fraction, so 5,400,000 becomes 1.5.
        float week=(float)signListEntity.getWeekRead()/1000/60/60;
        // Today's reading is divided by 1000 and 60 to get minutes, so 120,000 shows as "2".
        dayReadTv.setText((signListEntity.getTodayRead() / 1000 / 60) + "");
        // "##0.0" prints one decimal place and at least one integer digit, so 1.5 shows as "1.5".
        weekReadTv.setText(new DecimalFormat("##0.0").format(week));
        if (signListEntity.getSigninList() != null) {
            // The calendar is refreshed only when a sign-in list is present; otherwise the grid
            // keeps its previous marks.
            calendarGridViewAdapter.refreshAction(signListEntity.getSigninList());
        }
    }

    public void onMySingRecordActivityBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.signin_state) {//签到
            showLoadingDialog(getString(R.string.requesting));
            // The button is disabled while the request runs so repeated taps cannot send a second
            // sign-in. Only the failure branch re-enables it; on success, setDataToViews sets it.
            signinStateView.setClickable(false);
            shelfViewModel.doSignin(SharedPreferenceUtils.getUserId(this)).observe(this, new Observer<Resource<BaseEntity<String>>>() {
                @Override
                public void onChanged(@Nullable Resource<BaseEntity<String>> resource) {
                    // The generic error text is the fallback, replaced by the server's message
                    // when one is present.
                    String errorMessage = getString(R.string.error);
                    if (resource.isSuccess() && resource.getResource().getCode() == 1000) {
                        ToastUtils.showToastShort(MySingRecordActivity.this,"签到成功！");
                        // The loading dialog stays open here and is closed by the callback in
                        // getSingData after the refetch.
                        getSingData();
                    } else {
                        dismissLoadingDialog();
                        if (resource.getResource() != null && !TextUtils.isEmpty(resource.getResource().getMessage())) {
                            errorMessage = resource.getResource().getMessage();
                        }
                        ToastUtils.showToastShort(MySingRecordActivity.this,errorMessage);
                        signinStateView.setClickable(true);
                    }
                }
            });
        }
    }


    public void getSingData() {
        shelfViewModel.getSigninList(SharedPreferenceUtils.getUserId(this)).observe(this, new Observer<Resource<BaseEntity<SignListEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource<BaseEntity<SignListEntity>> resource) {
                // The dialog is dismissed before the result is checked, so a failed fetch also
                // closes it and leaves the views unchanged.
                dismissLoadingDialog();
                if (resource.isSuccess() && resource.getResource().getCode() == 1000) {
                    SignListEntity listEntity = resource.getResource().getData();
                    setDataToViews(listEntity);
                }
            }
        });
    }
}
