/*
 * Fragment base whose loading-dialog helpers defer to the host when it is a BaseActivity, so both
 * share one dialog; with any other host the fragment keeps a dialog of its own in a field. Each
 * helper returns without doing anything once the host is finishing.
 */
package com.pelrotia.baselibrary.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.pelrotia.baselibrary.widget.loadingdialog.dialog.LoadingDialog;

public class BaseFragment extends Fragment {
    /**
     * Used only when the host is not a BaseActivity.
     */
    private LoadingDialog loadingDialog;

    protected void showLoadingDialog(String title) {
        Activity activity = getActivity();
        // A finishing host gets no dialog, and the call returns silently.
        if (activity.isFinishing()){
            return;
        }
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).showLoadingDialog(title);
            return;
        }
        // The earlier dialog is canceled before the field is replaced, so only the newest one
        // stays on screen.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTitleText(title);
        loadingDialog.show();
    }
    protected void showLoadingDialog(String title, boolean cancelable) {
        Activity activity = getActivity();
        if (activity.isFinishing()){
            return;
        }
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).showLoadingDialog(title,cancelable);
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.setTitleText(title);
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        Activity activity = getActivity();
        if (activity.isFinishing()){
            return;
        }
        // Dismiss goes to the host when the host showed the dialog, matching the delegation in the
        // show helpers.
        if (activity instanceof BaseActivity){
            ((BaseActivity)activity).dismissLoadingDialog();
            return;
        }
        // Only a showing dialog is canceled and cleared; one that is already gone stays in the
        // field until the next show replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
