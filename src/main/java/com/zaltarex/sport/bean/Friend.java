/*
 * Holds a friend or contact record: profile, body measurements, fitness totals, GPS position and
 * distance, and a friendship flag. pinyin() and pinyinFromUserName turn userName into lowercase
 * romanized text with HanziToPinyin, and pinyin() also fills initials. toUser copies the shared
 * profile fields into a new User. The class is not Parcelable and has no behavior beyond these
 * conversions.
 */
package com.zaltarex.sport.bean;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Locale;

public class Friend {
	public String  userId          = "";
	public String  friendId        = "";
	public String  phone           = "";
	public String  userName        = "";
	public String  pinyin          = "";
	public String  initials        = "";
	public String  headIcon        = "";
	public String  sex             = "";
	public Integer birthYear       = 0;
	public Integer age             = 0;
	public Float   height          = 0f;
	public Float   weight          = 0f;
	public Float   bmi             = 0f;
	public Double  gpsX            = 0d;
	public Double  gpsY            = 0d;
    public Double  distance        = 0d;
	public Long    totalSteps      = 0L;
	public Long    totalUsedTime   = 0L;
	public Long    totalCalorie    = 0L;
	public Long    level           = 0L;
	public Long    rank            = 0L;
	public String  address         = "";
	public String  gmtCreate       = "";
	public String  gmtModify       = "";
	public String  isDeleted       = "";
	/**
	 * Set by neither constructor and not carried over by toUser.
	 */
	public boolean isFriend         = false;
	
	public Friend() {
	}

	public Friend( String _userId ) {
		this.userId = _userId;
	}

	public Friend( String _userId, String _friendId, String _phone, String _userName, String _pinyin, String _initials,
	    String _headIcon, String _sex, Integer _birthYear, Integer _age, Float _height, Float _weight, Float _bmi,
	    Double _gpsX, Double _gpsY, Double _distance, Long _totalSteps, Long _totalUsedTime, Long _totalCalorie, Long _level, Long _rank,
	    String _address, String _gmtCreate, String _gmtModify, String _isDeleted) {
		this.userId = _userId;
		this.friendId = _friendId;
		this.phone = _phone;
		this.userName = _userName;
		this.pinyin = _pinyin;
		this.initials = _initials;
		this.headIcon = _headIcon;
		this.sex = _sex;
		this.birthYear = _birthYear;
		this.age = _age;
		this.height = _height;
		this.weight = _weight;
		this.bmi = _bmi;
		this.gpsX = _gpsX;
		this.gpsY = _gpsY;
		this.distance = _distance;
		this.totalSteps = _totalSteps;
		this.totalUsedTime = _totalUsedTime;
		this.totalCalorie = _totalCalorie;
		this.level = _level;
		this.rank = _rank;
		this.address = _address;
		this.gmtCreate = _gmtCreate;
		this.gmtModify = _gmtModify;
		this.isDeleted = _isDeleted;
	}

    /**
     * Fills only pinyin and leaves initials untouched. A null userName yields "" through
     * getPinYin.
     */
    public void pinyinFromUserName() {
        this.pinyin = getPinYin(this.userName);
    }

    /**
     * Fills both pinyin and initials. A null userName, or a token list that is null or empty,
     * returns early and leaves both fields as they were.
     */
    public void pinyin(){
        if (this.userName == null) return;
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(this.userName);
        StringBuilder sb = new StringBuilder();
        StringBuilder initialBuilder = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // type 2: token converted to pinyin
                if (2 == token.type) {
                    sb.append(token.target);
                    if (token.target != null && token.target.length() > 0)
                        initialBuilder.append(token.target.charAt(0));
                } else {
                    sb.append(token.source);
                    if (token.source != null && token.source.length() > 0)
                        initialBuilder.append(token.source.charAt(0));
                }
            }
            // Lowercasing uses the device's default locale for both fields.
            this.pinyin = sb.toString().toLowerCase(Locale.getDefault());
            this.initials = initialBuilder.toString().toLowerCase(Locale.getDefault());
        }
    }

    /**
     * Does the same token concatenation as pinyin() without collecting initials. It returns ""
     * rather than null when the input is null or produces no tokens.
     */
    private String getPinYin(String input) {
        if (input == null) {
            return "";
        }
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Positional call to User's constructor. The third and twentieth arguments are passed as null,
     * and friendId, pinyin, initials, distance and isFriend are not carried over.
     */
    public User toUser(){
        User user = new User(
                this.userId, this.phone, null, this.userName, this.headIcon, this.sex, this.birthYear,
                this.age, this.height, this.weight, this.bmi, this.gpsX, this.gpsY, this.totalSteps,
                this.totalUsedTime, this.totalCalorie, this.level, this.rank, this.address,
                null, this.gmtCreate, this.gmtModify, this.isDeleted
        );
        return user;
    }
}
