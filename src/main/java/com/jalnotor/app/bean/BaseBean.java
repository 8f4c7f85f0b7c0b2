package com.jalnotor.app.bean;

import android.util.Log;

/**
 * 无人机数据包：0xAA, 消息id, 包长度, 校验和(计算时为0), 数据...（小端）
 */
public class BaseBean {

    private static final String TAG = "BaseBean";

    /**
     * Sum of unsigned bytes modulo 256, with the checksum byte still 0. For AA 06 05 00 01:
     * 170+6+5+1 = 182 = 0xB6.
     */
    public int getCheckSum(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    /**
     * Little-endian: 0x12345678 becomes 78 56 34 12.
     */
    public byte[] intToByteArray(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * Little-endian inverse of intToByteArray. Arrays longer than four bytes shift the first bytes
     * out.
     */
    public int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public void printfArray(byte[] data, int len) {
        printfArray(data, len, TAG);
    }

    public static void printfArray(byte[] data, int len, String tag) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        Log.d(tag, sb.toString());
    }

    /**
     * @return 完整数据包的长度(>=0)；-2 数据不足，等待后续数据；-3 包头或校验和错误
     */
    public static int checkMsg(byte[] buf, int index, int remain, int total) {
        if (remain < 4) {
            return -2;
        }
        if ((buf[index] & 0xFF) != 0xAA) {
            return -3;
        }
        // Message id 0 has a fixed length of 11. Otherwise byte 2 holds the length.
        int len = buf[index + 1] == 0 ? 11 : buf[index + 2] & 0xFF;
        // Checked against total, so a packet may extend past remain.
        if (index + len > total) {
            return -2;
        }
        int sum = 0;
        for (int i = index; i < index + len; i++) {
            if (i != index + 3) {
                sum += buf[i] & 0xFF;
            }
        }
        // The sum skips the checksum byte itself, which matches getCheckSum computed with that
        // byte at 0.
        return (sum & 0xFF) == (buf[index + 3] & 0xFF) ? len : -3;
    }
}
