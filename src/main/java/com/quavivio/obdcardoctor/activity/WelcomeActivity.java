/*
 * Shows a launch image and binds the service; once the service is ready, a one-shot background
 * task pauses 1.5 seconds. It then either restores the user saved on disk and opens
 * MainTabActivity, or signs in with Constant.DEMO_ID and Constant.DEMO_PWD. That sign-in reuses
 * LoginActivity's seed-then-login exchange through callback, saving the returned user and opening
 * MainTabActivity on success. Failures other than a network error stay on this screen with no
 * message.
 */
package com.quavivio.obdcardoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.Timeseed;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.service.Result;
import com.quavivio.obdcardoctor.service.ServiceAdapter;
import com.quavivio.obdcardoctor.util.BitmapUtils;
import com.quavivio.obdcardoctor.util.UiCommon;

/**
 * 欢迎页
 * 
 */
public class WelcomeActivity extends ExActivity implements ServiceAdapter.ServiceAdapterCallback {
    private Bitmap bg;
    private ServiceAdapter mServiceAdapter;
    
    /**
     * An AsyncTask instance can be executed only once; this one starts from serviceReady and is
     * cancelled in onDestroy, where the interrupt ends the sleep through the caught
     * InterruptedException.
     */
    private AsyncTask<Void, Void, Void> autoLoginTask = new AsyncTask<Void, Void, Void>() {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1500);
				// A user saved by either login screen skips the network entirely.
				User lastUser = (User)UiCommon.INSTANCE.readDataObjectFromDisk(Constant.USER_DATA_OBJECT);
				if(lastUser == null)
				{
					mServiceAdapter.timeseedCGI();
				}
				else
				{
					OBDCarDoctorApp.loginUser = lastUser;
					
					Intent intent = new Intent(WelcomeActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bg = BitmapUtils.decodeResource(this, R.drawable.launch);
        ImageView image = new ImageView(this);
        image.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
        setContentView(image);
        addBtnEvent();
    }

    private void addBtnEvent() {
    	mServiceAdapter = new ServiceAdapter(this, this);
        mServiceAdapter.doBindService();
    }

	/**
	 * 对端服务已就绪，可进行请求操作
	 */
	@Override
	public void serviceReady() {
		autoLoginTask.execute((Void) null);
	}
	
	@Override
	public void callback(int messageId, Result result) {
		if (result != null) {
			if (result.arg2 == Constant.ERROR_NETWORK) {
				Toast.makeText(this, "网路异常，请重试！", Toast.LENGTH_SHORT).show();
			}
			else if(result.requestType == Constant.OBD_APIID_TIMESEEDCGI)
			{
				if (result.obj != null)
				{
					Timeseed timeseed = (Timeseed)result.obj;
					if (timeseed.success)
					{
						long timestamp = timeseed.timestamp;
						String pwdMd5 = UiCommon.INSTANCE.toMd5(Constant.DEMO_PWD.getBytes());
						// This is the same signature as in LoginActivity: the timestamp followed
						// by the MD5 of (the MD5 of the password plus the timestamp).
						String signMd5 = UiCommon.INSTANCE.toMd5((pwdMd5 + timestamp).getBytes());
						signMd5 = timestamp + signMd5;
						
						mServiceAdapter.login("01", "", Constant.DEMO_ID, signMd5);
					}
				}
			}
			else if (result.requestType == Constant.OBD_APIID_LOGIN)
			{
				if (result.obj != null)
				{
					User user = (User)result.obj;
					if(user.success)
					{
						OBDCarDoctorApp.loginUser = user;
						
						UiCommon.INSTANCE.saveDataObjectToDisk(Constant.USER_DATA_OBJECT, user);
						
						Intent intent = new Intent(WelcomeActivity.this, MainTabActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Back leaves this screen and brings up BootActivity with the EXIT extra, clearing
    	// activities above it if it is already in the task.
    	Intent intent = new Intent(this, BootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constant.EXIT, true);
        startActivity(intent);
    }
    
    @Override
    protected void onDestroy() {
    	autoLoginTask.cancel(true);
    	if (mServiceAdapter != null) {
    		mServiceAdapter.doUnbindService();
    	}
    	// bg is decoded in onCreate and recycled here to free its pixel memory once the screen is
    	// gone.
    	bg.recycle();
        super.onDestroy();
    }
}
