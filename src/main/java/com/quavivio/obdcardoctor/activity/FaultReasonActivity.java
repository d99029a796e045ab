/*
 * Shows the diagnosis results for one fault type taken from the launching intent: an animated GIF
 * in a WebView, date, type and total labels, and an expandable list of journal entries. onCreate
 * reads the type and sets up the views, then binds the service through ServiceAdapter. When the
 * service reports ready, serviceReady sends the fault-reason request. The reply arrives in
 * callback, which fills the labels and appends entries to the list the adapter shares. onDestroy
 * unbinds the service and tears down the WebView.
 */
package com.quavivio.obdcardoctor.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.adapter.FaultReasonListAdapter;
import com.quavivio.obdcardoctor.bean.FaultReason;
import com.quavivio.obdcardoctor.bean.FaultReasonJournal;
import com.quavivio.obdcardoctor.service.Result;
import com.quavivio.obdcardoctor.service.ServiceAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FaultReasonActivity extends ExActivity implements ServiceAdapter.ServiceAdapterCallback, View.OnClickListener {

    private ServiceAdapter mServiceAdapter;

    private WebView faultReasonWebView;
    private ExpandableListView faultReasonListView;

    private Button backBtn;
    private ProgressBar progress;
    private TextView dateTv;
    private TextView totalTv;
    private TextView typeTv;

    /**
     * The adapter holds this same list instance, so callback appends to it and calls
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<FaultReasonJournal> faultReasonJournalList;
    private FaultReasonListAdapter faultReasonListAdapter;

    /**
     * Sent unchanged in the request and turned into a label by getFaultTypeStr; null if the intent
     * carried no extra.
     */
    private String faultType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_reason);
        faultType = getIntent().getStringExtra(Constant.FAULT_TYPE);
        addBtnEvent();
    }

    /**
     * Binds and configures every view first and binds the service last, so the views exist before
     * serviceReady or callback touch them.
     */
    private void addBtnEvent() {
        mServiceAdapter = new ServiceAdapter(this, this);
        backBtn = (Button) findViewById(R.id.backBtn);
        progress = (ProgressBar) findViewById(R.id.progress);
        faultReasonWebView = (WebView) findViewById(R.id.faultReasonWebView);

        dateTv = (TextView)findViewById(R.id.dateTv);
        typeTv = (TextView)findViewById(R.id.typeTv);
        totalTv = (TextView)findViewById(R.id.totalTv);

        backBtn.setOnClickListener(this);

        faultReasonWebView.setHorizontalScrollBarEnabled(false);
        faultReasonWebView.setVerticalScrollBarEnabled(false);
        faultReasonWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = faultReasonWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The asset is a GIF, not HTML; the WebView is used only to display the animation, with
        // scroll bars off and a transparent background.
        faultReasonWebView.loadUrl("file:///android_asset/fault_reason.gif");

        faultReasonListView = (ExpandableListView) findViewById(R.id.faultReasonListView);
        faultReasonListView.setFadingEdgeLength(0);
        faultReasonListView.setCacheColorHint(Color.TRANSPARENT);
        faultReasonListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        faultReasonListView.setDividerHeight(0);
        // Starts empty; entries appear only after a successful reply.
        faultReasonJournalList = new ArrayList<FaultReasonJournal>();
        faultReasonListAdapter = new FaultReasonListAdapter(this, faultReasonJournalList);
        faultReasonListView.setAdapter(faultReasonListAdapter);

        mServiceAdapter.doBindService();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void serviceReady() {
        // Asynchronous: the reply comes back later through callback with requestType
        // OBD_APIID_GET_FAULT_REASON.
        mServiceAdapter.getFaultReason(OBDCarDoctorApp.loginUser.userid,
                "OBD20130101", OBDCarDoctorApp.loginUser.sign,faultType);
    }

    @Override
    public void callback(int messageId, Result result) {
        // The spinner is hidden on every callback, even when result is null or an error follows.
        progress.setVisibility(View.GONE);
        if (result != null) {
            if (result.arg2 == Constant.ERROR_NETWORK) {// 网络异常
                Toast.makeText(this, "网路异常，请重试！", Toast.LENGTH_SHORT).show();
            } else {
                if (result.requestType == Constant.OBD_APIID_GET_FAULT_REASON) {
                    if (result.obj != null) {
                        FaultReason faultReason = (FaultReason) result.obj;
                        if (faultReason.retcode == 0) {
                            if (faultReason.date != null) {
                                // date is read as epoch milliseconds in a string; a non-numeric
                                // value makes Long.parseLong throw. For example "86400000" is one
                                // day after the epoch, shown in the default time zone.
                                dateTv.setText("上次保养时间："+
                                        new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(faultReason.date)));
                            }
                            typeTv.setText(getFaultTypeStr(faultType));
                            totalTv.setText(String.valueOf(faultReason.total));

                            ArrayList<FaultReasonJournal> frjl = faultReason.faultReasonJournalList;
                            // Entries are appended, never replaced, and only when the reply has at
                            // least one. Group 0 is expanded only in that case.
                            if(frjl!=null&&frjl.size()>0){
                                faultReasonJournalList.addAll(frjl);
                                faultReasonListAdapter.notifyDataSetChanged();
                                faultReasonListView.expandGroup(0);
                            }
                        } else {
                            // A non-zero retcode shows the server message; with no message the
                            // failure is silent.
                            if(faultReason.retmsg!=null) {
                                Toast.makeText(this, faultReason.retmsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(this, "获取数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Maps "0" through "7" to eight fixed labels. Null or any other string, such as "8" or "",
     * returns an empty string, so typeTv is cleared.
     */
    private String getFaultTypeStr(String faultType){
        String faultTypeStr = "";
        if(faultType!=null) {
            if (faultType.equals("0")) {
                faultTypeStr = "燃油和空气";
            } else if(faultType.equals("1")){
                faultTypeStr = "点火系统";
            } else if(faultType.equals("2")){
                faultTypeStr = "排放系统";
            } else if(faultType.equals("3")){
                faultTypeStr = "动力系统";
            } else if(faultType.equals("4")){
                faultTypeStr = "计算机控制系统";
            } else if(faultType.equals("5")){
                faultTypeStr = "变速箱";
            } else if(faultType.equals("6")){
                faultTypeStr = "气缸和失火";
            } else if(faultType.equals("7")){
                faultTypeStr = "其它";
            }
        }
        return faultTypeStr;
    }

    @Override
    protected void onDestroy() {
        // Unbinds the service before tearing down the WebView; super.onDestroy runs last.
        if (mServiceAdapter != null) {
            mServiceAdapter.doUnbindService();
        }
        if(faultReasonWebView!=null){
            faultReasonWebView.stopLoading();
            faultReasonWebView.clearFormData();
            faultReasonWebView.clearAnimation();
            faultReasonWebView.clearDisappearingChildren();
            faultReasonWebView.clearView();
            faultReasonWebView.clearHistory();
            faultReasonWebView.destroyDrawingCache();
            faultReasonWebView.freeMemory();
            // destroy() comes after stopLoading and the clear calls; the WebView must not be used
            // after it.
            faultReasonWebView.destroy();
        }
        super.onDestroy();

    }
}
