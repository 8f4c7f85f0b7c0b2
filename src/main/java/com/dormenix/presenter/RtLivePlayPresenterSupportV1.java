/*
 * Adds an OpenGL ES playback path on top of the parent live-play presenter and falls back to the
 * parent when that path is off or unsupported. Support is probed once in the constructor, and
 * setUseOpenGlToPlay then decides whether to build a MyGLSurfaceView and tells RTVideoLive which
 * mode to use. Touch input on that view becomes drag, pinch, click and double-click gestures. The
 * gestures change the renderer's MVP matrix, and each onDrawFrame hands that matrix to
 * RTVideoLive. Split screen and snapshots go through RTVideoLive only while both mIsSupportOpenGL3
 * and isUseOpenGlToPlay are true.
 */
package com.dormenix.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dash.Const;
import com.bravador.RTVideoLive;
import com.dormenix.presenter.inter.RtLivePlayView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RtLivePlayPresenterSupportV1 extends RtLivePlayPresenter {

    private MyGLSurfaceView myGLSurfaceView;
    /**
     * Set once in the constructor and never changed afterwards.
     */
    private boolean mIsSupportOpenGL3 = false;
    /**
     * Can only stay true when mIsSupportOpenGL3 is true, because setUseOpenGlToPlay clears it
     * otherwise; while it is true, myGLSurfaceView has been created.
     */
    private boolean isUseOpenGlToPlay = false;

    public RtLivePlayPresenterSupportV1(RtLivePlayView mView) {
        super(mView);

        // The probe runs during construction, so mView must already return a usable context from
        // getMyContext here.
        mIsSupportOpenGL3 = checkIsSupportOpenGL3();
    }

    /**
     * OpenGL3.0 是否有效
     *
     * @return 是否支持 OpenGL ES 3.0
     */
    private boolean checkIsSupportOpenGL3() {
        // Starts true and is cleared only when neither the reported version nor the emulator check
        // qualifies.
        boolean isSupportES = true;
        ActivityManager activityManager =
                (ActivityManager) mView.getMyContext().getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion packs the major version into the upper 16 bits, so 0x30000 means ES 3.0
        // and a device reporting 0x20000 fails the test.
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // Emulators may not report reqGlEsVersion correctly, so they are
        // assumed to support it.
        final boolean supportsEs3 =
                configurationInfo.reqGlEsVersion >= 0x30000
                        || isProbablyEmulator();
        Log.e("test", "configuration.reqGlEsVersion =" + configurationInfo.reqGlEsVersion);
        if (!supportsEs3) {
            isSupportES = false;
            Log.e("test", "This device does not support OpenGL ES 2.0.");
        }

        return isSupportES;
    }

    /**
     * A heuristic that matches common emulator build fingerprints and model strings; it is only
     * consulted on API 15 and above.
     */
    private boolean isProbablyEmulator() {
        return Build.VERSION.SDK_INT >= 15 &&
                (Build.FINGERPRINT.startsWith("generic")
                        || Build.FINGERPRINT.startsWith("unknown")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK built for x86"));
    }


    public boolean isUseOpenGlToPlay() {
        return isUseOpenGlToPlay;
    }

    public boolean isSupportOpenGL3() {
        return mIsSupportOpenGL3;
    }

    /**
     * Call this before using getMyGLSurfaceView or the GL branches; each call with true on a
     * supported device builds a new view and sets mode 1 in RTVideoLive, and every other case
     * sends mode 0.
     */
    public void setUseOpenGlToPlay(boolean useOpenGlToPlay) {
        isUseOpenGlToPlay = useOpenGlToPlay;
        if (isUseOpenGlToPlay) {
            if (isSupportOpenGL3()) {
                myGLSurfaceView = new MyGLSurfaceView(mView.getMyContext());
                RTVideoLive.setUseOpenGL30(1);
            } else {
                // Forces the flag back off so that the GL branches elsewhere never run without a
                // view.
                isUseOpenGlToPlay = false;
                RTVideoLive.setUseOpenGL30(0);
            }
        } else {
            RTVideoLive.setUseOpenGL30(0);
        }
    }


    @Override
    public boolean SplitScreen() {

        // In GL mode the toggled state goes straight to the renderer via set3d, together with the
        // parent's full-screen flag; otherwise the parent handles the whole toggle and its result
        // is returned.
        if (mIsSupportOpenGL3 && isUseOpenGlToPlay) {
            mIsSpliteScreen = !mIsSpliteScreen;
            myGLSurfaceView.set3d(mIsSpliteScreen, mIs3dFullScreen);
        } else {
            return super.SplitScreen();
        }
        return mIsSpliteScreen;
    }

    @Override
    public int takePic() {
        int result = -1;
        // In GL mode the SD card case defers to takePicToSDCard, while the phone case reports 1
        // whatever takePicToPhone returns.
        if (mIsSupportOpenGL3 && isUseOpenGlToPlay) {
            if (mIsHaveSDCard) {
                result = takePicToSDCard();
            } else {
                takePicToPhone();
                result = 1;
            }
        } else {
            result = super.takePic();
        }
        return result;
    }

    @Override
    public boolean takePicToPhone() {
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        // Names the file after the current local time in the pattern yyyy-MM-dd_HH-mm-ss and saves
        // it under Const.PHONE_SNAPSHOT_PATH.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String tmpName = formatter.format(curDate);

        return takePicToPhone(Const.PHONE_SNAPSHOT_PATH, tmpName);
    }

    @Override
    public boolean takePicToPhone(String path, String fileName) {
        boolean result = false;
        if (mIsSupportOpenGL3 && isUseOpenGlToPlay) {
            //图片保存至手机
            File pathFile = new File(path);
            // Missing parent directories are created before the path is handed to RTVideoLive; the
            // mkdirs result is not checked.
            if (!pathFile.exists()) {
                pathFile.mkdirs();//创建目录
            }
            File file = new File(pathFile, fileName);

            RTVideoLive.takePic(file.getAbsolutePath());
            // Returns true once the request has been passed on, not after confirming that a file
            // was written.
            result = true;
        } else {
            result = super.takePicToPhone(path, fileName);
        }
        return result;
    }

    public MyGLSurfaceView getMyGLSurfaceView() {
        return myGLSurfaceView;
    }

    /**
     * Receives the single-tap and double-tap callbacks that MyGLSurfaceView.onTouch detects.
     */
    public interface OnGLSurefaceViewTouchListener {
        void onGLSurfaceViewClickListener();

        void onGLSurfaceViewDoubleClickListener();
    }

    OnGLSurefaceViewTouchListener onGLSurefaceViewTouchListener;

    public OnGLSurefaceViewTouchListener getOnGLSurefaceViewTouchListener() {
        return onGLSurefaceViewTouchListener;
    }

    public void setOnGLSurefaceViewTouchListener(OnGLSurefaceViewTouchListener onGLSurefaceViewTouchListener) {
        this.onGLSurefaceViewTouchListener = onGLSurefaceViewTouchListener;
    }

    /**
     * Hosts the renderer and turns raw touch events into gestures; mode holds the current gesture
     * (DRAG, ZOOM or DOUBLECLICK, starting at 0).
     */
    public class MyGLSurfaceView extends GLSurfaceView implements View.OnTouchListener {
        private MyVideoGLRender videoRender;

        private static final int DRAG = 1;
        private static final int DOUBLECLICK = 3;
        private static final int ZOOM = 2;
        /**
         * mPosX and mPosY at 0,0 mean "no previous point yet"; the first MOVE after a reset seeds
         * them instead of producing a jump.
         */
        float mPosX = 0f, mPosY = 0f;      //上次点击屏幕位置
        float mCurPosX, mCurPosY;
        private int mode = 0;
        private float startDistance = 0;
        private long actionDownTime;

        public MyGLSurfaceView(Context context) {
            super(context);
            init(context);
        }

        /**
         * setEGLContextClientVersion must come before setRenderer, which GLSurfaceView requires;
         * the view also acts as its own touch listener.
         */
        private void init(Context context) {
            setEGLContextClientVersion(2);
            videoRender = new MyVideoGLRender();
            setRenderer(videoRender);
            setOnTouchListener(this);
        }

        /**
         * The same emulator heuristic as the outer presenter's check.
         */
        private boolean isProbablyEmulator() {
            return Build.VERSION.SDK_INT >= 15 &&
                    (Build.FINGERPRINT.startsWith("generic")
                            || Build.FINGERPRINT.startsWith("unknown")
                            || Build.MODEL.contains("google_sdk")
                            || Build.MODEL.contains("Emulator")
                            || Build.MODEL.contains("Android SDK built for x86"));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN://第一个点触摸
                    // A DOWN arriving within 200 ms of the previous DOWN counts as a double tap,
                    // which notifies the listener and resets the view to its untransformed matrix.
                    if (System.currentTimeMillis() - actionDownTime <= 200) {
                        mode = DOUBLECLICK;
                        if (onGLSurefaceViewTouchListener != null) {
                            Log.d("test", "--onGLSurfaceViewDoubleClickListener--");
                            onGLSurefaceViewTouchListener.onGLSurfaceViewDoubleClickListener();
                        }
                        videoRender.reset();
                    } else {
                        mode = DRAG;
                    }
                    // Records the time of every DOWN so that both the next double-tap test and the
                    // single-tap test in ACTION_UP measure from it.
                    actionDownTime = System.currentTimeMillis();
                    mPosX = 0;
                    mPosY = 0;
                    Log.d("test", "ACTION_DOWN");
                    break;
                // A second finger switches to ZOOM, and later MOVE events are then read as
                // pinches.
                case MotionEvent.ACTION_POINTER_DOWN://第二个点触屏
                    mode = ZOOM;
                    Log.d("test", "ACTION_POINTER_DOWN");
                    break;
                case MotionEvent.ACTION_MOVE://触摸拖动ing
                    if (mode == DRAG) {
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        if (0 == mPosX && 0 == mPosY) {
                            mPosX = mCurPosX;
                            mPosY = mCurPosY;
                            Log.d("test", "ACTION_MOVE");
                        }
                        // Screen y grows downward while GL y grows upward, so the y delta is
                        // reversed; for example, a finger moving 12 px down gives ry = -12.
                        videoRender.move((mCurPosX - mPosX), (mPosY - mCurPosY));
                        mPosX = mCurPosX;
                        mPosY = mCurPosY;
                    } else if (mode == ZOOM) {
                        float endDistance = distance(event);// 结束距离
                        // startDistance of 0 marks the first pinch sample, so that sample yields a
                        // change of 0 and a scale factor of exactly 1.
                        if (startDistance == 0) {
                            startDistance = endDistance;
                        }
                        // The change is measured from the previous MOVE, not from the start of the
                        // pinch: spreading from 200 px to 220 px gives 20 for that event only.
                        float scale = endDistance - startDistance;// 两个距离之差，正数代表放大，负数代表缩小
                        videoRender.scale(scale, scale);
                        startDistance = endDistance;
                    } else if (mode == DOUBLECLICK) {

                    }

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of two fingers returns to DRAG with cleared positions, so the
                    // remaining finger reseeds its position rather than jumping.
                    mode = DRAG;
                    mPosX = 0;
                    mPosY = 0;
                    startDistance = 0f;
                    videoRender.cleanScale();
                    Log.d("test", "ACTION_POINTER_UP");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("test", "ACTION_UP");
                    // Only a DOWN-to-UP time of 100 ms or less fires the single-click callback, so
                    // longer presses and drags never do.
                    if (System.currentTimeMillis() - actionDownTime <= 100) {

                        if (onGLSurefaceViewTouchListener != null) {
                            Log.d("test", "--onGLSurfaceViewClickListener--");
                            onGLSurefaceViewTouchListener.onGLSurfaceViewClickListener();
                        }
                    }

                    mPosX = 0;
                    mPosY = 0;
                    startDistance = 0;
                    // Clearing both flags lets onDrawFrame go back to passing 0 once the gesture
                    // ends; the accumulated matrix itself is kept.
                    videoRender.cleanTranslate();
                    videoRender.cleanScale();
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                default:
                    break;
            }
            // Every event is consumed, so this view keeps receiving the rest of each gesture.
            return true;
        }

        /**
         * 计算两个手指之间的距离。
         *
         * @param event
         * @return 两个手指之间的距离
         */
        private float distance(MotionEvent event) {
            // Reads pointers 0 and 1, so it is only valid while two fingers are down, which ZOOM
            // mode guarantees.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * 设置是否3D格式显示视频
         *
         * @param is3d
         */
        public void set3d(boolean is3d, boolean is3dFull) {
            videoRender.set3D(is3d, is3dFull);
        }

        /**
         * Keeps the MVP matrix that gestures alter in place, and forwards it to RTVideoLive on
         * each frame; move, scale, reset and onDrawFrame are synchronized because touches arrive
         * on the UI thread while drawing runs on the GL thread.
         */
        public class MyVideoGLRender implements Renderer {

            private float[] mViewMatrix = new float[16];
            private float[] mProjectMatrix = new float[16];
            /**
             * A pristine copy of projection times view, used only by reset to undo every pan and
             * zoom.
             */
            private float[] mMVPMatrixFbo = new float[16];
            private float[] mMVPMatrix = new float[16];
            private int mWindowWidth;
            /**
             * 窗口高度
             */
            private int mWindowHeight;

            /**
             * mTranslate and mScale hold the last per-event step, while the final fields keep
             * running totals that are used for range checks and logging.
             */
            private float mTranslateX = 0;
            private float mTranslateY = 0;
            private float mScaleX;
            private float mScaleY;

            private boolean mIsTranslate = false;
            private boolean mIsScale = false;

            private boolean isFirstDrowFrame = true;

            private boolean mIs3dFullScreen = false;
            private boolean is3D = false;
            /**
             * The left array's x values lie between -1 and 0 and the right array's between 0 and
             * 1, with y at ±1; set3D overwrites them in place.
             */
            float[] sPosLeft = {-1.0f, 1.0f, -1.0f, -1.0f, 0.0f, 1.0f, 0.0f, -1.0f,};
            float[] sPosRight = {0.0f, 1.0f, 0.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f,};
            private float finalTranslateX = 0;
            private float finalTranslateY = 0;
            private float finalScaleX = 1;
            private float finalScaleY = 1;

            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

                RTVideoLive.onSurfaceCreate();
                RTVideoLive.set3D(0, sPosRight, sPosLeft);
                // Forces the next frame to pass 1 to RTVideoLive even when no gesture is active.
                isFirstDrowFrame = true;
            }

            @Override
            public void onSurfaceChanged(GL10 gl10, int width, int height) {
                mWindowWidth = width;
                mWindowHeight = height;
                isFirstDrowFrame = true;
                // A new surface size discards the accumulated totals, and the matrices are rebuilt
                // below.
                finalScaleX = 1;
                finalScaleY = 1;
                finalTranslateX = 0;
                finalTranslateY = 0;
                float ratio = 1;
                // For example, 1080x1920 gives ratio 1.78 and a y range of ±1.78, while a
                // landscape surface keeps ±1 on both axes and leaves ratio unused.
                if (width > height) {
                    ratio = width / (float) height;
                } else {
                    ratio = height / (float) width;
                }

                if (width > height) {
                    Matrix.orthoM(mProjectMatrix, 0, -1, 1, -1, 1, 0, 5);
                } else {
                    Matrix.orthoM(mProjectMatrix, 0, -1, 1, -ratio, ratio, 0, 5);
                }
                Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 5f, 0f, 0f, 0f, 0f, 1f, 0f);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjectMatrix, 0, mViewMatrix, 0);
                // Both matrices start out identical; only mMVPMatrix is modified by gestures
                // afterwards.
                Matrix.multiplyMM(mMVPMatrixFbo, 0, mProjectMatrix, 0, mViewMatrix, 0);
                RTVideoLive.onSurfaceChange(width, height);
            }

            @Override
            public synchronized void onDrawFrame(GL10 gl10) {
                // Passes 1 while a pan or zoom is active or on the first frame after a surface
                // event, and 0 otherwise.
                if (!mIsTranslate && !mIsScale && !isFirstDrowFrame) {
                    RTVideoLive.onDrawFrame(mMVPMatrix, 0);
                } else {
                    isFirstDrowFrame = false;
                    RTVideoLive.onDrawFrame(mMVPMatrix, 1);
                }
            }

            /**
             * 使用矩阵平移
             *
             * @param rx x轴上平移的距离（像素）
             * @param ry y轴上平移的距离（像素）
             */
            public synchronized void move(float rx, float ry) {
                if (!is3D) {
                    // Deltas are normalised by the window size and clamped to ±0.02 per event: 10
                    // px on a 1080-wide surface gives 0.0093, and 30 px gives 0.0278, which is
                    // clamped to 0.02.
                    mTranslateX = rx / mWindowWidth;
                    mTranslateY = ry / mWindowHeight;

                    if (mTranslateX > 0.02) {
                        mTranslateX = 0.02f;
                    }
                    if (mTranslateX < -0.02) {
                        mTranslateX = -0.02f;
                    }

                    if (mTranslateY > 0.02) {
                        mTranslateY = 0.02f;
                    }

                    if (mTranslateY < -0.02) {
                        mTranslateY = -0.02f;
                    }

                    finalTranslateX += mTranslateX;
                    finalTranslateY += mTranslateY;

                    // Translating mMVPMatrix in place makes every pan step compound with the
                    // earlier pans and zooms until reset.
                    Matrix.translateM(mMVPMatrix, 0, mTranslateX, mTranslateY, 0);
                    mIsTranslate = true;
                }
            }


            /**
             * 停止平移，使用平移后再调用
             */
            public void cleanTranslate() {
                mTranslateX = 0;
                mTranslateY = 0;
                mIsTranslate = false;
                Log.d("test", "finalTranslateX =" + finalTranslateX + "   finalTranslateY=" + finalTranslateY);
            }

            /**
             * 矩阵缩放
             *
             * @param sx x轴上手指距离的变化（像素）
             * @param sy y轴上手指距离的变化（像素）
             */
            public synchronized void scale(float sx, float sy) {
                if (!is3D) {
                    // For example, a 20 px spread on a 1080-wide surface gives 1.0185; growth is
                    // capped at 1.02 per event, while shrinking has no per-event floor here.
                    mScaleX = 1 + sx / mWindowWidth;
                    mScaleY = 1 + sy / mWindowHeight;
                    if (mScaleX > 1.02) {
                        mScaleX = 1.02f;
                    }
                    if (mScaleY > 1.02) {
                        mScaleY = 1.02f;
                    }
                    mIsScale = true;

                    finalScaleX += mScaleX - 1;
                    finalScaleY += mScaleX - 1;

                    // Keeps the total between 0.4 and 3: a step that would leave that range is
                    // subtracted again and the matrix is left untouched. Only mScaleX is applied,
                    // so the zoom is uniform.
                    if (finalScaleX > 3) {
                        finalScaleX -= (mScaleX - 1);
                        finalScaleY -= (mScaleX - 1);
                    } else if (finalScaleX < 0.4f) {
                        finalScaleX -= (mScaleX - 1);
                        finalScaleY -= (mScaleX - 1);
                    } else {
                        Matrix.scaleM(mMVPMatrix, 0, mScaleX, mScaleX, 0);
                    }
                }
            }

            /**
             * 停止缩放，使用缩放后再调用
             */
            public void cleanScale() {
                mScaleX = 1;
                mScaleY = 1;
                mIsScale = false;
                Log.d("test", "finalScaleX =" + finalScaleX + "   finalScaleY=" + finalScaleY);
            }

            /**
             * 恢复原状
             */
            public synchronized void reset() {
                finalTranslateX = 0;
                finalTranslateY = 0;
                finalScaleX = 1;
                finalScaleY = 1;
                // Copies element by element from the pristine matrix, so later in-place edits
                // never change mMVPMatrixFbo.
                for (int i = 0; i < 16; i++) {
                    mMVPMatrix[i] = mMVPMatrixFbo[i];
                }
            }

            /**
             * 设置是否3d显示
             *
             * @param is3D 是否3D显示
             */
            public void set3D(boolean is3D, boolean is3dFullScreen) {
                // reset runs on every switch, so entering or leaving 3D always drops the current
                // pan and zoom.
                this.is3D = is3D;
                reset();
                if (is3D) {
                    // Full-screen 3D keeps the ±1 y extent, while the windowed layout narrows y to
                    // ±0.47.
                    if (is3dFullScreen) {
                        float[] tempPosLeft = {-1.0f, 1.0f, -1.0f, -1.0f, 0.0f, 1.0f, 0.0f, -1.0f,};
                        float[] tempPosRight = {0.0f, 1.0f, 0.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f,};
                        for (int i = 0; i < tempPosLeft.length; i++) {
                            sPosLeft[i] = tempPosLeft[i];
                            sPosRight[i] = tempPosRight[i];
                        }
                    } else {

                        DisplayMetrics dm = new DisplayMetrics();
                        livePlayView.getMyWindowManager().getDefaultDisplay()
                                .getMetrics(dm);
                        mScreenWidth = dm.widthPixels;
                        mScreenHeight = dm.heightPixels;

                        int tempWidth = mScreenWidth / 2;
                        // Integer division applies here: a 1080 px screen width gives 540, then
                        // 540 / 16 = 33 and 33 * 9 = 297, so the logged ratio is about 0.55.
                        int tempHeight = mScreenWidth / 2 / 16 * 9;

                        Log.v("test", "scale Size =" + tempHeight * 1.0f / tempWidth);
                        float[] tempPosLeft = {-1.0f, 0.47f, -1.0f, -0.47f, 0.0f, 0.47f, 0.0f, -0.47f,};
                        float[] tempPosRight = {0.0f, 0.47f, 0.0f, -0.47f, 1.0f, 0.47f, 1.0f, -0.47f,};
                        for (int i = 0; i < tempPosLeft.length; i++) {
                            sPosLeft[i] = tempPosLeft[i];
                            sPosRight[i] = tempPosRight[i];
                        }
                    }
                    // The arrays are passed right first and then left, with 1 for 3D or 0 for flat
                    // playback.
                    RTVideoLive.set3D(1, sPosRight, sPosLeft);
                } else {
                    RTVideoLive.set3D(0, sPosRight, sPosLeft);
                }
            }

        }


    }

}
