/*
 * Binds each ModelHomework to a row layout for the homework ListView, writing its ids, year, date,
 * class, subject, chapter and question into TextViews. HomeworkActivity later reads those
 * TextViews back when a row's context menu is used, so every id shown here must stay in the
 * layout.
 */
package com.example.adminschool.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.adminschool.R;

import java.util.ArrayList;

public class HomeworkAdapter extends ArrayAdapter<ModelHomework> {
    /**
     * It is the same list given to the ArrayAdapter superclass, so positions here match the
     * adapter's count.
     */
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
        // A new row is inflated on every call and the recycled convertView is ignored. This is why
        // getViewByPosition can call getView with null and still get a complete row.
        convertView = mInflater.inflate(mViewResourceId, null);
        ModelHomework homework = modelHomework.get(position);
        // Long-clickable rows are what let the activity's registered context menu open on a long
        // press.
        convertView.setLongClickable(true);

        if (homework != null) {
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



            // A null field is skipped, so that TextView keeps whatever text the layout gives it.
            if(homework.getId() != null) {
                txtId.setText(homework.getId());
            }
            if(homework.getAcad_year() != null) {
                txtAcadYear.setText(homework.getAcad_year());
            }
            if(homework.getDate_bs() != null) {
                txtDate.setText(homework.getDate_bs());
            }
            if(homework.getTeacher_id() != null) {
                txtTeacherId.setText(homework.getTeacher_id());
            }
            if(homework.getSubject_id() != null) {
                txtSubjectId.setText(homework.getSubject_id());
            }
            if(homework.getSubject_name() != null) {
                txtSubject.setText(homework.getSubject_name());
            }
            if(homework.getClass_id() != null) {
                txtClassId.setText(homework.getClass_id());
            }
            if(homework.getClass_name() != null) {
                txtClass.setText(homework.getClass_name());
            }
            if(homework.getChapter_name() != null) {
                txtChapterName.setText(homework.getChapter_name());
            }
            if(homework.getQuestion() != null) {
                txtQuestion.setText(homework.getQuestion());
            }


        }

        return convertView;
    }
}
