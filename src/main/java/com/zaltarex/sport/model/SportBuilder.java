/*
 * Builds a Sport record for a user and sport type, stamping creation and modification with the
 * current time and marking it not deleted. Each setter ignores null or zero, leaving the field at
 * Sport's default, so a zero or null can never be written through the builder. Setters return the
 * builder, so calls chain before build.
 */
package com.zaltarex.sport.model;

import com.zaltarex.sport.bean.Sport;

import java.util.Date;

public class SportBuilder{
    Sport sport = new Sport();

    /**
     * @param userId 必须
     * @param type 运动类型，必须
     */
    public SportBuilder(String userId,int type){
        sport.userId = userId;
        sport.type = type;
        // Both timestamps share one Date instance.
        Date gmt = new Date();
        sport.gmtCreate = gmt;
        sport.gmtModify = gmt;
        sport.isDeleted = "n";
    }

    public SportBuilder sportId(String sportId){
        if(sportId!=null){
            sport.sportId = sportId;
        }
        return this;
    }

    public SportBuilder typeId(String typeId){
        if(typeId!=null){
            sport.typeId = typeId;
        }
        return this;
    }

    public SportBuilder weight(float weight){
        if(weight!=0){
            sport.weight = weight;
        }
        return this;
    }

    public SportBuilder time(float time){
        if(time!=0){
            sport.time = time;
        }
        return this;
    }

    public SportBuilder value(float value,String unit){
        // The unit is recorded only together with a non-zero value.
        if(value!=0){
            sport.value = value;
            if(unit!=null){
                sport.unit = unit;
            }
        }
        return this;
    }

    public SportBuilder extra(String extra){
        if(extra!=null){
            sport.extra = extra;
        }
        return this;
    }

    public SportBuilder calorie(float calorie){
        if(calorie!=0){
            sport.calorie = calorie;
        }
        return this;
    }

    public SportBuilder lastValue(float lastValue){
        if(lastValue!=0){
            sport.lastValue = lastValue;
        }
        return this;
    }

    public SportBuilder targetValue(float targetValue){
        if(targetValue!=0){
            sport.targetValue = targetValue;
        }
        return this;
    }

    public SportBuilder status(int status){
        if(status!=0){
            sport.status = status;
        }
        return this;
    }

    public SportBuilder device(String device){
        if(device!=null){
            sport.device = device;
        }
        return this;
    }

    /**
     * Returns the same instance on every call, so setter calls after build change the Sport
     * already returned.
     */
    public Sport build(){
        return sport;
    }

}
