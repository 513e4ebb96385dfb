/*
 * Adapter that turns a list of ModelAttend rows into list items, each showing ids, roll number,
 * name and a status checkbox. getView inflates a row for the item, copies the model's non-null
 * fields into the row's text views, and wires the checkbox. Each tap on the checkbox stores the
 * new state in the model and posts an update query to the server's runQuery endpoint through the
 * MySingleton request queue. The list given to the constructor is the same one handed to the
 * ArrayAdapter base, so its order sets the row positions.
 */
package com.example.adminschool.attendence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;
import com.example.adminschool.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendHelper extends ArrayAdapter<ModelAttend> {
    /**
     * Built once when the class is loaded, from the first entry of Server.project_server, so later
     * changes to that entry are not seen here.
     */
    private static final String apiRunQuery = Server.project_server[0] + "includes/runQuery.php";
    private ArrayList<ModelAttend> modelAttendArrayList;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    public AttendHelper(Context context, int mViewResourceId, ArrayList<ModelAttend> modelAttendArrayList) {
        super(context, mViewResourceId, modelAttendArrayList);
        this.modelAttendArrayList = modelAttendArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = mViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the incoming convertView is replaced, so each
        // row starts from the layout's initial state rather than another item's leftover text or
        // check mark.
        convertView = mInflater.inflate(mViewResourceId, null);
        final ModelAttend modelAttend = modelAttendArrayList.get(position);
        convertView.setLongClickable(true);
        if (modelAttend != null) {
            final TextView txtId = (TextView) convertView.findViewById(R.id.txtId);
            TextView txtAdmId = (TextView) convertView.findViewById(R.id.txtAdmId);
            TextView txtStudName = (TextView) convertView.findViewById(R.id.txtStudName);
            TextView txtAttendId = (TextView) convertView.findViewById(R.id.txtAttendId);
            TextView txtRoll = (TextView) convertView.findViewById(R.id.txtRoll);
            CheckBox status = (CheckBox) convertView.findViewById(R.id.status);

            // Each field is copied only when non-null; a null leaves that text view as the layout
            // defines it.
            if (modelAttend.getId() != null) {
                txtId.setText(modelAttend.getId());
            }
            if (modelAttend.getAttend_id() != null) {
                txtAttendId.setText(modelAttend.getAttend_id());
            }
            if (modelAttend.getAdm_id() != null) {
                txtAdmId.setText(modelAttend.getAdm_id());
            }
            if (modelAttend.getRoll() != null) {
                txtRoll.setText(modelAttend.getRoll());
            }
            if (modelAttend.getStud_name() != null) {
                txtStudName.setText(modelAttend.getStud_name());
            }
            // The box is only ever set to checked here; rows with a false status keep the state of
            // the freshly inflated layout.
            if(modelAttend.getStatus()){
                status.setChecked(true);
            }

            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is updated before the request is sent, so the list keeps the new
                    // state even if the server call fails; nothing reverts it on error.
                    modelAttend.setStatus(status.isChecked());
                    // The query carries named placeholders :status and :id, sent alongside values
                    // under the keys status and id, which share those names.
                    String updateCheck = "update attenddtl set status = :status where id = :id";
                    // A checked box is sent as "1" and an unchecked one as "0".
                    String statusValue = status.isChecked() ? "1" : "0";
                    StringRequest request = new StringRequest(Request.Method.POST, apiRunQuery, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try{
                                JSONObject object = new JSONObject(s);
                                // The success flag is read but nothing depends on it; a reply that
                                // is not JSON or lacks the key is only logged.
                                object.getBoolean("success");
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getContext().getApplicationContext(), "Fail to get response..", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("queryString", updateCheck);
                            params.put("status", statusValue);
                            // getParams runs when Volley builds the request body, so the id is
                            // read from the model at send time.
                            params.put("id", modelAttend.getId());
                            return params;
                        }
                    };
                    MySingleton.getInstance(getContext().getApplicationContext()).addToRequestQueue(request);
                }
            });
            // The tag records the item's position in the adapter's list.
            convertView.setTag(position);
        }
        return convertView;
    }
    public class ViewHolder {
        TextView txtId;
        TextView txtAttendId;
        TextView txtRoll;
        TextView txtAdmId;
        TextView txtStudName;
    }

}
