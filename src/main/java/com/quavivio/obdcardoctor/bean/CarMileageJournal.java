/*
 * One maintenance record, shown as one group in CarMileageListAdapter.
 */
package com.quavivio.obdcardoctor.bean;

import java.io.Serializable;

public class CarMileageJournal implements Serializable {

	private static final long serialVersionUID = -5815163261598581157L;
	//时间戳
	public long date;
	//保养事件
	public String event;
	//保养行驶里程
	public double caremile;
	
}
