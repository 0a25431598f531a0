/*
 * Shows the reader's settings screen and writes each choice straight to preferences as the user
 * makes it. onResume calls fillData, which reads the stored values into the toggles and
 * description labels. Tapping a row opens an APActionDialog whose listener saves the picked option
 * and updates that row's label. The typeface row instead opens BookReaderTypeFaceActivity.
 * fillData's refresh on resume is what brings a font saved there back into the typeface label.
 * fillData must run before the wake-time dialog can be built, because that dialog takes its labels
 * from textMap.
 */
package com.pelrotia.publicwelfare.module.bookread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.dialog.APActionDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.publicwelfare.view.ToggleImageView;
import com.pelrotia.readlibrary.ProjectPreference;

import java.util.HashMap;

public class BookReaderSettingActivity extends BaseActivity implements View.OnClickListener,ToggleImageView.OnCheckedChangeListener {
    //屏幕常亮时间
    private RelativeLayout layout_brightness_wake_time;
    private TextView text_desc_brightness_wake_time;
    //音量键翻页
    private ToggleImageView switch_volume_next_page;
    //点击非弹窗区域是否翻页
    private ToggleImageView switch_full_screen_next_page;
    //翻页动画
    private RelativeLayout layout_page_flip;
    private TextView text_desc_page_flip;
    //字体
    private RelativeLayout layout_type_face;
    private TextView text_desc_type_face;

    /**
     * Kept so the anonymous dialog listeners below can pass the activity to the preference helpers
     * and to getString.
     */
    private Context context;
    /**
     * Maps each stored wake-time key to its display label. It is null until the first onResume,
     * and each fillData call replaces it with a new map.
     */
    private HashMap<String,String> textMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader_setting);
        setStatusBar(getResources().getColor(R.color.white));
        context = this;
        switch_volume_next_page = findViewById(R.id.switch_volume_next_page);
        switch_full_screen_next_page = findViewById(R.id.switch_full_screen_next_page);
        //屏幕常亮时间
        layout_brightness_wake_time = findViewById(R.id.layout_brightness_wake_time);
        text_desc_brightness_wake_time = findViewById(R.id.text_desc_brightness_wake_time);
        //翻页动画
        layout_page_flip = findViewById(R.id.layout_page_flip);
        text_desc_page_flip = findViewById(R.id.text_desc_page_flip);
        //字体
        layout_type_face = findViewById(R.id.layout_type_face);
        text_desc_type_face = findViewById(R.id.text_desc_type_face);

        // The three rows are matched by reference in onClick. The two switches also get this click
        // listener, but their state changes reach onViewCheckedChanged instead.
        switch_volume_next_page.setOnClickListener(this);
        switch_full_screen_next_page.setOnClickListener(this);
        layout_brightness_wake_time.setOnClickListener(this);
        layout_page_flip.setOnClickListener(this);
        layout_type_face.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate means a typeface saved on the next screen is
        // shown as soon as the user comes back.
        fillData();
    }

    private void fillData() {
        textMap = new HashMap<String,String>();
        boolean isVolumeKeyPage = SharedPreferenceUtils.getIsVolumeKeyPage(context);
        // The stored state is applied before this activity is attached as the change listener,
        // then the listener is set.
        switch_volume_next_page.setChecked(isVolumeKeyPage);
        switch_volume_next_page.setOnCheckedChangeListener(this);

        boolean isNextPageOnClickFullScreen = SharedPreferenceUtils.getIsNextPageOnClickFullScreen(context);
        switch_full_screen_next_page.setChecked(isNextPageOnClickFullScreen);
        switch_full_screen_next_page.setOnCheckedChangeListener(this);

        String brightnessWakeTime = SharedPreferenceUtils.getBrightnessWakeTime(context);
        // The keys double as the values saved by SharedPreferenceUtils.setBrightnessWakeTime, so
        // they must match the strings written in showBrightnessWakeTimeDialog.
        textMap.put("brightness_wake_time_two_minutes","2分钟");
        textMap.put("brightness_wake_time_five_minutes","5分钟");
        textMap.put("brightness_wake_time_ten_minutes","10分钟");
        textMap.put("brightness_wake_time_always","屏幕常亮");
        // Cleared first so that a null or unrecognised stored key leaves the label blank rather
        // than showing a stale value. For example, "brightness_wake_time_five_minutes" shows
        // "5分钟", while any key not in the map shows nothing.
        text_desc_brightness_wake_time.setText("");
        if (brightnessWakeTime != null && textMap.containsKey(brightnessWakeTime)){
            text_desc_brightness_wake_time.setText(textMap.get(brightnessWakeTime));
        }

        String pageFlipMode = ProjectPreference.getPageFlipMode(context);
        // A mode other than curl or slide matches neither branch and leaves the label text as it
        // was.
        if ("page_flip_mode_curl".equals(pageFlipMode)){
            text_desc_page_flip.setText(getString(R.string.page_flip_curl));
        }else if ("page_flip_mode_slide".equals(pageFlipMode)){
            text_desc_page_flip.setText(getString(R.string.page_flip_slide));
        }
        String typeFace = SharedPreferenceUtils.getTypeFace(context);
        // The stored key is turned into a display name by ReadMiscUtil, the same helper the
        // typeface list uses for its row names.
        text_desc_type_face.setText(ReadMiscUtil.getTypefaceName(typeFace));
    }

    /**
     * Action ids passed to APActionDialog.Builder.addAction and handed back as the action argument
     * of onDialogAction. They must stay distinct within one dialog for the listener to tell
     * entries apart.
     */
    public static final int ACTION_PAGE_FLIP_CURL = 1;
    public static final int ACTION_PAGE_FLIP_SLIDE = 2;
    public static final int ACTION_NEXT_PAGE_TWO_MINUTES = 3;
    public static final int ACTION_NEXT_PAGE_FIVE_MINUTES = 4;
    public static final int ACTION_NEXT_PAGE_TEN_MINUTES = 5;
    public static final int ACTION_NEXT_PAGE_ALWAYS = 6;
    public static final int ACTION_READ_ENGINE_BAIDU = 7;
    public static final int ACTION_READ_ENGINE_IFLY = 8;
    /**
     * Saves the chosen flip mode through ProjectPreference, the same store fillData reads, and
     * sets the label at once so no refresh is needed.
     */
    private void showPageFlipDialog(){
        APActionDialog.Builder builder = new APActionDialog.Builder(context);
        builder.setTitle("翻页动画");
        builder.setOnActionDialogListener(new APActionDialog.OnActionDialogListener() {
            @Override
            public void onDialogAction(APActionDialog dialog, int action) {
                if (ACTION_PAGE_FLIP_CURL == action){
                    ProjectPreference.setPageFlipMode(context,"page_flip_mode_curl");
                    text_desc_page_flip.setText(getString(R.string.page_flip_curl));
                }else if (ACTION_PAGE_FLIP_SLIDE == action){
                    ProjectPreference.setPageFlipMode(context,"page_flip_mode_slide");
                    text_desc_page_flip.setText(getString(R.string.page_flip_slide));
                }
            }
        });
        builder.addAction(ACTION_PAGE_FLIP_CURL,getString(R.string.page_flip_curl));
        builder.addAction(ACTION_PAGE_FLIP_SLIDE,getString(R.string.page_flip_slide));
        builder.build().show();
    }

    private void showBrightnessWakeTimeDialog(){
        APActionDialog.Builder builder = new APActionDialog.Builder(context);
        builder.setTitle("屏幕关闭时间");
        builder.setOnActionDialogListener(new APActionDialog.OnActionDialogListener() {
            @Override
            public void onDialogAction(APActionDialog dialog, int action) {
                // Starts at two minutes, so an action id that matches no branch still saves and
                // shows the two-minute option.
                String timeKey = "brightness_wake_time_two_minutes";
                if (ACTION_NEXT_PAGE_TWO_MINUTES == action){
                    timeKey = "brightness_wake_time_two_minutes";
                }else if (ACTION_NEXT_PAGE_FIVE_MINUTES == action){
                    timeKey = "brightness_wake_time_five_minutes";
                }else if (ACTION_NEXT_PAGE_TEN_MINUTES == action){
                    timeKey = "brightness_wake_time_ten_minutes";
                }else if (ACTION_NEXT_PAGE_ALWAYS == action){
                    timeKey = "brightness_wake_time_always";
                }
                SharedPreferenceUtils.setBrightnessWakeTime(context,timeKey);
                // The label is updated straight from textMap after saving, which keeps it in step
                // with what fillData would show on the next resume.
                if (textMap.containsKey(timeKey)){
                    text_desc_brightness_wake_time.setText(textMap.get(timeKey));
                }
            }
        });
        // Reads its labels from textMap, so this relies on fillData having run in onResume first.
        // Each label and its action id correspond to one stored key above.
        builder.addAction(ACTION_NEXT_PAGE_TWO_MINUTES,textMap.get("brightness_wake_time_two_minutes"));
        builder.addAction(ACTION_NEXT_PAGE_FIVE_MINUTES,textMap.get("brightness_wake_time_five_minutes"));
        builder.addAction(ACTION_NEXT_PAGE_TEN_MINUTES,textMap.get("brightness_wake_time_ten_minutes"));
        builder.addAction(ACTION_NEXT_PAGE_ALWAYS,textMap.get("brightness_wake_time_always"));
        builder.build().show();
    }

    @Override
    public void onClick(View v) {
        if (layout_page_flip == v){
            showPageFlipDialog();
        }else if (layout_brightness_wake_time == v){
            showBrightnessWakeTimeDialog();
        }else if (layout_type_face == v){
            // No result is awaited from this screen. The new font shows up through fillData when
            // this activity resumes.
            Intent intent = new Intent(context,BookReaderTypeFaceActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onViewCheckedChanged(View v, boolean isChecked) {
        // Each toggle writes its new state straight to its own preference, and nothing else on the
        // screen changes.
        if (switch_full_screen_next_page == v){
            SharedPreferenceUtils.setIsNextPageOnClickFullScreen(context,isChecked);
        }else if (switch_volume_next_page == v){
            SharedPreferenceUtils.setIsVolumeKeyPage(context,isChecked);
        }
    }

    public void onBackClick(View v) {
        onBackPressed();
    }
}
