/*
 * Exercises the homework screen through Robolectric against the server prepared by School.use().
 * Teacher id 1 and academic year 2083 are stored in the loginDetails preferences before the
 * activity is built. The tests search by date, add through the popup form, and edit and delete an
 * entry stored directly on the server. search waits until the list reaches the expected row count.
 * form waits for the popup's class and subject spinners to load before anything is selected.
 */
package com.example.adminschool.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.adminschool.R;
import com.example.adminschool.School;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeworkActivityTest {
    private HomeworkActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        School.use();
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("loginDetails", 0);
        // The screen reads the teacher id and academic year from these preferences, so they must
        // be stored before buildActivity.
        pref.edit().putString("userId", "1").putString("userName", "Ram Sharma").putString("gAcadYear", "2083").commit();
        activity = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
        list = activity.findViewById(R.id.lvHomework);
    }

    private void search(String date, int rows) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edtDate)).setText(date);
        activity.findViewById(R.id.btnSearch).performClick();
        // Zero rows shows as no adapter rather than an empty one, so the wait condition differs
        // for that case.
        School.waitFor(() -> rows == 0 ? list.getAdapter() == null : list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    /** Stores one homework of the teacher on the server and searches its date. */
    private void listOne(String date, String classId, String subjectId, String question) throws Exception {
        // The teacher id and year match the preferences above, so the screen's search finds this
        // entry; the create call takes the JSON object as text under homeworks.
        JSONObject homework = new JSONObject().put("acad_year", "2083").put("teacher_id", "1").put("date_bs", date)
                .put("class_id", classId).put("subject_id", subjectId).put("question", question);
        School.post("api/homework/create.php", "homeworks", homework.toString());
        // Each test uses its own date, so exactly one row is expected.
        search(date, 1);
    }

    private ModelHomework row(int position) {
        return (ModelHomework) list.getAdapter().getItem(position);
    }

    /** The open form, once its class and subject lists have arrived. */
    private View form() throws InterruptedException {
        View form = School.latestPopup().getContentView();
        // Each spinner must hold two entries, with position 1 being Two and Mathematics as the add
        // test shows; selecting earlier would find nothing to select.
        School.waitFor(() -> ((Spinner) form.findViewById(R.id.spnrClass)).getCount() == 2
                && ((Spinner) form.findViewById(R.id.spnrSubject)).getCount() == 2);
        return form;
    }

    @Test
    public void searchListsTheTeachersHomeworkOfTheDate() throws Exception {
        // The server already holds two homeworks of teacher 1 on this date, the first being
        // English for class One, and none on the next day.
        search("2083/01/10", 2);
        assertEquals("English", row(0).getSubject_name());
        assertEquals("One", row(0).getClass_name());
        search("2083/01/11", 0);
    }

    @Test
    public void addedHomeworkShowsInTheList() throws Exception {
        search("2083/04/04", 0);
        activity.findViewById(R.id.addHomework).performClick();
        View form = form();
        ((Spinner) form.findViewById(R.id.spnrClass)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnrSubject)).setSelection(1);
        ((EditText) form.findViewById(R.id.edtQuestion)).setText("Draw a map");
        form.findViewById(R.id.btnSave).performClick();
        search("2083/04/04", 1);
        // The form closes on save, and the new row is confirmed by searching the same date again.
        assertFalse(School.latestPopup().isShowing());
        assertEquals("Draw a map", row(0).getQuestion());
        assertEquals("Two", row(0).getClass_name());
        assertEquals("Mathematics", row(0).getSubject_name());
    }

    @Test
    public void editOpensTheFormFilledAndSaveChangesTheQuestion() throws Exception {
        listOne("2083/05/05", "2", "2", "Learn the table of 7");
        activity.onContextItemSelected(School.menuItem(R.id.edit, 0));
        View form = form();
        assertEquals("Learn the table of 7", ((EditText) form.findViewById(R.id.edtQuestion)).getText().toString());
        // Class id 2 and subject id 2 appear as Two and Mathematics, so the edit form selects its
        // spinner entries from the stored ids.
        assertEquals("Two", ((Spinner) form.findViewById(R.id.spnrClass)).getSelectedItem());
        assertEquals("Mathematics", ((Spinner) form.findViewById(R.id.spnrSubject)).getSelectedItem());
        ((EditText) form.findViewById(R.id.edtQuestion)).setText("Learn the table of 8");
        form.findViewById(R.id.btnSave).performClick();
        // Saving an edit reloads the list in place: still one row, with the new question and the
        // same subject.
        School.waitFor(() -> "Learn the table of 8".equals(row(0).getQuestion()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mathematics", row(0).getSubject_name());
    }

    @Test
    public void deleteRemovesTheRow() throws Exception {
        listOne("2083/06/06", "1", "1", "Read a story");
        activity.onContextItemSelected(School.menuItem(R.id.delete, 0));
        // Deleting the only row leaves the list without an adapter.
        School.waitFor(() -> list.getAdapter() == null);
    }
}
