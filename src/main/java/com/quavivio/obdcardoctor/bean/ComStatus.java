/*
 * The state of a single unit, identified by comid, with detail strings grouped under string keys.
 */
package com.quavivio.obdcardoctor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ComStatus implements Serializable{
	public String comid;
	public int comStatus; //=0正常  =1警告  =2故障
	/**
	 * Each key maps to its own list of strings.
	 */
	public HashMap<String, ArrayList<String>> details;
}
