package com.example.adminschool.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.example.adminschool.R;
import com.example.adminschool.School;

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
        pref.edit().putString("userId", "1").putString("userName", "Ram Sharma").putString("gAcadYear", "2083").commit();
        activity = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
        list = activity.findViewById(R.id.lvHomework);
    }

    private void search(String date, int rows) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edtDate)).setText(date);
        activity.findViewById(R.id.btnSearch).performClick();
        School.waitFor(() -> rows == 0 ? list.getAdapter() == null : list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    private ModelHomework row(int position) {
        return (ModelHomework) list.getAdapter().getItem(position);
    }

    /** The open form, once its class and subject lists have arrived. */
    private View form() throws InterruptedException {
        View form = School.latestPopup().getContentView();
        School.waitFor(() -> ((Spinner) form.findViewById(R.id.spnrClass)).getCount() == 2
                && ((Spinner) form.findViewById(R.id.spnrSubject)).getCount() == 2);
        return form;
    }

    @Test
    public void searchListsTheTeachersHomeworkOfTheDate() throws Exception {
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
        assertFalse(School.latestPopup().isShowing());
        assertEquals("Draw a map", row(0).getQuestion());
        assertEquals("Two", row(0).getClass_name());
        assertEquals("Mathematics", row(0).getSubject_name());
    }

    @Test
    public void editOpensTheFormFilledAndSaveChangesTheQuestion() throws Exception {
        School.post("api/homework/create.php", "homeworks",
                "{\"acad_year\":\"2083\",\"date_bs\":\"2083/05/05\",\"teacher_id\":\"1\",\"class_id\":\"2\",\"subject_id\":\"2\",\"question\":\"Learn the table of 7\"}");
        search("2083/05/05", 1);
        activity.onContextItemSelected(School.menuItem(R.id.edit, 0));
        View form = form();
        assertEquals("Learn the table of 7", ((EditText) form.findViewById(R.id.edtQuestion)).getText().toString());
        assertEquals("Two", ((Spinner) form.findViewById(R.id.spnrClass)).getSelectedItem());
        assertEquals("Mathematics", ((Spinner) form.findViewById(R.id.spnrSubject)).getSelectedItem());
        ((EditText) form.findViewById(R.id.edtQuestion)).setText("Learn the table of 8");
        form.findViewById(R.id.btnSave).performClick();
        School.waitFor(() -> "Learn the table of 8".equals(row(0).getQuestion()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mathematics", row(0).getSubject_name());
    }

    @Test
    public void deleteRemovesTheRow() throws Exception {
        School.post("api/homework/create.php", "homeworks",
                "{\"acad_year\":\"2083\",\"date_bs\":\"2083/06/06\",\"teacher_id\":\"1\",\"class_id\":\"1\",\"subject_id\":\"1\",\"question\":\"Read a story\"}");
        search("2083/06/06", 1);
        activity.onContextItemSelected(School.menuItem(R.id.delete, 0));
        School.waitFor(() -> list.getAdapter() == null);
    }
}
