/*
 * Declares the request operations the app makes against its remote services, each returning a
 * parsed bean. OBDCarDoctorAPIClient implements every one as a blocking HTTP GET that yields null
 * on any failure.
 */
package com.quavivio.obdcardoctor.service;

import com.quavivio.obdcardoctor.bean.CarHealth;
import com.quavivio.obdcardoctor.bean.CarMileage;
import com.quavivio.obdcardoctor.bean.CarStatus;
import com.quavivio.obdcardoctor.bean.ComStatusList;
import com.quavivio.obdcardoctor.bean.FaultReason;
import com.quavivio.obdcardoctor.bean.General;
import com.quavivio.obdcardoctor.bean.Timeseed;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.bean.VersionInfo;

public interface IOBDCarDoctorAPI {
    public Timeseed timeseedCGI();

    public User login(String usertype, String ip, String username, String sign);

    public CarStatus getCarStatus(String uid, String apptoken, String usrtoken);

    public ComStatusList getComStatusDetail(String uid, String apptoken, String usrtoken, String comid);

    public CarHealth getCarHealth(String uid, String apptoken, String usrtoken);

    public CarMileage getCarMileage(String uid, String apptoken, String usrtoken);

    public CarMileage clearCarMileage(String uid, String apptoken, String usrtoken);

    public FaultReason getFaultReason(String uid, String apptoken, String usrtoken, String type);

    public VersionInfo checkVersionUpdates();

    /**
     * The client implementation names these two values mile and date and sends them as query
     * parameters of those names.
     */
    public General addRevise(String uid, int maintain, long mainttime);

    public General setRemindParm(String uid, int maxmile, int maxday);

    /**
     * Unlike the status calls, this method and the two above it take no app or user token.
     */
    public General addmaintainRecord(String uid, int mile, long date);
}
