/*
 * Shows a popup form for one homework entry over the given view. showPopupWindow inflates the
 * form, fills it from the shared Site slots and asks the server for the class and subject lists.
 * Each loadSpinner reply fills a spinner and an id list in the same order, so a selected position
 * later picks the matching id. Save reads those ids and the text fields into one JSON object and
 * posts it. Only a reply whose success is true dismisses the popup and clicks the host screen's
 * search button.
 */
package com.example.adminschool.homework;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form that adds a homework (Site.id empty) or edits one, filled from the Site slots that
 * HomeworkActivity sets. On a successful save it closes and reloads the list through btnSearch.
 */
public class HomeworkSetupFormWindow {

    /**
     * These are set when the class loads, so they use whatever Server.project_server[0] holds at
     * that moment; later changes to it do not reach these routes.
     */
    private static final String apiClassList = Server.project_server[0] + "api/Class/list.php";
    private static final String apiSubjectList = Server.project_server[0] + "api/Subject/list.php";
    private static final String apiHomeworkCreate = Server.project_server[0] + "api/homework/create.php";
    private static final String apiHomeworkUpdate = Server.project_server[0] + "api/homework/update.php";

    TextView txtAcadYear, txtDateBs;
    Spinner spnrClass, spnrSubject;
    EditText edtChapter, edtSubTopic, edtQuestion, edtDescription;
    Button btnSave, btnCancel, btnSearch;
    ImageView windowClose;
    View popupView;
    /**
     * Entry i is the id of the spinner name at position i.
     */
    ArrayList<String> classIds = new ArrayList<>();
    ArrayList<String> subjectIds = new ArrayList<>();

    public void showPopupWindow(final View view) {
        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.activity_homework_setup_form_window, null);

        txtAcadYear = (TextView) popupView.findViewById(R.id.txtAcadYear);
        txtDateBs = (TextView) popupView.findViewById(R.id.txtDateBs);
        spnrClass = (Spinner) popupView.findViewById(R.id.spnrClass);
        spnrSubject = (Spinner) popupView.findViewById(R.id.spnrSubject);
        edtChapter = (EditText) popupView.findViewById(R.id.edtChapter);
        edtSubTopic = (EditText) popupView.findViewById(R.id.edtSubTopic);
        edtQuestion = (EditText) popupView.findViewById(R.id.edtQuestion);
        edtDescription = (EditText) popupView.findViewById(R.id.edtDescription);
        windowClose = (ImageView) popupView.findViewById(R.id.window_close);
        btnSave = (Button) popupView.findViewById(R.id.btnSave);
        btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
        // Looked up from the anchor view's root rather than popupView, since the button belongs to
        // the screen under the popup.
        btnSearch = (Button) view.getRootView().findViewById(R.id.btnSearch);

        txtAcadYear.setText(Site.acadYear[0]);
        txtDateBs.setText(Site.date_bs[0]);
        edtChapter.setText(Site.chapter[0]);
        edtSubTopic.setText(Site.sub_topic[0]);
        edtQuestion.setText(Site.question[0]);
        edtDescription.setText(Site.description[0]);
        // Both list requests run at once and can answer in either order, since each fills only its
        // own spinner and id list.
        loadSpinner(spnrClass, apiClassList, "class", "class_name", classIds, Site.class_name[0]);
        loadSpinner(spnrSubject, apiSubjectList, "subjects", "subject_name", subjectIds, Site.subject[0]);

        // The last argument makes the popup focusable, so its EditTexts can take keyboard input.
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);

        View.OnClickListener closeListener = v -> popupWindow.dismiss();
        windowClose.setOnClickListener(closeListener);
        btnCancel.setOnClickListener(closeListener);

        btnSave.setOnClickListener(v -> {
            try {
                JSONObject homeworks = new JSONObject();
                homeworks.put("id", Site.id[0]);
                homeworks.put("acad_year", Site.acadYear[0]);
                homeworks.put("date_bs", Site.date_bs[0]);
                homeworks.put("teacher_id", Site.teacher_id[0]);
                // This depends on the class list having arrived, because the spinner position is
                // the index into classIds.
                homeworks.put("class_id", classIds.get(spnrClass.getSelectedItemPosition()));
                homeworks.put("subject_id", subjectIds.get(spnrSubject.getSelectedItemPosition()));
                homeworks.put("chapter_name", edtChapter.getText().toString());
                homeworks.put("sub_title_name", edtSubTopic.getText().toString());
                homeworks.put("question", edtQuestion.getText().toString());
                homeworks.put("description", edtDescription.getText().toString());
                homeworks.put("status", Site.status[0]);
                // isEmpty needs Site.id[0] to be non-null, or the click throws.
                save(popupWindow, Site.id[0].isEmpty() ? apiHomeworkCreate : apiHomeworkUpdate, homeworks.toString());
            } catch (JSONException e) {
                // A JSON failure only prints the stack trace and leaves the form open, with
                // nothing sent.
                e.printStackTrace();
            }
        });
    }

    // Fills a spinner with the names of a list route, keeping their ids beside it, and selects
    // the given name.
    private void loadSpinner(Spinner spinner, String api, String key, String nameKey, ArrayList<String> ids, String selected) {
        StringRequest request = new StringRequest(Request.Method.POST, api, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // A reply whose success is false leaves the spinner empty and shows no message.
                if (object.getBoolean("success")) {
                    JSONArray jsonArray = object.getJSONArray(key);
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        names.add(jsonArray.getJSONObject(i).getString(nameKey));
                        // Names and ids are added in the same loop step, which keeps both lists
                        // the same length and order.
                        ids.add(jsonArray.getJSONObject(i).getString("id"));
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(popupView.getContext(), android.R.layout.simple_spinner_item, names);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(dataAdapter);
                    // indexOf gives -1 when the stored name is missing, and max turns that into
                    // the first item; for names [A, B] and selected C, position 0 is chosen.
                    spinner.setSelection(Math.max(0, names.indexOf(selected)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(popupView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show());
        MySingleton.getInstance(popupView.getContext()).addToRequestQueue(request);
    }

    private void save(PopupWindow popupWindow, String api, String homeworks) {
        StringRequest request = new StringRequest(Request.Method.POST, api, response -> {
            try {
                // A reply whose success is false keeps the popup open with no message; a reply
                // that is not JSON is printed and also keeps it open.
                if (new JSONObject(response).getBoolean("success")) {
                    popupWindow.dismiss();
                    // callOnClick runs the button's listener directly, without touch feedback or a
                    // click sound.
                    btnSearch.callOnClick();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(popupView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The JSON goes as one form field named homeworks, not as a JSON request body.
                params.put("homeworks", homeworks);
                return params;
            }
        };
        MySingleton.getInstance(popupView.getContext()).addToRequestQueue(request);
    }
}
