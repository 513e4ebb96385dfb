/*
 * Checks the main menu screen under Robolectric. A user name is stored in the loginDetails
 * preferences, the activity is built, and the test checks the user, title and date labels. It also
 * checks that the six-tile grid starts the homework screen from tile 3 and the attendance screen
 * from tile 4, while tile 0 starts nothing.
 */
package com.example.adminschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.example.adminschool.attendence.AttendenceActivity;
import com.example.adminschool.homework.HomeworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    @Test
    public void menuShowsTheUserTodayAndSixTilesThatOpenTheirScreens() {
        School.use();
        // The screen reads the user name from this preferences file, so it must be written before
        // the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginDetails", 0).edit().putString("userName", "Ram Sharma").commit();
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        assertEquals("User: Ram Sharma", ((TextView) activity.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("Main Menu", ((TextView) activity.findViewById(R.id.txtPageTitle)).getText().toString());
        // Accepts any 20xx year, a month from 01 to 12 and a day whose first digit is 0 to 3, all
        // separated by slashes.
        assertTrue(((TextView) activity.findViewById(R.id.txtDateBs)).getText().toString().matches("Date: 20\\d\\d/(0[1-9]|1[0-2])/[0-3]\\d"));

        GridView grid = activity.findViewById(R.id.servicegrid);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("Homework", grid.getAdapter().getItem(3));
        grid.performItemClick(null, 3, 3);
        // Robolectric's getNextStartedActivity removes the intent it returns, so each check sees
        // only the click just made, and the final null means tile 0 started no screen.
        assertEquals(HomeworkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 4, 4);
        assertEquals(AttendenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
