/*
 * On process start, publishes this Application and a new NetWorkManager through static fields,
 * then reads and logs the version name.
 */
package com.quavivio.obdcardoctor;

import android.app.Application;
import android.util.Log;

import com.quavivio.obdcardoctor.bean.CarStatus;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.util.NetWorkManager;
import com.quavivio.obdcardoctor.util.UiCommon;

public class OBDCarDoctorApp extends Application {
  private static final String TAG = OBDCarDoctorApp.class.getSimpleName();
  /**
   * Both start as null, and nothing in this class assigns them.
   */
  public static User loginUser = null;
  public static CarStatus carStatus = null;
  public static OBDCarDoctorApp mApp;
  public static NetWorkManager nwmgr = null;
  public static String versionName;

  @Override
  public void onCreate() {
    mApp = this;
    nwmgr = new NetWorkManager(this);
    versionName = UiCommon.INSTANCE.getVersionName();
    Log.i(TAG, "versionName：" + versionName);
    super.onCreate();
  }

}
