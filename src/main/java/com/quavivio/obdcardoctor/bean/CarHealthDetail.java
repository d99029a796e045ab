/*
 * One row of a health breakdown: a fault type and how many faults it has.
 */
package com.quavivio.obdcardoctor.bean;

import java.io.Serializable;

public class CarHealthDetail implements Serializable {

	private static final long serialVersionUID = 8151795010513078160L;
	//故障种类
	public String faultType;
	//该类型的故障个数
	public int faultCount;
	
}
