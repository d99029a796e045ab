/*
 * A car status response carrying a status code, a prompt and a list of per-unit ComStatus entries.
 */
package com.quavivio.obdcardoctor.bean;

import java.util.ArrayList;

public class CarStatus extends General {

	private static final long serialVersionUID = -102115550698753155L;

	public int status;
	//安全状态
	public String prompt;
	//ECU列表
	public ArrayList<ComStatus> coms;
	
}
