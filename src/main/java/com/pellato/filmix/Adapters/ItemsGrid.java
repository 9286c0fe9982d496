/*
 * Binds grid cells from one HTML fragment per item, showing only a poster, a quality label, a
 * title and a status badge. getView reuses cells through a ViewHolder kept as the view's tag and
 * extracts each field with indexOf and substring inside its own try block, so an unreadable field
 * leaves only its own view untouched. Several blocks set the badge text and colour in turn, and
 * later matches override earlier ones. Only the image and quality blocks cut the fragment past
 * what they read, so the quality and the title are searched only after the poster.
 */
package com.pellato.filmix.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellato.filmix.Helpers.Domain;
import com.squareup.picasso.Picasso;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * Row count and items come from the backing array, while getView reads each position's raw
 * fragment directly from the field.
 */
public class ItemsGrid extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] Data;

    /**
     * Holds the five views each cell updates; they are found once, when the cell is inflated.
     */
    static class ViewHolder {
        public ImageView grd_items_img;
        public TextView grd_items_title;
        public TextView grd_items_quality;
        public LinearLayout items_status;
        public TextView items_serial;
    }

    public ItemsGrid(Activity context, String[] Data) {
        super(context, R.layout.adapter_grid_filmix_items_lsit, Data);
        this.context = context;
        this.Data = Data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        ItemsGrid.ViewHolder holder;
        // Only a new cell is inflated. A recycled cell returns with its holder and with whatever
        // the previous item left in its views.
        if (rowView == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_grid_filmix_items_lsit, null, true);
            holder = new ItemsGrid.ViewHolder();
            holder.grd_items_img = (ImageView) rowView.findViewById(R.id.grid_items_image);
            holder.grd_items_quality = (TextView) rowView.findViewById(R.id.grid_items_quality);
            holder.grd_items_title = (TextView) rowView.findViewById(R.id.grid_items_title);
            holder.items_serial = (TextView) rowView.findViewById(R.id.items_serial_status_txt);
            holder.items_status = (LinearLayout) rowView.findViewById(R.id.items_serial_status);
            rowView.setTag(holder);
        } else {
            holder = (ItemsGrid.ViewHolder) rowView.getTag();
        }

        // HTML of the item; some blocks below continue from the end of the field they parsed
        String meta = Data[position];
        String Link;
        String title;

        try {
            // Offsets match marker lengths, 26 for the green count marker and 24 for the red one,
            // so each substring begins just after its marker.
            int tmp = meta.indexOf("<span class=\"count green\">");
            if (tmp > 0) {
                String part = meta.substring(tmp + 26);
                title = part.substring(0, part.indexOf("<")).trim();
                holder.items_serial.setText(title);
                holder.items_status.setBackgroundResource(R.drawable.filmix_profile_quality_bg_green);
            } else {
                // A recycled cell still shows the previous item's text and colour, so both are
                // cleared here. The blocks below write them again only when their marker is found.
                holder.items_serial.setText(R.string.empty);
                holder.items_status.setBackgroundResource(0);
            }
        } catch (Exception e) {
        }
        try {
            int tmp = meta.indexOf("<span class=\"count red\">");
            if (tmp > 0) {
                String part = meta.substring(tmp + 24);
                title = part.substring(0, part.indexOf("<")).trim();
                holder.items_serial.setText(title);
                holder.items_status.setBackgroundResource(R.drawable.filmix_profile_quality_bg_red);
            }
        } catch (Exception e) {
        }
        try {
            // The added info goes into the same badge text as the counts and replaces any count
            // text. The badge colour is left as the count blocks set it.
            int tmp = meta.indexOf("<span class=\"added-info\">");
            if (tmp > 0) {
                String part = meta.substring(tmp + 25);
                title = part.substring(0, part.indexOf("<")).trim();
                holder.items_serial.setText(title);
            }
        } catch (Exception e) {
        }

        try {
            // The closed and airing markers recolour the badge after the counts, so they override
            // the count colour; the airing block runs last and wins when both markers are present.
            int tmp = meta.indexOf("<span class=\"ico\">Закрыт</span>");
            if (tmp > 0) {
                holder.items_status.setBackgroundResource(R.drawable.filmix_profile_quality_bg_red);
            }
        } catch (Exception e) {
        }

        try {
            int tmp = meta.indexOf("<span class=\"ico\">В эфире</span>");
            if (tmp > 0) {
                holder.items_status.setBackgroundResource(R.drawable.filmix_profile_quality_bg_green);
            }
        } catch (Exception e) {
        }

        try {
            String part = meta.substring(meta.indexOf("<img src=\"") + 10);
            int tmp = part.indexOf("\"");
            meta = part.substring(tmp);
            Link = part.substring(0, tmp);

            // A path that starts with '/' is made absolute by prefixing the domain returned by
            // Domain.Get, e.g. '/p/a.jpg' becomes that domain followed by '/p/a.jpg'.
            if(Link.startsWith("/")){
                Link = Domain.Get(context)+Link;
            }
            // When images are off, the poster is hidden; otherwise Picasso loads it and falls back
            // to null_poster on error.
            if(Settings.DISABLE_IMAGES.get(context)){
                holder.grd_items_img.setVisibility(View.GONE);
            }else{
                Picasso.with(context).load(Link).error(R.drawable.null_poster).into(holder.grd_items_img);
            }
        } catch (Exception e) {
        }

        try {
            int tmp = meta.indexOf("<div class=\"quality\">");
            if (tmp > 0) {
                String part = meta.substring(tmp + 21);
                tmp = part.indexOf("<");
                meta = part.substring(tmp);
                // Resolution numbers are removed so that only the label remains, e.g. 'WEBRip 720'
                // becomes 'WEBRip'.
                title = part.substring(0, tmp).trim()
                        .replace("360", "")
                        .replace("480", "")
                        .replace("720", "")
                        .replace("1080", "")
                        .replace("1440", "")
                        .replace("2160", "")
                        .trim();
                ;
                holder.grd_items_quality.setText(title);
            } else {
                holder.grd_items_quality.setText(R.string.non_rip);
            }


        } catch (Exception e) {
        }

        try {
            // The title is read from just past the 20-character tooltip marker up to the next '<'.
            // meta is not cut afterwards because nothing is parsed later.
            int tmp = meta.indexOf("class=\"btn-tooltip\">");

                String part = meta.substring(tmp + 20);
                tmp = part.indexOf("<");
                title = part.substring(0, tmp).trim();
                holder.grd_items_title.setText(title);
        } catch (Exception e) {
        }


        return rowView;
    }
}
