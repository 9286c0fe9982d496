/*
 * Binds season rows from parallel caption and count arrays and shows both strings unchanged. The
 * count array, given to the base adapter, sets the row count, so caption must be at least as long.
 * Rows are reused through a holder stored in the view tag, with inflation and lookups only for new
 * rows.
 */
package ru.talrolor.kino.hd.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.talrolor.kino.hd.R;

public class Seasons extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] count;
    private final String[] caption;

    static class ViewHolder {
        public TextView season_caption;
        public TextView season_episode_count;
    }

    public Seasons(Activity context, String[] caption, String[] count) {
        super(context, R.layout.adapter_seasons, count);
        this.context = context;
        this.caption = caption;
        this.count = count;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_seasons, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.season_caption = (TextView) rowView.findViewById(R.id.season_caption);
            viewHolder.season_episode_count = (TextView) rowView.findViewById(R.id.season_episode_count);
            rowView.setTag(viewHolder);
        }

        Seasons.ViewHolder holder = (Seasons.ViewHolder) rowView.getTag();
        holder.season_caption.setText(caption[position]);
        // count entries are Strings, so setText shows them as text rather than looking them up as
        // resource ids.
        holder.season_episode_count.setText(count[position]);

        return rowView;
    }
}
