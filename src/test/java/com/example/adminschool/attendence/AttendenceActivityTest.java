/*
 * Drives the attendance registers screen through Robolectric against the server prepared by
 * School.use(). Each test picks a class and section and adds a register for the displayed date
 * through the popup form. It then checks listing, searching, editing ticks, the detail screen,
 * deleting, and closing the form. open must run before addRegister, since it builds the activity
 * and sets list. present reads a student's tick straight from the server, so a tick click is
 * confirmed by what was saved rather than by the screen.
 */
package com.example.adminschool.attendence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.adminschool.R;
import com.example.adminschool.School;
import com.example.adminschool.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttendenceActivityTest {
    /**
     * Replaced by every call to open, so the helpers always act on the newest screen.
     */
    private AttendenceActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        School.use();
        RuntimeEnvironment.getApplication().getSharedPreferences("loginDetails", 0).edit().putString("userName", "Ram Sharma").commit();
    }

    /** Opens the registers' screen and chooses a class (1 One, 2 Two) and a section. */
    private void open(int classPosition, String section) throws InterruptedException {
        activity = Robolectric.buildActivity(AttendenceActivity.class).setup().get();
        list = activity.findViewById(R.id.lvAttendence);
        Spinner classes = activity.findViewById(R.id.spnrClass);
        // Waits for three entries, with classes One and Two at positions 1 and 2; selecting before
        // they load would pick nothing.
        School.waitFor(() -> classes.getCount() == 3);
        classes.setSelection(classPosition);
        TextView classId = activity.findViewById(R.id.txtClassId);
        // The chosen class id shows in txtClassId, and waiting for it to equal the position
        // confirms the selection took effect before the section is typed; for example, position 2
        // must show "2".
        School.waitFor(() -> classId.getText().toString().equals(String.valueOf(classPosition)));
        ((EditText) activity.findViewById(R.id.txtSection)).setText(section);
    }

    private String today() {
        return ((TextView) activity.findViewById(R.id.txtDateBs)).getText().toString();
    }

    /** + and Save: the form inserts the register and reloads the list. */
    private void addRegister() throws InterruptedException {
        activity.findViewById(R.id.addAttendence).performClick();
        PopupWindow form = School.latestPopup();
        form.getContentView().findViewById(R.id.btnSave).performClick();
        // Each test uses its own section, so a count of exactly one means the save reached the
        // server and the list was reloaded.
        School.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertFalse(form.isShowing());
    }

    private ModelAttendence row(int position) {
        return (ModelAttendence) list.getAdapter().getItem(position);
    }

    /** The server's tick of a student of the register of that class, section and today. */
    private boolean present(String classId, String section, int student) {
        // Any failure, including a missing array index, becomes an AssertionError, so the method
        // declares no checked exception and can sit inside waitFor conditions.
        try {
            return School.post("api/attenddtl/list.php", "class_id", classId, "section", section, "date_bs", today())
                    .getJSONArray("attenddtls").getJSONObject(student).getBoolean("selected");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addedRegisterIsListed() throws Exception {
        open(1, "N");
        assertTrue(today().matches("20\\d\\d/\\d\\d/\\d\\d"));
        activity.findViewById(R.id.addAttendence).performClick();
        View form = School.latestPopup().getContentView();
        // The form labels the class as the class name, a dash, then the typed section.
        assertEquals("One - N", ((TextView) form.findViewById(R.id.txtClass)).getText().toString());
        assertEquals(today(), ((TextView) form.findViewById(R.id.txtDateBs)).getText().toString());
        addRegister();
        assertEquals("One", row(0).getClass_name());
        assertEquals(today(), row(0).getDate_bs());
    }

    @Test
    public void aRegisterIsSavedAndListedOnTheDateTypedWhateverItsSectionHolds() throws Exception {
        // Spaces, a period and an apostrophe in the section must come back unchanged, and the
        // typed date replaces today's.
        open(1, "St. Mary's");
        ((EditText) activity.findViewById(R.id.txtAttendenceDateBs)).setText("2083/02/05");
        addRegister();
        assertEquals("2083/02/05", row(0).getDate_bs());
        assertEquals("St. Mary's", row(0).getSection());
    }

    @Test
    public void addRefusesADateNotOfTheCalendarAndOpensWithoutTheClasses() throws Exception {
        // An unreachable base URL makes the class list request fail, so the screen shows the
        // failure toast and has no classes loaded.
        Server.project_server[0] = "http://127.0.0.1:1/schoolplus/"; // the class list fails
        activity = Robolectric.buildActivity(AttendenceActivity.class).setup().get();
        School.waitFor(() -> "Fail to get response..".equals(ShadowToast.getTextOfLatestToast()));
        EditText date = activity.findViewById(R.id.txtAttendenceDateBs);
        // A single-digit month and day fail the format check first; 2083/13/01 passes the format
        // but has month 13, so it fails the calendar check instead, and neither opens the form.
        date.setText("2083/1/5");
        activity.findViewById(R.id.addAttendence).performClick();
        assertEquals("Please enter the date as yyyy/MM/dd", date.getError().toString());
        date.setText("2083/13/01");
        activity.findViewById(R.id.addAttendence).performClick();
        assertEquals("No such date", date.getError().toString());
        assertNull(School.latestPopup());
        date.setText("2083/01/05");
        activity.findViewById(R.id.addAttendence).performClick();
        // A valid date still opens the form without classes, leaving its class label empty.
        assertEquals("", ((TextView) School.latestPopup().getContentView().findViewById(R.id.txtClass)).getText().toString());
    }

    @Test
    public void searchListsTheRegistersOfTheClassSectionAndDay() throws Exception {
        open(2, "S");
        activity.findViewById(R.id.btnSearch).performClick();
        // A search with no registers leaves the list with no adapter at all, not an empty one.
        School.waitFor(() -> list.getAdapter() == null);
        addRegister();
        // open builds a new activity, so this search starts from a fresh screen and must find the
        // saved register through the server.
        open(2, "S");
        activity.findViewById(R.id.btnSearch).performClick();
        School.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("2", row(0).getClass_id());
        assertEquals("S", row(0).getSection());
    }

    @Test
    public void editListsTheStudentsAndUntickingMarksAbsent() throws Exception {
        open(1, "A");
        addRegister();
        // Position 0 is the only register, the one just added.
        activity.onContextItemSelected(School.menuItem(R.id.edit, 0));
        ListView students = School.latestPopup().getContentView().findViewById(R.id.lvattndtl);
        School.waitFor(() -> students.getAdapter() != null && students.getAdapter().getCount() == 3);
        CheckBox tick = students.getAdapter().getView(0, null, students).findViewById(R.id.status);
        // A new register starts with every student ticked present.
        assertTrue(tick.isChecked());
        tick.performClick();
        // Unticking saves at once: the server shows student 0 absent while student 1 stays
        // present, so only the clicked row changed.
        School.waitFor(() -> !present("1", "A", 0));
        assertTrue(present("1", "A", 1));
        // A row view built again reflects the saved state and shows the box unticked.
        tick = students.getAdapter().getView(0, null, students).findViewById(R.id.status);
        assertFalse(tick.isChecked());
        tick.performClick();
        School.waitFor(() -> present("1", "A", 0));
    }

    @Test
    public void detailListsTheStudentsTickedAndUntickingMarksAbsent() throws Exception {
        open(2, "B");
        addRegister();
        activity.onContextItemSelected(School.menuItem(R.id.attndencedtl, 0));
        // The detail item starts another screen, and its intent is taken here to build that
        // screen.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        AttendencedetailActivity screen = Robolectric.buildActivity(AttendencedetailActivity.class, detail).setup().get();
        assertEquals("Two - B", ((TextView) screen.findViewById(R.id.txtClass)).getText().toString());
        ListView students = screen.findViewById(R.id.lvattndtl);
        School.waitFor(() -> students.getAdapter() != null && students.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // All three students start present on the detail screen as well.
            assertTrue(((ModelAttend) students.getAdapter().getItem(i)).getStatus());
        }
        students.getAdapter().getView(1, null, students).findViewById(R.id.status).performClick();
        // Unticking student 1 on the detail screen changes the same server record that the edit
        // popup uses.
        School.waitFor(() -> !present("2", "B", 1));
    }

    @Test
    public void deleteRemovesTheRegister() throws Exception {
        open(2, "D");
        addRegister();
        activity.onContextItemSelected(School.menuItem(R.id.delete, 0));
        // Deleting the only register empties the list, which drops the adapter.
        School.waitFor(() -> list.getAdapter() == null);
    }

    @Test
    public void theFormClosesWithCancelAndWithItsX() throws Exception {
        open(1, "C");
        // Each pass opens a new form, so both Cancel and the X are tried on a popup that is
        // showing.
        for (int button : new int[] {R.id.btnCancel, R.id.window_close}) {
            activity.findViewById(R.id.addAttendence).performClick();
            PopupWindow form = School.latestPopup();
            assertTrue(form.isShowing());
            form.getContentView().findViewById(button).performClick();
            assertFalse(form.isShowing());
        }
    }
}
