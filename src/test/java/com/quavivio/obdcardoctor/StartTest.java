/*
 * Walks the app from launch to the main tabs and back out. Each test starts an activity and
 * follows the chain of activities it starts in turn. Along the way it checks what lands on disk,
 * in OBDCarDoctorApp.loginUser and in the update preference.
 */
package com.quavivio.obdcardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.quavivio.obdcardoctor.activity.BootActivity;
import com.quavivio.obdcardoctor.activity.MainTabActivity;
import com.quavivio.obdcardoctor.activity.UpdateActivity;
import com.quavivio.obdcardoctor.activity.WelcomeActivity;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.service.OBDCarDoctorAppService;
import com.quavivio.obdcardoctor.util.UiCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 3: start and sign in, leave the app, the main screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    @Test
    public void trialAccountSignsInAndReachesTheTabs() throws Exception {
        host.launch(new Intent(host.app, BootActivity.class));
        // The welcome screen must finish itself before the tabs start, so waiting on isFinishing
        // keeps the next check from running before sign-in completes.
        final Activity welcome = host.next();
        assertTrue(welcome instanceof WelcomeActivity);
        host.await(() -> welcome.isFinishing());
        assertTrue(host.next() instanceof MainTabActivity);
        // The trial sign-in must save the user to disk and keep the same sign in memory.
        User saved = (User) UiCommon.INSTANCE.readDataObjectFromDisk(Constant.USER_DATA_OBJECT);
        assertEquals(Constant.DEMO_ID, saved.userid);
        assertEquals(saved.sign, OBDCarDoctorApp.loginUser.sign);
    }

    @Test
    public void savedUserGoesStraightToTheTabs() throws Exception {
        User user = signIn(SECOND_ID, SECOND_PWD);
        UiCommon.INSTANCE.saveDataObjectToDisk(Constant.USER_DATA_OBJECT, user);
        // With loginUser cleared, the saved file is the only place the user can come from, so
        // reaching the tabs as SECOND_ID proves the welcome screen read it.
        OBDCarDoctorApp.loginUser = null;
        final Activity welcome = host.launch(new Intent(host.app, WelcomeActivity.class));
        host.await(() -> welcome.isFinishing());
        assertTrue(host.next() instanceof MainTabActivity);
        assertEquals(SECOND_ID, OBDCarDoctorApp.loginUser.userid);
    }

    @Test
    public void backLeavesTheAppThroughBootActivity() throws Exception {
        signIn(SECOND_ID, SECOND_PWD);
        Activity main = host.launch(new Intent(host.app, MainTabActivity.class));
        // Earlier launches queued their own started intents, and clearing them makes the next read
        // return the intent that back starts.
        shadowOf(host.app).clearNextStartedActivities();
        main.onBackPressed();
        Intent exit = shadowOf(host.app).getNextStartedActivity();
        assertEquals(BootActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra(Constant.EXIT, false));
        // Launched with EXIT set, BootActivity finishes at once and stops the app service instead
        // of moving on.
        Activity boot = host.launch(exit);
        assertTrue(boot.isFinishing());
        assertEquals(OBDCarDoctorAppService.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void mainTabsHoldTheThreeScreensAndCheckForUpdates() throws Exception {
        signIn(SECOND_ID, SECOND_PWD);
        MainTabActivity main = host.launch(new Intent(host.app, MainTabActivity.class));
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        for (String tag : new String[] {"alarm", "more", "car"}) {
            tabs.setCurrentTabByTag(tag);
            // Idling lets the fragment transaction for the selected tab run, so its view exists
            // before the check.
            host.idle();
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(tag).getView());
        }
        host.await(() -> host.next() instanceof UpdateActivity);
    }

    @Test
    public void notNowStopsTheUpdateCheck() throws Exception {
        signIn(SECOND_ID, SECOND_PWD);
        // Storing false is what the update offer's neutral button does in UpdateTest, so this is
        // the state the app is in after the user picks "not now".
        host.app.getSharedPreferences(Constant.PREFERENCE_SOFTWARE_UPGRADE, Context.MODE_PRIVATE).edit()
                .putBoolean(Constant.PREFERENCE_IS_UPGRADE, false).commit();
        host.launch(new Intent(host.app, MainTabActivity.class));
        // An absence can't be awaited, so the test lets about a second pass, 50 rounds of idling
        // and 20 ms sleeps, before checking that nothing was started.
        for (int i = 0; i < 50; i++) {
            host.idle();
            Thread.sleep(20);
        }
        assertNull(host.next());
    }
}
