/*
 * A single fault, bound to one child row by FaultReasonListAdapter.
 */
package com.quavivio.obdcardoctor.bean;

import java.io.Serializable;

public class Fault implements Serializable {

	private static final long serialVersionUID = -7325187112036888791L;
	//故障原因
	public String reason;
	//故障时间
	public String datetime;
}
