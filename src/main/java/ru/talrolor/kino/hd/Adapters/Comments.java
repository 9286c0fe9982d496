/*
 * Binds comment rows in a list from four parallel arrays (avatar, user, date, text) that share one
 * position index; the text array, handed to the base adapter, sets how many rows exist. getView
 * reuses a row view and the holder in its tag, then fills the three text fields with trimmed
 * values. It then resolves the avatar address and loads it through Picasso, cropped to a circle,
 * unless the images setting is on, in which case the avatar view is hidden.
 */
package ru.talrolor.kino.hd.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellato.filmix.Helpers.CircleTransform;
import com.squareup.picasso.Picasso;

import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class Comments extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] user;
    private final String[] date;
    private final String[] text;
    private final String[] ava;

    static class ViewHolder {
        public TextView com_text;
        public TextView com_user;
        public TextView com_date;
        public ImageView com_ava;
    }

    /**
     * Every array must be at least as long as text, because each row position indexes all four.
     */
    public Comments(Activity context, String[] ava, String[] user, String[] date, String[] text) {
        super(context, R.layout.adapter_comments, text);
        this.context = context;
        this.ava = ava;
        this.user = user;
        this.date = date;
        this.text = text;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        // The inflation and findViewById lookups run only when no recycled row is supplied; a
        // reused row takes its holder back from the tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_comments, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.com_user = (TextView) rowView.findViewById(R.id.comment_user_name);
            viewHolder.com_date = (TextView) rowView.findViewById(R.id.comment_date);
            viewHolder.com_text = (TextView) rowView.findViewById(R.id.comment_text);
            viewHolder.com_ava = (ImageView) rowView.findViewById(R.id.comment_user_avatar);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.com_user.setText(user[position].trim());
        holder.com_date.setText(date[position].trim());
        holder.com_text.setText(text[position].trim());

        // Load AVA
        //noinspection SingleStatementInBlock
        {
            String url = ava[position].trim();
            if (url.startsWith("//")){
                url = "http:" + url;
                if (Settings.DISABLE_IMAGES.get(context))
                    holder.com_ava.setVisibility(View.GONE);
                else
                    Picasso.with(context).load(url)
                        .error(R.drawable.null_poster)
                        .transform(new CircleTransform())
                        .into(holder.com_ava);
            } else if (url.startsWith("/")) {
                url = Domen.GET(context) + url;
                if (Settings.DISABLE_IMAGES.get(context))
                    holder.com_ava.setVisibility(View.GONE);
                else
                    Picasso.with(context).load(url)
                        .error(R.drawable.null_poster)
                        .transform(new CircleTransform())
                        .into(holder.com_ava);
            } else
                if (Settings.DISABLE_IMAGES.get(context))
                    holder.com_ava.setVisibility(View.GONE);
                else
                    Picasso.with(context).load(url)
                        .error(R.drawable.null_poster)
                        .transform(new CircleTransform())
                        .into(holder.com_ava);
        }
        return rowView;

    }
}
