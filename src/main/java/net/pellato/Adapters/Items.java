/*
 * Fills list rows from raw HTML fragments, one per array entry, by cutting text out between fixed
 * markers with indexOf and substring. The fields are image, title, quality, description and
 * genres, and each is extracted in its own try block, so a missing marker affects only that field.
 * On failure the title, quality and description are set to empty text. The image and genres are
 * left unchanged on failure, so a recycled row can still show old values there. Row views are
 * inflated once and cached in a ViewHolder tag, as in the favourites adapter.
 */
package net.pellato.Adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.talrolor.kino.hd.R;

/**
 * Each Data element is an HTML snippet for one item. The adapter does no parsing ahead of time;
 * every getView call scans the snippet again.
 */
public class Items extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] Data;

    public Items(Activity context, String[] Data) {
        super(context, R.layout.adapter_items, Data);
        this.context = context;
        this.Data = Data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_items, null, true);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.items_desc    = (TextView)    rowView.findViewById(R.id.item_description);
            viewHolder.items_genres  = (TextView)    rowView.findViewById(R.id.item_genres);
            viewHolder.items_title   = (TextView)    rowView.findViewById(R.id.item_title);
            viewHolder.items_quality = (TextView)    rowView.findViewById(R.id.item_qualty);
            viewHolder.items_img     = (ImageView)   rowView.findViewById(R.id.item_poster);
            viewHolder.items_uri     = (LinearLayout)rowView.findViewById(R.id.item_link);
            rowView.setTag(viewHolder);
        }

        // Every row has a ViewHolder here: new rows get one at inflation, and recycled rows
        // already carry one as their tag.
        ViewHolder holder = (ViewHolder) rowView.getTag();

        //BAISC DATA
        String Content = this.Data[position];

        // Picasso's error drawable covers failed loads, but a thrown parse error skips the load
        // entirely and keeps the recycled row's image.
        try{
            // ----------------- ITEM IMAGE ---------------------------
            String imgWrapper = Content.substring(Content.indexOf("<img src=\"") + 10);
            // The URL runs from just after the opening quote to the next double quote. For
            // example, `<img src="/p/a.jpg" alt="">` yields `/p/a.jpg`.
            String items_image = imgWrapper.substring(0, imgWrapper.indexOf("\""));
            Picasso
                .with(context)
                .load(Uri.parse(items_image)).error(R.drawable.null_poster).into(holder.items_img);

        } catch (Exception ignored){}

        try{
            // ----------------- ITEM TITLE  ---------------------------
            String titleWrapper = Content.substring(Content.indexOf("class=\"title\">"));
            // +6 skips "<span>". The title is the first span after class="title">, and if that
            // marker is absent, substring(-1) throws and the title is left empty.
            String titleSpan    = titleWrapper.substring(titleWrapper.indexOf("<span>") + 6);
            String items_title  = titleSpan.substring(0, titleSpan.indexOf("</span>"));
                   // Normalises whitespace, so "  The   Film\n " trims to "The   Film" and then
                   // the 2-or-more run collapses to give "The Film".
                   items_title  = items_title.trim()
                                        .replace("\n", "")
                                        .replaceAll("[\\s]{2,}", " ");
            holder.items_title.setText(items_title);
        } catch (Exception ignored){holder.items_title.setText("");}

        try{
            // ----------------- ITEM QUALITY  ---------------------------
            String qualityWrapper = Content.substring(Content.indexOf("li link-cat\">")).substring(13);
            String items_quality  = qualityWrapper.substring(0, qualityWrapper.indexOf("<"));
            holder.items_quality.setText(items_quality);

        } catch (Exception ignored){holder.items_quality.setText("");}
        
        try{
            // ----------------- ITEM DESC ---------------------------
            String descSpan    = Content.substring(Content.indexOf("class=\"discription\">")).substring(20);
            String items_desc  = descSpan.substring(0, descSpan.indexOf("<"));
            holder.items_desc.setText(items_desc);
        } catch (Exception ignored){holder.items_desc.setText("");}
        
        // ----------------- ITEM GENRES  ---------------------------
        try{
            String genres = "";
            String item = Content;
            // Each pass finds the next catlink anchor and skips the 15 characters of
            // rel="nofollow">. It takes the text up to '<', then continues from that '<'. The
            // remaining text therefore always starts past the anchor just read, which moves the
            // loop forward. Two anchors reading " Drama " and "Comedy" give "Drama, Comedy".
            while (item.contains("class=\"catlink\""))
            {
                String catWrapper = item.substring(item.indexOf("class=\"catlink\""));
                String catSpan    = catWrapper.substring(catWrapper.indexOf("rel=\"nofollow\">")+15);
                String genre      = catSpan.substring(0, catSpan.indexOf("<"));
                item              = catSpan.substring(catSpan.indexOf("<"));

                genre = genre.trim();

                // The separator goes only between names, so the joined list has no leading comma.
                if (genres.length()==0)
                    genres += genre;
                else
                    genres += ", " + genre;
            }
            String items_genres  = genres.trim();
            holder.items_genres.setText(items_genres);
        } catch (Exception ig){}

        return rowView;
    }

    /**
     * Caches the row's child views for reuse across getView calls.
     */
    static class ViewHolder {
        public TextView items_desc;
        public TextView items_title;
        public TextView items_genres;
        public TextView items_quality;
        public LinearLayout items_uri;
        public ImageView items_img;
    }

}
