/*
 * Contract for records that expose a settable id, user name and user id.
 */
package com.zaltarex.sport.bean;

public interface BaseNote {
	public String getId();
	public void setId(String id);

	public String getUserName();
	public void setUserName(String userName);

	public String getUserId();
	public void setUserId(String userId);
}
