/*
 * Shows maintenance reminders. onCreate binds to the service, serviceReady requests mileage data,
 * and callback takes the CarMileage result. Only the last successful result is kept in carMileage,
 * and fillData renders it. fillData also runs from onActivityCreated, where it does nothing until
 * data has arrived. A cancelable progress dialog is shown during the request and dismissed on any
 * non-null callback or on destroy.
 */
package com.quavivio.obdcardoctor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.CarMileage;
import com.quavivio.obdcardoctor.service.Result;
import com.quavivio.obdcardoctor.service.ServiceAdapter;

public class CareRemindFragment extends Fragment implements ServiceAdapter.ServiceAdapterCallback {

    private TextView text1,text2;
    private TextView lastCare, totalCareMile, careRule;
    private ServiceAdapter mServiceAdapter;
    /**
     * Null until the first response with retcode 0 arrives. After that it holds the most recent
     * successful response.
     */
    private CarMileage carMileage;
    private TextView titleTv;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts before the views exist; callback relies on the service replying only
        // after onCreateView has assigned them.
        mServiceAdapter = new ServiceAdapter(getActivity(), this);
        mServiceAdapter.doBindService();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillData();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_care_alarm, container, false);
        lastCare = (TextView) v.findViewById(R.id.lastCare);
        totalCareMile = (TextView) v.findViewById(R.id.totalCareMile);
        careRule = (TextView) v.findViewById(R.id.careRule);

        titleTv = (TextView) v.findViewById(R.id.titleTv);
        titleTv.setText("保养提醒");

        text1 = (TextView) v.findViewById(R.id.text1);
        text2 = (TextView) v.findViewById(R.id.text2);

        return v;
    }

    @Override
    public void serviceReady() {
        // The progress dialog is cancelable, so the user may close it early; a later callback
        // still fills the data.
        dialog = ProgressDialog.show(getActivity(), "", "正在获取数据...", true, true);
        mServiceAdapter.getCarMileage(OBDCarDoctorApp.loginUser.userid, "OBD20130101", OBDCarDoctorApp.loginUser.sign);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Pairs with the bind in onCreate, which always sets mServiceAdapter.
        mServiceAdapter.doUnbindService();
    }

    @Override
    public void callback(int messageId, Result result) {
        // A null result is ignored entirely, which leaves the dialog showing.
        if (result != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result.arg2 == Constant.ERROR_NETWORK) {
                Toast.makeText(getActivity(), "网路异常，请重试！", Toast.LENGTH_SHORT).show();
            } else if (result.requestType == Constant.OBD_APIID_GET_CAR_MILEAGE) {
                if (null != result.obj) {
                    CarMileage received = (CarMileage) result.obj;
                    // Only a retcode of 0 replaces the displayed data. Any other response keeps
                    // the last good object and shows an error.
                    if (received.retcode == 0) {
                        carMileage = received;
                        fillData();
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void fillData() {
        if (null != carMileage) {
            // Status 0 means no maintenance is needed. Any other status gives text1 the reminder
            // background and keeps its existing text.
            if (carMileage.status == 0) {
                text1.setText("不需要保养");
                text2.setText(carMileage.prompt);
            } else {
                //大于0都为需要保养
                text1.setBackgroundResource(R.drawable.carehint);
                text2.setText(carMileage.prompt);
            }
            lastCare.setText(carMileage.last_maint_date + " " + carMileage.last_main_mile + "公里");
            totalCareMile.setText(carMileage.total_mile + "公里");
            // Produces, for example, "90天或5000公里" when main_inter_day is 90 and main_inter_mile is
            // 5000.
            careRule.setText(carMileage.main_inter_day + "天或" + carMileage.main_inter_mile + "公里");
        }
    }
}
