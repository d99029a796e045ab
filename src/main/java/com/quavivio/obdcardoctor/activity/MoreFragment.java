/*
 * Builds the "more" page: it inflates the layout, sets the title and the app version name, and
 * opens AboutActivity or MyAccountActivity when their rows are tapped.
 */
package com.quavivio.obdcardoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.util.UiCommon;

/**
 * 更多页
 * 
 */
public class MoreFragment extends Fragment {
	/** 我的帐号 */
	private View myAccount;
	/** 关于 */
	private View about;

	/**  更多 */
	private TextView titleTv;
	/**  版本号 */
	private TextView version;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.fragment_more, container, false);

		titleTv = (TextView) v.findViewById(R.id.titleTv);
		titleTv.setText("更多");

		version = (TextView) v.findViewById(R.id.version);
		version.setText(UiCommon.INSTANCE.getVersionName());

		myAccount = v.findViewById(R.id.myAccount);
		about = v.findViewById(R.id.about);

		// Both rows only launch a new activity, and the intent carries no extras.
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});

		myAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyAccountActivity.class);
				startActivity(intent);
			}
		});

		return v;
	}
}
