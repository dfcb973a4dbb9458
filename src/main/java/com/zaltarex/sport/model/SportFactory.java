/*
 * Builds Sport records ready to be saved. Each short overload fills the parameters it does not
 * take with null, 0f or 0 and passes them to the 15-argument overload. That overload adds four 0f
 * speed and pressure values and calls the full 19-argument overload. The full overload stamps both
 * timestamps with the current time and sets isDeleted to "n". It then copies each argument onto
 * the Sport only when the argument is non-null or non-zero, so any field not given keeps whatever
 * value Sport itself starts with.
 */
package com.zaltarex.sport.model;

import com.zaltarex.sport.bean.Sport;

import java.util.Date;

/**
 * Des:创建sport对象
 */

public class SportFactory {

    /**
     * Sets only type, typeId, time and calorie; weight, value, unit, name and extra go down as
     * null or 0f and are therefore left unset.
     */
    public static Sport create (String userId , int type , String typeId , float time , float calorie) {
        return create(userId,  null, type,typeId, null,  0f, time,  0f, null,  calorie,  null,   0f,   0f, 0,null);
    }
    /**
     * Same as the overload above, plus a name and a target value; a targetValue of 0f still leaves
     * the field unset.
     */
    public static Sport create (String userId , int type , String typeId , String name,float time , float calorie , float targetValue) {
        return create(userId,  null, type,typeId, name,  0f,time,  0f,   null,     calorie,  null,  0f,   targetValue, 0,null);
    }
    /**
     * For records that carry a measured value and unit instead of a typeId.
     */
    public static Sport create (String userId ,int type, float  time,float value , String unit, float   calorie){
        return create(userId,  null, type,null, null,  0f, time,  value,   unit,  calorie,  null,    0f,     0f, 0,null);
    }
    public static Sport create(String userId ,int type, float time,float value , String unit , float calorie , String extra){
        return create(userId,  null, type,null, null,   0f, time,  value ,  unit,  calorie, extra,   0f,   0f,0,null);
    }
    public static Sport create(String userId ,int type,  float weight , float time,float value , String unit , float calorie){
        return create(userId,  null, type,null, null, weight, time,  value ,  unit,  calorie, null,   0f,      0f,0,null);
    }
    /**
     * Passes status 0, which the full overload treats as not given, so status keeps its default.
     */
    public static Sport create(String userId ,int type, float weight, float time,float value , String unit , float calorie , String extra,String device){
        return create(userId,  null, type,null, null, weight, time,  value ,  unit,  calorie,  extra,   0f,  0f,0,device);
    }
    /**
     * Only this and the 15-argument overload let a caller set status; non-zero values are stored.
     */
    public static Sport create(String userId ,int type, float weight, float time,float value , String unit , float calorie , String extra,int status, String device) {
        return create(userId,  null, type,null, null, weight, time,  value ,  unit,  calorie,  extra,   0f,  0f,status,device);
    }
    /**
     * Zero speed, pressure, instantPressure and instantSpeed are passed on, so those fields are
     * never set through this path.
     */
    public static Sport create(String userId ,String sportId,int type, String typeId,String name, float weight, float time,float value , String unit , float calorie , String extra , float lastValue , float targetValue,int status,String device) {
        return create(userId, sportId,  type,typeId,name, weight, time, value ,  unit,  calorie,  extra,  lastValue,  targetValue,status,device,0f,0f,0f,0f);
    }
    /**
     * Zero and null both mean "not given", so a field cannot be set to 0 here; for example, time
     * 0f with calorie 120f sets calorie and leaves time unchanged.
     */
    public static Sport create(String userId ,String sportId,int type,String typeId,String name, float weight, float time,float value , String unit , float calorie , String extra , float lastValue , float targetValue,int status,String device,float speed,float pressure,float instantPressure,float instantSpeed) {
        Sport sport   = new Sport();
        sport.type    = type;
        // The two timestamps come from two separate new Date() calls, so they can differ by a few
        // milliseconds.
        sport.gmtCreate  = new Date();
        sport.gmtModify   = new Date();
        sport.isDeleted   = "n";
        if (userId != null) {
            sport.userId   = userId;
        }
        if(sportId != null) {
            sport.sportId   = sportId;
        }
        if(typeId != null) {
            sport.typeId    =typeId;
        }
        if(name != null){
            sport.name = name;
        }
        if (weight != 0f) {
            sport.weight   = weight;
        }

        if (time != 0f) {
            sport.time    = time;
        }

        if (value != 0f) {
            sport.value    = value;
        }

        if (extra != null) {
            sport.extra   = extra;
        }

        if ( calorie != 0f) {
            sport.calorie   = calorie;
        }

        if (lastValue != 0f) {
            sport.lastValue   = lastValue;
        }

        if (targetValue != 0f) {
            sport.targetValue   = targetValue;
        }

        if (unit != null) {
            sport.unit    = unit;
        }
        if(status != 0) {
            sport.status = status;
        }
        if(device != null) {
            sport.device = device;
        }
        if(speed != 0f){
            sport.speed = speed;
        }
        if(pressure != 0f){
            sport.pressure = pressure;
        }
        if(instantPressure != 0f){
            sport.instantPressure = instantPressure;
        }
        if(instantSpeed != 0){
            sport.instantSpeed = instantSpeed;
        }
        return sport;
    }
}
