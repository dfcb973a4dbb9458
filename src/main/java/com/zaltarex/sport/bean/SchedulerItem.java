/*
 * Serializable record of one scheduled class: coach, course name and time, gym, place, booking
 * count, weekday and a like flag, all public fields set directly or through the full constructor.
 */
package com.zaltarex.sport.bean;

import java.io.Serializable;

public class SchedulerItem implements Serializable {

	public String coachs ;// 教练 name
	public String courseName;// 课程名字
	public String courseTime;// 课时
	public String gymName;// 健身房名字
	public String id;// 课程 id
	public String place;// 地点
	public Long totalUser;// 预约人数
	public Long week ;// 星期
	public String isLike;//是否喜欢

	/**
	 * Arguments map one to one onto the fields in declaration order.
	 */
	public SchedulerItem(String coachs, String courseName, String courseTime, String gymName, String id, String place,
			Long totalUser, Long week,String isLike) {
		super();
		this.coachs = coachs;
		this.courseName = courseName;
		this.courseTime = courseTime;
		this.gymName = gymName;
		this.id = id;
		this.place = place;
		this.totalUser = totalUser;
		this.week = week;
		this.isLike = isLike;
	}

	public SchedulerItem() {
		super();
	}

}
