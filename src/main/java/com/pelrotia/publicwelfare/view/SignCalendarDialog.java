/*
 * Shows a bottom-anchored sign-in calendar dialog built from a SignListEntity: total sign-in days,
 * today's and this week's reading time, and a grid of the current month. onCreate inflates the
 * layout, initView binds the views and attaches the grid adapter, and setDataToViews then fills
 * them from the entity. Tapping the sign-in label dismisses the dialog and then fires the
 * registered onSigninClick callback, while tapping the top area only dismisses it.
 */
package com.pelrotia.publicwelfare.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrotia.baselibrary.entity.SignListEntity;
import com.pelrotia.baselibrary.utils.AppUtils;
import com.pelrotia.baselibrary.utils.DateUtils;
import com.pelrotia.baselibrary.widget.noscroll.NoScrollGridview;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.CalendarGridViewAdapter;

import java.text.DecimalFormat;
import java.util.Calendar;

public class SignCalendarDialog extends Dialog implements View.OnClickListener {

    private TextView monthView;
    private TextView signDaysView;
    private TextView dayReadTv;
    private TextView weekReadTv;
    private TextView signinStateView;
    private Context context;
    private SignListEntity signListEntity;
    private NoScrollGridview calendarView;
    CalendarGridViewAdapter calendarGridViewAdapter;
    private onSigninClick signinClick;

    /**
     * Only this constructor stores the context and entity that onCreate and setDataToViews read.
     */
    public SignCalendarDialog(@NonNull Context context, SignListEntity signListEntity) {
        super(context, R.style.SignCalendarDialog);
        this.context = context;
        this.signListEntity = signListEntity;
    }

    public SignCalendarDialog(@NonNull Context context) {
        super(context);
    }

    public SignCalendarDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public SignCalendarDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's layout_* attributes do not apply; the window
        // size is set by hand below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sign_calendar, null);
        setContentView(view);
        initView(view);
        setDataToViews();
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Height is the display height less AppUtils.dp2px(context, 50); with a 1920 px display
        // and a 150 px result it is 1770 px, leaving a gap above the bottom-aligned dialog.
        p.height = (int) (d.getHeight() - AppUtils.dp2px(context, 50));
        p.width = (int) (d.getWidth());
        dialogWindow.setAttributes(p);
    }

    private void initView(View view) {
        Calendar calendar = Calendar.getInstance();
        this.calendarView = view.findViewById(R.id.calendarView);
        this.monthView = view.findViewById(R.id.month_tv);
        this.signDaysView = view.findViewById(R.id.sign_days_tv);
        this.dayReadTv = view.findViewById(R.id.day_read_tv);
        this.weekReadTv = view.findViewById(R.id.week_read_tv);
        this.signinStateView = view.findViewById(R.id.signin_state);
        // The context is cast to Activity, so the dialog must be created with an Activity context.
        calendarGridViewAdapter = new CalendarGridViewAdapter((Activity) context, calendar);
        calendarView.setAdapter(calendarGridViewAdapter);
        // Calendar.MONTH counts from 0, so January gives 0 and is shown as "1".
        int month = calendar.get(Calendar.MONTH) + 1;
        monthView.setText(month + "");
        signinStateView.setText("签到");
        signinStateView.setClickable(true);
        // setOnClickListener also makes the view clickable, which is why setDataToViews must run
        // after initView for its setClickable(false) to hold.
        signinStateView.setOnClickListener(this);
        view.findViewById(R.id.top_click).setOnClickListener(this);

    }

    private void setDataToViews() {
        // Starts as a clickable "签到" label; it switches to "已签到" and stops taking clicks only when
        // the stored sign time falls on today.
        signinStateView.setText("签到");
        signinStateView.setClickable(true);
        // With no total, the day count shows "0" and the sign-in label stays clickable.
        if (signListEntity.getTotal() != null) {
            signDaysView.setText(signListEntity.getTotal().getSignCount() + "");
            if (!TextUtils.isEmpty(signListEntity.getTotal().getSignTime())) {
                String todayDay = DateUtils.formatToYMd(System.currentTimeMillis());
                String time = DateUtils.formatToYMd(DateUtils.stringToLong_YMdhm(signListEntity.getTotal().getSignTime()));
                // Both times pass through formatToYMd, so the check depends only on the fields
                // that format keeps.
                if (todayDay.equals(time)) {
                    signinStateView.setText("已签到");
                    signinStateView.setClickable(false);
                }
            }
        } else {
            signDaysView.setText("0");
        }
        // Week reading is in milliseconds, converted to hours; 5,400,000 ms gives 1.5.
        float hours = (signListEntity.getWeekRead() / 1000f) / 60f / 60f;
        // Today's reading in milliseconds divided by 1000 then 60 gives minutes; 150,000 ms shows
        // "2" when the getter returns an integer type.
        dayReadTv.setText(signListEntity.getTodayRead() / 1000 / 60 + "");
        // "##0.0" keeps at least one integer digit and one decimal, so 1.5 prints "1.5" and 0.04
        // prints "0.0".
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        weekReadTv.setText(decimalFormat.format(hours));

        // Without a sign-in list the grid keeps the adapter's initial state.
        if (signListEntity.getSigninList() != null)
            calendarGridViewAdapter.refreshAction(signListEntity.getSigninList());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_state:
                // The dialog is dismissed before the callback runs; the callback is optional.
                this.dismiss();
                if (signinClick!=null)
                    signinClick.signinClick();
                break;
            case R.id.top_click:
                this.dismiss();
                break;
        }
    }

    /**
     * Callback for a tap on the sign-in label.
     */
    public interface onSigninClick {
        void signinClick();
    }

    /**
     * Passing null leaves a tap on the label only dismissing the dialog.
     */
    public void setSigninClick(onSigninClick signinClick) {
        this.signinClick = signinClick;
    }
}
