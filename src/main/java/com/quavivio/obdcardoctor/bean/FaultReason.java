/*
 * A fault report response whose journal list feeds FaultReasonListAdapter.
 */
package com.quavivio.obdcardoctor.bean;

import java.util.ArrayList;

public class FaultReason extends General {

	private static final long serialVersionUID = 1106617005179956890L;
	public String date;
	public int type;
	public int total;
	/**
	 * Each element becomes one expandable group.
	 */
	public ArrayList<FaultReasonJournal> faultReasonJournalList;
}
