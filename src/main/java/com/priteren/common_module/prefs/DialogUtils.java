/*
 * Builds MaterialDialogs dialogs. The shorter showDialog overloads fill in the confirm and cancel
 * labels from ResourceIds and forward to the full forms. Each full form builds a two-button dialog
 * with a title and message and shows it at once. The progress dialog is instead returned for the
 * caller to show and dismiss.
 */
package com.priteren.common_module.prefs;

import android.app.Dialog;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.ResourceIds;

public class DialogUtils {

    /**
     * 未显示的进度对话框，可取消
     */
    public static Dialog createProgressDialog(Context context, String msg) {
        // progress(true, 0) makes the progress bar indeterminate, so no maximum is needed.
        return new MaterialDialog.Builder(context).content(msg).progress(true, 0).cancelable(true).build();
    }

    public static void showDialog(Context context, String title, String msg, MaterialDialog.ButtonCallback callback) {
        showDialog(context, title, msg, ResourceIds.string.label_sure, ResourceIds.string.label_cancel, callback);
    }

    public static void showDialog(Context context, int title, String msg, MaterialDialog.ButtonCallback callback) {
        showDialog(context, title, msg, ResourceIds.string.label_sure, ResourceIds.string.label_cancel, callback);
    }

    public static void showDialog(Context context, int title, int msg, MaterialDialog.ButtonCallback callback) {
        showDialog(context, title, msg, ResourceIds.string.label_sure, ResourceIds.string.label_cancel, callback);
    }

    /**
     * The single ButtonCallback receives both button presses, unlike the overload below, which
     * takes separate positive and negative callbacks.
     */
    public static void showDialog(Context context, String title, String msg, int positiveText, int negativeText,
                                  MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(title).content(msg).positiveText(positiveText).negativeText(negativeText).callback(callback);
        // The dialog is not returned, so callers can only reach it through the callback.
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    public static void showDialog(Context context, String title, String msg, int positiveText, int negativeText,
                                  MaterialDialog.SingleButtonCallback callback1, MaterialDialog.SingleButtonCallback callback2) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // callback1 runs on the positive button, callback2 on the negative one.
        builder.title(title).content(msg).positiveText(positiveText).negativeText(negativeText).onPositive(callback1).onNegative(callback2);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    public static void showDialog(Context context, int title, int msg, int positiveText, int negativeText,
                                  MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Title, message and both labels are all string resource ids here.
        builder.title(title).content(msg).positiveText(positiveText).negativeText(negativeText).callback(callback);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    public static void showDialog(Context context, int title, String msg, int positiveText, int negativeText,
                                  MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(title).content(msg).positiveText(positiveText).negativeText(negativeText).callback(callback);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }
}
