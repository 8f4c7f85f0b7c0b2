package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.dash.Const;
import com.dormenix.other.SocketUtils;
import com.dormenix.presenter.inter.RtFileSDImageShowView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for previewing one image. The file is downloaded into the thumbnail folder under the
 * given name with tag 3.
 */
public class RtFileSDImageShowPresenter extends RtBasePresenter<RtFileSDImageShowView> {
	String downLoadFileName;
	RtFileSDImageShowView fileSDImageShowView;
	SocketUtils socketUtils;

	public RtFileSDImageShowPresenter(RtFileSDImageShowView mView) {
		super(mView);
		fileSDImageShowView = mView;
		EventBus.getDefault().register(this);
		socketUtils = new SocketUtils();
	}

	/**
	 * Requests only when no file with that name is stored. A timeout is armed and is cancelled by
	 * the next reply that parses.
	 */
	public void downLoadImage(String filename){
		File file = new File(Const.PHONE_PIC_THUMBNAIL_PATH+"/"+filename);
		if(file == null || !file.exists()){
			downLoadFileName = filename;
            setTimeOut();
			rtDeviceCmdUtils.DownloadFile(filename, 0, 2, 3);
		}
	}

	/**
	 * 网络返回的数据 
	 */
	@Subscribe(threadMode = ThreadMode.MAIN )
	public void onSocketEvent(Bundle bundle) {
		String callBackType = bundle.getString("socket_msg_type");
        if(callBackType == null) {
            return;
        }
		if(callBackType.equals("socket_send_faile") || callBackType.equals("socket_connect_faile")) {
			return;
		}

		// The finish notice goes to the device whether the transfer failed or succeeded.
		if(callBackType.equals("socket_download_file_faile")) {
			rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName,2,3);
			fileSDImageShowView.callBack_downLoadImage(false);
		}else if(callBackType.equals("socket_download_file_success")) {//下载完成
			rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName,2,3);
			fileSDImageShowView.callBack_downLoadImage(true);
		}else if(callBackType.equals("socket_msg_receive")) {
			String receInfo = bundle.getString("socket_msg_receive");
			try {
				JSONObject json = new JSONObject(receInfo);
				String cmd_type = json.getString("type");
                // Any parsed reply cancels the timeout, whatever its type.
                cancleTimeout();
				if("downloadfile_res".equals(cmd_type)){//下载文件回应
					int status = json.getInt("status");
					if(status == 69376){
						json.getInt("tag");
						int port = json.getInt("port");
						File mFilePath = new File(Const.PHONE_PIC_THUMBNAIL_PATH);
						if (!mFilePath.exists()) {
							mFilePath.mkdirs();
						}
						socketUtils.downLoadFile(port,Const.PHONE_PIC_THUMBNAIL_PATH+"/"+downLoadFileName,0);
					}else if(status == 69377){
                        fileSDImageShowView.callBack_downLoadImage(true);
                    }else {
                        Toast.makeText(fileSDImageShowView.getMyContext(), "预览失败", Toast.LENGTH_LONG).show();
                    }
                }else if("downloadfilefinish_res".equals(cmd_type)){//下载完成回应
				}
			}catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}
	
	@Override
	public void dettach() {
		super.dettach();
		EventBus.getDefault().unregister(this);
	}

    @Override
    public void onTimeOut() {
        Toast.makeText(fileSDImageShowView.getMyContext(), "超时", Toast.LENGTH_SHORT).show();
    }
}
