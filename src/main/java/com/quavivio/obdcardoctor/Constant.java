/*
 * Holds app-wide compile-time constants: server base URLs, car component ids, numeric API request
 * ids, demo login values, network timeouts, error codes, preference keys and string keys. Every
 * value is static final, so the compiler can inline it into the code that uses it.
 */
package com.quavivio.obdcardoctor;

public class Constant {
  public static final boolean DEBUG = true;
  public static final String API_SERVER_HOST = "http://dev.obdvendor.example/";
  public static final String OBD_SERVER_HOST = "http://api.obdvendor.example/cgi-bin/v2/obd-mb/";

  public static final String APK_NAME = "obdcardoctor.apk";

  // 水温
  public static final int COM_ID_WATER = 1;
  // 发动机
  public static final int COM_ID_ENGINE = 2;
  // 锁车力矩
  public static final int COM_ID_LOCK = 3;
  // 电池电压
  public static final int COM_ID_VOLTAGE = 4;
  // 机油状态
  public static final int COM_ID_OIL = 5;

  /**
   * API ids are offsets from NUMBER_OF_BASE, so they run from 1001 to 1012; changing the base
   * shifts every id together, e.g. with a base of 2000 OBD_APIID_LOGIN becomes 2002.
   */
  public static final int NUMBER_OF_BASE = 1000;
  public static final int OBD_APIID_TIMESEEDCGI = NUMBER_OF_BASE + 1;
  public static final int OBD_APIID_LOGIN = NUMBER_OF_BASE + 2;
  public static final int OBD_APIID_GET_CAR_STATUS = NUMBER_OF_BASE + 3;
  public static final int OBD_APIID_GET_CAR_HEALTH = NUMBER_OF_BASE + 4;
  public static final int OBD_APIID_GET_CAR_MILEAGE = NUMBER_OF_BASE + 5;
  public static final int OBD_APIID_CLEAR_CARE_MILEAGE = NUMBER_OF_BASE + 6;
  public static final int OBD_APIID_GET_FAULT_REASON = NUMBER_OF_BASE + 7;
  public static final int OBD_APIID_CHECK_VERSION_UPDATES = NUMBER_OF_BASE + 8;
  public static final int OBD_APIID_ADD_REVISE = NUMBER_OF_BASE + 9;
  public static final int OBD_APIID_SET_REMIND = NUMBER_OF_BASE + 10;
  public static final int OBD_APIID_ADD_MAINTAIN_RECORD = NUMBER_OF_BASE + 11;
  public static final int OBD_APIID_GET_COM_DETAIL = NUMBER_OF_BASE + 12;

  public static final String DEMO_ID = "763170";
  public static final String DEMO_PWD = "DEMO_PASSWORD";

  /**
   * 30 * 1000 gives 30000, which is thirty seconds when read as milliseconds.
   */
  public static final int HTTP_TIMEOUT = 30 * 1000;
  public static final int SOCKET_TIMEOUT = 30 * 1000;
  /**
   * Both error codes are negative, so they differ from every API id above, which are all positive.
   */
  public static final int ERROR_NETWORK = -1;
  public static final int ERROR_UNKNOWN = -2;

  public static final String PREFERENCE_SOFTWARE_UPGRADE = "preference_software_upgrade";
  public static final String PREFERENCE_IS_UPGRADE = "is_upgrade";

  /**
   * The three intent-style keys carry the package name as a prefix, while USER_DATA_OBJECT is a
   * plain file name.
   */
  public static final String VERSION_INFO = "com.quavivio.obdcardoctor.VERSION_INFO";
  public static final String EXIT = "com.quavivio.obdcardoctor.EXIT";
  public static final String USER_DATA_OBJECT = "user.dat";
  public static final String FAULT_TYPE = "com.quavivio.obdcardoctor.FAULT_TYPE";

}
