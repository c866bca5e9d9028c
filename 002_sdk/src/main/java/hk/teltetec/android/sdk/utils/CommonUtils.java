package hk.teltetec.android.sdk.utils;

import java.util.TimeZone;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 字节数组转十六进制字符串，每字节两位大写，无分隔符，例如 {0x01, (byte) 0xC2} 得到 "01C2"。
     * null 返回 null。
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(src.length * 2);
        for (byte b : src) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * 当前默认时区相对 UTC 的小时数（含夏令时），例如东八区为 8.0，印度为 5.5
     */
    public static float getCurrentTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }
}
