/*
 * Wraps the native data_decod library as a singleton that is created on first use. The constructor
 * reads the zkaukey manifest meta-data and initializes the native module with the internal
 * dataListener. Short wave samples go in through putWaveData, startConnect starts the native
 * decoding, and byte arrays or errors come back through dataListener. releaseDataDecod frees the
 * native module and clears the singleton, so the next getInstance builds a new one.
 */
package com.zaltarex.connect.auconnect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DataDecod{

    static {
        System.loadLibrary("data_decod");
    }

    public static final int DATA_LENGTH = 10;

    private static DataDecod instance;

    private DataDecod(Context context) {
        //key从清单文件的meta-data "zkaukey" 中读取，找不到时为 "null"
        String key = "null";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get("zkaukey") != null) {
                key = appInfo.metaData.get("zkaukey").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // dataListener is passed instead of mCallback, so a callback set later with setCallback
        // still receives results. With no callback set, results are dropped.
        initDataDecod(dataListener, DATA_LENGTH, key, context);
    }

    private static synchronized void initDecod(Context context) {
        instance = new DataDecod(context);
    }

    public static DataDecod getInstance(Context context){
        if(instance == null)
            initDecod(context);
        return instance;
    }

    private OnReceiverDataListener mCallback;
    public void setCallback(OnReceiverDataListener callback) {
        mCallback = callback;
    }

    private OnReceiverDataListener dataListener = new OnReceiverDataListener() {
        @Override
        public void onReceiverData(byte[] values) {
            if (mCallback != null)
                mCallback.onReceiverData(values);
        }

        @Override
        @Deprecated
        public void onReceiverRate(int rate) {
        }

        @Override
        public void onReceiverError() {
            if (mCallback != null)
                mCallback.onReceiverError();
        }

    };

    public void releaseDataDecod() {
        release();
        instance = null;
    }

    //初始化解码模块
    private native void initDataDecod(OnReceiverDataListener callback, int values_length, String key, Context context);

    //添加数据到解码模块
    public native void putWaveData(short data);

    //开始解码
    public native void startConnect();

    //释放模块
    private native void release();
}
