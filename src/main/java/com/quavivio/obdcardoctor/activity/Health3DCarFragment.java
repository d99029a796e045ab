/*
 * Shows the car health overview inside a parent HealthStateFragment: a Car3DView of the app-wide
 * OBDCarDoctorApp.carStatus, an overall health line and a status bar for the component matching
 * the current 3D frame. The service is bound in onCreate, and serviceReady requests fresh car
 * status unless the RELOAD argument is false. callback stores that status globally and redraws.
 * Tapping a component requests its detail, and on success the parent switches to the part fragment
 * with the tapped component and the detail list. For the demo account a login button opens
 * LoginActivity through the parent. An OK result from it reloads the status.
 */
package com.quavivio.obdcardoctor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.quavivio.obdcardoctor.widget.Car3DView;

public class Health3DCarFragment extends Fragment implements
        ServiceAdapter.ServiceAdapterCallback {

    private Car3DView mCar3DView;
    private TextView text1;
    private TextView titleTv;
    private Button examineBtn;
    private Button loginBtn;
    /**
     * Defaults to true; serviceReady overwrites it from the RELOAD argument when arguments exist.
     */
    private boolean isReload=true;
    private View comStatusBar;
    private TextView comName;
    private TextView comStatus;
    private Dialog dialog;
    private String comText ;
    private int currentShowComId;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound for the fragment's lifetime rather than the view's; onDestroy unbinds it.
        mServiceAdapter = new ServiceAdapter(getActivity(), this);
        mServiceAdapter.doBindService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_health_3dcar,container,false);
        mCar3DView = (Car3DView)v.findViewById(R.id.image);
        // Draws the cached status at once, if any, so the view is not blank while the request
        // runs.
        if(OBDCarDoctorApp.carStatus!=null) {mCar3DView.setCarStatus(OBDCarDoctorApp.carStatus);}
        comStatusBar = v.findViewById(R.id.comStatusBar);
         comName  = (TextView)  v.findViewById(R.id.comName);
    	  comStatus = (TextView) v.findViewById(R.id.comStatus);
    	  
    	  // The initial label is the oil text, matching element 4, which sets the status text
    	  // further down.
    	  comName.setText("油耗状态");
          text1 = (TextView)v.findViewById(R.id.text1);
          // A status of 0 gives the good label, and any other value the poor one.
          if(OBDCarDoctorApp.carStatus!=null) text1.setText("您爱车的健康状态:"+(OBDCarDoctorApp.carStatus.status==0?"优良":"差"));
          titleTv = (TextView)v.findViewById(R.id.titleTv);
          examineBtn = (Button)v.findViewById(R.id.examinBtn);
          examineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HealthStateFragment)getParentFragment()).changeFragment(HealthStateFragment.TAG_HEALTH_DETAIL,null);
            }
        });
        loginBtn = (Button)v.findViewById(R.id.right_button);
        loginBtn.setText("登录");
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the parent, which the activity hands the result to.
                getParentFragment().startActivityForResult(new Intent(getActivity(),LoginActivity.class), 0);
            }
        });
        // Requires loginUser to be non-null. Only the demo account shows the login button and the
        // changed title.
        if(OBDCarDoctorApp.loginUser.userid.equals(Constant.DEMO_ID)){
            loginBtn.setVisibility(View.VISIBLE);
            titleTv.setText("体验账号");
        }
        mCar3DView.setOnFrameChangeLinstener(new Car3DView.OnFrameChangeLinstener() {
            @Override
            public void onChangeFrame(int index) {
                // Maps a frame index to a component id as Car3DView's FRAME_DESCRIPTORS do. 0–8
                // gives 5, 9–21 gives 3, and 22–27 gives 1. Every other index, including
                // negatives, gives 2. The id is one-based, so index 15 gives id 3, which reads
                // coms.get(2).
                if(index>=0 && index <=8){
                    currentShowComId = Constant.COM_ID_OIL;
                    comText = "油耗状态";
                }else if(index>8 && index<=21){
                    currentShowComId = Constant.COM_ID_LOCK;
                    comText = "刹车状态";
                }else if(index>21 && index<=27){
                    currentShowComId = Constant.COM_ID_WATER;
                    comText = "水温状态";
                }else{
                    currentShowComId = Constant.COM_ID_ENGINE;
                    comText="发动机状态";
                }
                comName.setText(comText);
                // Needs at least five components before indexing with currentShowComId-1. With
                // fewer, or with no status, the bar keeps its previous status text while the name
                // still changes.
                if(OBDCarDoctorApp.carStatus!=null&&OBDCarDoctorApp.carStatus.coms!=null&&
                        OBDCarDoctorApp.carStatus.coms.size()>=5){
                     ComStatus cs = OBDCarDoctorApp.carStatus.coms.get(currentShowComId-1);
                     if(cs.comStatus==0){
                         comStatus.setText("正常");
                         comStatus.setTextColor(Color.WHITE);
                     }else{
                         comStatus.setText("不正常");
                         comStatus.setTextColor(Color.RED);
                     }
                }
            }

            @Override
            public void onComClick(ComStatus com) {
                // The dialog is indeterminate and cancelable; callback dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", "正在获取数据...", true,
                        true);
                // Kept so callback can pass the tapped component to the part fragment. A second
                // tap before the reply overwrites it.
                mClicked = com;
                mServiceAdapter.getComStatusDetail(OBDCarDoctorApp.loginUser.userid,
                        "OBD20130101",OBDCarDoctorApp.loginUser.sign,com.comid);
            }
        });
        // Same element-4 rule as in callback, applied to cached status when the view is built.
        if(OBDCarDoctorApp.carStatus!=null&&OBDCarDoctorApp.carStatus.coms!=null&&OBDCarDoctorApp.carStatus.coms.size()>=5){
              ComStatus cs = OBDCarDoctorApp.carStatus.coms.get(4);
              if(cs.comStatus==0){
                  comStatus.setText("正常");
                  comStatus.setTextColor(Color.WHITE);
              }else{
                  comStatus.setText("不正常");
                  comStatus.setTextColor(Color.RED);
              }
        }
        return v;
    }

    @Override
    public void serviceReady() {
        // A RELOAD argument of false skips the request, and the screen keeps the cached status.
        if(getArguments()!=null){
            isReload = getArguments().getBoolean("RELOAD",true);
        }
        if(isReload) {
            dialog = ProgressDialog.show(getActivity(), "", "正在获取数据...", true,
                    true);
            mServiceAdapter
                    .getCarStatus(OBDCarDoctorApp.loginUser.userid, "OBD20130101",OBDCarDoctorApp.loginUser.sign);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-open progress dialog from outliving the fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mServiceAdapter.doUnbindService();
    }

    private int msgId;
    /**
     * Component from the most recent onComClick, sent along as "COM".
     */
    private ComStatus mClicked;
    private ServiceAdapter mServiceAdapter;
    @Override
    public void callback(int messageId, Result result) {
        if (result != null) {
            // A null result returns without dismissing the dialog. Any other result dismisses it
            // before branching.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result.arg2 == Constant.ERROR_NETWORK) {// 网络异常
                Toast.makeText(getActivity(), "网路异常，请重试！", Toast.LENGTH_SHORT).show();
            } else {
                // Only the component-detail and car-status request types are handled; any other
                // type is ignored.
                if (result.requestType == Constant.OBD_APIID_GET_COM_DETAIL) {
                    if (result.obj != null) {
                        ComStatusList comStatusList = (ComStatusList) result.obj;
                        if (comStatusList.retcode == 0) {
                            HealthStateFragment fragment = (HealthStateFragment)getParentFragment();
                            Bundle argument = new Bundle();
                            // The part fragment receives the clicked component as "COM" and the
                            // detail list as "COM_ERROR".
                            argument.putSerializable("COM",mClicked);
                            argument.putSerializable("COM_ERROR",comStatusList);
                            fragment.changeFragment(HealthStateFragment.TAG_HEALTH_PART,argument);

                        } else {
                            Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_SHORT).show();
                    }
                }else if(result.requestType == Constant.OBD_APIID_GET_CAR_STATUS){
                    if (result.obj != null) {
                        CarStatus carStatus = (CarStatus) result.obj;
                        if (carStatus.retcode == 0) {
                            // Replaces the app-wide status, so later views built by onCreateView
                            // start from this reply.
                            OBDCarDoctorApp.carStatus = carStatus;
                            mCar3DView.setCarStatus(OBDCarDoctorApp.carStatus);
                            // Forces a redraw with the new status.
                            mCar3DView.invalidate();
                            if(OBDCarDoctorApp.carStatus.coms!=null&&
                                    OBDCarDoctorApp.carStatus.coms.size()>=5){
                                ComStatus cs = OBDCarDoctorApp.carStatus.coms.get(4);
                                if(cs.comStatus==0){
                                    comStatus.setText("正常");
                                    comStatus.setTextColor(Color.WHITE);
                                }else{
                                    comStatus.setText("不正常");
                                    comStatus.setTextColor(Color.RED);
                                }
                            }
                            text1.setText("您爱车的健康状态:"+(OBDCarDoctorApp.carStatus.status==0?"优良":"差"));
                        } else {
                            // A non-zero retcode gives a toast; a null obj for this request type
                            // is ignored silently.
                            Toast.makeText(getActivity(), "获取OBD数据失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads. It repeats the serviceReady request with the current loginUser,
        // regardless of the RELOAD argument.
        if(resultCode==Activity.RESULT_OK){
            dialog = ProgressDialog.show(getActivity(), "", "正在获取数据...", true,
                    true);
            mServiceAdapter
                    .getCarStatus(OBDCarDoctorApp.loginUser.userid, "OBD20130101",OBDCarDoctorApp.loginUser.sign);
        }
    }
}
