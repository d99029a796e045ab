/*
 * Robolectric tests of the car-health tab against the backend that AppHarness starts for each
 * test. Most tests sign in with the trial account, open MainTabActivity and wait until
 * OBDCarDoctorApp.carStatus is loaded. They then look up the health screens by tag among the child
 * fragments of the car tab's HealthStateFragment. The tests cover dragging the 3D car and tapping
 * its marker, the scan verdict and a part's fault list with back navigation, recreating the tabs,
 * and signing in with the second account from the car screen.
 */
package com.quavivio.obdcardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivio.obdcardoctor.activity.HealthDetailFragment;
import com.quavivio.obdcardoctor.activity.HealthPartFragment;
import com.quavivio.obdcardoctor.activity.HealthStateFragment;
import com.quavivio.obdcardoctor.activity.LoginActivity;
import com.quavivio.obdcardoctor.activity.MainTabActivity;
import com.quavivio.obdcardoctor.widget.Car3DView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 4 to 6: the 3D car, the health scan and a part's faults, on the trial account's car. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest extends AppHarness {

    /**
     * signIn sets OBDCarDoctorApp.loginUser before the activity is launched, so the tabs open as
     * the trial account.
     */
    private MainTabActivity openTrialCar() throws Exception {
        signIn(Constant.DEMO_ID, Constant.DEMO_PWD);
        final MainTabActivity main = host.launch(new Intent(host.app, MainTabActivity.class));
        // Later asserts read carStatus and the screen text filled from it, so the launch waits
        // until carStatus is loaded.
        host.await(() -> OBDCarDoctorApp.carStatus != null);
        return main;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the event goes through
        // dispatchTouchEvent as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void turningTheCarNamesThePartItsMarkerShows() throws Exception {
        MainTabActivity main = openTrialCar();
        Fragment car = healthScreen(main, HealthStateFragment.TAG_HEALTH_3D_CAR);
        assertEquals("体验账号", ((TextView) view(car, R.id.titleTv)).getText().toString());
        assertEquals(View.VISIBLE, view(car, R.id.right_button).getVisibility());
        assertEquals("您爱车的健康状态:差", ((TextView) view(car, R.id.text1)).getText().toString());
        Car3DView car3d = view(car, R.id.image);
        TextView comName = view(car, R.id.comName);
        TextView comStatus = view(car, R.id.comStatus);
        assertEquals("正常", comStatus.getText().toString());

        // The drag starts at x = 600, and each move lands 21 px left of the last one. The loop
        // expects exactly one frame per move: after three moves x is 537 and the frame is 3.
        float x = 600;
        touch(car3d, MotionEvent.ACTION_DOWN, x, 50);
        for (int frame = 1; frame < car3d.getFrameSize(); frame++) {
            x -= 21;
            touch(car3d, MotionEvent.ACTION_MOVE, x, 50);
            assertEquals(frame, car3d.getCurrentFrame());
            // Expected part per frame: 1 to 8 油耗状态, 9 to 21 刹车状态, 22 to 27 水温状态, and 28 onward
            // 发动机状态.
            String part = frame <= 8 ? "油耗状态" : frame <= 21 ? "刹车状态" : frame <= 27 ? "水温状态" : "发动机状态";
            assertEquals("frame " + frame, part, comName.getText().toString());
        }
        // By the last frame the shown status has turned to 不正常.
        assertEquals("不正常", comStatus.getText().toString());
        // One more step to the left wraps from the last frame back to frame 0.
        touch(car3d, MotionEvent.ACTION_MOVE, x - 21, 50);
        assertEquals(0, car3d.getCurrentFrame());

        // Tapping the marker of frame 0, the oil part, opens that part's faults.
        float mx = 0.8125519f * car3d.getWidth();
        float my = 0.29089218f * car3d.getHeight();
        // Down and up at the same point make a tap with no drag, so the frame stays at 0.
        touch(car3d, MotionEvent.ACTION_DOWN, mx, my);
        touch(car3d, MotionEvent.ACTION_UP, mx, my);
        host.await(() -> healthScreen(main, HealthStateFragment.TAG_HEALTH_PART) != null);
        Fragment part = healthScreen(main, HealthStateFragment.TAG_HEALTH_PART);
        assertEquals("油耗", ((TextView) view(part, R.id.titleTv)).getText().toString());
        // An empty error container means the oil part has no faults for this car.
        assertEquals(0, ((LinearLayout) view(part, R.id.errorContainer)).getChildCount());
    }

    @Test
    public void scanShowsTheVerdictAndACellOpensThePartFaults() throws Exception {
        final MainTabActivity main = openTrialCar();
        // The scan button is clicked, and idle lets the resulting fragment change run before the
        // detail screen is looked up.
        view(healthScreen(main, HealthStateFragment.TAG_HEALTH_3D_CAR), R.id.examinBtn).performClick();
        host.idle();
        final Fragment detail = healthScreen(main, HealthStateFragment.TAG_HEALTH_DETAIL);
        assertTrue(detail instanceof HealthDetailFragment);
        final TextView text1 = view(detail, R.id.text1);
        host.await(() -> text1.getText().toString().equals("您爱车的健康状态:差"));
        assertEquals(OBDCarDoctorApp.carStatus.prompt, ((TextView) view(detail, R.id.text2)).getText().toString());

        // The engine is the second cell of the first row, after the row's divider.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) view(detail, R.id.carStatusView)).getChildAt(1);
        firstRow.getChildAt(2).performClick();
        host.await(() -> healthScreen(main, HealthStateFragment.TAG_HEALTH_PART) instanceof HealthPartFragment);
        Fragment part = healthScreen(main, HealthStateFragment.TAG_HEALTH_PART);
        assertEquals("发动机", ((TextView) view(part, R.id.titleTv)).getText().toString());
        assertEquals("发现3个问题", ((TextView) view(part, R.id.errorNumTv)).getText().toString());
        LinearLayout errors = view(part, R.id.errorContainer);
        // Three problems give six children. The loop reads faults at indices 0, 2 and 4, so each
        // fault item is followed by one other child.
        assertEquals(6, errors.getChildCount());
        String[] severities = {"安全故障:需拖车", "严重故障:需送修", "一般故障"};
        String[] faults = {"点火线圈电路故障", "第3缸检测到失火", "点火提前角偏大"};
        for (int i = 0; i < 3; i++) {
            View item = errors.getChildAt(2 * i);
            assertEquals(severities[i], ((TextView) item.findViewById(R.id.errorTypeMsg)).getText().toString());
            LinearLayout list = (LinearLayout) item.findViewById(R.id.errorListContainer);
            assertEquals(faults[i], ((TextView) list.getChildAt(0)).getText().toString());
        }

        // Back from the part screen returns to the detail screen, and back from there shows the 3D
        // car screen again.
        view(part, R.id.left_button).performClick();
        host.idle();
        Fragment back = healthScreen(main, HealthStateFragment.TAG_HEALTH_DETAIL);
        view(back, R.id.left_button).performClick();
        host.idle();
        assertTrue(healthScreen(main, HealthStateFragment.TAG_HEALTH_3D_CAR).isVisible());
    }

    @Test
    public void recreatingTheTabsKeepsOneCarScreen() throws Exception {
        signIn(Constant.DEMO_ID, Constant.DEMO_PWD);
        // setup drives the activity through create, start, resume and visible. recreate then tears
        // it down and builds it again, restoring the saved fragments.
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        host.idle();
        tabs.recreate();
        host.idle();
        HealthStateFragment state = (HealthStateFragment) tabs.get().getSupportFragmentManager().findFragmentByTag("car");
        // A single back stack entry after recreation shows that the health screen was not added a
        // second time on top of the restored one.
        assertEquals(1, state.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void signingInFromTheCarScreenReloadsIt() throws Exception {
        MainTabActivity main = openTrialCar();
        // The header's right button on the car screen starts the login for a result.
        view(healthScreen(main, HealthStateFragment.TAG_HEALTH_3D_CAR), R.id.right_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        final LoginActivity login = host.launch(started.intent);
        ((EditText) login.findViewById(R.id.usernameEt)).setText(SECOND_ID);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(SECOND_PWD);
        login.findViewById(R.id.loginBtn).performClick();
        host.await(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The OK result is delivered back to the main activity by hand. The car screen must then
        // reload for the new account, with the verdict 优良 and status 0.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        final TextView text1 = view(healthScreen(main, HealthStateFragment.TAG_HEALTH_3D_CAR), R.id.text1);
        host.await(() -> text1.getText().toString().equals("您爱车的健康状态:优良"));
        assertEquals(0, OBDCarDoctorApp.carStatus.status);
    }
}
