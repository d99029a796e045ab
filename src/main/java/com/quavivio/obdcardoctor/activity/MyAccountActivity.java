/*
 * Shows the signed-in user's id and stored password from OBDCarDoctorApp.loginUser, with back and
 * logout buttons. Logout deletes the saved user object from disk and returns to LoginActivity.
 */
package com.quavivio.obdcardoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.util.UiCommon;

public class MyAccountActivity extends ExActivity implements View.OnClickListener{
	private Button backBtn, logoutBtn;
	private TextView usernameTv, passwordTv;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        addBtnEvent();
    }

    private void addBtnEvent() {
    	backBtn = (Button) findViewById(R.id.backBtn);
    	usernameTv = (TextView) findViewById(R.id.usernameTv);
    	passwordTv = (TextView) findViewById(R.id.passwordTv);
    	logoutBtn = (Button) findViewById(R.id.logoutBtn);     
    	
    	// Either value may be missing; a null user or field leaves that text view at its layout
    	// default.
    	if(OBDCarDoctorApp.loginUser != null)
    	{
    		if(OBDCarDoctorApp.loginUser.userid != null)
    		{
    			usernameTv.setText(OBDCarDoctorApp.loginUser.userid);
    		}
    		if(OBDCarDoctorApp.loginUser.password != null)
    		{
    			passwordTv.setText(OBDCarDoctorApp.loginUser.password);
    		}
    	}
    	
    	backBtn.setOnClickListener(this);
    	logoutBtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
			
		case R.id.logoutBtn:
			// With the saved object removed, WelcomeActivity finds no stored user on the next
			// launch.
			UiCommon.INSTANCE.removeDataObjectFromDisk(Constant.USER_DATA_OBJECT);
			Intent intent = new Intent(this, LoginActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in this task, the
			// activities above it, this one included, are finished and LoginActivity comes to the
			// front.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
