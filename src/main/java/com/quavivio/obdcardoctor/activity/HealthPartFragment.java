/*
 * Shows the faults found in one component. The component and its fault list arrive as the "COM"
 * and "COM_ERROR" arguments, which HealthDetailFragment passes on. The component id selects the
 * title, the image and the entry in the fault list. initErrorList adds one block per severity
 * level that has faults, each followed by a dashed divider.
 */
package com.quavivio.obdcardoctor.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.ComStatus;
import com.quavivio.obdcardoctor.bean.ComStatusList;

import java.util.ArrayList;

public class HealthPartFragment extends Fragment implements View.OnClickListener {
	private Button backBtn;
	private Button loginBtn;
	private TextView titleTv;
	private LinearLayout errorContainer;
	private LayoutInflater mInflater;
	private TextView errorNumTv;
	private ImageView comImage;
	private ComStatusList mComStatusList;
	private ComStatus mComStatus;
	/**
	 * icons and errorTypeDescs are indexed by severity key 0 to 2. texts and resIDs are indexed by
	 * comid minus 1, so comid must be "1" to "6".
	 */
	private static final int[] icons = new int[]{ R.drawable.red ,R.drawable.yellow, R.drawable.blue};
	private static final String[] texts = new String[]{ "水温" ,"发动机", "刹车", "电压", "油耗", "更多"};
	private static final String[] errorTypeDescs = new String[]{"安全故障:需拖车", "严重故障:需送修", "一般故障"};
	private static final int[] resIDs = new int[]{R.drawable.com_status_water, R.drawable.com_status_engine, R.drawable.com_status_lock, R.drawable.com_status_voltage, R.drawable.com_status_oil, R.drawable.com_status_more};
	private ProgressDialog dialog;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here, so this screen needs both keys set when it is
		// created.
		mComStatus = (ComStatus)getArguments().get("COM");
		mComStatusList = (ComStatusList)getArguments().get("COM_ERROR");
		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_health_part, container, false);
		backBtn = (Button) v.findViewById(R.id.left_button);
		backBtn.setText("返回");
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		titleTv = (TextView) v.findViewById(R.id.titleTv);
		errorNumTv = (TextView)v.findViewById(R.id.errorNumTv);
		
		// The count is the number of severity groups, not the number of fault strings. With keys
		// "0" (3 faults) and "2" (1 fault), it reports 2.
		if (mComStatusList.coms.get(mComStatus.comid) != null && mComStatusList.coms.get(mComStatus.comid).details.values().size() > 0) {
			errorNumTv.setText("发现" + mComStatusList.coms.get(mComStatus.comid).details.values().size() + "个问题");
			errorNumTv.setTextColor(Color.RED);
		}
		loginBtn = (Button) v.findViewById(R.id.right_button);
		loginBtn.setOnClickListener(this);
		loginBtn.setText("登录");
		
		// Example: comid "3" parses to 3, so index 2 selects the third title and image.
		titleTv.setText(texts[Integer.valueOf(mComStatus.comid)-1]);
		
		comImage = (ImageView)v.findViewById(R.id.comImage);
		comImage.setImageResource(resIDs[Integer.valueOf(mComStatus.comid)-1]);
		
		errorContainer = (LinearLayout)v.findViewById(R.id.errorContainer);
		initErrorList();
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			// Back pops the parent's child back stack and returns to the health detail screen.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	
	private void initErrorList() {
		// Cleared first so that a repeated call does not add the same blocks twice.
		errorContainer.removeAllViews();
		ComStatus cs = mComStatusList.coms.get(mComStatus.comid);
		if(cs != null) {
			// Severity keys are checked in fixed order "0", "1", "2"; keys outside that range are
			// never shown.
			for (int i = 0; i < 3; i++) {
				View item = mInflater.inflate(R.layout.com_status_error_item, null);
				ImageView typeIco = (ImageView)item.findViewById(R.id.errorTypeIco);
				TextView errorTypeMsg = (TextView)item.findViewById(R.id.errorTypeMsg);
				LinearLayout errorListContainer = (LinearLayout)item.findViewById(R.id.errorListContainer);
				// An item is inflated for each key, but it is only added when that severity is
				// present.
				if(cs.details.containsKey(String.valueOf(i))) {
					typeIco.setImageResource(icons[i]);
					errorTypeMsg.setText(errorTypeDescs[i]);
					ArrayList<String> errors = cs.details.get(String.valueOf(i));
					for (int j = 0; j < errors.size(); j++) {
						TextView t = new TextView(getActivity());
						t.setTextSize(14);
						t.setPadding(0, 3, 0, 3);
						t.setText(errors.get(j));
						errorListContainer.addView(t);
					}
					errorContainer.addView(item);
					ImageView divider = new ImageView(getActivity());
					divider.setBackgroundResource(R.drawable.dashed);
					// A divider follows every shown block, including the last.
					errorContainer.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}

}
