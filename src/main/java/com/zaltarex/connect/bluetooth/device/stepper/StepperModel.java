/*
 * Holds the live session state for one connected stepper: it takes raw packets, routes decoded
 * results by instruction type, keeps the current Sport record up to date and writes it to the
 * database. receive feeds the Parser, which calls back success. A hello packet either triggers a
 * time sync, when its id does not start with today's date, or starts a session. Starting a session
 * requests history data and polls for instant data every two seconds until live data arrives. A
 * MonitorThread watches the packet counter and, once packets stop, has the main-thread handler
 * save the session. disconnect saves and resets all of it.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltarex.connect.bluetooth.device.StepperDevice;
import com.zaltarex.content.BroadcastUtil;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.dao.UserDao;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.utils.DateUtil;
import com.zaltarex.utils.PreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * <p> 踏步机数据模型</p>
 */
public class StepperModel extends Parser.ParserListener {

    // 最新的个人数据
    private Sport sport;

    private Context context;
    // 设备
    private StepperDevice stepperDevice;

    // 解析器
    private Parser parser;

    // 打招呼成功的标志
    private boolean helloSuccess = false;
    // id
    private long id = 0;
    // 反馈体重的情况
    private boolean isJustReweight = false;
    // 是否已收到实时数据
    private boolean isInstant = false;
    // 连接断开的标志
    private boolean isDisconnected = false;
    // 是否校准时间
    private int timeSynchronized = -1;

    // 接收数据计数，用于检测休眠
    private long tag = 0L;
    /**
     * tag counts packets in receive. tagTemp holds the value seen at the monitor's last tick, and
     * tagEqualsCount counts consecutive ticks on which it stayed the same. These are written from
     * receive, the monitor thread, hello and disconnect.
     */
    private long tagTemp = -1L;
    private int tagEqualsCount = 0;

    private MonitorThread monitor;


    /**
     * Calories credited per step; for example, 1000 steps give about 152.86.
     */
    public static final float    CALORIE_PER_STEP  = 0.15285714F;
    private static final int     DORMANCY_MSG = 1;
    public static final int BLE_STATE_OFF     = 141;
    public static final int BLE_STATE_ON      = 142;
    public static final int BLE_STATE_SCANING = 143;


    private static volatile StepperModel instance = null;

    /**
     * The volatile field and the double check create the instance once. Later calls return it and
     * ignore their context and device arguments.
     */
    public static StepperModel getStepperModel(Context context, StepperDevice device) {
        if (instance == null) {
            synchronized (StepperModel.class) {
                if (instance == null) {
                    instance = new StepperModel(context, device);
                }
            }
        }
        return instance;
    }

    // handler消息
    private Handler handler;

    private StepperModel(Context context, StepperDevice device) {
        this.context = context;

        this.stepperDevice = device;

        // The handler runs on the main looper, so dormancy saves and the sendInstant polling run
        // on the main thread even though the monitor posts from its own thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DORMANCY_MSG:
                        dormancy();
                        break;
                    default:
                        break;
                }
            }
        };

        // The factory may return null; receive retries creating the parser on each packet until it
        // succeeds.
        this.parser = ParserFactory.createDefaultParser(context);

        if (parser != null) {
            parser.setParserListener(this);
        }
    }

    @Override
    public void success(String type, Map<String, String> map) {
        super.success(type, map);

        // Dispatches on the type string from the parser; any type not listed here is ignored after
        // the superclass call.
        if (type.equals("53")) {
            hello(map);
        } else if (type.equals("54")) {
            time(map);
        } else if (type.equals("48")) {
            data(map);
        } else if (type.equals("44")) {
            instant(map);
        } else if (type.equals("43")) {
            reweight(map);
        } else if (type.equals("42")) {
            weight(map);
        } else if (type.equals("5D")) {
            resetByValue(map);
        }
    }

    /**
     * Hello指令成功且有效<br>
     */
    private void hello(Map<String, String> map) {
        // While isJustReweight is set, a hello packet is handled as weight feedback instead of
        // starting a session.
        if (isJustReweight) {
            reweight(map);
        } else {
            isInstant = false;
            id = Long.valueOf(map.get("id"));
            // An id whose first six digits are not today's date starts a time sync. time() sends
            // hello again once the device confirms, so the session starts on the next hello.
            if (!isValid(id)) {
                timeSynchronized = 0;
                // 同步时间
                stepperDevice.syncTime();
            } else {
                float weight = Float.valueOf(map.get("weight"));
                helloSuccess = true;

                // The last session id is written to preferences only when it differs from the
                // cached one, which defaults to -1.
                Long temp = PreferencesUtils.getLong(context, "cache", "lastId", -1L);
                if (id != temp.longValue()) {
                    PreferencesUtils.putLong(context, "cache", "lastId", id);
                }
                // buildSport returns null when a record with this id is already stored, which
                // leaves sport null for this session.
                sport = buildSport(ZKApplication.getUser_2(), String.valueOf(id), weight);

                // The idle counters are reset and any previous monitor is stopped before a new one
                // starts, so only the new monitor counts ticks.
                tagEqualsCount = 0;
                tag = 0L;
                tagTemp = -1L;
                if (monitor != null) monitor.setStop(true);
                monitor = new MonitorThread();
                monitor.start();
                // hello成功，同步数据
                stepperDevice.syncData();

                // 发送实时数据
                sendInstant();
            }
        }
    }

    // 实例化Sport计数器
    private Sport buildSport(User history, String id, Float weight) {
        // Creates a fresh record only when a user is present and no stored record has this id.
        // Today's time and step totals for other ids of type 3 are stored in the ExceptThisTime
        // fields, and their calories use the same per-step factor.
        if (history != null) {
            SportDao dao = DaoFactory.createSportDao(context, history.userId);
            Sport temp = dao.loadBySportId(id);
            if (temp == null || TextUtils.isEmpty(temp.sportId)) {
                Sport sport = new Sport();
                sport.type = 3;
                sport.userId = history.userId;
                sport.sportId = id;
                sport.weight = weight;
                sport.unit = "stp";
                Date now = new Date();
                sport.gmtCreate = now;
                sport.gmtModify = now;
                sport.totalTimeExceptThisTime = dao.queryTimeToday(3, history.userId, sport.sportId);
                sport.totalValueExceptThisTime = dao.queryValueToday(3, history.userId, sport.sportId);
                sport.totalCalorieExceptThisTime = sport.totalValueExceptThisTime * CALORIE_PER_STEP;
                return sport;
            }
        }
        return null;
    }

    /**
     * 反馈体重<br>
     */
    private void reweight(Map<String, String> map) {
        long id = Long.valueOf(map.get("id"));
        float weight = Float.valueOf(map.get("weight"));
        // When the pending flag is set, it is cleared and the weight goes out on the JWEIGHT
        // action; otherwise it goes out on the WEIGHT action. Polling restarts in both cases.
        if (isJustReweight) {
            isJustReweight = false;
            BroadcastUtil.sendBroadcast(this.context, "com.zaltarex.content.ACTION_JWEIGHT", weight, id);
        } else {
            // 通知二次称重的广播
            BroadcastUtil.sendBroadcast(this.context, "com.zaltarex.content.ACTION_WEIGHT", weight, id);
        }
        sendInstant();
    }

    /**
     * 发送体重实时广播<br>
     */
    private void weight(Map<String, String> map) {
        long id = Long.valueOf(map.get("id"));
        float weight = Float.valueOf(map.get("weight"));
        BroadcastUtil.sendBroadcast(this.context, "com.zaltarex.content.ACTION_JWEIGHT", weight, id);
        sendInstant();
    }

    /**
     * 调整时间后的结果<br>
     */
    private void time(Map<String, String> map) {
        // Confirmation requires an "OK" value equal to "4f4b", ignoring case; a missing or
        // different value counts as failure. Only a pending sync (state 0) reacts: a failure
        // repeats syncTime, and a success marks the clock synced and sends hello again.
        boolean feedback = true;
        if (map.get("OK") == null) {
            feedback = false;
        } else {
            feedback = map.get("OK").equalsIgnoreCase("4f4b");
        }
        if (timeSynchronized == 0 && !feedback) {
            // 对时失败，重新对时
            stepperDevice.syncTime();
        } else if (timeSynchronized == 0 && feedback) {
            timeSynchronized = 1;
            stepperDevice.sayHello();
        }
    }

    /**
     * 恢复出厂指令<br>
     */
    private void resetByValue(Map<String, String> map) {
        // A missing "OK" value is reported as false.
        boolean feedback = map.get("OK") == null ? false : map.get("OK").equalsIgnoreCase("4f4b");
        // 通知恢复结果的广播
        BroadcastUtil.sendBroadcast(this.context, "com.zaltarex.content.ACTION_OK", feedback);
    }

    /**
     * 持续性发送实时信息<br>
     */
    private void sendInstant() {
        // Each call starts its own chain, which asks for instant data every two seconds until
        // isInstant turns true. hello, reweight and weight each start one, and disconnect's
        // removeCallbacksAndMessages cancels every pending step.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isInstant) {
                    stepperDevice.instant();
                    // 每两秒发送一条Instant
                    sendInstant();
                }
            }
        }, 2000);
    }

    /**
     * 接收实时数据<br>
     */
    private void instant(Map<String, String> map) {
        // Live data that arrives before a successful hello is answered with another hello instead
        // of being recorded.
        if (!helloSuccess) {
            stepperDevice.sayHello();
        } else {
            long id = Long.valueOf(map.get("id"));
            float weight = Float.valueOf(map.get("weight"));
            int time = Integer.valueOf(map.get("time"));
            float value = Float.valueOf(map.get("step"));
            // A different id means the device began another session: the id is saved to
            // preferences and a fresh record is built. isInstant stays false, so polling
            // continues.
            if (id != this.id) {
                this.id = id;
                PreferencesUtils.putLong(context, "cache", "lastId", this.id);
                if (sport != null) {
                    this.sport = buildSport(ZKApplication.getUser_2(), String.valueOf(this.id), weight);
                } else {
                    this.sport = buildSport(ZKApplication.getUser_2(), String.valueOf(this.id), weight);
                }
            } else {
                // Matching ids end the sendInstant polling.
                isInstant = true;
                if (sport != null) {
                    float tempTime = sport.time == null ? 0 : sport.time.floatValue();
                    // Time and steps only move forward: a value that is not larger than the stored
                    // one is ignored. Time is stored divided by 60, so 150 becomes 2.5. Only a
                    // rise in steps recalculates calories and saves.
                    if (time > tempTime) {
                        sport.time = time / 60.0f;
                    }
                    float tempValue = sport.value == null ? 0 : sport.value.floatValue();
                    if (value > tempValue) {
                        sport.value = value;
                        sport.calorie = value * CALORIE_PER_STEP;

                        saveOrUpdate();
                    }
                }
                SportCenter.getInstance(context).addSport(sport);
            }
        }
    }

    /**
     * 接收到历史数据，将这些数据生成Sport对象，同时插入本地DB表<br>
     */
    private void data(Map<String, String> map) {
        User history = ZKApplication.getUser_2();
        if (history != null) {
            int time = Integer.valueOf(map.get("time"));
            long id = Long.valueOf(map.get("id"));
            float weight = Float.valueOf(map.get("weight"));
            float value = Float.valueOf(map.get("step"));
            SportDao dao = DaoFactory.createSportDao(context, history.userId);

            Sport sport = dao.loadBySportId(String.valueOf(id));
            // A history record already in the database is overwritten with the new figures. A new
            // record takes its creation date from the id through correct.
            if (sport == null) {
                sport = new Sport();
                sport.type = 3;
                sport.sportId = String.valueOf(id);
                sport.gmtCreate = correct(id, false);
                sport.unit = "stp";

                float oldWeight = history.weight.floatValue();
                // A new record is attached to the user only when the device weight is within 2 of
                // the user's stored weight. For a stored 70.0, a reading of 71.5 is kept, while
                // 72.5 drops the whole record.
                boolean feasable = Math.abs(oldWeight - weight) < 2f;
                if (feasable) {
                    sport.userId = history.userId;
                } else {
                    return;
                }
            }

            sport.weight = weight;
            sport.value = value;
            sport.time = time / 60.0f;
            sport.calorie = value * CALORIE_PER_STEP;
            sport.gmtModify = new Date();
            sport.isDeleted = "n";

            syncData(sport);
        }
    }

    private void syncData(Sport sport) {
        if (sport != null && sport.userId != null) {
            // Records with no steps are not written.
            if (isNull(sport.value)) {
                // 运动量为0，不保存
                return;
            }
            SportDao dao = DaoFactory.createSportDao(context, sport.userId);
            dao.saveOrUpdate(sport);
        }
    }

    //数据接收
    public void receive(int index, byte[] source) {

        // Every packet is counted, whether or not it parses, and the monitor uses this count to
        // detect that the device has gone quiet.
        tag = tag + 1L;

        if (parser == null) {
            this.parser = ParserFactory.createDefaultParser(context);
            if (parser != null) {
                parser.setParserListener(this);
            }
        }
        if (parser != null) {
            parser.receive(index, source);
        }
    }

    private boolean isNull(Float value) {
        if (value == null || value == 0.0F) {
            return true;
        }
        return false;
    }

    /**
     * 对时间做逻辑校验<br>
     */
    private Date correct(Long id, boolean onlyValidOfToday) {
        Date date = null;
        try {
            // Ids under nine digits are replaced by the current time.
            if (id == null || id < 100000000L) {
                // 生成当前时间
                id = Long.valueOf(DateUtil.getyyMMddHHmmss());
            }
            long today = Long.valueOf(DateUtil.getyyMMdd());
            // Dividing by a million keeps the first six digits of a 12-digit id, so 123456789012
            // gives 123456; that prefix is compared as a number with today's yyMMdd.
            long temp = id / 1000000L;
            // Three cases replace the id with the current time: a prefix other than today when
            // onlyValidOfToday is set, a prefix later than today, or a prefix with fewer digits
            // than today's, which is what 9- to 11-digit ids produce.
            if (onlyValidOfToday && temp != today) {
                // 不是今天
                id = Long.valueOf(DateUtil.getyyMMddHHmmss());
            } else if (temp > today) {
                // 未来的数据
                id = Long.valueOf(DateUtil.getyyMMddHHmmss());
            } else if (Long.valueOf(temp).toString().length() < Long.valueOf(today).toString().length()) {
                // 日期位数不足
                id = Long.valueOf(DateUtil.getyyMMddHHmmss());
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
            // A value that does not parse as yyMMddHHmmss falls back to the current time.
            date = sdf.parse(String.valueOf(id));
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * 检验值的有效性，前6位须是今天的日期<br>
     */
    private boolean isValid(Long id) {
        if (id != null) {
            if (id >= 100000000L) {
                long today = Long.valueOf(DateUtil.getyyMMdd());
                // The two comparisons together test equality: the first six characters of the id
                // must equal today's yyMMdd.
                if (Long.valueOf(id.toString().substring(0, 6)) <= today && Long.valueOf(id.toString().substring(0, 6)) >= today) {
                    // 是今天
                    return true;
                }
            }
        }
        return false;
    }


    private void saveOrUpdate() {
        Sport sport = getSport();
        saveOrUpdate(sport);
    }

    private void saveOrUpdate(Sport sport) {
        if (sport != null && sport.userId != null) {
            if (isNull(sport.value)) {
                // 运动量为0，不保存
                return;
            }
            SportDao dao = DaoFactory.createSportDao(context, sport.userId);
            dao.saveOrUpdate(sport);
        }
    }

    /**
     * Recomputes calories from the step count and marks the record not deleted, then returns the
     * shared instance itself, so the caller writes that same object.
     */
    private Sport getSport() {
        Sport temp = null;
        if (this.sport != null) {
            float calorie = 0;
            if (!isNull(this.sport.value)) {
                calorie = this.sport.value * CALORIE_PER_STEP;
                this.sport.calorie = calorie;
            }
            this.sport.isDeleted = "n";
            temp = this.sport;
        }
        return temp;
    }

    public void uploadMacAddress(String mac_) {
        if (mac_ != null) {
            // Colons are removed and letters lowered, so "0A:1B" is stored as "0a1b". The change
            // is written through the user DAO only when a user is present.
            String mac = mac_.replaceAll(":", "").toLowerCase(Locale.getDefault());
            if (ZKApplication.getUser_2() != null) {
                ZKApplication.getUser_2().mac = mac;
                // 更新用户
                UserDao dao = DaoFactory.createUserDao(context, ZKApplication.getUser_2().userId);
                dao.update(ZKApplication.getUser_2());
            }
        }
    }


    //蓝牙连接断开，保存当前运动数据
    public void disconnect() {
        // Before the state is cleared, the session is saved with SportCenter's simplified speed
        // series, as JSON, in extra.
        if (this.sport != null) {
            SportCenter.SportInstantStatus status = SportCenter.getInstance(context).getSportInstantStatus(sport.type);
            if (status != null) {
                Gson gson = new Gson();
                sport.extra = gson.toJson(status.getSimplifiedSpeed(30.0));
            }
            saveOrUpdate();
        }
        this.isDisconnected = false;
        this.helloSuccess = false;
        // Removing all callbacks and messages stops every sendInstant chain and any queued
        // dormancy save.
        handler.removeCallbacksAndMessages(null);
        this.tagEqualsCount = 0;
        this.tag = 0L;
        this.tagTemp = -1L;
        if (monitor != null) {
            monitor.setStop(true);
            monitor = null;
        }

    }

    //休眠函数
    private void dormancy() {
        // Saves the current record the same way disconnect does but keeps the session state, so
        // live updates continue if packets resume.
        if (!isDisconnected) {
            if (this.sport != null) {
                SportCenter.SportInstantStatus status = SportCenter.getInstance(context).getSportInstantStatus(sport.type);
                if (status != null) {
                    Gson gson = new Gson();
                    sport.extra = gson.toJson(status.getSimplifiedSpeed(30.0));
                }

                saveOrUpdate();
            }
        }
    }

    private class MonitorThread extends Thread {
        /**
         * run is checked once per two-second tick, so setStop takes effect after at most one
         * sleep.
         */
        boolean run = true;

        public void setStop(boolean stop) {
            this.run = !stop;
        }

        @Override
        public void run() {
            while (run) {
                // Fires only when no packet arrived since the last tick and the counter is exactly
                // 10. Every other tick records tag and increments the counter, which restarts when
                // a packet arrived.
                if (tagTemp == tag && tagEqualsCount == 10) {
                    // The counter stays at 10 while no packet arrives, so this message repeats
                    // every tick. From a fresh reset, ten ticks (about 20 seconds) pass before the
                    // first one.
                    handler.sendEmptyMessage(DORMANCY_MSG);
                } else {
                    if (tagTemp != tag) tagEqualsCount = 0;
                    tagTemp = tag;
                    tagEqualsCount++;
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
