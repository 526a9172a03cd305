/*
 * Shows a one-time consent dialog whose text holds up to two clickable 《…》 links, and remembers
 * acceptance in SharedPreferences. showRuleDialog checks the stored flag first; if it is set,
 * acceptance is reported at once without any UI. Otherwise the listener hears each link tap and
 * the final confirm or cancel, and confirming stores the flag so later calls skip the dialog. One
 * shared instance comes from getInstance.
 */
package com.priteren.pgw.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.priteren.pgw.R;

public class PermissionRuleDialog {

    /**
     * Being volatile, together with the double check in getInstance, makes the lazily created
     * instance visible to other threads once it is set.
     */
    private volatile static PermissionRuleDialog instance;
    private        String                 noticeText = "应用需要下列权限才可以正常使用";

    public interface PermissionRuleListener{
        void onDecision(boolean confirmed);
        void onFirstLinkClicked();
        void onSecondLinkClicked();
    }

    private PermissionRuleDialog(){

    }

    public static PermissionRuleDialog getInstance(){
        if(instance == null){
            synchronized (PermissionRuleDialog.class) {
                if (instance == null) {
                    instance = new PermissionRuleDialog();
                }
            }
        }

        return instance;
    }

    /**
     * color is a color resource id, since it is resolved through getResources().getColor.
     */
    public void showRuleDialog(final Context context, String title, final String text, int color, final PermissionRuleListener listener) {
        if(isRuleAccepted(context)){
            if(listener != null) {
                listener.onDecision(true);
            }
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.POLICY_DIALOG);
        // The dialog cannot be closed by touching outside it or pressing back, so only the two
        // buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_rule);
        dialog.show();

        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
        tv_title.setText(title);

        // set selected text format
        int index_i = text.indexOf("《");
        int index_g = text.indexOf("》")+1;
        int index_i2 = text.indexOf("《", index_i+1);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onFirstLinkClicked();
                }
            }
        };

        spannable.setSpan(clickableSpan, index_i, index_g, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_text.setText(spannable);

        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), index_i,index_g, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        tv_text.setMovementMethod((LinkMovementMethod.getInstance()));
        tv_text.setText(spannable);

        // The second link runs from the second 《 to the last 》 in the text, so with three
        // bracketed titles it covers both the second and the third.
        if(index_i2 != -1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onSecondLinkClicked();
                    }
                }
            }, index_i2, text.lastIndexOf("》")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_text.setText(spannable);

            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), index_i2,text.lastIndexOf("》")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_text.setMovementMethod((LinkMovementMethod.getInstance()));
            tv_text.setText(spannable);
        }

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The flag is saved only when a listener is present, so with a null listener the
                // dialog shows again on the next call.
                if(listener != null) {
                    listener.onDecision(true);

                    // save the confirmation
                    saveRuleAccepted(context);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(listener != null) {
                    // Cancel stores nothing, so the dialog appears again on the next call.
                    listener.onDecision(false);
                }
            }
        });
    }

    /**
     * Reads the key "rule" from the private preferences file "rule". It is false until
     * saveRuleAccepted has run.
     */
    public boolean isRuleAccepted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("rule", Context.MODE_PRIVATE);
        boolean accepted = preferences.getBoolean("rule", false);
        return accepted;
    }

    public void saveRuleAccepted(Context context){
        // commit writes synchronously, so isRuleAccepted sees true as soon as this returns.
        context.getSharedPreferences("rule", Context.MODE_PRIVATE).edit().putBoolean("rule", true).commit();
    }
}
