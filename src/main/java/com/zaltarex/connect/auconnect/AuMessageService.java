/*
 * Records headset-microphone audio and passes the samples to a decoder, reporting decoded bytes
 * and connection state to listeners on the main thread. A single shared instance owns a
 * main-looper Handler, an unbounded queue of 16-bit samples, and a consumer thread started in the
 * constructor that drains the queue into DataDecod and an optional WaveView. initService creates
 * the AudioRecord and registers a headset-plug receiver; plugging in a headset with a microphone
 * starts an AuRecordThread that fills the queue, and unplugging stops it. DataDecod reports back
 * through OnReceiverDataListener, and destory unregisters the receiver and stops both threads.
 */
package com.zaltarex.connect.auconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * AuMessageService 负责与设备之间的音频通信（使用耳机通信方式）
 */
public class AuMessageService implements OnReceiverDataListener {

    public static final String ACTION_ON_RECEIVER_DATA = "action_on_receiver_data";

    // 状态
    public static final int CONNECT_STATUS_CONNECT = 0; // 连接成功
    public static final int CONNECT_STATUS_DISCONNECT = 1; // 断开连接
    public static final int CONNECT_STATUS_ERROR = 2; // 解析错误

    private static final String TAG = "AuMessageService";

    // 单例
    private static volatile AuMessageService instance;
    private Context mContext; // the context in AuMessageService
    private Handler mHandler;  // the handler in AuMessageService

    /**
     * Filled by the recording thread and emptied by readQueueThread.
     */
    private LinkedBlockingQueue<Short> mWaves; // 从mAudioRecord中读取出来的波形数据
    private AudioRecord mAudioRecord; // 录音对象
    /**
     * Minimum buffer size in bytes from getMinBufferSize.
     */
    private int mAudioBuffSize = 0; // 声音buff值

    private AuRecordThread recordThread;

    private int status = CONNECT_STATUS_DISCONNECT;
    private boolean isHeadSetOn = false; // 是否插入了带mic的耳机
    /**
     * Set when decoded data arrives and cleared by every headset broadcast; while it is true,
     * stopRecord does nothing.
     */
    private boolean isSuccessConnected = false; // 收到设备数据后标志为true
    private boolean stopping = false;

    private OnReceiveValuesListener dataLis;
    private OnConnectionStateChangeListener connectLis;

    private WaveView waveLineView;

    /**
     * 初始化Handler、波形队列，并启动QUEUE读取线程
     */
    private AuMessageService(Context context) {
        mContext = context;
        // Bound to the main looper so every listener callback posted through it runs on the UI
        // thread.
        mHandler = new Handler(context.getMainLooper());
        mWaves = new LinkedBlockingQueue<>();
        DataDecod.getInstance(context).setCallback(AuMessageService.this);
        // Runs for the whole life of the instance, blocking in take() until recording produces
        // samples.
        readQueueThread.start(); // 启动QUEUE读取线程
    }

    /**
     * 获取AuMessageService实例
     */
    public static AuMessageService getInstance(Context context) {
        // Double-checked locking over the volatile field; only the first caller's context is kept,
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (AuMessageService.class) {
                if (instance == null) {
                    instance = new AuMessageService(context);
                }
            }
        }
        return instance;
    }

    public void initService(){
        // The headset-plug broadcast is sticky, so registering delivers the current plug state at
        // once and a headset already plugged in starts recording.
        initRecord();
        registerHeadsetPlugReceiver();
    }

    /**
     * 初始化录音启动相关数据
     */
    public void initRecord() {
        // 采样率44100
        int mAudioFreq = 44100;
        // 单声道
        int mAudioChannelCfg = AudioFormat.CHANNEL_IN_MONO;
        // 数据位宽 16
        int mAudioEncode = AudioFormat.ENCODING_PCM_16BIT;

        // 计算申请缓存的最小长度，参数格式为 AudioRecord.getMinBufferSize(采样率,单声道,数据位宽)
        mAudioBuffSize = AudioRecord.getMinBufferSize(mAudioFreq, mAudioChannelCfg, mAudioEncode);
        // Mono 16-bit at 44100 Hz; AuRecordThread reads half this many shorts per call, since each
        // sample is two bytes.
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mAudioFreq, mAudioChannelCfg, mAudioEncode, mAudioBuffSize);
    }

    /**
     * 设置波形图
     */
    public void setWaveView(WaveView waveLineView){
        this.waveLineView=waveLineView;
    }

    /**
     * 设置源数据回调
     */
    public void setOnReceiveValuesListener(OnReceiveValuesListener lis) {
        dataLis = lis;
    }

    /**
     * 设置连接器状态回调
     */
    public void setOnConnectionStateChangeListener(OnConnectionStateChangeListener lis) {
        connectLis = lis;
    }

    /**
     * 停止并销毁录音线程<br>
     * 应该放置在页面的destroy方法里
     */
    public void destory() {
        // Interrupting the consumer breaks its blocking take(); the exception is caught, the
        // cleared flag ends the loop, and the thread then releases the decoder.
        mContext.unregisterReceiver(receiver);
        if(recordThread!=null){
            recordThread.destory();
        }
        readQueueThreadIsRunning=false;
        readQueueThread.interrupt();
    }

    /**
     * 注册耳机插入拔出广播接收器
     */
    private void registerHeadsetPlugReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * 耳机插入拔出广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A state of 1 means plugged in and a microphone of 1 means the headset has a mic;
            // both default to 0 when missing.
            int state = intent.getIntExtra("state", 0);
            int microphone = intent.getIntExtra("microphone", 0);
            // Clearing the flag first lets stopRecord tear down the recording on unplug even after
            // data was received.
            isSuccessConnected = false;
            if (state == 1 && microphone == 1) {// 耳机插入有mic
                isHeadSetOn = true;
                // Recording starts one second after the plug event, on the main thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRecord();
                    }
                }, 1000);
            } else {// 耳机拔出
                isHeadSetOn = false;
                stopRecord();
            }
        }
    };

    /**
     * 停止录音
     */
    public void stopRecord() {
        if (!isSuccessConnected) {
            if(recordThread!=null){
                recordThread.destory();
                recordThread = null;
            }
        }
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // The old thread is destroyed first because its destory releases the recorder; initRecord
        // then creates a fresh one, which must exist before the new thread copies it in its
        // constructor.
        if (recordThread != null) {
            recordThread.destory();
            recordThread = null;
        }
        initRecord();
        recordThread = new AuRecordThread(this);
        // The decoder is started before the thread, so the first samples reach a decoder that is
        // already running.
        DataDecod.getInstance(mContext).startConnect();
        recordThread.start();
    }

    /**
     * 获取连接状态
     *
     * @return int 连接状态
     */
    public int getConnectStatus() {
        return status;
    }

    /**
     * 获取当前耳机插入状态
     *
     * @return 是否插入耳机
     */
    public boolean isHeadSetOn() {
        return isHeadSetOn;
    }

    /**
     * 状态改变后回调状态
     */
    private void changeConnectStatus(int status) {
        // Reports only real changes; the posted runnable reads this.status when it runs, so it
        // delivers whatever the status is at that moment.
        if (this.status != status) {
            this.status = status;
            Log.d(TAG,"change status->"+ status);
            if (connectLis != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectLis.onConnectionStateChange(AuMessageService.this.status);
                    }
                });
            }
        }
    }

    /**
     * QUEUE读取线程：把波形数据交给解码器和波形图
     */
    private boolean readQueueThreadIsRunning = true;
    Thread readQueueThread = new Thread() {
      public void run() {
            while (readQueueThreadIsRunning) {
                try {
                    // Drops the whole backlog once it passes 10240 samples, about 0.23 s of audio
                    // at 44100 Hz, so decoding never falls far behind the live signal.
                    if (mWaves.size() > 10240) {
                        mWaves.clear();
                    }
                    // This blocks until a sample arrives or destory() interrupts it, and the
                    // running flag is then rechecked.
                    short data = mWaves.take();
                    DataDecod.getInstance(mContext).putWaveData(data);
                    if(waveLineView!=null){
                        waveLineView.setData(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
          DataDecod.getInstance(mContext).releaseDataDecod();
        }
    };

    @Override
    public void onReceiverData(final byte[] datas) {
           mHandler.post(new Runnable() {
               @Override
               public void run() {
                   if (datas != null) {
                       isSuccessConnected = true;
                   }
                   if (dataLis != null) {
                       dataLis.OnReceiveDeviceData(datas);
                   }
               }
           });
    }

    @Override
    @Deprecated
    public void onReceiverRate(int rate) {}

    @Override
    public void onReceiverError() {
        if (connectLis != null) {
            connectLis.onConnectionStateChange(AuMessageService.CONNECT_STATUS_ERROR);
        }
        stopRecord();
    }

    // 读取AUDIO人声线程
    public static class AuRecordThread extends Thread {
        private boolean isRunning = true;
        private AudioRecord mAudioRecord;
        private short[] waves;
        private int mAudioBuffSize;
        private final LinkedBlockingQueue<Short> mWaves;
        private AuMessageService mService;

        /**
         * Takes the recorder, buffer size and queue as they are when the thread is constructed.
         */
        public AuRecordThread(AuMessageService service) {
            mAudioRecord = service.mAudioRecord;
            mAudioBuffSize = service.mAudioBuffSize;
            mWaves = service.mWaves;
            mService=service;
        }

        /**
         * Stops and releases the recorder and reports a disconnect; the loop in run ends once it
         * sees the cleared flag.
         */
        public void destory() {
            isRunning = false;
            try {
                if (mAudioRecord != null) {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mService.changeConnectStatus(CONNECT_STATUS_DISCONNECT);
                }
                mAudioRecord = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // E.g. a 3584-byte minimum buffer gives 1792 samples per read.
            waves = new short[mAudioBuffSize / 2];
            // An uninitialised recorder skips the read loop and goes straight to reporting a
            // disconnect.
            if (mAudioRecord == null
                    || mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {// 录音尚未初始化完成
            } else {
                try {
                    mAudioRecord.startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reports CONNECT and starts reading only if recording actually began.
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {// 录音已经开始
                    mService.changeConnectStatus(CONNECT_STATUS_CONNECT);
                    while (isRunning) {
                        try {
                            if (mAudioRecord != null) {
                                int bufResult = mAudioRecord.read(waves, 0,
                                        waves.length);
                                // Negative error codes are skipped; otherwise bufResult is the
                                // number of samples read, and each one is queued.
                                if (bufResult != AudioRecord.ERROR_INVALID_OPERATION
                                        && bufResult != AudioRecord.ERROR_BAD_VALUE) {
                                    for (int i = 0; i < bufResult; i ++) {
                                        mWaves.offer(waves[i]);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // Runs whenever the loop ends or recording never started; changeConnectStatus ignores
            // repeats, so a disconnect already reported by destory is not sent again.
            mService.changeConnectStatus(CONNECT_STATUS_DISCONNECT);
        }
    }

    public interface OnConnectionStateChangeListener {
        void onConnectionStateChange(int connectionState);
    }

    public interface OnReceiveValuesListener {
        void OnReceiveDeviceData(byte[] values);
    }
}
