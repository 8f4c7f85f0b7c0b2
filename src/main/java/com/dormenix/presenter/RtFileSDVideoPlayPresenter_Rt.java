/*
 * Plays a video file stored on the device's SD card. setFileUrl records the name, getStreamVideo
 * asks the device over the command channel to stream it, and a streamvideo_res reply received
 * through EventBus starts native decoding on a background thread. Native callbacks, also delivered
 * through EventBus, report resolution, the start of display, total length, seek results and the
 * end of playback. start_showlive launches a once-a-second timer that pushes the current PTS to
 * the view, and isSeeking and seekState are shared between the main thread and that timer thread.
 * onStop and dettach release the stream, the timer and the EventBus subscription.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.bravador.RTNativeCallBack;
import com.bravador.RTVideoSD;
import com.dormenix.presenter.inter.RtFileSDVideoPlayView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RtFileSDVideoPlayPresenter_Rt extends RtBasePresenter<RtFileSDVideoPlayView> {

    /**
     * Starting upper bound until a JNI_NOTIFY_Total_Pts notification replaces it with the real
     * length.
     */
    int totalFramePts = 100000000;
    /**
     * True from playSeekTo until the seek status callback arrives; while it is set, the timer
     * pushes no positions to the view.
     */
    boolean  isSeeking = false;
    /**
     * Set after a successful seek. The timer then holds back updates until the view's progress is
     * greater than the native current PTS; for example, view at 5000 and native at 4800 clears it,
     * and no update is sent on that tick.
     */
    boolean  seekState = false;


    public RtFileSDVideoPlayPresenter_Rt(RtFileSDVideoPlayView mView) {
        super(mView);
        this.fileSDVideoPlayView=mView;
        // This registration is paired with the unregister call in dettach; until that call the bus
        // keeps a reference to this presenter.
        EventBus.getDefault().register(this);
    }


    String fileName;
    public void setFileUrl(String fileName){
        this.fileName=fileName;
        // Both fields hold the same value; fileUrl is the one later passed to RTVideoSD.start and
        // onLoadEnd.
        this.fileUrl=fileName;
    }

    SurfaceHolder surfaceHolder;

    public void setSurfaceView(SurfaceView surfaceView){

        // DrawInit needs the Surface, so it can only run once surfaceCreated delivers the holder.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder=holder;
                if(!isUserLive555) {
                    RTVideoSD.DrawInit(surfaceHolder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    RtFileSDVideoPlayView fileSDVideoPlayView;

    /**
     * Puts the view into its loading state and initialises the native player before any stream is
     * requested.
     */
    public void onStart(){
        fileSDVideoPlayView.onLoading();
        if(!isUserLive555) {
            RTVideoSD.init();
        }
    }


    public void getStreamVideo(){
        // Without a file name nothing is requested and only an error toast is shown.
        if(fileName==null){
            Toast.makeText(fileSDVideoPlayView.getMyContext(),R.string.rt_fileError,Toast.LENGTH_SHORT).show();
        }else{
            Log.d("test","fileUrl="+ fileName);
            // newFileName remembers which stream was requested, so onStop can send the matching
            // finish command.
            newFileName=fileName;
            rtDeviceCmdUtils.StreamVideoWithMaks(fileName,0,0,null);
        }
    }

    /**
     * Runs on the caller's thread and sleeps about 700 ms in total when isUserLive555 is false;
     * onJniEvent calls it on the main thread.
     */
    public void onStop(){
        if(timer!=null){
            timer.cancel();
        }
        if(!isUserLive555) {
            RTVideoSD.stop();
            try {
                // This pause separates stopping native playback from telling the device to finish
                // the stream.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(newFileName!=null)
            rtDeviceCmdUtils.StreamVideoFinish(newFileName,null);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(isPlay){
            if(isUserLive555){

            }
            isPlay=false;
        }
    }


    Timer timer;
    TimerTask timerTask;

    /**
     * Replaces any earlier timer, so only one position poller runs; the first tick comes after one
     * second, then every second, on the Timer's own thread.
     */
    public void getPtsTimer(){

        if(timer!=null){
            timer.cancel();
        }
        if(timerTask!=null){
            timerTask.cancel();
        }
        timer=new Timer();
        timerTask=new TimerTask() {
            @Override
            public void run() {
                int all=fileSDVideoPlayView.getProgressPts();
                if(all>=totalFramePts){
                }
                if(!isSeeking){
                    if(seekState){
                        if(fileSDVideoPlayView.getProgressPts()>RTVideoSD.getCurPts()){
                            seekState=false;
                        }
                    }else{
                        fileSDVideoPlayView.getCurrentPtsCallBack((int) RTVideoSD.getCurPts());
                    }
                }
            }
        };
        timer.schedule(timerTask,1000,1000);
    }

    String fileUrl;
    boolean isPlay=false;

    boolean isUserLive555=false;

    String newFileName;

    /**
     * Handles replies from the device's command socket on the main thread; only streamvideo_res
     * leads to any action, and a JSON parse failure is printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle){
        String callBackType=bundle.getString("socket_msg_type");
        if(callBackType==null)
            return;
        if(callBackType.equals("socket_send_faile")){

        }else if(callBackType.equals("socket_connect_faile")){

        }else if(callBackType.equals("socket_msg_receive")){
            String receInfo=bundle.getString("socket_msg_receive");
            try{
                JSONObject jsonObject=new JSONObject(receInfo);
                String cmd_type=jsonObject.getString("type");
                if("streamvideo_res".equals(cmd_type)){
                    // Any status other than 0x11200 counts as a failed stream request: the view
                    // leaves loading with an empty URL and isPlay is set to false.
                    if(jsonObject.getInt("status")!=0x11200){
                        Toast.makeText(fileSDVideoPlayView.getMyContext(),R.string.file_crash,Toast.LENGTH_SHORT).show();
                        fileSDVideoPlayView.onLoadEnd("");
                        isPlay=false;
                    }else{
                        fileSDVideoPlayView.onLoadEnd(fileUrl);
                        if(!isUserLive555) {
                            // RTVideoSD.start runs on its own thread so the main thread handling
                            // the event does not wait on it; isPlay is set to true whatever it
                            // returns.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int ret=RTVideoSD.start ( 1, 1,fileUrl);
                                    if(ret==0){

                                    }
                                    isPlay=true;
                                }
                            }).start();
                        }
                    }
                }else if("streamvideofinish_res".equals(cmd_type)){
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJniEvent(Bundle bundle){
        String callBackType=bundle.getString("jni_msg_type");
        if(callBackType==null)
            return;
        // Each of these three callbacks ends the loading state; a resolution of 2 also stops
        // playback at once through onStop.
        if(callBackType.equals("start_resolution")){
            fileSDVideoPlayView.onLoadEnd("");
            int resolution=bundle.getInt("resolution");
            if (resolution == 2) {//不支持1080P播放
                onStop();
                Toast.makeText(fileSDVideoPlayView.getMyContext(), "不支持1080P播放", Toast.LENGTH_SHORT).show();
            }
        }else if(callBackType.equals("rtsp_open_faile")){
            Toast.makeText(fileSDVideoPlayView.getMyContext(),R.string.rt_rtsp_open_faile ,Toast.LENGTH_SHORT).show();
            fileSDVideoPlayView.onLoadEnd("");
        }else if(callBackType.equals("start_showlive")){
            fileSDVideoPlayView.onLoadEnd("");
            // Position polling starts only once the native side reports that frames are being
            // shown.
            getPtsTimer();
        }
    }

    /**
     * Any exception from reading the bundle or calling the view is caught and printed, so it does
     * not propagate out of this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJniVideoInfoEvent(Bundle bundle){
        try{
            int type=bundle.getInt("type");
            if(type==RTNativeCallBack.JNI_NOTIFY_Total_Pts){
                totalFramePts =bundle.getInt("data");
                Log.d("test","totalFramePts="+ totalFramePts);
                fileSDVideoPlayView.totalFramePtsCallBack(totalFramePts);
            }else if(type==RTNativeCallBack.JNI_NOTIFY_Seek_Status){//statue=0 定位失败statue=1 定位成功
                isSeeking=false;
                int statue=bundle.getInt("data");
                if(statue==1){
                    seekState=true;
                }else{
                    seekState=false;
                }
                fileSDVideoPlayView.seekToPtsStatusCallBack(statue);
            }else if(type==RTNativeCallBack.JNI_NOTIFY_Play_End){
                fileSDVideoPlayView.onPlayEnd();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onTimeOut() {

    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
        if(timerTask!=null){
            timerTask.cancel();
        }
        if(timer!=null){
            timer.cancel();
        }
    }

    /**
     * isSeeking is set before SeekTo so the timer stops reporting positions at once; it is cleared
     * only by the JNI_NOTIFY_Seek_Status callback.
     */
    public void playSeekTo(int pts){
        isSeeking=true;
        fileSDVideoPlayView.seetToPtsStart();
        if(!isUserLive555) {
            RTVideoSD.SeekTo(pts);
        }
    }
}
