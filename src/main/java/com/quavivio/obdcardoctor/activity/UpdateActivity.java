/*
 * Presents a pending app update as a dialog over this activity. The VersionInfo passed in the
 * intent fills the version, date and description lines. The three buttons either start the
 * download through the bound service, mark the update as declined via UiCommon, or just close.
 * Each close path, including a back-press cancel, finishes the activity with no transition
 * animation, and onDestroy unbinds the service bound in onCreate.
 */
package com.quavivio.obdcardoctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.VersionInfo;
import com.quavivio.obdcardoctor.service.Result;
import com.quavivio.obdcardoctor.service.ServiceAdapter;
import com.quavivio.obdcardoctor.util.UiCommon;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 升级页面
 * 
 */
public class UpdateActivity extends ExActivity implements ServiceAdapter.ServiceAdapterCallback {
    /**  更新升级版本号  */
    private TextView versionTv;
    /**  版本更新时间 */
    private TextView timeTv;
    /**  版本描述 */
    private TextView descriptionTv;
    
    private ServiceAdapter mServiceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mServiceAdapter = new ServiceAdapter(this, this);
		mServiceAdapter.doBindService();
		
		final VersionInfo versionInfo = (VersionInfo) getIntent().getSerializableExtra(Constant.VERSION_INFO);

		LayoutInflater layoutInflater = getLayoutInflater();
		// Inflated with no parent because the view goes to the dialog through setView, not into
		// this activity's content.
		View view = layoutInflater.inflate(R.layout.activity_update, null);
		versionTv = (TextView) view.findViewById(R.id.versionTv);
		timeTv = (TextView) view.findViewById(R.id.timeTv);
		descriptionTv = (TextView) view.findViewById(R.id.descriptionTv);

		if(versionInfo != null) {
			versionTv.setText("名称：" + "汽车医生" + " " + versionInfo.latest_version);
		    // latest_time is treated as milliseconds since the epoch and shown in the device's
		    // default time zone.
		    timeTv.setText("更新时间：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(versionInfo.latest_time)));
			descriptionTv.setText("版本描述：" + versionInfo.description);
		}
		
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("发现新版本，是否要升级？")
		.setView(view)
		.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download and finish run only once the adapter reports the service ready.
				if(mServiceAdapter.isServiceReady()) {
					dialog.dismiss();
					mServiceAdapter.downloadNewVersion(versionInfo.download_url);
					finish();
					// overridePendingTransition(0, 0) right after finish suppresses the closing
					// animation.
					overridePendingTransition(0, 0);
				}
			}
		})
		.setNeutralButton("暂不升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only this button calls updateIsUpgrade(false); the cancel button and a
				// back-press leave that setting as it was.
				UiCommon.INSTANCE.updateIsUpgrade(false);
				dialog.dismiss();
				finish();
				overridePendingTransition(0, 0);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				overridePendingTransition(0, 0);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
				overridePendingTransition(0, 0);
			}
		}).create();
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		if(mServiceAdapter != null) {
			mServiceAdapter.doUnbindService();
		}
		super.onDestroy();
	}

	@Override
	public void serviceReady() {
	}

	@Override
	public void callback(int messageId, Result result) {
		
	}
}
