/*
 * Drives MainActivity under Robolectric against the server that School runs. Each test builds a
 * fresh activity with all-files access refused, then checks the permission request, a successful
 * login, a missing academic year, empty fields or failed logins. Server answers arrive
 * asynchronously, so tests poll with School.waitFor, which idles the main looper until a condition
 * holds.
 */
package com.example.adminschool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Resets both server URLs each time, undoing any test that repointed them.
        School.use();
        ShadowEnvironment.addExternalDir("sdcard"); // a device has its shared storage
        // Starting with access refused lets the first test see the Permission dialog; the other
        // tests leave it unanswered.
        allFilesAccess(AppOpsManager.MODE_ERRORED); // as a new install has it
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the app op for the app's own uid and package, so the activity sees the chosen
        // all-files-access state.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private void logIn(String user, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(user);
        ((EditText) activity.findViewById(R.id.pwd)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void startAsksForAllFilesAccessAndToastsWhenGranted() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted click work so that the settings screen is requested.
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // Access is allowed before the result is delivered, as when the user grants it in
        // settings.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("We Have Permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginOpensTheMainMenuAndStoresTheUserYearAndSchool() throws Exception {
        // Emptied so that the last assertion proves the login copied multiuser_server into it.
        Server.project_server[0] = "";
        logIn("teacher@school.test", "secret123");
        SharedPreferences pref = activity.getSharedPreferences("loginDetails", 0);
        // Waiting for the activity to finish lets the login's replies arrive before anything is
        // checked.
        School.waitFor(() -> activity.isFinishing());
        assertEquals(ServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ram Sharma", pref.getString("userName", null));
        assertEquals("1", pref.getString("userId", null));
        assertEquals("2083", pref.getString("gAcadYear", null));
        assertEquals("Sunrise Secondary School", pref.getString("orgName", null));
        assertEquals(Server.multiuser_server, Server.project_server[0]);
    }

    @Test
    public void withoutTheAcademicYearTheMainMenuDoesNotOpen() throws Exception {
        // Clears the current academic year on the shared server. The finally block restores 2083,
        // since later tests in the same run use the same server.
        School.post("includes/runQuery.php", "queryString", "update acad_year set is_current = 0");
        try {
            logIn("teacher@school.test", "secret123");
            School.waitFor(() -> "Acad. Year Not Found".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
            // Gives later replies time to arrive, so a late finish would be caught by the
            // assertion below.
            Thread.sleep(200); // what else the server answers has come
            shadowOf(getMainLooper()).idle();
            assertFalse(activity.isFinishing());
        } finally {
            School.post("includes/runQuery.php", "queryString", "update acad_year set is_current = 1 where acad_year = '2083'");
        }
    }

    @Test
    public void emptyUsernameOrPasswordIsRefusedOnItsField() {
        // Empty fields are refused at once, so no waiting is needed.
        logIn("", "secret123");
        assertEquals("Please enter your username", ((EditText) activity.findViewById(R.id.email)).getError().toString());
        logIn("teacher@school.test", "");
        assertEquals("Please enter your password", ((EditText) activity.findViewById(R.id.pwd)).getError().toString());
    }

    @Test
    public void wrongPasswordOrUnreachableServerShowsLoginFailed() throws Exception {
        logIn("teacher@school.test", "wrong");
        School.waitFor(() -> "Loggin Failed!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Forgets the first dialog, so the next wait cannot pass on it.
        ShadowAlertDialog.reset();
        // Port 1 on the loopback address normally refuses connections, so this login fails at the
        // network. setUp restores the URL for the next test.
        Server.multiuser_server = "http://127.0.0.1:1/schoolplus/";
        logIn("teacher@school.test", "secret123");
        // Checks for null first, since after the reset there is no latest dialog until the app
        // shows one.
        School.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Loggin Failed!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(false, activity.isFinishing());
    }
}
