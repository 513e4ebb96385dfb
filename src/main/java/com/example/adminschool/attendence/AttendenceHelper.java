/*
 * Adapts a list of attendance registers to list rows. getView inflates the given row layout for
 * each position and writes every field of the ModelAttendence into its own TextView, plus a
 * combined class-and-section label. The list passed in is the one the adapter reads, so changes to
 * it show once the adapter is told the data changed.
 */
package com.example.adminschool.attendence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

/**
 * The registers' list. AttendenceActivity reads the row's TextViews back to edit, open or delete a
 * register, so the ids here must match the ones it looks up.
 */
public class AttendenceHelper extends ArrayAdapter<ModelAttendence> {
    private ArrayList<ModelAttendence> modelAttendenceArrayList;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    public AttendenceHelper(Context context, int mViewResourceId, ArrayList<ModelAttendence> modelAttendenceArrayList) {
        super(context, mViewResourceId, modelAttendenceArrayList);
        this.modelAttendenceArrayList = modelAttendenceArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mViewResourceId = mViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, with no parent and ignoring convertView, so no
        // values from an earlier row can remain in it.
        convertView = mInflater.inflate(mViewResourceId, null);
        ModelAttendence modelAttendence = modelAttendenceArrayList.get(position);
        convertView.setLongClickable(true);
        // A null entry leaves the row showing the layout's default texts.
        if (modelAttendence != null) {
            ((TextView) convertView.findViewById(R.id.txtId)).setText(modelAttendence.getId());
            ((TextView) convertView.findViewById(R.id.txtClassId)).setText(modelAttendence.getClass_id());
            ((TextView) convertView.findViewById(R.id.txtClassName)).setText(modelAttendence.getClass_name());
            ((TextView) convertView.findViewById(R.id.txtSection)).setText(modelAttendence.getSection());
            ((TextView) convertView.findViewById(R.id.txtClass)).setText(modelAttendence.getClass_name() + " - " + modelAttendence.getSection());
            ((TextView) convertView.findViewById(R.id.txtDateBs)).setText(modelAttendence.getDate_bs());
            ((TextView) convertView.findViewById(R.id.txtDateAd)).setText(modelAttendence.getDate_ad());
        }
        return convertView;
    }
}
