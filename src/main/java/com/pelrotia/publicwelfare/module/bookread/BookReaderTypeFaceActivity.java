/*
 * Lists a fixed set of reader fonts and lets the user pick one, downloading font files that are
 * not yet on disk. Each row's button reads 使用, 下载中 or 下载. The label is worked out again on every
 * getView from whether the font file exists and whether an unfinished download task exists for
 * that font. Downloads are queued as DownloadFileRunnable tasks on the shared TaskManager, which
 * this activity listens to from onCreate until onDestroy. When a download finishes, a message is
 * posted to the handler 500 ms later to refresh the list, with a toast on failure. Choosing a
 * usable font saves its key and closes the screen.
 */
package com.pelrotia.publicwelfare.module.bookread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.runnable.DownloadFileRunnable;
import com.pelrotia.publicwelfare.runnable.GuardRunnable;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.publicwelfare.runnable.TaskManager;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.readlibrary.utils.APUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookReaderTypeFaceActivity extends BaseActivity implements TaskManager.OnTaskListener{
    private ListView listView;
    private TypefaceListAdapter listAdapter;

    private List<BookReaderTypeface> listData;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader_type_face);
        setStatusBar(getResources().getColor(R.color.white));
        context = this;
        listView = findViewById(R.id.list_view);
        listData = new ArrayList<BookReaderTypeface>();
        // The system font has a null url because it is never downloaded. Every other entry pairs a
        // typeface key with the address its file is fetched from.
        listData.add(new BookReaderTypeface(ReadMiscUtil.getTypefaceName("type_face_system"),"type_face_system",null));
        listData.add(new BookReaderTypeface(ReadMiscUtil.getTypefaceName("type_face_huakangshaonv"),"type_face_huakangshaonv","http://res.fonts.example/download/font/dfpshaonvw5-gb.ttf"));
        listData.add(new BookReaderTypeface(ReadMiscUtil.getTypefaceName("type_face_xingkai"),"type_face_xingkai","http://res.fonts.example/download/font/xingkai.ttf"));
        listData.add(new BookReaderTypeface(ReadMiscUtil.getTypefaceName("type_face_kaiti"),"type_face_kaiti","http://res.fonts.example/download/font/kaiti.ttf"));
        listData.add(new BookReaderTypeface(ReadMiscUtil.getTypefaceName("type_face_stkaiti"),"type_face_stkaiti","http://res.fonts.example/download/font/stkaiti.ttf"));
        listData.add(new BookReaderTypeface(ReadMiscUtil.getTypefaceName("type_face_hyxiyuanj"),"type_face_hyxiyuanj","http://res.fonts.example/download/font/hyxiyuanj.ttf"));
        listData.add(new BookReaderTypeface(ReadMiscUtil.getTypefaceName("type_face_tianshi"),"type_face_tianshi","http://res.fonts.example/download/font/tianshi-sunold.ttf"));
        listAdapter = new TypefaceListAdapter(listData);
        listView.setAdapter(listAdapter);
        // Row taps do nothing. Only the per-row text button acts, through onClickTypefaceUse.
        listView.setOnItemClickListener(null);
        // Registration lets onTaskFinished hear about download tasks. onDestroy removes it again.
        Logic.with(context).getTaskManager().registerListener(this);
    }

    private boolean isTypeFaceExist(String targetTag){
        // The font is treated as present only if a regular file exists at the path derived from
        // its key. The same path is used as the download target in downloadTypeFace.
        String path = ReadMiscUtil.getTypeFaceExternalFullPath(context,targetTag);
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    private boolean isTypeFaceLoading(String targetTag){
        List<GuardRunnable> list = Logic.with(context).getTaskManager().getTaskListByType("type_download_file");
        if (list != null){
            for (int i = 0; i < list.size(); ++i){
                // Every task of the download type is cast to DownloadFileRunnable. A font counts
                // as loading only while a task with its tag has not finished. A null tag never
                // matches.
                DownloadFileRunnable runnable = (DownloadFileRunnable) list.get(i);
                if (!runnable.isFinished() && targetTag != null && targetTag.equals(runnable.targetTag)){
                    return true;
                }
            }
        }
        return false;
    }

    private void downloadTypeFace(String targetTag,String url){
        String savePath = ReadMiscUtil.getTypeFaceExternalFullPath(context,targetTag);
        DownloadFileRunnable runnable = new DownloadFileRunnable(context, url, savePath, targetTag);
        Logic.with(context).getTaskManager().put(runnable);
        // Redraws the rows so getView checks the task list again for the font just queued.
        listAdapter.notifyDataSetChanged();
    }

    private void onClickTypefaceUse(BookReaderTypeface item){
        // The system font needs no file, so it is saved and the screen closes at once.
        if ("type_face_system".equals(item.typeface)){
            SharedPreferenceUtils.setTypeFace(context,item.typeface);
            finish();
            return;
        }
        if (isTypeFaceExist(item.typeface)){
            SharedPreferenceUtils.setTypeFace(context,item.typeface);
            finish();
        }else{
            // Skips starting a download when one for this font is still running, so repeated taps
            // do not queue duplicate tasks.
            if (!isTypeFaceLoading(item.typeface)){
                downloadTypeFace(item.typeface,item.url);
            }
        }
    }

    /**
     * One row of the font list. typeface is both the value saved as the preference and the tag
     * naming the font's file and download task.
     */
    public static class BookReaderTypeface{
        public String name;
        public String typeface;
        public String url;
        public BookReaderTypeface(String name,String typeface,String url){
            this.name = name;
            this.typeface = typeface;
            this.url = url;
        }
    }

    public class TypefaceListAdapter extends ArrayAdapter<BookReaderTypeface>{
        LayoutInflater layoutInflater;
        public TypefaceListAdapter(List<BookReaderTypeface> data) {
            super(BookReaderTypeFaceActivity.this, 0, data);
            layoutInflater = LayoutInflater.from(BookReaderTypeFaceActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every field and the click listener are set again on each
            // call rather than only when a view is inflated.
            if (convertView == null){
                convertView = layoutInflater.inflate(R.layout.item_list_book_reader_typeface, parent, false);
            }
            final BookReaderTypeface item = getItem(position);
            TextView text_view_name = convertView.findViewById(R.id.text_view_name);
            text_view_name.setText(item.name);
            TextView text_view_use = convertView.findViewById(R.id.text_view_use);
            // Label order: the system font or a font whose file exists reads 使用. Otherwise the row
            // reads 下载中 while its download task is unfinished, and 下载 when there is none.
            if ("type_face_system".equals(item.typeface)){
                text_view_use.setText("使用");
            }else if (isTypeFaceExist(item.typeface)){
                text_view_use.setText("使用");
            }else{
                if (isTypeFaceLoading(item.typeface)){
                    text_view_use.setText("下载中");
                }else{
                    text_view_use.setText("下载");
                }
            }
            text_view_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickTypefaceUse(item);
                }
            });
            return convertView;
        }
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Built while the activity is being created, so it uses that thread's Looper. Whatever thread
     * onTaskFinished runs on, the list refresh and the toast happen here. what 0 means the
     * download succeeded and 1 means it failed.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the activity has begun finishing, for example a
            // delayed refresh posted just before the user left.
            if (isFinishing()){
                return;
            }
            switch (msg.what){
                case 0:
                    listAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    listAdapter.notifyDataSetChanged();
                    APUtil.toast(context,"下载失败",Toast.LENGTH_SHORT);
                    break;
            }
        }
    };
    @Override
    public void onTaskEvent(GuardRunnable guardRunnable, Object o) {

    }

    @Override
    public void onTaskFinished(GuardRunnable guardRunnable) {
        if (isFinishing()){
            return;
        }
        // Only download tasks are handled. A code of 0 counts as success, and any other value
        // triggers the failure toast. The 500 ms delay comes before the list is refreshed.
        if ("type_download_file".equals(guardRunnable.getType())){
            DownloadFileRunnable runnable = (DownloadFileRunnable) guardRunnable;
            if (runnable.code == 0){
                handler.sendEmptyMessageDelayed(0,500);
            }else {
                handler.sendEmptyMessageDelayed(1,500);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is swallowed so that super.onDestroy still runs.
        try{
            Logic.with(context).getTaskManager().unregisterListener(this);
        }catch (Exception e){}

        super.onDestroy();
    }
}
