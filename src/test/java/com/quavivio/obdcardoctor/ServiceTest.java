/*
 * Runs the app's service calls against the local backend and checks what each call answers. It
 * also checks what a screen shows when a request fails. adapter() routes every reply into one
 * shared map keyed by request type, so tests read replies by type rather than by arrival order.
 * The failure tests each break one thing before a screen loads: the network, the server or the
 * session token.
 */
package com.quavivio.obdcardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.quavivio.obdcardoctor.activity.CarHealthActivity;
import com.quavivio.obdcardoctor.activity.MainTabActivity;
import com.quavivio.obdcardoctor.bean.CarMileage;
import com.quavivio.obdcardoctor.bean.General;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.service.OBDCarDoctorAppService;
import com.quavivio.obdcardoctor.service.Result;
import com.quavivio.obdcardoctor.service.ServiceAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 16, the account calls, and job 17, no network, with the other failures a request can meet. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppHarness {
    /**
     * Keeps the latest reply for each request type, so a second reply of one type overwrites the
     * first and results.size() counts distinct types, not replies.
     */
    private final Map<Integer, Result> results = new HashMap<Integer, Result>();

    private ServiceAdapter adapter() {
        ServiceAdapter adapter = new ServiceAdapter(host.app, new ServiceAdapter.ServiceAdapterCallback() {
            public void callback(int messageId, Result result) {
                results.put(result.requestType, result);
            }

            public void serviceReady() {
            }
        });
        // The main looper is idled after binding so that queued main-thread work from the bind
        // runs before the first request goes out.
        adapter.doBindService();
        host.idle();
        return adapter;
    }

    private CarMileage mileage(ServiceAdapter adapter, User user, boolean clear) throws Exception {
        // Any earlier reply of this type is dropped first; without that, a repeated read would
        // satisfy the wait at once and return the old CarMileage.
        results.remove(clear ? 1006 : 1005);
        if (clear) {
            adapter.clearCarMileage(user.userid, "OBD20130101", user.sign);
        } else {
            adapter.getCarMileage(user.userid, "OBD20130101", user.sign);
        }
        host.await(() -> results.containsKey(clear ? 1006 : 1005));
        return (CarMileage) results.get(clear ? 1006 : 1005).obj;
    }

    @Test
    public void accountCallsChangeWhatLaterReadsShow() throws Exception {
        User user = signIn(SECOND_ID, SECOND_PWD);
        ServiceAdapter adapter = adapter();
        // The three calls are sent without waiting on each other, and the wait below needs all
        // three distinct types answered. The later read expects total 9000, last maintenance 8500
        // and a rule of 800 miles or 90 days.
        adapter.addRevise(user.userid, 9000, System.currentTimeMillis());
        adapter.setRemindParm(user.userid, 800, 90);
        adapter.addmaintainRecord(user.userid, 8500, System.currentTimeMillis());
        host.await(() -> results.size() == 3);
        for (int type : new int[] {1009, 1010, 1011}) {
            assertEquals(0, ((General) results.get(type).obj).retcode);
        }
        CarMileage mileage = mileage(adapter, user, false);
        assertEquals(9000, mileage.total_mile);
        assertEquals(8500, mileage.last_main_mile);
        assertEquals(800, mileage.main_inter_mile);
        assertEquals(90, mileage.main_inter_day);
        // Status 0 follows from the backend's remind: 9000 - 8500 = 500 miles since maintenance,
        // under 800, and 0 days, under 90, so maintenance is not yet due.
        assertEquals(0, mileage.status);
        // Clearing records a maintenance at the current total, so last_main_mile becomes 9000.
        assertEquals(9000, mileage(adapter, user, true).last_main_mile);
    }

    @Test
    public void offlineRequestsAnswerANetworkError() throws Exception {
        signIn(SECOND_ID, SECOND_PWD);
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the screen must fail before sending any request and
        // hide its progress view.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity health = host.launch(new Intent(host.app, CarHealthActivity.class));
        assertEquals("网路异常，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, health.findViewById(R.id.progress).getVisibility());

        final List<Integer> answered = new ArrayList<Integer>();
        OBDCarDoctorAppService.ServiceCallback caller = (messageId, result) -> answered.add(messageId);
        host.service.registerServiceCallBack(caller);
        int id = host.service.getCarStatus(caller.hashCode(), SECOND_ID, "OBD20130101", "sign");
        // The offline answer is not given inside getCarStatus. It arrives only after the main
        // looper is idled, exactly once and under the returned id.
        assertTrue(answered.isEmpty());
        host.idle();
        assertEquals(Arrays.asList(id), answered);
    }

    @Test
    public void unreachableServerShowsAFailedFetch() throws Exception {
        signIn(SECOND_ID, SECOND_PWD);
        // Once the HTTP server is stopped, every later connection fails, and the health screen
        // must report this with its fetch-failure toast.
        host.backend.stop();
        host.launch(new Intent(host.app, CarHealthActivity.class));
        host.await(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aStaleSessionIsRefused() throws Exception {
        // Overwriting sign makes car requests carry a token the backend's login never issued, so
        // its session check answers retcode 1. The main screen must then show its failure toast
        // and leave carStatus null.
        signIn(SECOND_ID, SECOND_PWD).sign = "stale";
        host.launch(new Intent(host.app, MainTabActivity.class));
        host.await(() -> "获取OBD数据失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(OBDCarDoctorApp.carStatus);
    }
}
