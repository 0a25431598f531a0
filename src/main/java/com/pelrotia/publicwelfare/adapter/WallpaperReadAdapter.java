/*
 * Lists the reader's wallpaper choices as round swatches, followed by two fixed cells: an add
 * button and a custom-colour button. Each wallpaper draws from a resource, a solid colour, the
 * background of a two-colour pair, or a local file. A stored preference decides whether the
 * custom-colour cell is checked; otherwise the cell at positionSelection is checked. A checked
 * cell gets padding around its swatch.
 */
package com.pelrotia.publicwelfare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.CheckableFrameLayout;
import com.pelrotia.baselibrary.widget.CircleImageView;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.bookread.WallpaperReader;
import com.pelrotia.readlibrary.utils.PixelUtil;

import java.io.File;
import java.util.List;

/**
 * 阅读器壁纸
 */
public class WallpaperReadAdapter extends BaseAdapter {
    protected Context context;
    private LayoutInflater inflater;
    private List<WallpaperReader> listData;
    /**
     * -1 means no wallpaper cell is checked. setSelection only stores the value, so the caller
     * must redraw for the change to show.
     */
    public int positionSelection;

    public WallpaperReadAdapter(final Context context,
                                final List<WallpaperReader> listData) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listData = listData;
        positionSelection = -1;
    }

    public void setSelection(final int positionSelection) {
        this.positionSelection = positionSelection;
    }

    @Override
    public int getCount() {
        // With 3 wallpapers the count is 5: positions 0 to 2 are wallpapers, 3 is the add cell and
        // 4 is the custom-colour cell. With a null list only the two fixed cells appear.
        return listData != null ? 2 + listData.size() : 2;
    }

    @Override
    public Object getItem(final int position) {
        // Valid only for wallpaper positions. getView calls it only below getCount() - 2.
        return listData.get(position);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_grid_wallpaper_read, parent,
                    false);
        }
        // Read once for each cell bind, so a change to the preference shows on the next redraw.
        final boolean isReaderColorCustomSelected = SharedPreferenceUtils.getIsReaderColorCustomSelected(context);

        final CheckableFrameLayout layoutWrapper = view.findViewById(R.id.layout_wallpaper_wrapper);
        final CircleImageView circleImageView = view.findViewById(R.id.image_wallpaper);

        final int padding = PixelUtil.dpToPx(context, 4);
        int imageW =PixelUtil.dpToPx(context, 40);
        int imageH =PixelUtil.dpToPx(context, 40);
        RequestOptions options = new RequestOptions();
        // Every Glide load in this adapter decodes at a size of 40 by 40 dp.
        options.override(imageW, imageH);

        if (position < getCount() - 2) {
            final WallpaperReader reader = (WallpaperReader) getItem(position);
            circleImageView.setVisibility(View.VISIBLE);
                // When custom colour is chosen, no wallpaper cell is checked, whatever
                // positionSelection holds.
                if (isReaderColorCustomSelected) {

                    layoutWrapper.setChecked(false);
                } else {
                    if (positionSelection == position) {
                        layoutWrapper.setChecked(true);
                    } else {
                        layoutWrapper.setChecked(false);
                    }
                }

                // Clearing the image and resetting the background stops a recycled cell from
                // showing the previous swatch for colour sources, which never load an image.
                circleImageView.setImageDrawable(null);
                circleImageView.setBackgroundColor(Color.WHITE);
                if (reader.from == WallpaperReader.FROM_RESOURCE) {
                    Glide.with(context).load(reader.resId).apply(options).into(circleImageView);
                } else if (reader.from == WallpaperReader.FROM_COLOR) {
                    circleImageView.setBackgroundColor(reader.colorText);
                } else if (reader.from == WallpaperReader.FROM_DOUBLE_COLOR) {
                    circleImageView.setBackgroundColor(reader.colorBg);
                } else if (reader.from == WallpaperReader.FROM_FILE) {
                    String uri = Uri.fromFile(new File(reader.path)).toString();
                    Glide.with(context).load(uri).apply(options).into(circleImageView);
                }
        } else if (position == getCount()-2) {
              circleImageView.setVisibility(View.VISIBLE);
              // The add cell is never shown as checked.
              layoutWrapper.setChecked(false);
              Glide.with(context).load(R.drawable.icon_plus_book_in_reader_circle).apply(options).into(circleImageView);
        } else {
            circleImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.icon_read_menu_color_custom_circle).apply(options).into(circleImageView);
            layoutWrapper.setChecked(isReaderColorCustomSelected);
        }

        // Decided after the branches above, so it follows whichever checked state they set.
        // Checked cells get 4 dp of padding.
        if (layoutWrapper.isChecked()) {
            layoutWrapper.setPadding(padding, padding, padding, padding);
        } else {
            layoutWrapper.setPadding(0, 0, 0, 0);
        }


        return view;
    }

    public void myNotifyDataSetChanged(final List<WallpaperReader> newDatas) {
        this.listData = newDatas;
        notifyDataSetChanged();
    }

    public List<WallpaperReader> getListData() {
        return listData;
    }
}
