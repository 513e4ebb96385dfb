/*
 * Screen that lists attendance records filtered by class, section and a BS date, and opens forms
 * to add, edit or inspect them. onCreate wires the widgets, fills the date box with today's date
 * converted to BS, and calls loadClass; the spinner listener that loadClass installs looks up the
 * chosen class's id into txtClassId. Search posts the class id, section and date to the list
 * endpoint and shows the reply through AttendenceHelper. A long press on a row reads its text
 * views back and either deletes the record, fills the shared Site arrays for AttendenceFormWindow,
 * or starts AttendencedetailActivity. Every Volley call here is a StringRequest POST queued
 * through MySingleton.
 */
package com.example.adminschool.attendence;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendenceActivity extends AppCompatActivity {

    EditText txtAttendenceDateBs;
    Button btnSearch;
    ImageButton addAttendence;
    EditText txtSection;
    TextView txtClassId;
    TextView txtDateBs;
    Spinner spnrClass;
    String ClassName;
    ListView lvAttendence;
    View parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendence);
        // The add button is looked up through the decor view and kept as the anchor for the edit
        // popup, which is opened from a context-menu callback that has no clicked view to pass.
        anchorView=getWindow().getDecorView().findViewById(R.id.addAttendence);
        pref = getSharedPreferences("loginDetails", MODE_PRIVATE);
        txtAttendenceDateBs=(EditText)findViewById(R.id.txtAttendenceDateBs);
        btnSearch=(Button)findViewById(R.id.btnSearch);
        addAttendence=(ImageButton) findViewById(R.id.addAttendence);
        txtSection=(EditText) findViewById(R.id.txtSection);
        txtClassId=(TextView) findViewById(R.id.txtClassId);
        spnrClass=(Spinner) findViewById(R.id.spnrClass);
        lvAttendence=(ListView)findViewById(R.id.lvAttendence);
        txtDateBs=(TextView)findViewById(R.id.txtDateBs);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView userName = (TextView) findViewById(R.id.txtUserName);
        TextView textView=(TextView) findViewById(R.id.txtPageTitle);
        textView.setText("Attendence Register");
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAttendencelist();
            }
        });
        addAttendence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-element Site arrays are filled before the popup opens; adding leaves id
                // empty, while the edit menu sets it to the row's id.
                Site.id[0]= "";
                // txtClassId holds whatever the last class-id lookup returned, so it can lag
                // behind the spinner until that reply arrives.
                Site.class_id[0] =txtClassId.getText().toString();
                Site.class_name[0] =Objects.toString(spnrClass.getSelectedItem(), "");
                Site.section[0] = txtSection.getText().toString();
                Site.date_bs[0]=txtAttendenceDateBs.getText().toString();

                // Only the shape is checked here: four, two and two digits separated by slashes.
                // For example, 2080/13/45 passes and is left to the converter to reject.
                if (!Site.date_bs[0].matches(DATE_PATTERN)) {
                    txtAttendenceDateBs.setError("Please enter the date as yyyy/MM/dd");
                    return;
                }
                String[] strArr=txtAttendenceDateBs.getText().toString().split("/");
                // Reorders the parts into day, month and year with no separators; for example,
                // 2080/05/12 becomes 12052080, the form passed to convertBsToAd.
                String dateToBeConverted=strArr[2]+strArr[1]+strArr[0];
                Date convertedDate;
                try {
                    convertedDate=dc.convertBsToAd(dateToBeConverted);
                } catch (IllegalArgumentException e) { // a month or day that the year does not have
                    txtAttendenceDateBs.setError("No such date");
                    return;
                }
                // Stored as Date.toString() output, not in the yyyy/MM/dd form used for date_bs.
                Site.date_ad[0]= convertedDate.toString();

                new AttendenceFormWindow().showPopupWindow(v);
            }
        });
        // The logo is fetched off the main thread and set on the image view when done; a failed
        // download sets a null bitmap.
        new DownloadImageFromInternet(imageView).execute(Server.project_server[0]+"resources/images/logo.png");
        // With no saved userName the default is null, which string concatenation renders as "User:
        // null".
        userName.setText("User: " + pref.getString("userName", null));
        // Class names load asynchronously, so the spinner stays empty until the reply arrives.
        loadClass();
        try{
            Date date = new Date();
            // Today's date is formatted as dd-MM-yyyy for convertAdToBs, whose result is split on
            // dashes.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String strDate = sdf.format(date);
            String dcDate[] =dc.convertAdToBs(strDate).split("-");
            // Each part gets one leading zero and is cut to its last 4, 2 or 2 characters. A month
            // of 5 becomes "05", 12 becomes "12" (from "012"), and a year of 2080 stays "2080"
            // (from "02080").
            String date_bs =("0" + dcDate[0]).substring(("0" + dcDate[0]).length() - 4) + "/"+
                    ("0" + dcDate[1]).substring(("0" + dcDate[1]).length() - 2) + "/"+
                    ("0" + dcDate[2]).substring(("0" + dcDate[2]).length() - 2);
            txtAttendenceDateBs.setText(date_bs);
            // The same date is shown in the header label and prefilled in the search box, so a
            // first search uses today.
            txtDateBs.setText(date_bs);
        }catch(ParseException e){
            // A parse failure aborts activity creation rather than leaving the date fields empty.
            throw new RuntimeException(e);
        }
    }

    private View anchorView;
    private static final String apiGetClassId = Server.project_server[0] + "api/Class/getClassId.php";
    private static final String apiAttendenceList = Server.project_server[0] + "api/attend/list.php";
    private static final String apiAttendenceDelete = Server.project_server[0] + "api/attend/delete.php";
    String apiClassList = Server.project_server[0] + "api/Class/list.php";
    SharedPreferences pref;
    /**
     * Matched by the add button before date conversion; it does not check month or day ranges.
     */
    private static final String DATE_PATTERN = "\\d{4}/\\d{2}/\\d{2}";
    private PopupDialog popupDialog;
    /**
     * Created with the activity instance, so it already exists when onCreate converts dates.
     */
    DateConverter dc = new DateConverter();


    /**
     * Requests the class list to fill the spinner, then installs the listener that resolves a
     * selected class name to its id. The listener is set right after the request is queued, before
     * the list arrives.
     */
    private void loadClass(){
        List<String> class_name_list = new ArrayList<>();
        StringRequest request = new StringRequest(Request.Method.POST, apiClassList, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try{
                    JSONObject object = new JSONObject(s);
                    boolean success = object.getBoolean("success");
                    if(success){
                        JSONArray jsonArray = object.getJSONArray("class");
                        // A blank first entry lets the spinner start with no class; selecting it
                        // skips the id lookup below.
                        class_name_list.add("");
                        // With an empty class array no adapter is set, so the spinner stays empty
                        // even though the blank entry was added.
                        if(jsonArray.length()>0){
                            for(int i=0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String class_name = jsonObject.getString("class_name");
                                class_name_list.add(class_name);
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AttendenceActivity.this, android.R.layout.simple_spinner_item , class_name_list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spnrClass.setAdapter(dataAdapter);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AttendenceActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(request);
        spnrClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // ClassName is a field, and getParams reads it only when the request body is
                // built, so it carries the latest selection at that moment.
                ClassName = parent.getItemAtPosition(position).toString();
                if(!ClassName.isEmpty()){
                    StringRequest request = new StringRequest(Request.Method.POST, apiGetClassId, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try{
                                JSONObject object = new JSONObject(s);
                                boolean success = object.getBoolean("success");
                                if(success){
                                    String id = object.getString("class_id");
                                    // Only a successful reply updates txtClassId; otherwise the
                                    // previous id stays and later searches and adds use it.
                                    txtClassId.setText(id);
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(AttendenceActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("class_name", ClassName);
                            return params;
                        }
                    };
                    MySingleton.getInstance(AttendenceActivity.this).addToRequestQueue(request);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Posts the current class id, section and date and rebuilds the list adapter from the reply.
     * Each call makes a fresh model list, so rows from an earlier search are never mixed in.
     */
    private void loadAttendencelist(){
        final ArrayList<ModelAttendence> modelAttendenceArrayList = new ArrayList<>();
        modelAttendenceArrayList.clear();
        StringRequest request = new StringRequest(Request.Method.POST, apiAttendenceList, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try{
                    JSONObject object = new JSONObject(s);
                    boolean success = object.getBoolean("success");
                    // When success is false nothing changes and the previous list stays on screen.
                    if(success){
                        JSONArray jsonArray = object.getJSONArray("attends");
                        if(jsonArray.length() > 0){
                            ModelAttendence modelAttendence;
                            for(int i=0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String class_id = jsonObject.getString("class_id");
                                String class_name = jsonObject.getString("class_name");
                                String section = jsonObject.getString("section");
                                String date_ad = jsonObject.getString("date_ad");
                                String date_bs = jsonObject.getString("date_bs");

                                modelAttendence = new ModelAttendence(id, class_id, class_name,section, date_bs, date_ad);
                                modelAttendenceArrayList.add(modelAttendence);
                            }
                            AttendenceHelper attendenceHelper = new AttendenceHelper(AttendenceActivity.this, R.layout.attendence_list, modelAttendenceArrayList);
                            lvAttendence.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            lvAttendence.setAdapter(attendenceHelper);
                            // The long-press menu is attached only once results exist;
                            // onCreateContextMenu then builds it from the attendence_detail menu.
                            registerForContextMenu(lvAttendence);

                        }else{ //if attendence not found
                            // An empty result clears the list instead of keeping stale rows.
                            lvAttendence.setAdapter(null);
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    lvAttendence.setAdapter(null);
                    // A malformed reply also clears the list, while a network error below only
                    // shows a toast and leaves the list as it was.
                    Toast.makeText(AttendenceActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AttendenceActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("class_id",txtClassId.getText().toString() );
                params.put("section", txtSection.getText().toString());
                // The date is sent as typed, with no pattern check here, unlike the add button.
                params.put("date_bs", txtAttendenceDateBs.getText().toString());
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(request);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.attendence_detail, menu);
        menu.setHeaderTitle("Select The Action");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuInfo.position is the adapter position of the long-pressed row.
        AdapterView.AdapterContextMenuInfo menuInfo= (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = menuInfo.position;
        popupDialog =PopupDialog.getInstance(AttendenceActivity.this);
        // A non-cancellable progress dialog is shown; each of the three handled actions below
        // calls dismissDialog on the stored popupDialog.
        PopupDialog.getInstance(AttendenceActivity.this).setStyle(Styles.PROGRESS).setProgressDialogTint(0).setCancelable(false).showDialog();
        // The row's values are read back from its text views. For a row scrolled off screen,
        // getViewByPosition builds a fresh view from the adapter, so the fields are still filled.
        View parentView = getViewByPosition(listPosition,lvAttendence);
        TextView txtId = (TextView) parentView.findViewById(R.id.txtId);
        TextView txtClassId = (TextView) parentView.findViewById(R.id.txtClassId);
        TextView txtClass= (TextView) parentView.findViewById(R.id.txtClass);
        TextView txtClassName = (TextView) parentView.findViewById((R.id.txtClassName));
        TextView txtSection = (TextView) parentView.findViewById(R.id.txtSection);
        TextView txtDateBs= (TextView) parentView.findViewById(R.id.txtDateBs);
        TextView txtDateAd = (TextView) parentView.findViewById(R.id.txtDateAd);

        if(item.getItemId()==R.id.delete){
            try{
                popupDialog.dismissDialog();
                JSONObject object = new JSONObject();
                // The delete body is a JSON object holding only the row id, e.g. {"id":"7"}, sent
                // as a single form field.
                object.put("id",txtId.getText().toString());
                String attendences=object.toString();
                delete(attendences);

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        else if(item.getItemId()==R.id.edit){
            popupDialog.dismissDialog();
            Site.id[0]= txtId.getText().toString();
            Site.date_bs[0]=txtDateBs.getText().toString();
            Site.date_ad[0]= txtDateAd.getText().toString();
            Site.class_id[0] = txtClassId.getText().toString();
            Site.class_name[0] = txtClassName.getText().toString();
            Site.section[0] = txtSection.getText().toString();
            new AttendenceFormWindow().showPopupWindow(anchorView);
        }
        else if(item.getItemId()==R.id.attndencedtl){
            popupDialog.dismissDialog();
            // The detail screen gets the record id in Site.attend_id, not Site.id, along with the
            // same class, section and dates.
            Site.attend_id[0]= txtId.getText().toString();
            Site.date_bs[0]=txtDateBs.getText().toString();
            Site.date_ad[0]= txtDateAd.getText().toString();
            Site.class_id[0] = txtClassId.getText().toString();
            Site.class_name[0] = txtClassName.getText().toString();
            Site.section[0] = txtSection.getText().toString();
            startActivity(new Intent(this, AttendencedetailActivity.class));
        }
        // Returning the superclass result lets any other item fall through to the default
        // handling.
        return super.onContextItemSelected(item);
    }

    private void delete(final String attendences){
        StringRequest request = new StringRequest(Request.Method.POST, apiAttendenceDelete, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try{
                    JSONObject object = new JSONObject(s);
                    boolean success = object.getBoolean("success");
                    if(success){
                        // A successful delete re-runs the search with the current filters, so the
                        // list reflects the server; a reply with success false is silent.
                        btnSearch.callOnClick();//to load Attendencelist
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    Toast.makeText(AttendenceActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AttendenceActivity.this, "Fail to get response..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("attends", attendences);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Returns the on-screen child for a visible position. For example, with first visible position
     * 10 and 5 children, position 12 gives child 2; positions outside 10..14 get a new view from
     * the adapter's getView with no convertView.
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
     * Downloads one image URL on a background thread and delivers the bitmap to the given view on
     * the main thread.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView = imageView;
        }
        @Override
        protected Bitmap doInBackground(String... urls) {
            String imageURL = urls[0];
            Bitmap bimage = null;
            // try-with-resources closes the stream; any failure, such as a bad URL or an
            // undecodable image, is logged and leaves the result null.
            try (InputStream in = new URL(imageURL).openStream()) {
                bimage = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error Message", e.toString());
                e.printStackTrace();
            }
            return bimage;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result is set as it is, leaving the view without an image.
            imageView.setImageBitmap(result);
        }
    }

}
