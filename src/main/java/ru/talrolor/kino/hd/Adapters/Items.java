/*
 * Turns one HTML fragment per listing into a row by cutting out genres, description, quality,
 * link, poster and title in that order. Each search starts after the previous field, so the
 * fragment must hold them in that sequence. The remainder is passed forward through instance
 * fields that every getView call overwrites. The link goes into the content description of the row
 * layout, and the poster, made absolute when root-relative, loads through Picasso.
 */
package ru.talrolor.kino.hd.Adapters;

import android.app.Activity;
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

public class Items extends ArrayAdapter<String> {

    private final Activity context;
    static class ViewHolder {
        public TextView items_title;
        public ImageView items_img;
        public TextView items_desc;
        public TextView items_genres;
        public TextView items_quality;
        public LinearLayout items_uri;
    }

    public Items(Activity context, String[] Data) {
        super(context, R.layout.adapter_items, Data);
        this.context = context;
        this.Data = Data;
    }
    private final String[] Data;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.adapter_items, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.items_desc = (TextView) rowView.findViewById(R.id.item_description);
            viewHolder.items_genres = (TextView) rowView.findViewById(R.id.item_genres);
            viewHolder.items_title = (TextView) rowView.findViewById(R.id.item_title);
            viewHolder.items_quality = (TextView) rowView.findViewById(R.id.item_qualty);
            viewHolder.items_img = (ImageView) rowView.findViewById(R.id.item_poster);
            viewHolder.items_uri = (LinearLayout) rowView.findViewById(R.id.item_link);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        String text = Data[position];


        // Выделение жанров
        // <em><span style="font-size:10px!important;color:#4B6688!important;">Приключение, Спорт, Драма, Комедия, Биография</span></em>
        int start_index = text.indexOf("<em>");
        // Genres lie between "<em>" and "</em>". The regex strips every tag inside, leaving plain
        // text such as "Drama, Comedy", and the rest of the fragment from "</em>" on is kept for
        // the next step.
        text = text.substring(start_index);
        int text_index = text.indexOf("</em>");
        List_Genres = text.substring(text_index);
        text = text.substring(0, text_index);
        genres_string = text.replaceAll("<[^>]+>", "").trim();
        holder.items_genres.setText(genres_string);
        text = List_Genres;

        // Выделение описания
        // <noindex><span style="color: #999;font-size: 11px;line-height: 12px;">Описание Описание Описание</span></noindex>
        int noindex = text.indexOf("<noindex>");
        // substring(9) skips the nine characters of "<noindex>", so the description is the text up
        // to "</noindex>" with its span tags removed.
        text = text.substring(noindex).substring(9);
        int end_noindex = text.indexOf("</noindex>");
        List_Description = text.substring(end_noindex);
        text = text.substring(0, end_noindex);
        description_string = text.replaceAll("<[^>]+>", "").trim();
        holder.items_desc.setText(description_string);
        text = List_Description;

        // Выделение качества
        // <span style="color:#CCC;">ru, en | BDRip 1080p *PROPER*</span>
        int span = text.indexOf("</span>");
        // Quality is everything before the first "</span>" after the description, with tags
        // stripped and "*PROPER*" dropped. For example, "ru, en | BDRip 1080p *PROPER*" becomes
        // "ru, en | BDRip 1080p", and an empty result shows "NRIP".
        List_Quality = text.substring(span);
        text = text.substring(0, span);
        quality_string = text.replaceAll("<[^>]+>", "");
        quality_string = quality_string.replace("*PROPER*", "");
        quality_string = quality_string.trim();
        if (quality_string.equals(""))
            quality_string = "NRIP";
        holder.items_quality.setText(quality_string);
        text = List_Quality;

        // Выделение пути
        // <a href="http://www.imdb.com/title/tt2094766/"
        int a_href = text.indexOf("<a href=\"http://");
        text = text.substring(a_href).substring(9);
        int end_a = text.indexOf("\"");
        String List_Link = text.substring(end_a);
        link_url = text.substring(0, end_a).trim();
        holder.items_uri.setContentDescription(link_url);
        text = List_Link;

        // Выделяем картинку
        // src="/uploads/posts/2015-06/14332661...2264766-14332661-728x1080.jpeg" alt="Обложка Мстители: Эра Альтрона / Avengers: Age Of Ultron (BDRip 720p Ultra HD 4K |3D| "/>
        int img_start = text.indexOf("src=\"");
        // substring(5) skips `src="`. List_Title then starts at the quote that closes the poster
        // address, which the title step below relies on. A root-relative path such as
        // "/uploads/x.jpeg" gets the value of Domen.GET prefixed.
        List_Poster = text.substring(img_start).substring(5);
        int img_end = List_Poster.indexOf("\"");
        List_Title = List_Poster.substring(img_end);
        poster_url = List_Poster.substring(0, img_end);
        if (poster_url.startsWith("/"))
        {
            poster_url = Domen.GET(context) + poster_url;
        }

        // A failed poster load shows null_poster instead.
        Picasso.with(context).load(poster_url)
                .error(R.drawable.null_poster)
                .into(holder.items_img);

        // <img src="/uploads/posts/2016-02/preview/1454766276_9.jpeg" alt="Обложка  Дэдпул / Deadpool (WEB-DLRip 720p) " />
        int alt_first_sym = List_Title.indexOf("\"", 7);
        List_Title.substring(alt_first_sym);
        // The 7 skips `" alt="`. The title runs up to the quote that closes alt, whether the tag
        // then ends with `">`, `"/>` or `" />`.
        title_string = List_Title.substring(0, alt_first_sym).substring(7).trim();


        holder.items_title.setText(title_string);

        return rowView;
    }
    /**
     * Scratch fields holding the remaining fragment text and the parsed values between steps; they
     * describe only the row bound most recently.
     */
    String link_url;
    String List_Poster;
    String title_string;
    String poster_url;
    String genres_string;
    String description_string;
    String quality_string;
    String List_Quality;
    String List_Description;
    String List_Title;
    String List_Genres;
}
