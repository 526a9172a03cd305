/*
 * SwipeLayout subclass that adds an alias for attaching a drag child to an edge, plus an adapter
 * that turns the library's reveal callback into this class's own SwipeListener.
 */
package com.priteren.pgw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

/**
 * 侧滑删除布局：工作台列表行和子选项卡片用，交给 SwipeLayout 完成
 */
public class MySwipeLayout extends SwipeLayout {

    /**
     * Lets callers react to reveal progress without implementing the library's OnRevealListener
     * themselves.
     */
    public interface SwipeListener {
        /**
         * 滑出时回调，fraction 0 为关闭，1 为完全打开
         */
        void onUpdate(View view, DragEdge edge, float fraction, int distance);
    }

    public MySwipeLayout(Context context) {
        super(context);
    }

    public MySwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 从 edge 一侧拖出 child
     */
    public void addDragEdge(DragEdge edge, View child) {
        addDrag(edge, child);
    }

    /**
     * childId 的视图被滑出时通知 listener
     */
    public void setSwipeListener(int childId, final SwipeListener listener) {
        addRevealListener(childId, new OnRevealListener() {
            @Override
            public void onReveal(View child, DragEdge edge, float fraction, int distance) {
                // All four arguments are forwarded unchanged, so fraction and distance mean
                // exactly what the library reports.
                listener.onUpdate(child, edge, fraction, distance);
            }
        });
    }
}
