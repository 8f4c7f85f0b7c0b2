/*
 * A TextureView that, when touch is enabled, lets one finger drag its pivot point and lets callers
 * set a uniform scale around that pivot. The view registers itself as its own touch listener. Each
 * single-finger move shifts the pivot by the finger's movement since the last event, clamped to
 * the view's bounds. Pivot and scale changes are reported to an optional listener, with the pivot
 * given as a ratio of half the view size.
 */
package com.dormenix.textureview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

public class CustomTextureView extends TextureView implements View.OnTouchListener {
    public static final float SCALE_MAX = 8.0f;
    private static final float SCALE_MIN = 1f;
    /**
     * Stays false until setIsCanTouch(true); while false, onTouch returns at once and no touch
     * state changes.
     */
    private boolean isCanTouch = false;
    /**
     * Fingers down as counted here: set to 1 on first down, raised per extra finger, lowered per
     * finger lifted, reset to 0 on final up; only a count of 1 moves the pivot.
     */
    private int point_num = 0;
    /**
     * Distance between the two fingers, taken when the second finger lands.
     */
    private double oldDist = 0;
    private double moveDist = 0;
    private double moveX = 0;
    private double moveY = 0;
    /**
     * Last finger position in view coordinates; each single-finger move measures its delta from
     * here and then replaces it, so deltas are per event.
     */
    private double downX = 0;
    private double downY = 0;
    private double moveRawX = 0;
    private double moveRawY = 0;



    public CustomTextureView(Context context) {
        this(context, null);
    }

    public CustomTextureView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }


    public void setIsCanTouch(boolean isCanTouch) {
        this.isCanTouch = isCanTouch;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isCanTouch) return false;
        Log.d("onTouch", "width: " + view.getWidth() + "height = " + view.getHeight());
        // Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (event.getAction()&(MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN://手指初次按在屏幕上
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                Log.d("ACTION_DOWN", "downX: " + downX + ", downY = " + downY);

                break;
            case MotionEvent.ACTION_POINTER_DOWN://多点触摸  第二个手指按在屏幕上
                oldDist = spacing(event);
                point_num++;
                break;
            case MotionEvent.ACTION_POINTER_UP://还有手指在屏幕上
                point_num--;
                // Two fingers are assumed: if index 0 lifts, the remaining finger is index 1,
                // otherwise index 0. Rebasing the down position on it keeps the next drag from
                // jumping.
                int stay = event.getActionIndex() == 0 ? 1 : 0;// 留在屏幕上的手指
                downX = event.getX(stay);
                downY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP://所有手指全抬
                point_num = 0;
                downX = 0;
                downY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (point_num == 1) {
                    // Previous minus current, so dragging right by 10 px gives lessX = -10 and
                    // moves the pivot 10 px left.
                    float lessX = (float) (downX - event.getX());
                    float lessY = (float) (downY - event.getY());
                    moveX = event.getX();
                    moveY = event.getY();
                    moveRawX = event.getRawX();
                    moveRawY = event.getRawY();
                    Log.d("ACTION_MOVE", "lessX: " + lessX + ", lessY = " + lessY);
                    setSelfPivot(lessX, lessY);
                    downX = moveX;
                    downY = moveY;
                } else if (point_num == 2) {
                }
                break;
        }

        return false;
    }

    private void setSelfPivot(float lessX, float lessY) {
        float setPivotX = getPivotX() + lessX;
        float setPivotY = getPivotY() + lessY;
        Log.e("lawwingLog", "setPivotX:" + setPivotX + "  setPivotY:" + setPivotY
                + "  getWidth:" + getWidth() + "  getHeight:" + getHeight() + ", getPivotX = " + getPivotX() + ", getPivotY = " + getPivotY());
        // Keeps the pivot inside width by height: pivot (5, 50) with lessX = -10 gives x = -5 and
        // y = 50, so the third branch sets x to 0 and caps y at the height.
        if ((setPivotX) < 0 && (setPivotY) < 0) {
            setPivotX = 0;
            setPivotY = 0;
        } else if (setPivotX > 0 && (setPivotY) < 0) {
            setPivotY = 0;
            if (setPivotX > getWidth()) {
                setPivotX = getWidth();
            }
        } else if ((setPivotX) < 0 && setPivotY > 0) {
            setPivotX = 0;
            if (setPivotY > getHeight()) {
                setPivotY = getHeight();
            }
        } else {
            if (setPivotX > getWidth()) {
                setPivotX = getWidth();
            }
            if (setPivotY > getHeight()) {
                setPivotY = getHeight();
            }
        }
        setPivot(setPivotX, setPivotY);
    }

    /**
     * 两点的距离
     */
    private double spacing(MotionEvent event) {
        // Stays 0 unless exactly two pointers are down; fingers 3 px and 4 px apart on each axis
        // give 5.
        double dist = 0;
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            dist = Math.sqrt(x * x + y * y);
        }
        return dist;
    }

    public void setPivot(float pivotX, float pivotY) {

        setPivotX(pivotX);
        setPivotY(pivotY);
        if (mOnCustomTextureViewListener != null) {
            // Offsets are the pivot over half the size: a centred pivot gives 1, the left or top
            // edge 0, the far edge 2; width 400 and pivotX 100 give 0.5.
            float centerPivotX = getWidth() / 2f;
            float offectX = pivotX / centerPivotX;
            float centerPivotY = getHeight() / 2f;
            float offectY = pivotY / centerPivotY;
            mOnCustomTextureViewListener.onOffectChange(offectX, offectY);
        }
    }

    public void setScale(float expectScale) {
        // A scale of exactly 1 also recentres the pivot first, so the listener gets onOffectChange
        // before onScaleChange.
        if (expectScale == SCALE_MIN) {
            setInitScale();
        }
        setScaleX(expectScale);
        setScaleY(expectScale);
        if (mOnCustomTextureViewListener != null) {
            mOnCustomTextureViewListener.onScaleChange(expectScale);
        }
    }

    public void setInitScale() {
        setScaleX(1f);
        setScaleY(1f);
        // Integer division: an odd width of 401 gives a pivot of 200.
        setPivot(getWidth() / 2, getHeight() / 2);
    }

    private OnCustomTextureViewListener mOnCustomTextureViewListener = null;

    public void setOnCustomTextureViewListener(OnCustomTextureViewListener onCustomTextureViewListener) {
        mOnCustomTextureViewListener = onCustomTextureViewListener;
    }

    public interface OnCustomTextureViewListener {
        void onScaleChange(float scale);

        void onOffectChange(float offectX, float offectY);
    }
}
