/*
 * Plain public-field record with a name, info text, image, link, state and user total.
 */
package com.zaltarex.sport.bean;

public class Active {
	public String gmtCreate;
	public String gmtModify;
	public String id;
	public String image;
	public String info;
	public String isDeleted;
	public String name;
	public String state;
	public int totalUser;
	public String url;
}
