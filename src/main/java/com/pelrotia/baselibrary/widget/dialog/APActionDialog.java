/*
 * Shows a cancelable dialog with a title and a list of text actions, and reports the id of the
 * tapped action to a listener. The Builder collects the title, the actions and the listener and
 * passes them to a new dialog in build. setActions hands the list to an adapter that creates one
 * row per action in the ListLayout. A row tap goes through the inner click listener, which looks
 * the action up by position in the same list the adapter shows, passes its id to the listener and
 * then closes the dialog.
 */
package com.pelrotia.baselibrary.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotia.baselibrary.R;
import com.pelrotia.baselibrary.widget.ListLayout;

import java.util.ArrayList;
import java.util.List;

public class APActionDialog extends APDialog {
    private TextView titleTextView;
    private ListLayout listView;

    private InnerOnItemClickListener clickListener;
    private OnActionDialogListener listener;
    /**
     * The adapter is given this same list instance, and the click handler indexes into it, so a
     * row position maps straight to an action.
     */
    private List<Action> actions;

    public APActionDialog(Context context) {
        super(context, R.layout.ap_dialog_action);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        titleTextView = (TextView) findViewById(R.id.text_title);
        listView = (ListLayout) findViewById(R.id.list_layout);
        listView.setDividerResourceId(R.layout.ap_item_divider_horizontal);

        clickListener = new InnerOnItemClickListener();
    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setOnActionListener(OnActionDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * 添加列表数据
     * @param actions
     */
    public void setActions(List<Action> actions) {
        // Kept so the click handler can turn a row position back into an action id. The item
        // listener is attached before the adapter.
        this.actions = actions;
        listView.setOnItemClickListener(clickListener);
        listView.setAdapter(new ActionAdapter(getContext(), actions));
    }

    static class ActionAdapter extends BaseAdapter {
        private List<Action> aData;
        private Context aContext;
        private LayoutInflater aInflater;

        public ActionAdapter(Context context, List<Action> data) {
            this.aContext = context;
            this.aData = data;
            this.aInflater = LayoutInflater.from(this.aContext);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return aData != null ? aData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return aData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; the action's own id is read only by the click
            // handler.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = aInflater.inflate(R.layout.ap_item_dialog_action, null);
            // Each row shows only the action text; the id never reaches the view.
            Action action = (Action) getItem(position);
            TextView textView = (TextView) v.findViewById(R.id.text);
            textView.setText(action.text);
            return v;
        }
    }

    class InnerOnItemClickListener implements ListLayout.OnItemClickListener {
        @Override
        public void onItemClick(ListLayout parent, int position, View view) {
            // The position is checked against the action list, so an out-of-range position never
            // reaches the listener. The dialog is dismissed on every tap, whether or not a
            // listener is set.
            if (listener != null && position >= 0 && position < actions.size()) {
                listener.onDialogAction(APActionDialog.this, actions.get(position).id);
            }
            dismiss();
        }
    }

    public static class Builder {
        private Context bContext;
        private String bTitle;
        private List<Action> bActions;
        private OnActionDialogListener bListener;


        public Builder(Context context) {
            this.bContext = context;
            // Starts empty, so addAction can be called any number of times. Actions keep the order
            // they were added in, and duplicate ids stay as separate rows.
            this.bActions = new ArrayList<Action>();
        }

        public Builder setTitle(String title) {
            this.bTitle = title;
            return this;
        }

        public Builder addAction(int id, String text) {
            this.bActions.add(new Action(id, text));
            return this;
        }

        public Builder setOnActionDialogListener(OnActionDialogListener listener) {
            this.bListener = listener;
            return this;
        }

        public APActionDialog build() {
            APActionDialog dialog = new APActionDialog(this.bContext);
            dialog.setOnActionListener(this.bListener);
            dialog.setTitle(this.bTitle);
            dialog.setActions(this.bActions);
            return dialog;
        }
    }

    public static class Action {
        public int id;
        public String text;

        public Action(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /**
     * 列表项目单击事件监听器接口
     */
    public interface OnActionDialogListener {
        void onDialogAction(APActionDialog dialog, int id);
    }

}
