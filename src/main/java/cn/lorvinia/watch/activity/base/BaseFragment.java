/*
 * Gives fragments the same spinner and percent-bar dialogs as BaseActivity, built on the hosting
 * activity and kept in one shared dialog field. showDialog closes any current dialog before it
 * makes a new one, and dismissDialog hides whatever the field holds.
 */
package cn.lorvinia.watch.activity.base;

import android.app.Fragment;
import android.app.ProgressDialog;

/**
 * 这个类主要是将fragment的一些基本功能抽离出来，简化fragment中的代码。
 * <p>
 * 主要内容包括：
 * 1、加载progressDialog控件。
 */
public class BaseFragment extends Fragment {
    /**
     * 通知用的ProgressDialog
     */
    public ProgressDialog dialog = null;


    /**
     * 展示提醒框。
     */
    public void showDialog(String message) {
        dismissDialog();
        // getActivity() supplies the context, so this works only while the fragment has a host
        // activity.
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // A detached fragment builds the dialog but does not show it.
        if (!this.isDetached()) {
            dialog.show();
        }
    }

    /**
     * 展示进度条。
     */
    public void showDialogWithPercent(String message) {
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(message);
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        // This sets the progress back to 0; with progress already at 0, it adds 0.
        dialog.incrementProgressBy(-dialog.getProgress());
        if (!this.isDetached()) {
            dialog.show();
        }
    }

    /**
     * 提醒框隐藏
     */
    public void dismissDialog() {
        // The reference is kept after dismiss, so a later call only dismisses the same dialog
        // again.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
