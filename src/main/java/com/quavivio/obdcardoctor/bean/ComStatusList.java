/*
 * A General response whose units are held in a map keyed by string.
 */
package com.quavivio.obdcardoctor.bean;

import java.util.HashMap;

public class ComStatusList extends General {

	//计算单元状态
	public HashMap<String, ComStatus> coms;
}
