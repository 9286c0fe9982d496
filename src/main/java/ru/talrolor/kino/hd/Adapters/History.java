/*
 * Binds watch-history rows from parallel title, date and uri arrays indexed by position; the uri
 * array sets the row count. Each row reuses its view and tagged holder. It shows the title and the
 * date after the localized R.string.seeing label, and stores the uri as the content description of
 * the row layout.
 */
package ru.talrolor.kino.hd.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.talrolor.kino.hd.R;

public class History extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] caption;
    private final String[] uri;
    private final String[] date;

    static class ViewHolder {
        public TextView fav_title;
        public TextView fav_date;
        public LinearLayout fav_uri;
    }

    public History(Activity context, String[] caption, String[] date, String[] uri) {
        super(context, R.layout.adapter_history, uri);
        this.context = context;
        this.caption = caption;
        this.uri = uri;
        this.date = date;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflation and view lookups happen only when no recycled row is supplied; a reused row
        // keeps its holder in the tag.
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_history, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.fav_title = (TextView) rowView.findViewById(R.id.fav_title);
            viewHolder.fav_date = (TextView) rowView.findViewById(R.id.fav_date);
            viewHolder.fav_uri = (LinearLayout) rowView.findViewById(R.id.fav_uri);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.fav_title.setText(caption[position]);
        holder.fav_date.setText(context.getString(R.string.seeing) + " " + date[position]);
        holder.fav_uri.setContentDescription(uri[position]);

        return rowView;
    }
}
