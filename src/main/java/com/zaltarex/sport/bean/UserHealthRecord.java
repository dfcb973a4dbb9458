/*
 * Holds one health record for a user: weight, BMI, steps, time used, calories and upload details.
 * from builds a copy with no id, and toString lays out the main fields in fixed-width columns.
 */
package com.zaltarex.sport.bean;

import java.text.DecimalFormat;

/**
 * 健康相关数据
 */
public class UserHealthRecord {
    public Long id = 0l;              // 健康记录id
    public String userId = "";          // 用户id
    public String userRelationId = "";
    public Float weight = 0f;           // 体重
    public Float bmi = 0f;
    public Integer steps = 0;         // 步数
    public Float usedTime = 0f;         // 消耗时间
    public Float calorie = 0f;          // 消耗卡路里
    public Long uploadTime = 0l;      // 上传时间
    public Long recordId = 0l;
    public String gmtCreate = "";       // 数据创建时间
    public String gmtModify = "";
    public String isDeleted = "";

    /**
     * No constructor sets these two fields and from does not copy them, so they stay 0 unless
     * assigned directly.
     */
    public int totalStepExceptThisTime = 0; // 累积步数
    public float totalTimeExceptThisTime = 0; // 累积时间

    public UserHealthRecord() {
    }

    public UserHealthRecord(Long id) {
        this.id = id;
    }

    public UserHealthRecord(Long id, String userId, String relationId,
            Float weight, Float bmi, Integer steps, Float usedTime,
            Float calorie, Long uploadTime, Long recordId, String gmtCreate,
            String gmtModify, String isDeleted) {
        this.id = id;
        this.userId = userId;
        this.userRelationId = relationId;
        this.weight = weight;
        this.bmi = bmi;
        this.steps = steps;
        this.usedTime = usedTime;
        this.calorie = calorie;
        this.uploadTime = uploadTime;
        this.recordId = recordId;
        this.gmtCreate = gmtCreate;
        this.gmtModify = gmtModify;
        this.isDeleted = isDeleted;
    }

    /**
     * 从实体数据到复本数据，复本的id为null
     * 
     * @param record
     * @return 复本数据
     */
    public static UserHealthRecord from(UserHealthRecord record) {
        // record must be non-null. A null weight, bmi, steps, usedTime or calorie becomes 0, while
        // a null uploadTime or recordId stays null. Strings are copied as references.
        UserHealthRecord r = new UserHealthRecord();
        r.id = null;
        r.userId = record.userId;
        r.userRelationId = record.userRelationId;
        r.weight = record.weight == null ? 0 : record.weight;
        r.bmi = record.bmi == null ? 0 : record.bmi;
        r.steps = record.steps == null ? 0 : record.steps;
        r.usedTime = record.usedTime == null ? 0 : record.usedTime;
        r.calorie = record.calorie == null ? 0 : record.calorie;
        r.uploadTime = record.uploadTime == null ? null : record.uploadTime;
        r.recordId = record.recordId == null ? null : record.recordId;
        r.gmtCreate = record.gmtCreate;
        r.gmtModify = record.gmtModify;
        r.isDeleted = record.isDeleted;

        return r;
    }

    @Override
    public String toString() {
        DecimalFormat df = new DecimalFormat("0.0");

        StringBuilder sb = new StringBuilder();
        // Each value is right-aligned and padded to its width, and a longer value is not cut, so
        // the columns shift. For example, id 7 prints as three spaces then 7, weight 60.0 prints
        // as 60.0kg padded to eight characters, and a null id prints as null. bmi, calorie and the
        // two gmt timestamps are not printed.
        sb.append(String.format("%4s", id)); 
        sb.append(String.format("%14s", userId));
        sb.append(String.format("%14s", userRelationId));
        sb.append(String.format("%8s", weight+"kg"));
        sb.append(String.format("%8s", steps+"步"));
        sb.append(String.format("%8s", usedTime+"分"));
        sb.append(String.format("%13s", ""+uploadTime));
        sb.append(String.format("%13s", ""+recordId));
        sb.append(String.format("%5s", isDeleted));

        return sb.toString();
    }
}
