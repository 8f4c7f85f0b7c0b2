/*
 * Reduces a stream of coordinates to a polyline of at most 500 points. A point is kept only where
 * the direction turns by more than 20 degrees. setPoint takes the points in order, and getPoint
 * reads back the kept corners plus the latest position.
 */
package com.jalnotor.app.utils;

import android.graphics.Point;

public class Line2Point {
    private static final String TAG = "Line2Point";
    private final int pointMaxCnt = 500;
    private Point gpsPoint[] = null;
    private Point prevPoint;
    private int pointCnt = 0;
    private final int dfAngle = 20;
    private double prevLineAngle = 0;

    Line2Point() {
        prevPoint = new Point();
        gpsPoint = new Point[pointMaxCnt];
        for (int i = 0; i < gpsPoint.length; i++) {
            gpsPoint[i] = new Point();
        }
    }

    int Init() {
        pointCnt = 0;
        return 0;
    }

    public int setPoint(float x, float y) {
        int ret = 0;

        // Moves of 30 or less on both axes are dropped without updating prevPoint.
        if (pointCnt >= 1) {
            float movX = Math.abs(x - prevPoint.x);
            float movY = Math.abs(y - prevPoint.y);
            if (movX <= 30.0f && movY <= 30.0f) {
                return ret;
            }

        }
        // Refusing at pointCnt 499 keeps the trailing write at index pointCnt inside the array.
        if (pointCnt + 1 >= pointMaxCnt) {
            ret = -1;
        } else {
            if (pointCnt == 0) {
                gpsPoint[pointCnt].set((int) x, (int) y);
                pointCnt++;
            } else if (pointCnt == 1) {
                prevLineAngle = getAngle(x, y, gpsPoint[0].x, gpsPoint[0].y);

                gpsPoint[pointCnt].set((int) x, (int) y);
                pointCnt++;
            } else {
                //计算当前点和上一次点是否发生夹角改变
                double curLineAngle = getAngle(x, y, prevPoint.x, prevPoint.y);
                // Compares the new segment's angle with the angle saved at the last kept corner.
                // For example, 10 then 35 degrees differ by 25, so the point is kept.
                if ((int) Math.abs(curLineAngle - prevLineAngle) > dfAngle) {
                    gpsPoint[pointCnt].set((int) x, (int) y);
                    prevLineAngle = curLineAngle;
                    pointCnt++;
                }

            }
            prevPoint.set((int) x, (int) y);
            // The slot after the last corner always holds the current point, so the path ends at
            // the latest position. This is why getPointCnt adds one.
            gpsPoint[pointCnt].set((int) x, (int) y);
        }
        return ret;
    }

    //获取点的总数量
    public int getPointCnt() {
        return pointCnt + 1;
    }

    //获取点
    public Point getPoint(int n) {
        int choice = 0;
        if (n < 0) {
            choice = 0;
        } else {
            choice = (n > pointCnt) ? pointCnt : n;
        }
        return gpsPoint[choice];
    }

    /**
     * Returns degrees in (-180, 180]. acos gives 0..180 and the sign follows y. For example, (0,0)
     * to (10,-10) gives -45.
     */
    private double getAngle(float px1, float py1, float px2, float py2) {
        //两点的x、y值
        double x = px2 - px1;
        double y = py2 - py1;
        double hypotenuse = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        //算出斜边长
        double cos = x / hypotenuse;
        double radian = Math.acos(cos);
        //求出弧度
        double angle = 180 / (Math.PI / radian);
        //用弧度算出角度
        if (y < 0) {
            angle = -angle;
        } else if ((y == 0) && (x < 0)) {
            angle = 180;
        }
        return angle;
    }
}
