/*
 * Fills grid cells from raw HTML fragments, one per array entry, and shows only a poster, a title
 * and a quality label. It cuts each value out with the same fixed markers and offsets as the list
 * adapter. Cells are inflated from adapter_grid_items_lsit once and keep their child views in a
 * ViewHolder tag, so recycled cells skip the lookups. The image, title and quality are each parsed
 * in a separate try block, so one missing marker leaves the other two fields intact.
 */
package net.pellato.Adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.talrolor.kino.hd.R;

/**
 * The constructor hands the grid cell layout to ArrayAdapter and keeps the raw array for getView
 * to read by position.
 */
public class ItemsGrid extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] Data;

    public ItemsGrid(Activity context, String[] Data) {
        super(context, R.layout.adapter_grid_items_lsit, Data);
        this.context = context;
        this.Data = Data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        // Only a missing convertView leads to inflation; a recycled cell already holds its
        // ViewHolder as the tag.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_grid_items_lsit, null, true);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.grd_items_img     = (ImageView) rowView.findViewById(R.id.grid_items_image);
            viewHolder.grd_items_quality = (TextView)  rowView.findViewById(R.id.grid_items_quality);
            viewHolder.grd_items_title   = (TextView)  rowView.findViewById(R.id.grid_items_title);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        //BAISC DATA
        String Content = this.Data[position];

        // ----------------- ITEM IMAGE ---------------------------

        try{
            // The offset 10 is the length of <img src=". The URL is then cut at the next double
            // quote.
            String imgWrapper = Content.substring(Content.indexOf("<img src=\"") + 10);
            String items_image = imgWrapper.substring(0, imgWrapper.indexOf("\""));
            // A failed image load shows null_poster. A parse exception skips the load, so the cell
            // keeps its previous image.
            Picasso
                    .with(context)
                    .load(Uri.parse(items_image)).error(R.drawable.null_poster).into(holder.grd_items_img);
        } catch (Exception ignored){}

        // A failing title or quality is left empty rather than showing what the recycled cell held
        // before.
        try{
            // ----------------- ITEM TITLE  ---------------------------
            String titleWrapper    = Content.substring(Content.indexOf("class=\"title\">"));
            // +6 skips "<span>". A missing class="title"> marker makes substring(-1) throw, so the
            // title is left empty.
            String titleSpan       = titleWrapper.substring(titleWrapper.indexOf("<span>") + 6);
            // The title ends at the first </span> after the opening span.
            String grd_items_title = titleSpan.substring(0, titleSpan.indexOf("</span>"));
            // Trimming, removing newlines and collapsing runs of two or more whitespace characters
            // turns "  A\n  B " into "A B".
            grd_items_title        = grd_items_title.trim()
                                            .replace("\n", "")
                                            .replaceAll("[\\s]{2,}"," ");
            holder.grd_items_title.setText(grd_items_title);
        } catch (Exception ig){holder.grd_items_title.setText("");}

        try{
            // ----------------- ITEM QUALITY  ---------------------------
            String qualityWrapper    = Content.substring(Content.indexOf("li link-cat\">")).substring(13);
            String grd_items_quality = qualityWrapper.substring(0, qualityWrapper.indexOf("<"));
            holder.grd_items_quality.setText(grd_items_quality);
        } catch (Exception ig){holder.grd_items_quality.setText("");}

        return rowView;
    }


    /**
     * Child views of one grid cell, looked up once when the cell is inflated.
     */
    static class ViewHolder {
        public TextView grd_items_title;
        public TextView grd_items_quality;
        public ImageView grd_items_img;
    }
}
