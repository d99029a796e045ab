/*
 * Shows a car health report. The screen binds to the background service through ServiceAdapter and
 * requests health data when serviceReady is invoked. callback then fills the summary text and a
 * two-column grid of fault categories from the CarHealth result. Each grid row is one inflated
 * car_health_detail layout appended to contentlay. Tapping a category that has faults opens
 * FaultReasonActivity for that type, and tapping one with none shows a toast. An animated GIF
 * asset plays in a transparent WebView, and the progress bar is hidden as soon as any callback
 * arrives; onDestroy unbinds the service and tears down the WebView.
 */
package com.quavivio.obdcardoctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.CarHealth;
import com.quavivio.obdcardoctor.bean.CarHealthDetail;
import com.quavivio.obdcardoctor.service.Result;
import com.quavivio.obdcardoctor.service.ServiceAdapter;

import java.util.ArrayList;

public class CarHealthActivity extends ExActivity implements ServiceAdapter.ServiceAdapterCallback, View.OnClickListener {
    private Button backBtn;
    private ServiceAdapter mServiceAdapter;
    private ProgressBar progress;
    private WebView carHealthWebView;

    private ImageView carHealthWarnIv;
    private TextView carHealthTv;
    private TextView totalTv;
    private TextView faultTv;
    private LinearLayout contentlay;
    private View carHealthVline;

    /**
     * Categories from the last successful response. Row builders read it by index, two entries per
     * row: the left item at 2*i and the right at 2*i+1.
     */
    private ArrayList<CarHealthDetail> carHealthDetailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_health);
        addBtnEvent();
    }

    /**
     * Wires the whole screen: it creates the service adapter, looks up every view, configures the
     * WebView and binds the service. Binding is the last step, after every view field is assigned,
     * because callback writes to those fields.
     */
    private void addBtnEvent() {
        mServiceAdapter = new ServiceAdapter(this, this);
        backBtn = (Button) findViewById(R.id.backBtn);
        progress = (ProgressBar) findViewById(R.id.progress);
        carHealthWebView = (WebView) findViewById(R.id.carHealthWebView);
        carHealthWarnIv = (ImageView) findViewById(R.id.carHealthWarnIv);
        carHealthTv = (TextView) findViewById(R.id.carHealthTv);
        totalTv = (TextView) findViewById(R.id.totalTv);
        faultTv = (TextView) findViewById(R.id.faultTv);
        contentlay = (LinearLayout) findViewById(R.id.contentlay);
        carHealthVline = findViewById(R.id.carHealthVline);

        backBtn.setOnClickListener(this);
        // Scrollbars are hidden and the background is made transparent so the animation blends
        // into the layout behind it.
        carHealthWebView.setHorizontalScrollBarEnabled(false);
        carHealthWebView.setVerticalScrollBarEnabled(false);
        carHealthWebView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = carHealthWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        carHealthWebView.loadUrl("file:///android_asset/car_health.gif");

        mServiceAdapter.doBindService();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Called by the adapter once the service is connected. loginUser must already be set before
     * this screen opens, or the field access throws a NullPointerException.
     */
    public void serviceReady() {
        mServiceAdapter.getCarHealth(OBDCarDoctorApp.loginUser.userid, "OBD20130101", OBDCarDoctorApp.loginUser.sign);
    }

    @Override
    public void callback(int messageId, Result result) {
        progress.setVisibility(View.GONE);
        if (null != result) {
            if (result.arg2 == Constant.ERROR_NETWORK) {
                Toast.makeText(this, "网路异常，请重试！", Toast.LENGTH_SHORT).show();
            } else if (result.requestType == Constant.OBD_APIID_GET_CAR_HEALTH) {
                if (null != result.obj) {
                    CarHealth carHealth = (CarHealth) result.obj;
                    // retcode 0 means success. Any other code shows retmsg as a toast if one is
                    // present, and leaves the screen unfilled.
                    if (carHealth.retcode == 0) {
                        // Red is used for nonzero totals and grey for zero, for both the total and
                        // the fault counters.
                        final int trColor = Color.parseColor("#DF3541");
                        final int tnColor = Color.parseColor("#8b9096");
                        // The warning icon is made visible first and hidden again only for status
                        // 0. A status outside 0 to 2 leaves the headline text as it was.
                        carHealthWarnIv.setVisibility(View.VISIBLE);
                        if (carHealth.status == 0) {
                            carHealthWarnIv.setVisibility(View.INVISIBLE);
                            carHealthTv.setText("您的爱车非常健康！");
                        } else if (carHealth.status == 1) {
                            carHealthTv.setText("您爱车的健康状况不太好哦！");
                        } else if (carHealth.status == 2) {
                            carHealthTv.setText("您的爱车处于不健康状态！");
                        }
                        if (carHealth.total > 0) {
                            totalTv.setTextColor(trColor);
                        } else {
                            totalTv.setTextColor(tnColor);
                        }
                        totalTv.setText(String.valueOf(carHealth.total));

                        if (carHealth.fault > 0) {
                            faultTv.setTextColor(trColor);
                        } else {
                            faultTv.setTextColor(tnColor);
                        }
                        faultTv.setText(String.valueOf(carHealth.fault));

                        // Kept in a field because addCarHealthDetail reads the list by row
                        // position.
                        carHealthDetailList = carHealth.carHealthDetailList;
                        // An empty or missing list leaves the grid and its divider hidden.
                        if (null != carHealthDetailList && carHealthDetailList.size() > 0) {
                            carHealthVline.setVisibility(View.VISIBLE);
                            int size = carHealthDetailList.size();
                            // Each row holds two items, so row = ceil(size / 2). For size 5, row
                            // is 3: rows 0 and 1 are full, and row 2 holds only item 4.
                            int row = (int) Math.ceil(size / 2D);
                            boolean isEven = size % 2 == 0;
                            for (int i = 0; i < row; i++) {
                                // Only the last row can be half filled. With an even count it is
                                // full and goes through addCarHealthDetail; with an odd count it
                                // is built inline with a left item only, because reading 2*i+1
                                // would run past the end of the list.
                                if (i == (row - 1)) {
                                    if (isEven) {
                                        addCarHealthDetail(i);
                                    } else {
                                        // odd count: the last row only has a left item
                                        final int crColor = Color.parseColor("#FF0000");
                                        final int cnColor = Color.parseColor("#A6AAB0");

                                        View convertView = getLayoutInflater().inflate(R.layout.car_health_detail,
                                                null);
                                        LinearLayout leftFaultBtn = (LinearLayout) convertView
                                                .findViewById(R.id.leftFaultBtn);
                                        TextView leftFaultTypeTv = (TextView) convertView
                                                .findViewById(R.id.leftFaultTypeTv);
                                        TextView leftFaultCountTv = (TextView) convertView
                                                .findViewById(R.id.leftFaultCountTv);
                                        // With an odd count, i*2 is the final index; for example,
                                        // i = 2 gives index 4 of a five-item list.
                                        final CarHealthDetail leftChd = carHealthDetailList.get(i * 2);

                                        String leftFaultTypeStr = getFaultTypeStr(leftChd.faultType);
                                        leftFaultTypeTv.setText(leftFaultTypeStr);
                                        if (leftChd.faultCount > 0) {
                                            leftFaultCountTv.setTextColor(crColor);
                                        } else {
                                            leftFaultCountTv.setTextColor(cnColor);
                                        }
                                        leftFaultCountTv.setText(Integer.toString(leftChd.faultCount));
                                        // The listener captures this row's final item, so each
                                        // button opens its own category. A count of zero shows a
                                        // "no fault information" toast instead of navigating.
                                        leftFaultBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (leftChd.faultCount > 0) {
                                                    startFaultReasonActivity(leftChd.faultType);
                                                } else {
                                                    Toast.makeText(CarHealthActivity.this,
                                                            getFaultTypeStr(leftChd.faultType) + "暂无故障信息", Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        });

                                        // Weight 1 on every row lets the rows share the
                                        // container's spare space evenly along its orientation.
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lp.weight = 1;
                                        contentlay.addView(convertView, lp);
                                    }
                                } else {
                                    addCarHealthDetail(i);
                                }
                            }
                        }

                    } else {
                        if (null != carHealth.retmsg) {
                            Toast.makeText(this, carHealth.retmsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(this, "获取数据失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds one full row from items 2*position and 2*position+1 and appends it to contentlay.
     * Callers pass only positions where both indices exist; for a four-item list, position 1 reads
     * items 2 and 3.
     */
    private void addCarHealthDetail(int position) {
        // Fault counts turn red when above zero and grey otherwise. These shades differ from the
        // ones used for the summary counters.
        final int crColor = Color.parseColor("#FF0000");
        final int cnColor = Color.parseColor("#A6AAB0");

        View convertView = getLayoutInflater().inflate(R.layout.car_health_detail, null);
        LinearLayout leftFaultBtn = (LinearLayout) convertView.findViewById(R.id.leftFaultBtn);
        TextView leftFaultTypeTv = (TextView) convertView.findViewById(R.id.leftFaultTypeTv);
        TextView leftFaultCountTv = (TextView) convertView.findViewById(R.id.leftFaultCountTv);
        // The left half repeats the logic of the odd-row path in callback, so the two paths must
        // be changed together to keep their behaviour the same.
        final CarHealthDetail leftChd = carHealthDetailList.get(position * 2);

        String leftFaultTypeStr = getFaultTypeStr(leftChd.faultType);
        leftFaultTypeTv.setText(leftFaultTypeStr);
        if (leftChd.faultCount > 0) {
            leftFaultCountTv.setTextColor(crColor);
        } else {
            leftFaultCountTv.setTextColor(cnColor);
        }
        leftFaultCountTv.setText(Integer.toString(leftChd.faultCount));
        leftFaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftChd.faultCount > 0) {
                    startFaultReasonActivity(leftChd.faultType);
                } else {
                    Toast.makeText(CarHealthActivity.this, getFaultTypeStr(leftChd.faultType) + "暂无故障信息", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });


        LinearLayout rightFaultBtn = (LinearLayout) convertView.findViewById(R.id.rightFaultBtn);
        TextView rightFaultTypeTv = (TextView) convertView.findViewById(R.id.rightFaultTypeTv);
        TextView rightFaultCountTv = (TextView) convertView.findViewById(R.id.rightFaultCountTv);
        // The right item is the odd index that follows the left one in the same row.
        final CarHealthDetail rightChd = carHealthDetailList.get(position * 2 + 1);
        String rightFaultTypeStr = getFaultTypeStr(rightChd.faultType);
        rightFaultTypeTv.setText(rightFaultTypeStr);
        if (rightChd.faultCount > 0) {
            rightFaultCountTv.setTextColor(crColor);
        } else {
            rightFaultCountTv.setTextColor(cnColor);
        }
        rightFaultCountTv.setText(Integer.toString(rightChd.faultCount));
        rightFaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightChd.faultCount > 0) {
                    startFaultReasonActivity(rightChd.faultType);
                } else {
                    Toast.makeText(CarHealthActivity.this, getFaultTypeStr(rightChd.faultType) + "暂无故障信息",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        contentlay.addView(convertView, lp);
    }

    /**
     * Maps a fault type code from "0" to "7" to its Chinese category label. A null or any other
     * code returns an empty string, which shows as a blank label and a toast that starts with no
     * category name.
     */
    private String getFaultTypeStr(String faultType) {
        String faultTypeStr = "";
        if (null != faultType) {
            if (faultType.equals("0")) {
                faultTypeStr = "燃油和空气";
            } else if (faultType.equals("1")) {
                faultTypeStr = "点火系统";
            } else if (faultType.equals("2")) {
                faultTypeStr = "排放系统";
            } else if (faultType.equals("3")) {
                faultTypeStr = "动力系统";
            } else if (faultType.equals("4")) {
                faultTypeStr = "计算机控制系统";
            } else if (faultType.equals("5")) {
                faultTypeStr = "变速箱";
            } else if (faultType.equals("6")) {
                faultTypeStr = "气缸和失火";
            } else if (faultType.equals("7")) {
                faultTypeStr = "其它";
            }
        }
        return faultTypeStr;
    }

    /**
     * Passes the raw type code, not the label, under Constant.FAULT_TYPE.
     */
    private void startFaultReasonActivity(String faultType) {
        Intent i = new Intent(CarHealthActivity.this, FaultReasonActivity.class);
        i.putExtra(Constant.FAULT_TYPE, faultType);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        if (mServiceAdapter != null)
            mServiceAdapter.doUnbindService();
        if (null != carHealthWebView) {
            carHealthWebView.stopLoading();
            carHealthWebView.clearFormData();
            carHealthWebView.clearAnimation();
            carHealthWebView.clearDisappearingChildren();
            carHealthWebView.clearView();
            carHealthWebView.clearHistory();
            carHealthWebView.destroyDrawingCache();
            carHealthWebView.freeMemory();
            carHealthWebView.destroy();
        }
        super.onDestroy();
    }
}
