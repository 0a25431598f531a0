/*
 * Shows book comments, each with an avatar, a display name, a like count, the text and the time.
 * Taps on the like area are reported by row position to a caller-set PraiseClick. Rows reuse a
 * ViewHolder kept in the view's tag, and inflater, mContext, dataList and setDataToView come from
 * MyBaseAdapter. The adapter never changes the like state itself, so the liked icon and count
 * change only when the entity changes and the list is redrawn.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelrotia.baselibrary.entity.BookCommentEntity;
import com.pelrotia.publicwelfare.R;

import java.util.List;

/**
 * @ClassName: BookCommentListAdapter
 * @Description: 书籍评论
 */

public class BookCommentListAdapter extends MyBaseAdapter<BookCommentEntity> {

    public BookCommentListAdapter(Context context, List<BookCommentEntity> dataList) {
        super(context, dataList);
    }

    /**
     * Null until setPraiseClick is called. Until then, taps on the like area do nothing.
     */
    private PraiseClick praiseClick;

    public interface PraiseClick{
        void onPraiseClickClickListener(int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the item layout's own root layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.item_book_comment, null);
            holder.userPhotoView = convertView.findViewById(R.id.user_photo);
            holder.userNameView = convertView.findViewById(R.id.user_name);
            holder.praiseView = convertView.findViewById(R.id.praise_view);
            holder.commentView = convertView.findViewById(R.id.comment_view);
            holder.commentContentView = convertView.findViewById(R.id.comment_content);
            holder.timeView = convertView.findViewById(R.id.time_view);
            holder.praiseImageView = convertView.findViewById(R.id.praise_img);
            holder.praiseClickView = convertView.findViewById(R.id.praise_click);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookCommentEntity entity = dataList.get(position);
        // A user with a non-empty portrait URL gets that image, and everyone else gets the bundled
        // default icon. Both are cropped to a circle.
        if (entity.getUser() != null && !TextUtils.isEmpty(entity.getUser().getPortrait())) {
            Glide.with(mContext).load(entity.getUser().getPortrait())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.userPhotoView);
        } else {
            Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.icon_man))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.userPhotoView);
        }
        // Display name priority is nickname, then name, then username. If all three are empty, or
        // there is no user, the name shows as empty text.
        if (entity.getUser() != null) {
            String name = "";
            String username = "";
            String nickName = "";
            if (!TextUtils.isEmpty(entity.getUser().getUsername())) {
                username = entity.getUser().getUsername();
            }
            if (!TextUtils.isEmpty(entity.getUser().getName())) {
                name = entity.getUser().getName();
            } else {
                name = username;
            }
            if (!TextUtils.isEmpty(entity.getUser().getNickname())) {
                nickName = entity.getUser().getNickname();
            } else {
                nickName = name;
            }
            holder.userNameView.setText(nickName);
        } else {
            holder.userNameView.setText("");
        }
        // The count is appended to an empty string so that a number such as 0 is shown as the text
        // "0".
        setDataToView(holder.praiseView, entity.getLikes() + "");
        setDataToView(holder.commentContentView, entity.getContent());
        setDataToView(holder.timeView, entity.getCreateTime());
        // Both branches set the icon and the text color, so a recycled row never keeps the
        // previous comment's liked style.
        if (entity.isLike()) {
            holder.praiseImageView.setImageResource(R.mipmap.book_has_praise_icon);
            holder.praiseView.setTextColor(mContext.getResources().getColor(R.color.book_shop_orange));
        } else {
            holder.praiseImageView.setImageResource(R.mipmap.book_praise_icon);
            holder.praiseView.setTextColor(mContext.getResources().getColor(R.color.book_comment_grey));
        }
        // A new listener is set on every bind and captures this row's position, so a recycled view
        // reports the position it now shows, not the one it was created for.
        holder.praiseClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseClick != null) {
                    praiseClick.onPraiseClickClickListener(position);
                }
            }
        });
        return convertView;
    }


    public void setPraiseClick(PraiseClick praiseClick) {
        this.praiseClick = praiseClick;
    }


    class ViewHolder {
        ImageView userPhotoView;
        TextView userNameView;
        TextView praiseView;
        TextView commentView;
        TextView timeView;
        TextView commentContentView;
        LinearLayout praiseClickView;
        ImageView praiseImageView;
    }
}
