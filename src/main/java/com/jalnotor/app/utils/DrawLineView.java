/*
 * Lets the user sketch a route with one finger. Each touch point is drawn into a green path and
 * passed to Line2Point. When the finger lifts, the points it holds are copied out and passed to
 * the listener, and the drawn path is cleared.
 */
package com.jalnotor.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手绘航线，抬起手指时将轨迹简化为航点
 */
public class DrawLineView extends View {

    public interface OnFinishListener {
        void onDrawLineFinish(Point[] points);
    }

    private OnFinishListener onFinishListener;
    private final Line2Point line2Point = new Line2Point();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.GREEN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so extra-pointer down and up events match no case, but they
        // still cause a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke discards the previous stroke's points and path.
                line2Point.Init();
                path.reset();
                path.moveTo(event.getX(), event.getY());
                line2Point.setPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                line2Point.setPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                Point[] points = new Point[line2Point.getPointCnt()];
                for (int i = 0; i < points.length; i++) {
                    // Copied into new Point objects so the listener's array shares nothing with
                    // line2Point.
                    points[i] = new Point(line2Point.getPoint(i));
                }
                path.reset();
                // If no listener is set, the points are dropped.
                if (onFinishListener != null) {
                    onFinishListener.onDrawLineFinish(points);
                }
                break;
        }
        // Redraws after every event, so the path grows while the finger moves and disappears after
        // the lift.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }
}
