/*
 * Shows each available video source as a row naming its service, a short translation label and a
 * quality tag. getView reuses rows through a tagged ViewHolder and passes the raw entry through
 * Text.Beutifier.JSON before parsing it. It then normalises the translator and quality strings and
 * builds the service caption from them. Errors are logged and leave the row only partly bound.
 */
package com.pellato.filmix.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellato.filmix.Helpers.Text;

import org.json.JSONObject;

import ru.talrolor.kino.hd.R;

public class VideoSources extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private String[] data;
    private Context context;


    static class ViewHolder {
        public TextView quality;
        public TextView service;
        public TextView translator;
        public LinearLayout subtitle;
    }

    public VideoSources(Context ctx, String[] data) {
        super(ctx, R.layout.adapter_video_sources, data);
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.data = data;
    }

    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder viewHolder;

        if (view == null) {
            rowView = inflater.inflate(R.layout.adapter_video_sources, null, true);
            viewHolder = new ViewHolder();
            viewHolder.quality = rowView.findViewById(R.id.video_source_quality);
            viewHolder.service = rowView.findViewById(R.id.video_source_source);
            viewHolder.translator = rowView.findViewById(R.id.video_source_translator);
            viewHolder.subtitle = rowView.findViewById(R.id.video_source_subtitles);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        String s = Text.Beutifier.JSON(data[position]);
        try {
            JSONObject json = new JSONObject(s);
            String quality = json.getString("quality");
            // Service and translator are trimmed so that stray spaces don't upset the prefix
            // checks or the caption.
            String service = json.getString("service").trim();
            String translator = json.getString("translator").trim();
            quality = quality.replaceAll("[^A-Za-z]", ""); // Убираем цифры
            // Only letters survive the line above, so "720pp" becomes "pp" and then "p" here,
            // while "HD" stays "HD".
            quality = quality.replace("pp", "p");
            // Translator names are matched by a lowercase Russian prefix and replaced by a short
            // uppercase label; the first matching prefix wins, and an unmatched name is kept as
            // trimmed.
            if (translator.toLowerCase().startsWith("дуб")) translator = "ДУБ.";
            else if (translator.toLowerCase().startsWith("ориг")) translator = "ОРИГ.";
            else if (translator.toLowerCase().startsWith("мног")) translator = "МНОГ.";
            else if (translator.toLowerCase().startsWith("люб")) translator = "ЛЮБИТЕЛЬ.";
            else if (translator.toLowerCase().startsWith("укр")) translator = "УКР.";
            else if (translator.toLowerCase().startsWith("зак")) translator = "ЗАКАДР.";
            else if (translator.toLowerCase().startsWith("проф")) translator = "ПРОФ.";
            else if (translator.toLowerCase().startsWith("двух")) translator = "ДВУХГОЛОС.";
            else if (translator.toLowerCase().startsWith("одно")) translator = "ОДНОГОЛОС.";
            // Builds the bracketed suffix: translator "Дубляж" with quality "HD" gives " (ДУБ.
            // HD)", quality alone gives " (HD)", and both empty give "".
            String source_name = "";
            if (translator.length() > 0) {
                source_name += " (" + translator;
                if (quality.length() > 0) source_name += (" " + quality + ")");
            } else if (quality.length() > 0) {
                source_name += (" (" + quality + ")");
            }
            // Closes the bracket when a translator was present but quality was empty, turning "
            // (ДУБ." into " (ДУБ.)".
            if(source_name.length() > 0 && !source_name.endsWith(")"))
                source_name += ")";
            // The translator and quality views show the same normalised values that went into the
            // service caption.
            viewHolder.translator.setText(translator);
            viewHolder.service.setText(service + source_name);
            viewHolder.quality.setText(quality);
        } catch (Exception ex) {
            Log.e("ex", ex.getMessage());
        }

        return rowView;
    }
}
