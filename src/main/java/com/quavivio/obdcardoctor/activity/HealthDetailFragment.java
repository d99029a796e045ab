/*
 * Runs a car health check and lets the user open the faults of one component. Once the service
 * adapter made in onCreate reports serviceReady, a car-status request is sent under a dialog that
 * cannot be cancelled. A successful reply is stored in OBDCarDoctorApp.carStatus and handed to the
 * CarStatusView, which plays its check animation. The animation listener then closes the dialog,
 * stops the scan image and shows the verdict. Tapping a component cancels that animation and
 * requests its details. The parent HealthStateFragment then switches to the part screen with the
 * clicked component and its fault list.
 */
package com.quavivio.obdcardoctor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.CarStatus;
import com.quavivio.obdcardoctor.bean.ComStatus;
import com.quavivio.obdcardoctor.bean.ComStatusList;
import com.quavivio.obdcardoctor.service.Result;
import com.quavivio.obdcardoctor.service.ServiceAdapter;
import com.quavivio.obdcardoctor.widget.CarStatusView;

public class HealthDetailFragment extends Fragment implements View.OnClickListener, CarStatusView.OnItemClickListener, ServiceAdapter.ServiceAdapterCallback {
	private Button backBtn;
	private Button loginBtn;
	private TextView titleTv;
	private ServiceAdapter mServiceAdapter;
	private CarStatusView carStatusView;
	private ProgressDialog dialog;
	private TextView text1;
	private TextView text2;
	/**
	 * Taken from the image view in onCreateView; it runs while the first check is pending and is
	 * stopped by the animation listener or by stopScan.
	 */
	private AnimationDrawable scanAnim;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("HealthDetailFragment:onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		// Registered before the isFirst branch below. Finishing and cancelling end the same way:
		// close any dialog, stop the scan image and show the verdict from the stored status.
		carStatusView.setAnimationListener(new CarStatusView.AnimationListener() {
			
			@Override
			public void onFinish() {
				if(dialog != null) 
					dialog.dismiss();
				scanAnim.stop();
				// A status of 0 shows the good label; any other value shows the bad one.
				text1.setText(String.format("您爱车的健康状态:%1$s", OBDCarDoctorApp.carStatus.status==0?"优良":"差"));
				text2.setText(OBDCarDoctorApp.carStatus.prompt);
			}
			
			@Override
			public void onCancel(int lastIndex) {
				if(dialog != null) 
					dialog.dismiss();
				scanAnim.stop();
				text1.setText(String.format("您爱车的健康状态:%1$s", OBDCarDoctorApp.carStatus.status==0?"优良":"差"));
				text2.setText(OBDCarDoctorApp.carStatus.prompt);
			}
		});
		// isFirst turns false only after a successful car-status reply. A view rebuilt for this
		// same instance therefore redraws the stored status without scanning again.
		if(!isFirst) {
			carStatusView.setCarStatus(OBDCarDoctorApp.carStatus, this);
			text1.setText(String.format("您爱车的健康状态:%1$s", OBDCarDoctorApp.carStatus.status==0?"优良":"差"));
			text2.setText(OBDCarDoctorApp.carStatus.prompt);
			carStatusView.startExaminNoAnim();
		} else {
			// First view: the scan image keeps running until the status reply arrives or the
			// request fails.
			scanAnim.start();
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		System.out.println("HealthDetailFragment:onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		System.out.println("HealthDetailFragment:onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("HealthDetailFragment:onCreate");
		mServiceAdapter = new ServiceAdapter(getActivity(), this);
		// No request is sent here; the car-status request waits for serviceReady.
		mServiceAdapter.doBindService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("HealthDetailFragment:onCreateView");
		View v = inflater.inflate(R.layout.fragment_health_detail, container, false);
		backBtn = (Button) v.findViewById(R.id.left_button);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		titleTv = (TextView) v.findViewById(R.id.titleTv);
		text1 = (TextView) v.findViewById(R.id.text1);
		text2 = (TextView) v.findViewById(R.id.text2);
		// Placeholder text until the listener or stopScan replaces it.
		text1.setText("正在体检中");
		text2.setText("");
		
		loginBtn = (Button) v.findViewById(R.id.right_button);
		loginBtn.setOnClickListener(this);
		loginBtn.setText("登录");
		
		if (OBDCarDoctorApp.loginUser.userid.equals(Constant.DEMO_ID)){
			titleTv.setText("体验账号");
		}
		carStatusView = (CarStatusView) v.findViewById(R.id.carStatusView);
		// The exam button is hidden because the check starts by itself once the service is ready.
		v.findViewById(R.id.examinBtn).setVisibility(View.GONE);
		
		ImageView imageView = (ImageView) v.findViewById(R.id.carHealthWebView);
		// The cast requires the image's drawable to be an AnimationDrawable; any other drawable
		// throws ClassCastException here.
		scanAnim = ((AnimationDrawable)imageView.getDrawable());
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			FragmentManager fm = getFragmentManager();
			// For a child fragment this is the parent's child manager, so popping returns to the
			// previous screen inside HealthStateFragment.
			fm.popBackStack();
			break;
		case R.id.right_button:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		default:
			break;
		}
	}

	private boolean isFirst = true;
	/**
	 * Remembered until the detail reply arrives, so that the reply can be passed on together with
	 * the component it belongs to.
	 */
	private ComStatus mClicked;
	@Override
	public void onItemClick(View parent, View item, int position) {
		carStatusView.cancelExaminAnim();
		// The last argument makes this dialog cancellable, unlike the one shown for the car-status
		// request.
		dialog = ProgressDialog.show(getActivity(), "", "正在获取数据...", true, true);
		// The click position indexes carStatus.coms directly, so the view's item order must match
		// that list.
		mClicked = OBDCarDoctorApp.carStatus.coms.get(position);
		mServiceAdapter.getComStatusDetail(OBDCarDoctorApp.loginUser.userid, "OBD20130101", OBDCarDoctorApp.loginUser.sign, mClicked.comid);
	}
	
	@Override
	public void onDestroy() {
		System.out.println("HealthDetailFragment:onDestroy");
		super.onDestroy();
		// Closes the dialog before the fragment goes away; unbinding pairs with the bind made in
		// onCreate.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		mServiceAdapter.doUnbindService();
	}

	@Override
	public void callback(int messageId, Result result) {
		// A null result is ignored, so any open dialog stays up.
		if (result != null) {
			// A network error on either request closes the dialog. Only a failed car-status
			// request also stops the scan.
			if (result.arg2 == Constant.ERROR_NETWORK) {
				Toast.makeText(getActivity(), "网路异常，请重试！", Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result.requestType == Constant.OBD_APIID_GET_CAR_STATUS) {
					stopScan();
				}
			} else {
				if (result.requestType == Constant.OBD_APIID_GET_COM_DETAIL) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (result.obj != null) {
						ComStatusList comStatusList = (ComStatusList) result.obj;
						if (comStatusList.retcode == 0) {
							// The cast requires this fragment to be a child of
							// HealthStateFragment.
							HealthStateFragment fragment = (HealthStateFragment) getParentFragment();
							Bundle argument = new Bundle();
							// HealthPartFragment.onCreate reads these two keys back.
							argument.putSerializable("COM", mClicked);
							argument.putSerializable("COM_ERROR", comStatusList);
							fragment.changeFragment(HealthStateFragment.TAG_HEALTH_PART, argument);
						} else {
							Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_SHORT).show();
					}
				} else if (result.requestType == Constant.OBD_APIID_GET_CAR_STATUS) {
					if (result.obj != null) {
						final CarStatus carStatus = (CarStatus) result.obj;
						// retcode 0 means success; the dialog then stays open until the check
						// animation finishes or is cancelled.
						if (carStatus.retcode == 0) {
							OBDCarDoctorApp.carStatus = carStatus;
							carStatusView.setCarStatus(OBDCarDoctorApp.carStatus, this);
							carStatusView.startExaminAnim();
							isFirst = false;
						} else {
							if(dialog != null) dialog.dismiss();
							Toast.makeText(getActivity(), "体检失败，请重试！", Toast.LENGTH_SHORT).show();
							stopScan();
						}
					} else {
						if(dialog != null) dialog.dismiss();
						Toast.makeText(getActivity(), "体检失败，请重试！", Toast.LENGTH_SHORT).show();
						stopScan();
					}
				}
			}
		}
	}

	/**
	 * A check that got no status ends the scanning image and says so.
	 */
	private void stopScan() {
		scanAnim.stop();
		text1.setText("体检失败");
	}

	@Override
	public void serviceReady() {
		// The last argument false makes the dialog not cancellable, so the user cannot dismiss it
		// while the first check runs.
		dialog = ProgressDialog.show(getActivity(), "", "正在体检...", true, false);
		mServiceAdapter.getCarStatus(OBDCarDoctorApp.loginUser.userid, "OBD20130101", OBDCarDoctorApp.loginUser.sign);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		System.out.println("HealthDetailFragment:onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onStart() {
		System.out.println("HealthDetailFragment:onStart");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		System.out.println("HealthDetailFragment:onResume");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		System.out.println("HealthDetailFragment:onPause");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		System.out.println("HealthDetailFragment:onStop");
		super.onStop();
	}
	
	@Override
	public void onDetach() {
		System.out.println("HealthDetailFragment:onDetach");
		super.onDetach();
	}
	

}
