package kr.co.dralevia.jj.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One "Loading.." dialog at a time, shown over the given activity until hideLoading.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void showLoading(Activity activity) {
        hideLoading();
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading..");
        dialog.show();
    }

    public static void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
