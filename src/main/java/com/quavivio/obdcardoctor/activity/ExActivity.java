package com.quavivio.obdcardoctor.activity;

import android.app.Activity;

/**
 * Base of the app's plain activities.
 */
public class ExActivity extends Activity {
}
