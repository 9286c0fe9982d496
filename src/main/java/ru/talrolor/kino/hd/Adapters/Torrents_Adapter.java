/*
 * ArrayAdapter that turns raw torrent page fragments into list rows, reusing row views through a
 * ViewHolder kept in each view's tag. getView pulls the numeric id and the visible link text out
 * of each fragment with string cuts and regular expressions.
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

/**
 * Rows for the torrent files of a film page. Each item is a raw page fragment from "full-torrent"
 * to its link's end; the row shows the link's text and carries "get=<id>" in its content
 * description, which Torrent.on_torrent_click reads.
 */
public class Torrents_Adapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] torrents;

    /**
     * Caches the row's child views, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        public TextView torrent_title;
        public LinearLayout torrent_row;
    }

    public Torrents_Adapter(Activity context, String[] torrents) {
        super(context, R.layout.adapter_torrents, torrents);
        this.context = context;
        this.torrents = torrents;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        // A null view means there is no row to recycle, so one is inflated and its holder is
        // attached once.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_torrents, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.torrent_title = (TextView) rowView.findViewById(R.id.torrent_title);
            viewHolder.torrent_row = (LinearLayout) rowView.findViewById(R.id.torrent_row);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // For 'full-torrent"><a href="/x?get=123&y">Part 1</a>', the id becomes "123" and the
        // title "Part 1".
        String raw = torrents[position];
        // The id follows "get=" in the link and ends at the first character that is not a digit.
        String id = raw.substring(raw.indexOf("get=") + 4).replaceAll("(?s)^(\\d+).*$", "$1");
        // The link's text, tags removed; a fragment cut before its text (full-torrent1) shows its id.
        String title = raw.substring(raw.indexOf('>') + 1).replaceAll("<[^>]*>", "").trim();
        // A leading "<" means an unclosed tag survived the stripping, which is treated like an
        // empty title.
        if (title.length() == 0 || title.startsWith("<")) title = "Torrent " + id;
        holder.torrent_title.setText(title);
        // The id goes after " get=" at the end of the description, so a reader can split it back
        // off the end.
        holder.torrent_row.setContentDescription(title + " get=" + id);
        return rowView;
    }
}
