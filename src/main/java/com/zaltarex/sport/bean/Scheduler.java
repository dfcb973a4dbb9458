/*
 * Serializable wrapper holding an info string, a status flag and SchedulerItem entries; the no-arg
 * constructor keeps data as an empty list.
 */
package com.zaltarex.sport.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scheduler implements Serializable{

	public String INFO;
	public Boolean STATUS;
	public List<SchedulerItem> data = new ArrayList<SchedulerItem>();

	public Scheduler(String inFO, Boolean sTATUS, List<SchedulerItem> data) {
		super();
		INFO = inFO;
		STATUS = sTATUS;
		this.data = data;
	}
	public Scheduler() {
		super();
	}


}
