/*
 * Turns each notification, held as a JSON string, into a list row showing its title, its date and
 * an icon chosen by its type. getView inflates the row layout only when no view is offered for
 * reuse. It caches the three child views in a ViewHolder stored as the view's tag, then fills them
 * from the JSON for that position. Parse errors and missing-key errors are logged, and the row is
 * returned as it stands.
 */
package com.pellato.filmix.Adapters;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import ru.talrolor.kino.hd.R;

public class Notifications extends ArrayAdapter<String> {

    private final String[] data;
    private final Activity context;


    static class ViewHolder {
        public TextView title;
        public TextView date;
        public ImageView icon;
    }

    public Notifications(Activity context, String[] data) {
        super(context, R.layout.adapter_notifications, data);
        this.context = context;
        this.data = data;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder viewHolder;

        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            rowView = inflator.inflate(R.layout.adapter_notifications, null, true);
            viewHolder = new ViewHolder();
            viewHolder.title = rowView.findViewById(R.id.notification_items_title);
            viewHolder.date = rowView.findViewById(R.id.notification_items_date);
            viewHolder.icon = rowView.findViewById(R.id.notification_items_icon);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Reads from the array passed to the constructor, so position must lie within it; a bad
        // index throws here, outside the try block.
        String s = data[position];
        try {
            JSONObject notification = new JSONObject(s);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Encoded &lt; and &gt; are turned back into angle brackets first so that
                // Html.fromHtml parses them as tags; API 24 and up use the overload that takes a
                // mode flag.
                viewHolder.title.setText(Html.fromHtml(notification.getString("title").replace("&lt;", "<").replace("&gt;", ">"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.title.setText(Html.fromHtml(notification.getString("title").replace("&lt;", "<").replace("&gt;", ">")));
            }
            viewHolder.date.setText(notification.getString("date"));
            // Only "comm_like" sets an icon; other types clear the one a recycled row may hold.
            switch (notification.getString("type")) {
                case "comm_like":
                    viewHolder.icon.setImageResource(R.drawable.ic_like);
                    break;
                default:
                    viewHolder.icon.setImageDrawable(null);
                    break;
            }
        } catch (Exception ex) {
            // getString throws JSONException when a key is absent, so such a row keeps the fields
            // set before that key plus whatever a reused view last showed.
            Log.e("adapter", ex.getMessage());
        }

        return rowView;
    }
}
