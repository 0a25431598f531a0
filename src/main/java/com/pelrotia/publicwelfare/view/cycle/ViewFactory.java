/*
 * Builds one banner page for a carousel item by inflating the banner layout and, when the item has
 * an image URL, loading it into the layout's background ImageView with Glide.
 */
package com.pelrotia.publicwelfare.view.cycle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelrotia.baselibrary.entity.CarouselEntity;
import com.pelrotia.publicwelfare.R;

public class ViewFactory {

    public static View generateItemView(final Context context, CarouselEntity info, CycleViewPager cycleViewPager) {
        View layout = LayoutInflater.from(context).inflate(R.layout.view_banner, null);
        final ImageView background = layout.findViewById(R.id.background);
        // A null or empty URL skips Glide, so the ImageView shows whatever the layout gives it.
        if (!TextUtils.isEmpty(info.getImageUrl())) {
            Glide.with(context).load(info.getImageUrl()).into(background);
        }
        return layout;
    }
}
