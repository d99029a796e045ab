/*
 * Stand-in for the Android host's part that Robolectric leaves to its caller: it creates the app's
 * service and hands its binder to bindService, builds and starts each activity the app starts,
 * and idles the main looper while the app's background threads and the backend stand-in work.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.service.OBDCarDoctorAppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

public class Host {
    public final Backend backend;
    public final Application app;
    public final OBDCarDoctorAppService service;

    public Host() throws Exception {
        backend = new Backend(0);
        backend.useAsProxy();
        app = RuntimeEnvironment.getApplication();
        OBDCarDoctorApp.loginUser = null;
        OBDCarDoctorApp.carStatus = null;
        service = Robolectric.buildService(OBDCarDoctorAppService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OBDCarDoctorAppService.class),
                service.onBind(new Intent(app, OBDCarDoctorAppService.class)));
    }

    /** Builds the activity that intent names and takes it to resumed and visible. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    public Activity next() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until done holds, letting its clock follow real time in steps of 20 ms
     * while other threads run; fails after 15 s.
     */
    public void await(Callable<Boolean> done) throws Exception {
        for (int step = 0; step < 750; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    public void close() {
        service.onDestroy();
        backend.stop();
    }
}
