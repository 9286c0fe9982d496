/*
 * Renders search suggestions, each a JSON string, as rows with a title, an HTML category subtitle
 * and an image. The part of the title matching the typed text is highlighted. The constraint is
 * set only in the constructor, so every row of one adapter highlights the same text. getView
 * reuses rows through a tagged ViewHolder and fills them from the parsed JSON.
 */
package com.pellato.filmix.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class Suggestions extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private String[] data;
    private Context context;
    /**
     * Text typed by the user; when it is null or empty, TextUtils.isEmpty turns highlighting off.
     */
    private CharSequence mConstraint;


    static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView image;
    }

    public Suggestions(Context ctx, String[] data, CharSequence constraint) {
        super(ctx, R.layout.search_suggestions_adapter, data);
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.data = data;
        this.mConstraint = constraint;
    }

    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder viewHolder;

        if (view == null) {
            rowView = inflater.inflate(R.layout.search_suggestions_adapter, null, true);
            viewHolder = new ViewHolder();
            viewHolder.title = rowView.findViewById(R.id.search_title);
            viewHolder.subtitle = rowView.findViewById(R.id.search_subtitle);
            viewHolder.image = rowView.findViewById(R.id.search_icon_1);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        String s = data[position];
        try {
            JSONObject json = new JSONObject(s);
            String title = json.getString("title");
            String title_lower = title.toLowerCase(Locale.getDefault());
            if (!TextUtils.isEmpty(mConstraint)
                    && (title_lower.contains(mConstraint))) {
                SpannableString spannableString = new SpannableString(title);
                ForegroundColorSpan
                        foregroundColorSpan =
                        new ForegroundColorSpan(context.getResources().getColor(R.color.search_title_color));
                // Only the first occurrence is coloured: for the title "The Matrix" and the
                // constraint "mat", title_lower is "the matrix" and indexOf gives 4, so characters
                // 4 to 7 ("Mat") get the span.
                spannableString.setSpan(foregroundColorSpan, title_lower.indexOf(mConstraint.toString()),
                        title_lower.indexOf(mConstraint.toString()) + mConstraint.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                viewHolder.title.setText(spannableString, TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.title.setText(title);
            }
            // The category is parsed as HTML, so any markup in it is rendered rather than shown
            // literally.
            viewHolder.subtitle.setText(Html.fromHtml(json.getString("cat")));
            // With images disabled, the search icon is shown; otherwise Picasso loads the "img"
            // URL and falls back to the same icon on error.
            if (Settings.DISABLE_IMAGES.get(context))
                viewHolder.image.setImageResource(R.drawable.ic_search);
            else Picasso.with(context).load(json.getString("img"))
                    .error(R.drawable.ic_search)
                    .into(viewHolder.image);
        } catch (Exception ex) {
        }

        return rowView;
    }
}
