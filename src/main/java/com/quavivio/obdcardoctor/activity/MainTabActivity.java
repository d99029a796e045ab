/*
 * Hosts the three main tabs and the app's service connection. onCreate builds a FragmentTabHost
 * whose tabs, tagged car, alarm and more, each create their fragment class in the realtabcontent
 * container. It then binds a ServiceAdapter that reports back through serviceReady and callback.
 * Once the service is ready, a version check runs unless the upgrade preference is false, and
 * onDestroy unbinds the service.
 */
package com.quavivio.obdcardoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.service.Result;
import com.quavivio.obdcardoctor.service.ServiceAdapter;

/**
 * 主界面: tabs for the car's health, the maintenance reminder and more.
 */
public class MainTabActivity extends FragmentActivity implements ServiceAdapter.ServiceAdapterCallback {
	private ServiceAdapter mServiceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to run before any addTab, since it gives the host the fragment manager and the
		// container that each tab's fragment is placed in.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("car").setIndicator(getLayoutInflater().inflate(R.layout.tab_item_car, null)),
				HealthStateFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("alarm").setIndicator(getLayoutInflater().inflate(R.layout.tab_item_alarm, null)),
				CareRemindFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator(getLayoutInflater().inflate(R.layout.tab_item_more, null)),
				MoreFragment.class, null);

		mServiceAdapter = new ServiceAdapter(this, this);
		mServiceAdapter.doBindService();
	}

	/**
	 * 服务就绪后检查更新，除非用户选择了暂不升级
	 */
	@Override
	public void serviceReady() {
		// The preference defaults to true, so a user who never answered the upgrade question still
		// gets the check.
		if (getSharedPreferences(Constant.PREFERENCE_SOFTWARE_UPGRADE, Context.MODE_PRIVATE).getBoolean(
				Constant.PREFERENCE_IS_UPGRADE, true)) {
			mServiceAdapter.checkVersionUpdates();
		}
	}

	@Override
	public void callback(int messageId, Result result) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this activity first; BootActivity is then started with
		// CLEAR_TOP and the EXIT extra set to true.
		Intent intent = new Intent(this, BootActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Constant.EXIT, true);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (mServiceAdapter != null) {
			mServiceAdapter.doUnbindService();
		}
		super.onDestroy();
	}
}
