/*
 * Binds rows from an array of JSON object strings, one per position. Each string is parsed for
 * "name", shown as the title, and "image", loaded through Picasso into the poster view.
 */
package ru.talrolor.kino.hd.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import ru.talrolor.kino.hd.R;

public class OffFavs extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] caption;

    static class ViewHolder {
        public TextView fav_title;
        public ImageView fav_img;
    }

    public OffFavs(Activity context, String[] caption) {
        super(context, R.layout.adapter_favitems, caption);
        this.context = context;
        this.caption = caption;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_favitems, null, true);
            OffFavs.ViewHolder viewHolder = new OffFavs.ViewHolder();
            viewHolder.fav_title = (TextView) rowView.findViewById(R.id.item_title);
            viewHolder.fav_img = (ImageView) rowView.findViewById(R.id.item_poster);
            rowView.setTag(viewHolder);
        }

        OffFavs.ViewHolder holder = (OffFavs.ViewHolder) rowView.getTag();

        try {
            // If the string is not valid JSON or a key is missing, the JSONException is printed
            // and the row is returned without further filling. Because "name" is read first, an
            // entry without "image" still gets its title.
            JSONObject entry = new JSONObject(caption[position]);
            holder.fav_title.setText(entry.getString("name"));
            Picasso.with(context).load(entry.getString("image"))
                    .into(holder.fav_img);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rowView;
    }
}
