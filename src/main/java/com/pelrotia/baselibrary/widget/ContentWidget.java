/*
 * Treats the children declared in XML as its content, then adds its own loading and empty views
 * and switches which group is visible. show is the only place visibility is set for all three, so
 * exactly one state shows at a time. The empty view reloads on click only when the last showEmpty
 * call allowed reloading and a listener is set.
 */
package com.pelrotia.baselibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrotia.baselibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 包裹内容的容器：布局里写在它里面的子 View 是内容，另有加载中和空数据两种状态，三者只显示其一。
 * 空数据状态可点击重新加载时，点击后转为加载中并回调 OnContentListener.onContentReload。
 */
public class ContentWidget extends FrameLayout {
    private final List<View> contentViews = new ArrayList<>();
    private View loadingView;
    private View emptyView;
    private TextView emptyTextView;
    private boolean reloadable;
    private OnContentListener onContentListener;

    public ContentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are captured before the loading and empty views are added, so those two are
        // never treated as content.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this as parent only to get layout params; the views are attached below,
        // after the content.
        loadingView = inflater.inflate(R.layout.widget_content_loading, this, false);
        emptyView = inflater.inflate(R.layout.widget_content_empty, this, false);
        emptyTextView = (TextView) emptyView.findViewById(R.id.widget_empty_text);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // reloadable reflects the last showEmpty call. If it is false or no listener is
                // set, the click does nothing.
                if (reloadable && onContentListener != null) {
                    showLoading();
                    onContentListener.onContentReload();
                }
            }
        });
        addView(loadingView);
        addView(emptyView);
        // The widget starts in the content state.
        showContent();
    }

    public void setOnContentListener(OnContentListener listener) {
        this.onContentListener = listener;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * 空数据，点击可重新加载
     */
    public void showEmpty() {
        showEmpty(getContext().getString(R.string.widget_empty_reload), true);
    }

    /**
     * @param msg        显示的文字
     * @param reloadable 点击是否重新加载
     */
    public void showEmpty(String msg, boolean reloadable) {
        this.reloadable = reloadable;
        emptyTextView.setText(msg);
        show(emptyView);
    }

    private void show(View state) {
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        for (View content : contentViews) {
            // A null argument means the content state; any other argument hides every content
            // child.
            content.setVisibility(state == null ? VISIBLE : GONE);
        }
    }

    public interface OnContentListener {
        void onContentReload();
    }
}
