/*
 * Binds genre rows from parallel caption and uri arrays. Each caption carries a name followed by a
 * count in markup, which getView splits into a title and an "N elements" line. The uri is kept as
 * the content description of the row layout.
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

public class Genres extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] uri;
    private final String[] caption;

    static class ViewHolder {
        public TextView genres_caption;
        public TextView genres_info;
        public LinearLayout genres_uri;
    }

    public Genres(Activity context, String[] caption, String[] uri) {
        super(context, R.layout.adapter_genres, uri);
        this.context = context;
        this.caption = caption;
        this.uri = uri;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_genres, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.genres_caption = (TextView) rowView.findViewById(R.id.genres_caption);
            viewHolder.genres_info = (TextView) rowView.findViewById(R.id.genres_info);
            viewHolder.genres_uri = (LinearLayout) rowView.findViewById(R.id.genres_uri);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        String text = caption[position];
        // Every caption needs a "<", because it separates the name from the count. For "Drama
        // <b>(12)</b>" the index is 6 and the title is "Drama". Removing the bold tags and the
        // parentheses leaves "12", shown followed by a space and the R.string.elements text.
        int index = text.indexOf("<");
        String countFull = text.substring(index);
        text = text.substring(0, index);

        String title = text.trim();
        String count = countFull.replace("<b>", "");
        count = count.replace("</b>", "");
        count = count.replace("(", "");
        count = count.replace(")", "").trim();
        count = count + " " + context.getBaseContext().getResources().getString(R.string.elements);

        holder.genres_caption.setText(title);
        holder.genres_info.setText(count);
        holder.genres_uri.setContentDescription(uri[position]);

        return rowView;
    }
}
