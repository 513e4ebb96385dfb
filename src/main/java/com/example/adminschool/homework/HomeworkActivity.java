/*
 * Shows a teacher's homework for one Nepali-calendar date and lets the user add, edit or delete
 * entries. onCreate fills the header from the "loginDetails" preferences and today's converted
 * date, then wires two buttons: search calls showHomework, which posts a Volley request and binds
 * the returned rows through HomeworkAdapter. Add and the context-menu edit both fill the static
 * Site slots before opening a HomeworkSetupFormWindow. Delete posts the row id and, on success,
 * clicks search again so the list reloads. The progress dialog opened in onContextItemSelected is
 * closed by the edit branch or by delete's response listeners.
 */
package com.example.adminschool.homework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.example.adminschool.converters.date.DateConverter;
import com.example.adminschool.popup_message_dialog.PopupDialog;
import com.example.adminschool.popup_message_dialog.Styles;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkActivity extends AppCompatActivity {
    /**
     * Both endpoint URLs are built once, at class load, from the first entry of
     * Server.project_server.
     */
    private static final String apiHomework =  Server.project_server[0] + "api/homework/teacherwisedailyhomework.php";
    private static final String apiHomeworkDelete =  Server.project_server[0] + "api/homework/delete.php";
    SharedPreferences pref;
    private DateConverter converter = new DateConverter();

    private PopupDialog popupDialog;

    EditText edtDate;
    EditText edtAcadYear;
    ImageButton btnAdd;
    Button btnSearch;
    ListView lvHomework;

    private View anchorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        // These preferences supply userName, userId and gAcadYear, read here and again each time a
        // request is built.
        pref = this.getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        // The search button doubles as the anchor for the edit form, because the context-menu path
        // has no clicked view of its own to pass.
        anchorView = this.getWindow().getDecorView().findViewById(R.id.btnSearch);
        ImageView imgLogo = (ImageView) findViewById(R.id.imageView);
        TextView txtDate = (TextView) findViewById(R.id.txtDateBs);
        TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
        TextView txtTitle = (TextView) findViewById(R.id.txtPageTitle);

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnAdd = (ImageButton) findViewById(R.id.addHomework);
        edtDate = (EditText) findViewById(R.id.edtDate);
        edtAcadYear = (EditText) findViewById(R.id.edtAcadYear);
        lvHomework = (ListView) findViewById(R.id.lvHomework);

        // The logo is fetched on a background task so the network read stays off the main thread.
        new DownloadImageFromInternet(imgLogo)
                .execute(Server.project_server[0] + "resources/images/logo.png");

        txtUserName.setText("User: " +pref.getString("userName", null));

        txtTitle.setText("Homework List");

        edtAcadYear.setText(
                pref.getString("gAcadYear", null)
        );

        // Each part is prefixed with "0" and then cut from the right to a fixed width, so month 3
        // becomes "03", month 12 becomes "012" and then "12", and year 2080 becomes "02080" and
        // then "2080", giving "2080/03/12". Any exception leaves both date fields empty.
        try {
            converter.setCurrentDate();
            String month = "0" + converter.getNepaliMonth();
            String day = "0" + converter.getNepaliDate();
            String year = "0" + converter.getNepaliYear();
            month = month.substring(month.length() - 2);
            day = day.substring(day.length() - 2);
            year = year.substring(year.length() - 4);
            String date = year + "/" + month + "/" + day;
            txtDate.setText("Date: " + date);
            edtDate.setText(date);

        } catch (Exception e) {
            e.printStackTrace();
        }



        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHomework();
            }

        });

        // Adding uses the same form as editing, but with an empty id, cleared class, subject and
        // text fields, status "1", and the current field values for year, date and the logged-in
        // teacher.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Site.id[0] = "";
                Site.acadYear[0] = edtAcadYear.getText().toString();
                Site.teacher_id[0] = pref.getString("userId", null);
                Site.date_bs[0] = edtDate.getText().toString();
                Site.class_id[0] = "";
                Site.class_name[0] = "";
                Site.subject_id[0] = "";
                Site.subject[0] = "";
                Site.chapter[0] = "";
                Site.sub_topic[0] = "";
                Site.question[0] = "";
                Site.subject[0] = "";
                Site.description[0] = "";
                Site.status[0] = "1";

                // The Site slots above are all set before the form window is created and shown.
                new HomeworkSetupFormWindow().showPopupWindow(v);

            }

        });

    }
    /**
     * Builds a new list per call and fills it inside the response listener, so the ListView
     * changes only when a reply arrives. If "success" is false, the list keeps whatever it showed
     * before. A JSON error is only logged.
     */
    private void showHomework() {
        final ArrayList<ModelHomework> modelHomework = new ArrayList<>();
        modelHomework.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiHomework, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {
                    JSONObject jResult = new JSONObject(response);
                    boolean success = jResult.getBoolean("success");
                    if (success) {
                        JSONArray jArray = jResult.getJSONArray("homeworks");
                        // An empty "homeworks" array clears the list by removing its adapter.
                        if(jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jHomework = jArray.getJSONObject(i);

                                String id = jHomework.getString("id");
                                String acad_year = jHomework.getString("acad_year");
                                String date_bs = jHomework.getString("date_bs");
                                String date_ad = jHomework.getString("date_ad");
                                String class_id = jHomework.getString("class_id");
                                String class_name = jHomework.getString("class_name");
                                String section = jHomework.getString("section");
                                String subject_id = jHomework.getString("subject_id");
                                String subject_name = jHomework.getString("subject_name");
                                String teacher_id = jHomework.getString("teacher_id");
                                String teacher_name = jHomework.getString("teacher_name");
                                String chapter_name = jHomework.getString("chapter_name");
                                String sub_title_name = jHomework.getString("sub_title_name");
                                String question = jHomework.getString("question");
                                String status = jHomework.getString("status");

                                // Every key is read with getString, so one row missing a key
                                // throws, and the catch below drops the whole response unbound.
                                modelHomework.add(new ModelHomework(id, acad_year, date_bs, date_ad, class_id, class_name, section
                                        , subject_id, subject_name, teacher_id, teacher_name, chapter_name, sub_title_name, question,
                                        status));
                            }
                            HomeworkAdapter homeworkAdapter = new HomeworkAdapter(HomeworkActivity.this, R.layout.homework_list, modelHomework);
                            lvHomework.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            lvHomework.setAdapter(homeworkAdapter);
                            // Registering here, after the adapter is set, enables long-press menus
                            // on the rows.
                            registerForContextMenu(lvHomework);
                        }else {
                            lvHomework.setAdapter(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(HomeworkActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }

        }) {
            // The academic year is sent from preferences, not from edtAcadYear, so editing that
            // field changes only what Add passes on. The date comes from the edit field.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("acad_year", pref.getString("gAcadYear", null));
                params.put("date_bs", edtDate.getText().toString());
                params.put("teacher_id", pref.getString("userId", null));
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu,v,menuInfo);
        getMenuInflater().inflate(R.menu.bill_detail_options, menu);
        menu.setHeaderTitle("Select One Option");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo=
                (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The position is the list index of the long-pressed row, and it is used to find that
        // row's view and its hidden id fields.
        int row=adapterContextMenuInfo.position;

        // The progress dialog is shown for either choice. Edit closes it straight away, while
        // delete leaves it open until the network listener closes it.
        popupDialog = PopupDialog.getInstance(this);
        PopupDialog.getInstance(HomeworkActivity.this)
                .setStyle(Styles.PROGRESS)
                .setProgressDialogTint(0)
                .setCancelable(false)
                .showDialog();

        // Values are read back from the row's TextViews rather than from the model list, so they
        // are whatever HomeworkAdapter wrote into them.
        View v = getViewByPosition(row, lvHomework);

        final TextView txtId = (TextView) v.findViewById(R.id.txtId);
        final TextView txtAcadYear = (TextView) v.findViewById(R.id.txtAcadYear);
        final TextView txtDate = (TextView) v.findViewById(R.id.txtDateBs);
        final TextView txtTeacherId = (TextView) v.findViewById(R.id.txtTeacherId);
        final TextView txtSubjectId = (TextView) v.findViewById(R.id.txtSubjectId);
        final TextView txtClassId = (TextView) v.findViewById(R.id.txtClassId);
        final TextView txtClass = (TextView) v.findViewById(R.id.txtClass);
        final TextView txtSubject = (TextView) v.findViewById(R.id.txtSubject);
        final TextView txtChapterName = (TextView) v.findViewById(R.id.txtChapterName);
        final TextView txtQuestion = (TextView) v.findViewById(R.id.txtQuestion);




        if(item.getItemId() == R.id.delete){
            try {
                JSONObject jsonObjectHomeworks = new JSONObject();
                // The server receives a JSON object text holding only the id, sent as the
                // "homeworks" form field.
                jsonObjectHomeworks.put("id",txtId.getText().toString());

                delete(jsonObjectHomeworks.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(item.getItemId() == R.id.edit){
            popupDialog.dismissDialog();
            // Edit copies the row's values into the Site slots. sub_topic and description are
            // blanked because the row view does not carry them.
            Site.id[0] = txtId.getText().toString();
            Site.acadYear[0] = txtAcadYear.getText().toString();
            Site.teacher_id[0] = txtTeacherId.getText().toString();
            Site.date_bs[0] = txtDate.getText().toString();
            Site.class_id[0] = txtClassId.getText().toString();
            Site.class_name[0] = txtClass.getText().toString();
            Site.subject_id[0] =  txtSubjectId.getText().toString();
            Site.subject[0] = txtSubject.getText().toString();
            Site.chapter[0] = txtChapterName.getText().toString();
            Site.sub_topic[0] = "";
            Site.question[0] = txtQuestion.getText().toString();
            Site.subject[0] = txtSubject.getText().toString();
            Site.description[0] = "";
            Site.status[0] = "1";
            // anchorView is used because the menu item has no view to anchor the popup.
            new HomeworkSetupFormWindow().showPopupWindow(anchorView);
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Returns the live child when the row is on screen, otherwise asks the adapter for a fresh
     * view. For example, with first visible 5 and 4 children, the last visible is 8: position 7
     * maps to child 2, and position 10 goes to getView.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    /**
     * Sends the prepared JSON text to the delete endpoint, and refreshes the list only when the
     * server reports success.
     */
    private void delete(
            final String homeworks
    ) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiHomeworkDelete, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                // The dialog is dismissed as soon as the answer arrives, whether or not it parses
                // or the delete succeeded.
                popupDialog.dismissDialog();
                try {
                    JSONObject jResult = new JSONObject(response);
                    boolean success = jResult.getBoolean("success");
                    if (success) {
                        // Clicking search runs showHomework again, so the deleted row disappears
                        // from the refreshed list.
                        btnSearch.callOnClick();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog is closed as well, so the screen is not left
                // blocked.
                popupDialog.dismissDialog();
                Toast.makeText(HomeworkActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("homeworks", homeworks);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    /**
     * Downloads one image URL on a worker thread and sets it on the given ImageView on the main
     * thread.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView=imageView;
        }
        protected Bitmap doInBackground(String... urls) {
            String imageURL=urls[0];
            Bitmap bimage=null;
            // try-with-resources closes the stream. Any failure is logged and leaves the bitmap
            // null.
            try (InputStream in=new URL(imageURL).openStream()) {
                bimage= BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error Message",e.toString());
                e.printStackTrace();
            }
            return bimage;
        }

        /**
         * A null result, after a failed download, clears the image instead of keeping the old one.
         */
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
}
