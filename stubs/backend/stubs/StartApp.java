/*
 * The start: runs the backend stand-in and launches the app from its launcher activity under
 * Robolectric, doing only the host's part (see Host), and writes a PNG of each screen it reaches
 * to target/screens. Run it with the command in the README; it is not part of the test run.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.quavivio.obdcardoctor.OBDCarDoctorApp;
import com.quavivio.obdcardoctor.activity.BootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.launch(new Intent(host.app, BootActivity.class));
        final Activity welcome = host.next();
        shoot(welcome.getWindow().getDecorView(), "welcome");
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return welcome.isFinishing();
            }
        });
        Activity main = host.next();
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return OBDCarDoctorApp.carStatus != null;
            }
        });
        System.out.println("Signed in as " + OBDCarDoctorApp.loginUser.userid + " (" + OBDCarDoctorApp.loginUser.username
                + "), car status " + OBDCarDoctorApp.carStatus.status + ": " + OBDCarDoctorApp.carStatus.prompt);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        for (String tab : new String[] {"car", "alarm", "more"}) {
            tabs.setCurrentTabByTag(tab);
            host.await(new Callable<Boolean>() {
                public Boolean call() {
                    return true;
                }
            });
            shoot(main.getWindow().getDecorView(), "main_" + tab);
        }
        if (host.next() != null) {
            shoot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "update");
        }
        host.close();
    }

    private static void shoot(View decor, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen " + name + ": " + file.getAbsolutePath());
    }
}
