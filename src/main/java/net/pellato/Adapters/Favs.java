/*
 * Shows saved favourites as list rows, where each array entry is a JSON string holding a name, an
 * HTML description, genres and a poster URL. getView reuses a recycled row when one is given,
 * otherwise inflates adapter_items and caches its child views in a ViewHolder kept as the row's
 * tag. It then parses the row's JSON and fills the views. The poster is loaded through Picasso
 * unless the images setting is on.
 */
package net.pellato.Adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

/**
 * The same array is passed to ArrayAdapter and also kept in Data, so getView reads each row
 * straight from the array by position.
 */
public class Favs extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] Data;

    public Favs(Activity context, String[] Data) {
        super(context, R.layout.adapter_items, Data);
        this.context = context;
        this.Data = Data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        // Inflation and findViewById run only for new rows; a recycled row already carries its
        // ViewHolder tag from an earlier call.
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

        ViewHolder holder = (ViewHolder) rowView.getTag();

        //BAISC DATA


        String JSON = this.Data[position];

        // All fields share one try block, so the first missing key ends binding for the row. For
        // example, a JSON with no "desc" sets the title but leaves description, genres and poster
        // showing whatever the recycled row held.
        try {
            JSONObject jObject = new JSONObject(JSON);
            String items_title   = jObject.getString("name");
            holder.items_title.setText(items_title);
            CharSequence items_desc = Html.fromHtml(jObject.getString("desc"));
            holder.items_desc.setText(items_desc);
            String items_genres  = jObject.getString("genres");
            holder.items_genres.setText(items_genres);

            // The setting is read on every getView call, so a change applies to rows bound after
            // it.
            if (Settings.DISABLE_IMAGES.get(context)) {
                holder.items_img.setVisibility(View.GONE);
            } else {
                String items_image = jObject.getString("poster");
                // Picasso loads the image asynchronously into the view and shows null_poster if
                // the load fails.
                Picasso.with(context).load(items_image).error(R.drawable.null_poster).into(holder.items_img);
            }
            // The JSON here has no quality field, so the quality view is blanked to clear text
            // left by a recycled row.
            holder.items_quality.setText("");

        } catch (Exception ignored) {}

        return rowView;
    }

    /**
     * Holds the row's child views so each one is looked up only once per inflated row.
     */
    static class ViewHolder {
        public LinearLayout items_uri;
        public TextView items_desc;
        public TextView items_title;
        public TextView items_genres;
        public TextView items_quality;
        public ImageView items_img;
    }

}
