/*
 * Wraps a caller's ResponseCallback with user feedback for one request. An optional spinner dialog
 * is shown on start and dismissed on finish, an alert appears for HTTP codes above 400 on success,
 * and a toast chosen by exception type appears on failure. Each outcome is forwarded to the
 * callback, when one is set, after the feedback. The cancelable dialog's cancel listener cancels
 * the shared request, and onStart then skips showing the dialog.
 */
package com.priteren.pgw.nohttp.listener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ParseException;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.priteren.pgw.R;
import com.priteren.pgw.utils.ToastUtils;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.net.ProtocolException;
import java.util.Locale;

/**
 * on response listener
 */

public class DialogResponseListener<T> implements OnResponseListener<T> {

    private Context context;
    private ResponseCallback<T> callback;
    /**
     * Read by onStart to skip the dialog for a cancelled request and by the dialog's cancel
     * listener to cancel it.
     */
    private Request<T> request;
    /**
     * Stays null when the context is null or loading is off; every use checks for null.
     */
    private ProgressDialog progressDialog;

    public DialogResponseListener(Context context, ResponseCallback<T> callback, Request<T> request) {
        // Defaults: show a loading dialog, let the user cancel it, and use the default message.
        this(context, callback, request, true, true);
    }

    public DialogResponseListener(Context context, ResponseCallback<T> callback, Request<T> request, boolean isLoading, boolean isCancelable) {
        this(context, callback, request, isLoading, isCancelable, null);
    }

    public DialogResponseListener(Context context, ResponseCallback<T> callback, Request<T> request,
                                  boolean isLoading, boolean isCancelable, CharSequence message) {
        this.context = context;
        this.callback = callback;
        this.request = request;

        if (this.context != null && isLoading) {
            initProgressDialog(context, isCancelable, message);
        }
    }

    @Override
    public void onStart(int what) {
        // The dialog is not shown on a finishing Activity or for a non-Activity context, and a
        // dialog already showing is left as it is.
        if (progressDialog != null
                && context instanceof Activity
                && !((Activity) context).isFinishing()
                && !progressDialog.isShowing()
                && !request.isCanceled()) {
            progressDialog.show();
        }
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        int responseCode = response.responseCode();
        // Only codes strictly above 400 are reported, so 400 itself passes silently. 405 gets its
        // own text, and any other such code, for example 500, is formatted into both the title and
        // the message strings. The callback below receives the response either way, so a caller
        // that cares checks the code itself.
        if (responseCode > 400 && context != null) {
            if (responseCode == 405) {
                showErrorDialog(context.getString(R.string.dialog_request_success), context.getString(R.string.dialog_request_not_allowed));
            } else {
                showErrorDialog(String.format(Locale.getDefault(), context.getString(R.string.dialog_title_request_code), responseCode),
                        String.format(Locale.getDefault(), context.getString(R.string.dialog_content_request_code), responseCode));
            }
        }
        if (callback != null) {
            callback.onSucceed(what, response);
        }
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        // The first matching exception type picks the toast; anything unmatched, including a null
        // exception, gets the unknown-error text.
        Exception e = response.getException();
        if (context == null) {
            // Without a context no message text is available, so no toast is shown.
        } else if (e instanceof NetworkError) {
            ToastUtils.showToast(context.getString(R.string.toast_check_network));
        } else if (e instanceof TimeoutError) {
            ToastUtils.showToast(context.getString(R.string.toast_request_timeout));
        } else if (e instanceof UnKnownHostError) {
            ToastUtils.showToast(context.getString(R.string.toast_unknown_host));
        } else if (e instanceof URLError) {
            ToastUtils.showToast(context.getString(R.string.toast_url_error));
        } else if (e instanceof NotFoundCacheError) {
            ToastUtils.showToast(context.getString(R.string.toast_not_found_cache));
        } else if (e instanceof ProtocolException) {
            ToastUtils.showToast(context.getString(R.string.toast_protocol));
        } else if (e instanceof ParseException) {
            ToastUtils.showToast(context.getString(R.string.toast_parse_error));
        } else {
            ToastUtils.showToast(context.getString(R.string.toast_unknown_error));
        }

        Log.e(getClass().getSimpleName(), (context != null ? context.getString(R.string.toast_error) : "") + e.getMessage());

        if (callback != null) {
            callback.onFailed(what, response);
        }
    }

    @Override
    public void onFinish(int what) {
        // Success and failure share this one place to close the dialog; the isShowing check makes
        // it a no-op when onStart never showed it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (callback != null) {
            callback.onFinish(what);
        }
    }

    private void initProgressDialog(Context context, boolean isCancelable, CharSequence message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setCancelable(isCancelable);
        // The cancel listener is attached only when cancelling is allowed, and outside touches
        // never cancel, so a stray tap cannot cancel the request.
        if (isCancelable) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (request != null) {
                        request.cancel();
                    }
                }
            });
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A null or empty message falls back to the default loading text.
        progressDialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.dialog_request) : message);
    }

    public void showErrorDialog(CharSequence title, CharSequence message) {
        // Only an Activity that is not finishing hosts the alert; other contexts get no dialog,
        // and the OK button just dismisses it.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.label_sure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
