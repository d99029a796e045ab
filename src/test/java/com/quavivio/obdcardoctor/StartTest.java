package com.quavivio.obdcardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavivio.obdcardoctor.activity.BootActivity;
import com.quavivio.obdcardoctor.activity.MainTabActivity;
import com.quavivio.obdcardoctor.activity.WelcomeActivity;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.util.UiCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void trialAccountSignsInAndReachesTheTabs() throws Exception {
        host.launch(new Intent(host.app, BootActivity.class));
        final Activity welcome = host.next();
        assertTrue(welcome instanceof WelcomeActivity);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return welcome.isFinishing();
            }
        });
        Activity main = host.next();
        assertTrue(main instanceof MainTabActivity);
        User saved = (User) UiCommon.INSTANCE.readDataObjectFromDisk(Constant.USER_DATA_OBJECT);
        assertNotNull(saved);
        assertEquals(Constant.DEMO_ID, saved.userid);
        assertEquals(saved.sign, OBDCarDoctorApp.loginUser.sign);
    }
}
