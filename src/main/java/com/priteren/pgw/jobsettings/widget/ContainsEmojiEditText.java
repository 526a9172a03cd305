/*
 * Filters emoji out of typed or pasted text. A text watcher records the text before each edit and
 * checks every insertion of two or more chars with containsEmoji. On a match it shows a toast,
 * restores the earlier text and moves the cursor to its end. The suppressChange flag is shared by
 * the watcher callbacks so that the restoring setText is neither recorded nor checked.
 */
package com.priteren.pgw.jobsettings.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Toast;

import com.priteren.pgw.R;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * 用于过滤字符串中的表情包
 */

public class ContainsEmojiEditText extends MaterialEditText {

    /**
     * Kept from the constructor so the watcher can show the toast.
     */
    private Context context;
    private String textBeforeChange;
    /**
     * Set just before the restoring setText and cleared by the onTextChanged call that setText
     * triggers, so that edit neither overwrites textBeforeChange nor is checked again.
     */
    private boolean suppressChange;

    public ContainsEmojiEditText(Context context) {
        super(context);
        this.context = context;
        setupTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupTextWatcher();
    }

    /**
     *
     * @param content 需要判断的内容源
     * @return true:含有特殊字符
     */
    public static boolean containsEmoji(String content) {
        // Null content throws NullPointerException here; an empty string skips the loop and
        // returns false.
        int len = content.length();
        for (int i = 0; i < len; i++) {
            if (!isValidChar(content.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private void setupTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!suppressChange){
                    // The old text is kept so onTextChanged can restore it if the new input is
                    // rejected.
                    textBeforeChange = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!suppressChange) {
                    try {
                        if (count >= 2) {//表情符号的字符长度最小为2
                            // The slice starts at start, where the new text was placed; if it runs
                            // out of range, the catch below logs it and the input stays.
                            CharSequence input = s.subSequence(start, start + count);
                            if (containsEmoji(input.toString())) {
                                suppressChange = true;
                                Toast.makeText(context, R.string.toast_no_support_emoji, Toast.LENGTH_SHORT).show();
                                setText(textBeforeChange);
                                Editable editable = getText();
                                if (editable instanceof Spannable) {
                                    Spannable spannable = (Spannable) editable;
                                    // Puts the cursor at the end of the restored text; the
                                    // Spannable check guards the cast.
                                    Selection.setSelection(spannable, editable.length());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    suppressChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     *
     * @param codePoint 需要判断的字符
     * @return true: valid char
     */
    private static boolean isValidChar(char codePoint) {
        // NUL counts as valid, but other chars below 0x20 except tab, LF and CR are rejected and
        // raise the same toast. A character outside the Basic Multilingual Plane, as most emoji
        // are, arrives as two surrogate chars in 0xD800–0xDFFF. That range falls between the
        // accepted ones, so for example 0xD800 returns false and containsEmoji returns true.
        if (codePoint == 0x0) {
            return true;
        }
        return  (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
