package com.quavivio.obdcardoctor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quavivio.obdcardoctor.activity.HealthStateFragment;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.service.OBDCarDoctorAPIClient;
import com.quavivio.obdcardoctor.util.UiCommon;

import org.junit.After;
import org.junit.Before;

import stubs.Host;

/** Starts the host and the backend stand-in around each test; signs accounts in as the app does. */
public abstract class AppHarness {
    protected static final String SECOND_ID = "860001";
    protected static final String SECOND_PWD = "obd860001";
    protected Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.close();
    }

    /** Signs in through the app's own API client, with the sign LoginActivity builds. */
    protected User signIn(String userid, String password) {
        OBDCarDoctorAPIClient client = new OBDCarDoctorAPIClient();
        long timestamp = client.timeseedCGI().timestamp;
        String pwdMd5 = UiCommon.INSTANCE.toMd5(password.getBytes());
        User user = client.login("01", "", userid, timestamp + UiCommon.INSTANCE.toMd5((pwdMd5 + timestamp).getBytes()));
        user.password = password;
        OBDCarDoctorApp.loginUser = user;
        return user;
    }

    /** The screen HealthStateFragment shows now under tag, in the main activity's first tab. */
    protected static Fragment healthScreen(FragmentActivity main, String tag) {
        HealthStateFragment state = (HealthStateFragment) main.getSupportFragmentManager().findFragmentByTag("car");
        return state.getChildFragmentManager().findFragmentByTag(tag);
    }

    protected static <T extends View> T view(Fragment fragment, int id) {
        @SuppressWarnings("unchecked")
        T view = (T) fragment.getView().findViewById(id);
        return view;
    }
}
