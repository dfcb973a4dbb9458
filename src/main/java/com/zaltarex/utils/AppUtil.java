/*
 * Formatting helpers that turn raw numbers into display strings: a coarse distance label, a
 * relative or absolute time label built from DateUtil and string resources, a BMI category, and
 * half-up rounding of floats. The time and BMI helpers need a Context only to read string
 * resources.
 */
package com.zaltarex.utils;

import android.content.Context;
import android.content.res.Resources;

import com.zaltarex.sport.R;
import com.zaltarex.sport.model.SportModel;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {

    /**
     * 通过运动距离返回用于显示的心动里程字符串
     */
    public static String getDistanceString(double distance){
        // Examples: 0 gives "--m" and 50 gives the under-100 label. 350 gives (int)3.5 = 3, so
        // "300m", and 2500 gives (int)2.5 = 2, so "2km". Values are truncated, not rounded, and
        // negatives fall into the under-100 branch.
        if(distance == 0){
            return "--m";
        }else if(distance < 100){
            return "100m以内";
        }else if(distance >= 100 && distance < 1000){
            return (int)(distance / 100) + "00m";
        }else{
            return (int)(distance / 1000) + "km";
        }
    }

    public static String getTimeString(Context context,String date) {
        String result = "";
        if (date == null){
            return result;
        }
        try {
            if (date != null && !"".equals(date)) {
                // A non-numeric string throws here and is caught, so the result stays empty.
                long time =Long.valueOf(date);
                result = getTimeString(context,time);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 返回显示时间的文本
     */
    public static String getTimeString(Context context,Long date) {

        String result = "";
        try {

            // Null or 0 returns the empty string, and so does a negative minute difference from
            // DateUtil.
            if (date != null&& 0 !=date) {

                long time = date;
                int Miniutes = DateUtil.getMinute(time);

                if (Miniutes < 0) {
                    result = "";
                } else {

                    Resources r = context.getResources();

                    // Under 5 minutes shows the just-now text, and under 60 shows the count plus a
                    // suffix, e.g. 42 gives "42" plus justminutes. Older times fall through to the
                    // DateUtil day checks.
                    if (Miniutes < 5){
                        result = r.getString(R.string.justnow);
                    }
                    else if (Miniutes < 60){
                        result = Miniutes + r.getString(R.string.justminutes);
                    }

                    else if (DateUtil.isYeaterday(time) == 2){
                        result =r.getString(R.string.justtoday_time)+DateUtil.getHHmm(time);
                    }
                    else if (DateUtil.isYeaterday(time) == 1){
                        result = r.getString(R.string.justyesterday_time)+DateUtil.getHHmm(time);
                    }
                    else
                    {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.getDefault());
                        // Compares only the four-digit years of the time and of now: a different
                        // year shows the full date, the same year shows month, day and time.
                        if (!df.format(time).equals(df.format(new Date()))){

                            result = DateUtil.getYyyyMMdd_HHmm(time);
                        }
                        else{
                            result = DateUtil.getMMdd_HHmm(time);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * 获取当前BMI的状况，显示
     * @param weight 当前体重
     * @param height 身高
     */
    public static String getBmiStatus(Context context, float weight, float height){
    	float bmi = SportModel.bmi(weight, height);
    	return getBmiStatus(context, bmi);
    }
    public static String getBmiStatus(Context context, float bmi){
    	// Each bound is exclusive, so 18.5 lands in level v2. For example, 23.5 fails < 22.9 and
    	// passes < 24.9, giving v3.
    	if(bmi < 18.5f){
            return context.getString(R.string.bmi_level_v1);
        } else if(bmi < 22.9f){
            return context.getString(R.string.bmi_level_v2);
        } else if(bmi < 24.9f){
            return context.getString(R.string.bmi_level_v3);
        } else if(bmi < 29.9f){
            return context.getString(R.string.bmi_level_v4);
        } else if(bmi < 40.0f){
            return context.getString(R.string.bmi_level_v5);
        } else {
            return context.getString(R.string.bmi_level_v6);
        }
    }

    public static float roundOff(float value, int precision){
        // The float is widened to its exact binary value before rounding; 1.25f is exact, so
        // precision 1 rounds half-up to 1.3.
        BigDecimal dec = new BigDecimal(value);
        return dec.setScale(precision, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
