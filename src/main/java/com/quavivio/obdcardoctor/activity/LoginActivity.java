/*
 * Signs a user in through a two-step exchange with the bound service. A tap on the login button
 * checks both fields, shows a progress dialog and asks for a time seed. callback then turns the
 * seed and the typed password into a signature and sends the login request. The login reply closes
 * the dialog and, on success, stores the user in OBDCarDoctorApp.loginUser and on disk, then
 * finishes with RESULT_OK. The username and password fields carry the typed values from onClick to
 * callback.
 */
package com.quavivio.obdcardoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.obdcardoctor.Constant;
import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.Timeseed;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.service.Result;
import com.quavivio.obdcardoctor.service.ServiceAdapter;
import com.quavivio.obdcardoctor.util.UiCommon;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends ExActivity implements ServiceAdapter.ServiceAdapterCallback, View.OnClickListener {
    private EditText usernameEt, passwordEt;
    private Button loginBtn, noAccountBtn;
    private String username, password;
    private Button backBtn;

    /**
     * Created and bound in addBtnEvent and unbound in onDestroy; it delivers every reply to
     * callback.
     */
    private ServiceAdapter mServiceAdapter;
    
    private ProgressDialog mProgressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        addBtnEvent();
    }

    private void addBtnEvent() {
    	mServiceAdapter = new ServiceAdapter(this, this);
    	
    	backBtn = (Button) findViewById(R.id.left_button);
    	backBtn.setVisibility(View.VISIBLE);
    	backBtn.setText("返回");
    	backBtn.setOnClickListener(this);
    	
    	//字体大小：部分大、部分小
    	TextView titletv = (TextView) findViewById(R.id.titleTv);
    	String src = "登录LOGIN";
    	SpannableString ss = new SpannableString(src);
    	// indexOf('L') is 2 in the nine-character text, so the span covers the Latin part from
    	// index 2 to 9 and draws it at half size.
    	ss.setSpan(new RelativeSizeSpan(0.5f), src.indexOf('L'), src.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    	titletv.setGravity(Gravity.CENTER);
    	titletv.setText(ss);
        usernameEt = (EditText) findViewById(R.id.usernameEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        noAccountBtn = (Button) findViewById(R.id.noAccountBtn);
        noAccountBtn.setOnClickListener(this);
        
        mServiceAdapter.doBindService();
    }

	/**
	 * 对端服务已就绪，可进行请求操作
	 */
	@Override
	public void serviceReady() {
		
	}
	
	@Override
	public void callback(int messageId, Result result) {
		if (result != null) {
			// The network-error check comes before the request type, so a network failure on
			// either the seed or the login request just closes the dialog and shows a toast.
			if (result.arg2 == Constant.ERROR_NETWORK) {
				mProgressDialog.dismiss();
				Toast.makeText(this, "网路异常，请重试！", Toast.LENGTH_SHORT).show();
			}
			else if(result.requestType == Constant.OBD_APIID_TIMESEEDCGI)
			{
				if (result.obj != null)
				{
					Timeseed timeseed = (Timeseed)result.obj;
					if (timeseed.success)
					{
						long timestamp = timeseed.timestamp;
						// The signature is the MD5 of the password, then the MD5 of that digest
						// with the seed timestamp appended, with the timestamp put in front; with
						// timestamp 12345 the sent value is "12345" followed by the second digest.
						String pwdMd5 = UiCommon.INSTANCE.toMd5(password.getBytes());
						String signMd5 = UiCommon.INSTANCE.toMd5((pwdMd5 + timestamp).getBytes());
						signMd5 = timestamp + signMd5;
						
						// The progress dialog stays open here and closes when the login reply
						// arrives.
						mServiceAdapter.login("01", "", username, signMd5);
					}
					else
					{
						mProgressDialog.dismiss();
						Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					mProgressDialog.dismiss();
					Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
			else if (result.requestType == Constant.OBD_APIID_LOGIN)
			{
				mProgressDialog.dismiss();
				if (result.obj != null)
				{
					User user = (User)result.obj;
					if(user.success)
					{
						// The typed password is kept on the user object, so it is saved to disk
						// with it and shown later by the account screen.
						user.password = password;
						OBDCarDoctorApp.loginUser = user;
						
						UiCommon.INSTANCE.saveDataObjectToDisk(Constant.USER_DATA_OBJECT, user);
						
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells a caller that started this screen for a result that the
						// login succeeded.
						setResult(Activity.RESULT_OK);
						finish();
					}
					else
					{
						Dialog dialog = new AlertDialog.Builder(this)
						.setTitle("登录失败").setMessage("账号或密码输入错误,请重新输入")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}
				}
				else
				{
					Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("登录失败")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					dialog.show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
            	username = usernameEt.getText().toString();
            	password = passwordEt.getText().toString();
            	// Whitespace-only input counts as empty, and a missing field stops the click
            	// before any dialog or request.
            	if (username == null || username.trim().equals("")) {
					Toast.makeText(this, "请输入设备号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (password == null || password.trim().equals("")) {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				mProgressDialog = ProgressDialog.show(this, "", "正在登录. 请稍候...");
				
				mServiceAdapter.timeseedCGI();
            	break;
            case R.id.left_button:
            	finish();
            	break;
            case R.id.noAccountBtn:
            	Intent intent = new Intent(LoginActivity.this, AboutActivity.class);
            	startActivity(intent);
        }
	}
	
    @Override
    protected void onDestroy() {
    	// A dialog still showing is dismissed so it does not outlive the activity's window, and
    	// the adapter is unbound to match the bind in addBtnEvent.
    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
    	}
    	if (mServiceAdapter != null) {
    		mServiceAdapter.doUnbindService();
    	}
    	super.onDestroy();
    }
}
