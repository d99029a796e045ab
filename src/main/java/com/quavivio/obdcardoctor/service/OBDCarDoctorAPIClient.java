/*
 * Turns each API operation into one HTTP GET request, parses the response body as a JSON object
 * and hands it to the matching bean builder. Every method builds its URL by string concatenation,
 * calls the shared HttpConnectionUtil and logs the request and usually the body. Each method
 * catches any exception, so callers get null instead of an error when the network, JSON parsing or
 * building fails. Requests that carry app or user tokens or a login signature pass their URL
 * through redact before logging; the maintenance calls send no tokens and log their URL as is.
 */
package com.quavivio.obdcardoctor.service;

import android.util.Log;

import com.quavivio.obdcardoctor.bean.CarHealth;
import com.quavivio.obdcardoctor.bean.CarMileage;
import com.quavivio.obdcardoctor.bean.CarStatus;
import com.quavivio.obdcardoctor.bean.ComStatusList;
import com.quavivio.obdcardoctor.bean.FaultReason;
import com.quavivio.obdcardoctor.bean.General;
import com.quavivio.obdcardoctor.bean.Timeseed;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.bean.VersionInfo;
import com.quavivio.obdcardoctor.bean.util.CarHealthBuilder;
import com.quavivio.obdcardoctor.bean.util.CarMileageBuilder;
import com.quavivio.obdcardoctor.bean.util.CarStatusBuilder;
import com.quavivio.obdcardoctor.bean.util.ComStatusListBuilder;
import com.quavivio.obdcardoctor.bean.util.FaultReasonBuilder;
import com.quavivio.obdcardoctor.bean.util.GeneralBuilder;
import com.quavivio.obdcardoctor.bean.util.TimeseedBuilder;
import com.quavivio.obdcardoctor.bean.util.UserBuilder;
import com.quavivio.obdcardoctor.bean.util.VersionInfoBuilder;
import com.quavivio.obdcardoctor.util.HttpConnectionUtil;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Holds no state besides its HTTP helper, so each call is independent of the ones before it.
 */
public class OBDCarDoctorAPIClient implements IOBDCarDoctorAPI {
    private final static String TAG = OBDCarDoctorAPIClient.class.getSimpleName();

    /**
     * Created once in the constructor and reused by every request method.
     */
    private HttpConnectionUtil util;

    public OBDCarDoctorAPIClient() {
        util = new HttpConnectionUtil();
    }

    // Masks credential query parameters so they do not end up in the log
    private static String redact(String url) {
        // Replaces the value of each apptoken, usrtoken or sign parameter up to the next ampersand
        // or the end of the string. For example, uid=7&apptoken=ab&usrtoken=cd becomes
        // uid=7&apptoken=***&usrtoken=***. Other parameters such as uid and username stay
        // readable.
        return url.replaceAll("(apptoken|usrtoken|sign)=[^&]*", "$1=***");
    }

    public Timeseed timeseedCGI() {
        Timeseed timeseed = null;
        try {
            String requestUrl = "http://auth.tracker.example/timeseed";

            // The response body comes back as a string; anything thrown here skips both the
            // logging and the parsing and lands in the catch.
            String content = util.get(requestUrl);

            // Logging comes after the GET returns, so a request that throws inside util.get is
            // never logged.
            Log.d(TAG, "timeseedCGI requestUrl：" + requestUrl);
            Log.d(TAG, "timeseedCGI content：" + content);

            // A body that is not a JSON object makes the JSONObject constructor throw, which the
            // catch below turns into a null return.
            timeseed = new TimeseedBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            // Failures are only printed as a stack trace; the method then returns the still-null
            // result.
            e.printStackTrace();
        }
        return timeseed;
    }

    public User login(String usertype, String ip, String username, String sign) {
        User user = null;
        try {
            // Only username and sign are URL-encoded as UTF-8. usertype and ip are inserted raw,
            // so they must already be valid query text.
            String requestUrl = "http://auth.tracker.example/login?usertype=" + usertype + "&ip=" + ip
                    + "&username=" + URLEncoder.encode(username, "UTF-8") + "&sign=" + URLEncoder.encode(sign, "UTF-8");

            String content = util.get(requestUrl);

            // Unlike the other calls, this one does not log the response body.
            Log.d(TAG, "login requestUrl：" + redact(requestUrl));

            user = new UserBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public CarStatus getCarStatus(String uid, String apptoken, String usrtoken) {
        CarStatus carStatus = null;
        try {
            // uid and both tokens are concatenated without encoding, so they must already be valid
            // query text; the same holds for every request built below.
            String requestUrl = "http://obd.tracker.example/cgi-bin/v2/obd-mb/getcarstatus?uid=" + uid + "&apptoken="
                    + apptoken + "&usrtoken=" + usrtoken;

            String content = util.get(requestUrl);

            Log.d(TAG, "getCarStatus requestUrl：" + redact(requestUrl));
            Log.d(TAG, "getCarStatus content：" + content);

            carStatus = new CarStatusBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carStatus;
    }

    public CarHealth getCarHealth(String uid, String apptoken, String usrtoken) {
        CarHealth carHealth = null;
        try {
            String requestUrl = "http://obd.tracker.example/cgi-bin/v2/obd-mb/getcarhealth?uid=" + uid + "&apptoken="
                    + apptoken + "&usrtoken=" + usrtoken;

            String content = util.get(requestUrl);

            Log.d(TAG, "getCarHealth requestUrl：" + redact(requestUrl));
            Log.d(TAG, "getCarHealth content：" + content);

            carHealth = new CarHealthBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carHealth;
    }

    public CarMileage getCarMileage(String uid, String apptoken, String usrtoken) {
        CarMileage carMileage = null;
        try {
            // Mileage is read from the getmainremind endpoint, and the reply is parsed by the same
            // builder that clearCarMileage uses.
            String requestUrl = "http://obd.tracker.example/cgi-bin/v2/obd-mb/getmainremind?uid=" + uid + "&apptoken="
                    + apptoken + "&usrtoken=" + usrtoken;

            String content = util.get(requestUrl);

            Log.d(TAG, "getCarMileage requestUrl：" + redact(requestUrl));
            Log.d(TAG, "getCarMileage content：" + content);

            carMileage = new CarMileageBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carMileage;
    }

    public CarMileage clearCarMileage(String uid, String apptoken, String usrtoken) {
        CarMileage carMileage = null;
        try {
            String requestUrl = "http://obd.tracker.example/cgi-bin/v2/obd-mb/clearcarmileage?uid=" + uid + "&apptoken="
                    + apptoken + "&usrtoken=" + usrtoken;

            String content = util.get(requestUrl);

            Log.d(TAG, "clearCareMileage requestUrl：" + redact(requestUrl));
            Log.d(TAG, "clearCareMileage content：" + content);

            // The clear request replies with a mileage object, which is parsed the same way as a
            // getCarMileage result.
            carMileage = new CarMileageBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carMileage;
    }

    public FaultReason getFaultReason(String uid, String apptoken, String usrtoken, String type) {
        FaultReason faultReason = null;
        try {
            String requestUrl = "http://obd.tracker.example/cgi-bin/v2/obd-mb/getfaultreason?uid=" + uid + "&apptoken="
                    + apptoken + "&usrtoken=" + usrtoken + "&type=" + type;

            String content = util.get(requestUrl);

            Log.d(TAG, "getFaultReason requestUrl：" + redact(requestUrl));
            Log.d(TAG, "getFaultReason content：" + content);

            faultReason = new FaultReasonBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faultReason;
    }

    public VersionInfo checkVersionUpdates() {
        VersionInfo versionInfo = null;
        try {
            // The type query parameter is fixed, so this request takes no arguments and carries no
            // credentials; that is why its URL is logged without redaction.
            String requestUrl = "http://dev.vendor.example/v1/common/checkupdate?type=AD_OBD";

            String content = util.get(requestUrl);

            Log.d(TAG, "checkVersionUpdates requestUrl：" + requestUrl);
            Log.d(TAG, "checkVersionUpdates content：" + content);

            versionInfo = new VersionInfoBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    public General addRevise(String uid, int mile, long date) {
        General general = null;
        try {
            // These maintenance calls identify the car only by uid and send no tokens; date is
            // written as the decimal value of the long.
            String requestUrl = "http://obd.tracker.example/cgi-bin/v2/obd-mb/addrevise?uid=" + uid + "&mile=" + mile
                    + "&date=" + date;

            String content = util.get(requestUrl);

            Log.d(TAG, "addRevise requestUrl：" + requestUrl);
            Log.d(TAG, "addRevise content：" + content);

            // GeneralBuilder parses the reply of all three maintenance calls.
            general = new GeneralBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return general;
    }

    public General setRemindParm(String uid, int maxmile, int maxday) {
        General general = null;
        try {
            String requestUrl = "http://obd.tracker.example/cgi-bin/v2/obd-mb/setremindparm?uid=" + uid + "&maxmile="
                    + maxmile + "&maxday=" + maxday;

            String content = util.get(requestUrl);

            Log.d(TAG, "setRemindParm requestUrl：" + requestUrl);
            Log.d(TAG, "setRemindParm content：" + content);

            general = new GeneralBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return general;
    }

    public General addmaintainRecord(String uid, int mile, long date) {
        General general = null;
        try {
            // The type parameter is always sent as 1 for this call.
            String requestUrl = "http://obd.tracker.example/cgi-bin/v2/obd-mb/addmaintainRecord?uid=" + uid + "&mile="
                    + mile + "&type=1&date=" + date;

            String content = util.get(requestUrl);

            Log.d(TAG, "addmaintainRecord requestUrl：" + requestUrl);
            Log.d(TAG, "addmaintainRecord content：" + content);

            general = new GeneralBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return general;
    }

    public ComStatusList getComStatusDetail(String uid, String apptoken, String usrtoken, String comid) {
        ComStatusList comStatusList = null;
        try {
            // comid is appended after the tokens. redact masks only the tokens, so comid and uid
            // remain visible in the log.
            String requestUrl = "http://obd.tracker.example/cgi-bin/v2/obd-mb/getcomdetail?uid=" + uid + "&apptoken="
                    + apptoken + "&usrtoken=" + usrtoken + "&comid=" + comid;

            String content = util.get(requestUrl);

            Log.d(TAG, "getComStatusDetail requestUrl：" + redact(requestUrl));
            Log.d(TAG, "getComStatusDetail content：" + content);

            comStatusList = new ComStatusListBuilder().build(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comStatusList;
    }

}
