/*
 * Stores app settings and user and reading state in one private SharedPreferences file named after
 * the package. Every typed getter and setter goes through setParam and getParam, which choose the
 * put or get method from the runtime class of the value or default. Booleans are kept as 1 or 0
 * Integers, while the user, the current book, read times and the book cache are kept as Gson JSON
 * strings. Brightness accessors read the night-mode flag first to choose between the day and night
 * keys. Writes use commit, so each setter blocks until the file is written.
 */
package com.pelrotia.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.entity.UserReaderEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedPreferenceUtils {

    /**
     * Appended to the package name to form the file name, so package com.example.app gives
     * com.example.app_preference. The field is mutable, and reassigning it makes later calls open
     * a different file, leaving earlier values in the old one.
     */
    public static String FILE_NAME = "_preference";

    /**
     * 用户信息
     */
    public static final String KEY_USER_INFO = "user_info";

    /**
     * 设置外部sd卡的壁纸图片
     */
    public static final String KEY_WALLPAPER_SET_EXTERNAL = "wallpaper_set_external";

    /**
     * Every accessor in this class goes through this method, so all keys share one MODE_PRIVATE
     * file.
     */
    public static SharedPreferences getSharePreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object object) {

        // Dispatch is by the simple class name of the boxed value, so a String, Integer, Boolean,
        // Float or Long is stored with its matching put method. The object must not be null,
        // because getClass on null throws NullPointerException.
        String type = object.getClass().getSimpleName();

        SharedPreferences.Editor sp = getSharePreferences(context).edit();

        // Any other type, such as a Double, matches no branch, so nothing is put. The commit still
        // runs and the key keeps its previous value.
        if ("String".equals(type)) {
            sp.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            sp.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            sp.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            sp.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            sp.putLong(key, (Long) object);
        }

        // commit writes synchronously on the calling thread, and its boolean result is ignored, so
        // a failed write is not reported to the caller.
        sp.commit();
    }

    /**
     * The default decides both which stored type is read and what is returned when the key is
     * absent, so callers cast the result to the default's type. Reading a key with a type other
     * than the one it was written with, such as an Integer flag with a Boolean default, makes
     * SharedPreferences throw ClassCastException.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = getSharePreferences(context);

        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // Returns null for a default outside the five handled types. Every caller in this class
        // passes a String or Integer default, so their unboxing casts never see this null.
        return null;
    }

    /**
     * Removes every key in the file at once, including the user info and all reader settings.
     */
    public static void clearAll(Context context) {
        getSharePreferences(context).edit().clear().commit();
    }

    public static void clearByKey(Context context, String key) {
        SharedPreferences.Editor editor = getSharePreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

    // ******************************用户信息

    public static UserEntity getUserInfo(Context context) {
        // The empty default makes a missing key and a key cleared by clearUserInfo both come back
        // empty, so they yield null instead of being parsed.
        String userInfo = (String) getParam(context, KEY_USER_INFO, "");
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }
        return new Gson().fromJson(userInfo, UserEntity.class);
    }

    public static void clearUserInfo(Context context) {
        // Stores an empty string rather than removing the key, and getUserInfo treats that the
        // same as no user.
        setParam(context, KEY_USER_INFO, "");
    }

    public static void setUserInfo(Context context, UserEntity user) {
        // The entity is kept as a JSON string under KEY_USER_INFO, which getUserInfo parses back
        // into a UserEntity.
        String userInfoString = new Gson().toJson(user);
        setParam(context, KEY_USER_INFO, userInfoString);
    }


    /**
     * 是否登陆的标志
     */
    public static boolean isLogin(Context context) {
        // A stored user counts as logged in only with a positive id, so a saved entity with id 0
        // or below reads as logged out.
        UserEntity userEntity = getUserInfo(context);
        if (userEntity == null) {
            return false;
        } else {
            return userEntity.getId() > 0;
        }
    }

    public static long getUserId(Context context) {
        UserEntity userEntity = getUserInfo(context);
        if (userEntity == null) {
            // Returns -1 when no user is stored. A stored user with id 0 returns 0, which isLogin
            // still treats as logged out.
            return -1;
        }
        return userEntity.getId();
    }


    // ***********************更换壁纸

    public static void setWallpaperSetExternal(Context context, String path) {
        setParam(context, KEY_WALLPAPER_SET_EXTERNAL, path);
    }

    public static String getWallpaperSetExternal(Context context) {
        return (String) getParam(context, KEY_WALLPAPER_SET_EXTERNAL, "");
    }

    // ***********************内容字号
    /**
     * 内容字体大小
     */
    public static final String KEY_FONT_SIZE_DP_INDEX = "font_size_dp_index";

    public static void setFontSizeDp(Context context, int index) {
        // Clamps the value to the range 8 to 80 before saving, so 100 is stored as 80 and 3 as 8.
        // The getter does not clamp and returns 15 until a size is set.
        setParam(context, KEY_FONT_SIZE_DP_INDEX, Math.min(80, Math.max(8, index)));
    }

    public static int getFontSizeDp(Context context) {
        return (Integer) getParam(context, KEY_FONT_SIZE_DP_INDEX, 15);
    }

    // ***************************阅读器自定义背景色是否被选中

    /**
     * 阅读器自定义背景色是否被选中
     */
    public static final String KEY_IS_READER_COLOR_CUSTOM_SELECTED = "is_reader_color_custom_selected";

    public static void setIsReaderColorCustomSelected(Context context, boolean isReaderColorCustomSelected) {
        // The boolean is stored as the Integer 1 or 0, so the key must always be read as an
        // Integer, as the getter does by passing the Integer default 0.
        setParam(context, KEY_IS_READER_COLOR_CUSTOM_SELECTED, isReaderColorCustomSelected ? 1 : 0);
    }

    public static boolean getIsReaderColorCustomSelected(Context context) {
        // Any stored value other than 1 reads as false, and a missing key gives the default 0,
        // which is also false.
        return ((Integer) getParam(context, KEY_IS_READER_COLOR_CUSTOM_SELECTED, 0)) == 1;
    }

    // **************************选择全屏

    /**
     * 是否全屏
     */
    public static final String KEY_IS_READER_FULLSCREEN = "is_reader_fullscreen";

    public static void setIsReaderFullscreen(Context context, boolean isReaderFullscreen) {
        setParam(context, KEY_IS_READER_FULLSCREEN, isReaderFullscreen ? 1 : 0);
    }

    public static boolean getIsReaderFullscreen(Context context) {
        // Unlike most flags here, the default is 1, so fullscreen reads as on until false is
        // saved.
        return ((Integer) getParam(context, KEY_IS_READER_FULLSCREEN, 1)) == 1;
    }


    /**
     * 屏幕亮一段时间后熄灭
     */

    public static final String KEY_BRIGHTNESS_WAKE_TIME = "brightness_wake_time";

    public static void setBrightnessWakeTime(Context context, String key) {
        setParam(context, KEY_BRIGHTNESS_WAKE_TIME, key);
    }

    public static String getBrightnessWakeTime(Context context) {
        // The stored value is one of the option strings matched in getScreenBrightNewLockMinute,
        // and the two-minute option is the default.
        return (String) getParam(context, KEY_BRIGHTNESS_WAKE_TIME, "brightness_wake_time_two_minutes");
    }

    /**
     * Maps the stored option to minutes: the two, five and ten minute options give 2, 5 and 10.
     * The always option and any unrecognized string both give -1.
     */
    public static int getScreenBrightNewLockMinute(Context context) {
        String key = getBrightnessWakeTime(context);
        int minute = -1;
        if ("brightness_wake_time_two_minutes".equals(key)) {
            minute = 2;
        } else if ("brightness_wake_time_five_minutes".equals(key)) {
            minute = 5;
        } else if ("brightness_wake_time_ten_minutes".equals(key)) {
            minute = 10;
        } else if ("brightness_wake_time_always".equals(key)) {
            minute = -1;
        }
        return minute;
    }


    // *******************************夜间模式

    /**
     * 夜间模式
     */
    public static final String KEY_IS_NIGHT_MODE = "is_night_mode";

    public static void setIsNightMode(Context context, boolean isNightMode) {
        setParam(context, KEY_IS_NIGHT_MODE, isNightMode ? 1 : 0);
    }

    public static boolean getIsNightMode(Context context) {
        return ((Integer) getParam(context, KEY_IS_NIGHT_MODE, 0)) == 1;
    }


    // *******************是否第一次阅读的标志

    /**
     * 是否第一次阅读
     */
    public static final String KEY_IS_FIRST_READ = "is_first_read";

    public static void setIsFirstRead(Context context, boolean isFirstRead) {
        setParam(context, KEY_IS_FIRST_READ, isFirstRead ? 1 : 0);
    }

    public static boolean getIsFirstRead(Context context) {
        return ((Integer) getParam(context, KEY_IS_FIRST_READ, 0)) == 1;
    }

    // ******************阅读设置
    /**
     * 壁纸索引
     */
    public static final String KEY_WALLPAPER_INDEX = "wallpaper_index";

    public static void setWallpaperIndex(Context context, int index) {
        setParam(context, KEY_WALLPAPER_INDEX, index);
    }

    public static int getWallpaperIndex(Context context) {
        return (Integer) getParam(context, KEY_WALLPAPER_INDEX, 8);
    }

    /**
     * 自动阅读速度
     */
    public static final String KEY_AUTO_READ_SPEED = "auto_read_speed";

    public static void setAutoReadSpeed(Context context, int speed) {
        setParam(context, KEY_AUTO_READ_SPEED, speed);
    }

    public static int getAutoReadSpeed(Context context) {
        return (Integer) getParam(context, KEY_AUTO_READ_SPEED, 60);
    }

    /**
     * 阅读亮度
     */
    public static final String KEY_BRIGHTNESS = "brightness";
    public static final String KEY_BRIGHTNESS_IN_NIGHT_MODE = "brightness_in_night_mode";

    public static void setBrightness(Context context, int brightness) {
        // The key is chosen by the night-mode flag at call time, so a value saved in day mode is
        // not seen by getBrightness after night mode is switched on. Get and set must run under
        // the same mode to round-trip.
        if (!getIsNightMode(context)) {
            setBrightnessInDayMode(context, brightness);
        } else {
            setBrightnessInNightMode(context, brightness);
        }
    }

    public static int getBrightness(Context context) {
        if (!getIsNightMode(context)) {
            return getBrightnessInDayMode(context);
        } else {
            return getBrightnessInNightMode(context);
        }
    }

    public static void setBrightnessInDayMode(Context context, int brightness) {
        setParam(context, KEY_BRIGHTNESS, brightness);
    }

    public static int getBrightnessInDayMode(Context context) {
        int brightness = (Integer) getParam(context, KEY_BRIGHTNESS, -1);
        // -1 is both the default and a stored sentinel. If no day brightness was saved, or -1 was
        // saved, the current system brightness from AppUtils is returned instead.
        return -1 == brightness ? AppUtils.getSystemBrightness(context) : brightness;
    }

    public static void setBrightnessInNightMode(Context context, int brightness) {
        setParam(context, KEY_BRIGHTNESS_IN_NIGHT_MODE, brightness);
    }

    public static int getBrightnessInNightMode(Context context) {
        // Unlike the day variant there is no system fallback, so callers receive -1 when no night
        // brightness has been saved.
        return (Integer) getParam(context, KEY_BRIGHTNESS_IN_NIGHT_MODE, -1);
    }

    /**
     * 是否跟随系统亮度
     */
    public static final String KEY_IS_SYSTEM_BRIGHTNESS = "is_system_brightness";
    public static final String KEY_IS_SYSTEM_BRIGHTNESS_IN_NIGHT_MODE = "is_system_brightness_in_night_mode";

    public static void setIsSystemBrightness(Context context, boolean isSystemBrightness) {
        // Routed by the current night-mode flag, like setBrightness, so each mode keeps its own
        // follow-system choice under a separate key.
        if (!getIsNightMode(context)) {
            setIsSystemBrightnessInDayMode(context, isSystemBrightness);
        } else {
            setIsSystemBrightnessInNightMode(context, isSystemBrightness);
        }
    }

    public static boolean getIsSystemBrightness(Context context) {
        if (!getIsNightMode(context)) {
            return getIsSystemBrightnessInDayMode(context);
        } else {
            return getIsSystemBrightnessInNightMode(context);
        }
    }

    public static void setIsSystemBrightnessInDayMode(Context context, boolean isSystemBrightness) {
        setParam(context, KEY_IS_SYSTEM_BRIGHTNESS, isSystemBrightness ? 1 : 0);
    }

    public static boolean getIsSystemBrightnessInDayMode(Context context) {
        // Both the day and night keys default to 1, so brightness follows the system until a
        // choice is saved for that mode.
        return ((Integer) getParam(context, KEY_IS_SYSTEM_BRIGHTNESS, 1)) == 1;
    }

    public static void setIsSystemBrightnessInNightMode(Context context, boolean isSystemBrightness) {
        setParam(context, KEY_IS_SYSTEM_BRIGHTNESS_IN_NIGHT_MODE, isSystemBrightness ? 1 : 0);
    }

    public static boolean getIsSystemBrightnessInNightMode(Context context) {
        return ((Integer) getParam(context, KEY_IS_SYSTEM_BRIGHTNESS_IN_NIGHT_MODE, 1)) == 1;
    }

    /**
     * 粗体
     */
    public static final String KEY_BOLD_TEXT = "bold_text";

    public static void setBoldText(Context context, boolean isBoldText) {
        setParam(context, KEY_BOLD_TEXT, isBoldText ? 1 : 0);
    }

    public static boolean getBoldText(Context context) {
        return ((Integer) getParam(context, KEY_BOLD_TEXT, 0)) == 1;
    }

    /**
     * 字体颜色
     */
    public static final String KEY_COLOR_READER_TEXT = "color_reader_text";

    public static void setReaderTextColor(Context context, int color) {
        setParam(context, KEY_COLOR_READER_TEXT, color);
    }

    public static int getReaderTextColor(Context context) {
        // Color.BLACK is an ARGB int, so the color goes through the Integer branch of setParam and
        // getParam.
        return (Integer) getParam(context, KEY_COLOR_READER_TEXT, Color.BLACK);
    }

    /**
     * 背景颜色
     */
    public static final String KEY_COLOR_READER_BG = "color_reader_bg";

    public static void setReaderBgColor(Context context, int color) {
        setParam(context, KEY_COLOR_READER_BG, color);
    }

    public static int getReaderBgColor(Context context) {
        // The default -1 is the ARGB value of opaque white when read as a color.
        return (Integer) getParam(context, KEY_COLOR_READER_BG, -1);
    }

    /**
     * 是否已竖屏阅读
     */
    public static final String KEY_IS_READ_ORIENTATION_PORTRAIT = "is_read_orientation_portrait";

    public static void setIsReadOrientationPortrait(Context context, boolean isReadOrientationPortrait) {
        setParam(context, KEY_IS_READ_ORIENTATION_PORTRAIT, isReadOrientationPortrait ? 1 : 0);
    }

    public static boolean getIsReadOrientationPortrait(Context context) {
        return ((Integer) getParam(context, KEY_IS_READ_ORIENTATION_PORTRAIT, 1)) == 1;
    }

    /**
     * 是否音量键翻页
     */
    public static final String KEY_IS_VOLUME_KEY_NEXT_PAGE = "is_volume_key_next_page";

    public static void setIsVolumeKeyPage(Context context, boolean isVolumeKeyPage) {
        setParam(context, KEY_IS_VOLUME_KEY_NEXT_PAGE, isVolumeKeyPage ? 1 : 0);
    }

    public static boolean getIsVolumeKeyPage(Context context) {
        return ((Integer) getParam(context, KEY_IS_VOLUME_KEY_NEXT_PAGE, 1)) == 1;
    }

    /**
     * 是否点击全屏时翻页
     */
    public static final String KEY_IS_NEXT_PAGE_ON_CLICK_FULL_SCREEN = "is_next_page_on_click_full_screen";

    public static void setIsNextPageOnClickFullScreen(Context context, boolean isNextPageOnClickFullScreen) {
        setParam(context, KEY_IS_NEXT_PAGE_ON_CLICK_FULL_SCREEN, isNextPageOnClickFullScreen ? 1 : 0);
    }

    public static boolean getIsNextPageOnClickFullScreen(Context context) {
        return ((Integer) getParam(context, KEY_IS_NEXT_PAGE_ON_CLICK_FULL_SCREEN, 0)) == 1;
    }

    /**
     * 字体类型
     */
    public static final String KEY_TYPE_FACE = "type_face";

    public static void setTypeFace(Context context, String typeface) {
        setParam(context, KEY_TYPE_FACE, typeface);
    }

    public static String getTypeFace(Context context) {
        return (String) getParam(context, KEY_TYPE_FACE, "type_face_system");
    }


    /**
     * 行间距
     */
    public static final String KEY_LINE_SPACING_INDEX = "line_spacing_index";

    public static void setLineSpacingIndex(Context context, int lineSpacing) {
        setParam(context, KEY_LINE_SPACING_INDEX, lineSpacing);
    }

    public static int getLineSpacingIndex(Context context) {
        // The (int) cast unboxes the Integer that getParam returns for an Integer default.
        return (int) getParam(context, KEY_LINE_SPACING_INDEX, 1);
    }


    // *********记录语音播报定时器在时分

    /**
     * 记录语音播报定时器在时分
     */
    public static final String KEY_SPEAK_TIMER_MINUTE = "speak_timer_minute";

    public static void setSpeakTimerMinute(Context context, int minute) {
        setParam(context, KEY_SPEAK_TIMER_MINUTE, minute);
    }

    public static int getSpeakTimerMinute(Context context) {
        return (int) getParam(context, KEY_SPEAK_TIMER_MINUTE, 0);
    }


    // *******************************  获取阅读书籍的信息

    public static final String KEY_READ_BOOK_INFO = "read_book_info";

    public static void setNewReadBookInfo(Context context, UserReaderEntity userReaderEntity) {
        // The current book is kept as a single JSON object, so each call replaces the previous
        // one.
        setParam(context, KEY_READ_BOOK_INFO, new Gson().toJson(userReaderEntity));
    }

    public static void clearNewReadBookInfo(Context context) {
        // Removes the key outright, whereas clearUserInfo stores an empty string.
        // getNewReadBookInfo returns null in both cases because of its empty default.
        clearByKey(context, KEY_READ_BOOK_INFO);
    }

    public static UserReaderEntity getNewReadBookInfo(Context context) {
        String info = (String) getParam(context, KEY_READ_BOOK_INFO, "");
        if (!TextUtils.isEmpty(info)) {
            return new Gson().fromJson(info, UserReaderEntity.class);
        }
        return null;
    }


    //******************账户设置中的各种阅读时间

    public static final String KEY_BOOK_READ_TIME = "key_book_read_time";

    public static void setBookReadTime(Context context, Map<String, Long> allData) {
        // The whole map is serialized on each call, so a caller updating one entry must pass the
        // full map, for example one taken from getBookReadTime, or the other entries are lost.
        setParam(context, KEY_BOOK_READ_TIME, new Gson().toJson(allData));
    }

    public static Map<String, Long> getBookReadTime(Context context) {
        String time = (String) getParam(context, KEY_BOOK_READ_TIME, "");
        // Returns an empty, mutable HashMap when nothing is stored, so callers get an empty map
        // rather than null.
        Map<String, Long> data = new HashMap<>();

        if (!TextUtils.isEmpty(time)) {
            // The TypeToken carries the generic Map<String, Long> type, so Gson builds Long values
            // instead of its default Double for JSON numbers.
            data = new Gson().fromJson(time, new TypeToken<Map<String, Long>>() {
            }.getType());
        }

        return data;
    }

    // ********** 阅读书籍信息缓存
    public static final String KEY_READ_BOOK_INFO_CACHE_NEW = "read_book_info_cache_new";

    public static void setNewReadBookInfoCache(Context context, UserReaderEntity userReaderEntity) {

        // Works by read, append and write: the stored list is loaded, the entry is added at the
        // end, and the whole list is written back. Entries are not deduplicated, so saving the
        // same book twice keeps two copies, and the list grows with each call until
        // clearNewReadBookInfoCache removes the key.
        List<UserReaderEntity> readBookInfos = getNewReadBookInfoCache(context);
        readBookInfos.add(userReaderEntity);

        setParam(context, KEY_READ_BOOK_INFO_CACHE_NEW, new Gson().toJson(readBookInfos));
    }

    public static List<UserReaderEntity> getNewReadBookInfoCache(Context context) {

        // Starts as an empty list, so a missing or empty key returns an empty list rather than
        // null.
        List<UserReaderEntity> readBookInfos = new ArrayList<>();

        String info = (String) getParam(context, KEY_READ_BOOK_INFO_CACHE_NEW, "");

        if (!TextUtils.isEmpty(info)) {

            readBookInfos = new ArrayList<>();

            // The TypeToken gives Gson the element type, so each item becomes a UserReaderEntity.
            // The parsed elements are added to a fresh ArrayList, which the caller can modify, as
            // setNewReadBookInfoCache does.
            readBookInfos.addAll((List<UserReaderEntity>) new Gson().fromJson(info, new TypeToken<ArrayList<UserReaderEntity>>() {
            }.getType()));
        }

        return readBookInfos;
    }

    public static void clearNewReadBookInfoCache(Context context) {
        clearByKey(context, KEY_READ_BOOK_INFO_CACHE_NEW);
    }

    public static final String KEY_BOOK_SHOP_CACHE = "book_shop_cache";
}
