/*
 * Runs the book reading screen. It builds a page context that joins the TextPageView, which draws
 * pages and takes touches, with the OnlineTextPageWidget, which lays out the text. Book loading,
 * chapter jumps, bookmarks, saving and wallpaper management go to BookReaderPresenterImpl, which
 * gets this activity back as its BookReaderView. Reader settings such as font size, boldness, line
 * spacing, brightness, night mode, wallpaper, typeface, orientation and flip mode are read from
 * SharedPreferenceUtils into the widget, and each change rebuilds the layout and repaints the
 * view. Menu bars live in one container, menubarSet, which switches between the bottom, setting
 * and auto-read groups. Receivers and listeners registered in onCreate are removed again in
 * onDestroy.
 */
package com.pelrotia.publicwelfare.module.bookread;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.entity.UserReaderEntity;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.utils.WindowUtil;
import com.pelrotia.baselibrary.widget.ColorPickerView;
import com.pelrotia.baselibrary.widget.ListLayout;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;
import com.pelrotia.baselibrary.widget.dialog.APActionDialog;
import com.pelrotia.baselibrary.widget.dialog.APDialog;
import com.pelrotia.baselibrary.widget.dialog.APPromptDialog;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.WallpaperReadAdapter;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;
import com.pelrotia.publicwelfare.module.bookread.mvp.BookReaderView;
import com.pelrotia.publicwelfare.module.bookread.mvp.impl.BookReaderPresenterImpl;
import com.pelrotia.publicwelfare.runnable.GuardRunnable;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.publicwelfare.runnable.TaskManager;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.publicwelfare.view.ToggleImageView;
import com.pelrotia.readlibrary.ProjectPreference;
import com.pelrotia.readlibrary.reader.Page;
import com.pelrotia.readlibrary.reader.PageContext;
import com.pelrotia.readlibrary.reader.text.model.TextPage;
import com.pelrotia.readlibrary.reader.text.model.TextPageNum;
import com.pelrotia.readlibrary.reader.text.model.TextPosition;
import com.pelrotia.readlibrary.reader.view.AdInterface;
import com.pelrotia.readlibrary.reader.view.AttachViewProvider;
import com.pelrotia.readlibrary.reader.view.OnAnimationEventListener;
import com.pelrotia.readlibrary.reader.view.TextPageView;
import com.pelrotia.readlibrary.utils.APUtil;
import com.pelrotia.readlibrary.utils.PixelUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookReaderActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Page.OnPageEventListener, CompoundButton.OnCheckedChangeListener, ToggleImageView.OnCheckedChangeListener, ListLayout.OnItemClickListener, ListLayout.OnItemLongClickListener, TaskManager.OnTaskListener, BookReaderView {

    public static final String TAG = "BookReaderActivity";

    /**
     * Holds book and chapter state for this screen; most menu actions go to it together with
     * textPageWidget. It is created in onCreate before any menu view is wired, and most calls
     * still check it for null.
     */
    private BookReaderPresenterImpl bookReaderPresenter;
    private LinearLayout backLayout;
    private LinearLayout menubarSet;
    private RelativeLayout menubarTop;
    private View menubarSpace;
    private ImageView menuUp;
    private ImageView menuInfo;
    private ImageView menuFullscreen;
    private ImageView menuRefresh;
    private ImageView menuAddBookmark;
    private TextView menuTieba;
    private TextView menuHuanYuan;
    private TextView menuCache;
    private TextView readTimeView;
    private LinearLayout menubarBottom;
    private TextView menuNightMode;
    private TextView menuCatalog;
    private TextView menuSpeak;
    private TextView menuSetting;
    private TextView menuMore;
    private RelativeLayout menubarChapterSelect;
    private TextView menuChapterPrevious;
    private TextView menuChapterNext;
    private SeekBar seekbarProgress;
    private RelativeLayout menubarSetting;
    private ImageView menuBrightnessMinus;
    private ImageView menuBrightnessPlus;
    private SeekBar seekbarBrightness;
    private ToggleImageView menuSwitchBrightnessSystem;
    private TextView menuAutoRead;
    private ImageView menuFontSizeMinus;
    private ImageView menuFontSizePlus;
    private TextView menuFontBold;
    private ImageView menuOrientation;
    private ImageView menuLineSpacing_0;
    private ImageView menuLineSpacing_1;
    private ImageView menuLineSpacing_2;
    private ImageView menuLineSpacing_3;
    private ListLayout gridViewWallpaper;
    private LinearLayout menubarAutoRead;
    private TextView textViewAutoReadSpeed;
    private ImageView menuAutoReadSpeedMinus;
    private ImageView menuAutoReadSpeedPlus;
    private SeekBar seekbarAutoReadSpeed;
    private Button menuStopAutoRead;
    private LinearLayout menubarInSpeaking;
    private Button menuStopSpeaking;
    private TextView textViewSpeakSpeed;
    private ImageView menuSpeakSpeedMinus;
    private ImageView menuSpeakSpeedPlus;
    private SeekBar seekbarSpeakSpeed;
    private TextView textViewTimer;
    private ImageView menuTimerMinus;
    private ImageView menuTimerPlus;
    private SeekBar seekbarTimer;
    private TextView textViewSpeaker;
    private ImageView menuSpeakerPrevious;
    private ImageView menuSpeakerNext;
    private Button menuAddSpeaker;
    private ImageView imageViewHasBookmark;
    /**
     * Shows the current chapter title in the bottom bar. It is refreshed by showMenuBarBottom and
     * 200 ms after a previous or next chapter tap.
     */
    private TextView chapterTextView;
    /**
     * Popup above the chapter select bar that shows the chapter title and percentage while the
     * progress seekbar is dragged. It is null whenever no popup is open, and
     * showChapterProgressWindow uses that to decide whether to build one.
     */
    private PopupWindow chapterSeekPopWindow;

    /**
     * Name of the typeface last applied. resetReaderSetting compares it with the stored name, so
     * the font file is loaded and the pages rebuilt only when the setting changed.
     */
    private String typefaceStringCurrent;
    private WallpaperReadAdapter listAdapterWallpaper;
    /**
     * True from a successful startAutoRead until stopAutoRead. isInAutoReadPaused only has meaning
     * while this is true, and stopAutoRead clears both together.
     */
    private boolean isInAutoRead;
    private boolean isInAutoReadPaused;
    /**
     * Cached from preferences by resetReaderSetting. When true, dispatchKeyEvent turns both volume
     * keys into page turns.
     */
    private boolean isVolumeKeyNextPage;
    private PageContext pageContext;
    boolean clickshow;
    private OnlineTextPageWidget textPageWidget;
    private TextPageView textPageView;
    /**
     * Seekbar progress at the moment a chapter progress drag began, so releasing at the same spot
     * causes no jump.
     */
    private int lastProgress;
    private RadioButton radioColorText;
    private ColorPickerView colorPickerView;
    /**
     * Text and background colors being edited in the color picker dialog. They are fields so the
     * picker callback, the radio group and the cancel handler all share them, and they reach
     * preferences only on cancel.
     */
    private int colorTextSelected;
    private int colorBgSelected;
    private APPromptDialog promptDialog;
    /**
     * Wallpaper position captured when the delete dialog opens and read later by its confirm
     * button.
     */
    private int positionSelected;

    /**
     * Component registered with AudioManager for media buttons, kept so unregisterMediaButton
     * removes the same component.
     */
    private ComponentName mediaButtonComponent;

    protected Context context;

    private UserReaderEntity userReadInfo;

    /**
     * Order matters here. The views and the page context must exist before initMyself receives the
     * widget. initView runs after initMyself because it reads the presenter's wallpaper list and
     * menu item visibility.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader);
        setStatusBar(getResources().getColor(R.color.black));
        context = this;

        setActivityFullScreen(SharedPreferenceUtils.getIsReaderFullscreen(this));

        textPageView = findViewById(R.id.view_text_page);
        textPageView.registerOnPageEventListener(this);
        textPageView.setOnTouchListener(new DeclareTouchListener());
        textPageWidget = new OnlineTextPageWidget(this);
        textPageWidget.registerOnPageEventListener(this);

        // The page context ties the view to the widget. Its paintContext carries the text size,
        // boldness and typeface that the widget lays text out with.
        pageContext = new PageContext(this);
        pageContext.setITextView(textPageView);
        pageContext.setITextWidget(textPageWidget);

        bookReaderPresenter = new BookReaderPresenterImpl(this, context);
        // Registered before initMyself queues chapter detection, so a quick scan is not missed.
        Logic.with(this).getTaskManager().registerListener(this);

        // ACTION_BATTERY_CHANGED is sticky, so the current level arrives right after registering
        // and then on each change, feeding the widget's battery indicator.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        registerMediaButton();

        registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        findAllViews();
        if (bookReaderPresenter != null) {
            bookReaderPresenter.initMyself(getIntent(), textPageWidget);
        }
        initView();
    }

    /**
     * Reacquires the screen-on lock that onPause released, using the stored minute count. It also
     * resumes an auto-read that was paused, at the seekbar progress times two. Exceptions are
     * logged instead of thrown.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("aaaa", "bookread---onResume");
        try {
            int screenBrightNewLockMinute = SharedPreferenceUtils.getScreenBrightNewLockMinute(this);
            bookReaderPresenter.acquireScreenBrightLock(screenBrightNewLockMinute);

            if (isInAutoRead() && isInAutoReadPaused) {
                resumeAutoRead(seekbarAutoReadSpeed.getProgress() * 2);
            }

            textPageView.repaint();

        } catch (Exception e) {
            LogUtils.x(e);
        }
    }

    /**
     * Reuses this instance for a new intent. The intent is stored so later getIntent calls see it,
     * the presenter reloads from it, and initView applies the settings and listeners again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bookReaderPresenter.initMyself(intent, textPageWidget);
        initView();
    }

    /**
     * Only looks views up. Listeners and stored settings are applied later by initView, which must
     * run after this method.
     */
    private void findAllViews() {
        backLayout = findViewById(R.id.back_layout);
        chapterTextView = findViewById(R.id.chapter_text);
        menubarSet = findViewById(R.id.menubar_set);
        menubarTop = findViewById(R.id.menubar_top);
        menubarSpace = findViewById(R.id.menubar_space);
        menuUp = findViewById(R.id.menu_up);
        menuInfo = findViewById(R.id.menu_info);
        menuFullscreen = findViewById(R.id.menu_fullscreen);
        menuRefresh = findViewById(R.id.menu_refresh);
        menuAddBookmark = findViewById(R.id.menu_add_bookmark);
        menuTieba = findViewById(R.id.menu_tieba);
        menuHuanYuan = findViewById(R.id.menu_huanyuan);
        menuCache = findViewById(R.id.menu_cache);
        readTimeView = findViewById(R.id.read_time);

        menubarBottom = findViewById(R.id.menubar_bottom);
        menuNightMode = findViewById(R.id.menu_night_mode);
        menuCatalog = findViewById(R.id.menu_catalog);
        menuSpeak = findViewById(R.id.menu_speak);
        menuSetting = findViewById(R.id.menu_setting);
        menuMore = findViewById(R.id.menu_more);

        menubarChapterSelect = findViewById(R.id.menubar_chapter_select);
        menuChapterPrevious = findViewById(R.id.menu_chapter_previous_in_bottom_set);
        menuChapterNext = findViewById(R.id.menu_chapter_next_in_bottom_set);
        seekbarProgress = findViewById(R.id.seekbar_progress);

        menubarSetting = findViewById(R.id.menubar_setting);
        menuBrightnessMinus = findViewById(R.id.menu_brightness_minus);
        menuBrightnessPlus = findViewById(R.id.menu_brightness_plus);
        seekbarBrightness = findViewById(R.id.seekbar_brightness);
        menuSwitchBrightnessSystem = findViewById(R.id.menu_switch_system_brightness);
        menuAutoRead = findViewById(R.id.menu_auto_read);
        menuFontSizeMinus = findViewById(R.id.menu_font_size_minus);
        menuFontSizePlus = findViewById(R.id.menu_font_size_plus);
        menuFontBold = findViewById(R.id.menu_font_bold);
        menuOrientation = findViewById(R.id.menu_orientation);
        menuLineSpacing_0 = findViewById(R.id.menu_line_spacing_0);
        menuLineSpacing_1 = findViewById(R.id.menu_line_spacing_1);
        menuLineSpacing_2 = findViewById(R.id.menu_line_spacing_2);
        menuLineSpacing_3 = findViewById(R.id.menu_line_spacing_3);
        gridViewWallpaper = findViewById(R.id.list_layout_wallpaper);

        menubarAutoRead = findViewById(R.id.menubar_auto_read);
        textViewAutoReadSpeed = findViewById(R.id.text_auto_read_speed);
        menuAutoReadSpeedMinus = findViewById(R.id.menu_auto_read_speed_minus);
        menuAutoReadSpeedPlus = findViewById(R.id.menu_auto_read_speed_plus);
        seekbarAutoReadSpeed = findViewById(R.id.seekbar_auto_read_speed);
        menuStopAutoRead = findViewById(R.id.menu_stop_auto_read);

        menubarInSpeaking = findViewById(R.id.menubar_in_speaking);
        menuStopSpeaking = findViewById(R.id.menu_stop_speaking);
        textViewSpeakSpeed = findViewById(R.id.text_speak_speed);
        menuSpeakSpeedMinus = findViewById(R.id.menu_speak_speed_minus);
        menuSpeakSpeedPlus = findViewById(R.id.menu_speak_speed_plus);
        seekbarSpeakSpeed = findViewById(R.id.seekbar_speak_speed);

        textViewTimer = findViewById(R.id.text_timer);
        menuTimerMinus = findViewById(R.id.menu_timer_minus);
        menuTimerPlus = findViewById(R.id.menu_timer_plus);
        seekbarTimer = findViewById(R.id.seekbar_timer);

        textViewSpeaker = findViewById(R.id.text_speak_man);
        menuSpeakerPrevious = findViewById(R.id.menu_speak_man_previous);
        menuSpeakerNext = findViewById(R.id.menu_speak_man_next);
        menuAddSpeaker = findViewById(R.id.menu_add_speaker);

        imageViewHasBookmark = findViewById(R.id.image_view_has_bookmark);
    }

    /**
     * Wires every menu view to onClick, then applies each stored reader setting to the widget and
     * the controls. It runs from onCreate and again from onNewIntent, so each step here must
     * tolerate being repeated.
     */
    private void initView() {
        menubarSet.setOnClickListener(this);
        menubarSpace.setOnClickListener(this);
        menuUp.setOnClickListener(this);
        menuInfo.setOnClickListener(this);
        menuFullscreen.setOnClickListener(this);
        menuRefresh.setOnClickListener(this);
        menuAddBookmark.setOnClickListener(this);
        menuTieba.setOnClickListener(this);
        menuHuanYuan.setOnClickListener(this);
        menuCache.setOnClickListener(this);
        menuNightMode.setOnClickListener(this);
        menuCatalog.setOnClickListener(this);
        menuSpeak.setOnClickListener(this);
        menuSetting.setOnClickListener(this);
        menuMore.setOnClickListener(this);
        menuChapterPrevious.setOnClickListener(this);
        menuChapterNext.setOnClickListener(this);
        menuBrightnessMinus.setOnClickListener(this);
        menuBrightnessPlus.setOnClickListener(this);
        menuAutoRead.setOnClickListener(this);
        menuFontSizeMinus.setOnClickListener(this);
        menuFontSizePlus.setOnClickListener(this);
        // Gives the bold button a rounded outline built in code: a 1-pixel light gray stroke with
        // no fill.
        ShapeDrawable shapeDrawable = ReadMiscUtil.getCornerShapeDrawable(context, 2);
        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        shapeDrawable.getPaint().setStrokeWidth(1);
        shapeDrawable.getPaint().setColor(Color.parseColor("#d1d1d1"));
        menuFontBold.setBackgroundDrawable(shapeDrawable);
        menuFontBold.setOnClickListener(this);
        menuOrientation.setOnClickListener(this);
        menuLineSpacing_0.setOnClickListener(this);
        menuLineSpacing_1.setOnClickListener(this);
        menuLineSpacing_2.setOnClickListener(this);
        menuLineSpacing_3.setOnClickListener(this);
        menuSwitchBrightnessSystem.setOnClickListener(this);
        menuStopSpeaking.setOnClickListener(this);
        menuSpeakSpeedMinus.setOnClickListener(this);
        menuSpeakSpeedPlus.setOnClickListener(this);
        menuTimerMinus.setOnClickListener(this);
        menuTimerPlus.setOnClickListener(this);
        menuSpeakerPrevious.setOnClickListener(this);
        menuSpeakerNext.setOnClickListener(this);
        menuAddSpeaker.setOnClickListener(this);
        menuStopAutoRead.setOnClickListener(this);
        menuAutoReadSpeedMinus.setOnClickListener(this);
        menuAutoReadSpeedPlus.setOnClickListener(this);

        // Read before the setup below. The flag is cleared at the end, once the screen has been
        // set up.
        boolean isFirstRead = SharedPreferenceUtils.getIsFirstRead(this);

        // While the bar is dragged, each user move updates the chapter popup through the
        // presenter. The actual jump happens only once, on release.
        seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress != lastProgress) {
                    // The jump uses the fraction of the bar's range. For example, progress 250 on
                    // a max of 1000 gives 0.25, which the presenter maps to a position in the
                    // book.
                    float ratio = (float) progress / seekBar.getMax();
                    if (bookReaderPresenter != null) {
                        bookReaderPresenter.jumpChapterByProgress(ratio, textPageWidget);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float ratio = (float) progress / seekBar.getMax();
                    if (bookReaderPresenter != null) {
                        bookReaderPresenter.updateChapterSeekPopupWindowByProgress(ratio);
                    }
                }
            }
        });

        // The auto-read speed is stored as twice the seekbar progress, so the bar holds half of
        // it. A stored 30 shows as progress 15. An odd stored value such as 31 also shows 15 and
        // is saved back as 30 on the next release.
        int autoReadSpeed = SharedPreferenceUtils.getAutoReadSpeed(this);
        textViewAutoReadSpeed.setText(Integer.toString(autoReadSpeed));
        seekbarAutoReadSpeed.setProgress(autoReadSpeed / 2);
        seekbarAutoReadSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the new speed is saved and passed to a running shutter animation.
                // resumeAutoRead does nothing when auto-read is off.
                SharedPreferenceUtils.setAutoReadSpeed(BookReaderActivity.this, seekBar.getProgress() * 2);
                resumeAutoRead(seekBar.getProgress() * 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewAutoReadSpeed.setText(Integer.toString(progress * 2));
            }
        });
        // The brightness bar holds the level minus one: level 128 sits at progress 127, and
        // progress 0 means level 1. In system mode the bar only mirrors the system value, and no
        // level is forced on the activity here.
        boolean isSystemBrightness = SharedPreferenceUtils.getIsSystemBrightness(this);
        int bright;
        if (isSystemBrightness) {
            bright = ReadMiscUtil.getSystemBrightness(this);
        } else {
            bright = SharedPreferenceUtils.getBrightness(this);
            ReadMiscUtil.setActivityBrightness(this, bright);
        }
        seekbarBrightness.setProgress(bright - 1);

        seekbarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferenceUtils.setBrightness(BookReaderActivity.this, seekBar.getProgress() + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar leaves system mode. The switch listener is detached while the
                // switch is unchecked, so onViewCheckedChanged does not jump the bar back to the
                // stored level in the middle of the drag.
                if (menuSwitchBrightnessSystem.isChecked()) {
                    menuSwitchBrightnessSystem.setOnCheckedChangeListener(null);
                    menuSwitchBrightnessSystem.setChecked(false);
                    menuSwitchBrightnessSystem.setOnCheckedChangeListener(BookReaderActivity.this);
                    SharedPreferenceUtils.setIsSystemBrightness(BookReaderActivity.this, false);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so this also applies the level when code elsewhere
                // calls setProgress on the bar.
                ReadMiscUtil.setActivityBrightness(BookReaderActivity.this, progress + 1);
            }
        });
        // The switch state is restored before its listener is attached, so restoring it does not
        // trigger onViewCheckedChanged.
        menuSwitchBrightnessSystem.setChecked(isSystemBrightness);
        menuSwitchBrightnessSystem.setOnCheckedChangeListener(this);


        boolean isNight = SharedPreferenceUtils.getIsNightMode(this);
        textPageWidget.setInNightMode(isNight);
        // The button offers the other mode. In night mode it shows the day icon and label,
        // otherwise the night ones.
        if (isNight) {
            menuNightMode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_mode_normal_normal), null, null);
            menuNightMode.setText(getResources().getString(R.string.day_mode_in_reader));
        } else {
            menuNightMode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_mode_night_normal), null, null);
            menuNightMode.setText(getResources().getString(R.string.night_mode_in_reader));
        }

        // Font size is kept in dp between 8 and 80 by the size buttons, and the icons below switch
        // to their disabled look at those bounds. Line spacing is reset after the size is set
        // because it is computed from the pixel text size.
        int fontSize = SharedPreferenceUtils.getFontSizeDp(this);
        pageContext.paintContext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        pageContext.paintContext.setBoldText(SharedPreferenceUtils.getBoldText(this));
        resetLineSpacing();
        textPageWidget.rebuild();
        textPageView.repaint();

        if (fontSize > 8) {
            menuFontSizeMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_dec_nor));
        } else {
            menuFontSizeMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_dec_dis));
        }
        if (fontSize < 80) {
            menuFontSizePlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_inc_nor));
        } else {
            menuFontSizePlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_inc_dis));
        }

        List<WallpaperReader> listData = new ArrayList<WallpaperReader>();
        if (bookReaderPresenter != null) {
            listData = bookReaderPresenter.getWallpaperList();
        }
        listAdapterWallpaper = new WallpaperReadAdapter(this, listData);
        gridViewWallpaper.setAdapter(listAdapterWallpaper);//设置listView数据
        gridViewWallpaper.setOnItemClickListener(this);
        gridViewWallpaper.setOnItemLongClickListener(this);
        // In night mode the widget keeps its night colors. In day mode, stored custom text and
        // background colors take priority over the wallpaper list.
        if (!isNight) {
            if (SharedPreferenceUtils.getIsReaderColorCustomSelected(this)) {
                int textColor = SharedPreferenceUtils.getReaderTextColor(this);
                int bgColor = SharedPreferenceUtils.getReaderBgColor(this);

                textPageWidget.setWallpaperFromDoubleColor(textColor, bgColor);
                backLayout.setBackgroundColor(bgColor);
            } else {
                int wallpaperIndex = SharedPreferenceUtils.getWallpaperIndex(this);
                // The stored index is clamped into the list: 7 with five entries becomes 4, and a
                // negative index becomes 0.
                wallpaperIndex = Math.min(wallpaperIndex, listData.size() - 1);
                wallpaperIndex = Math.max(wallpaperIndex, 0);
                WallpaperReader wallpaperReader = listData.get(wallpaperIndex);
                textPageWidget.setWallpaperAutoMatch(wallpaperReader);
                listAdapterWallpaper.setSelection(wallpaperIndex);
                listAdapterWallpaper.myNotifyDataSetChanged(listData);
            }
            textPageView.repaint();
        }

        String pageFlipMode = ProjectPreference.getPageFlipMode(this);
        setPageFlipMode(pageFlipMode);

        // When the stored choice is not portrait, the screen is set to landscape, whatever
        // orientation the configuration currently reports.
        if (!SharedPreferenceUtils.getIsReadOrientationPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            textPageWidget.rebuild();
            textPageView.repaint();
        }

        // Applies the volume key, tap-to-flip, flip mode and typeface settings. It sets the flip
        // mode again as well.
        resetReaderSetting();

        // These three items start hidden. The presenter then receives them, along with the info
        // and refresh items, and decides which to show.
        menuTieba.setVisibility(View.GONE);
        menuHuanYuan.setVisibility(View.GONE);
        menuCache.setVisibility(View.GONE);
        if (bookReaderPresenter != null) {
            bookReaderPresenter.setMenuItemVisibility(menuInfo, menuRefresh, menuCache, menuHuanYuan);
        }
        // The bookmark mark is shown by the page view only while this provider reports a bookmark
        // on the current page.
        textPageView.attachBookmarkView(imageViewHasBookmark, new AttachViewProvider() {
            @Override
            public boolean isVisible() {
                if (bookReaderPresenter == null) {
                    return false;
                }
                return bookReaderPresenter.hasBookmarkInCurrentPage(textPageWidget);
            }
        });
        textPageView.setAdInterface(new AdInterface() {
            @Override
            public void showAd(boolean isShow) {

                if (bookReaderPresenter != null) {
                    bookReaderPresenter.textPageViewShowAdListener();
                }
            }
        });
        if (isFirstRead) {
            SharedPreferenceUtils.setIsFirstRead(this, false);
        }

    }

    /**
     * Reloads the settings the settings screen can change. It runs from initView and when that
     * screen returns under request code 3006.
     */
    private void resetReaderSetting() {
        isVolumeKeyNextPage = SharedPreferenceUtils.getIsVolumeKeyPage(context);
        boolean clickFullScreen = SharedPreferenceUtils.getIsNextPageOnClickFullScreen(context);
        textPageView.setIsNextPageOnClickFullScreen(clickFullScreen);

        String pageFlipMode = ProjectPreference.getPageFlipMode(this);
        setPageFlipMode(pageFlipMode);

        String typeface = SharedPreferenceUtils.getTypeFace(context);
        // A null current name becomes an empty string so the comparison below works on the first
        // call.
        if (typefaceStringCurrent == null) {
            typefaceStringCurrent = "";
        }
        if (!typefaceStringCurrent.equals(typeface)) {
            // Stays null for the system typeface, a missing font file or a load error, and that
            // null is passed on to both the paint context and the widget.
            Typeface typefaceNew = null;
            if (!"type_face_system".equals(typeface)) {
                try {
                    String dir = ReadMiscUtil.getTypeFaceExternalFullPath(context, typeface);
                    if (isTypeFaceExist(dir)) {
                        typefaceNew = Typeface.createFromFile(new File(dir));
                    }
                } catch (Exception e) {
                }
            }
            pageContext.paintContext.setTypeface(typefaceNew);
            textPageWidget.setTypeface(typefaceNew);
            textPageWidget.rebuild();
            textPageView.repaint();
            typefaceStringCurrent = typeface;
        }
    }

    /**
     * Returns true only for an existing regular file. A directory at that path counts as missing.
     */
    private boolean isTypeFaceExist(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return true;
        }
        return false;
    }

    /**
     * Resets all four icons to unchecked, then checks the one for the stored index and derives
     * spacing in quarter steps of the pixel text size. For 48 px, indexes 0 to 3 give 12, 24, 36
     * and 48. Integer division happens first, so 50 px gives 12, 24, 36 and 50. An index outside 0
     * to 3 gives spacing 0 and no checked icon. The widget only lays out again when a caller
     * rebuilds it.
     */
    private void resetLineSpacing() {
        menuLineSpacing_0.setImageDrawable(getResources().getDrawable(R.drawable.liner_space_0));
        menuLineSpacing_1.setImageDrawable(getResources().getDrawable(R.drawable.liner_space_1));
        menuLineSpacing_2.setImageDrawable(getResources().getDrawable(R.drawable.liner_space_2));
        menuLineSpacing_3.setImageDrawable(getResources().getDrawable(R.drawable.liner_space_3));
        int index = SharedPreferenceUtils.getLineSpacingIndex(context);
        int textSize = pageContext.paintContext.getTextSizeInPx();
        int lineSpacingValue = 0;
        if (index == 0) {
            lineSpacingValue = textSize / 4;
            menuLineSpacing_0.setImageDrawable(getResources().getDrawable(R.drawable.liner_space_0_checked));
        } else if (index == 1) {
            lineSpacingValue = textSize / 4 * 2;
            menuLineSpacing_1.setImageDrawable(getResources().getDrawable(R.drawable.liner_space_1_checked));
        } else if (index == 2) {
            lineSpacingValue = textSize / 4 * 3;
            menuLineSpacing_2.setImageDrawable(getResources().getDrawable(R.drawable.liner_space_2_checked));
        } else if (index == 3) {
            lineSpacingValue = textSize;
            menuLineSpacing_3.setImageDrawable(getResources().getDrawable(R.drawable.liner_space_3_checked));
        }
        textPageWidget.setLineSpacing(lineSpacingValue);
    }

    /**
     * Flips against the orientation the configuration reports, not the stored flag. The menu
     * handler toggles that flag separately.
     */
    public void changeOrientation() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void setActivityFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Mode strings other than curl and slide leave the current animation unchanged.
     */
    public void setPageFlipMode(String pageFlipMode) {
        if ("page_flip_mode_curl".equals(pageFlipMode)) {
            pageContext.setAnimationType(Page.Animation.curl);
        } else if ("page_flip_mode_slide".equals(pageFlipMode)) {
            pageContext.setAnimationType(Page.Animation.slide);
        }
    }

    /**
     * While auto-reading, the menu shows only the auto-read bar and pauses the animation. A tap on
     * menubarSpace later resumes it.
     */
    public void showMenuSet() {
        if (isInAutoRead()) {
            showMenuBarAutoRead();
            pauseAutoRead();
        } else {
            showMenuBarBottom();
        }
    }

    /**
     * hideMenuSet uses INVISIBLE rather than GONE, and this check compares only with VISIBLE.
     */
    public boolean isMenuSetVisible() {
        return (menubarSet.getVisibility() == View.VISIBLE);
    }

    /**
     * The presenter sets the progress seekbar for the current position before the chapter title is
     * refreshed.
     */
    public void showMenuBarBottom() {
        menubarSet.setVisibility(View.VISIBLE);
        menubarTop.setVisibility(View.VISIBLE);
        menubarBottom.setVisibility(View.VISIBLE);
        menubarChapterSelect.setVisibility(View.VISIBLE);
        menubarSetting.setVisibility(View.GONE);
        menubarInSpeaking.setVisibility(View.GONE);
        menubarAutoRead.setVisibility(View.GONE);
        if (bookReaderPresenter != null) {
            bookReaderPresenter.doShowMenuBarBottom(seekbarProgress, textPageWidget);
        }

        if (textPageWidget != null) {
            String chapterString = textPageWidget.getChapterString();
            chapterTextView.setText(chapterString);
        }

    }

    /**
     * Replaces the top and bottom bars with the settings group inside the same container.
     */
    public void showMenuBarSetting() {
        menubarSet.setVisibility(View.VISIBLE);
        menubarTop.setVisibility(View.GONE);
        menubarBottom.setVisibility(View.GONE);
        menubarSetting.setVisibility(View.VISIBLE);
        menubarInSpeaking.setVisibility(View.GONE);
        menubarAutoRead.setVisibility(View.GONE);
    }

    public void showMenuBarAutoRead() {
        menubarSet.setVisibility(View.VISIBLE);
        menubarTop.setVisibility(View.GONE);
        menubarBottom.setVisibility(View.GONE);
        menubarSetting.setVisibility(View.GONE);
        menubarInSpeaking.setVisibility(View.GONE);
        menubarAutoRead.setVisibility(View.VISIBLE);
    }

    public boolean isInAutoRead() {
        return isInAutoRead;
    }

    /**
     * Does not start when already running, or when there is no next page, in which case the
     * last-page toast appears instead. The flags are set only if the view reports that the shutter
     * animation started. When the animation ends, its callback calls stopAutoRead, so the flags
     * clear by themselves.
     */
    public void startAutoRead() {
        if (isInAutoRead) {
            return;
        }
        if (!textPageWidget.canScrollTo(Page.PageIndex.next)) {
            APUtil.toast(this, "已经是最后一页", Toast.LENGTH_SHORT);
            return;
        }

        int autoReadSpeed = SharedPreferenceUtils.getAutoReadSpeed(this);
        if (textPageView.startShutterAnimation(autoReadSpeed, new OnAnimationEventListener() {
            @Override
            public void onAnimationEnd(Object source) {
                stopAutoRead();
            }
        })) {
            isInAutoRead = true;
            isInAutoReadPaused = false;
        }
    }

    /**
     * Returns early when auto-read is off or already paused, so calls from both the menu and
     * onPause pause only once.
     */
    public void pauseAutoRead() {
        if (!isInAutoRead) {
            return;
        }

        if (isInAutoReadPaused) {
            return;
        }

        isInAutoReadPaused = true;
        textPageView.pauseShutterAnimation();
    }

    /**
     * Also used to apply a new speed while running, so it does not require the paused state. The
     * argument is the stored speed value, seekbar progress times two, so progress 15 passes 30.
     */
    public void resumeAutoRead(int milliseconds) {
        if (!isInAutoRead) {
            return;
        }

        isInAutoReadPaused = false;
        textPageView.resumeShutterAnimation(milliseconds);
    }

    public void stopAutoRead() {
        if (!isInAutoRead) {
            return;
        }

        isInAutoRead = false;
        isInAutoReadPaused = false;
        textPageView.stopShutterAnimation();
    }

    /**
     * The action codes 1019, 1020 and 1021 go unchanged to the presenter's menuCacheClick, which
     * acts on the chosen range.
     */
    private void showDialogPreload() {
        APActionDialog.Builder builder = new APActionDialog.Builder(context);
        builder.setTitle("预读章节选择");
        builder.setOnActionDialogListener(new APActionDialog.OnActionDialogListener() {
            @Override
            public void onDialogAction(APActionDialog dialog, int action) {
                if (bookReaderPresenter != null) {
                    bookReaderPresenter.menuCacheClick(action, textPageWidget);
                }
            }
        });
        builder.addAction(1019, "后面50章");
        builder.addAction(1020, "后面全部");
        builder.addAction(1021, "全部");
        builder.build().show();
    }

    /**
     * Dispatches on view identity. Most items close the menu first. Settings, night mode,
     * brightness, font size, line spacing, timer, speed and chapter step controls leave it open,
     * so they can be tapped repeatedly.
     */
    @Override
    public void onClick(View view) {
        if (menuUp == view) {
            if (bookReaderPresenter != null) {
                bookReaderPresenter.handleBack(textPageWidget);
            }
        } else if (menuInfo == view) {
            hideMenuSet();
            if (bookReaderPresenter != null) {
                bookReaderPresenter.menuInfoClick();
            }
        } else if (menuFullscreen == view) {
            hideMenuSet();
            // Toggles the stored full-screen flag and applies the new value to the window flags at
            // once.
            boolean isFullScreen = !SharedPreferenceUtils.getIsReaderFullscreen(this);
            setActivityFullScreen(isFullScreen);
            SharedPreferenceUtils.setIsReaderFullscreen(this, isFullScreen);
        } else if (menuRefresh == view) {
            hideMenuSet();
            if (bookReaderPresenter != null) {
                bookReaderPresenter.menuRefreshClick();
            }
        } else if (menuAddBookmark == view) {
            hideMenuSet();
            if (bookReaderPresenter != null) {
                bookReaderPresenter.handleAddBookmark(textPageWidget);
            }
        } else if (menuTieba == view) {

        } else if (menuHuanYuan == view) {
            hideMenuSet();
            if (bookReaderPresenter != null) {
                bookReaderPresenter.menuHuanYuanClick();
            }
        } else if (menuCache == view) {
            hideMenuSet();
            showDialogPreload();
        } else if (menubarSpace == view) {
            // Closing the menu with a tap outside the bars resumes a paused auto-read at the bar's
            // current speed.
            hideMenuSet();
            if (isInAutoRead() && isInAutoReadPaused) {
                resumeAutoRead(seekbarAutoReadSpeed.getProgress() * 2);
            }
        } else if (menuNightMode == view) {
            // Flips the stored night flag, then reapplies brightness and, in day mode, the custom
            // colors or the clamped wallpaper, the same way initView does on startup.
            boolean isNight = !SharedPreferenceUtils.getIsNightMode(context);
            SharedPreferenceUtils.setIsNightMode(this, isNight);

            boolean isSystemBrightness = SharedPreferenceUtils.getIsSystemBrightness(context);

            if (isSystemBrightness) {
                int bright = ReadMiscUtil.getSystemBrightness(this);
                seekbarBrightness.setProgress(bright - 1);
                // In system mode the bar mirrors the system value and -1 is passed in place of a
                // stored level, matching onViewCheckedChanged.
                ReadMiscUtil.setActivityBrightness(this, -1);
            } else {
                int bright = SharedPreferenceUtils.getBrightness(this);
                seekbarBrightness.setProgress(bright - 1);
                ReadMiscUtil.setActivityBrightness(this, bright);
            }
            menuSwitchBrightnessSystem.setChecked(isSystemBrightness);

            textPageWidget.setInNightMode(isNight);
            if (!isNight) {
                if (SharedPreferenceUtils.getIsReaderColorCustomSelected(this)) {
                    int textColor = SharedPreferenceUtils.getReaderTextColor(this);
                    int bgColor = SharedPreferenceUtils.getReaderBgColor(this);
                    textPageWidget.setWallpaperFromDoubleColor(textColor, bgColor);
                } else {
                    List<WallpaperReader> listData = listAdapterWallpaper.getListData();
                    int wallpaperIndex = SharedPreferenceUtils.getWallpaperIndex(this);
                    wallpaperIndex = Math.min(wallpaperIndex, listData.size() - 1);
                    wallpaperIndex = Math.max(wallpaperIndex, 0);
                    WallpaperReader wallpaperReader = listData.get(wallpaperIndex);
                    textPageWidget.setWallpaperAutoMatch(wallpaperReader);
                }
            }
            textPageView.repaint();

            if (isNight) {
                menuNightMode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_mode_normal_normal), null, null);
                menuNightMode.setText(getResources().getString(R.string.day_mode_in_reader));
            } else {
                menuNightMode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_mode_night_normal), null, null);
                menuNightMode.setText(getResources().getString(R.string.night_mode_in_reader));
            }

        } else if (menuSpeak == view) {

        } else if (menuStopSpeaking == view) {
            hideMenuSet();
            stopSpeaking();
        } else if (menuStopAutoRead == view) {
            hideMenuSet();
            stopAutoRead();
        } else if (menuSetting == view) {
            showMenuBarSetting();
        } else if (menuMore == view) {
            hideMenuSet();
            Intent intent = new Intent(context, BookReaderSettingActivity.class);
            // Request code 3006 brings this screen's result back to onActivityResult, which
            // rereads the changed settings through resetReaderSetting.
            startActivityForResult(intent, 3006);
        } else if (menuCatalog == view) {
            hideMenuSet();
            if (bookReaderPresenter != null) {
                bookReaderPresenter.menuCatalogClick(textPageWidget);
            }
        } else if (menuAutoRead == view) {
            hideMenuSet();
            // Auto-read starts 200 ms after the menu is hidden rather than inside the click
            // itself.
            menuAutoRead.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAutoRead();
                }
            }, 200);
        } else if (menuSpeakSpeedMinus == view || menuSpeakSpeedPlus == view) {

        } else if (menuTimerMinus == view) {
            // The timer bar's progress is saved directly as a minute count and stays between 0 and
            // the bar's max.
            int progress = seekbarTimer.getProgress();
            if (progress > 0) {
                progress -= 1;
                seekbarTimer.setProgress(progress);
                SharedPreferenceUtils.setSpeakTimerMinute(this, progress);
            }
        } else if (menuTimerPlus == view) {
            int progress = seekbarTimer.getProgress();
            if (progress < seekbarTimer.getMax()) {
                progress += 1;
                seekbarTimer.setProgress(progress);
                SharedPreferenceUtils.setSpeakTimerMinute(this, progress);
            }
        } else if (menuSpeakerPrevious == view || menuSpeakerNext == view || menuAddSpeaker == view) {

        } else if (menuBrightnessMinus == view) {
            // Lowers the bar by one and saves the matching level: progress 10 becomes bar 9 and
            // level 10. The switch listener stays detached for the whole step, so leaving system
            // mode does not reload the stored level over the new one.
            int progress = seekbarBrightness.getProgress();
            if (progress > 0) {
                if (menuSwitchBrightnessSystem.isChecked()) {
                    menuSwitchBrightnessSystem.setOnCheckedChangeListener(null);
                    menuSwitchBrightnessSystem.setChecked(false);
                    SharedPreferenceUtils.setIsSystemBrightness(this, false);
                }
                progress = progress - 1;
                seekbarBrightness.setProgress(progress);
                progress = progress + 1;
                SharedPreferenceUtils.setBrightness(this, progress);
                ReadMiscUtil.setActivityBrightness(this, progress);
                menuSwitchBrightnessSystem.setOnCheckedChangeListener(BookReaderActivity.this);
            }
        } else if (menuBrightnessPlus == view) {
            // Level is always bar progress plus one, so progress 10 becomes bar 11 and level 12.
            int progress = seekbarBrightness.getProgress();
            if (progress < seekbarBrightness.getMax()) {
                if (menuSwitchBrightnessSystem.isChecked()) {
                    menuSwitchBrightnessSystem.setOnCheckedChangeListener(null);
                    menuSwitchBrightnessSystem.setChecked(false);
                    SharedPreferenceUtils.setIsSystemBrightness(this, false);
                }
                progress = progress + 1;
                seekbarBrightness.setProgress(progress);
                progress = progress + 1;
                SharedPreferenceUtils.setBrightness(this, progress);
                ReadMiscUtil.setActivityBrightness(this, progress);
                menuSwitchBrightnessSystem.setOnCheckedChangeListener(BookReaderActivity.this);
            }

        } else if (menuFontSizeMinus == view) {
            // Steps by 1 dp within 8 to 80. The layout is rebuilt and repainted before the size is
            // saved, and both icons are refreshed: going from 9 to 8 switches minus to its
            // disabled look.
            int fontSize = SharedPreferenceUtils.getFontSizeDp(this);
            if (fontSize > 8) {
                fontSize = fontSize - 1;
                pageContext.paintContext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                textPageWidget.rebuild();
                textPageView.repaint();
                SharedPreferenceUtils.setFontSizeDp(this, fontSize);

                if (fontSize > 8) {
                    menuFontSizeMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_dec_nor));
                } else {
                    menuFontSizeMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_dec_dis));
                }
                if (fontSize < 80) {
                    menuFontSizePlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_inc_nor));
                } else {
                    menuFontSizePlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_inc_dis));
                }

            }
        } else if (menuFontSizePlus == view) {
            int fontSize = SharedPreferenceUtils.getFontSizeDp(this);
            if (fontSize < 80) {
                fontSize = fontSize + 1;
                pageContext.paintContext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                textPageWidget.rebuild();
                textPageView.repaint();
                SharedPreferenceUtils.setFontSizeDp(this, fontSize);

                if (fontSize > 8) {
                    menuFontSizeMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_dec_nor));
                } else {
                    menuFontSizeMinus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_dec_dis));
                }
                if (fontSize < 80) {
                    menuFontSizePlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_inc_nor));
                } else {
                    menuFontSizePlus.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_size_inc_dis));
                }

            }
        } else if (menuFontBold == view) {
            // Flips boldness on the paint context from the stored flag, rebuilds, then saves the
            // opposite of the old value.
            hideMenuSet();
            boolean boldText = SharedPreferenceUtils.getBoldText(this);
            pageContext.paintContext.setBoldText(!boldText);
            textPageWidget.rebuild();
            textPageView.repaint();
            SharedPreferenceUtils.setBoldText(this, !boldText);

        } else if (menuOrientation == view) {
            // Rotates the screen, toggles the stored portrait flag to match, and lays the pages
            // out again.
            hideMenuSet();
            changeOrientation();
            SharedPreferenceUtils.setIsReadOrientationPortrait(this, !SharedPreferenceUtils.getIsReadOrientationPortrait(this));
            textPageWidget.rebuild();
            textPageView.repaint();
        } else if (menuLineSpacing_0 == view) {
            // The index is saved first because resetLineSpacing reads it back from preferences.
            SharedPreferenceUtils.setLineSpacingIndex(context, 0);
            resetLineSpacing();
            textPageWidget.rebuild();
            textPageView.repaint();

        } else if (menuLineSpacing_1 == view) {
            SharedPreferenceUtils.setLineSpacingIndex(context, 1);
            resetLineSpacing();
            textPageWidget.rebuild();
            textPageView.repaint();

        } else if (menuLineSpacing_2 == view) {
            SharedPreferenceUtils.setLineSpacingIndex(context, 2);
            resetLineSpacing();
            textPageWidget.rebuild();
            textPageView.repaint();

        } else if (menuLineSpacing_3 == view) {
            SharedPreferenceUtils.setLineSpacingIndex(context, 3);
            resetLineSpacing();
            textPageWidget.rebuild();
            textPageView.repaint();

        } else if (menuAutoReadSpeedMinus == view) {
            // Speed steps move the bar by one, which is two speed units. Progress 15 becomes 14
            // and saves speed 28, applied to a running animation at once.
            int progress = seekbarAutoReadSpeed.getProgress();
            if (progress > 0) {
                progress -= 1;
                seekbarAutoReadSpeed.setProgress(progress);
                int speed = progress * 2;
                SharedPreferenceUtils.setAutoReadSpeed(this, speed);
                resumeAutoRead(speed);
            }
        } else if (menuAutoReadSpeedPlus == view) {
            int progress = seekbarAutoReadSpeed.getProgress();
            if (progress < seekbarAutoReadSpeed.getMax()) {
                progress += 1;
                seekbarAutoReadSpeed.setProgress(progress);
                int speed = progress * 2;
                SharedPreferenceUtils.setAutoReadSpeed(this, speed);
                resumeAutoRead(speed);
            }
        } else if (menuChapterPrevious == view) {
            // The chapter title is read again 200 ms after the presenter handles the step, not
            // immediately.
            if (bookReaderPresenter != null) {
                bookReaderPresenter.menuChapterPreviousClick(textPageWidget);
            }

            if (textPageWidget != null) {
                chapterTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String chapterString = textPageWidget.getChapterString();
                        chapterTextView.setText(chapterString);
                    }
                }, 200);
            }
        } else if (menuChapterNext == view) {
            if (bookReaderPresenter != null) {
                bookReaderPresenter.menuChapterNextClick(textPageWidget);
            }


            if (textPageWidget != null) {
                chapterTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String chapterString = textPageWidget.getChapterString();
                        chapterTextView.setText(chapterString);
                    }
                }, 200);
            }
        }
    }

    /**
     * Turning system mode on shows the system level on the bar and hands -1 to the activity
     * brightness. Turning it off restores the stored level. In both cases the new mode is saved.
     */
    @Override
    public void onViewCheckedChanged(View view, boolean isChecked) {
        if (view == menuSwitchBrightnessSystem) {
            if (isChecked) {
                int bright = ReadMiscUtil.getSystemBrightness(this);
                seekbarBrightness.setProgress(bright - 1);
                ReadMiscUtil.setActivityBrightness(this, -1);
            } else {
                int bright = SharedPreferenceUtils.getBrightness(this);
                seekbarBrightness.setProgress(bright - 1);
                ReadMiscUtil.setActivityBrightness(this, bright);
            }
            SharedPreferenceUtils.setIsSystemBrightness(this, isChecked);
        }
    }

    /**
     * Wallpaper taps and long taps go to the presenter together with the adapter's current list,
     * and the presenter decides what to apply or offer.
     */
    @Override
    public void onItemClick(ListLayout gridView, int position, View view) {
        List<WallpaperReader> listData = listAdapterWallpaper.getListData();
        if (bookReaderPresenter != null) {
            bookReaderPresenter.handleItemClick(position, listData);
        }
    }

    @Override
    public void onItemLongClick(ListLayout gridView, int position, View view) {
        List<WallpaperReader> listData = listAdapterWallpaper.getListData();
        if (bookReaderPresenter != null) {
            bookReaderPresenter.handleItemLongClick(position, listData);
        }
    }

    /**
     * With volume paging on, both volume keys are consumed on down and up so the system volume
     * does not change, but only the down action turns a page. Volume up calls nextPage(false) and
     * volume down calls nextPage(true). Other keys, or the setting turned off, take the default
     * path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (isVolumeKeyNextPage) {
            int action = keyEvent.getAction();
            int keyCode = keyEvent.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (action == KeyEvent.ACTION_DOWN) {
                    hideMenuSet();
                    textPageView.nextPage(false);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (action == KeyEvent.ACTION_DOWN) {
                    hideMenuSet();
                    textPageView.nextPage(true);
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }


    /**
     * Back closes an open menu, otherwise it lets the presenter handle leaving. It is always
     * consumed, so the activity is not finished here directly. Menu opens the menu only when it is
     * hidden; otherwise the key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menubarSet.getVisibility() == View.VISIBLE) {
                hideMenuSet();
            } else {
                if (bookReaderPresenter != null) {
                    bookReaderPresenter.handleBack(textPageWidget);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (menubarSet.getVisibility() != View.VISIBLE) {
                showMenuSet();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A middle tap opens the menu, and any touch renews the screen-on lock through the presenter.
     * A page change saves the read state on a new thread, skipped when the activity is finishing,
     * so the save does not run on the UI thread.
     */
    @Override
    public void onPageEvent(PageContext pageContext, int type) {
        if (Page.PAGE_EVENT_CLICK_MIDDLE == type) {
            clickshow = true;
            showMenuSet();
        } else if (Page.PAGE_EVENT_TOUCHED == type) {
            int screenBrightNewLockMinute = SharedPreferenceUtils.getScreenBrightNewLockMinute(this);
            if (bookReaderPresenter != null) {
                bookReaderPresenter.doOnPageEvent(screenBrightNewLockMinute);
            }
        } else if (Page.PAGE_EVENT_PAGE_CHANGED == type) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (isFinishing()) {
                        return;
                    }

                    if (bookReaderPresenter != null) {
                        bookReaderPresenter.saveReadState(false, textPageWidget);
                    }


                }
            }).start();

        } else if (type == Page.PAGE_EVENT_REPORT_LAST_PAGE) {
            APUtil.toast(this, "已经是最后一页", Toast.LENGTH_SHORT);
        } else if (type == Page.PAGE_EVENT_REPORT_FIRST_PAGE) {
            APUtil.toast(this, "已经是第一页", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Each request code matches one launch: 3002 from takePhotoFromAlbum, 3006 from the settings
     * screen, and whatever codes callers passed to startBookCatalogActivity. Code 3001 acts only
     * on result 4001 with data, while 3005 hands any result to the presenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (3001 == requestCode) {

            if (4001 == resultCode) {
                if (intent != null) {
                    if (bookReaderPresenter != null) {
                        bookReaderPresenter.onActivityResultForCodeCatalog(intent, textPageWidget);
                    }
                }
            }

        } else if (3002 == requestCode) {

            if (resultCode == RESULT_OK && intent != null) {
                if (bookReaderPresenter != null) {
                    bookReaderPresenter.onActivityResultForCodeTakePhoto(getContentResolver(), intent.getData(), textPageWidget);
                }

            }

        } else if (3004 == requestCode) {

            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    if (bookReaderPresenter != null) {
                        bookReaderPresenter.onActivityResultForCodeHuanyuan(intent, textPageWidget);
                    }
                }
            }

        } else if (3005 == requestCode) {
            if (bookReaderPresenter != null) {
                bookReaderPresenter.onActivityResultForCodeNewCatalog(resultCode, intent, textPageWidget);
            }
        } else if (3006 == requestCode) {
            resetReaderSetting();
        }

    }

    /**
     * Releases the screen-on lock, saves the read state on the UI thread, then pauses a running
     * auto-read. onResume reverses the lock and the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e("aaaa", "bookread---onPause");
        try {
            if (bookReaderPresenter != null) {
                bookReaderPresenter.releaseScreenBrightLock();
                bookReaderPresenter.saveReadState(false, textPageWidget);
            }
            if (isInAutoRead() && !isInAutoReadPaused) {
                pauseAutoRead();
            }
        } catch (Exception e) {
            LogUtils.x(e);
        }

    }

    /**
     * Removes everything registered in onCreate, saves the exit state and closes the popup before
     * super.onDestroy. All steps share one try block, so an exception skips the remaining steps,
     * but it is logged and super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {

        LogUtils.e("aaaa", "bookread---onDestroy");
        try {
            Logic.with(this).getTaskManager().unregisterListener(this);
            unregisterReceiver(batteryReceiver);
            unregisterMediaButton();
            unregisterReceiver(headsetReceiver);
            textPageView.unregisterOnPageEventListener(this);

            textPageWidget.unregisterOnPageEventListener(this);

            if (bookReaderPresenter != null) {
                bookReaderPresenter.saveStateOnExit(textPageWidget);
                bookReaderPresenter.doOnDestroy();
            }
            dismissChapterProgressWindow();
        } catch (Exception e) {
            LogUtils.x(e);
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Converts the raw level to a percentage and pushes it to the widget. Multiplying before
     * dividing keeps small scales exact: level 45 of scale 100 gives 45, and level 9 of scale 10
     * gives 90.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                LogUtils.i("battery: " + level + ", " + scale);
                level = 100 * level / scale;
                textPageWidget.setBatteryLevel(level);
            }

        }
    };

    /**
     * Registers the RemoteControlReceiver component for media button events through AudioManager,
     * and listens inside this activity for a custom action string. unregisterMediaButton undoes
     * both.
     */
    private void registerMediaButton() {
        mediaButtonComponent = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(mediaButtonComponent);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mmmen.action.mediabutton");
        registerReceiver(mediaButtonReceiver, filter);
    }

    private void unregisterMediaButton() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(mediaButtonComponent);

        unregisterReceiver(mediaButtonReceiver);
    }

    /**
     * Ends the custom action here when it arrives as an ordered broadcast, so receivers of lower
     * priority do not get it.
     */
    private BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
        }
    };

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

            }
        }
    };

    /**
     * Every finish path, including doFinish and the shelf dialog's cancel button, calls the
     * presenter's doRequestGiveRead first.
     */
    @Override
    public void finish() {
        if (bookReaderPresenter != null) {
            bookReaderPresenter.doRequestGiveRead();
        }
        super.finish();
    }

    /**
     * Only chapter detection tasks reach the presenter, and nothing is forwarded once the activity
     * is finishing, because the listener is removed only in onDestroy.
     */
    @Override
    public void onTaskFinished(GuardRunnable runnable) {
        if (isFinishing()) {
            return;
        }
        if ("type_detect_chapter".equals(runnable.getType())) {
            if (bookReaderPresenter != null) {
                bookReaderPresenter.doOnTaskFinished(runnable);
            }
        }
    }

    @Override
    public void onTaskEvent(GuardRunnable runnable, Object what) {

    }

    /**
     * Lets the presenter close the screen through the view interface. It goes through finish, so
     * doRequestGiveRead runs.
     */
    @Override
    public void doFinish() {
        finish();
    }

    class PageFlipModeEntry {
        public String key;
        public String name;
    }

    /**
     * Hides the whole menu container with INVISIBLE and closes the chapter popup and the soft
     * keyboard. It does not resume auto-read; only the menubarSpace tap does.
     */
    @Override
    public void hideMenuSet() {
        menubarSet.setVisibility(View.INVISIBLE);
        dismissChapterProgressWindow();
        APUtil.hideSoftInputFromWindow(this, menubarSet);
    }

    /**
     * Confirm hands the widget to the presenter to add the book. Cancel closes the reader without
     * adding it. The dialog is kept in promptDialog, which the delete-wallpaper dialog also
     * assigns.
     */
    @Override
    public void showInsertIntoBookShelfDialog() {
        promptDialog = APPromptDialog.Builder.from(this)
                .setMsg("是否加入书架?")
                .setLeftButton("确定", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (bookReaderPresenter != null) {
                            bookReaderPresenter.handleInsertIntoBookShelfDialog(textPageWidget);
                        }
                    }
                })
                .setRightButton("取消", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finish();
                    }
                })
                .create();
        promptDialog.show();
    }

    /**
     * Sets the bookmark mark's visibility and shows the presenter's message. Nothing happens, not
     * even the toast, when the view was not found.
     */
    @Override
    public void setImageViewHasBookmarkState(int visibility, String msg) {
        if (imageViewHasBookmark != null) {
            imageViewHasBookmark.setVisibility(visibility);
            APUtil.toast(context, msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void doMenuHuanYuanClick(String mFrom, boolean mIsNative, ShelfBookEntity shelfBookEntity, ShopBookEntity storeBookEntity) {
    }

    /**
     * The detail screen receives only the book's id, under the key "id".
     */
    @Override
    public void startBookDetailActivity(String mFrom, boolean mIsNative, ShelfBookEntity shelfBookEntity, ShopBookEntity storeBookEntity) {
        // From the shelf, the detail screen opens only when the book is not a local file. From
        // online, it needs a store entity.
        if ("from_book_shelf".equals(mFrom)) {
            if (!mIsNative) {
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("id", shelfBookEntity.getId());
                startActivity(intent);
            }
        } else if ("from_book_online".equals(mFrom)) {
            if (storeBookEntity != null) {
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("id", storeBookEntity.getId());
                startActivity(intent);
            }
        }
    }

    /**
     * Passes the shelf book, and the selected chapter when given, as Gson JSON. The
     * "from_book_shelf" tag tells the catalog screen to read "shelf_book". The result returns to
     * onActivityResult under the caller's request code.
     */
    @Override
    public void startBookCatalogActivity(ShelfBookEntity shelfBookEntity, BookChapterEntity selectedChapter, int requestCode) {
        Intent intent = new Intent(this, BookCatalogActivity.class);
        intent.putExtra("from", "from_book_shelf");
        intent.putExtra("shelf_book", new Gson().toJson(shelfBookEntity));
        if (selectedChapter != null) {
            intent.putExtra("chapter_selected", new Gson().toJson(selectedChapter));
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Store-book variant: tags the launch "from_book_detail" and sends the entity as JSON under
     * "store_book".
     */
    @Override
    public void startBookCatalogActivity(ShopBookEntity shopBookEntity, BookChapterEntity selectedChapter, int requestCode) {
        Intent intent = new Intent(this, BookCatalogActivity.class);
        intent.putExtra("from", "from_book_detail");
        intent.putExtra("store_book", new Gson().toJson(shopBookEntity));
        if (selectedChapter != null) {
            intent.putExtra("chapter_selected", new Gson().toJson(selectedChapter));
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Clears the field after dismissing so the next showChapterProgressWindow builds a fresh
     * window.
     */
    @Override
    public void dismissChapterProgressWindow() {
        if (chapterSeekPopWindow != null) {
            chapterSeekPopWindow.dismiss();
            chapterSeekPopWindow = null;
        }
    }

    @Override
    public void textPageViewRepaint() {
        textPageView.repaint();
    }

    /**
     * Builds and shows the popup only when none is open, so repeated calls during one drag keep a
     * single window. Its labels start empty until updateChapterView fills them. The negative
     * vertical offset lifts it above the chapter select bar by that bar's height plus 80 dp.
     */
    @Override
    public void showChapterProgressWindow() {
        if (chapterSeekPopWindow == null) {
            if (chapterSeekPopWindow != null) {
                chapterSeekPopWindow.dismiss();
                chapterSeekPopWindow = null;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_reader_progress, null);
            chapterSeekPopWindow = WindowUtil.generatePopupWindow(context, view, false);
            chapterSeekPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            chapterSeekPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            ((TextView) chapterSeekPopWindow.getContentView().findViewById(R.id.text_view_chapter_title)).setText("");
            ((TextView) chapterSeekPopWindow.getContentView().findViewById(R.id.text_view_progress)).setText("");
            // shown above the chapter select bar
            chapterSeekPopWindow.showAsDropDown(menubarChapterSelect, 0, -(menubarChapterSelect.getHeight() + PixelUtil.dpToPx(context, 80)));
        }
    }

    /**
     * Needs the popup from showChapterProgressWindow to exist. The progress text gets a percent
     * sign appended, so "42" shows as "42%".
     */
    @Override
    public void updateChapterView(String title, String progress) {
        ((TextView) chapterSeekPopWindow.getContentView().findViewById(R.id.text_view_chapter_title)).setText(title);
        ((TextView) chapterSeekPopWindow.getContentView().findViewById(R.id.text_view_progress)).setText(progress + "%");
    }

    /**
     * Clamps to 0 to 100, then maps into the current page model's byte range. With start 1000, end
     * 5000 and progress 25, the length is 4000, the offset 1000, and the target position 2000.
     * Nothing happens unless the page is READY and the range is non-empty, and any exception is
     * logged.
     */
    @Override
    public void jumpToProgress(int progress) {
        progress = Math.min(Math.max(progress, 0), 100);

        try {
            if (textPageWidget.currentPage.state != TextPage.STATE_READY) {
                return;
            }

            int realContentLength = textPageWidget.currentPage.model.endByteIndex - textPageWidget.currentPage.model.startByteIndex;
            if (realContentLength == 0) {
                return;
            }

            int offset = (int) (realContentLength * (progress / 100f));
            // At 100 percent the offset equals the whole length, which is the end of the range
            // rather than a start position inside it, so the widget moves to its end instead.
            if (offset == realContentLength) {
                textPageWidget.moveToEnd();
            } else {
                TextPosition textPosition = new TextPosition(textPageWidget.currentPage.model.startByteIndex + offset, 0);
                textPageWidget.moveToPosition(textPosition);
            }
        } catch (Exception e) {
            LogUtils.x(e);
        }
    }

    /**
     * Both buttons close the dialog. The source-page button only shows a toast instead of opening
     * anything.
     */
    @Override
    public void showDeclareDialog(String url, String serverTag) {
        APPromptDialog.Builder.from(this)
                .setMsg("App只从第三方搜索引擎获取转码后的内容，对页面内容不进行任何实质性的修改和编辑。若页面存在任何问题，您可以从原页面浏览")
                .setLeftButton("继续阅读", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .setRightButton("查看源网页", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        APUtil.toast(context, "该源不支持查看源网页!", Toast.LENGTH_SHORT);
                    }
                })
                .create()
                .show();
    }

    /**
     * Captures taps on the declare mark in the page header. When a down lands in that area while
     * the menu is hidden and the page has a declare mark, the listener returns true for the whole
     * gesture, keeping it from the page view, and the up asks the presenter to show the declare
     * dialog. Other gestures return false and reach the page view as usual.
     */
    class DeclareTouchListener implements View.OnTouchListener {

        /**
         * Reset on each down and kept for the rest of that gesture.
         */
        boolean consumed = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    consumed = false;
                    if (menubarSet.getVisibility() != View.VISIBLE && textPageWidget.hasDeclare) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        if (textPageWidget.getHeaderArea() != null) {
                            int h = textPageWidget.getHeaderArea().getHeight();
                            try {
                                // touch area around the declare mark at the right end of the header
                                Rect rect = new Rect(v.getWidth() - textPageWidget.getRightPadding() - PixelUtil.dpToPx(context, 30), 0, v.getWidth() - textPageWidget.getRightPadding() + PixelUtil.dpToPx(context, 10), h + PixelUtil.dpToPx(context, 10));
                                // The area runs 30 dp left of the right padding edge to 10 dp past
                                // it, and from the top to 10 dp below the header. On a 1080 px
                                // wide view with 40 px padding at density 3, it spans x 950 to
                                // 1070.
                                if (rect.width() > 0 && rect.height() > 0 && rect.contains(x, y)) {
                                    consumed = true;
                                }
                            } catch (Exception e) {

                            }

                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    if (consumed && bookReaderPresenter != null) {
                        bookReaderPresenter.doShowDeclareDialog(textPageWidget);
                    }
                    break;
            }
            return consumed;
        }
    }

    /**
     * Works out a 1-based page number for the current chapter. A page whose end cursor is last
     * counts as the total, one whose start cursor is first counts as 1, and otherwise the start
     * cursor's index plus one is used. With five regions and index 4, the result is 5 and the
     * method returns true. A zero total or a negative index returns false.
     */
    public boolean newIsLastPage() {
        TextPageNum textPageNum = textPageWidget.currentPage.model.textPageNum;
        int mPageTotal = textPageNum.regionList.size();
        int mPageNum;
        if (textPageWidget.currentPage.endCursor.isLast()) {
            mPageNum = mPageTotal;
        } else if (textPageWidget.currentPage.startCursor.isFirst()) {
            mPageNum = 1;
        } else {
            mPageNum = textPageNum.getPageNum(textPageWidget.currentPage.startCursor);
            if (mPageNum >= 0) {
                mPageNum = mPageNum + 1;
            }
        }
        LogUtils.e("eeee", "pageTotal----" + mPageTotal + "pageNum----" + mPageNum);
        if (mPageTotal > 0 && mPageNum > 0) {
            return mPageTotal == mPageNum ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Night mode is switched off first, in preferences and in the widget, so the picked image is
     * what shows. The last entry of the given list is then selected and stored as the wallpaper
     * index.
     */
    @Override
    public void forResultForCodeTakePhotoToDo(List<WallpaperReader> listData, String imgPath) {
        if (SharedPreferenceUtils.getIsNightMode(context)) {
            SharedPreferenceUtils.setIsNightMode(context, false);
            textPageWidget.setInNightMode(false);
        }
        textPageWidget.setWallpaperFromFile(imgPath);
        textPageView.repaint();

        int lastIndex = listData.size() - 1;
        listAdapterWallpaper.setSelection(lastIndex);
        listAdapterWallpaper.myNotifyDataSetChanged(listData);
        SharedPreferenceUtils.setWallpaperIndex(this, lastIndex);
    }

    /**
     * Opens a picker for any openable image. The chosen image returns to onActivityResult under
     * 3002, and its content URI goes to the presenter.
     */
    @Override
    public void takePhotoFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 3002);

    }

    /**
     * Clears night mode in preferences and in the widget whatever the argument is. When the
     * argument is true, the button is also reset to offer night mode.
     */
    @Override
    public void setNightMode(boolean isNight) {
        SharedPreferenceUtils.setIsNightMode(this, false);
        textPageWidget.setInNightMode(false);

        if (isNight) {
            menuNightMode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_mode_night_normal), null, null);
            menuNightMode.setText(getResources().getString(R.string.night_mode_in_reader));
        }
    }

    /**
     * Edits text and background colors with a live preview. The picker changes whichever color the
     * radio group selects, and switching the radio loads that color into the picker. Both colors
     * are saved only when the dialog is cancelled by back or an outside tap; the preview has
     * already reached the widget either way.
     */
    @Override
    public void showColorPickerDialog() {
        hideMenuSet();
        APDialog dialog = APDialog.Builder.from(this)
                .setContentView(R.layout.include_book_menubar_color_picker)
                .setGravity(Gravity.BOTTOM)
                .setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setDimAmount(0f)
                .create();

        int textColorSelected = SharedPreferenceUtils.getReaderTextColor(this);
        int bgColorSelected = SharedPreferenceUtils.getReaderBgColor(this);
        colorTextSelected = textColorSelected;
        colorBgSelected = bgColorSelected;
        colorPickerView = dialog.findViewById(R.id.color_picker);
        colorPickerView.setColor(textColorSelected);
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (radioColorText.isChecked()) {
                    colorTextSelected = color;
                    textPageWidget.setWallpaperFromDoubleColor(color, colorBgSelected);
                } else {
                    colorBgSelected = color;
                    textPageWidget.setWallpaperFromDoubleColor(colorTextSelected, color);
                }
            }
        });

        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group_color_picker);
        radioColorText = dialog.findViewById(R.id.radio_color_text);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioColorText.isChecked()) {
                    colorPickerView.setColor(colorTextSelected);
                } else {
                    colorPickerView.setColor(colorBgSelected);
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferenceUtils.setReaderTextColor(BookReaderActivity.this, colorTextSelected);
                SharedPreferenceUtils.setReaderBgColor(BookReaderActivity.this, colorBgSelected);
            }
        });
        dialog.show();
    }

    /**
     * Applies the wallpaper at the position, repaints and marks it selected in the adapter. The
     * wallpaper index is not saved here.
     */
    @Override
    public void handleItemClickToDo(int position, List<WallpaperReader> listData) {

        WallpaperReader wallpaperReader = listData.get(position);
        textPageWidget.setWallpaperAutoMatch(wallpaperReader);
        textPageView.repaint();
        listAdapterWallpaper.setSelection(position);
        listAdapterWallpaper.myNotifyDataSetChanged(listData);
    }

    /**
     * Reapplies the stored custom colors to the widget without repainting the view.
     */
    @Override
    public void setWallpaperFromDoubleColor() {
        int textColor = SharedPreferenceUtils.getReaderTextColor(this);
        int bgColor = SharedPreferenceUtils.getReaderBgColor(this);

        textPageWidget.setWallpaperFromDoubleColor(textColor, bgColor);
    }

    @Override
    public void refreshWallpaperAdapter(List<WallpaperReader> listData) {
        listAdapterWallpaper.myNotifyDataSetChanged(listData);
    }

    @Override
    public void setWallpaperAutoMatch(WallpaperReader wallpaperReader) {
        textPageWidget.setWallpaperAutoMatch(wallpaperReader);
        textPageView.repaint();
    }

    /**
     * Confirm sends the saved position and the adapter's current list to the presenter. Cancel
     * only closes the dialog.
     */
    @Override
    public void showDeleteWallpaperDialog(int position) {
        positionSelected = position;
        promptDialog = APPromptDialog.Builder.from(this)
                .setMsg("确定要删除此背景吗?")
                .setLeftButton("确定", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (bookReaderPresenter != null) {
                            bookReaderPresenter.handleDeleteWallpaper(positionSelected, listAdapterWallpaper.getListData());
                        }
                    }
                })
                .setRightButton("取消", new OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        promptDialog.show();
    }

    /**
     * Marks the position selected in the adapter, then refreshes the adapter with the given list.
     */
    @Override
    public void refreshWallpaperAdapter(int position, List<WallpaperReader> listData) {
        listAdapterWallpaper.setSelection(position);
        listAdapterWallpaper.myNotifyDataSetChanged(listData);
    }

    @Override
    public void stopSpeaking() {
    }
}
