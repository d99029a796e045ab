/*
 * Builds the app's custom views directly on Robolectric's application, without the harness or the
 * backend. It checks each view's layering, measuring, frame stepping or list binding. drag() is
 * the shared input: a press and one move along x with no release, which is enough for the frame
 * views to step.
 */
package com.quavivio.obdcardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.obdcardoctor.adapter.CarMileageListAdapter;
import com.quavivio.obdcardoctor.bean.CarMileageJournal;
import com.quavivio.obdcardoctor.widget.Car3DView;
import com.quavivio.obdcardoctor.widget.Car3DImageView;
import com.quavivio.obdcardoctor.widget.FramesView;
import com.quavivio.obdcardoctor.widget.gauge.Gauge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Job 18: the app's own controls that no screen shows yet. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void drag(View view, float from, float to) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
    }

    @Test
    public void gaugeLayersItsArtAndTurnsTheNeedle() {
        // The gauge gets a main-looper Handler, so that looper must be idled after setCurrentSpeed
        // before the animation on child 2 can be checked.
        Gauge gauge = new Gauge(app, new Handler(Looper.getMainLooper()));
        assertEquals(4, gauge.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(((ImageView) gauge.getChildAt(i)).getDrawable());
        }
        gauge.setCurrentSpeed(120);
        shadowOf(Looper.getMainLooper()).idle();
        Animation turning = gauge.getChildAt(2).getAnimation();
        assertNotNull(turning);
        // Ending the animation after destroy() must not throw. There is no assertion after it, so
        // any exception is the failure.
        gauge.destroy();
        gauge.onAnimationEnd(turning);
    }

    @Test
    public void car3DViewKeepsItsRatioInsideAWideSpace() {
        Car3DView car = new Car3DView(app);
        car.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(600, car.getMeasuredWidth());
        // Height follows a 682:305 ratio from the 600-pixel width: 600 * 305 / 682 = 268 by
        // integer division, which fits inside the 400 offered.
        assertEquals(600 * 305 / 682, car.getMeasuredHeight());
    }

    @Test
    public void framesViewReadsTheCarFramesAndWrapsBothWays() {
        FramesView frames = new FramesView(app);
        frames.inflateFrames(R.xml.car_anim3);
        assertEquals(36, frames.getFrameSize());
        assertNotNull(frames.getDrawable());
        // Frames wrap at both ends of 0..35. A right drag of 30 steps back from 0 to 35, and a
        // left drag of 30 steps forward from 35 to 0.
        drag(frames, 100, 130);
        assertEquals(35, frames.getCurrentFrame());
        drag(frames, 100, 70);
        assertEquals(0, frames.getCurrentFrame());
    }

    @Test
    public void car3DImageViewStepsFramesAndReportsThem() {
        Car3DImageView car = new Car3DImageView(app);
        final int[] reported = {-1};
        car.setOnFrameChangeLinstener(new Car3DImageView.OnFrameChangeLinstener() {
            public void onChangeFrame(int index) {
                reported[0] = index;
            }

            public void onComClick(com.quavivio.obdcardoctor.bean.ComStatus com) {
            }
        });
        assertEquals(36, car.getFrameSize());
        // A left drag steps forward from frame 0 to 1, and the listener must receive the same
        // index.
        drag(car, 100, 70);
        assertEquals(1, car.getCurrentFrame());
        assertEquals(1, reported[0]);
        assertNotNull(car.getDrawable());
    }

    @Test
    public void mileageListShowsEachMaintenanceWithItsItem() {
        CarMileageJournal journal = new CarMileageJournal();
        journal.date = 1764547200000L;
        journal.caremile = 5000;
        journal.event = "更换机油";
        ArrayList<CarMileageJournal> list = new ArrayList<CarMileageJournal>();
        list.add(journal);
        CarMileageListAdapter adapter = new CarMileageListAdapter(app, list);
        View group = adapter.getGroupView(0, true, null, null);
        // The expected day is formatted in the JVM's default time zone, which keeps the check
        // independent of where the test runs.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(journal.date));
        // A mileage of 5000 must show as 5000.0, so the adapter formats it as a floating-point
        // value.
        assertEquals(day + " (保养里程：5000.0公里)", ((TextView) group.findViewById(R.id.groupTitleTv)).getText());
        // isLastChild is true here, and the last child must hide its dark divider line.
        View child = adapter.getChildView(0, 0, true, null, null);
        assertEquals("保养项目：更换机油", ((TextView) child.findViewById(R.id.childTitleTv)).getText());
        assertTrue(child.findViewById(R.id.darkLineView).getVisibility() == View.GONE);
    }
}
