/*
 * Robolectric tests of the settings, push-message, image-viewing and network code. Each test opens
 * a screen with its extras through ListScreensTest.open, then drives its views or dialogs. It
 * checks what they show, what they store and what they start. The helpers waitFor, hold, network,
 * nextStarted and SERVER are not defined here and are inherited from AppTest. The settings test
 * depends on the "pref" shared preferences outlasting one activity and being read by the next.
 */
package kr.co.dralevia.jj;

import static kr.co.dralevia.jj.ListScreensTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OtherScreensTest extends AppTest {
    @Test
    public void settingsPersistAndAreReadOnTheNextStart() throws Exception {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        SettingView settings = open(SettingView.class, "strTab", "1");
        CheckBox push = settings.findViewById(R.id.setting_push), lte = settings.findViewById(R.id.setting_lte);
        // Push starts checked before any click, so its default is on.
        assertTrue(push.isChecked());
        push.performClick();
        lte.performClick();
        lte.performClick();
        // After one click, the push checkbox's label switches to the push_no string.
        assertEquals(settings.getString(R.string.push_no), push.getText());
        assertFalse(app.getIsPush());
        assertTrue(app.getIsLte());
        // Both flags are stored as the strings "true" and "false" under the keys isPush and isLte,
        // not as booleans. A missing key would read as "" and fail both asserts.
        assertEquals("false", app.getSharedPreferences("pref", 0).getString("isPush", ""));
        assertEquals("true", app.getSharedPreferences("pref", 0).getString("isLte", ""));

        // A fresh SettingView must read the saved "false" back into the checkbox, not the default.
        SettingView again = open(SettingView.class, "strTab", "1");
        assertFalse(((CheckBox) again.findViewById(R.id.setting_push)).isChecked());
        // The flag is set to true in memory only. Starting MainActivity then has to bring it back
        // to the stored false, while isLte stays true.
        app.setIsPush(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(app.getIsPush());
        assertTrue(app.getIsLte());
    }

    @Test
    public void pushMessageShowsItsTextAndRunOpensTheApp() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under GcmMessage.NOTIFICATION_ID first, so the last assert can
        // check that the screen clears it.
        notifications.notify(GcmMessage.NOTIFICATION_ID, new Notification());
        GcmMessage close = open(GcmMessage.class, "title", "공지", "msg", "새 강의가 올라왔습니다");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("공지", shadowOf(dialog).getTitle().toString());
        assertEquals("새 강의가 올라왔습니다", shadowOf(dialog).getMessage().toString());
        // The positive button only finishes the screen and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(close::isFinishing);
        assertNull(shadowOf(close).getNextStartedActivity());

        GcmMessage run = open(GcmMessage.class, "title", "공지", "msg", "새 강의가 올라왔습니다");
        // The negative button starts MainActivity and finishes this screen as well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(run).getComponent().getClassName());
        assertTrue(run.isFinishing());
        // By the time the second screen has run, the notification posted at the start must be
        // gone.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void viewingShowsTheRemoteImageAndABrokenLinkCanBeLeft() throws Exception {
        Viewing viewing = open(Viewing.class, "strLink", SERVER + "/img/photo1.png");
        ViewFlipper flipper = viewing.findViewById(R.id.flipper);
        // The image loads in the background, so the test waits until the flipper holds exactly one
        // child.
        waitFor(() -> flipper.getChildCount() == 1);
        assertNotNull(((ImageView) flipper.getChildAt(0)).getDrawable());

        // a slow image: back closes the loading dialog
        hold("/img/photo2.png");
        open(Viewing.class, "strLink", SERVER + "/img/photo2.png");
        // While the held request has not answered, the loading dialog is still showing, and back
        // on the dialog is what dismisses it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        loading.onBackPressed();
        assertFalse(loading.isShowing());
        // a link that never loads closes its dialog at once, and back closes the screen
        Viewing broken = open(Viewing.class, "strLink", "no link");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        broken.onBackPressed();
        assertTrue(broken.isFinishing());
    }

    @Test
    public void connectionStatusAndTheReceiverFollowTheNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // network(type) sets the active connection, and null means none. The status strings map
        // mobile to "lte", none to "not" and wifi to "wifi".
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("lte", NetworkUtil.getConnectivityStatusString(context));
        network(null);
        assertEquals("not", NetworkUtil.getConnectivityStatusString(context));
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi", NetworkUtil.getConnectivityStatusString(context));
        // with a connection the receiver leaves the app running (without one it ends the process)
        new NetworkChangeReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver must be declared exactly once in this package for CONNECTIVITY_ACTION.
        assertEquals(1, context.getPackageManager().queryBroadcastReceivers(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(context.getPackageName()), 0).size());
    }
}
