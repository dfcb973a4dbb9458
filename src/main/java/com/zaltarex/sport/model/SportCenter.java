/*
 * Keeps today's per-type sport summary for the signed-in user in one shared SportCenter object and
 * tells UI listeners on the main thread when it changes. Records enter through the addSport
 * overloads: each one is copied into a history list, saved in the background for some types,
 * merged into the matching summary entry, and then, for the stepper, heart-rate, bike and
 * treadmill types, fed into a live SportInstantStatus that keeps a rolling speed series.
 * loadAllDataAsync refills the summary from the DAO and posts a full refresh. All listener calls
 * go through one main-looper Handler. The static helpers report device connection and Bluetooth
 * state.
 */
package com.zaltarex.sport.model;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.goebl.simplify.PointExtractor;
import com.goebl.simplify.Simplify;
import com.zaltarex.connect.auconnect.device.Bike;
import com.zaltarex.connect.auconnect.device.Treadmill;
import com.zaltarex.connect.bluetooth.device.HeartRateDevice;
import com.zaltarex.connect.bluetooth.device.StepperDevice;
import com.zaltarex.content.BroadcastUtil;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.dao.UserDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportCenter {
    private static SportCenter mInstance;
    private final static Object mLock = new Object();
    /**
     * Today's summary: addSport merges into the first entry that findSport matches, so there is
     * one entry per type, or per typeId for type 20. New entries go in at index 0. This same list
     * object is handed to every listener.
     */
    private ArrayList<Sport> mSportsToPresent = new ArrayList<Sport>();
    private Context mContext;
    /**
     * Long-lived listeners, added without duplicates; each is called on every
     * MSG_NOTIFY_DATACHANGED_LISTENER message until removed.
     */
    private ArrayList<OnDataChangedListener> onDataChangedListeners;
    /**
     * One-shot listeners: notifyDataChangedForTargetInMainThread calls them once and then clears
     * the list.
     */
    private ArrayList<OnDataChangedListener> targetOnDataChangedListeners;
    /**
     * The last sport that processIfConnectable handled; getConnectSport returns it only while its
     * device reports connected.
     */
    private Sport connectSport;
    /**
     * Gets the copy that each addSport call makes, in call order; entries are only ever added,
     * never merged.
     */
    private ArrayList<Sport> mSportsList = new ArrayList<Sport>(); // 所有添加过的运动
    private SpeedCalculator speedCalculator;
    private StepperFrequencyCalculator stepperCalculator;
    /**
     * One rolling status per device type, reused across readings. Stepper, bike and treadmill
     * statuses are rebuilt when a reading's sportId differs from the one they were made for.
     */
    private SportInstantStatus mBikeStatus, mTreadmillStatus, mStepperStatus, mHeartRateStatus;
    /**
     * Points at whichever of the four statuses processIfConnectable updated last, and is passed to
     * every listener call.
     */
    private SportInstantStatus mCurrentSportStatus;

    /**
     * The application context is kept so this process-wide object never holds on to an Activity.
     */
    private SportCenter(Context context) {
        mContext = context.getApplicationContext();
        // Bound to the main looper, so messages posted from any thread, including AsyncTask
        // callbacks, reach listeners on the UI thread.
        mHandler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NOTIFY_DATACHANGED_LISTENER: { // 通知页面数据刷新了。
                        Sport sport = (Sport) msg.obj;
                        notifyDataChangedInMainThread(sport);
                    }
                    break;
                    case MSG_NOTIFY_DATACHANGED_LISTENER_FOR_TARGET: { // 通知页面数据刷新了。
                        Sport sport = (Sport) msg.obj;
                        notifyDataChangedForTargetInMainThread(sport);
                    }
                    break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }


        };
        // Must run after mHandler is assigned, because the load ends in notifyDataChanged, which
        // posts through mHandler.
        loadAllDataAsync(false);
    }

    /**
     * Creation happens under the static lock, so concurrent first calls build only one instance.
     * Later calls ignore their context argument.
     */
    public static SportCenter getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new SportCenter(context.getApplicationContext());
            }
        }

        return mInstance;
    }

    /**
     * The query runs on a background thread and the list is swapped on the main thread. target
     * selects which listener set gets the closing message: false for the long-lived listeners,
     * true for the one-shot ones.
     */
    private void loadAllDataAsync(final boolean target) {
        new AsyncTask<Void, Void, ArrayList<Sport>>() {
            @Override
            protected ArrayList<Sport> doInBackground(Void... params) {
                // Without a signed-in user nothing is read and null is returned, which leads to
                // the fallback branch in onPostExecute.
                if (ZKApplication.getUser_2() != null) {
                    String userId = ZKApplication.getUser_2().userId;
                    SportDao sportDao = DaoFactory.createSportDao(mContext, userId);
                    List<Sport> list = sportDao.loadAllByUserIdGroupByTypeAndDate(userId);
                    if (list != null && list.size() > 0) {
                        ArrayMap<Integer, Sport> filter = new ArrayMap<Integer, Sport>(list.size());
                        final int size = list.size();
                        // Deduplicates by sport.key(), keeping the first row the DAO returns for
                        // each key. Example: rows with keys 7, 7, 9 leave the first 7 row and the
                        // 9 row.
                        for (int i = 0; i < size; i++) {
                            Sport sport = list.get(i);
                            Sport s = filter.get(sport.key());
                            if (s == null) {
                                filter.put(sport.key(), sport);
                            }
                        }
                        // ArrayMap keeps entries ordered by key hash code, so this list follows
                        // key order rather than DAO order.
                        return new ArrayList<Sport>(filter.values());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<Sport> result) {
                if (result != null) {
                    if (mSportsToPresent == null) {
                        mSportsToPresent = new ArrayList<Sport>();
                    } else {
                        mSportsToPresent.clear();
                    }

                    // Contents are replaced in place, so listeners that already hold this list
                    // object see the new data.
                    mSportsToPresent.addAll(result);
                    if (!target) {
                        notifyDataChanged(null);
                    } else {
                        notifyDataChangedForTarget(null);
                    }
                } else {
                    // With no stored rows, the summary is reset to one type-21 entry with value 0.
                    // That addSport call also saves the entry and posts its own data-changed
                    // message before the one below. It adds nothing when no user is signed in.
                    mSportsToPresent.clear();
                    addSport(21, 0.f, "stp");
                    if (!target) {
                        notifyDataChanged(null);
                    } else {
                        notifyDataChangedForTarget(null);
                    }
                }
            }
        }.execute();
    }

    /**
     * Sums calorie over the summary entries. Because there is one entry per key, each type counts
     * once. An empty list gives 0.
     */
    public float queryTodayCalorie() {
        // 计算到今天为止的总消耗。
        float calorie = 0;
        if (mSportsToPresent != null && mSportsToPresent.size() > 0) {
            final int size = mSportsToPresent.size();
            for (int i = 0; i < size; i++) {
                Sport sport = mSportsToPresent.get(i);
                calorie += sport.calorie;
            }
        }
        return calorie;
    }

    /**
     * Works only after getInstance has created the singleton, and returns 0 before that. It takes
     * the first summary entry of the type, ignoring typeId.
     */
    public static float queryTodayCalorie(int type) {
        // 计算到今天为止的总消耗。
        if (mInstance != null) {
            Sport sport = mInstance.findSport(type);
            if (sport != null) {
                return sport.calorie;
            }
        }

        return 0.f;
    }


    /**
     * Unpacks a Sport bean into the full overload, including its sportId and its three "except
     * this time" totals. A null argument does nothing.
     */
    public void addSport(Sport sport) {
        if (sport != null) {
            addSport(sport.sportId, sport.type, sport.typeId, sport.name, sport.weight, sport.time,
                    sport.value, sport.unit, sport.calorie, sport.extra, sport.lastValue,
                    sport.targetValue, sport.status, sport.device, sport.speed, sport.pressure,
                    sport.instantPressure, sport.instantSpeed, sport.totalTimeExceptThisTime,
                    sport.totalValueExceptThisTime, sport.totalCalorieExceptThisTime);
        }
    }

    /**
     * Shorthand that leaves every other field zero or null. Zero fields leave the matching summary
     * fields untouched when merged.
     */
    public void addSport(int type, float value, String unit) {
        addSport(null, type, null, null, 0, 0, value, unit, 0, null, 0, 0, 0, null, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * 添加一个步数，按固定系数换算成千卡。
     */
    public void addWalkStep(float step, String unit) {
        // Calories are derived from steps with a fixed factor. Example: 1000 steps give 1000 ×
        // 0.05403509 ≈ 54.04.
        float calorie = step * 0.05403509f;
        addSport(null, 21, null, null, 0, 0, step, unit, calorie, null, 0, 0, 0, null, 0, 0, 0, 0, 0, 0, 0);
    }

    public void addSport(int type, float time, float value, String unit) {
        addSport(null, type, null, null, 0, time, value, unit, 0, null, 0, 0, 0, null, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * weight is passed as both weight and value so the merge and the user-profile update below
     * both see it.
     */
    public void addWeight(float weight, String device) {
        addSport(null, 5, null, null, weight, 0, weight, "kg", 0, null, 0, 0, 0, device, 0, 0, 0, 0, 0, 0, 0);
    }

    public void addHeight(float height, String device) {
        addSport(null, 6, null, null, 0, 0, height, "cm", 0, null, 0, 0, 0, device, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Central entry point. Nothing happens unless a user is signed in. The order is: build, copy
     * to history, save, merge into the summary, sync the user profile for types 5 and 6, update
     * the live device status, and post a change message.
     */
    public void addSport(String sportId, int type, String typeId, String name, float weight, float time, float value,
                         String unit, float calorie, String extra, float lastValue, float targetValue,
                         int status, String device, float speed, float pressure, float instantPressure, float instantSpeed,
                         float totalTimeExceptThisTime, float totalValueExceptThisTime, float totalCalorieExceptThisTime) {
        if (ZKApplication.getUser_2() != null) {

            String userId = ZKApplication.getUser_2().userId;
            Sport newSport = SportFactory.create(userId, sportId, type, typeId, name,
                    weight, time, value, unit, calorie, extra, lastValue,
                    targetValue, status, device, speed, pressure,
                    instantPressure, instantSpeed);

            // The copy goes to history and storage. newSport itself may become the summary entry,
            // which later merges change in place.
            Sport clone = newSport.copy();
            if (mSportsList == null) {
                mSportsList = new ArrayList<Sport>();
            }
            mSportsList.add(clone);

            // Only types 4–21 are persisted; see saveSportAsync.
            saveSportAsync(clone);
            Sport sport = findSport(type, typeId);

            // First record of this type today. It becomes the summary entry after the prior totals
            // are folded in, and it is inserted at the front.
            if (sport == null) {
                sport = newSport;
                updateThisInfoOfPresentSport(sport, type, totalTimeExceptThisTime, totalValueExceptThisTime, totalCalorieExceptThisTime);
                mSportsToPresent.add(0, sport);
            } else {
                updatePresentSport(sport, newSport, totalTimeExceptThisTime, totalValueExceptThisTime, totalCalorieExceptThisTime);
            }

            // For type 5, a zero weight argument takes value as the weight. If the value is
            // positive and differs from the user's stored weight, the in-memory user and the DAO
            // are updated and a USER_UPDATE broadcast is sent. Equal values skip all of that.
            if (type == 5) {
                if (weight == 0) {
                    sport.weight = value;
                }
                sport.gmtCreate = new Date();
                if (value > 0 && ZKApplication.getUser_2().weight.floatValue() != value) {
                    ZKApplication.getUser_2().weight = value;
                    UserDao userdao = DaoFactory.createUserDao(mContext, ZKApplication.getUser_2().userId);
                    userdao.updateWeight(ZKApplication.getUser_2().userId, value);

                    Intent borad = new Intent("com.zaltarex.sport.USER_UPDATE");
                    BroadcastUtil.sendBroadcast(mContext, borad);
                }
            }

            if (type == 6) {
                // Same profile sync as type 5, applied to height. The timestamp is refreshed
                // whether or not the height changed.
                sport.gmtCreate = new Date();
                if (value > 0 && ZKApplication.getUser_2().height.floatValue() != value) {
                    ZKApplication.getUser_2().height = value;
                    UserDao userdao = DaoFactory.createUserDao(mContext, ZKApplication.getUser_2().userId);
                    userdao.updateHeight(ZKApplication.getUser_2().userId, value);

                    Intent borad = new Intent("com.zaltarex.sport.USER_UPDATE");
                    BroadcastUtil.sendBroadcast(mContext, borad);
                }
            }

            // Runs after the merge, so the live status is computed from the accumulated summary
            // entry, not from the single new reading.
            processIfConnectable(sport);
            notifyDataChanged(sport);
        }
    }

    /**
     * For type 20, entries must also match typeId, and a null typeId matches nothing. For every
     * other type the first entry of that type wins, and typeId is ignored.
     */
    private Sport findSport(int type, String typeId) {
        if (mSportsToPresent != null && mSportsToPresent.size() > 0) {
            final int size = mSportsToPresent.size();
            for (int i = 0; i < size; i++) {
                Sport sport = mSportsToPresent.get(i);
                if (type == 20 && sport.type.intValue() == 20 && typeId != null && typeId.equals(sport.typeId)) {
                    return sport;
                } else if (type != 20 && type == sport.type.intValue()) {
                    return sport;
                }
            }
        }
        return null;
    }

    /**
     * Matches on type alone, so for type 20 it returns whichever entry with that type comes first.
     */
    private Sport findSport(int type) {
        if (mSportsToPresent != null && mSportsToPresent.size() > 0) {
            final int size = mSportsToPresent.size();
            for (int i = 0; i < size; i++) {
                Sport sport = mSportsToPresent.get(i);
                if (type == sport.type.intValue()) {
                    return sport;
                }
            }
        }
        return null;
    }

    /**
     * For types 1, 18 and 3 only, each non-zero field becomes new reading plus prior total, and
     * the *This field is set to that same combined value. Example: time 10 with
     * totalTimeExceptThisTime 50 gives time 60 and timeThis 60.
     */
    private void updateThisInfoOfPresentSport(Sport sportToUpdate, int type, float totalTimeExceptThisTime, float totalValueExceptThisTime, float totalCalorieExceptThisTime) {
        if (type == 1 || type == 18 || type == 3) {
            if (sportToUpdate.time.floatValue() != 0) {
                sportToUpdate.time = sportToUpdate.time + totalTimeExceptThisTime;
                sportToUpdate.timeThis = sportToUpdate.time;
            }

            if (sportToUpdate.value.floatValue() != 0) {
                sportToUpdate.value = sportToUpdate.value + totalValueExceptThisTime;
                sportToUpdate.valueThis = sportToUpdate.value;
            }

            if (sportToUpdate.calorie.floatValue() != 0) {
                sportToUpdate.calorie = sportToUpdate.calorie + totalCalorieExceptThisTime;
                sportToUpdate.calorieThis = sportToUpdate.calorie;
            }
        }
    }

    /**
     * Field-by-field merge with three modes chosen by type. For 1, 18 and 3, the incoming value
     * plus the prior total replaces the stored one. For 5, 6 and 19, the latest value overwrites.
     * For all others, values add up. A zero or empty argument leaves its field as it is, except
     * the speed and pressure fields, which are always overwritten.
     */
    private void updatePresentSport(Sport sportToUpdate, int type, String typeId, String name, float weight, float time, float value,
                                    String unit, float calorie, String extra, float lastValue, float targetValue, int status, String device,
                                    float speed, float pressure, float instantPressure, float instantSpeed, float totalTimeExceptThisTime,
                                    float totalValueExceptThisTime, float totalCalorieExceptThisTime) {
        if (sportToUpdate != null) {
            if (weight != 0) {
                sportToUpdate.weight = weight;
            }

            // Example: time 12 with totalTimeExceptThisTime 30 gives time 42 and timeThis 12.
            if (type == 1 || type == 18 || type == 3) {
                if (time != 0) {
                    sportToUpdate.time = time + totalTimeExceptThisTime;
                    sportToUpdate.timeThis = time;
                }
                if (value != 0) {
                    sportToUpdate.value = value + totalValueExceptThisTime;
                    sportToUpdate.valueThis = value;
                }
                if (calorie != 0) {
                    sportToUpdate.calorie = calorie + totalCalorieExceptThisTime;
                    sportToUpdate.calorieThis = calorie;
                }
            } else if (type == 5 || type == 6 || type == 19) {
                if (time != 0) {
                    sportToUpdate.time = time;
                    sportToUpdate.timeThis = time;
                }
                if (value != 0) {
                    sportToUpdate.value = value;
                    sportToUpdate.valueThis = value;
                }
                if (calorie != 0) {
                    sportToUpdate.calorie = calorie;
                    sportToUpdate.calorieThis = calorie;
                }
            } else {
                // Example: a stored value of 3 merged with a value of 2 gives 5, with valueThis 2.
                if (time != 0) {
                    sportToUpdate.time = sportToUpdate.time + time;
                    sportToUpdate.timeThis = time;
                }
                if (value != 0) {
                    sportToUpdate.value = sportToUpdate.value + value;
                    sportToUpdate.valueThis = value;
                }
                if (calorie != 0) {
                    sportToUpdate.calorie = sportToUpdate.calorie + calorie;
                    sportToUpdate.calorieThis = calorie;
                }
            }

            if (unit != null) {
                sportToUpdate.unit = unit;
            }
            if (!TextUtils.isEmpty(extra)) {
                sportToUpdate.extra = extra;
            }
            if (lastValue != 0) {
                sportToUpdate.lastValue = lastValue;
            }
            if (targetValue != 0) {
                sportToUpdate.targetValue = targetValue;
            }
            if (status != 0) {
                sportToUpdate.status = status;
            }
            if (!TextUtils.isEmpty(device)) {
                sportToUpdate.device = device;
            }
            sportToUpdate.speed = speed;
            sportToUpdate.pressure = pressure;
            sportToUpdate.instantPressure = instantPressure;
            sportToUpdate.instantSpeed = instantSpeed;

        }
    }

    /**
     * Same rules as the overload above, but read from a Sport bean, plus a type-21 mode. The
     * bean's numeric fields are unboxed, so each must be non-null.
     */
    private void updatePresentSport(Sport sportToUpdate, Sport sourse, float totalTimeExceptThisTime, float totalValueExceptThisTime, float totalCalorieExceptThisTime) {
        if (sportToUpdate != null && sourse != null) {
            if (sourse.weight.floatValue() != 0) {
                sportToUpdate.weight = sourse.weight;
            }

            if (sourse.type == 1 || sourse.type == 18 || sourse.type == 3) {
                if (sourse.time.floatValue() != 0) {
                    sportToUpdate.time = sourse.time + totalTimeExceptThisTime;
                    sportToUpdate.timeThis = sourse.time;
                }
                if (sourse.value.floatValue() != 0) {
                    sportToUpdate.value = sourse.value + totalValueExceptThisTime;
                    sportToUpdate.valueThis = sourse.value;

                }
                if (sourse.calorie.floatValue() != 0) {
                    sportToUpdate.calorie = sourse.calorie + totalCalorieExceptThisTime;
                    sportToUpdate.calorieThis = sourse.calorie;
                }
            } else if (sourse.type == 5 || sourse.type == 6 || sourse.type == 19) {
                if (sourse.time.floatValue() != 0) {
                    sportToUpdate.time = sourse.time;
                    sportToUpdate.timeThis = sourse.time;
                }
                if (sourse.value.floatValue() != 0) {
                    sportToUpdate.value = sourse.value;
                    sportToUpdate.valueThis = sourse.value;
                }
                if (sourse.calorie.floatValue() != 0) {
                    sportToUpdate.calorie = sourse.calorie;
                    sportToUpdate.calorieThis = sourse.calorie;
                }
            } else if (sourse.type == 21) {
                if (sourse.time.floatValue() != 0) {
                    sportToUpdate.time = sourse.time;
                    sportToUpdate.timeThis = sourse.time;
                }
                if (sourse.value.floatValue() != 0) {
                    sportToUpdate.value = sourse.value;
                    sportToUpdate.valueThis = sourse.value;
                    sportToUpdate.calorie = sourse.value * 0.05403509f;
                    sportToUpdate.calorieThis = sportToUpdate.calorie;
                }
            } else {
                if (sourse.time.floatValue() != 0) {
                    sportToUpdate.time = sportToUpdate.time + sourse.time;
                    sportToUpdate.timeThis = sourse.time;
                }
                if (sourse.value.floatValue() != 0) {
                    sportToUpdate.value = sportToUpdate.value + sourse.value;
                    sportToUpdate.valueThis = sourse.value;
                }
                if (sourse.calorie.floatValue() != 0) {
                    sportToUpdate.calorie = sportToUpdate.calorie + sourse.calorie;
                    sportToUpdate.calorieThis = sourse.calorie;
                }
            }

            if (sourse.unit != null) {
                sportToUpdate.unit = sourse.unit;
            }
            if (!TextUtils.isEmpty(sourse.extra)) {
                sportToUpdate.extra = sourse.extra;
            }
            if (sourse.lastValue.floatValue() != 0) {
                sportToUpdate.lastValue = sourse.lastValue;
            }
            if (sourse.targetValue.floatValue() != 0) {
                sportToUpdate.targetValue = sourse.targetValue;
            }
            if (sourse.status.intValue() != 0) {
                sportToUpdate.status = sourse.status;
            }
            if (!TextUtils.isEmpty(sourse.device)) {
                sportToUpdate.device = sourse.device;
            }

            // Instantaneous readings always overwrite, even with zero, so the summary shows the
            // latest device sample.
            sportToUpdate.speed = sourse.speed;
            sportToUpdate.pressure = sourse.pressure;
            sportToUpdate.instantPressure = sourse.instantPressure;
            sportToUpdate.instantSpeed = sourse.instantSpeed;
        }
    }

    /**
     * Returns the live status object itself, which later readings keep mutating. The result is
     * null for other types or before that device's first reading.
     */
    public SportInstantStatus getSportInstantStatus(int type) {
        if (type == 3) {
            return mStepperStatus;
        } else if (type == 19) {
            return mHeartRateStatus;
        } else if (type == 1) {
            return mBikeStatus;
        } else if (type == 18) {
            return mTreadmillStatus;
        }
        return null;
    }

    /**
     * Types 1, 2 and 3, and any type outside 4–21, go only into memory. The merged summary entry
     * is never saved here; only the per-call copy is.
     */
    private void saveSportAsync(Sport sport) {
        int type = sport.type;
        switch (type) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                SportSaveHelper.saveAsync(mContext, sport);
                break;
            default:
                //不处理。
                break;
        }
    }

    /**
     * Notify listeners that sport data changed.
     */
    private void notifyDataChanged(Sport sport) {
        // Posting instead of calling directly keeps listeners on the main thread. A null sport
        // means a whole-list refresh.
        Message msg = mHandler.obtainMessage(MSG_NOTIFY_DATACHANGED_LISTENER);
        msg.obj = sport;
        mHandler.sendMessage(msg);
    }

    private void notifyDataChangedForTarget(Sport sport) {
        Message msg = mHandler.obtainMessage(MSG_NOTIFY_DATACHANGED_LISTENER_FOR_TARGET);
        msg.obj = sport;
        mHandler.sendMessage(msg);
    }

    /**
     * Each listener gets the live summary list, the current device status and the sport that
     * triggered the change.
     */
    private void notifyDataChangedInMainThread(Sport sport) {
        if (onDataChangedListeners != null) {
            final int size = onDataChangedListeners.size();
            for (int i = 0; i < size; i++) {
                onDataChangedListeners.get(i).onDataChanged(mSportsToPresent, mCurrentSportStatus, sport);
            }
        }
    }

    private void notifyDataChangedForTargetInMainThread(Sport sport) {
        if (targetOnDataChangedListeners != null) {
            final int size = targetOnDataChangedListeners.size();
            for (int i = 0; i < size; i++) {
                targetOnDataChangedListeners.get(i).onDataChanged(mSportsToPresent, mCurrentSportStatus, sport);
            }
            // Clearing after the loop makes these listeners one-shot. Each target request is
            // answered exactly once.
            targetOnDataChangedListeners.clear();
        }
    }

    /**
     * Null is ignored. Duplicates are rejected using equals, so one listener is never called twice
     * per change.
     */
    public void addOnDataChangedListener(OnDataChangedListener l) {
        if (l != null) {
            if (onDataChangedListeners == null) {
                onDataChangedListeners = new ArrayList<OnDataChangedListener>();
            }
            if (!onDataChangedListeners.contains(l)) {
                onDataChangedListeners.add(l);
            }
        }
    }

    public void removeOnDataChangedListener(OnDataChangedListener l) {
        if (onDataChangedListeners != null && l != null) {
            onDataChangedListeners.remove(l);
        }
    }

    /**
     * Reloads the summary from storage and notifies only the long-lived listeners.
     */
    public void notifyDateChanged() {
        loadAllDataAsync(false);
    }

    /**
     * Queues h for a single callback. If the summary is empty, the data is reloaded first and the
     * reply comes after the load. Otherwise the current list is posted right away.
     */
    public void notifyDataChangedListener(OnDataChangedListener h) {
        if (targetOnDataChangedListeners == null) {
            targetOnDataChangedListeners = new ArrayList<OnDataChangedListener>();
        }

        targetOnDataChangedListeners.add(h);
        if (mSportsToPresent == null || mSportsToPresent.size() == 0) {
            loadAllDataAsync(true);
        } else {
            notifyDataChangedForTarget(null);
        }
    }

    /**
     * 对可连接设备类型的运动进行相关的计算和处理。
     */
    public void processIfConnectable(Sport sport) {
        // Updates the live status for the four device types and leaves other types untouched. Each
        // branch records the sport as the connected one and makes its status current.
        if (sport != null) {
            if (sport.type == 3) {
                connectSport = sport;
                float time = sport.time; // 运动时长
                float totalStep = sport.value; // 当前总步数
                float totalCalodie = sport.calorie;
                // Average rate is total steps over duration. Example: 300 steps in 100 gives 3.
                float speed = totalStep / time;
                if (stepperCalculator == null) {
                    // Created once with 60 and then shared by every stepper reading.
                    stepperCalculator = new StepperFrequencyCalculator(60);
                }
                stepperCalculator.addData(totalStep, time);
                float frequncy = stepperCalculator.getFrequency(totalStep / time);
                float speedY = stepperCalculator.getSpeed(frequncy, frequncy);
                // A different sportId starts a new status, so the speed series restarts for each
                // session.
                if (mStepperStatus == null || !sport.sportId.equals((mStepperStatus.mSportId))) {
                    mStepperStatus = new SportInstantStatus(sport.sportId);
                }
                mStepperStatus.type = sport.type;
                mStepperStatus.time = time;
                mStepperStatus.value = totalStep;
                mStepperStatus.calorie = totalCalodie;
                mStepperStatus.setAvgSpeed(speed);
                mStepperStatus.setInsSpeed(frequncy);
                mStepperStatus.add(speedY);

                mCurrentSportStatus = mStepperStatus;
            } else if (sport.type == 19) {
                connectSport = sport;
                int currentHeartRate = sport.value.intValue();
                if (speedCalculator == null) {
                    speedCalculator = new SpeedCalculator();
                }
                float speedY = speedCalculator.getHeartRateSpeed(currentHeartRate);
                // Created once with an empty id and never replaced, so heart-rate points from all
                // sessions go into one series.
                if (mHeartRateStatus == null) {
                    mHeartRateStatus = new SportInstantStatus("");
                }
                mHeartRateStatus.type = sport.type;
                mHeartRateStatus.add(speedY);
                mCurrentSportStatus = mHeartRateStatus;
            } else if (sport.type == 1) {// 智能车
                connectSport = sport;
                float time = sport.time; // 运动时长
                float timeThis = sport.timeThis;
                float value0 = sport.value; // 当前路程
                float value0This = sport.valueThis;

                double speed0 = sport.speed.floatValue(); // 当前速度
                double instantPressure = sport.instantPressure;
                float totalCalodie = sport.calorie;

                float avgSpeed = 0f;

                // Uses this-session distance and time. Example: valueThis 5 with timeThis 30 gives
                // 5 / (30 / 60) = 10. With timeThis 0 the average stays 0.
                if (timeThis > 0) {
                    avgSpeed = value0This / (timeThis / 60);
                }
                float paceSpeed = 0f;
                // Pace is 60 over the current speed, for example speed 20 gives 3. With speed 0
                // the pace stays 0.
                if (speed0 > 0) {
                    paceSpeed = (float) (60 / speed0);
                }
                if (speedCalculator == null) {
                    speedCalculator = new SpeedCalculator();
                }
                float speedY = speedCalculator.getBikeSpeed(speed0, instantPressure);
                if (mBikeStatus == null || !sport.sportId.equals(mBikeStatus.mSportId)) {
                    mBikeStatus = new SportInstantStatus(sport.sportId);
                }
                mBikeStatus.type = sport.type;
                mBikeStatus.setAvgSpeed(avgSpeed);
                mBikeStatus.setPaceSpeed(paceSpeed);
                mBikeStatus.time = time;
                mBikeStatus.value = value0;
                mBikeStatus.calorie = totalCalodie;
                mBikeStatus.setInsSpeed((float) speed0);
                mBikeStatus.add(speedY);

                mCurrentSportStatus = mBikeStatus;
            } else if (sport.type == 18) {// 智能跑步机
                connectSport = sport;
                float time = sport.time; // 运动时长
                float timeThis = sport.timeThis;
                float value0 = sport.value; // 当前路程
                float value0This = sport.valueThis;
                double speed0 = sport.speed.floatValue(); // 当前速度
                float totalCalodie = sport.calorie;
                float avgSpeed = 0f;
                if (timeThis > 0) {
                    avgSpeed = value0This / (timeThis / 60);
                }
                float paceSpeed = 0f;
                if (speed0 > 0) {
                    paceSpeed = (float) (60 / speed0);
                }
                if (speedCalculator == null) {
                    speedCalculator = new SpeedCalculator();
                }
                float speedY = speedCalculator.getTreadmillSpeed(Double.valueOf(speed0).floatValue());
                // The treadmill status gets the screen width in pixels as its filter length, which
                // only add1 reads.
                if (mTreadmillStatus == null || !sport.sportId.equals(mTreadmillStatus.mSportId)) {
                    mTreadmillStatus = new SportInstantStatus(sport.sportId, mContext.getResources().getDisplayMetrics().widthPixels);
                }
                mTreadmillStatus.type = sport.type;
                mTreadmillStatus.setAvgSpeed(avgSpeed);
                mTreadmillStatus.setPaceSpeed(paceSpeed);
                mTreadmillStatus.time = time;
                mTreadmillStatus.value = value0;
                mTreadmillStatus.calorie = totalCalodie;
                mTreadmillStatus.setInsSpeed((float) speed0);
                mTreadmillStatus.add(speedY);
                mCurrentSportStatus = mTreadmillStatus;
            }
        }
    }

    static final int MSG_NOTIFY_DATACHANGED_LISTENER = 1;
    static final int MSG_NOTIFY_DATACHANGED_LISTENER_FOR_TARGET = 2;
    private final Handler mHandler;

    /**
     * 获取当前和设备间连接的运动。
     */
    public Sport getConnectSport() {
        // Null when no device reading has arrived, or when the last one came from a device that no
        // longer reports connected. The stepper also needs the Bluetooth LE system feature.
        if (connectSport != null) {
            if (connectSport.type == 3) {
                if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && StepperDevice.isConnected()) {
                    return connectSport;
                }
            } else if (connectSport.type == 19) {
                if (HeartRateDevice.isConnected()) {
                    return connectSport;
                }
            } else if (connectSport.type == 1) {// 智能车
                if (Bike.isConnected()) {
                    return connectSport;
                }
            } else if (connectSport.type == 18) {// 智能跑步机
                if (Treadmill.isConnected()) {
                    return connectSport;
                }
            }
        }
        return null;
    }

    /**
     * 判断对应的设备是否已连接。
     */
    public static boolean isConnected(Context context, int type) {
        // Types other than 19, 1, 18 and 3 always report false. For type 3, a device without the
        // Bluetooth LE feature reports false without asking the stepper.
        boolean bRet = false;
        switch (type) {
            case 19:
                bRet = HeartRateDevice.isConnected();
                break;
            case 1:
                bRet = Bike.isConnected();
                break;
            case 18:
                bRet = Treadmill.isConnected();
                break;
            case 3:
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    bRet = StepperDevice.isConnected();
                }
                break;
        }

        return bRet;
    }

    public static boolean isSupportBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 判断蓝牙适配器是否能用。
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isBluetoothEnabled(Context context) {
        boolean bRet = false;
        // BluetoothManager exists only from API 18. Older devices, a missing manager or a missing
        // adapter all give false.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();
                if (bleAdapter != null) {
                    bRet = bleAdapter.isEnabled();
                }
            }
        }

        return bRet;
    }

    /**
     * 当数据变化时，自动通知页面来更新。
     *
     */
    public interface OnDataChangedListener {
        /**
         * Always called on the main thread. sportsList is the live summary list, and currentSport
         * is null for a full refresh after a load.
         */
        public void onDataChanged(ArrayList<Sport> sportsList, SportInstantStatus currentSportStatus, Sport currentSport);
    }

    /**
     * 当前的运动状态。包括最后N个点，最后一个点的速度，还有其它状态。
     *
     */
    public static class SportInstantStatus {
        /**
         * add keeps at most MAX_SIZE + 1 points, because it trims only once the size exceeds this
         * value.
         */
        private static final int MAX_SIZE = 400;
        public int type;
        /**
         * Running count of points added, never reset when old points are trimmed. It is each
         * point's i and the basis of its x, so x keeps growing across the window.
         */
        public double speedArraySize;
        public List<Point> speedArray;
        public float time = 0f; // 运动时长
        public float value = 0f; // 当前路程
        public float calorie = 0f; // 当前卡路里。

        public float insSpeed = 0f; // 瞬时速度
        public float avgSpeed = 0f;// 平均速度
        public float paceSpeed = 0f;// 配速
        public float maxSpeed = 0f;// 最大速度
        public List<Point> simplifiedSpeedArray; // 简化后的速度数组。

        /**
         * Only add1 reads this. In add, the window is capped by MAX_SIZE.
         */
        private int mFilterLength = -1; // 序列的长度值，在添加数值的时候，如果超过这个值，则进行过滤。没有的话，则可以添加任意多个值。
        /**
         * Starts at -1 so that even a first reading of 0 is accepted.
         */
        private float mLastSpeed = -1;
        private int mIntervalPx = 4; // X的间隔取值为常量。
        private String mSportId = null;

        /**
         * Static, so every status instance waits on this one lock.
         */
        private static final Object lock = new Object();

        public SportInstantStatus(String sportId) {
            mSportId = sportId;
        }

        public SportInstantStatus(String sportId, int filterLength) {
            mSportId = sportId;
            mFilterLength = filterLength;
        }

        /**
         * maxSpeed only ever grows, so it holds the highest instantaneous speed since this status
         * was created.
         */
        public void setInsSpeed(float speed) {
            insSpeed = speed;
            if (speed > maxSpeed) {
                maxSpeed = speed;
            }
        }

        public void setAvgSpeed(float avage) {
            avgSpeed = avage;
        }

        public void setPaceSpeed(float paceS) {
            paceSpeed = paceS;
        }

        /**
         * 添加一个新的值。
         */
        public void add1(float value) {
            // With no filter length, it behaves like add but without trimming, and x is based on
            // the list size. With a filter length, every value is added until the list is longer
            // than that length, and after that a value is added only if it differs from the last
            // one added.
            if (speedArray == null) {
                speedArray = new ArrayList<Point>();
            }
            synchronized (lock) {
                if (mFilterLength != -1) {
                    int size = speedArray.size();
                    if (size > mFilterLength) {
                        if (mLastSpeed != value) { // 指定宽度时，填满了过滤后进行添加时，过滤掉重复数值
                            mLastSpeed = value;
                            speedArray.add(new Point(speedArraySize, size * mIntervalPx, value));
                            speedArraySize++;
                        }
                    } else {
                        speedArray.add(new Point(speedArraySize, size * mIntervalPx, value));
                        speedArraySize++;
                    }
                } else {
                    if (mLastSpeed != 0 || value != 0) { // 未指定宽度时,过滤开头连续的0。
                        mLastSpeed = value;
                        int size = speedArray.size();
                        speedArray.add(new Point(speedArraySize, size * mIntervalPx, value));
                        speedArraySize++;
                    }
                }
            }
        }

        /**
         * Appends a point at x = count × 4. Once the list exceeds MAX_SIZE, the oldest point is
         * dropped for each one added. A zero is skipped when the previous accepted value was also
         * zero. Example: 0, 0, 5, 0, 0 stores 0, 5, 0.
         */
        public void add(float value) {
            if (speedArray == null) {
                speedArray = new ArrayList<Point>();
            }
            synchronized (lock) {
                int size = speedArray.size();
                if (size > MAX_SIZE) {
                    if (mLastSpeed != 0 || value != 0) {
                        mLastSpeed = value;
                        speedArray.remove(0);
                        speedArray.add(new Point(speedArraySize, speedArraySize * mIntervalPx, value));
                        speedArraySize++;
                    }
                } else {
                    if (mLastSpeed != 0 || value != 0) { // 过滤开头连续的0。
                        mLastSpeed = value;
                        speedArray.add(new Point(speedArraySize, speedArraySize * mIntervalPx, value));
                        speedArraySize++;
                    }
                }
            }
        }

        /**
         * Simplifies the whole window on every call, without touching the cached
         * simplifiedSpeedArray.
         */
        public List<Point> getSimplifiedSpeed1(double maxLen) {
            synchronized (lock) {
                return simplify(speedArray, maxLen);
            }
        }

        /**
         * 简化速度数组。达到最大长度后，从中间向两边找与上次简化结果的衔接点，拼接出新的结果。
         */
        public List<Point> getSimplifiedSpeed(double maxLen) {
            // Before the window fills, the whole series is simplified. After that, the new
            // simplification is spliced onto the previous result. With no previous result, the
            // whole series is simplified.
            synchronized (lock) {
                // Before the window fills, or when there is no earlier result, the whole window is
                // simplified and cached.
                int size = speedArray.size();
                if (size >= MAX_SIZE && simplifiedSpeedArray != null) {

                    int simplifiedSpeedArraySize;
                    List<Point> newSimplifyArray = simplify(speedArray, maxLen);

                    simplifiedSpeedArraySize = simplifiedSpeedArray.size();
                    size = newSimplifyArray.size();

                    // Searches outward from the middle of the new result: j walks down and k walks
                    // up. For each pair, the old result is scanned from its end for a point with
                    // the same running index i. Example: 7 new points first test new[3] and
                    // new[4].
                    int nMiddle = size / 2;
                    int j = nMiddle, k = nMiddle + 1;
                    Point poj, pok;
                    List<Point> simfront;
                    while (j >= 0) {
                        poj = newSimplifyArray.get(j);
                        pok = null;
                        if (k < size) {
                            pok = newSimplifyArray.get(k);
                        }
                        for (int i = simplifiedSpeedArraySize - 1; i >= 0; i--) {
                            Point poi = simplifiedSpeedArray.get(i);
                            if (poi.i == poj.i) { // 找到了。
                                // Keeps the old points before the match and appends the new points
                                // from the matching one onward. Older simplified history that has
                                // left the window is kept this way.
                                simfront = simplifiedSpeedArray.subList(0, i);
                                simplifiedSpeedArray = new ArrayList<Point>();
                                simplifiedSpeedArray.addAll(simfront);
                                simplifiedSpeedArray.addAll(newSimplifyArray.subList(j, size));
                                return simplifiedSpeedArray;
                            } else if (pok != null && poi.i == pok.i) {
                                simfront = simplifiedSpeedArray.subList(0, i);
                                simplifiedSpeedArray = new ArrayList<Point>();
                                simplifiedSpeedArray.addAll(simfront);
                                simplifiedSpeedArray.addAll(newSimplifyArray.subList(k, size));
                                return simplifiedSpeedArray;
                            }
                        }
                        j--;
                        k++;
                    }

                    // With no shared point, the previous result is returned unchanged and the new
                    // simplification is discarded.
                    return simplifiedSpeedArray;
                } else { // 还没到指定长度的时侯，直接简化整个数组。
                    simplifiedSpeedArray = simplify(speedArray, maxLen);
                    return simplifiedSpeedArray;
                }
            }
        }

        /**
         * Constant spacing of 4 between consecutive x values.
         */
        public float getIntervalX() {
            return mIntervalPx;
        }


        /**
         * 简化list。
         */
        private List<Point> simplify(List<Point> pts, double len) {
            // null, empty and one-point lists come back unchanged. Otherwise len is the distance
            // tolerance for Simplify, and a larger value leaves fewer points.
            if (pts != null && pts.size() > 1) {
                // create an instance of the Simplify class to work with objects
                PointExtractor<Point> pe = new PointExtractor<Point>() {
                    @Override
                    public double getX(Point point) {
                        return point.getX();
                    }

                    @Override
                    public double getY(Point point) {
                        return point.getY();
                    }
                };


                Simplify<Point> simplify = new Simplify<Point>(new Point[0], pe);
                // With highestQuality false, Simplify runs a radial-distance pass before
                // Douglas-Peucker. The result is a fixed-size list view over the returned array.
                pts = java.util.Arrays.asList(simplify.simplify(pts.toArray(new Point[0]), len, false)); // highestQuality
            }
            return pts;

        }
    }


    /**
     * 点。
     *
     */
    public static class Point implements com.goebl.simplify.Point {
        /**
         * Running index given when the point was added. getSimplifiedSpeed matches points across
         * simplifications by this value rather than by x or y.
         */
        public double i;
        public double x;
        public double y;


        public Point(double i1, double x1, double y1) {
            i = i1;
            x = x1;
            y = y1;
        }


        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        public float getFloatX() {
            return (float) x;
        }

        public float getFloatY() {
            return (float) y;
        }

        public void setX(double x1) {
            x = x1;
        }

        public void setY(double x1) {
            y = x1;
        }


        @Override
        public String toString() {
            // Shows only the y value.
            return String.valueOf(y);
        }
    }
}
