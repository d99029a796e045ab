/*
 * Declares the app service's request entry points, which take a caller id ahead of the request
 * arguments and return an int. ServiceAdapter passes its own hashCode as that id and receives
 * replies through its callback as a message id and a Result.
 */
package com.quavivio.obdcardoctor.service;

public interface IOBDCarDoctorAppService {
    public int timeseedCGI(int callerId);

    public int login(int callerId, String usertype, String ip, String username, String sign);

    public int getCarStatus(int callerId, String uid, String apptoken, String usrtoken);

    public int getComStatusDetail(int callerId, String uid, String apptoken, String usrtoken, String comid);

    public int getCarHealth(int callerId, String uid, String apptoken, String usrtoken);

    public int getCarMileage(int callerId, String uid, String apptoken, String usrtoken);

    public int clearCarMileage(int callerId, String uid, String apptoken, String usrtoken);

    public int getFaultReason(int callerId, String uid, String apptoken, String usrtoken, String type);

    /**
     * These two methods take no caller id and return nothing.
     */
    public void checkVersionUpdates();

    public void downloadNewVersion(String urlStr);

    public int addRevise(int callerId, String uid, final int mile, final long date);

    public int setRemindParm(int callerId, String uid, int maxmile, int maxday);

    public int addmaintainRecord(int callerId, String uid, int mile, long date);
}
