/*
 * Parses one anchor fragment per position into a ranking row: link, title, HD/SD label and visit
 * count, in that order. Each step cuts the fragment forward and runs in its own try block. A
 * failed step leaves its field unset, and the next step works on whatever text remains. The link
 * is stored as the content description of the row layout.
 */
package ru.talrolor.kino.hd.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.talrolor.kino.hd.R;

public class Top_items extends ArrayAdapter<String> {
    private final Activity context;
    static class ViewHolder {
        public TextView items_title;
        public TextView items_hd;
        public TextView items_count;
        public LinearLayout items_uri;
    }

    public Top_items(Activity context, String[] Data) {
        super(context, R.layout.adapter_top, Data);
        this.context = context;
        this.Data = Data;
    }
    private final String[] Data;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_top, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.items_count = (TextView) rowView.findViewById(R.id.top_items_count);
            viewHolder.items_hd = (TextView) rowView.findViewById(R.id.top_item_hd);
            viewHolder.items_title = (TextView) rowView.findViewById(R.id.top_item_title);
            viewHolder.items_uri = (LinearLayout) rowView.findViewById(R.id.top_item_url);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        String text = Data[position];

        // Выделение ссылки
        // <a href='http://.../kino/16022-pobeg-ot-planety-obezyan.html' Побег от планеты обезьян / Dawn of t... <span style='color:#CCC;'>22</span></a>
        try {
            // The fragment starts with the address itself: everything before the first single
            // quote is the link, and the rest from that quote on goes to the title step.
            int text_index = text.indexOf("'");

            List_Url = text.substring(text_index);
            String URI_ret = text.substring(0, text_index);
            holder.items_uri.setContentDescription(URI_ret.trim());

            text = List_Url;
        } catch (Exception ignored) {}

        // Выделение заголовка
        // <a href='http://.../kino/16022-pobeg-ot-planety-obezyan.html' Побег от планеты обезьян / Dawn of t... <span style='color:#CCC;'>22</span></a>
        try {
            // substring(2) drops the quote and the space after it, so "X.html' Foo <span..." gives
            // the title "Foo", ending at the next "<".
            text = text.substring(2);
            int text_titleindex = text.indexOf("<");

            List_Title = text.substring(text_titleindex);
            String Title_ret = text.substring(0, text_titleindex);
            holder.items_title.setText(Title_ret.trim());

            text = List_Title;
        } catch (Exception ignored) {}

        // Выделяем статус HD/SD
        // <img src='http://.../img/icon_720.png' alt='S'/>
        try {
            // Without the icon name the label is SD, with it HD, so a recycled row does not keep
            // the previous item's label.
            if (!text.contains("icon_720.png"))
                holder.items_hd.setText("SD");
            else
                holder.items_hd.setText("HD");
        } catch (Exception ignored) {}


        // Выделяем количество посещений
        // <span style='color:#CCC;'>22</span>
        try {
            int span_start = text.indexOf("#CCC;'>");
            // substring(7) skips the seven characters of `#CCC;'>`, so `<span
            // style='color:#CCC;'>22</span>` gives the count "22".
            text = text.substring(span_start).substring(7);
            int end_span = text.indexOf("<");
            String Count = text.substring(0, end_span);
            holder.items_count.setText(Count.trim());
        } catch (Exception ignored) {}


        return rowView;
    }
    /**
     * Scratch fields for the fragment remainder, overwritten on each getView call.
     */
    String List_Url;
    String List_Title;
}
