package com.bravador;

public class FrameObject {
    public byte[] mData = null;
    public long mTimeStamp = 0l;
    public boolean isI;

    public FrameObject(byte[] frame, long timeStamp) {
        this.mTimeStamp = timeStamp;
        this.mData = frame;
        this.isI = false;
    }

    public void setIFlag(boolean flag) {
        isI = flag;
    }

    public boolean getIFlag() {
        return isI;
    }

    public byte[] getData() {
        return this.mData;
    }

    public long getTimeStamp() {
        return this.mTimeStamp;
    }
}
