/*
 * Draws a scrollable ruler of evenly spaced ticks, horizontal or vertical, whose content moves
 * under a marker fixed at the view's center, and reports which tick index sits under that center.
 * Ticks are laid out in content coordinates from the padding edge, and scrolling uses the view's
 * own scroll offset: drags move it directly with clamping, flings are handed to a ScaleScroller
 * that computeScroll steps through, and syncCurrentLine turns the offset back into currentLine and
 * can start a snap to that tick. onDraw calls syncCurrentLine without snapping on every frame, so
 * the highlight and the OnItemChangedListener follow a drag, while touch release and the end of a
 * scroller animation request the snap. Labels either come from entries or are generated from the
 * start value, step and count, and only currentLine is kept across state save and restore.
 */
package com.smart.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.priteren.pgw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ruler-like scale view with locked indicator and scrolling ticks.
 * <p/>
 * Usage:
 * <p><code>&lt;com.smart.ruler.ScaleView
 * android:id="@+id/scale"
 * android:layout_width="wrap_content"
 * android:layout_height="wrap_content"
 * app:startLineValue="0"
 * app:highlightColor="#ffff5151"
 * app:step="2"
 * app:highlightLineWidth="2dp"
 * app:outSideLine="10"
 * app:textSize="14sp"
 * app:lineColor="#464457"
 * app:lineWidth="1dp"
 * app:backgroundColor="#74E8FF"
 * app:textColor="#ffaeaeae" /&gt;</code></p>
 */
public class ScaleView extends View {
    private static final String TAG = ScaleView.class.getSimpleName();
    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#03B7EE");
    private static final int DEFAULT_HIGHLIGHT_COLOR = Color.parseColor("#1E7D9E");
    //方向:水平/垂直
    private static final int HORIZONTAL = 0;
    /**
     * Measuring treats any value other than HORIZONTAL with the vertical sizes, but drawing and
     * syncing act only on exactly HORIZONTAL or VERTICAL.
     */
    private static final int VERTICAL = 1;
    //存储线条的坐标数组
    private float[] linePoints = new float[4];
    private Paint linePaint;
    private Paint textPaint;
    private Paint highlightPaint;
    /**
     * Length of the ticks at multiples of outSideLine; it also enters the measured cross size and
     * the marker's distance from the tick base.
     */
    private float longLineLength;
    private float shortLineLength;
    //宽/高(根据横竖屏有所区别)刻度
    private int scaleSpace;
    /**
     * HORIZONTAL or VERTICAL; selects the axis for dragging, flinging, measuring, drawing and
     * syncing.
     */
    private int orientation;

    //刻度字体颜色
    private int textColor;
    //刻度字体大小
    private float textSize;
    //当前的刻度线的索引值
    private int currentLine;
    /**
     * Runs flings and snaps; computeScroll reads its position, so each start on it is followed by
     * an invalidate to get the first step.
     */
    private ScaleScroller scroller;
    //手势检测器
    private GestureDetector gestureDetector;
    //刻度的颜色
    private int lineColor;
    //刻度线宽度
    private float lineWidth;
    //刻度数量
    private int scaleSize;
    //每隔多少个刻度显示一次刻度值
    private int outSideLine;
    //起始刻度的值
    private int startLineValue = 0;
    //高亮线的颜色
    private int highlightColor;
    //高亮线宽度
    private float highlightWidth;
    //是否绘制标记
    private boolean markerEnabled;
    private int markerColor;
    /**
     * Marker size in pixels; halves use integer division, so an odd width such as 21 gives 10.
     */
    private int markerWidth;
    /**
     * Gap in pixels between the long-tick end and the marker.
     */
    private int markerSpace;
    private Paint markerPaint;
    /**
     * Reused for the marker on every frame and reset before each use.
     */
    private Path path;

    /**
     * Painted by onDraw with drawColor; setBackgroundColor is overridden to store it here.
     */
    private int backgroundColor;

    /**
     * Divisor on fling velocity before it reaches the scroller; with the default 2.0 a 3000 px/s
     * fling is passed on as 1500.
     */
    private float ratio;

    /**
     * 是否正在滚动
     */
    private boolean scrolling = false;
    /**
     * 刻度的值
     */
    private List<CharSequence> scaleItems;
    /**
     * Applies drags and flings along the orientation's axis only; movement on the other axis is
     * ignored.
     */
    private GestureDetector.OnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            switch (orientation) {
                case HORIZONTAL:
                    // distanceX is the previous finger x minus the current one, so a leftward drag
                    // is positive and raises scrollX toward higher tick indices.
                    if (distanceX > 0) {
                        //获取右边界
                        int rightLimit = scaleSize * scaleSpace - (getWidth() >> 1) + getPaddingLeft();
                        // The right limit is the offset that centers the last tick: scaleSize 100,
                        // scaleSpace 21, width 400 and no padding give 2100 - 200 = 1900.
                        if (getScrollX() + distanceX > rightLimit) {
                            scrollTo(rightLimit, 0);
                        } else if (getScrollX() + distanceX <= rightLimit) {
                            scrollBy((int) distanceX, 0);
                        }
                        ViewCompat.postInvalidateOnAnimation(hostView);
                    } else if (distanceX < 0) {
                        //左边界
                        int leftLimit = -((getWidth() >> 1) - getPaddingLeft());
                        // The left limit centers tick 0; width 400 and no padding give -200, so
                        // the first tick can reach the middle but not go past it.
                        if (getScrollX() + distanceX < leftLimit) {
                            scrollTo(leftLimit, 0);
                        } else if (getScrollX() + distanceX >= leftLimit) {
                            scrollBy((int) distanceX, 0);
                        }
                        ViewCompat.postInvalidateOnAnimation(hostView);
                    }
                    break;
                case VERTICAL:
                    if (distanceY > 0) {//手指向上滚，Y轴正坐标
                        // Ticks grow upward from the bottom, so a positive distanceY raises
                        // scrollY toward tick 0; this limit centers tick 0, e.g. height 600 and no
                        // padding give 300.
                        int topLimit = (getHeight() >> 1) - getPaddingBottom();
                        if (getScrollY() + distanceY > topLimit) {
                            scrollTo(0, topLimit);
                            ViewCompat.postInvalidateOnAnimation(hostView);
                        } else if (getScrollY() + distanceY < topLimit) {
                            scrollBy(0, (int) distanceY);
                            ViewCompat.postInvalidateOnAnimation(hostView);
                        }
                    } else if (distanceY < 0) {//手指向下滚，Y轴负坐标
                        // -y is the offset that centers the last tick, scaleSize * scaleSpace
                        // above tick 0; scaleSize 100, scaleSpace 21 and height 600 give -1800.
                        int y = (scaleSize * scaleSpace - (getHeight() >> 1) + getPaddingBottom());
                        if (getScrollY() < -y) {
                            scrollTo(0, -y);
                            ViewCompat.postInvalidateOnAnimation(hostView);
                        } else if (getScrollY() > -y) {
                            scrollBy(0, (int) distanceY);
                            ViewCompat.postInvalidateOnAnimation(hostView);
                        }
                    }
                    break;
                default:
                    break;
            }
            // The drag is always reported as consumed.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            switch (orientation) {
                case HORIZONTAL:
                    int left = -((getWidth() >> 1) - getPaddingLeft());
                    int right = scaleSize * scaleSpace - (getWidth() >> 1) + getPaddingLeft();
                    // Velocity is negated because scroll offsets move opposite to the finger, and
                    // divided by ratio; the bounds are the same tick-0 and last-tick offsets that
                    // onScroll clamps to.
                    scroller.fling(getScrollX(), 0, (int) (-velocityX / ratio),
                            0, left, right, 0, 0, 100, 0);
                    break;
                case VERTICAL:
                    int y = (scaleSize * scaleSpace - (getHeight() >> 1) + getPaddingBottom());
                    int y2 = (getHeight() >> 1) - getPaddingBottom();
                    // Vertical bounds run from -y, the last tick centered, to y2, tick 0 centered.
                    scroller.fling(0, getScrollY(), 0,
                            (int) (-velocityY / ratio), 0, 0, -y, y2,
                            0, 100);
                    break;
                default:
                    break;
            }
            // Schedules a frame so computeScroll begins stepping the fling.
            ViewCompat.postInvalidateOnAnimation(hostView);
            return true;
        }
    };

    /**
     * Always this view; it is used inside the anonymous gesture listener, where this would be the
     * listener.
     */
    private View hostView;
    private OnItemChangedListener onItemChangedListener;

    /**
     * Only hostView and outSideLine are set before init, so the other fields keep Java's zero
     * defaults: scaleSize and stepValue are 0 and populateItems yields the single label "0".
     */
    public ScaleView(Context context) {
        super(context);
        // the defaults that the attribute constructor reads when no attribute is given
        hostView = this;
        outSideLine = 10;

        init();

    }

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads every styled attribute into fields before init, because init copies colors and widths
     * into the paints and builds labels from scaleSize, stepValue and startLineValue; a null
     * attribute set throws at once.
     */
    public ScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        hostView = this;

        if (attrs == null) {
            Log.e(TAG, "attrs is null,can't initialize ScaleView");
            throw new RuntimeException("attrs is null");
        }

        // Defaults are converted from dp or sp to pixels with the current display metrics, so
        // defaults and attribute values are both in pixels.
        float default_highlightWidth = toPixels(TypedValue.COMPLEX_UNIT_DIP, 1.5f);
        float default_textSize = toPixels(TypedValue.COMPLEX_UNIT_SP, 12f);
        float default_lineWidth = toPixels(TypedValue.COMPLEX_UNIT_DIP, 1f);
        float default_markerSize = toPixels(TypedValue.COMPLEX_UNIT_DIP, 20f);
        float default_markerSpace = toPixels(TypedValue.COMPLEX_UNIT_DIP, 20f);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ScaleView, defStyle, 0);

        orientation = a.getInt(R.styleable.ScaleView_orientation, HORIZONTAL);//水平，垂直
        backgroundColor = a.getColor(R.styleable.ScaleView_backgroundColor, DEFAULT_BACKGROUND_COLOR);
        textColor = a.getColor(R.styleable.ScaleView_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.ScaleView_textSize, default_textSize);
        highlightColor = a.getColor(R.styleable.ScaleView_highlightColor, DEFAULT_HIGHLIGHT_COLOR);
        highlightWidth = a.getDimension(R.styleable.ScaleView_highlightLineWidth, default_highlightWidth);
        markerColor = a.getColor(R.styleable.ScaleView_markerColor, Color.WHITE);
        // getDimensionPixelOffset truncates to whole pixels, and the float defaults are cast the
        // same way.
        markerSpace = a.getDimensionPixelOffset(R.styleable.ScaleView_markerSpace, (int) default_markerSpace);
        markerWidth = a.getDimensionPixelOffset(R.styleable.ScaleView_markerSize, (int) default_markerSize);
        markerEnabled = a.getBoolean(R.styleable.ScaleView_markerEnabled, true);
        lineColor = a.getColor(R.styleable.ScaleView_lineColor, Color.WHITE);
        lineWidth = a.getDimension(R.styleable.ScaleView_lineWidth, default_lineWidth);
        // Number of intervals, so 100 gives 101 ticks and labels; given entries replace it with
        // their count minus one.
        scaleSize = a.getInt(R.styleable.ScaleView_lines, 100);
        //步值
        stepValue = a.getInt(R.styleable.ScaleView_step, 1);

        outSideLine = a.getInt(R.styleable.ScaleView_outSideLine, 10);
        // Falls back to the field's initial value of 0.
        startLineValue = a.getInt(R.styleable.ScaleView_startLineValue, startLineValue);

        CharSequence[] entries = a.getTextArray(R.styleable.ScaleView_entries);
        // Arrays.asList gives a fixed-size list backed by the array; populateItems then takes
        // scaleSize from its length.
        if (entries != null) scaleItems = Arrays.asList(entries);

        ratio = a.getFloat(R.styleable.ScaleView_ratio, 2.0f);

        // Recycled before init, and nothing is read from the array after this.
        a.recycle();
        init();
    }

    /**
     * Builds paints, the scroller, the gesture detector and labels from the current fields; both
     * constructors call it last, so later changes reach the paints only through the setters that
     * update them.
     */
    private void init() {
        //always hardware open
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // Tick spacing is 7 dp truncated to whole pixels, e.g. density 2.625 gives 18 px.
        scaleSpace = (int) (getResources().getDisplayMetrics().density * 7);
        float default_shortLineLength = toPixels(TypedValue.COMPLEX_UNIT_DIP, 12f);
        float default_longLineLength = toPixels(TypedValue.COMPLEX_UNIT_DIP, 20f);
        // Tick lengths are fixed at 12 and 20 dp here; only the setters change them afterwards.
        shortLineLength = default_shortLineLength;
        longLineLength = default_longLineLength;
        path = new Path();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);

        linePaint.setColor(lineColor);

        linePaint.setStrokeWidth(lineWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setColor(textColor);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.STROKE);

        highlightPaint.setColor(highlightColor);

        highlightPaint.setStrokeWidth(highlightWidth);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(markerColor);

        scroller = new ScaleScroller(getContext());

        gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);

        // Runs last because label generation needs scaleSize, stepValue and startLineValue already
        // set.
        populateItems();
    }

    /**
     * A null or empty list gets scaleSize + 1 labels of startLineValue + stepValue * i, e.g. start
     * 0, step 2 and scaleSize 100 give "0", "2" up to "200"; a non-empty list instead sets
     * scaleSize to its size minus one, so ticks and labels match.
     */
    private void populateItems() {
        if (scaleItems == null || scaleItems.size() <= 0) {
            scaleItems = new ArrayList<>();
            CharSequence c;
            for (int i = 0; i <= scaleSize; i++) {
                c = String.valueOf(startLineValue + stepValue * i);
                scaleItems.add(c);
            }
        } else {
            //直接用ScaleItems的大小決定ScaleSize
            scaleSize = scaleItems.size() >= 1 ? (scaleItems.size() - 1) : 0;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Try for a width based on our minimum

        int measuredWidth = measureWidth(widthMeasureSpec);
        // Try for a height based on our minimum
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Under UNSPECIFIED or AT_MOST a horizontal ruler asks for its full tick run, scaleSize *
     * scaleSpace without padding, and any other orientation asks for label, tick, marker and
     * padding widths; AT_MOST caps the request at the offered size, and EXACTLY takes the spec as
     * given.
     */
    public int measureWidth(int widthMeasureSpec) {

        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int result = 0;

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                switch (orientation) {
                    case HORIZONTAL:
                        //刻度线宽度
                        result = scaleSize * scaleSpace;
                        break;
                    default:
                        //宽度
                        String longestContent = scaleItems.get(0).toString();
                        float m = textPaint.measureText(longestContent);
                        result = (int) (m + longLineLength + markerWidth + markerSpace + getPaddingLeft() + getPaddingRight());
                }
                // wrap_content stays within the size the parent offers
                if (specMode == MeasureSpec.AT_MOST) result = Math.min(result, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;

    }

    /**
     * Mirrors measureWidth: a horizontal ruler stacks text size, long tick, marker and gap plus
     * padding, e.g. 36 + 60 + 60 + 60 = 216 px at density 3 with default sizes, and a vertical one
     * asks for its full tick run.
     */
    public int measureHeight(int heightMeasureSpec) {

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int result = 0;

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                switch (orientation) {
                    case HORIZONTAL:
                        //高度
                        result = (int) (textPaint.getTextSize() + longLineLength + markerWidth + markerSpace + getPaddingTop() + getPaddingBottom());
                        break;
                    default:
                        //刻度线总高度
                        result = scaleSize * scaleSpace;
                }

                // wrap_content stays within the size the parent offers
                if (specMode == MeasureSpec.AT_MOST) result = Math.min(result, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A touch down stops a running fling or snap, so the ruler stays still under the
                // finger.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel snaps before the detector sees the event, so a fling reported
                // for this same up event is started on the scroller after the snap request.
                syncCurrentLine(true);
                break;
        }

        gestureDetector.onTouchEvent(event);

        // Every event is consumed, so the view keeps receiving the moves and the up of each
        // gesture.
        return true;
    }

    /**
     * The framework calls this while drawing; while the scroller has progress, its position is
     * copied into the scroll offset on the active axis and another frame is scheduled. The
     * scrolling flag makes the snap run once, on the first call after an animation ends, not on
     * every later draw.
     */
    @Override
    public void computeScroll() {
        //滑动是否仍在进行
        if (scroller.computeScrollOffset()) {
            scrolling = true;
            switch (orientation) {
                case HORIZONTAL:
                    scrollTo(scroller.getCurrX(), 0);
                    break;
                case VERTICAL:
                    scrollTo(0, scroller.getCurrY());
                    break;
            }
            ViewCompat.postInvalidateOnAnimation(this);

        } else if (scrolling) {
            scrolling = false;
            syncCurrentLine(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Updates currentLine from the live offset without starting a snap, so the highlight and
        // the listener follow a drag frame by frame.
        syncCurrentLine(false);
        canvas.drawColor(backgroundColor);
        switch (orientation) {
            case HORIZONTAL:
                drawHorizontal(canvas);
                break;
            case VERTICAL:
                drawVertical(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * 画垂直方向刻度
     *
     * @param canvas
     */
    protected void drawVertical(Canvas canvas) {

        // Tick 0 sits on the bottom padding edge and tick i is scaleSpace * i above it, so values
        // increase upward.
        int baseY = getHeight() - getPaddingBottom();
        int baseX = getPaddingLeft();

        String content = scaleItems.get(0).toString();
        // The width of label 0 sets the label column; ticks, highlight and marker all start to its
        // right.
        float measureText = this.textPaint.measureText(content);
        // 绘制标记
        if (markerEnabled) {
            // The marker stands right of the tick column, past a long tick and markerSpace; adding
            // scrollY keeps it at the view's center on screen.
            float x = getPaddingLeft() + measureText + longLineLength + markerSpace;
            //estimate marker's y position
            float y = (getHeight() >> 1) + getScrollY();
            //draw marker
            path.reset();
            // A pentagon whose tip at (x, y) points left at the ticks and whose body is
            // markerWidth wide and markerWidth tall.
            path.moveTo(x, y);
            path.lineTo(x + this.markerWidth / 2, y - this.markerWidth / 2);
            path.lineTo(x + this.markerWidth, y - this.markerWidth / 2);
            path.lineTo(x + this.markerWidth, y + this.markerWidth / 2);
            path.lineTo(x + this.markerWidth / 2, y + this.markerWidth / 2);
            path.close();
            canvas.drawPath(path, markerPaint);
        }

        // Tick segments are only recorded here and drawn together by the next call.
        drawVerticalTicks(canvas, baseY, baseX, measureText);
        //绘制线条
        canvas.drawLines(linePoints, linePaint);

        float highlightX = baseX + measureText;

        // 绘制选中线，如果是outSideLine的整数倍就比别的线长
        float mLineLength = (currentLine % outSideLine == 0) ? longLineLength : shortLineLength;
        // Drawn after the regular ticks so it covers the tick at currentLine, with the same long
        // or short length rule.
        canvas.drawLine(highlightX, baseY - (scaleSpace * currentLine), highlightX + mLineLength, baseY - (scaleSpace * currentLine), highlightPaint);
    }

    /**
     * Draws labels directly and only records tick segments: tick i takes four floats from 4 * i,
     * start x, start y, end x, end y, for Canvas.drawLines, and every tick from 0 to scaleSize is
     * recorded each frame, visible or not.
     */
    private void drawVerticalTicks(Canvas canvas, int baseY, int baseX, float measureText) {
        float lineLength;
        ensurePointsCapacity();
        for (int i = 0; i <= scaleSize; i++) {
            // Every outSideLine-th tick counting from index 0 is long and labeled, so 10 labels 0,
            // 10, 20 and so on; a value of 0 makes % throw ArithmeticException.
            if (i % outSideLine != 0) {
                lineLength = shortLineLength;
            } else {
                if (scaleItems != null && scaleItems.size() > i) {
                    String s = scaleItems.get(i).toString();
                    // The center-aligned text paint centers each label within the column width of
                    // label 0, with its baseline on the tick's y.
                    canvas.drawText(s, baseX + measureText / 2,
                            baseY - (scaleSpace * i), textPaint);
                } else
                    Log.e(TAG, "scale view items is null or index out of bounds here!");

                lineLength = longLineLength;
            }

            // Ticks start at the label column's right edge and extend rightward by their length.
            linePoints[4 * i] = (float) (baseX + measureText);
            linePoints[(4 * i) + 1] = baseY - (i * scaleSpace);
            linePoints[(4 * i) + 2] = linePoints[4 * i] + lineLength;
            linePoints[(4 * i) + 3] = baseY - (scaleSpace * i);
        }
    }

    protected void drawHorizontal(Canvas canvas) {
        // Labels sit with their baselines on the bottom padding edge, and ticks rise from a line
        // textSize above it, leaving that band for the text.
        int baseY = getHeight() - getPaddingBottom();
        int baseX = getPaddingLeft();

        if (markerEnabled) {
            //scroll the scale,the scroller will move to the end from current position,in other words
            //the scale will also change its position
            // so if you want to draw a stable marker,you should plus the scrollX to the x position.

            //estimate marker's x position
            int x = (getWidth() >> 1) + getScrollX();
            // The marker's tip sits markerSpace above the top of a long tick.
            float y = getHeight() - getPaddingBottom() - textPaint.getTextSize() - longLineLength -
                    markerSpace;
            //draw marker
            path.reset();
            // A downward-pointing pentagon: tip at (x, y), body markerWidth wide and rising
            // markerWidth above the tip.
            path.moveTo(x, y);
            path.lineTo(x - this.markerWidth / 2, y - this.markerWidth / 2);
            path.lineTo(x - this.markerWidth / 2, y - this.markerWidth);
            path.lineTo(x + this.markerWidth / 2, y - this.markerWidth);
            path.lineTo(x + this.markerWidth / 2, y - this.markerWidth / 2);
            path.close();
            canvas.drawPath(path, markerPaint);
        }

        drawHorizontalTicks(canvas, baseY, baseX);

        //绘制线条
        canvas.drawLines(linePoints, linePaint);

        // draw highlight line
        float mLineLength = currentLine % outSideLine == 0 ? longLineLength : shortLineLength;
        // Drawn after the regular ticks so it covers the tick at currentLine, using the same long
        // or short rule.
        canvas.drawLine(baseX + (currentLine * scaleSpace), baseY - textPaint.getTextSize(),
                baseX + (currentLine * scaleSpace), baseY - textPaint.getTextSize() - mLineLength, highlightPaint);
    }

    /**
     * Labels are centered on each tick's x because textPaint is center-aligned.
     */
    private void drawHorizontalTicks(Canvas canvas, int baseY, int baseX) {
        float lineLength;
        ensurePointsCapacity();
        for (int i = 0; i <= scaleSize; i++) {
            if (i % outSideLine != 0) {
                //短线
                lineLength = shortLineLength;
            } else {
                if (scaleItems != null && scaleItems.size() > i)
                    canvas.drawText(scaleItems.get(i).toString(), (baseX + (scaleSpace * i)), baseY, textPaint);
                else Log.e(TAG, "scale view items is null or index out of bounds here!");
                //长线
                lineLength = longLineLength;
            }

            // Tick i lies at scaleSpace * i from the left padding, e.g. 210 for i 10 and spacing
            // 21 with no padding.
            linePoints[4 * i] = baseX + (scaleSpace * i);
            linePoints[(4 * i) + 1] = (float) (baseY - textPaint.getTextSize());
            linePoints[(4 * i) + 2] = baseX + (scaleSpace * i);
            linePoints[(4 * i) + 3] = baseY - (textPaint.getTextSize() + lineLength);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centering depends on width and height, so the scroll is set anew to keep the current tick
        // centered after a resize, also after a restore that ran before the first layout.
        setCurrentLineIndex(currentLine);
    }

    /**
     * 滑动同步刻度
     *
     * @param scroll
     */
    public void syncCurrentLine(boolean scroll) {
        // Kept so the listener fires only when the index changes.
        int oldLine = currentLine;
        switch (orientation) {
            case HORIZONTAL:

                // Offset at which tick 0 is centered, as in onScroll.
                int left = -((getWidth() >> 1) - getPaddingLeft());
                //求出偏移多少刻度
                currentLine = (left - getScrollX()) / scaleSpace;
                // Integer division truncates toward zero, so this picks the tick at or before the
                // center rather than the nearest: width 400, no padding, spacing 21 and scrollX
                // -150 give -50 / 21 = -2, negated to 2, and des -158 pulls back 8 px.
                currentLine = -currentLine;

                // Clamping keeps the index within 0 to scaleSize even when a fling overshoots the
                // ends.
                if (currentLine > scaleSize) {
                    currentLine = scaleSize;
                } else if (currentLine < 0) {
                    currentLine = 0;
                }

                //设定最终位置
                int des = left + currentLine * scaleSpace;
                //如果已经到达最终位置了，就不进行移动
                if (scroll && getScrollX() != des) {
                    // Motion starts only when a snap is asked for and the offset is off target;
                    // the duration passed is 0.
                    scroller.startScroll(getScrollX(), 0, des - getScrollX(), 0,
                            0);
                    ViewCompat.postInvalidateOnAnimation(this);
                }

                break;
            case VERTICAL:

                // Offset at which tick 0 is centered in the bottom-anchored column.
                int top = (getHeight() >> 1) - getPaddingBottom();
                // Offsets below top move toward higher ticks, so the quotient is negative and the
                // negation gives the index: height 600, no padding, spacing 21 and scrollY 90 give
                // -210 / 21 = -10, index 10, and des 300 - 210 = 90.
                currentLine = (getScrollY() - top) / scaleSpace;

                currentLine = -currentLine;

                if (currentLine > scaleSize) {
                    currentLine = scaleSize;
                } else if (currentLine < 0) {
                    currentLine = 0;
                }

                // Reuses des from the horizontal case; all cases of a switch share one scope, and
                // it is assigned here before use.
                des = top + (-currentLine) * scaleSpace;

                if (scroll && getScrollY() != des) {
                    scroller.startScroll(0, getScrollY(), 0, des - getScrollY(),
                            0);
                    ViewCompat.postInvalidateOnAnimation(this);
                }

                break;
            default:
                break;
        }

        if (oldLine != currentLine) {//发生了改变
            notifyItemChanged();
        }
    }

    /**
     * Reports currentLine only when it is within 0 to scaleSize and a listener is set.
     */
    public void notifyItemChanged() {
        if (currentLine >= 0 && currentLine <= scaleSize && onItemChangedListener != null)
            onItemChangedListener.onItemChanged(hostView, currentLine);
    }

    private float toPixels(int unit, float size) {
        return TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
    }

    /**
     * Grows linePoints to four floats per tick, (scaleSize + 1) * 4, e.g. 404 for scaleSize 100;
     * when already large enough it zeroes the array, because drawLines gets the whole array and
     * entries past the current ticks would keep coordinates from a larger earlier scaleSize.
     */
    private void ensurePointsCapacity() {
        if (linePoints.length < (scaleSize + 1) * 4) {
            linePoints = new float[(scaleSize + 1) * 4];
        } else {
            Arrays.fill(linePoints, 0.0f);
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Stored for onDraw instead of being passed to the View's background.
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public int getScaleSize() {
        return scaleSize;
    }

    /**
     * Given labels are replaced by generated ones, since setScaleItems(null) rebuilds them from
     * the new count, start and step.
     */
    public void setScaleSize(int scaleSize) {
        this.scaleSize = scaleSize;
        // labels are generated anew from the count, start value and step
        setScaleItems(null);
        requestLayout();
    }

    public int getOutSideLine() {
        return outSideLine;
    }

    public void setOutSideLine(int outSideLine) {
        // Only a redraw is needed, as measuring does not use this value.
        this.outSideLine = outSideLine;

        invalidate();
    }

    /**
     * Difference between consecutive generated labels; it is ignored when labels come from entries
     * or setScaleItems.
     */
    private int stepValue;

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int step) {
        this.stepValue = step;

        // Regenerates the labels with the new step.
        setScaleItems(null);
    }

    public int getCurrentLineIndex() {
        return currentLine;
    }

    /**
     * Scrolls tick currentLine to the center, then syncCurrentLine clamps, derives the index and
     * notifies; width 400, no padding, spacing 21 and index 5 give 105 - 200 = -95, which maps
     * back to 5, so no snap starts. An index past either end is clamped there and a snap to the
     * end tick starts.
     */
    public void setCurrentLineIndex(int currentLine) {//set the current state
        int position = currentLine * scaleSpace;
        //如果用户离开手指后，自动滚动还在滚动，就停止，防止重新设定位置后，还会滚动
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
        switch (orientation) {
            case HORIZONTAL:
                //偏移位置,调整刻度线位置
                position = position - (getWidth() >> 1) + getPaddingLeft();
                scrollTo(position, getScrollY());

                break;
            case VERTICAL:

                // Offset that centers tick 0; subtracting position moves the view up the column to
                // higher ticks.
                int centerY = (getHeight() >> 1) - getPaddingBottom();
                scrollTo(getScrollX(), centerY - position);
                break;
            default:
                break;
        }

        // Derives and clamps currentLine from the offset just set.
        syncCurrentLine(true);
        postInvalidate();
    }

    public int getScaleSpace() {
        return scaleSpace;
    }

    public void setScaleSpace(int scaleSpace) {
        // Horizontal width and vertical height are measured from the spacing, hence the layout
        // request.
        this.scaleSpace = scaleSpace;

        requestLayout();
    }

    public float getShortLineLength() {
        return shortLineLength;
    }

    public void setShortLineLength(float shortLineLength) {
        this.shortLineLength = shortLineLength;

        invalidate();
    }

    public float getLongLineLength() {
        return longLineLength;
    }

    public void setLongLineLength(float longLineLength) {
        // Only redraws, although the measured cross size also uses this length.
        this.longLineLength = longLineLength;

        invalidate();
    }

    public int getHighLightColor() {
        return highlightColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highlightColor = highLightColor;
        this.highlightPaint.setColor(highLightColor);

        invalidate();

    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.textPaint.setColor(textColor);

        invalidate();

    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.textPaint.setTextSize(textSize);

        // Measured height, and the vertical width through label 0, depend on the text size.
        requestLayout();
    }

    public float getHighlightWidth() {
        return highlightWidth;
    }

    public void setHighlightWidth(float highlightWidth) {
        this.highlightWidth = highlightWidth;
        this.highlightPaint.setStrokeWidth(highlightWidth);

        requestLayout();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        this.linePaint.setStrokeWidth(lineWidth);

        requestLayout();
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        this.linePaint.setColor(lineColor);

        invalidate();
    }

    public int getStartLineValue() {
        return startLineValue;
    }

    public void setStartLineValue(int startLineValue) {
        this.startLineValue = startLineValue;
        setScaleItems(null);
        requestLayout();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Measuring and drawing switch axis on the next layout.
        requestLayout();
    }

    public int getMarkerWidth() {
        return markerWidth;
    }

    public void setMarkerWidth(int markerWidth) {
        this.markerWidth = markerWidth;
        requestLayout();
    }

    public int getMarkerSpace() {
        return markerSpace;
    }

    public void setMarkerSpace(int markerSpace) {
        this.markerSpace = markerSpace;
        requestLayout();
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
        this.markerPaint.setColor(markerColor);
        invalidate();
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        // Read only at the next fling, so no redraw is needed.
        this.ratio = ratio;
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        // Called from syncCurrentLine, which runs on every draw, on touch release and at the end
        // of each animation.
        this.onItemChangedListener = listener;
    }

    public List<CharSequence> getScaleItems() {
        return scaleItems;
    }

    /**
     * Null or empty regenerates labels; otherwise scaleSize follows the list. Only a redraw is
     * requested, so the measured size changes on a later layout.
     */
    public void setScaleItems(List<CharSequence> data) {
        scaleItems = data;
        populateItems();
        invalidate();
    }

    public void setCustomState(int state) {//restores the saved line index
        // Assigning the index first makes it the old value inside syncCurrentLine, so a restore
        // notifies the listener only if clamping changes the index.
        currentLine = state;
        setCurrentLineIndex(currentLine);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the line index is saved; all other settings are left out of the saved state.
        Log.v(TAG, "onSaveInstanceState called");
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.lineIndex = currentLine;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Log.v(TAG, "onRestoreInstanceState called");
        // The cast expects the state built by onSaveInstanceState above; the view's own state is
        // passed on to super.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Before the first layout the width and height are 0, so onSizeChanged applies the index
        // again once the size is known.
        setCustomState(savedState.lineIndex);
    }

    private static class SavedState extends BaseSavedState {
        int lineIndex;
        /**
         * Parcelable requires this to rebuild a saved state from a parcel and to create arrays of
         * it.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            // Reads lineIndex after super's data, in the same order writeToParcel writes them.
            super(in);
            lineIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(lineIndex);
        }
    }

    /**
     * 列表项改变
     */
    public interface OnItemChangedListener {
        /**
         * v is the ScaleView, and index is the tick at the center, usable with getScaleItems.
         */
        void onItemChanged(View v, int index);
    }
}
