/*
 * Fills the same item row layout as the list adapter from one HTML fragment per item, but it shows
 * missing genre, year, translation and title by setting the empty string rather than hiding the
 * view. getView recycles rows through a ViewHolder kept as the view's tag and reads each field
 * with indexOf and substring in its own try block. Many blocks cut the fragment to the text after
 * the field they read, so the fields must appear in the HTML in the order the blocks run. Genres
 * and actors are read up to the closing div and passed through Html.fromHtml to drop inner tags,
 * and relative poster paths get the domain prefix.
 */
package com.pellato.filmix.Adapters;

import android.app.Activity;
import android.text.Html;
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
 * The row count comes from the backing array; each position's HTML is read by getView straight
 * from the field.
 */
public class ItemsMain extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] Data;

    /**
     * Caches the row's twelve child views so that recycled rows skip findViewById; the holder
     * travels with the row as its tag.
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

    public ItemsMain(Activity context, String[] Data) {
        super(context, R.layout.adapter_filmix_items, Data);
        this.context = context;
        this.Data = Data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder holder;
        // Only a new row is inflated. A recycled one keeps the previous item's text, which is why
        // most blocks below write a value even when their field is missing.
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
            holder.items_serial_status = (TextView) rowView.findViewById(R.id.item_serial_status);
            holder.items_status = (LinearLayout) rowView.findViewById(R.id.items_serial_status);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // HTML of the item; most blocks below continue from the end of the field they parsed
        String meta = Data[position];
        String Link;
        String title;

        try {
            // Offsets equal marker lengths, e.g. 26 for this green marker and 24 for the red one,
            // so each substring starts right after its marker. The > 0 test treats a match at
            // index 0 as a miss.
            int tmp = meta.indexOf("<span class=\"count green\">");
            if (tmp > 0){
                String part = meta.substring(tmp+26);
                title = part.substring(0,part.indexOf("<")).trim();
                holder.items_serial.setText(title);
                holder.items_status.setBackgroundResource(R.drawable.filmix_profile_quality_bg_green);
            } else {
                // A recycled row still holds the previous item's text and colour, so a missing
                // count is reset to empty with no colour. The red block below writes only when
                // found, so this reset covers it too.
                holder.items_serial.setText(R.string.empty);
                holder.items_status.setBackgroundResource(0);
            }
        }catch (Exception e){
        }
        try {
            // Runs second, so a red count overrides a green one when both are present.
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
                // The season word in any of three letter cases becomes S, e.g. 'Сезон 3' is shown
                // as 'S 3'.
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

        try {
            // A found rating cuts meta at its closing '<'. The following searches start there, so
            // the negative rating, the image and the rest must follow it in the HTML; a missing
            // rating shows the zero string.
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
            // The poster URL runs from just after '<img src="' to the next quote, and meta is cut
            // to start at that quote.
            String part = meta.substring(meta.indexOf("<img src=\"") +10);
            int tmp = part.indexOf("\"");
            meta = part.substring(tmp);
            Link = part.substring(0, tmp);
            // A path starting with '/' gets the domain from Domain.Get in front, turning
            // '/p/a.jpg' into that domain followed by '/p/a.jpg'.
            if(Link.startsWith("/")){
                Link = Domain.Get(context)+Link;
            }
            // With images disabled, the poster is hidden; otherwise Picasso loads it and shows
            // null_poster if the load fails.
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
                // Removes resolution numbers and trims twice, so 'HDRip 1080' ends up as 'HDRip'.
                // A missing quality block shows the non_rip string.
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
            // A missing title sets the empty string, which clears a recycled row while keeping the
            // view in the layout.
            int tmp = meta.indexOf("class=\"btn-tooltip\">");
            if (tmp > 0){
                String part = meta.substring(tmp+20);
                tmp = part.indexOf("<");
                meta = part.substring(tmp);
                title = part.substring(0,tmp).trim();
                holder.items_title.setText(title);
            }
            else
            {
                holder.items_title.setText(R.string.empty);
            }
        }catch (Exception e){
        }

        try {
            // The genre value runs up to '</div>' rather than '<' because it can contain tags;
            // Html.fromHtml strips them, so '<a>Drama</a>, <a>Comedy</a>' becomes 'Drama, Comedy'.
            // meta is cut at that '</div>'.
            int tmp = meta.indexOf("Жанр:</span><span class=\"item-content\">");
            if (tmp > 0){
                String part = meta.substring(tmp+39);
                tmp = part.indexOf("</div>");
                meta = part.substring(tmp);
                title = Html.fromHtml(part.substring(0,tmp).trim()).toString();
                holder.items_genres.setText(title);
            }else{
                // Without a genre line, the alternative headline attribute, read up to its closing
                // quote, fills the view; with neither, the view is set to the empty string.
                tmp = meta.indexOf("itemprop=\"alternativeHeadline\" content=\"");
                if (tmp > 0){
                    String part = meta.substring(tmp+40);
                    title = part.substring(0,part.indexOf("\""));
                    holder.items_genres.setText(title.trim());
                }else{
                    holder.items_genres.setText(R.string.empty);
                }

            }
        }catch (Exception e){
        }

        try {
            // The marker ends inside the opening tag, so the code skips past the next '>' and
            // reads the link text up to '<', prefixed with the year label.
            int tmp = meta.indexOf("<a itemprop=\"copyrightYear\"");
            if (tmp > 0){
                String part = meta.substring(tmp+27);
                tmp = part.indexOf(">");
                part = part.substring(tmp+1);
                tmp =  part.indexOf("<");
                meta = part.substring(tmp);
                title = "Год: "+part.substring(0,tmp);
                holder.items_year.setText(title);
            }else{
                holder.items_year.setText(R.string.empty);
            }
        }catch (Exception e){
        }

        try {
            // The translation text runs up to the next '<' and is trimmed; meta is cut there for
            // the actor search.
            int tmp = meta.indexOf("Перевод:</span><span class=\"item-content\">");
            if (tmp > 0){
                String part = meta.substring(tmp+42);
                tmp = part.indexOf("<");
                meta = part.substring(tmp);
                title = part.substring(0,tmp).trim();
                holder.items_translate.setText(title);
            }else{
                holder.items_translate.setText(R.string.empty);
            }
        }catch (Exception e){
        }


        try {
            // Actors come from a single 'В ролях:' line (42-character marker) read up to '</div>'
            // and flattened with Html.fromHtml, so linked names become plain text. meta is not cut
            // because this is the last field.
            int tmp = meta.indexOf("В ролях:</span><span class=\"item-content\">");
            if (tmp > 0){
                String part = meta.substring(tmp+42);
                tmp = part.indexOf("</div>");
                title = part.substring(0, tmp);
                title = Html.fromHtml(title).toString();
                holder.items_actors.setText(title);
            }else{
                holder.items_actors.setText(R.string.empty);
            }
        }catch (Exception e){

        }

        return rowView;
    }


}
