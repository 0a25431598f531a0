/*
 * Builds paths under the app's folder on external storage and copies the app database main.db
 * there.
 */
package com.pelrotia.readlibrary.utils;

import android.content.Context;
import android.os.Environment;

import com.pelrotia.baselibrary.utils.IOUtil;
import com.pelrotia.readlibrary.reader.misc.MiscUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtil {

	public static String concatPath(String dirPath, String fileName) {
		return MiscUtil.concatPath(dirPath, fileName);
	}

	/**
	 * 应用在外部存储上的目录(Android/data/包名/files)，书籍、字体、壁纸都存放在其下
	 */
	public static String getExternalPackageDir(Context context) {
		// Built as a string from the storage root and the package name; nothing here creates the
		// directory.
		return concatPath(Environment.getExternalStorageDirectory().getAbsolutePath(),
				"Android/data/" + context.getPackageName() + "/files");
	}

	/**
	 * 把数据库main.db复制到外部存储的应用目录下
	 */
	public static boolean copyDBtoSD(Context context) {
		InputStream input = null;
		try {
			// Any failure, from a missing database to a write error, is logged and returns false;
			// the input stream is closed either way.
			input = new FileInputStream(context.getDatabasePath("main.db"));
			return IOUtil.writeStreamToFile(input,
					new File(concatPath(getExternalPackageDir(context), "main.db")));
		} catch (Exception e) {
			LogUtil.x(e);
		} finally {
			IOUtil.closeInputStream(input);
		}
		return false;
	}
}
