/*
 * Single-choice dialog around a NumberPicker. The setters only record options in fields, and
 * show() builds a fresh wheel and AlertDialog from them each time it is called, so setters must
 * come before show() to take effect. When the positive button is pressed, the listener gets the
 * wheel's current index and the matching string from items.
 */
package com.priteren.common_module.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚轮单选对话框：确定时回调所选的序号和文字
 */
public class WheelPicker {

    private final Activity activity;
    private final List<String> items;
    private int selectedIndex;
    private boolean cycleDisable;
    /**
     * In scaled pixels: show() multiplies by scaledDensity, so 16 at a scaledDensity of 2.0 gives
     * 32 px.
     */
    private int textSize = 16;
    private int paddingHorizontal, paddingVertical;
    private int cancelTextRes = android.R.string.cancel;
    private int confirmTextRes = android.R.string.ok;
    private int cancelTextColor = Color.BLACK;
    private int confirmTextColor = Color.BLACK;
    private int selectedTextColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private OnConfirmListener<String> onConfirmListener;

    public WheelPicker(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setDividerVisible(boolean visible) {
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setUnitTextColor(int color) {
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setContentPadding(int horizontal, int vertical) {
        this.paddingHorizontal = horizontal;
        this.paddingVertical = vertical;
    }

    public void setCancelTextRes(int res) {
        this.cancelTextRes = res;
    }

    public void setCancelTextColor(int color) {
        this.cancelTextColor = color;
    }

    public void setConfirmTextRes(int res) {
        this.confirmTextRes = res;
    }

    public void setConfirmTextColor(int color) {
        this.confirmTextColor = color;
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
    }

    public void setDividerColor(int color) {
    }

    public void setPressedColor(int color) {
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setTitleColor(int color) {
    }

    public void setOnConfirmListener(OnConfirmListener<String> listener) {
        this.onConfirmListener = listener;
    }

    public void show() {
        NumberPicker wheel = new NumberPicker(activity);
        // The strings replace the numbers on the wheel, so wheel values 0..size-1 double as
        // indexes into items.
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheel.setMinValue(0);
        wheel.setMaxValue(items.size() - 1);
        // Set after the min and max, so the value is checked against the list's range rather than
        // the picker's default one.
        wheel.setValue(selectedIndex);
        // Wrapping stays on unless cycling was disabled.
        wheel.setWrapSelectorWheel(!cycleDisable);
        wheel.setTextSize(textSize * activity.getResources().getDisplayMetrics().scaledDensity);
        wheel.setTextColor(selectedTextColor);
        wheel.setBackgroundColor(backgroundColor);
        // The same horizontal padding goes on the left and right, and the same vertical padding on
        // top and bottom.
        wheel.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(wheel)
                .setNegativeButton(cancelTextRes, null)
                .setPositiveButton(confirmTextRes, (d, which) -> {
                    if (onConfirmListener != null) {
                        // Read at click time, so this is the item the user scrolled to, not
                        // selectedIndex.
                        int index = wheel.getValue();
                        onConfirmListener.onConfirm(index, items.get(index));
                    }
                })
                .create();
        dialog.show();
        // getButton returns the buttons only after show(), so their colours are set afterwards.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setTextColor(confirmTextColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelTextColor);
    }

    public interface OnConfirmListener<T> {
        void onConfirm(int index, T item);
    }
}
