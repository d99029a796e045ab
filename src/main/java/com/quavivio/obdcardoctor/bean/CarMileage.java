/*
 * A mileage and maintenance response, adding total distance, last maintenance date and mileage,
 * the intervals since then, and a prompt.
 */
package com.quavivio.obdcardoctor.bean;

public class CarMileage extends General {

	private static final long serialVersionUID = -5087393446282376869L;
	public int status;
	//累计行驶里程
	public int total_mile;
	//上次保养日期
	public String last_maint_date;
	//距离上次保养的日期
	public int main_inter_day;
	//上次保养里程
	public int last_main_mile;
	//距离上次保养行驶的里程数
	public int main_inter_mile;
	//提示信息
	public String prompt;
    
}
