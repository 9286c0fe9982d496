/*
 * Binds reviews, each a JSON string, to list rows that hold the author, date, title, HTML body, a
 * count and an avatar. getView reuses a passed-in row through the ViewHolder stored in its tag,
 * and inflates the layout and looks up the six child views only for new rows. When the
 * DISABLE_IMAGES setting is on the avatar is hidden; otherwise Picasso loads it, passes it through
 * CircleTransform and falls back to a default drawable.
 */
package com.pellato.filmix.Adapters;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellato.filmix.Helpers.CircleTransform;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class Reviews extends ArrayAdapter<String> {

    private final String[] data;
    private final Activity context;


    static class ViewHolder {
        public TextView text;
        public TextView date;
        public TextView user;
        public TextView title;
        public TextView count;
        public ImageView ava;
    }

    public Reviews(Activity context, String[] data) {
        super(context, R.layout.adapter_reviews, data);
        this.context = context;
        this.data = data;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder viewHolder;

        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            rowView = inflator.inflate(R.layout.adapter_reviews, null, true);
            viewHolder = new ViewHolder();
            viewHolder.user = rowView.findViewById(R.id.review_user_name);
            viewHolder.date = rowView.findViewById(R.id.review_date);
            viewHolder.text = rowView.findViewById(R.id.review_text);
            viewHolder.title = rowView.findViewById(R.id.review_title);
            viewHolder.count = rowView.findViewById(R.id.user_reviews_count);
            viewHolder.ava = rowView.findViewById(R.id.review_user_avatar);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Indexes the constructor's array directly; an out-of-range position throws before the try
        // block.
        String s = data[position];
        try {
            JSONObject review = new JSONObject(s);
            viewHolder.date.setText(review.getString("date"));
            // Only the body goes through Html.fromHtml; title, user and count are shown as raw
            // text.
            viewHolder.text.setText(Html.fromHtml(review.getString("text")));
            viewHolder.title.setText(review.getString("title"));
            viewHolder.user.setText(review.getString("user"));
            viewHolder.count.setText(review.getString("count"));
            if(Settings.DISABLE_IMAGES.get(context))
                viewHolder.ava.setVisibility(View.GONE);
            else {
                // Picasso loads off the main thread and sets the image later; if the load fails,
                // the noavatar drawable is shown instead.
                Picasso.with(context).load(review.getString("ava"))
                        .transform(new CircleTransform())
                        .error(R.drawable.noavatar)
                        .into(viewHolder.ava);
            }
        } catch (Exception ex) {
            // A key missing from the JSON stops binding at that field, and the error is only
            // logged.
            Log.e("adapter", ex.getMessage());
        }

        return rowView;
    }
}
