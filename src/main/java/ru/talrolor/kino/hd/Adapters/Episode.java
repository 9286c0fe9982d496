/*
 * Binds episode rows from parallel arrays of captions, file paths and viewed-icon visibilities,
 * all indexed by position; the file array given to the base adapter sets the row count. getView
 * splits each caption at its first "<br>" into a title line and an optional detail line. It also
 * shows the file path as text and applies the visibility value to the viewed icon.
 */
package ru.talrolor.kino.hd.Adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.talrolor.kino.hd.R;

public class Episode extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] file;
    private final String[] caption;
    private final Integer[] visibility;

    static class ViewHolder {
        public TextView episode_caption;
        public TextView file_uri;
        public TextView episode_data;
        public ImageView viewed;
    }

    /**
     * visibility holds View visibility constants, which are applied unchanged to the viewed icon
     * of the row at the same position.
     */
    public Episode(Activity context, Integer[] visibility, String[] caption, String[] file) {
        super(context, R.layout.activity_episodes, file);
        this.context = context;
        this.caption = caption;
        this.file = file;
        this.visibility = visibility;
    }

    private int fetchAccentColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_episodes, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.episode_caption = (TextView) rowView.findViewById(R.id.episode_caption);
            viewHolder.file_uri = (TextView) rowView.findViewById(R.id.file_url);
            viewHolder.episode_data = (TextView) rowView.findViewById(R.id.episode_data);
            viewHolder.viewed = (ImageView) rowView.findViewById(R.id.episode_viewed);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        String cap_data = caption[position];
        String cap = cap_data;
        // For "Ep 1<br>20 min<br>HD" the title is "Ep 1". substring(4) drops the leading "<br>" to
        // give "20 min<br>HD", and the remaining tags become separators, giving "20 min | HD".
        // When the caption has no "<br>", the detail line is hidden, which also clears it on a
        // recycled row.
        if (cap_data.contains("<br>")){
            int index = cap_data.indexOf("<br>");
            cap = cap_data.substring(0, index);
            cap_data = cap_data.substring(index).substring(4).trim();
            cap_data = cap_data.replace("<br>", " | ").trim();
            holder.episode_data.setText(cap_data);
            holder.episode_data.setVisibility(View.VISIBLE);
        } else {
            holder.episode_data.setVisibility(View.GONE);
        }

        String fileName = file[position].substring(file[position].lastIndexOf("/")).substring(1);

        holder.viewed.setVisibility(visibility[position]);

        holder.episode_caption.setText(cap);
        holder.file_uri.setText(file[position]);
        return rowView;
    }


}
