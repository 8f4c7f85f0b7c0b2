/*
 * Draws a horizontal slider from two bitmap resources, placing the thumb by currentProgress and
 * writing the value beneath it. No touch handling appears here, so the value changes only through
 * setCurrentProgress. Each setter requests a redraw with postInvalidate, which can be called from
 * a non-UI thread.
 */
package com.jalnotor.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalnotor.app.R;

public class SeekBarControlView extends View {

    private Paint mainPaint;
    private Paint textPaint;

    private int centerX;
    private int centerY;

    /**
     * onDraw divides by max - min, so the two must differ.
     */
    private int max = 100;
    private int min = 0;

    public boolean isReverse() {
        return isReverse;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }

    /**
     * When true, the label shows max - (currentProgress + min) instead of currentProgress + min;
     * the thumb position does not change.
     */
    private boolean isReverse = false;

    private int currentProgress = 50;

    private Bitmap backGroundBitmap;
    private Bitmap thumbBitmap;

    public SeekBarControlView(Context context) {
        super(context);
        init();
    }

    public SeekBarControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        postInvalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }


    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        postInvalidate();
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    /**
     * Both bitmaps are decoded once here and reused on every draw.
     */
    private void init(){
        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setColor(Color.WHITE);
        mainPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(30);

        backGroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.seekbarbg);
        thumbBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.seekbarth);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        centerX = getWidth() /2;
        centerY = getHeight() /2;

        //绘制背景
        Rect rectBgSrc = new Rect(0,0,backGroundBitmap.getWidth(),backGroundBitmap.getHeight());
        // The track is a tenth of the view width tall and is inset at each end by half the thumb
        // width, which is twice the thumb bitmap width.
        int mBackgroundHeight = getWidth() /10;
        int mThumbWidth = thumbBitmap.getWidth() * 2;

        RectF rectBgDst = new RectF(mThumbWidth /2,centerY - mBackgroundHeight/2,getWidth() - mThumbWidth / 2,centerY - mBackgroundHeight/2 + mBackgroundHeight);
        //背景的中央
        canvas.drawBitmap(backGroundBitmap,rectBgSrc,rectBgDst,mainPaint);

        //滑块可活动的范围
        int availableMoveWidth = getWidth() - mThumbWidth;
        // Left edge of the thumb, computed in integer math before the float conversion: width 500
        // with a 25 px thumb bitmap gives a thumb 50 wide and 450 of travel, so progress 50 of
        // 0..100 puts the thumb at 225.
        float progressWidth = availableMoveWidth * currentProgress /(max - min);

        //绘制Thumb
        Rect rectThumbSrc = new Rect(0,0,thumbBitmap.getWidth(),thumbBitmap.getHeight());
        float mThumbHeight = getWidth() / 5.0f;
        // The thumb is a fifth of the view width tall, and its top sits one sixth of that height
        // above the vertical centre.
        RectF rectThumbDst = new RectF(progressWidth,centerY - mThumbHeight / 6,progressWidth + mThumbWidth,centerY - mThumbHeight / 6 + mThumbHeight);
        canvas.drawBitmap(thumbBitmap,rectThumbSrc,rectThumbDst,mainPaint); //滑块在中心

        // The label starts 15 px left of the thumb's left edge and 50 px below the centre.
        if(isReverse)
           canvas.drawText(max - (currentProgress + min) + "",progressWidth - 15,centerY + 50,textPaint);
        else
        //画进度文字
        canvas.drawText(currentProgress + min + "",progressWidth - 15,centerY + 50,textPaint);

    }
}
