/*
 * A car health response that adds a status, fault totals and a per-type breakdown to the General
 * result fields.
 */
package com.quavivio.obdcardoctor.bean;

import java.util.ArrayList;

public class CarHealth extends General {

    private static final long serialVersionUID = -281291180080500022L;
    public int status;
    //故障总数
    public int total;
    //故障数
    public int fault;
    //故障明细
    public ArrayList<CarHealthDetail> carHealthDetailList;
}
