/*
 * On-screen joystick. The caller forwards a pointer in parent coordinates, and the view turns it
 * into an offset from its center clamped to the unit circle. getXValue and getYValue then map that
 * offset linearly onto the caller's range.
 */
package com.jalnotor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆：以控件中心为原点，手指偏移（限制在半径内）换算为数值
 */
public class JoystickControlView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 摇杆偏移，-1~1，向右、向下为正
    private float offsetX = 0, offsetY = 0;

    public JoystickControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param pointer 手指序号，坐标为父布局坐标
     */
    public void onTouchEventByPoint(MotionEvent event, int pointer) {
        // The radius is half the width, at least 1, so a zero-width view does not divide by zero.
        float r = Math.max(getWidth() / 2f, 1);
        float dx = (event.getX(pointer) - getX() - getWidth() / 2f) / r;
        float dy = (event.getY(pointer) - getY() - getHeight() / 2f) / r;
        float len = (float) Math.hypot(dx, dy);
        // Points beyond the rim keep their direction but shrink to length 1: with radius 100, a
        // finger 300 px right of center gives dx 3, which becomes 1.
        if (len > 1) {
            dx /= len;
            dy /= len;
        }
        offsetX = dx;
        offsetY = dy;
        invalidate();
    }

    public void reset() {
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    public int getXValue(int min, int max) {
        // Maps -1..1 onto min..max, so an offset of 0 on a 0..100 range gives 50.
        return Math.round(min + (offsetX + 1) / 2 * (max - min));
    }

    /** 向上为大 */
    public int getYValue(int min, int max) {
        // Y is flipped so the top of the view gives max.
        return Math.round(min + (1 - offsetY) / 2 * (max - min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(0x55FFFFFF);
        canvas.drawCircle(r, cy, r, paint);
        paint.setColor(0xCCFFFFFF);
        canvas.drawCircle(r + offsetX * r, cy + offsetY * r, r / 3, paint);
    }
}
