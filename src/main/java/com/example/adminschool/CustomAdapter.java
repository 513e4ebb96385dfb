/*
 * Supplies a grid's tiles from two parallel arrays. getView inflates service_item only when there
 * is no recycled view, then fills its image and text from the same position. getCount and getItem
 * use names alone, so images must hold at least as many entries as names.
 */
package com.example.adminschool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * The main menu's grid: each tile is a service's image and name.
 * */

public class CustomAdapter extends BaseAdapter {
    private String[] names;
    private int[] images;
    private LayoutInflater mInflater;

    public CustomAdapter(Context context, String[] names, int[] images) {
        this.names = names;
        this.images = images;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and only its image and text are overwritten, so both
        // must be set for every position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.service_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.imgService)).setImageResource(images[position]);
        ((TextView) convertView.findViewById(R.id.txtService)).setText(names[position]);
        return convertView;
    }
}
