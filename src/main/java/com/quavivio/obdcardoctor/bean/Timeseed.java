/*
 * A General response that carries a single long timestamp.
 */
package com.quavivio.obdcardoctor.bean;

public class Timeseed extends General{

	private static final long serialVersionUID = 6103967985086131030L;
	public long timestamp;

}
