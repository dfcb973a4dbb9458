/*
 * Keeps one AuMessageService alive as an Android service and passes its raw device packets through
 * DataParse into ten numbers. Those numbers are cached in values and sent to the Treadmill or Bike
 * singleton chosen by the flag value. Connection-state callbacks tear those devices down, and on
 * state 2 they post a toast through a main-looper Handler. Static helpers reach the running
 * service through the instance field, which onCreate sets and onDestroy clears, and fall back to
 * defaults when it is null.
 */
package com.zaltarex.connect.auconnect;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.zaltarex.connect.auconnect.device.Bike;
import com.zaltarex.connect.auconnect.device.Treadmill;
import com.zaltarex.content.Broadcast;
import com.zaltarex.sport.R;

import java.util.List;

public class AudioService extends Service implements AuMessageService.OnReceiveValuesListener,
        AuMessageService.OnConnectionStateChangeListener {

    private static final String TAG = "AudioService";

    /**
     * Holds the latest parsed packet, one slot per reading in the order OnReceiveDeviceData writes
     * them. getConnectionValues hands out this same array, so callers see later packets overwrite
     * it.
     */
    private double[] values = new double[10];
    private AuMessageService auService;
    private Treadmill treadmill;
    private Bike bike;
    private static AudioService instance;
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.instance = this;
        auService = AuMessageService.getInstance(this);
        auService.initService();
        auService.setOnReceiveValuesListener(this);
        auService.setOnConnectionStateChangeListener(this);
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 连接错误时提示
                    case 2:
                        // The toast appears only while the app's process is in the foreground, so
                        // an error raised in the background stays silent.
                        if (isForeground(AudioService.this)) {
                            Toast.makeText(AudioService.this, R.string.error__audio_connect_error, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Finds this app's process among the running processes and returns true only for
     * IMPORTANCE_FOREGROUND. The result stays false if the process is not listed or if any
     * exception is thrown.
     */
    public static boolean isForeground(Context context) {
        boolean isForeground = false;

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //获取当前运行进程的List
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // 遍历进程信息，找到本应用的进程后判断其是否为前台进程
                if (appProcess.processName.equals(context.getPackageName())) {
                    isForeground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isForeground;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing. Only a start extra of true begins recording, so
        // init(Context), which sends false, just makes sure the service is running.
        if (intent != null) {
            boolean start = intent.getBooleanExtra("start", false);
            if (start) {
                if (auService != null) {
                    auService.startRecord();
                } else {
                    auService = AuMessageService.getInstance(this);
                    auService.startRecord();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        auService.destory();
        // Once the static reference is cleared, getConnectionValues, isHeadSetOn and start take
        // their no-service paths.
        instance = null;
    }

    @Override
    public void OnReceiveDeviceData(byte[] value) {
        //解析设备传过来的10个值；第5个值为跑步机(0)/单车(1)标志
        double[] ds = DataParse.parse(value, DataParse.MODE_NORMAL);
        String s = "";
        for (byte b : value) {
            s += String.format("%02x ", b);
        }

        // Every reading except heart rate and the two speeds is truncated to int before it is
        // cached, so a parsed mileage of 12.7 is stored as 12.0.
        int id = (int) ds[0];
        int state = (int) ds[1];
        int incline = (int) ds[2];
        int resistance = (int) ds[3];
        int flag = (int) ds[4];
        int mileage = (int) ds[5];
        double heartRate = ds[6];
        int time = (int) ds[7];
        double speed = ds[8];
        double smoothSpeed = ds[9];
        values[0] = id;
        values[1] = state;
        values[2] = incline;
        values[3] = resistance;
        values[4] = flag;
        values[5] = mileage;
        values[6] = heartRate;
        values[7] = time;
        values[8] = speed;
        values[9] = smoothSpeed;
        // Flag 0 goes to the treadmill and flag 1 to the bike, and each singleton is fetched the
        // first time it is needed. Any other flag still updates values but reaches neither device.
        if (flag == 0) {
            if (treadmill == null)
                treadmill = Treadmill.getInstance(this);
            treadmill.receive(id, state, incline, resistance, flag, mileage, heartRate, time, speed, smoothSpeed);
        } else if (flag == 1) {
            if (bike == null)
                bike = Bike.getInstance(this);
            bike.receive(id, state, incline, resistance, flag, mileage, heartRate, time, speed, smoothSpeed);
        }
    }

    @Override
    public void onConnectionStateChange(int state) {
        // State 2 goes through the main-looper handler, so the toast is shown on the UI thread.
        if (state == 2)
            handler.sendEmptyMessage(2);
        else if (state == 0) {
            if (treadmill != null)
                treadmill.release();
            if (bike != null)
                bike.release();
        } else if (state == 1) {
            // State 1 broadcasts the disconnect first. Then each existing device records the
            // disconnect and saves before it is released; state 0 releases the devices without
            // saving.
            Broadcast.Builder builder = new Broadcast.Builder("com.zaltarex.content.ACTION_AUDIO_STATE_DISCONNECTED");
            builder.send(this);
            if (treadmill != null) {
                treadmill.receiveDisconnect();
                treadmill.save();
            }
            if (bike != null) {
                bike.receiveDisconnect();
                bike.save();
            }
            if (treadmill != null)
                treadmill.release();
            if (bike != null)
                bike.release();
        }
    }

    /**
     * With a running service this returns its live array, not a copy. With no service it returns a
     * fresh array of DataDecod.DATA_LENGTH zeros.
     */
    public static double[] getConnectionValues() {
        double[] values = null;
        if (instance != null) {
            values = instance.values;
        } else {
            values = new double[DataDecod.DATA_LENGTH];
            for (int i = 0; i < DataDecod.DATA_LENGTH; i++)
                values[i] = 0;
        }
        return values;
    }

    public static final boolean isHeadSetOn(Context contxt) {
        boolean on = false;
        // When the service and its AuMessageService exist, the check is delegated to it. Otherwise
        // only a wired headset is checked, through AudioManager.
        if (instance != null && instance.auService != null)
            on = instance.auService.isHeadSetOn();
        else {
            AudioManager localAudioManager =
                    ((AudioManager) contxt.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
            on = localAudioManager.isWiredHeadsetOn();
        }
        return on;
    }

    /**
     * Starts the service through the application context, and the start flag reaches
     * onStartCommand as the start extra. A null context does nothing.
     */
    public static final void init(Context contxt, boolean start) {
        if (contxt != null) {
            Intent intent = new Intent(contxt.getApplicationContext(), AudioService.class);
            intent.putExtra("start", start);
            contxt.startService(intent);
        }
    }

    public static final void init(Context contxt) {
        if (contxt != null) {
            Intent intent = new Intent(contxt.getApplicationContext(), AudioService.class);
            intent.putExtra("start", false);
            contxt.startService(intent);
        }
    }

    /**
     * With no running service, this starts the service with start set to true, so recording begins
     * in onStartCommand. Otherwise recording starts at once on the existing AuMessageService,
     * which is created first if it is null.
     */
    public static final void start(Context contxt) {
        if (instance == null) {
            AudioService.init(contxt, true);
        } else {
            if (instance.auService != null)
                instance.auService.startRecord();
            else {
                instance.auService = AuMessageService.getInstance(instance);
                instance.auService.startRecord();
            }
        }
    }
}
