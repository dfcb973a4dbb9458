/*
 * Maps integer sport type codes to display-string and icon resources, to server names and to
 * localized names, and holds the fitness arithmetic built on those codes. Lookups go through
 * sparse maps or switch statements. They return 0, -1 or null for a code or name they don't know,
 * so callers must check for these. getType turns a server name back into a code by a linear scan,
 * and getTypeName(String), getUnitNameResId(String) and getUnitName build on it. The calculation
 * methods are stateless: calorie and time invert each other through one factor table, and the BMI,
 * body-fat, BMR and target helpers call one another with height in centimetres.
 */
package com.zaltarex.sport.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;

import com.zaltarex.sport.R;

/**
 * Static-only holder; nothing here keeps per-instance state, so every method can be called without
 * creating an object.
 */
public class SportModel {
	/**
	 * Codes 0 to 21 key every map and switch below. A new code needs an entry in each of the four
	 * maps and in the switches of getWhiteTypeIcon, getCfTypeIcon, getUnitNameResId and any
	 * calculation it should take part in. Without those entries it falls through to 0, null or the
	 * default factor.
	 */
	public static final int TYPE_OTHER        = 0;
	public static final int TYPE_BIKE         = 1;
	public static final int TYPE_BICYCLE      = 2;
	public static final int TYPE_STEPPER      = 3;
	public static final int TYPE_RUNNING      = 4;
	public static final int TYPE_WEIGHT       = 5;
	public static final int TYPE_HEIGHT       = 6;
	public static final int TYPE_BASKETBALL   = 7;
	public static final int TYPE_FOOTBALL     = 8;
	public static final int TYPE_BODYBUILDING = 9;
	public static final int TYPE_YOGA = 10;
	public static final int TYPE_SWIM = 11;
	public static final int TYPE_BADMINTON = 12;
	public static final int TYPE_PINGPONG = 13;
	public static final int TYPE_TENNIS = 14;
	public static final int TYPE_DUMBBELL = 15;
	public static final int TYPE_SITUP = 16;
	public static final int TYPE_PUSHUP = 17;
	public static final int TYPE_TREADMILL = 18;
	public static final int TYPE_HEARTRATE = 19;
	public static final int TYPE_COURSE = 20;
	public static final int TYPE_WALK = 21;
	
	/**
	 * Double-brace initialisation fills an anonymous SparseIntArray subclass once, at class load.
	 * SparseIntArray.get returns 0 for a missing key, and the getters treat 0 as "no resource".
	 */
	public static final SparseIntArray TYPE_NAME_MAP = new SparseIntArray() { {
		put(TYPE_BIKE,         R.string.TYPE_BIKE);
		put(TYPE_BICYCLE,      R.string.TYPE_BICYCLE);
		put(TYPE_STEPPER,      R.string.TYPE_STEPPER);
		put(TYPE_RUNNING,      R.string.TYPE_RUNNING);
		put(TYPE_WEIGHT,       R.string.TYPE_WEIGHT);
		put(TYPE_HEIGHT,       R.string.TYPE_HEIGHT);
		put(TYPE_BASKETBALL,   R.string.TYPE_BASKETBALL);
		put(TYPE_FOOTBALL,     R.string.TYPE_FOOTBALL);
		put(TYPE_BODYBUILDING, R.string.TYPE_BODYBUILDING);
		put(TYPE_YOGA,			R.string.TYPE_YOGA);
		put(TYPE_SWIM,			R.string.TYPE_SWIM);
		put(TYPE_BADMINTON,		R.string.TYPE_BADMINTON);
		put(TYPE_PINGPONG,		R.string.TYPE_PINGPONG);
		put(TYPE_TENNIS,		R.string.TYPE_TENNIS);
		put(TYPE_DUMBBELL, R.string.TYPE_DUMBBELL);
		put(TYPE_SITUP, R.string.TYPE_SITUP );
		put(TYPE_PUSHUP, R.string.TYPE_PUSHUP);
		put(TYPE_TREADMILL, R.string.TYPE_TREADMILL );
		put(TYPE_HEARTRATE, R.string.TYPE_HEARTRATE );
		put(TYPE_COURSE, R.string.TYPE_COURSE );
		
		put(TYPE_OTHER,        R.string.TYPE_OTHER);
		put(TYPE_WALK,   R.string.TYPE_WALK);
	}};
	
	/**
	 * Same 22 keys as TYPE_NAME_MAP. getTypeIcon(Context, int, int) returns null when the lookup
	 * here yields 0.
	 */
	public static final SparseIntArray TYPE_ICON_MAP = new SparseIntArray() { {
		put(TYPE_BIKE,         R.drawable.type_bike);
		put(TYPE_BICYCLE,      R.drawable.type_bicycle);
		put(TYPE_STEPPER,      R.drawable.type_stepper);
		put(TYPE_RUNNING,      R.drawable.type_running);
		put(TYPE_WEIGHT,       R.drawable.type_weight);
		put(TYPE_HEIGHT,       R.drawable.type_height);
		put(TYPE_BASKETBALL,   R.drawable.type_basketball);
		put(TYPE_FOOTBALL,     R.drawable.type_football);
		put(TYPE_BODYBUILDING, R.drawable.type_bodybuilding);
		put(TYPE_YOGA,			R.drawable.type_yoga);
		put(TYPE_SWIM,			R.drawable.type_swim);
		put(TYPE_BADMINTON,		R.drawable.type_badminton);
		put(TYPE_PINGPONG,		R.drawable.type_pingpong);
		put(TYPE_TENNIS,		R.drawable.type_tennis);
		put(TYPE_DUMBBELL, 		R.drawable.type_dumbbell);
		put(TYPE_SITUP, 		R.drawable.type_situp );
		put(TYPE_PUSHUP, 		R.drawable.type_pushup);
		put(TYPE_TREADMILL, 	R.drawable.type_treadmill );
		put(TYPE_HEARTRATE, 	R.drawable.type_heartrate );
		put(TYPE_COURSE, 		R.drawable.type_course );
		
		put(TYPE_OTHER,        R.drawable.type_other);
		put(TYPE_WALK,   R.drawable.type_walk);
	}};

	
	/**
	 * Each server name is distinct. getType depends on this to map a name back to exactly one
	 * code, and a duplicate name would resolve to the lowest key holding it.
	 */
	public static final SparseArray<String> TYPE_SERVER_NAME_MAP = new SparseArray<String>() { {
		put( TYPE_BIKE,          "bike");
		put( TYPE_BICYCLE,       "bicycle");
		put( TYPE_STEPPER,       "stepper");
		put( TYPE_RUNNING,       "running");
		put( TYPE_WEIGHT,        "weight");
		put( TYPE_HEIGHT,        "height");
		put( TYPE_BASKETBALL,       "basketball");
		put( TYPE_FOOTBALL,     "football");
		put( TYPE_BODYBUILDING, "bodybuilding");
		put( TYPE_YOGA, "yoga");
		put( TYPE_SWIM, "swim");
		put( TYPE_BADMINTON, "badminton");
		put( TYPE_PINGPONG, "pingpong");
		put( TYPE_TENNIS, "tennis");
		put( TYPE_DUMBBELL, "dumbbell");
		put( TYPE_SITUP, "situp");
		put( TYPE_PUSHUP, "pushup");
		put( TYPE_TREADMILL, "treadmill");
		put( TYPE_HEARTRATE, "heartrate");
		put( TYPE_COURSE, "course");
	    
		put( TYPE_OTHER,         "other");
		put( TYPE_WALK,   "walk");
	}};
	
	/**
	 * Holds the same 22 keys as TYPE_SERVER_NAME_MAP, giving a localized name for each code.
	 */
	public static final SparseArray<String> CN_TYPE_SERVER_NAME_MAP = new SparseArray<String>() { {
		put( TYPE_BIKE,          "健身车");
		put( TYPE_BICYCLE,       "自行车");
		put( TYPE_STEPPER,       "踏步机");
		put( TYPE_RUNNING,       "跑步");
		put( TYPE_WEIGHT,        "体重");
		put( TYPE_HEIGHT,        "身高");
		put( TYPE_BASKETBALL,       "篮球");
		put( TYPE_FOOTBALL,     "足球");
		put( TYPE_BODYBUILDING, "健身操");
		put( TYPE_YOGA, "瑜伽");
		put( TYPE_SWIM, "游泳");
		put( TYPE_BADMINTON, "羽毛球");
		put( TYPE_PINGPONG, "乒乓球");
		put( TYPE_TENNIS, "网球");
		put( TYPE_DUMBBELL, "哑铃");
		put( TYPE_SITUP, "仰卧起坐");
		put( TYPE_PUSHUP, "平板支撑");
		put( TYPE_TREADMILL, "跑步机");
		put( TYPE_HEARTRATE, "心率");
		put( TYPE_COURSE, "课程");
	    
		put( TYPE_OTHER,         "其他");
		put( TYPE_WALK,   "步行");
	}};
	
	/**
	 * Picks the factor column in calorie and time. Any other level value matches no case, so both
	 * methods return 0.
	 */
	public static final int LEVEL1 = 1;
	public static final int LEVEL2 = 2;
	public static final int LEVEL3 = 3;
	
	/**
	 * bmr and fat compare sex against the literal 1 rather than these names. Any value other than
	 * SEX_MALE, including 0, takes the SEX_FEMALE formula.
	 */
	public static final int SEX_MALE   = 1;
	public static final int SEX_FEMALE = 2;	
	
	/**
	 * Per-type, per-level factors, in units per weight per time. calorie multiplies by them and
	 * time divides by them. BIKE and BICYCLE share the BIKE row, and the PUSHUP row has the same
	 * value at all three levels.
	 */
	private static final float TYPE_OTHER_FACTOR_L1 = 0.089f;
	private static final float TYPE_OTHER_FACTOR_L2 = 0.123f;
	private static final float TYPE_OTHER_FACTOR_L3 = 0.167f;
	private static final float TYPE_BIKE_FACTOR_L1 = 0.111f;
	private static final float TYPE_BIKE_FACTOR_L2 = 0.156f;
	private static final float TYPE_BIKE_FACTOR_L3 = 0.245f;
	private static final float TYPE_RUNNINT_FACTOR_L1 = 0.089f;
	private static final float TYPE_RUNNINT_FACTOR_L2 = 0.156f;
	private static final float TYPE_RUNNINT_FACTOR_L3 = 0.256f;
	private static final float TYPE_BASKETBALL_FACTOR_L1 = 0.078f;
	private static final float TYPE_BASKETBALL_FACTOR_L2 = 0.121f;
	private static final float TYPE_BASKETBALL_FACTOR_L3 = 0.156f;
	private static final float TYPE_FOOTBALL_FACTOR_L1 = 0.089f;
	private static final float TYPE_FOOTBALL_FACTOR_L2 = 0.121f;
	private static final float TYPE_FOOTBALL_FACTOR_L3 = 0.156f;
	private static final float TYPE_BODYBUILDING_FACTOR_L1 = 0.047f;
	private static final float TYPE_BODYBUILDING_FACTOR_L2 = 0.078f;
	private static final float TYPE_BODYBUILDING_FACTOR_L3 = 0.101f;
	private static final float TYPE_YOGA_FACTOR_L1 = 0.021f;
	private static final float TYPE_YOGA_FACTOR_L2 = 0.032f;
	private static final float TYPE_YOGA_FACTOR_L3 = 0.047f;
	private static final float TYPE_SWIM_FACTOR_L1 = 0.134f;
	private static final float TYPE_SWIM_FACTOR_L2 = 0.156f;
	private static final float TYPE_SWIM_FACTOR_L3 = 0.201f;
	private static final float TYPE_BADMINTON_FACTOR_L1 = 0.069f;
	private static final float TYPE_BADMINTON_FACTOR_L2 = 0.119f;
	private static final float TYPE_BADMINTON_FACTOR_L3 = 0.147f;
	private static final float TYPE_PINGPONG_FACTOR_L1 = 0.059f;
	private static final float TYPE_PINGPONG_FACTOR_L2 = 0.106f;
	private static final float TYPE_PINGPONG_FACTOR_L3 = 0.139f;
	private static final float TYPE_TENNIS_FACTOR_L1 = 0.083f;
	private static final float TYPE_TENNIS_FACTOR_L2 = 0.147f;
	private static final float TYPE_TENNIS_FACTOR_L3 = 0.189f;
	private static final float TYPE_SITUP_FACTOR_L1 = 0.056f;
	private static final float TYPE_SITUP_FACTOR_L2 = 0.106f;
	private static final float TYPE_SITUP_FACTOR_L3 = 0.116f;
	private static final float TYPE_PUSHUP_FACTOR_L1 = 0.056f;
	private static final float TYPE_PUSHUP_FACTOR_L2 = 0.056f;
	private static final float TYPE_PUSHUP_FACTOR_L3 = 0.056f;
	public static final float CALORIE_PER_WALK = 0.05403509f;
	
	/**
	 * targetCalorie uses BMI_LEVEL1 to BMI_LEVEL3 as the boundaries for its formula and scaling
	 * choices. PBMI is the reference BMI that the target* helpers solve for.
	 */
	public static final float BMI_LEVEL1 = 18.5f;
	public static final float BMI_LEVEL2 = 22.9f;
	public static final float BMI_LEVEL3 = 24.9f;
	public static final float BMI_LEVEL4 = 29.9f;
	public static final float BMI_LEVEL5 = 40.0f;
	public static final float PBMI = 22.0f;
	
	
	/**
	 * True only for WEIGHT, HEIGHT and HEARTRATE; every other code, known or not, gives false.
	 */
	public static boolean isIndicatorType( int type ) {
		switch( type ) {
		case TYPE_WEIGHT:
		case TYPE_HEIGHT:
		case TYPE_HEARTRATE:
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the string resource id, or 0 when the code has no entry in TYPE_NAME_MAP.
	 */
	public static final int getTypeName( int type ) {
		return TYPE_NAME_MAP.get(type);
	}
	
	/**
	 * Returns null instead of calling getString with 0 when the code is unknown.
	 */
	public static final String getTypeName( Context context, int type ) {
		int resId = TYPE_NAME_MAP.get(type);
		return ( resId != 0) ? context.getString(resId) : null;
	}

	/**
	 * The dip argument is a size in density-independent pixels. The returned drawable is a square
	 * of that size in physical pixels, or null for an unknown code.
	 */
	public static final Drawable getTypeIcon( Context context, int type, int dip ) {
		int resId = TYPE_ICON_MAP.get(type);
		Drawable icon = null;
		if( resId != 0 ) {
			Resources res = context.getResources();
			// applyDimension scales by the display density, and the cast truncates. For example,
			// 24 dip at density 2.0 gives 48 px, and 25 dip at density 1.5 gives 37.5, which
			// becomes 37.
			dip = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics() );
			
			icon =  res.getDrawable(resId);
			// A freshly loaded Drawable has empty bounds. Setting them here lets callers draw it
			// or place it, for example as a compound drawable, without measuring it themselves.
			icon.setBounds( 0, 0, dip, dip );
		}
		return icon;
	}
	
	/**
	 * Raw resource id from TYPE_ICON_MAP, or 0 for an unknown code.
	 */
	public static final int getTypeIcon( int type ) {
		return TYPE_ICON_MAP.get(type);
	}
	
	/**
	 * A switch rather than a map, covering all 22 codes. Any other value leaves resId at 0.
	 */
	public static final int getWhiteTypeIcon( int type ) {
		int resId = 0;
		switch(type){
		case TYPE_OTHER:
			resId = R.drawable.type_other_white;
			break;
		case TYPE_BIKE:
			resId = R.drawable.type_bike_white;
			break;
		case TYPE_BICYCLE:
			resId = R.drawable.type_bicycle_white;
			break;
		case TYPE_STEPPER:
			resId = R.drawable.type_stepper_white;
			break;
		case TYPE_RUNNING:
			resId = R.drawable.type_running_white;
			break;
		case TYPE_WEIGHT:
			resId = R.drawable.type_weight_white;
			break;
		case TYPE_HEIGHT:
			resId = R.drawable.type_height_white;
			break;
		case TYPE_BASKETBALL:
			resId = R.drawable.type_basketball_white;
			break;
		case TYPE_FOOTBALL:
			resId = R.drawable.type_football_white;
			break;
		case TYPE_BODYBUILDING:
			resId = R.drawable.type_bodybuilding_white;
			break;
		case TYPE_YOGA:
			resId = R.drawable.type_yoga_white;
			break;
		case TYPE_SWIM:
			resId = R.drawable.type_swim_white;
			break;
		case TYPE_BADMINTON:
			resId = R.drawable.type_badminton_white;
			break;
		case TYPE_PINGPONG:
			resId = R.drawable.type_pingpong_white;
			break;
		case TYPE_TENNIS:
			resId = R.drawable.type_tennis_white;
			break;
		case TYPE_DUMBBELL:
			resId = R.drawable.type_dumbbell_white;
			break;
		case TYPE_SITUP:
			resId = R.drawable.type_situp_white;
			break;
		case TYPE_PUSHUP:
			resId = R.drawable.type_pushup_white;
			break;
		case TYPE_TREADMILL:
			resId = R.drawable.type_treadmill_white;
			break;
		case TYPE_HEARTRATE:
			resId = R.drawable.type_heartrate_white;
			break;
		case TYPE_COURSE:
			resId = R.drawable.type_course_white;
			break;
		case TYPE_WALK:
			resId = R.drawable.type_walk_white;
			break;
		}
		return resId;
	}
	
	/**
	 * Parallel to getWhiteTypeIcon, with the same 22 cases, and 0 for an unknown code.
	 */
	public static final int getCfTypeIcon( int type ) {
		int resId = 0;
		switch(type){
		case TYPE_OTHER:
			resId = R.drawable.type_other_cf;
			break;
		case TYPE_BIKE:
			resId = R.drawable.type_bike_cf;
			break;
		case TYPE_BICYCLE:
			resId = R.drawable.type_bicycle_cf;
			break;
		case TYPE_STEPPER:
			resId = R.drawable.type_stepper_cf;
			break;
		case TYPE_RUNNING:
			resId = R.drawable.type_running_cf;
			break;
		case TYPE_WEIGHT:
			resId = R.drawable.type_weight_cf;
			break;
		case TYPE_HEIGHT:
			resId = R.drawable.type_height_cf;
			break;
		case TYPE_BASKETBALL:
			resId = R.drawable.type_basketball_cf;
			break;
		case TYPE_FOOTBALL:
			resId = R.drawable.type_football_cf;
			break;
		case TYPE_BODYBUILDING:
			resId = R.drawable.type_bodybuilding_cf;
			break;
		case TYPE_YOGA:
			resId = R.drawable.type_yoga_cf;
			break;
		case TYPE_SWIM:
			resId = R.drawable.type_swim_cf;
			break;
		case TYPE_BADMINTON:
			resId = R.drawable.type_badminton_cf;
			break;
		case TYPE_PINGPONG:
			resId = R.drawable.type_pingpong_cf;
			break;
		case TYPE_TENNIS:
			resId = R.drawable.type_tennis_cf;
			break;
		case TYPE_DUMBBELL:
			resId = R.drawable.type_dumbbell_cf;
			break;
		case TYPE_SITUP:
			resId = R.drawable.type_situp_cf;
			break;
		case TYPE_PUSHUP:
			resId = R.drawable.type_pushup_cf;
			break;
		case TYPE_TREADMILL:
			resId = R.drawable.type_treadmill_cf;
			break;
		case TYPE_HEARTRATE:
			resId = R.drawable.type_heartrate_cf;
			break;
		case TYPE_COURSE:
			resId = R.drawable.type_course_cf;
			break;
		case TYPE_WALK:
			resId = R.drawable.type_walk_cf;
			break;
		}
		return resId;
	}
	
	/**
	 * Returns null for a code that is not in TYPE_SERVER_NAME_MAP.
	 */
	public static final String getTypeServerName( int type ) {
		return TYPE_SERVER_NAME_MAP.get(type);
	}
	
	/**
	 * Scans the map's values in ascending key order and returns the key of the first exact,
	 * case-sensitive match, or -1 if nothing matches. For example, "other" gives 0 (TYPE_OTHER),
	 * "Running" gives -1 and "running" gives 4.
	 */
	public static final int getType( String serverName ) {
		int type = -1;
		int typeCount = TYPE_SERVER_NAME_MAP.size();
		
		for( int i=0; i<typeCount; i++ ) {
			String sn = TYPE_SERVER_NAME_MAP.valueAt(i);
			// The stored values are literals, so sn is never null. A null serverName makes equals
			// return false for every entry, and the result is -1.
			if( sn.equals(serverName) ) {
				type = TYPE_SERVER_NAME_MAP.keyAt(i);
				break;
			}
		}
		return type;
	}
	
	/**
	 * Two different "not found" values: -1 for an unknown server name, and 0 for a known code
	 * without a name resource. Callers must test for both.
	 */
	public static final int getTypeName( String serverName ) {
		int type = getType(serverName);
		return ( type != -1 ) ? getTypeName(type) : -1;
	}

	/**
	 * True only for BIKE, STEPPER, TREADMILL and HEARTRATE. The long empty case list and any code
	 * not listed all leave the result false.
	 */
	public static final boolean isConnectable( int type ) {
		boolean connectable = false;
		switch(type){
		case TYPE_BIKE:
		case TYPE_STEPPER:
		case TYPE_TREADMILL:
		case TYPE_HEARTRATE:
			connectable = true;
			break;
		case TYPE_OTHER:
		case TYPE_BICYCLE:
		case TYPE_RUNNING:
		case TYPE_BASKETBALL:
		case TYPE_FOOTBALL:
		case TYPE_BODYBUILDING:
		case TYPE_YOGA:
		case TYPE_SWIM:
		case TYPE_BADMINTON:
		case TYPE_PINGPONG:
		case TYPE_TENNIS:
		case TYPE_WEIGHT:
		case TYPE_HEIGHT:
		case TYPE_DUMBBELL:
		case TYPE_SITUP:
		case TYPE_PUSHUP:
		case TYPE_COURSE:
		case TYPE_WALK:
			break;
		}
		return connectable;
	}
	
	/**
	 * Starts at 1.0, so any code without a case (OTHER, WEIGHT, HEIGHT, HEARTRATE, COURSE, WALK,
	 * or an unknown value) counts as fully aerobic. DUMBBELL is the only case set to 0.
	 */
	public static final float getAerobicPercent( int type, int runSpeed,int sex) {
		float percent = 1.0f;
		switch(type){
		case TYPE_BODYBUILDING:
			percent = 0.8f;
			break;
		case TYPE_YOGA:
			percent = 0.95f;
			break;
		case TYPE_SWIM:
			percent = 0.75f;
			break;		
		case TYPE_BADMINTON:
			percent = 0.85f;
			break;
		case TYPE_PINGPONG:
			percent = 0.85f;
			break;
		case TYPE_TENNIS:
			percent = 0.6f;
			break;
		case TYPE_BIKE:
			percent = 0.7f;
			break;
		case TYPE_BICYCLE:
			percent = 0.9f;
			break;
		case TYPE_STEPPER:
			percent = 0.85f;
			break;
		case TYPE_RUNNING:
			// runSpeed 0 gives 0.9, a speed above 7 gives 0.85, and everything else, including 1
			// to 7 and negative values, gives 0.95. For example, a speed of 7 gives 0.95 and a
			// speed of 8 gives 0.85.
			if(runSpeed==0){
				percent = 0.9f;
			}else if(runSpeed>7){
				percent = 0.85f;
			}else{
				percent = 0.95f;
			}
			break;
		case TYPE_TREADMILL:
			percent = 0.7f;
			break;
		case TYPE_BASKETBALL:
			percent = 0.5f;
			break;
		case TYPE_FOOTBALL:
			percent = 0.6f;
			break;
		case TYPE_DUMBBELL:
			percent = 0.0f;
			break;
		case TYPE_PUSHUP:
			percent = 0.25f;
			break;
		case TYPE_SITUP:
			percent = 0.15f;
			break;
		}
		return percent;
	}
	
	/**
	 * Result = weight × time × factor[type][level]. Types without a case (STEPPER, WEIGHT, HEIGHT,
	 * DUMBBELL, TREADMILL, HEARTRATE, COURSE, WALK, unknown) and levels outside 1 to 3 return 0.
	 * Example: RUNNING, weight 60, time 30, LEVEL2 gives 60 × 30 × 0.156 = 280.8.
	 */
	public static final float calorie( int type, float weight, float time, int level ) {
		float calorie = 0;
		switch( type ) {
		case TYPE_OTHER:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_OTHER_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_OTHER_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_OTHER_FACTOR_L3;
				break;
			}
			break;
		// Fall-through makes BICYCLE use the BIKE factors, and time mirrors this so the two
		// methods stay inverse.
		case TYPE_BIKE:
		case TYPE_BICYCLE:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_BIKE_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_BIKE_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_BIKE_FACTOR_L3;
				break;
			}
			break;			
		case TYPE_RUNNING:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_RUNNINT_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_RUNNINT_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_RUNNINT_FACTOR_L3;
				break;
			}
			break;
		case TYPE_BASKETBALL:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_BASKETBALL_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_BASKETBALL_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_BASKETBALL_FACTOR_L3;
				break;
			}
			break;
		case TYPE_FOOTBALL:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_FOOTBALL_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_FOOTBALL_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_FOOTBALL_FACTOR_L3;
				break;
			}
			break;
		case TYPE_BODYBUILDING:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_BODYBUILDING_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_BODYBUILDING_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_BODYBUILDING_FACTOR_L3;
				break;
			}
			break;			
		case TYPE_YOGA:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_YOGA_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_YOGA_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_YOGA_FACTOR_L3;
				break;
			}
			break;		
		case TYPE_SWIM:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_SWIM_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_SWIM_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_SWIM_FACTOR_L3;
				break;
			}
			break;		
		case TYPE_BADMINTON:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_BADMINTON_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_BADMINTON_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_BADMINTON_FACTOR_L3;
				break;
			}
			break;
		case TYPE_PINGPONG:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_PINGPONG_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_PINGPONG_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_PINGPONG_FACTOR_L3;
				break;
			}
			break;
		case TYPE_TENNIS:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_TENNIS_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_TENNIS_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_TENNIS_FACTOR_L3;
				break;
			}
			break;	
		case TYPE_SITUP:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_SITUP_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_SITUP_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_SITUP_FACTOR_L3;
				break;
			}
			break;
		case TYPE_PUSHUP:
			switch( level ) {
			case LEVEL1:
				calorie = weight * time * TYPE_PUSHUP_FACTOR_L1;
				break;
			case LEVEL2:
				calorie = weight * time * TYPE_PUSHUP_FACTOR_L2;
				break;
			case LEVEL3:
				calorie = weight * time * TYPE_PUSHUP_FACTOR_L3;
				break;
			}
			break;			
		}
		return calorie;
	}
	
	/**
	 * Inverse of calorie: calorie / weight / factor. It covers exactly the same type and level
	 * cases, so calorie(t, w, time(t, c, w, l), l) gives back c up to float rounding. Example:
	 * 280.8 / 60 / 0.156 = 30 for RUNNING LEVEL2. A weight of 0 gives Infinity, or NaN when
	 * calorie is also 0, and no exception is thrown.
	 */
	public static final float time( int type, float calorie, float weight, int level ) {
		float time = 0;
		switch( type ) {
		case TYPE_OTHER:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_OTHER_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_OTHER_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_OTHER_FACTOR_L3;
				break;
			}
			break;	
		case TYPE_BIKE:
		case TYPE_BICYCLE:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_BIKE_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_BIKE_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_BIKE_FACTOR_L3;
				break;
			}
			break;			
		case TYPE_RUNNING:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_RUNNINT_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_RUNNINT_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_RUNNINT_FACTOR_L3;
				break;
			}
			break;
		case TYPE_BASKETBALL:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_BASKETBALL_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_BASKETBALL_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_BASKETBALL_FACTOR_L3;
				break;
			}
			break;
		case TYPE_FOOTBALL:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_FOOTBALL_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_FOOTBALL_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_FOOTBALL_FACTOR_L3;
				break;
			}
			break;
		case TYPE_BODYBUILDING:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_BODYBUILDING_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_BODYBUILDING_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_BODYBUILDING_FACTOR_L3;
				break;
			}
			break;			
		case TYPE_YOGA:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_YOGA_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_YOGA_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_YOGA_FACTOR_L3;
				break;
			}
			break;		
		case TYPE_SWIM:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_SWIM_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_SWIM_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_SWIM_FACTOR_L3;
				break;
			}
			break;		
		case TYPE_BADMINTON:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_BADMINTON_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_BADMINTON_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_BADMINTON_FACTOR_L3;
				break;
			}
			break;
		case TYPE_PINGPONG:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_PINGPONG_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_PINGPONG_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_PINGPONG_FACTOR_L3;
				break;
			}
			break;
		case TYPE_TENNIS:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_TENNIS_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_TENNIS_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_TENNIS_FACTOR_L3;
				break;
			}
			break;		
		case TYPE_SITUP:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_SITUP_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_SITUP_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_SITUP_FACTOR_L3;
				break;
			}
			break;
		case TYPE_PUSHUP:
			switch( level ) {
			case LEVEL1:
				time = calorie/ weight / TYPE_PUSHUP_FACTOR_L1;
				break;
			case LEVEL2:
				time = calorie/ weight / TYPE_PUSHUP_FACTOR_L2;
				break;
			case LEVEL3:
				time = calorie/ weight / TYPE_PUSHUP_FACTOR_L3;
				break;
			}
			break;			
		}
		return time;
	}
	
	/**
	 * A linear formula in weight, height and age, with separate coefficients per sex. Example:
	 * male, 70, 175 cm, age 30 gives 66 + 959 + 875 - 204 = 1696. The same inputs for any other
	 * sex value give 655 + 672 + 315 - 141 = 1501.
	 */
	public static float bmr(float weight,float height,int age,int sex) {
		float bmr;
		if(sex==1){
			bmr = 66.0f+13.7f*weight+5.0f*height-6.8f*age;
		}else{
			bmr = 655.0f+9.6f*weight+1.8f*height-4.7f*age;
		}
		return bmr;
	}
	
	/**
	 * Height is in centimetres and converted to metres before squaring. Example: 70 and 175 give
	 * 70 / 1.75 / 1.75 ≈ 22.86. A height of 0 returns 0 instead of dividing by zero, and the
	 * caller sees that as "no BMI".
	 */
	public static float bmi(float weight,float height) {
		float bmi = 0;
		if(height!=0){
			bmi = weight/(height/100)/(height/100);
		}
		return bmi;
	}
	
	/**
	 * 1.2 × BMI + 0.23 × age, minus 16.2 for males (the two constants combined) or 5.4 otherwise,
	 * clamped at 0. Example: BMI 22.86, age 30, male gives 27.43 + 6.9 - 16.2 ≈ 18.13.
	 */
	public static final float fat(float bmi,int age,int sex) {
		float fat = 0 ;
		if(sex==1){
			fat = bmi*1.2f + age*0.23f - 10.8f - 5.4f;
		}else{
			fat = bmi*1.2f + age*0.23f - 5.4f;
		}
		if(fat<0){
			fat = 0;
		}
		return fat;
	}
	
	/**
	 * With a height of 0, bmi returns 0, so the result depends only on age and sex, still clamped
	 * at 0.
	 */
	public static final float fat(float weight,float height,int age,int sex) {
		return fat(bmi(weight, height), age, sex);
	}
	
	/**
	 * Body fat at the reference BMI PBMI = 22. Example: male, age 30 gives 26.4 + 6.9 - 16.2 =
	 * 17.1.
	 */
	public static final float targetFat(int age,int sex) {
		return fat(PBMI, age, sex);
	}

	/**
	 * Solves the BMI formula for weight, with height in centimetres. Example: BMI 22 at 175 gives
	 * 1.75 × 22 × 1.75 = 67.375.
	 */
	private static float weight(float bmi,float height) {
		return (height/100)*(bmi)*(height/100);
	}
	
	/**
	 * Solves the BMI formula for height in centimetres: sqrt(weight / bmi × 10000). A BMI of 0
	 * returns 0 rather than dividing by zero. Example: weight 70 at BMI 22 gives sqrt(31818.18) ≈
	 * 178.4.
	 */
	private static float height(float bmi,float weight) {
		float height = 0;
		if(bmi==0){
			return height;
		}else{
			height =(float) Math.sqrt((weight/bmi*100*100));
			return height;
		}
	}
	
	/**
	 * Weight that would give BMI 22 at this height in centimetres.
	 */
	public static float targetWeight(float height) {
		return weight(PBMI, height);
	}
	
	/**
	 * Height in centimetres that would give BMI 22 at this weight.
	 */
	public static float targetHeight(float weight) {
		return height(PBMI, weight);
	}
	
	/**
	 * Returns 0 when height is 0, because bmi then gives 0. Otherwise it picks a formula by BMI
	 * band and scales the result by a second set of BMI bands. Example: male, 70, 175, age 30 has
	 * BMI ≈ 22.86 and bmr 1696; the target weight 67.375 gives a target bmr ≈ 1660.04, so the
	 * result is 2628.8 - 1992.05 ≈ 636.75, unscaled because 22.86 is not above 22.9.
	 */
	public static float targetCalorie(float weight,float height,int age,int sex) {
		float bMr;
		float targetCalorie=0;
		float targetWeight;
		float targetBmr;
		float bMi=bmi(weight, height);
		if(bMi!=0){
			bMr=bmr(weight, height, age, sex);
			// Underweight band: the target-weight BMR is not used, so the result is 1.55 × bmr -
			// 1.2 × bmr = 0.35 × bmr.
			if(bMi<BMI_LEVEL1){
				targetCalorie = bMr*1.55f-1.2f*bMr;
			}else if(bMi>BMI_LEVEL1 && bMi<BMI_LEVEL3){
				targetWeight = weight(PBMI,height);
				targetBmr = bmr(targetWeight, height, age, sex);
				targetCalorie = bMr*1.55f-1.2f*targetBmr;	
			}else{
				targetWeight = weight(PBMI,height);
				targetBmr = bmr(targetWeight, height, age, sex);
				targetCalorie = bMr*1.725f-1.2f*targetBmr;	
			}
			
			// Above 24.9 the result is scaled by 0.6, and strictly between 22.9 and 24.9 by 0.8.
			// Values at or below 22.9, including exactly 24.9, keep the result unscaled.
			if(bMi>BMI_LEVEL3){
				targetCalorie=targetCalorie*0.6f;
			}else if(bMi>BMI_LEVEL2 && bMi<BMI_LEVEL3){
				targetCalorie=targetCalorie*0.8f;
			}
		}
		return targetCalorie;
	}
	
	/**
	 * getType returns -1 for an unknown name, and -1 passes the != 0 test. The int overload then
	 * has no case for -1 and returns 0. "other" maps to code 0 and is stopped here, so it also
	 * yields 0.
	 */
	public static final int getUnitNameResId(String typeStr){
		int type = SportModel.getType(typeStr);
		if(type!=0){
			return getUnitNameResId(type);
		}
		return 0;
	}
	
	/**
	 * Returns null when the name is unknown, maps to TYPE_OTHER, or maps to a code without a unit.
	 */
	public static final String getUnitName( Context context, String typeStr ) {
		int type = SportModel.getType(typeStr);
		String  unitName=null;
		
		if(type!=0){
			int resId = getUnitNameResId(type);
			// unknown types and types without a unit have no string resource
			if(resId!=0){
				unitName = context.getString(resId);
			}
		}
		return unitName;
	}
	
	/**
	 * Groups the codes by unit resource: UNIT_MIN, UNIT_KM, UNIT_STEP, UNIT_KG and UNIT_CM. OTHER,
	 * HEARTRATE and any unknown code return 0, which getUnitName treats as having no unit.
	 */
	public static final int getUnitNameResId( int type ) {
		int resId = 0;
		switch(type){
		case SportModel.TYPE_BADMINTON:
		case SportModel.TYPE_BASKETBALL:
		case SportModel.TYPE_BODYBUILDING:
		case SportModel.TYPE_COURSE:
		case SportModel.TYPE_DUMBBELL:
		case SportModel.TYPE_FOOTBALL:
		case SportModel.TYPE_PINGPONG:
		case SportModel.TYPE_PUSHUP:
		case SportModel.TYPE_SITUP:
		case SportModel.TYPE_SWIM:
		case SportModel.TYPE_TENNIS:
		case SportModel.TYPE_TREADMILL:
		case SportModel.TYPE_YOGA: 
			resId=R.string.UNIT_MIN;
			break;
		case SportModel.TYPE_BIKE:
		case SportModel.TYPE_BICYCLE:
		case SportModel.TYPE_RUNNING: 
			resId=R.string.UNIT_KM;
			break;
		case SportModel.TYPE_STEPPER:
		case SportModel.TYPE_WALK:
			resId=R.string.UNIT_STEP;
			break;
		case SportModel.TYPE_WEIGHT:
			resId=R.string.UNIT_KG;
			break;
		case SportModel.TYPE_HEIGHT:
			resId=R.string.UNIT_CM;
		break;
		}
		return resId;
	}
}
