/*
 * Entry point that either opens the welcome screen or, when started with the exit extra set, stops
 * the background service, finishes, and ends its own process.
 */
package com.quavivio.obdcardoctor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.service.OBDCarDoctorAppService;

public class BootActivity extends ExActivity {
    private boolean exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exit = getIntent().getBooleanExtra(Constant.EXIT, false);
        if (exit) {
            stopService(new Intent(this, OBDCarDoctorAppService.class));
            finish();
            OBDCarDoctorApp.mApp.onTerminate();
            // Ends the process immediately, so the service stop and finish have to be requested
            // before this line.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
    }
}
