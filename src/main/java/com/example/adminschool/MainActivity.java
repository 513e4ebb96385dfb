/*
 * Handles the login screen. On start it checks storage access and asks for it if missing. On the
 * login button it checks the form and posts the credentials to the login endpoint. A successful
 * login chains three Volley requests in order: checkLogin, then getAcadYear, then loadOrgInfo,
 * each queued only from the previous one's success handler. The last one opens ServiceActivity and
 * closes this screen. Results go both to the static slots in Site and Server and to the
 * "loginDetails" shared preferences, and apiFY and apiOrg stay empty until checkLogin sets them,
 * so the later two steps can only work after a successful login.
 */
package com.example.adminschool;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.popup_message_dialog.PopupDialog;
import com.example.adminschool.popup_message_dialog.Styles;
import com.example.adminschool.popup_message_dialog.listener.OnDialogButtonClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Form inputs and button, looked up in onCreate; checkLogin reads the two fields' text each
     * time the button is pressed.
     */
    EditText email, pwd;
    Button btnLogin;
    /**
     * Opened in onCreate on the "loginDetails" file; every success handler writes through it, so
     * it must be set before any request is queued.
     */
    SharedPreferences pref;
    /**
     * Shared by checkLogin and getAcadYear; each assignment replaces the reference to the earlier
     * request.
     */
    private StringRequest request;
    /**
     * Created anew on each login click; the response handlers change its message later, so they
     * act on the instance from the latest click.
     */
    private ProgressDialog pDialog;

    /**
     * Progress popup shown on a login click and closed by checkLogin on an empty field or by the
     * login response handlers before any result popup appears.
     */
    private PopupDialog popupDialog;
    private static final String TAG = MainActivity.class.getName();

    /**
     * Endpoint URLs built from Server.project_server[0] after a successful login; being static,
     * they keep their last values across new instances of this activity in the same process.
     */
    private static String apiFY = "";
    private static String apiOrg = "";

    /**
     * Saved under the "gAcadYear" key by the login success handler; getAcadYear later overwrites
     * that key with the year returned by the server.
     */
    public String gAcadYear;

    /**
     * Runtime permissions requested together below Android 11; from Android 11 on, all-files
     * access is checked instead.
     */
    private String[] permissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    /**
     * Opens the all-files-access settings screen; its callback rechecks access when the user comes
     * back.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // requestPermission's dialog uses activityResultLauncher, which is only assigned further
        // down; this works because the dialog button can only be pressed after onCreate has
        // returned.
        if (!checkPermission()) {
            requestPermission();
        } else {
            Toast.makeText(this, "We Have Permission", Toast.LENGTH_SHORT).show();
        }
        // registerForActivityResult is called during onCreate, before the activity is started, as
        // the Activity Result API requires.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        // The ActivityResult itself is ignored; access is read back directly from
                        // the system.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (Environment.isExternalStorageManager()) {
                                Toast.makeText(MainActivity.this, "We Have Permission", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(MainActivity.this, "You  Denied the permission", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(MainActivity.this, "You Denied the permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


        // ServiceActivity opens the same "loginDetails" file, which is how the saved user name
        // reaches the main menu.
        pref = getSharedPreferences("loginDetails", MODE_PRIVATE); // Storage Shared Pref
        email = (EditText) findViewById(R.id.email);
        pwd = (EditText) findViewById(R.id.pwd);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-cancellable progress popup blocks the screen until a response handler or
                // an empty-field check closes it.
                popupDialog = PopupDialog.getInstance(MainActivity.this);
                popupDialog.getInstance(MainActivity.this)
                        .setStyle(Styles.PROGRESS)
                        .setProgressDialogTint(0)
                        .setCancelable(false)
                        .showDialog();
                pDialog = new ProgressDialog(MainActivity.this);
                pDialog.setMessage("Please ... Wait !!!");
                pDialog.show();
                // checkLogin only checks the form and queues the request, so it returns before the
                // server answers and the dismiss below runs at once; the popup, not pDialog, is
                // what stays up during the request.
                checkLogin();
                pDialog.dismiss();
            }
        });


    }

    /**
     * Returns true when storage access is already held: from Android 11 (API 30) on, that means
     * all-files access; below it, both read and write permissions must be granted.
     */
    private boolean checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        int readCheck = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE); //Always be PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
        int writeCheck = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);

        return readCheck == PackageManager.PERMISSION_GRANTED && writeCheck == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Asks for the same access that checkPermission tests, by the route that fits the running
     * version.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // All-files access cannot be granted through a runtime prompt, so a non-cancellable
            // dialog sends the user to the system settings screen instead.
            new AlertDialog.Builder(this)
                    .setTitle("Permission")
                    .setMessage("Please give the Storage permission")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                intent.addCategory("android.intent.category.DEFAULT");
                                // The "package:" URI points the settings screen at this app.
                                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                                activityResultLauncher.launch(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                activityResultLauncher.launch(intent);
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            // Both permissions are requested at once; 30 is the request code returned with the
            // user's answer.
            ActivityCompat.requestPermissions(MainActivity.this, permissions, 30);
        }
    }


    /**
     * Last step of the login chain: posts to apiOrg, fills the Site org slots from the first entry
     * of "orgs", saves four of them to preferences, then moves to the main menu.
     */
    private void loadOrgInfo() {
        StringRequest add_request = new StringRequest
                (Request.Method.POST, MainActivity.apiOrg, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("orgs");
                                // Only element 0 is read; an empty array or a missing key throws
                                // JSONException, which lands in the catch below.
                                String orgId = jsonArray.getJSONObject(0).getString("id");
                                String orgName = jsonArray.getJSONObject(0).getString("orgName");
                                String orgAddress = jsonArray.getJSONObject(0).getString("address");
                                String orgContactNo = jsonArray.getJSONObject(0).getString("telephoneNo");
                                String orgEmail = jsonArray.getJSONObject(0).getString("email");
                                String orgRegdNo = jsonArray.getJSONObject(0).getString("regdNo");
                                String orgEstd = jsonArray.getJSONObject(0).getString("estd");

                                Site.orgId[0] = orgId;
                                Site.orgName[0] = orgName;
                                Site.orgAddress[0] = orgAddress;
                                Site.orgContactNo[0] = orgContactNo;
                                Site.orgEmail[0] = orgEmail;
                                Site.orgRegdNo[0] = orgRegdNo;
                                Site.orgEstd[0] = orgEstd;


                                // Only id, name, address and contact number are saved; email,
                                // registration number and the establishment value are kept only in
                                // Site and are lost with the process.
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("orgId", orgId);
                                editor.putString("orgName", orgName);
                                editor.putString("orgAddress", orgAddress);
                                editor.putString("orgContactNo", orgContactNo);


                                // commit writes synchronously, so the values are stored before
                                // ServiceActivity starts and reads the same file.
                                editor.commit();

                                Intent mainActivity = new Intent(MainActivity.this, ServiceActivity.class);

                                startActivity(mainActivity);

                                // finish removes the login screen, so Back from the main menu does
                                // not return to it.
                                finish();
                            } else {
                                // Failures here only change pDialog's message; there is no
                                // navigation or popup, so the user stays on the login screen.
                                pDialog.setMessage("Network  Failed!");

                            }

                        } catch (JSONException e) {
                            pDialog.setMessage("Server Data can not be reached!");
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.setMessage("Server is not connected!");

                    }
                });

        // Queued through MySingleton; the listeners above run when the request completes.
        MySingleton.getInstance(MainActivity.this).addToRequestQueue(add_request);


    }

    /**
     * Middle step: posts to apiFY, stores "acadyear" under the "gAcadYear" key, then calls
     * loadOrgInfo.
     */
    private void getAcadYear() {
        request = new StringRequest(Request.Method.POST, apiFY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {

                        String acadYear = jsonObject.getString("acadyear");


                        SharedPreferences.Editor editor = pref.edit();

                        editor.putString("gAcadYear", acadYear);

                        editor.commit();
                        // The school info opens the main menu, so it is asked for once the year is saved.
                        loadOrgInfo();
                    } else {
                        // A false success flag ends the chain here, so the main menu is never
                        // opened.
                        pDialog.setMessage("Acad. Year Not Found");


                    }

                } catch (JSONException e) {
                    pDialog.setMessage("Server Data can not be reached!");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.setMessage("Server is not connected!");

            }
        });

        MySingleton.getInstance(MainActivity.this).addToRequestQueue(request);

    }

    /**
     * Runs on each login click. An empty field stops it before any request is made; otherwise it
     * posts the form as "email" and "pass" and, on success, starts getAcadYear.
     */
    private void checkLogin() {
        //Read values from the login form.
        String emailToString = email.getText().toString();
        String pwdToString = pwd.getText().toString();

        //1. Validate Form Data

        if (TextUtils.isEmpty(emailToString)) {
            // The progress popup is closed here because no response will arrive to close it; the
            // username is checked first, so with both fields empty only it gets the error.
            email.setError("Please enter your username");
            email.requestFocus();
            popupDialog.dismissDialog();
            return;
        }


        if (TextUtils.isEmpty(pwdToString)) {
            pwd.setError("Please enter your password");
            pwd.requestFocus();
            popupDialog.dismissDialog();
            return;
        }

        //2. Send the credentials to the server and handle its response.
        String api = Server.multiuser_server + "api/Staff/login.php";
        // The login URL uses multiuser_server directly, since project_server is only filled in
        // after this response.
        request = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonobject = new JSONObject(response);

                    if (jsonobject.getBoolean("success")) {
                        JSONArray userarray = jsonobject.getJSONArray("staffs");
                        // A true success flag with an empty "staffs" array is treated as a failed
                        // login.
                        if (userarray.length() > 0) {
                            Site.userId[0] = userarray.getJSONObject(0).getString("id");
                            Site.userName[0] = userarray.getJSONObject(0).getString("staffName");
                            Site.roleId[0] = userarray.getJSONObject(0).getString("designationId");
                            Site.role[0] = userarray.getJSONObject(0).getString("designation");
                            // ServiceActivity's logo URL and the apiFY and apiOrg URLs below are
                            // built from this base, copied from the login server once the user is
                            // known.
                            Server.project_server[0] = Server.multiuser_server;

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("userId", userarray.getJSONObject(0).getString("id"));
                            editor.putString("userName", userarray.getJSONObject(0).getString("staffName"));

                            editor.putString("roleId", userarray.getJSONObject(0).getString("designationId"));
                            editor.putString("role", userarray.getJSONObject(0).getString("designation"));

                            editor.putString("gAcadYear", gAcadYear);
                            editor.commit();
                            // The progress popup closes here even though two more requests follow.
                            popupDialog.dismissDialog();

                            // Both URLs must be set before getAcadYear runs, because the request
                            // builders read these statics when the requests are created; org_id is
                            // fixed to 1.
                            MainActivity.apiFY = Server.project_server[0] + "api/AcadYear/getCurAcadYear.php";
                            MainActivity.apiOrg = Server.project_server[0] + "api/Org/getSchoolInfo.php?org_id=" + "1";

                            getAcadYear();

                        } else {
                            //Show the login failed popup.
                            popupDialog.dismissDialog();
                            // The same failure popup is shown on every failure path; dismissDialog
                            // first closes the progress popup.
                            popupDialog.getInstance(MainActivity.this)
                                    .setStyle(Styles.FAILED)
                                    .setHeading("Message")
                                    .setDescription("Loggin Failed!")
                                    .setCancelable(false)
                                    .showDialog(new OnDialogButtonClickListener() {
                                        @Override
                                        public void onDismissClicked(Dialog dialog) {
                                            super.onDismissClicked(dialog);
                                        }
                                    });
                        }
                        pDialog.dismiss();
                    } else {
                        popupDialog.dismissDialog();
                        popupDialog.getInstance(MainActivity.this)
                                .setStyle(Styles.FAILED)
                                .setHeading("Message")
                                .setDescription("Loggin Failed!")
                                .setCancelable(false)
                                .showDialog(new OnDialogButtonClickListener() {
                                    @Override
                                    public void onDismissClicked(Dialog dialog) {
                                        super.onDismissClicked(dialog);
                                    }
                                });

                        pDialog.setMessage("Login Failed!");
                    }
                } catch (JSONException e) {
                    popupDialog.dismissDialog();
                    popupDialog.getInstance(MainActivity.this)
                            .setStyle(Styles.FAILED)
                            .setHeading("Message")
                            .setDescription("Loggin Failed!")
                            .setCancelable(false)
                            .showDialog(new OnDialogButtonClickListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });

                    pDialog.setMessage("Server Data can not be reached!");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors also put the Volley error text in a long toast and in
                // the log.
                popupDialog.dismissDialog();
                popupDialog.getInstance(MainActivity.this)
                        .setStyle(Styles.FAILED)
                        .setHeading("Message")
                        .setDescription("Loggin Failed!")
                        .setCancelable(false)
                        .showDialog(new OnDialogButtonClickListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
                //Show the error in a toast and log it.
                Toast.makeText(getApplicationContext(), "Response :" + error.toString(), Toast.LENGTH_LONG).show();
                Log.i(TAG, "Error :" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", emailToString);
                params.put("pass", pwdToString);
                return params;
            }
        };
        MySingleton.getInstance(MainActivity.this).addToRequestQueue(request);
    }


}
