/*
 * Stores reader settings in a private SharedPreferences file whose name is the package name
 * followed by FILE_NAME. The static sp and editor helpers open that file from any Context.
 * saveJsonInfo and readJsonInfo round-trip objects as Gson JSON, keeping only fields marked
 * @Expose. The page flip mode is kept as a plain string under KEY_PAGE_FLIP_MODE.
 */
package com.pelrotia.readlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ProjectPreference {
	public static String FILE_NAME = "_preference";

	public static final String KEY_PAGE_FLIP_MODE = "page_flip_mode";

	private static ProjectPreference sInstance;

	public static ProjectPreference with(Context context) {
		if (sInstance == null) {
			sInstance = new ProjectPreference(context);
		}
		return sInstance;
	}

	protected Context context;

	private ProjectPreference(Context context) {
		// The application context is kept so this long-lived singleton holds no reference to the
		// Activity or other short-lived context that was passed in.
		this.context = context.getApplicationContext();
	}

	public static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(context.getPackageName() + FILE_NAME, Context.MODE_PRIVATE);
	}

	public static Editor editor(Context context) {
		return context.getSharedPreferences(context.getPackageName() + FILE_NAME, Context.MODE_PRIVATE).edit();
	}

	public static void saveJsonInfo(Context context, String key, Object obj) {
		// A null object is stored as an empty string, which readJsonInfo later reads back as null.
		String value = "";
		if (obj != null) {
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			value = gson.toJson(obj);
		}
		// commit writes to disk synchronously before returning.
		editor(context).putString(key, value).commit();
	}

	public static <T> T readJsonInfo(Context context, String key, Class<T> cls) {
		SharedPreferences sp = sp(context);
		String value = sp.getString(key, "");
		T t = null;
		// A missing key and an empty stored value both return null without calling Gson.
		if (!TextUtils.isEmpty(value)) {
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			t = gson.fromJson(value, cls);
		}
		return t;
	}

	public static void setPageFlipMode(Context context, String mode) {
		editor(context).putString(KEY_PAGE_FLIP_MODE, mode).commit();
	}

	public static String getPageFlipMode(Context context) {
		// Falls back to the curl mode when no mode has been saved.
		return sp(context).getString(KEY_PAGE_FLIP_MODE, ProjectConfig.PAGE_FLIP_MODE_CURL);
	}
}
