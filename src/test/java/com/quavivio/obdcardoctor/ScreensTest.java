/*
 * Robolectric tests of the remaining screens: the maintenance reminder and more tabs, the account
 * screen, login validation, about, the health summary and the fault reasons list. Tab screens are
 * reached by launching MainTabActivity and switching its FragmentTabHost to a tag. Other
 * activities are launched directly through the host, with the account signed in beforehand through
 * signIn. Several tests clear the started-activity queue before a click, so the next started
 * activity is the one that click opened.
 */
package com.quavivio.obdcardoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavivio.obdcardoctor.activity.AboutActivity;
import com.quavivio.obdcardoctor.activity.CarHealthActivity;
import com.quavivio.obdcardoctor.activity.FaultReasonActivity;
import com.quavivio.obdcardoctor.activity.LoginActivity;
import com.quavivio.obdcardoctor.activity.MainTabActivity;
import com.quavivio.obdcardoctor.activity.MyAccountActivity;
import com.quavivio.obdcardoctor.bean.User;
import com.quavivio.obdcardoctor.util.UiCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 13: maintenance reminder, more, account, log in, about, health summary, fault reasons. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppHarness {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * tag is one of the tab tags MainTabActivity registers: car, alarm or more.
     */
    private Fragment openTab(String tag) throws Exception {
        MainTabActivity main = host.launch(new Intent(host.app, MainTabActivity.class));
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // idle lets the tab switch's fragment transaction run; without it, the lookup by tag could
        // find nothing.
        host.idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Fragment openReminder() throws Exception {
        final Fragment remind = openTab("alarm");
        // The reminder fills lastCare once its data arrives, so a non-empty text marks the screen
        // as loaded.
        host.await(() -> text(remind.getView(), R.id.lastCare).length() > 0);
        return remind;
    }

    @Test
    public void reminderShowsTheLastMaintenanceAndTheRule() throws Exception {
        User user = signIn(Constant.DEMO_ID, Constant.DEMO_PWD);
        // The record is added to the backend before the tab opens: 23650 km at the current time.
        host.service.addmaintainRecord(0, user.userid, 23650, System.currentTimeMillis());
        View v = openReminder().getView();
        // Only the end is checked, since the date before the mileage depends on when the test
        // runs.
        assertTrue(text(v, R.id.lastCare).endsWith(" 23650公里"));
        assertEquals("23650公里", text(v, R.id.totalCareMile));
        // With no custom parameters the rule reads 180 days or 5000 km, and a fresh record leaves
        // the full 5000 km and 180 days to go.
        assertEquals("180天或5000公里", text(v, R.id.careRule));
        assertEquals("不需要保养", text(v, R.id.text1));
        assertEquals("距下次保养还有5000公里或180天", text(v, R.id.text2));
    }

    @Test
    public void reminderMarksMaintenanceDue() throws Exception {
        User user = signIn(Constant.DEMO_ID, Constant.DEMO_PWD);
        // The parameters are 3000 km and 3650 days; the rule text puts the days first, as the next
        // assert shows.
        host.service.setRemindParm(0, user.userid, 3000, 3650);
        View v = openReminder().getView();
        assertEquals("3650天或3000公里", text(v, R.id.careRule));
        assertEquals("已到保养周期，请尽快保养", text(v, R.id.text2));
        // The due state is marked by the carehint drawable as text1's background.
        assertEquals(R.drawable.carehint, shadowOf(v.findViewById(R.id.text1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void moreShowsTheVersionAndOpensAccountAndAbout() throws Exception {
        signIn(SECOND_ID, SECOND_PWD);
        View v = openTab("more").getView();
        assertEquals("1.0", text(v, R.id.version));
        // Clearing the queue makes host.next return the activity started by the following click.
        shadowOf(host.app).clearNextStartedActivities();
        v.findViewById(R.id.myAccount).performClick();
        assertTrue(host.next() instanceof MyAccountActivity);
        v.findViewById(R.id.about).performClick();
        assertTrue(host.next() instanceof AboutActivity);
    }

    @Test
    public void accountShowsTheDeviceAndLogOutForgetsIt() throws Exception {
        User user = signIn(SECOND_ID, SECOND_PWD);
        // The user is saved first, so the logout's removal of the saved file can be observed.
        UiCommon.INSTANCE.saveDataObjectToDisk(Constant.USER_DATA_OBJECT, user);
        Activity account = host.launch(new Intent(host.app, MyAccountActivity.class));
        assertEquals(SECOND_ID, text(account.getWindow().getDecorView(), R.id.usernameTv));
        assertEquals(SECOND_PWD, text(account.getWindow().getDecorView(), R.id.passwordTv));
        account.findViewById(R.id.logoutBtn).performClick();
        // readDataObjectFromDisk returns null once the file is gone, which proves that logout
        // removed it.
        assertNull(UiCommon.INSTANCE.readDataObjectFromDisk(Constant.USER_DATA_OBJECT));
        assertTrue(host.next() instanceof LoginActivity);
    }

    private LoginActivity login(String username, String password) throws Exception {
        LoginActivity login = host.launch(new Intent(host.app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.usernameEt)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    @Test
    public void loginSavesTheUserAndReturnsOk() throws Exception {
        final LoginActivity login = login(SECOND_ID, SECOND_PWD);
        host.await(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User saved = (User) UiCommon.INSTANCE.readDataObjectFromDisk(Constant.USER_DATA_OBJECT);
        assertEquals(SECOND_ID, saved.userid);
        // The saved copy drops the password, while the in-memory signed-in user keeps it.
        assertNull(saved.password);
        assertEquals(SECOND_PWD, OBDCarDoctorApp.loginUser.password);
    }

    @Test
    public void loginRefusesMissingInputAndAWrongPassword() throws Exception {
        // An empty device number is refused first, and a password of one space counts as missing
        // too.
        login("", SECOND_PWD);
        assertEquals("请输入设备号", ShadowToast.getTextOfLatestToast());
        login(SECOND_ID, " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password shows a dialog titled 登录失败, keeps the screen open and saves nothing.
        final LoginActivity login = login(SECOND_ID, "wrong");
        host.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "登录失败".equals(shadowOf(dialog).getTitle().toString());
        });
        assertTrue(!login.isFinishing());
        assertNull(UiCommon.INSTANCE.readDataObjectFromDisk(Constant.USER_DATA_OBJECT));
        shadowOf(host.app).clearNextStartedActivities();
        // The no-account button leads to the about screen.
        login.findViewById(R.id.noAccountBtn).performClick();
        assertTrue(host.next() instanceof AboutActivity);
    }

    @Test
    public void aboutShowsTheProductAndGoesBack() throws Exception {
        Activity about = host.launch(new Intent(host.app, AboutActivity.class));
        assertEquals("关于", text(about.getWindow().getDecorView(), R.id.titleTv));
        ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
        // The second child of the content root shows the product_info string.
        assertEquals(about.getString(R.string.product_info), ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getText().toString());
        about.findViewById(R.id.left_button).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void healthSummaryCountsFaultsAndOpensATypeWithFaults() throws Exception {
        signIn(Constant.DEMO_ID, Constant.DEMO_PWD);
        // The summary fills in later, so the wait ends when the health text is set.
        final Activity health = host.launch(new Intent(host.app, CarHealthActivity.class));
        final View root = health.getWindow().getDecorView();
        host.await(() -> text(root, R.id.carHealthTv).length() > 0);
        assertEquals("您的爱车处于不健康状态！", text(root, R.id.carHealthTv));
        // The totals are 4 and 2, and the list has 4 rows, each holding a left and a right fault
        // type.
        assertEquals("4", text(root, R.id.totalTv));
        assertEquals("2", text(root, R.id.faultTv));
        ViewGroup rows = (ViewGroup) health.findViewById(R.id.contentlay);
        assertEquals(4, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("燃油和空气", text(first, R.id.leftFaultTypeTv));
        assertEquals("点火系统", text(first, R.id.rightFaultTypeTv));
        assertEquals("2", text(first, R.id.rightFaultCountTv));

        shadowOf(host.app).clearNextStartedActivities();
        first.findViewById(R.id.leftFaultBtn).performClick();
        // A type with no faults only shows a toast and starts no activity.
        assertEquals("燃油和空气暂无故障信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        first.findViewById(R.id.rightFaultBtn).performClick();
        // The 点火系统 type, with 2 faults, opens FaultReasonActivity with fault type 1.
        Intent reasons = shadowOf(host.app).getNextStartedActivity();
        assertEquals(FaultReasonActivity.class.getName(), reasons.getComponent().getClassName());
        assertEquals("1", reasons.getStringExtra(Constant.FAULT_TYPE));
    }

    @Test
    public void faultReasonsGroupOneTypeByDay() throws Exception {
        signIn(Constant.DEMO_ID, Constant.DEMO_PWD);
        // Type 1 is the same extra that the summary passed for 点火系统.
        Intent intent = new Intent(host.app, FaultReasonActivity.class).putExtra(Constant.FAULT_TYPE, "1");
        final Activity reasons = host.launch(intent);
        final View root = reasons.getWindow().getDecorView();
        host.await(() -> text(root, R.id.totalTv).length() > 0);
        assertEquals("点火系统", text(root, R.id.typeTv));
        assertEquals("2", text(root, R.id.totalTv));
        assertEquals("上次保养时间：2026-09-01", text(root, R.id.dateTv));
        ExpandableListView list = (ExpandableListView) reasons.findViewById(R.id.faultReasonListView);
        // Faults are grouped by day into two groups, and the first group is expanded from the
        // start.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        // With a null convertView the adapter builds a fresh group view whose texts can be read.
        View day = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("2026-12-10", text(day, R.id.groupTitleTv));
        // The day's indicator text is 1, and its first child is the ignition coil fault with its
        // time.
        assertEquals("1", text(day, R.id.groupIndicatorTv));
        View fault = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("点火线圈电路故障", text(fault, R.id.childTitleTv));
        assertEquals("2026-12-10 08:12:30", text(fault, R.id.childContentTv));
    }
}
