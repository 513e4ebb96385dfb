/*
 * Shows the main menu after login: the user name saved in the "loginDetails" preferences, today's
 * date from DateConverter, the school logo fetched in the background, and a grid of services. The
 * grid is driven by the parallel arrays serviceNameList and serviceImages. A click is routed by
 * comparing the clicked name, so only Homework and Class Attendence open another screen. The logo
 * URL depends on Server.project_server[0], which MainActivity fills during login.
 */
package com.example.adminschool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.adminschool.attendence.AttendenceActivity;
import com.example.adminschool.converters.date.DateConverter;
import com.example.adminschool.homework.HomeworkActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends AppCompatActivity {


    private TextView textUserId, textUserName, textUserRole;
    SharedPreferences pref;
    private GridView servicegrid;
    /**
     * Parallel arrays: the grid position is used as an index into both, so they must keep the same
     * length and order.
     */
    public static String[] serviceNameList = {"Student List", "Billing", "Examination", "Homework", "Class Attendence", "Change Password"};
    public static int[] serviceImages = {R.mipmap.studentinfo, R.mipmap.billing, R.mipmap.examinfo, R.drawable.homework,R.drawable.attendence,R.drawable.changepass};
    private DateConverter converter = new DateConverter();

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


            setContentView(R.layout.activity_service);
            pref = getSharedPreferences("loginDetails", MODE_PRIVATE);
            getIntent();

            ImageView imgView = findViewById(R.id.imageView);

            TextView txtDateBs = findViewById(R.id.txtDateBs);
            TextView txtUserName = findViewById(R.id.txtUserName);
            TextView txtPageTitle = findViewById(R.id.txtPageTitle);
            // If project_server[0] is still empty, this URL has no scheme, the download fails, and
            // a null bitmap is passed to the image view.
            String logoUrl = Server.project_server[0] + "resources/images/logo.png";
            new DownloadImageFromInternet(imgView).execute(logoUrl);
            // getString returns null when the key is missing, which shows as "User: null".
            txtUserName.setText("User: " + pref.getString("userName", null));
            txtPageTitle.setText("Main Menu");
            try {
                converter.setCurrentDate();
                // Each part gets a leading zero and is then cut to its last characters: month 3
                // becomes "03" and stays "03", month 11 becomes "011" and is cut to "11"; the year
                // keeps its last four characters.
                String nepaliMonth = "0" + converter.getNepaliMonth();
                String nepaliDate = "0" + converter.getNepaliDate();
                String nepaliYear = "0" + converter.getNepaliYear();

                String nDateMonth = nepaliMonth.substring(nepaliMonth.length() - 2);

                String nDateDate = nepaliDate.substring(nepaliDate.length() - 2);
                String nDateYear = nepaliYear.substring(nepaliYear.length() - 4);

                String nDate = nDateYear + "/" + nDateMonth + "/" + nDateDate;

                txtDateBs.setText("Date: " + nDate);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }


            servicegrid = findViewById(R.id.servicegrid);
            List<items> items = new ArrayList<>();
            items.add(new items(R.mipmap.studentinfo,"Student Info"));
            items.add(new items(R.mipmap.billing,"Bill Mgmt."));
            items.add(new items(R.mipmap.examinfo,"Exam Mgmt."));
            items.add(new items(R.drawable.homework,"Homework"));
            items.add(new items(R.mipmap.account,"Account Mgmt."));
            items.add(new items(R.mipmap.transportation,"Transport Mgmt."));
            items.add(new items(R.mipmap.notice,"Notice Mgmt."));

            CustomAdapter customAdapter = new CustomAdapter(
                    this, serviceNameList, serviceImages
            );

            servicegrid.setAdapter(customAdapter);
            // Matching is by label text, so renaming an entry in serviceNameList breaks its link
            // to its screen; entries with no match do nothing.
            servicegrid.setOnItemClickListener((parent, view, position, id) -> {
                if (serviceNameList[position].equals("Homework")) {
                    startActivity(new Intent(this, HomeworkActivity.class));
                } else if (serviceNameList[position].equals("Class Attendence")) {
                    startActivity(new Intent(this, AttendenceActivity.class));
                }
            });
    }
    /**
     * Fetches one bitmap off the main thread and sets it on the given view when done.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String imageURL = urls[0];
            Bitmap bimage = null;
            try (InputStream in = new URL(imageURL).openStream()) {
                bimage = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error Message", e.toString());
                e.printStackTrace();
            }
            // This is null when the URL is malformed, the connection fails, or the stream cannot
            // be decoded.
            return bimage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so the view can be updated here.
            imageView.setImageBitmap(result);
        }
    }

    }
