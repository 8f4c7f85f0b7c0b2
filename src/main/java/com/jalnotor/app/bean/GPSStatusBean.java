/*
 * Holds one GPS reading as integer fields and packs part of it into a fixed 16-byte frame. The
 * setters fill the fields, and getGPSStatusData then lays out a header, message id 1, the length,
 * a checksum byte, longitude, latitude, two bytes of pDOP, the satellite count and the fix type.
 */
package com.jalnotor.app.bean;

public class GPSStatusBean extends BaseBean {
    private int numSv;
    private int accuracy;
    private int longitude;
    private int latitude;
    private int velN;
    private int velE;
    private int altitude;
    private int gSpeed;
    private int vSpeed;
    private int pDOP;
    private int gpsFix;
    private int power;

    public int getNumSv() {
        return numSv;
    }

    public void setNumSv(int numSv) {
        this.numSv = numSv;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getVelN() {
        return velN;
    }

    public void setVelN(int velN) {
        this.velN = velN;
    }

    public int getVelE() {
        return velE;
    }

    public void setVelE(int velE) {
        this.velE = velE;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getgSpeed() {
        return gSpeed;
    }

    public void setgSpeed(int gSpeed) {
        this.gSpeed = gSpeed;
    }

    public int getvSpeed() {
        return vSpeed;
    }

    public void setvSpeed(int vSpeed) {
        this.vSpeed = vSpeed;
    }

    public int getpDOP() {
        return pDOP;
    }

    public void setpDOP(int pDOP) {
        this.pDOP = pDOP;
    }

    public int getGpsFix() {
        return gpsFix;
    }

    public void setGpsFix(int gpsFix) {
        this.gpsFix = gpsFix;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    /**
     * Builds a new array on every call, so a returned frame does not change when setters are
     * called later.
     */
    public byte[] getGPSStatusData() {
        byte[] data = new byte[16];
        data[0] = (byte) 0xAA;
        data[1] = 1;
        // Byte 3 is left zero here and filled last with the checksum, after every other byte is
        // written.
        data[2] = 16;

        byte[] longgitude_bytes = intToByteArray(longitude);
        data[4] = longgitude_bytes[0];
        data[5] = longgitude_bytes[1];
        data[6] = longgitude_bytes[2];
        data[7] = longgitude_bytes[3];

        byte[] latitude_bytes = intToByteArray(latitude);
        data[8] = latitude_bytes[0];
        data[9] = latitude_bytes[1];
        data[10] = latitude_bytes[2];
        data[11] = latitude_bytes[3];

        // Only the first two bytes produced by intToByteArray are sent, so only part of the 4-byte
        // pDOP value reaches the frame.
        byte[] pDOP_bytes = intToByteArray(pDOP);
        data[12] = pDOP_bytes[0];
        data[13] = pDOP_bytes[1];
        // The casts keep the low 8 bits, so a satellite count of 300 would be sent as 44.
        data[14] = (byte) numSv;
        data[15] = (byte) gpsFix;

        // The checksum covers all 16 bytes, with byte 3 still zero while it is computed.
        data[3] = (byte) getCheckSum(data, data.length);
        return data;
    }
}
