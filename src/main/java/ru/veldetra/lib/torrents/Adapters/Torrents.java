/*
 * Turns an array of JSON strings into list rows, one torrent per row, showing leechers, seeds,
 * size, title and server. Each row is inflated once and then reused: its five text views are
 * cached in a ViewHolder stored as the row's tag, and getView only refills them from the row's
 * JSON.
 */
package ru.veldetra.lib.torrents.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import ru.talrolor.kino.hd.R;

public class Torrents extends ArrayAdapter<String> {

    private final Activity context;
    /**
     * One JSON object string per row; the same array goes to the superclass, so its length sets
     * the row count.
     */
    private final String[] Data;

    public Torrents(Activity context, String[] Data) {
        super(context, R.layout.adapter_search_torrent, Data);
        this.context = context;
        this.Data = Data;
    }

    /**
     * Caches the row's text views so a reused row skips the findViewById lookups; it is kept in
     * the row's tag.
     */
    static class ViewHolder {
        public TextView title;
        public TextView size;
        public TextView seeds;
        public TextView leachers;
        public TextView server;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;
        ViewHolder viewHolder;
        // The list passes null when it has no old row to reuse; only then is the layout inflated
        // and a holder built.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // With a null parent the true attach flag has no effect, and the layout root's params
            // are not resolved against the list.
            rowView = inflater.inflate(R.layout.adapter_search_torrent, null, true);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.torrent_title);
            viewHolder.size = (TextView) rowView.findViewById(R.id.torrent_size);
            viewHolder.seeds = (TextView) rowView.findViewById(R.id.torrent_seeds);
            viewHolder.leachers = (TextView) rowView.findViewById(R.id.torrent_leachers);
            viewHolder.server = (TextView) rowView.findViewById(R.id.torrent_server);
            rowView.setTag(viewHolder);
        } else {
            // Every row this adapter creates is tagged in the branch above, so a reused row
            // carries its holder.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // A bad JSON string or a missing key empties the row, so a recycled row keeps nothing of
        // the torrent it showed before.
        try {
            // The string is parsed anew on each bind, e.g. {"title":"A","size":"1
            // GB","seeds":"5","leachers":"2","server":"x"}.
            JSONObject object = new JSONObject(Data[position]);
            viewHolder.leachers.setText(object.getString("leachers"));
            viewHolder.seeds.setText(object.getString("seeds"));
            viewHolder.size.setText(object.getString("size"));
            // "&#039;" is replaced before "&amp;", so "&amp;#039;" shows as "&#039;", not as an
            // apostrophe.
            viewHolder.title.setText(object.getString("title")
                    .replace("&#039;", "'")
                    .replace("&amp;", "&"));
            viewHolder.server.setText(object.getString("server"));
        } catch (Exception ex) {
            viewHolder.leachers.setText("");
            viewHolder.seeds.setText("");
            viewHolder.size.setText("");
            viewHolder.title.setText("");
            viewHolder.server.setText("");
        }
        return rowView;
    }

}
