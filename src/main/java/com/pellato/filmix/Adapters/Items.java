/*
 * Fills each row of a list from one HTML fragment per item: the adapter holds the raw strings, and
 * getView pulls fields out of each fragment with indexOf and substring, then writes them to the
 * row's views. Rows are recycled through a ViewHolder stored as the view's tag, so most fields
 * reset their view when their marker is absent. Parsing runs top to bottom over a shrinking copy
 * of the fragment: many blocks cut it to the text after the field they read, so later fields are
 * only searched past earlier ones. Posters load through Picasso unless a setting turns images off.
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

import com.squareup.picasso.Picasso;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * Backed by a plain array of strings; the layout id passed to super is the same one getView
 * inflates, and the row count comes from the array's length.
 */
public class Items extends ArrayAdapter<String> {
    private final Activity context;
    /**
     * Raw HTML fragment for each position, indexed directly by getView rather than read through
     * getItem.
     */
    private final String[] Data;

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups; one
     * instance is attached to each inflated row as its tag.
     */
    static class ViewHolder {
        public TextView items_title;
        public TextView items_genres;
        public TextView items_year;
        public TextView items_translate;
        public TextView items_actors;
        public TextView items_up;
        public TextView items_donw;
        public TextView items_quality;
        public ImageView items_img;
        public LinearLayout items_status;
        public TextView items_serial;
        public TextView items_serial_status;

    }

    public Items(Activity context, String[] Data) {
        super(context, R.layout.adapter_filmix_items, Data);
        this.context = context;
        this.Data = Data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder holder;
        // Only a new row is inflated and looked up. A recycled row brings its holder back through
        // getTag, and its views may still show whatever the last item bound to it left there.
        if (rowView == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_filmix_items, null, true);
            holder = new ViewHolder();
            holder.items_actors = (TextView) rowView.findViewById(R.id.item_actors);
            holder.items_translate = (TextView) rowView.findViewById(R.id.item_translate);
            holder.items_year = (TextView) rowView.findViewById(R.id.item_year);
            holder.items_genres = (TextView) rowView.findViewById(R.id.item_genres);
            holder.items_title = (TextView) rowView.findViewById(R.id.item_title);
            holder.items_quality = (TextView) rowView.findViewById(R.id.item_qualty);
            holder.items_donw = (TextView) rowView.findViewById(R.id.filmix_items_list_down);
            holder.items_up = (TextView) rowView.findViewById(R.id.filmix_items_list_up);
            holder.items_img = (ImageView) rowView.findViewById(R.id.item_poster);
            holder.items_serial = (TextView) rowView.findViewById(R.id.items_serial_status_txt);
            holder.items_status = (LinearLayout) rowView.findViewById(R.id.items_serial_status);
            holder.items_serial_status = (TextView) rowView.findViewById(R.id.item_serial_status);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // HTML of the item; most blocks below continue from the end of the field they parsed
        String meta = Data[position];
        String Link;
        String title;

        // Each field is parsed in its own try block with an empty catch. A malformed field leaves
        // only that view unchanged, and the rest of the row is still filled.
        try {
            // Each offset added to an index equals the length of the marker being searched for (26
            // characters here), so the substring starts right after the marker; changing a marker
            // string means changing its offset too. The > 0 test treats a match at index 0 the
            // same as a miss.
            int tmp = meta.indexOf("<span class=\"count green\">");
            if (tmp > 0){
                String part = meta.substring(tmp+26);
                title = part.substring(0,part.indexOf("<")).trim();
                holder.items_serial.setText(title);
                holder.items_status.setBackgroundResource(R.drawable.filmix_profile_quality_bg_green);
            } else {
                // A recycled row still shows the previous item's count and colour, so both are
                // cleared here. The red block below writes only when found.
                holder.items_serial.setText(R.string.empty);
                holder.items_status.setBackgroundResource(0);
            }
        }catch (Exception e){
        }
        try {
            // Runs after the green block, so when both counts are present, red wins because it
            // writes last.
            int tmp = meta.indexOf("<span class=\"count red\">");
            if (tmp > 0){
                String part = meta.substring(tmp+24);
                title = part.substring(0,part.indexOf("<")).trim();
                holder.items_serial.setText(title);
                holder.items_status.setBackgroundResource(R.drawable.filmix_profile_quality_bg_red);
            }
        }catch (Exception e){
        }
        try {
            int tmp = meta.indexOf("<span class=\"added-info\">");
            if (tmp > 0){
                String part = meta.substring(tmp+25);
                // Shortens the season word in any of three letter cases to S, so text such as
                // 'Сезон 3' becomes 'S 3'.
                title = part.substring(0, part.indexOf("<")).trim().replace("Сезон", "S")
                        .replace("СЕЗОН", "S")
                        .replace("сезон", "S");
               holder.items_serial_status.setText(title);
            } else {
                holder.items_serial_status.setText(R.string.empty);
            }
        }catch (Exception e){
        }

        try {
            meta.indexOf("<span class=\"ico\">Закрыт</span>");
        }catch (Exception e){
        }

        try {
            meta.indexOf("<span class=\"ico\">В эфире</span>");
        }catch (Exception e){
        }

        // From here on, a found field cuts meta to the text starting at its closing '<', so the
        // next search starts past it. The fields therefore have to appear in the HTML in the same
        // order as these blocks. The rating text is used as is, without trim.
        try {
            int tmp = meta.indexOf("rateinf ratePos\">");
            if (tmp > 0){
                String part = meta.substring(tmp+17);
                tmp = part.indexOf("<");
                meta = part.substring(tmp);
                title = part.substring(0,tmp);
                holder.items_up.setText(title);
            }
            else
            {
                // A missing rating shows the zero string resource instead of being left blank.
                holder.items_up.setText(R.string.zero);
            }
        }catch (Exception e){
        }

        try {
            int tmp = meta.indexOf("rateinf rateNeg\">");
            if (tmp > 0){
                String part = meta.substring(tmp+17);
                tmp = part.indexOf("<");
                meta = part.substring(tmp);
                title = part.substring(0,tmp);
                holder.items_donw.setText(title);
            }
            else
            {
                holder.items_donw.setText(R.string.zero);
            }
        }catch (Exception e){
        }

        try
        {
            // The poster URL is the text between '<img src="' (10 characters) and the next quote;
            // meta is then cut to begin at that quote.
            String part = meta.substring(meta.indexOf("<img src=\"") +10);
            int tmp = part.indexOf("\"");
            meta = part.substring(tmp);
            Link = part.substring(0, tmp);
            // The setting is read on every bind. When it is on, the poster is hidden; otherwise
            // Picasso loads the URL into the holder's view and shows null_poster if the load
            // fails.
            if(Settings.DISABLE_IMAGES.get(context)){
                holder.items_img.setVisibility(View.GONE);
            }else{
                Picasso.with(context).load(Link).error(R.drawable.null_poster).into(holder.items_img);
            }

        }
        catch (Exception e)
        {
        }

        try
        {
            int tmp = meta.indexOf("<div class=\"quality\">");
            if (tmp > 0){
                String part = meta.substring(tmp+21);
                tmp = part.indexOf("<");
                meta = part.substring(tmp);
                // Resolution numbers are stripped and the result is trimmed again, e.g. 'HDRip
                // 1080' becomes 'HDRip ' and then 'HDRip'. Without a quality block, the non_rip
                // string is shown instead.
                title = part.substring(0,tmp).trim()
                        .replace("360", "")
                        .replace("480", "")
                        .replace("720", "")
                        .replace("1080", "")
                        .replace("1440", "")
                        .replace("2160", "")
                        .trim();;
                holder.items_quality.setText(title);
            }else{
                holder.items_quality.setText(R.string.non_rip);
            }

        }
        catch (Exception e)
        {
        }

        try {
            // From the title on, a missing field hides its view with GONE and a found one sets it
            // VISIBLE again. A recycled row needs this after an earlier item hid the view.
            int tmp = meta.indexOf("class=\"btn-tooltip\">");
            if (tmp > 0){
                String part = meta.substring(tmp+20);
                tmp = part.indexOf("<");
                meta = part.substring(tmp);
                title = part.substring(0,tmp).trim();
                holder.items_title.setText(title);
                holder.items_title.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.items_title.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }

        try {
            int tmp = meta.indexOf("Жанр:</span><span class=\"item-content\">");
            if (tmp > 0){
                String part = meta.substring(tmp+39);
                tmp = part.indexOf("<");
                meta = part.substring(tmp);
                title = part.substring(0,tmp).trim();
                holder.items_genres.setText(title);
                holder.items_genres.setVisibility(View.VISIBLE);
            }else{
                // Without a genre line, the alternative headline's content attribute, read up to
                // its closing quote, fills the same view; the view is hidden only when both are
                // absent.
                tmp = meta.indexOf("itemprop=\"alternativeHeadline\" content=\"");
                if (tmp > 0){
                    String part = meta.substring(tmp+40);
                    title = part.substring(0,part.indexOf("\""));
                    holder.items_genres.setText(title.trim());
                    holder.items_genres.setVisibility(View.VISIBLE);
                }else{
                    holder.items_genres.setVisibility(View.GONE);
                }

            }
        }catch (Exception e){
        }

        try {
            // The marker ends inside the opening tag, so the code first skips past the next '>'
            // and then takes the link text up to '<', prefixed with the year label.
            int tmp = meta.indexOf("<a itemprop=\"copyrightYear\"");
            if (tmp > 0){
                String part = meta.substring(tmp+27);
                tmp = part.indexOf(">");
                part = part.substring(tmp+1);
                tmp =  part.indexOf("<");
                meta = part.substring(tmp);
                title = "Год: "+part.substring(0,tmp);
                holder.items_year.setText(title);
                holder.items_year.setVisibility(View.VISIBLE);
            }else{
                holder.items_year.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }

        try {
            int tmp = meta.indexOf("Перевод:</span><span class=\"item-content\">");
            if (tmp > 0){
                String part = meta.substring(tmp+42);
                tmp = part.indexOf("<");
                meta = part.substring(tmp);
                title = part.substring(0,tmp).trim();
                holder.items_translate.setText(title);
                holder.items_translate.setVisibility(View.VISIBLE);
            }else{
                holder.items_translate.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }

        try {
            String actorName = "";
            // Collects every actor tag left in meta after the translation. Each pass takes the
            // name up to '<' and cuts meta there, so the loop ends once no marker remains. Every
            // name is followed by ', ', the last one too: names Ann and Bob give 'Ann, Bob, '.
            // With no actors, the empty string is set, which clears a recycled row.
            while (meta.contains("itemprop=\"actor\">")){
                String part = meta.substring(meta.indexOf("itemprop=\"actor\">")+17);
                int tmp = part.indexOf("<");
                meta = part.substring(tmp);
                title = part.substring(0,tmp).trim();
                actorName += title+", ";
            }
            holder.items_actors.setText(actorName);
        }catch (Exception e){
        }
        return rowView;
    }


}
