/*
 * Shows an attendance form as a popup over another screen, filling its fields from the shared Site
 * arrays and, when an attendance id is present, loading that record's student rows from the server
 * into a list. Network calls are Volley string requests queued on MySingleton, each posting form
 * fields and reading a JSON reply with a success flag. Saving a new record (empty id) closes the
 * popup and posts an insert statement with named placeholders to the query endpoint, and on
 * success clicks the calling screen's search button so it reloads. showPopupWindow must run first,
 * since the save handler and fireQuery read the views and anchorView it sets.
 */
package com.example.adminschool.attendence;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;
import com.example.adminschool.Site;
import com.example.adminschool.popup_message_dialog.PopupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendenceFormWindow extends AppCompatActivity {

    /**
     * Endpoint URLs are built once when the class loads, from the first server entry, so a later
     * change to Server.project_server[0] is not seen here.
     */
    private static final String apiRunQuery = Server.project_server[0] + "includes/runQuery.php";
    private static final String apiAttendenceList = Server.project_server[0] + "api/attenddtl/list.php";
    private static final String apiAttendenceBlankList = Server.project_server[0] + "api/attenddtl/blanklist.php";

    TextView txtId, txtClassId, txtSection, txtClass, txtClassName, txtDateBs, txtDateAd;
    Button btnSave, btnCancel, btnSearch;
    ListView lvattndtl;
    ImageView windowClose;
    /**
     * popupView is the inflated form, anchorView is the view that opened it and supplies the
     * context for save toasts, and parentView is two levels above the anchor and is where
     * btnSearch is looked up.
     */
    View popupView,anchorView,parentView;
    PopupDialog popupDialog;

    public void showPopupWindow(final View view) {

        //Create a View object yourself through inflater
        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(view.getContext().LAYOUT_INFLATER_SERVICE);

        // Inflated with a null root, so its size comes from the PopupWindow constructor below
        // rather than from a parent layout.
        popupView = inflater.inflate(R.layout.activity_attendence_form_window, null);

        anchorView = view;
        // Expects the clicked view to sit two containers below the layout that holds btnSearch;
        // with any other nesting the btnSearch lookup below returns null.
        parentView = (View) view.getParent().getParent();

        txtId = (TextView) popupView.findViewById(R.id.txtId);
        txtClassId = (TextView) popupView.findViewById(R.id.txtClassId);
        txtClassName = (TextView) popupView.findViewById(R.id.txtClassName);
        txtClass = (TextView) popupView.findViewById(R.id.txtClass);
        txtSection = (TextView) popupView.findViewById(R.id.txtSection);
        txtDateBs = (TextView) popupView.findViewById(R.id.txtDateBs);
        txtDateAd = (TextView) popupView.findViewById(R.id.txtDateAd);
        windowClose = (ImageView) popupView.findViewById(R.id.window_close);
        btnSave = (Button) popupView.findViewById(R.id.btnSave);
        btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
        lvattndtl = (ListView) popupView.findViewById(R.id.lvattndtl);
        // btnSearch belongs to the calling screen, not the popup, so fireQuery can click it to
        // refresh that screen after a save.
        btnSearch = (Button) parentView.findViewById(R.id.btnSearch);

        // Site keeps the selected record in single-element arrays, and index 0 is read as the
        // current value.
        txtId.setText(Site.id[0]);
        txtClassId.setText(Site.class_id[0]);
        txtClassName.setText(Site.class_name[0]);
        txtSection.setText(Site.section[0]);
        String txtClassVal = Site.class_name[0];
        // Example: class_name "Five" with section "A" shows "Five - A", while a null or empty
        // section shows just "Five".
        if (Site.section[0] != null && !Site.section[0].isEmpty()) {
            txtClassVal += " - " + Site.section[0];
        }
        txtClass.setText(txtClassVal);
        txtDateBs.setText(Site.date_bs[0]);
        txtDateAd.setText(Site.date_ad[0]);

        // An empty id means a new record with no saved rows to fetch; Site.id[0] must not be null
        // here or equals throws.
        if(!Site.id[0].equals("")){
            loadAtten(popupView, Site.id[0], Site.class_id[0], Site.section[0], Site.date_bs[0]);
        }

        //Create a new focusable popup window holding the form
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // Finally, show the popup window vertically centered relative to the given view
        popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);

        //Handler for clicking on the close icon of the window, and on Cancel
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close the window when clicked
                popupWindow.dismiss();
            }
        };
        // One listener serves both the close icon and Cancel, so either just dismisses without
        // saving.
        windowClose.setOnClickListener(closeListener);
        btnCancel.setOnClickListener(closeListener);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read back from the form's TextViews rather than Site, so the save
                // uses whatever the form shows at click time.
                String id = txtId.getText().toString();
                String tmpClassId = txtClassId.getText().toString();
                String tmpSection = txtSection.getText().toString();
                String tmpDateBs = txtDateBs.getText().toString();
                String tmpDateAd = txtDateAd.getText().toString();

                // Only a new record (empty id) is inserted; with an existing id this click does
                // nothing.
                if(id.isEmpty()) {
                    // The popup is dismissed before the request is sent, so any failure is
                    // reported by a toast on anchorView's context rather than inside the form.
                    popupWindow.dismiss();
                    // Each placeholder name matches a key put in values below; fireQuery sends the
                    // statement and these values as separate POST fields.
                    String insertAtt = "insert into attend(class_id, section, date_bs, date_ad) " +
                            "values(:class_id, :section, :date_bs, :date_ad)";
                    Map<String, String> values = new HashMap<>();
                    values.put("class_id", tmpClassId);
                    values.put("section", tmpSection);
                    values.put("date_bs", tmpDateBs);
                    values.put("date_ad", tmpDateAd);

                    fireQuery(popupWindow, btnSearch, popupView, insertAtt, values);
                }
            }
        });
    }

    /**
     * Fetches the students for a class, section and BS date from the blank-list endpoint and
     * builds each row with attend id "1" and selected set to true, shown in multiple-choice mode.
     */
    private void loadBlankAtten(View popupView, String tmpClassId, String tmpSection, String tmpDateBs) {
        ArrayList<ModelAttend> modelAttendArrayList = new ArrayList<>();
        modelAttendArrayList.clear();
        StringRequest atteRequest = new StringRequest(Request.Method.POST, apiAttendenceBlankList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing success key or a reply that is not JSON throws JSONException,
                    // caught below, so the list keeps whatever it showed before.
                    Boolean success = jsonObject.getBoolean("success");

                    if(success){
                        JSONArray jsonArray = jsonObject.getJSONArray("attenddtls");
                        // An empty array clears the adapter so rows from an earlier load do not
                        // stay visible.
                        if (jsonArray.length()>0){
                            for (int i=0; i<jsonArray.length(); i++){
                                JSONObject studViewObj= jsonArray.getJSONObject(i);

                                String id = studViewObj.getString("id");
                                String adm_id = studViewObj.getString("adm_id");
                                String student_name = studViewObj.getString("student_name");
                                String roll_no = studViewObj.getString("roll_no");
                                Boolean selected = true;

                                modelAttendArrayList.add(new ModelAttend(id, "1", adm_id, student_name, roll_no, selected));
                            }
                            AttendHelper attendHelper = new AttendHelper(popupView.getContext(), R.layout.attenddetail, modelAttendArrayList);
                            lvattndtl.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            lvattndtl.setAdapter(attendHelper);

                        }
                        else{
                            lvattndtl.setAdapter(null);
                        }

                    }

                } catch (JSONException e) {
                    // Parse failures are only logged here; only a network error shows a toast.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(popupView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it builds the POST body; the values are the ones
                // captured when the method was called.
                Map<String, String> param = new HashMap<>();

                param.put("class_id", tmpClassId);
                param.put("section", tmpSection);
                param.put("date_bs", tmpDateBs);

                return param;
            }


        };

        // The request runs asynchronously, so the method returns before the list is filled and the
        // callbacks arrive later on the main thread.
        MySingleton.getInstance(popupView.getContext()).addToRequestQueue(atteRequest);

    }

    /**
     * Loads the rows of an existing record: each row's selected flag comes from the server and
     * every row is tagged with tmpAttendId, shown in single-choice mode. The request itself posts
     * only class, section and date.
     */
    private void loadAtten(View popupView, String tmpAttendId, String tmpClassId, String tmpSection, String tmpDateBs) {
        ArrayList<ModelAttend> modelAttendArrayList = new ArrayList<>();
        modelAttendArrayList.clear();
        StringRequest atteRequest = new StringRequest(Request.Method.POST, apiAttendenceList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("success");

                    if(success){
                        JSONArray jsonArray = jsonObject.getJSONArray("attenddtls");
                        if (jsonArray.length()>0){
                            for (int i=0; i<jsonArray.length(); i++){
                                JSONObject studViewObj= jsonArray.getJSONObject(i);

                                String id = studViewObj.getString("id");
                                String adm_id = studViewObj.getString("adm_id");
                                String student_name = studViewObj.getString("student_name");
                                String roll_no= studViewObj.getString("roll_no");
                                // getBoolean throws if any row lacks selected, which aborts the
                                // loop before setAdapter, so one bad row leaves the list unfilled.
                                Boolean selected = studViewObj.getBoolean("selected");
                                String date_bs= studViewObj.getString("date_bs");

                                modelAttendArrayList.add(new ModelAttend(id, tmpAttendId, adm_id, student_name, roll_no,selected));
                            }
                            AttendHelper attendHelper = new AttendHelper(popupView.getContext(), R.layout.attenddetail, modelAttendArrayList);
                            lvattndtl.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            lvattndtl.setAdapter(attendHelper);

                        }
                        else{
                            lvattndtl.setAdapter(null);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(popupView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<>();

                param.put("class_id", tmpClassId);
                param.put("section", tmpSection);
                param.put("date_bs", tmpDateBs);

                return param;
            }


        };

        MySingleton.getInstance(popupView.getContext()).addToRequestQueue(atteRequest);

    }

    /**
     * Posts a statement plus its named values to the run-query endpoint as one form, then needs
     * only a success flag back: true clicks btnSearch so the calling screen reloads, while false
     * or unparsable JSON shows a save-failure toast.
     */
    private void fireQuery(PopupWindow popupWindow, Button btnSearch, View popupView, String queryString, Map<String, String> values) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiRunQuery,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            btnSearch.callOnClick();

                        } else {
                            // anchorView supplies the context because in the save flow the popup
                            // is already dismissed by now.
                            Toast.makeText(anchorView.getContext(), "Fail to save..", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(anchorView.getContext(), "Fail to save..", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(anchorView.getContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();

                param.put("queryString", queryString);
                // putAll runs after queryString is set, so a values entry keyed queryString would
                // replace the statement.
                param.putAll(values);

                return param;
            }
        };

        MySingleton.getInstance(popupView.getContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Only sets the layout; the form's data and click handlers are wired in showPopupWindow, not
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendence_form_window);


    }


}
