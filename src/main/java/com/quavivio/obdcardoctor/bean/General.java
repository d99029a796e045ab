/*
 * Base fields shared by response beans: return code, message, success flag and sign.
 */
package com.quavivio.obdcardoctor.bean;

import java.io.Serializable;

public class General implements Serializable {
	
	private static final long serialVersionUID = 8108618851012283638L;
	public int retcode;
	public String retmsg;
	public boolean success;
	/**
	 * User declares its own sign, which hides this one when accessed through a User reference.
	 */
	public String sign;
}
