/*
 * Builds search result rows from one HTML fragment per position, cutting out the link, the poster
 * and the title in turn. The remaining text is held in instance fields that each getView call
 * overwrites. The link becomes the content description of the row layout, the poster is loaded
 * through Picasso after a root-relative path is made absolute, and the title comes from the image
 * alt text. Any exception during parsing is swallowed, so the row may be only partly filled.
 */
package ru.talrolor.kino.hd.Adapters;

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

import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.R;

public class Search extends ArrayAdapter<String> {

    private final Activity context;
    static class ViewHolder {
        public TextView items_title;
        public ImageView items_img;
        public LinearLayout items_uri;
    }

    public Search(Activity context, String[] Data) {
        super(context, R.layout.adapter_search, Data);
        this.context = context;
        this.Data = Data;
    }
    private final String[] Data;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_search, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.items_title = (TextView) rowView.findViewById(R.id.search_title);
            viewHolder.items_img = (ImageView) rowView.findViewById(R.id.search_poster);
            viewHolder.items_uri = (LinearLayout) rowView.findViewById(R.id.search_link);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        String text = Data[position];
        try {
//            <div id="dle-content"><article class="col-sm-6 col-md-3 col-lg-3 col-xs-12"><div class="main-slider-in"><div class="main-sliders-bg" style="background-image: url('http://.../upload/watermark/2016-02/14543476680.jpg');"></div><img itemprop="image" src="/uploads/posts/2016-02/14543476680.jpg" alt="Обложка Дивергент, глава 3: В 4 / Отступник / Divergent Series: Allegiant (Дата выпуска: 18... (720p)"><figure><h3><a href="http://.../kino/21975-diver.html">Дивергент, глава 3: В 4 / Отступник / ...</a></h3></figure></div></article>

            int index = text.indexOf("main-sliders-bg");
            // The link is the first `<a href="` address after "main-sliders-bg", up to its closing
            // double quote; it becomes the row's content description. The background image address
            // may come first, so poster and title are read after the first "http" address.
            text = text.substring(index);
            String ret_uri = text.substring(text.indexOf("<a href=\"")).substring(9);
            ret_uri = ret_uri.substring(0, ret_uri.indexOf("\""));
            // The first "http" is the background image address, and the text is cut at that
            // address's closing quote, so the following "src=" search lands on the img tag.
            index = text.indexOf("http");
            text = text.substring(index);
            int a_uri = text.indexOf("\"");
            List_Uri = text.substring(a_uri);
            holder.items_uri.setContentDescription(ret_uri);

            int ahref_img = List_Uri.indexOf("src=");
            // substring(5) skips `src="`. A path like "/uploads/posts/x.jpg" becomes the value of
            // Domen.GET followed by that path, and a failed load shows null_poster.
            List_Uri = List_Uri.substring(ahref_img).substring(5);
            int a_href = List_Uri.indexOf("\"");
            String ret_img = List_Uri.substring(0, a_href);
            if (ret_img.startsWith("/"))
                ret_img = Domen.GET(context) + ret_img;

            Picasso.with(context).load(Uri.parse(ret_img))
                    .error(R.drawable.null_poster)
                    .into(holder.items_img);

            // List_Uri.substring(a_href) starts at the quote closing src, and substring(7) skips
            // `" alt="`. The title therefore runs to the next quote, so `" alt="Cover X">` gives
            // "Cover X".
            List_Title = List_Uri.substring(a_href).substring(7);
            int span_title = List_Title.indexOf("\"");
            String str_title = List_Title.substring(0, span_title);
            holder.items_title.setText(str_title);
        } catch (Exception ignored) {}

        return rowView;
    }
    String List_Title;
    String List_Uri;
}
