/*
 * Holds one DAO per entity type for a single session over the shared database. The constructor
 * copies each DAO's configuration from the map built by DaoMaster, gives the copy an identity
 * scope of the requested type, builds the DAO on it and registers the DAO under its entity class,
 * so the base session's generic methods can send an entity to the right DAO. Because the
 * configurations are copies, each session keeps its own entity caches, and clear empties them.
 */
package com.zaltarex.sport.daoimpl;

import android.database.sqlite.SQLiteDatabase;

import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.sport.bean.CourseResources;
import com.zaltarex.sport.bean.Friend;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies; their identity scopes are the caches that clear empties.
     */
    private final DaoConfig userDaoImplConfig;
    private final DaoConfig friendDaoImplConfig;
    private final DaoConfig sportDaoImplConfig;
    private final DaoConfig courseResourcesDaoImplConfig;
    private final DaoConfig cmdMessageDaoImplConfig;

    private final UserDaoImpl userDaoImpl;
    private final FriendDaoImpl friendDaoImpl;
    private final SportDaoImpl sportDaoImpl;
    private final CourseResourcesDaoImpl courseResourcesDaoImpl;
    private final CmdMessageDaoImpl cmdMessageDaoImpl;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope inside this session instead of in DaoMaster's shared
        // map; if a DAO class was not registered in DaoMaster, get returns null and the clone call
        // throws.
        userDaoImplConfig = daoConfigMap.get(UserDaoImpl.class).clone();
        userDaoImplConfig.initIdentityScope(type);

        friendDaoImplConfig = daoConfigMap.get(FriendDaoImpl.class).clone();
        friendDaoImplConfig.initIdentityScope(type);

        sportDaoImplConfig = daoConfigMap.get(SportDaoImpl.class).clone();
        sportDaoImplConfig.initIdentityScope(type);

        courseResourcesDaoImplConfig = daoConfigMap.get(CourseResourcesDaoImpl.class).clone();
        courseResourcesDaoImplConfig.initIdentityScope(type);

        cmdMessageDaoImplConfig = daoConfigMap.get(CmdMessageDaoImpl.class).clone();
        cmdMessageDaoImplConfig.initIdentityScope(type);

        // Each DAO is built after its config has its scope, so it starts with the cache set up
        // above.
        userDaoImpl = new UserDaoImpl(userDaoImplConfig, this);
        friendDaoImpl = new FriendDaoImpl(friendDaoImplConfig, this);
        sportDaoImpl = new SportDaoImpl(sportDaoImplConfig, this);
        courseResourcesDaoImpl = new CourseResourcesDaoImpl(courseResourcesDaoImplConfig, this);
        cmdMessageDaoImpl = new CmdMessageDaoImpl(cmdMessageDaoImplConfig, this);

        // Maps each entity class to its DAO so the base class's generic insert, update, delete and
        // load calls taking an entity reach the right table.
        registerDao(User.class, userDaoImpl);
        registerDao(Friend.class, friendDaoImpl);
        registerDao(Sport.class, sportDaoImpl);
        registerDao(CourseResources.class, courseResourcesDaoImpl);
        registerDao(CmdMessage.class, cmdMessageDaoImpl);
    }
    
    public void clear() {
        // Empties the cached entities so that later loads build fresh objects from the database
        // instead of returning ones already held.
        userDaoImplConfig.getIdentityScope().clear();
        friendDaoImplConfig.getIdentityScope().clear();
        sportDaoImplConfig.getIdentityScope().clear();
        courseResourcesDaoImplConfig.getIdentityScope().clear();
        cmdMessageDaoImplConfig.getIdentityScope().clear();
    }

    public UserDaoImpl getUserDaoImpl() {
        return userDaoImpl;
    }

    public FriendDaoImpl getFriendDaoImpl() {
        return friendDaoImpl;
    }

    public SportDaoImpl getSportDaoImpl() {
        return sportDaoImpl;
    }

    public CourseResourcesDaoImpl getCourseResourcesDaoImpl() {
        return courseResourcesDaoImpl;
    }

    public CmdMessageDaoImpl getCmdMessageDaoImpl() {
        return cmdMessageDaoImpl;
    }

}
