/*
 * Binds a list of ItemResolution entries to the rows of a list widget, showing each entry's
 * resolution and quality text in an inflated item_resolution row. getCount and getItem treat a
 * null list as empty. getView reuses recycled rows through a ViewHolder kept in the view's tag, so
 * the id lookups happen once per inflated row.
 */
package org.rentalor.allvideodownloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ResolutionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ItemResolution> arrayList;

    /**
     * Caches a row's two TextViews so that a recycled view can skip findViewById.
     */
    static class ViewHolder {
        TextView resolution;
        TextView quality;
    }

    public ResolutionAdapter(Context context, ArrayList<ItemResolution> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public int getCount() {
        if (this.arrayList != null) {
            return this.arrayList.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (this.arrayList != null) {
            return this.arrayList.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        // The row id is the position itself, so an id follows the slot in the list and not the
        // item in it.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_resolution, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.resolution = (TextView) view.findViewById(R.id.txt_resolution);
            viewHolder.quality = (TextView) view.findViewById(R.id.txt_quality);
            view.setTag(viewHolder);
        } else {
            // Every view this adapter inflates is tagged with its holder, so a recycled view
            // always carries one here.
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.resolution.setText(this.arrayList.get(position).getResolution());
        viewHolder.quality.setText(this.arrayList.get(position).getQuality());
        return view;
    }
}
