package com.jalnotor.app.bean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.*;

/** The drone packet rules: checksum, splitting a stream into packets, the phone's GPS packet, GCJ-02 to WGS-84. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {
    private final BaseBean bean = new BaseBean();

    /**
     * Byte 3 of the input must be 0, because getCheckSum runs over the whole packet with that byte
     * still in place.
     */
    private byte[] packet(int... bytes) {
        byte[] p = new byte[bytes.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) bytes[i];
        p[3] = (byte) bean.getCheckSum(p, p.length);
        return p;
    }

    @Test
    public void checkMsgFindsWholePacketsAndRejectsShortOrCorruptOnes() {
        byte[] rtl = packet(0xAA, 0x16, 5, 0, 1);
        assertEquals((byte) 0xC6, rtl[3]);
        byte[] two = new byte[12];
        System.arraycopy(rtl, 0, two, 0, 5);
        System.arraycopy(packet(0xAA, 3, 7, 0, 200, 1, 9), 0, two, 5, 7);
        // checkMsg returns the length of the whole packet at start. Here the first packet is 5
        // bytes and the second, at 5, is 7.
        assertEquals(5, BaseBean.checkMsg(two, 0, 12, 12));
        assertEquals(7, BaseBean.checkMsg(two, 5, 7, 12));
        // -2 means no whole packet yet, as with 6 of 7 bytes or only 3 bytes.
        assertEquals(-2, BaseBean.checkMsg(two, 5, 6, 11));
        assertEquals(-2, BaseBean.checkMsg(two, 0, 3, 3));
        assertEquals(-2, BaseBean.checkMsg(packet(0xAA, 0, 5, 0, 1, 2, 3, 4), 0, 8, 8));
        // One flipped bit breaks the checksum and gives -3. A first byte other than 0xAA gives -3
        // too.
        two[10] ^= 0x10;
        assertEquals(-3, BaseBean.checkMsg(two, 5, 7, 12));
        assertEquals(-3, BaseBean.checkMsg(packet(0x55, 0x16, 5, 0, 1), 0, 5, 5));
    }

    @Test
    public void gpsPacketCarriesThePhonePositionLittleEndian() {
        GPSStatusBean gps = new GPSStatusBean();
        gps.setLatitude(225431000);
        gps.setLongitude(-1139365000);
        gps.setpDOP(12);
        gps.setNumSv(9);
        gps.setGpsFix(3);
        byte[] data = gps.getGPSStatusData();
        assertEquals(16, BaseBean.checkMsg(data, 0, data.length, data.length));
        assertEquals(1, data[1]);
        // Longitude sits at bytes 4 to 7 and latitude at 8 to 11, little-endian, then pDOP as two
        // bytes, numSv and fix.
        assertEquals(-1139365000, bean.byteArrayToInt(bean.subBytes(data, 4, 4)));
        assertEquals(225431000, bean.byteArrayToInt(bean.subBytes(data, 8, 4)));
        assertArrayEquals(new byte[]{12, 0, 9, 3}, bean.subBytes(data, 12, 4));
    }

    @Test
    public void gcjPositionConvertsBackToGpsWithinAMetre() {
        // Input is GCJ-02. 1e-5 degrees is about a metre, as the test's name says.
        HashMap<String, Double> wgs = new GCJ2WGS().delta(39.91010349934476, 116.40374357265176);
        assertEquals(39.9087, wgs.get("gps_lat"), 1e-5);
        assertEquals(116.3975, wgs.get("gps_lng"), 1e-5);
    }
}
