/*
 * Exposes the native data_parse parser, loaded together with the class, which turns packet bytes
 * into doubles.
 */
package com.zaltarex.connect.auconnect;

public class DataParse {

    public static final int MODE_NORMAL = 0;  //正常模式

    static {
        System.loadLibrary("data_parse");
    }

    /**
     * 解析设备发过来的byte数据
     */
    public static native double[] parse(byte[] data, int mode);
}
