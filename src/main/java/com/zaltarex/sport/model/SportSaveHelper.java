/*
 * Saves Sport records through a SportDao that DaoFactory builds for the record's user, and picks
 * the storage call by sport.type. Types 2, 4, 7 to 17 and 20 are inserted or replaced. Types 5 and
 * 6 first read the stored record so its value can be carried into lastValue, then save or update
 * by type and date. Type 19 uses saveOrUpdate, type 21 saves or updates by type and date, and any
 * other type is not stored. save does the DAO work on the calling thread. The two saveAsync
 * overloads run the same dispatch inside an AsyncTask, passing the application context and the
 * data as the task's two parameters.
 */
package com.zaltarex.sport.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;

import java.util.List;

/**
 * Des:保存健身数据
 */
public class SportSaveHelper {

    /**
     * A null sport is ignored; every DAO call here blocks the calling thread.
     */
    public static void save(Context context, Sport sport) {
        if(sport == null) {
            return;
        }
        SportDao sportDao = DaoFactory.createSportDao(context, sport.userId);
        switch (sport.type) {
            case 2:
            case 4:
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
            case 20:
                sportDao.insertOrReplace(sport);
                break;
            case 5:
            case 6:
                // Loads the stored record for the same user and type; when its value differs from
                // the new one, that old value becomes lastValue before being overwritten. Example:
                // stored 60, new 58 gives lastValue 60; stored 60, new 60 leaves lastValue as the
                // caller set it.
                Sport tSport = sportDao.loadByUserIdAndType(sport.userId , sport.type);
                // The values are compared with equals, not ==, so boxed values with the same
                // number count as equal.
                if(tSport != null && !tSport.value.equals(sport.value)) {
                    sport.lastValue = tSport.value;
                }
                sportDao.saveOrUpdateByTypeAndDate(sport);
                break;
            case 19:
                sportDao.saveOrUpdate(sport);
                break;
            case 21:
                sportDao.saveOrUpdateByTypeAndDate(sport);
                break;
            default:
                break;
        }
    }

    /**
     * The task is handed the application context rather than the given one, so it does not keep
     * that caller's context while it runs in the background.
     */
    public static void saveAsync(Context context, final Sport sport) {
        if(sport == null) {
            return;
        }
        new AsyncTask<Object, Void, Void>(){
            @Override
            protected Void doInBackground(Object... params) {
                // execute always supplies exactly the context and the sport, so this check only
                // protects the casts below.
                if(params == null || params.length != 2) {
                    return null;
                }

                // This shadows the final outer parameter but refers to the same object passed to
                // execute.
                Sport sport = (Sport) params[1];

                SportDao sportDao = null;

                if (sportDao == null) {
                    sportDao = DaoFactory.createSportDao((Context) params[0], sport.userId);
                }

                switch (sport.type) {
                    case 2:
                    case 4:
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
                    case 20:
                        sportDao.insertOrReplace(sport);
                        break;
                    case 5:
                    case 6:
                        Sport tSport = sportDao.loadByUserIdAndType(sport.userId , sport.type);
                        if(tSport != null && !tSport.value.equals(sport.value)) {
                            sport.lastValue = tSport.value;
                        }
                        sportDao.saveOrUpdateByTypeAndDate(sport);
                        break;
                    case 19:
                        sportDao.saveOrUpdate(sport);
                        break;
                    case 21:
                        sportDao.saveOrUpdateByTypeAndDate(sport);
                    default:
                        break;
                }

                return null;
            }
        }.execute(context.getApplicationContext(), sport);
    }

    /**
     * A null or empty list returns at once without starting a task.
     */
    public static void saveAsync(Context context, final List<Sport> list) {
        if(list == null || list.size() == 0) {
            return;
        }

        new AsyncTask<Object,Void, Void>(){

            @Override
            protected Void doInBackground(Object... params) {

                if (params == null || params.length != 2) {
                    return null;
                }

                // Unchecked cast; params[1] is the list passed to execute below.
                List<Sport> list = (List<Sport>) params[1];

                int size = list.size();


                SportDao sportDao = null;

                for (int i=0; i<size; i++) {
                    Sport sport = list.get(i);

                    // The DAO is created once, from the first record's userId, and reused for the
                    // whole loop, so every record in the list is saved through that first user's
                    // DAO.
                    if (sportDao == null) {
                        sportDao = DaoFactory.createSportDao((Context) params[0], sport.userId);
                    }

                    switch (sport.type) {
                        case 2:
                        case 4:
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
                        case 20:
                            sportDao.insertOrReplace(sport);
                            break;
                        case 5:
                        case 6:
                            // Same lastValue carry-over as in save, done per record, so later
                            // records of type 5 or 6 compare against whatever earlier iterations
                            // stored.
                            Sport tSport = sportDao.loadByUserIdAndType(sport.userId , sport.type);
                            if(tSport != null && !tSport.value.equals(sport.value)) {
                                sport.lastValue = tSport.value;
                            }
                            sportDao.saveOrUpdateByTypeAndDate(sport);
                            break;
                        case 19:
                            sportDao.saveOrUpdate(sport);
                            break;
                        case 21:
                            sportDao.saveOrUpdateByTypeAndDate(sport);
                        default:
                            break;
                    }
                }

                return null;
            }

        }.execute(context.getApplicationContext(), list);
    }
}
