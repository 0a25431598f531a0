/*
 * Shows the current user's book reviews as list rows with the book cover, details, like count,
 * time, review text and a star rating. Rows come from the base adapter's dataList and inflater and
 * are reused through a ViewHolder stored as the view tag. Tapping a row's review text opens the
 * detail screen for that book.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelrotia.baselibrary.entity.MyBookReviewEntity;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;

import java.util.List;

public class MyBookReviewAdapter extends MyBaseAdapter<MyBookReviewEntity>{

    /**
     * One default cover is used in every case: while loading, when the cover model is null
     * (fallback), and when loading fails.
     */
    private RequestOptions options=new RequestOptions()
            .placeholder(R.drawable.book_cover_default)
            .fallback(R.drawable.book_cover_default)
            .error(R.drawable.book_cover_default);




    public MyBookReviewAdapter(Context context, List<MyBookReviewEntity> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view=null;
        // A new row is inflated only when there is no recycled view. Otherwise the recycled view
        // and its holder are reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_my_book_review, null);
            holder.coverView = view.findViewById(R.id.cover_iv);
            holder.nameView = view.findViewById(R.id.name_tv);
            holder.authorView = view.findViewById(R.id.author_tv);
            holder.introView = view.findViewById(R.id.intro_tv);
            holder.likesView = view.findViewById(R.id.like_tv);
            holder.timeView = view.findViewById(R.id.time_tv);
            holder.contentView = view.findViewById(R.id.content_tv);
            holder.ratingBar = view.findViewById(R.id.book_ratingbar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final MyBookReviewEntity entity = dataList.get(position);
        // Glide replaces any image still pending on a recycled row's cover view with this row's
        // cover.
        Glide.with(mContext)
                .load(entity.getBookCover())
                .apply(options)
                .into(holder.coverView);
        holder.nameView.setText(entity.getBookName());
        holder.authorView.setText(entity.getBookAuthor());
        holder.introView.setText(entity.getBookIntro());
        // The count is shown after a fixed label prefix.
        holder.likesView.setText("点赞 "+entity.getLikes());
        holder.timeView.setText(entity.getCreateTime());
        holder.contentView.setText(entity.getContent());
        // The score is halved for the rating bar, so a score of 8 shows as 4. A negative score
        // shows no stars.
        if(entity.getScore()>=0){
            holder.ratingBar.setRating(entity.getScore()/2);
        }else{
            holder.ratingBar.setRating(0);
        }
        // A new listener is set on each bind, so a recycled row opens the book of the entity it
        // now shows. The book id is passed as a string under the "id" extra.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, BookDetailActivity.class);
                intent.putExtra("id",""+entity.getBookId());
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder {

        ImageView coverView;
        TextView nameView;
        TextView authorView;
        TextView introView;
        TextView likesView;
        TextView timeView;
        TextView contentView;
        RatingBar ratingBar;
    }
}
