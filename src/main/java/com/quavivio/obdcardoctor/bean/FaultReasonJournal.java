/*
 * One dated group of faults for FaultReasonListAdapter.
 */
package com.quavivio.obdcardoctor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FaultReasonJournal implements Serializable {

	private static final long serialVersionUID = 9210198158779753918L;
	/**
	 * Shown as the group title.
	 */
	public String date;
	/**
	 * Its size gives both the child count and the indicator number.
	 */
	public ArrayList<Fault> faultList;
}
