package com.priteren.common_module.prefs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.ResourceIds;

public class DialogUtils {

    /**
     * The short overloads always use label_sure and label_cancel as the button texts.
     */
    public static void showDialog(Context context, String title, String msg, MaterialDialog.b callback) {
        showDialog(context, title, msg, ResourceIds.string.label_sure, ResourceIds.string.label_cancel, callback);
    }

    public static void showDialog(Context context, int title, String msg, MaterialDialog.b callback) {
        showDialog(context, title, msg, ResourceIds.string.label_sure, ResourceIds.string.label_cancel, callback);
    }

    public static void showDialog(Context context, int title, int msg, MaterialDialog.b callback) {
        showDialog(context, title, msg, ResourceIds.string.label_sure, ResourceIds.string.label_cancel, callback);
    }

    /**
     * The dialog is shown at once and not returned, so the caller cannot dismiss it later. context
     * must be able to host a dialog.
     */
    public static void showDialog(Context context, String title, String msg, int positiveText, int negativeText,
                                  MaterialDialog.b callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.a(title).b(msg).i(positiveText).j(negativeText).a(callback);
        MaterialDialog dialog = builder.b();
        dialog.show();
    }

    /**
     * The two callbacks are passed to the builder in the order given.
     */
    public static void showDialog(Context context, String title, String msg, int positiveText, int negativeText,
                                  MaterialDialog.h callback1, MaterialDialog.h callback2) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.a(title).b(msg).i(positiveText).j(negativeText).a(callback1).b(callback2);
        MaterialDialog dialog = builder.b();
        dialog.show();
    }

    /**
     * Both title and msg are string resource ids here. Passing a String for msg picks a different
     * overload.
     */
    public static void showDialog(Context context, int title, int msg, int positiveText, int negativeText,
                                  MaterialDialog.b callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.a(title).d(msg).i(positiveText).j(negativeText).a(callback);
        MaterialDialog dialog = builder.b();
        dialog.show();
    }

    public static void showDialog(Context context, int title, String msg, int positiveText, int negativeText,
                                  MaterialDialog.b callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.a(title).b(msg).i(positiveText).j(negativeText).a(callback);
        MaterialDialog dialog = builder.b();
        dialog.show();
    }
}
