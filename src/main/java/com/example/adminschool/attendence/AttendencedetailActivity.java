/*
 * Displays the student list for one attendance record as its own screen. onCreate fills the header
 * from the shared Site arrays, then posts attend id, class, section and BS date to the blank-list
 * endpoint and fills the list from the JSON reply. Each row gets the Site attend id and selected
 * set to true, in single-choice mode. The request is asynchronous, so the list stays empty until
 * the reply arrives; network errors and parse errors both show a toast.
 */
package com.example.adminschool.attendence;

import android.os.Bundle;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendencedetailActivity extends AppCompatActivity {

    private static final String apiRunQuery = Server.project_server[0] + "includes/runQuery.php";
    private static final String apiAttendenceList = Server.project_server[0] + "api/attenddtl/list.php";
    private static final String apiAttendenceBlankList = Server.project_server[0] + "api/attenddtl/blanklist.php";

    private String insertAttndDtl = "";

    TextView txtAttendId, txtClassId, txtClass, txtSection, txtDateBs;
    ListView lvattndtl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendencedetail);

        txtAttendId = (TextView)findViewById(R.id.txtAttendId);
        txtClassId = (TextView)findViewById(R.id.txtClassId);
        txtSection = (TextView)findViewById(R.id.txtSection);
        txtClass = (TextView)findViewById(R.id.txtClass);
        txtDateBs = (TextView)findViewById(R.id.txtDateBs);

        lvattndtl = (ListView)findViewById(R.id.lvattndtl);

        // Header values are read from Site now, while the request parameters read Site again when
        // Volley builds the body, so a change to Site in between makes them differ.
        txtAttendId.setText(Site.attend_id[0]);
        txtClassId.setText(Site.class_id[0]);
        txtSection.setText(Site.section[0]);

        // Example: class_name "Five" with section "A" shows "Five - A", while a null or empty
        // section shows just "Five".
        String txtClassVal = Site.class_name[0];
        if (Site.section[0] != null && !Site.section[0].isEmpty()) {
            txtClassVal += " - " + Site.section[0];
        }
        txtClass.setText(txtClassVal);

        txtDateBs.setText(Site.date_bs[0]);

        ArrayList<ModelAttend> modelAttendArrayList = new ArrayList<>();
        modelAttendArrayList.clear();

        StringRequest atteRequest = new StringRequest(Request.Method.POST, apiAttendenceBlankList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean success = jsonObject.getBoolean("success");

                    if(success){
                        JSONArray jsonArray = jsonObject.getJSONArray("attenddtls");
                        // An empty array clears the adapter, leaving the list blank.
                        if (jsonArray.length()>0){
                            for (int i=0; i<jsonArray.length(); i++){
                                JSONObject studViewObj= jsonArray.getJSONObject(i);

                                String id = studViewObj.getString("id");
                                String adm_id = studViewObj.getString("adm_id");
                                String student_name = studViewObj.getString("student_name");
                                String roll_no = studViewObj.getString("roll_no");
                                Boolean selected = true;

                                // Every row takes its attend id from Site.attend_id[0], not from
                                // the reply.
                                modelAttendArrayList.add(new ModelAttend(id, Site.attend_id[0], adm_id,
                                        student_name,roll_no,selected));

                            }
                            AttendHelper attendHelper = new AttendHelper(AttendencedetailActivity.this, R.layout.attenddetail, modelAttendArrayList);
                            lvattndtl.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            lvattndtl.setAdapter(attendHelper);

                        }
                        else{
                            lvattndtl.setAdapter(null);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the popup's loaders, a reply that cannot be parsed also shows a toast
                    // here.
                    Toast.makeText(AttendencedetailActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(AttendencedetailActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<>();

                // This request also sends attend_id, which the popup's loaders do not send.
                param.put("attend_id", Site.attend_id[0]);
                param.put("class_id", Site.class_id[0]);
                param.put("section", Site.section[0]);
                param.put("date_bs", Site.date_bs[0]);

                return param;
            }


        };

        // Returns at once; the response listener fills the list later on the main thread.
        MySingleton.getInstance(this).addToRequestQueue(atteRequest);



    }


}
