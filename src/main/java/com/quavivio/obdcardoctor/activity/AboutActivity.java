/*
 * Shows the about screen: sets the header title to 关于 and makes the header's left button visible
 * as a back button that finishes this activity when tapped.
 */
package com.quavivio.obdcardoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavivio.obdcardoctor.R;

/**
 * 关于
 */
public class AboutActivity extends ExActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.titleTv)).setText("关于");
		Button backBtn = (Button) findViewById(R.id.left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
