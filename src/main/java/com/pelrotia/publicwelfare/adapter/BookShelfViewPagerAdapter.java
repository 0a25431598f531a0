/*
 * Pages through at most three shelf books. Each page shows a cover, the name, read and comment
 * counts, and a read percentage, and taps and long presses on the cover are reported by position
 * to an OnCoverClickListener. Pages are inflated fresh in instantiateItem and removed in
 * destroyItem. To refresh, callers pass a new list to doNotifyDataSetChanged. notifyDataSetChanged
 * then records the page count, and getItemPosition answers POSITION_NONE that many times, which
 * makes the ViewPager rebuild its existing pages instead of keeping stale ones.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelrotia.baselibrary.db.entity.StateShelfBook;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.utils.ActivityUtils;
import com.pelrotia.publicwelfare.R;

import java.util.List;

/**
 * 楼阁
 */
public class BookShelfViewPagerAdapter extends PagerAdapter {
    List<StateShelfBook> datas;
    private Context context;
    private OnCoverClickListener listener;
    private RequestOptions options;
    /**
     * How many more getItemPosition calls should answer POSITION_NONE after the latest refresh.
     */
    private int mChildCount = 0;

    public interface OnCoverClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    public BookShelfViewPagerAdapter(Context context, List<StateShelfBook> datas) {
        this.datas = datas;
        this.context = context;
        options = new RequestOptions().placeholder
                (R.drawable.book_cover_default).fallback(R.drawable.book_cover_default).error
                (R.drawable.book_cover_default);
    }

    //最多显示3本书
    @Override
    public int getCount() {
        // The list size capped at 3, so 5 books give 3 pages and 2 books give 2 pages.
        return datas.size() <= 3 ? datas.size() : 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final int actualPosition = position;
        // Inflated without a parent. container.addView below attaches it.
        View bookShelf = LayoutInflater.from(context).inflate(R.layout.itme_book_shelf_viewpager, null);

        TextView progress = bookShelf.findViewById(R.id.read_progress_tv);
        ImageView imageView = bookShelf.findViewById(R.id.book_cover);
        TextView name = bookShelf.findViewById(R.id.book_name_tv);
        TextView num = bookShelf.findViewById(R.id.num_tv);
        ShelfBookEntity shelfBookEntity = datas.get(actualPosition).shelfBook;
        Glide.with(context).load(shelfBookEntity.getCoverUrl())
                .apply(options)
                .into(imageView);
        ActivityUtils.setDataToView(name, shelfBookEntity.getName());
        ActivityUtils.setDataToView(num, context.getString(R.string.read_info, shelfBookEntity.getReads(), shelfBookEntity.getComments()));
        // Stays as the shown value when the remaining count is missing or "0", when the chapter
        // total is 0, or when the computed percentage is negative.
        progress.setText("0%");

        String lastChapterName = shelfBookEntity.getLastChapterName();
        String chapterCountRemain = shelfBookEntity.getChapterCountRemain();
        if (!TextUtils.isEmpty(lastChapterName) && !TextUtils.isEmpty(chapterCountRemain) &&
                !"0".equals(chapterCountRemain)) {
            if (shelfBookEntity.getChapters() > 0) {
                // Read share is (total − remaining) / total, truncated to a whole percent. For
                // example, 200 chapters with 50 remaining gives 0.75, shown as "75%". A remaining
                // count larger than the total gives a negative value, so the text stays "0%". A
                // non-numeric remaining count throws NumberFormatException here.
                int leftChapter = Integer.valueOf(chapterCountRemain);
                float progressf = (float) (shelfBookEntity.getChapters() - leftChapter) / shelfBookEntity.getChapters();
                int progressi = (int) (progressf * 100);
                if (progressi >= 0) {
                    progress.setText(progressi + "%");
                }
            }
        }
        // A book with a last chapter name, zero chapters remaining and a positive total is shown
        // as fully read.
        if (!TextUtils.isEmpty(lastChapterName) && "0".equals(chapterCountRemain) && shelfBookEntity.getChapters() > 0) {
            progress.setText("100%");
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(actualPosition);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(actualPosition);
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        //添加进容器，这是必须的
        container.addView(bookShelf);
        return bookShelf;
    }

    //移出一个选项卡
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned, which isViewFromObject matches by
        // identity.
        container.removeView((View) object);
    }

    //判断两个选项卡是否能对应
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    //在添加，删除数据时这里要调用notifyDataSetChanged方法来刷新APP
    public void doNotifyDataSetChanged(List<StateShelfBook> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The count must be set before super.notifyDataSetChanged, because the ViewPager calls
        // getItemPosition for its existing pages during that call.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    //刷新后对现有页面返回POSITION_NONE，使其重新创建
    @Override
    public int getItemPosition(Object object) {

        // Once the counter reaches zero, later calls fall back to PagerAdapter's default answer,
        // POSITION_UNCHANGED.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public List<StateShelfBook> getDatas() {
        return datas;
    }

    public OnCoverClickListener getListener() {
        return listener;
    }

    public void setListener(OnCoverClickListener listener) {
        this.listener = listener;
    }
}
