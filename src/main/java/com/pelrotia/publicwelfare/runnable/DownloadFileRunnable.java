/*
 * Downloads one URL to a file path on a pool thread and skips the work when another unfinished
 * download with the same tag is already listed. The body is written to a temporary ".tmp" sibling
 * and then renamed over the target, and code records whether the whole sequence completed.
 */
package com.pelrotia.publicwelfare.runnable;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownloadFileRunnable extends GuardRunnable {
    public static final String TYPE_DOWNLOAD_FILE = "type_download_file";

    public String targetUrl;
    public String targetPath;
    public String targetTag;

    /**
     * Stays -1 after a non-200 reply or any exception and becomes 0 only after the copy and rename
     * steps have run.
     */
    public int code;

    public DownloadFileRunnable(Context context, String targetUrl, String targetPath, String targetTag) {
        super(context);
        this.targetUrl = targetUrl;
        this.targetPath = targetPath;
        this.targetTag = targetTag;

        this.code = -1;
    }

    /**
     * The task finds itself in the list, because TaskManager.put adds it before executing it, so
     * the identity check keeps it from matching its own tag. A null tag or a detached manager
     * turns the check off.
     */
    private boolean isTaskExists() {
        if (targetTag == null)
            return false;

        if (manager != null) {
            List<GuardRunnable> taskList = manager.getTaskListByType(TYPE_DOWNLOAD_FILE);
            if (taskList != null) {
                for (int i = 0; i < taskList.size(); i++) {
                    DownloadFileRunnable fileRunnable = (DownloadFileRunnable) taskList.get(i);
                    if (fileRunnable.isFinished())
                        continue;
                    else
                        if (fileRunnable == this)
                            continue;

                    if (targetTag.equals(fileRunnable.targetTag))
                        return true;
                }
            }
        }
        return false;
    }

    private void downloadFile() {
        HttpURLConnection httpConn = null;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            URL url = new URL(targetUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);

            // Any status other than 200 ends the task with nothing written and code still -1.
            if (httpConn.getResponseCode() != 200)
                return;

            in = httpConn.getInputStream();

            // For "/books/a.txt" the bytes go to "/books/a.txt.tmp", so a download that is cut off
            // never sits under the real name.
            String tempTargetPath = targetPath + ".tmp";

            File targetFile = new File(tempTargetPath);
            targetFile.delete();
            targetFile.getParentFile().mkdirs();
            out = new FileOutputStream(targetFile, false);

            byte[] buffer = new byte[8192];
            int count = 0;
            // read returns -1 at end of stream, which ends the copy.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();

            // Any old file at the target path is deleted first, and the finished temporary file is
            // then renamed onto that path.
            File realFile = new File(targetPath);
            realFile.delete();
            targetFile.renameTo(realFile);

            code = 0;
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void guardRun() {
        // A duplicate task returns at once but still finishes and reports through
        // GuardRunnable.run like any other task.
        if (isTaskExists())
            return;

        downloadFile();
    }

    @Override
    public String getType() {
        return TYPE_DOWNLOAD_FILE;
    }
}
