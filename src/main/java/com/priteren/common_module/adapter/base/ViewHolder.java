/*
 * Holds one inflated list row and caches its child views by id, so repeated binds skip
 * findViewById. get either inflates a new row, whose tag points back to its holder, or recovers
 * the holder from a recycled row's tag and updates its position. The chainable setters then look
 * up a child through findView and change it.
 */
package com.priteren.common_module.adapter.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView 属性集合模型类
 */
public class ViewHolder {

    private SparseArray<View> views;
    private int position;
    private View convertView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId,
                      int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // The tag is how get later finds this holder again from a recycled convertView.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {

        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }

        // Assumes the recycled view was created by this class, since only then is its tag a
        // ViewHolder.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.position = position;
        return viewHolder;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A cache miss searches the row once and stores the result; a stored null is searched
        // again next time, because get returns null for it too.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the type the caller assigns the result to decides the check, so a
        // mismatch throws ClassCastException at the call site.
        return (T) view;
    }

    public int getPosition() {
        return position;
    }

    public View getConvertView() {
        return convertView;
    }

    public ViewHolder setText2(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public ViewHolder setTextColor2(int viewId, int color) {
        TextView view = findView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setTextSize2(int viewId, float size) {
        TextView view = findView(viewId);
        view.setTextSize(size);
        return this;
    }

    public ViewHolder setBackgroundColor2(int viewId, String color) {
        // Needs a TextView at this id and a color string that Color.parseColor accepts, such as
        // "#FF0000".
        TextView view = findView(viewId);
        view.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public ViewHolder setBackground2(int viewId, Drawable resId) {
        TextView view = findView(viewId);
        view.setBackground(resId);
        return this;
    }

    public ViewHolder setImageResource2(int viewId, int resId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ViewHolder setVisibility2(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }
    public ViewHolder setBackgroundResource2(int viewId,int resId) {
        View view = findView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }
    public ViewHolder setBackgroundColorInt(int viewId,int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }
}
