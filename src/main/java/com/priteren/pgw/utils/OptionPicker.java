/*
 * Shows a WheelPicker dialog over a list of strings, pre-selects the item that matches a
 * TextView's current text, and reports the confirmed choice to a listener. Both entry points set
 * up the picker the same way and differ only in the callback: showStringPicker passes the item
 * alone, while showIndexedPicker passes its index and the item. The TextView is only read, never
 * updated, so the listener must apply the choice itself.
 */
package com.priteren.pgw.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.priteren.common_module.widget.WheelPicker;
import com.priteren.pgw.R;

import java.util.List;

public class OptionPicker {

    public static void showStringPicker(Activity activity, TextView textView, List<String> items, OnStringSelectedListener listener){
        WheelPicker picker = new WheelPicker(activity, items);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String selectedItem = textView.getText().toString();
        // The last two characters of the shown text are dropped before matching, so shown text "12
        // V" is matched as "12". Text shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException.
        selectedItem = selectedItem.substring(0, selectedItem.length()-2);
        // If the trimmed text matches no item, no index is set and the picker keeps its own
        // default selection. An empty trimmed text selects the first item.
        if(!TextUtils.isEmpty(selectedItem)) {
            for(int i = 0; i < items.size(); i++){
                if(items.get(i).equals(selectedItem)){
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }else{
            picker.setSelectedIndex(0);
        }

        picker.setUnitTextColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelTextRes(R.string.label_cancel);
        picker.setCancelTextColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setConfirmTextRes(R.string.label_sure);
        picker.setConfirmTextColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setSelectedTextColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setDividerVisible(false);
        picker.setDividerColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setPressedColor(activity.getResources().getColor(R.color.btn_press));
        picker.setBackgroundColor(activity.getResources().getColor(R.color.btn_press));
        picker.setTitleColor(activity.getResources().getColor(R.color.black));

        picker.setOnConfirmListener(new WheelPicker.OnConfirmListener<String>() {
            @Override
            public void onConfirm(int i, String item) {
                // With a null listener, the confirmed choice is dropped.
                if(listener != null){
                    listener.onStringSelected(item);
                }
            }
        });
        picker.show();
    }

    public static void showIndexedPicker(Activity activity, TextView textView, List<String> items, OnItemSelectedListener listener){
        WheelPicker picker = new WheelPicker(activity, items);
        picker.setDividerVisible(true);
        picker.setCycleDisable(true);

        String selectedItem = textView.getText().toString();
        // The same two-character trim applies here, so the same text-length rule holds.
        selectedItem = selectedItem.substring(0, selectedItem.length()-2);
        if(!TextUtils.isEmpty(selectedItem)) {
            for(int i = 0; i < items.size(); i++){
                if(items.get(i).equals(selectedItem)){
                    picker.setSelectedIndex(i);
                    break;
                }
            }
        }else{
            picker.setSelectedIndex(0);
        }

        picker.setUnitTextColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setTextSize(16);
        picker.setContentPadding(15, 10);
        picker.setCancelTextRes(R.string.label_cancel);
        picker.setCancelTextColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setConfirmTextRes(R.string.label_sure);
        picker.setConfirmTextColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setSelectedTextColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setDividerVisible(false);
        picker.setDividerColor(activity.getResources().getColor(R.color.colorPrimary));
        picker.setPressedColor(activity.getResources().getColor(R.color.btn_press));
        picker.setBackgroundColor(activity.getResources().getColor(R.color.btn_press));
        picker.setTitleColor(activity.getResources().getColor(R.color.black));

        picker.setOnConfirmListener(new WheelPicker.OnConfirmListener<String>() {
            @Override
            public void onConfirm(int i, String item) {
                if(listener != null){
                    // i is the item's position in items, so callers can look up a value from a
                    // list that runs parallel to items.
                    listener.onItemSelected(i, item);
                }
            }
        });
        picker.show();
    }

    /**
     * Receives only the chosen string, from showStringPicker.
     */
    public interface OnStringSelectedListener{
        void onStringSelected(String item);
    }

    /**
     * Receives the chosen position in items and its string, from showIndexedPicker.
     */
    public interface OnItemSelectedListener{
        void onItemSelected(int index, String item);
    }
}
