/*
 * Static factory methods that each return a fresh DAO built from the context alone. The dbname
 * parameter is never passed on, so every DAO is made with its one-argument constructor.
 */
package com.zaltarex.sport.dao;

import android.content.Context;

public class DaoFactory {
	 public static CmdMessageDao createCmdMessageDao(Context context, String dbname) {
	        return new CmdMessageDao(context);
	    }
	 
	 public static CourseResourcesDao createCourseResourcesDao(Context context, String dbname) {
	        return new CourseResourcesDao(context);
	    }
	 
	 public static FriendDao createFriendDao(Context context, String dbname) {
	        return new FriendDao(context);
	    }
	 
	 public static UserDao createUserDao(Context context, String dbname) {
	        return new UserDao(context);
	    }
	 
	 public static SportDao createSportDao(Context context, String dbname) {
	        return new SportDao(context);
	    }

}
