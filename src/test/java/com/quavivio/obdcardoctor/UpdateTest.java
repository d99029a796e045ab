/*
 * Exercises the update offer and the download against the backend's checkupdate and apk answers.
 * offer() starts a version check, waits for UpdateActivity and returns the dialog it shows. The
 * tests then press the dialog's buttons and check the preference, toast, file or install intent
 * that follows.
 */
package com.quavivio.obdcardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.quavivio.obdcardoctor.activity.UpdateActivity;
import com.quavivio.obdcardoctor.util.UiCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 14 and 15: the update offer and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppHarness {
    private final File apk = new File(UiCommon.INSTANCE.DEFAULT_APK_CACHE_PATH, "obdcardoctor.apk");

    private AlertDialog offer() throws Exception {
        // Deleting any earlier download first means the file checks below see only this test's
        // download.
        apk.delete();
        host.service.checkVersionUpdates();
        final Activity[] update = new Activity[1];
        // The one-element array carries the started activity out of the lambda, which can only
        // capture effectively final locals.
        host.await(() -> (update[0] = host.next()) != null);
        assertTrue(update[0] instanceof UpdateActivity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void offerShowsTheNewVersionAndNotNowIsRemembered() throws Exception {
        AlertDialog dialog = offer();
        assertEquals("发现新版本，是否要升级？", shadowOf(dialog).getTitle().toString());
        assertEquals("名称：汽车医生 1.1", ((android.widget.TextView) dialog.findViewById(R.id.versionTv)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.idle();
        assertFalse(host.app.getSharedPreferences(Constant.PREFERENCE_SOFTWARE_UPGRADE, Context.MODE_PRIVATE)
                .getBoolean(Constant.PREFERENCE_IS_UPGRADE, true));
    }

    @Test
    public void versionsCompareByNumber() throws Exception {
        // Compared as strings, "1.10" sorts before "1.9" ('1' < '9' at the third character). The
        // offer appears only if the version parts are compared as numbers, where 10 > 9.
        OBDCarDoctorApp.versionName = "1.9";
        host.backend.data.getJSONObject("update").put("latest_version", "1.10");
        assertEquals("名称：汽车医生 1.10", ((android.widget.TextView) offer().findViewById(R.id.versionTv)).getText().toString());
    }

    @Test
    public void downloadOfAnotherSignatureIsDeleted() throws Exception {
        // Unlike the next test, no signatures or archive info are set up here, so the downloaded
        // file fails the signature match and must be deleted.
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(() -> "下载软件更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apk.exists());
    }

    @Test
    public void downloadWithThisAppsSignatureIsInstalled() throws Exception {
        String pkg = host.app.getPackageName();
        PackageInfo own = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        // The installed app and the archive at the apk path get the same signature, so the
        // comparison matches and the install intent is started.
        own.signatures = new Signature[] {new Signature("0a1b2c3d")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[] {new Signature("0a1b2c3d")};
        shadowOf(host.app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        host.await(() -> (install[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getPath(), install[0].getData().getPath());
        // The backend writes exactly apk_size bytes, so this length shows the whole body was
        // saved.
        assertEquals(40960, apk.length());
    }
}
