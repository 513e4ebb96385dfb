package com.example.adminschool.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

/**
 * Rows expose ids and names in TextViews. HomeworkActivity reads these back to edit or delete an
 * entry, so the ids here must match the ones it looks up.
 */
public class HomeworkAdapter extends ArrayAdapter<ModelHomework> {
    private ArrayList<ModelHomework> modelHomework;
    private LayoutInflater mInflater;
    private int mViewResourceId;

    public HomeworkAdapter(Context ctx, int viewResourceId, ArrayList<ModelHomework> modelHomework) {
        super(ctx, viewResourceId, modelHomework);
        this.modelHomework = modelHomework;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. Each call therefore
        // returns an independent view, which getViewByPosition relies on for off-screen rows.
        convertView = mInflater.inflate(mViewResourceId, null);
        ModelHomework modelBill = modelHomework.get(position);
        // Long clicks must be enabled for the activity's context menu to open on a row.
        convertView.setLongClickable(true);

        // A null entry yields a bare row with the layout's default text.
        if (modelBill != null) {
            final TextView txtId = (TextView) convertView.findViewById(R.id.txtId);
            final TextView txtAcadYear = (TextView) convertView.findViewById(R.id.txtAcadYear);
            final TextView txtDate = (TextView) convertView.findViewById(R.id.txtDateBs);
            final TextView txtTeacherId = (TextView) convertView.findViewById(R.id.txtTeacherId);
            final TextView txtSubjectId = (TextView) convertView.findViewById(R.id.txtSubjectId);
            final TextView txtSubject = (TextView) convertView.findViewById(R.id.txtSubject);
            final TextView txtClassId = (TextView) convertView.findViewById(R.id.txtClassId);
            final TextView txtClass = (TextView) convertView.findViewById(R.id.txtClass);
            final TextView txtChapterName = (TextView) convertView.findViewById(R.id.txtChapterName);
            final TextView txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);



            // A null field leaves that TextView at its layout default instead of setting null
            // text.
            if(modelBill.getId() != null) {
                txtId.setText(modelBill.getId());
            }
            if(modelBill.getAcad_year() != null) {
                txtAcadYear.setText(modelBill.getAcad_year());
            }
            if(modelBill.getDate_bs() != null) {
                txtDate.setText(modelBill.getDate_bs());
            }
            if(modelBill.getTeacher_id() != null) {
                txtTeacherId.setText(modelBill.getTeacher_id());
            }
            if(modelBill.getSubject_id() != null) {
                txtSubjectId.setText(modelBill.getSubject_id());
            }
            if(modelBill.getSubject_name() != null) {
                txtSubject.setText(modelBill.getSubject_name());
            }
            if(modelBill.getClass_id() != null) {
                txtClassId.setText(modelBill.getClass_id());
            }
            if(modelBill.getClass_name() != null) {
                txtClass.setText(modelBill.getClass_name());
            }
            if(modelBill.getChapter_name() != null) {
                txtChapterName.setText(modelBill.getChapter_name());
            }
            if(modelBill.getQuestion() != null) {
                txtQuestion.setText(modelBill.getQuestion());
            }


        }

        return convertView;
    }
}
