// Stand-in for stfalcon's frescoimageviewer (com.github.stfalcon:frescoimageviewer is served by no registry here):
// ImageViewer.Builder shows the images full screen in a dialog, paged from the start position.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageViewer {
    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private int start;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = new ArrayList<>(images);
        }

        public Builder(Context context, T[] images) {
            this(context, Arrays.asList(images));
        }

        public Builder<T> setStartPosition(int position) {
            start = position;
            return this;
        }

        public ImageViewer show() {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            ViewPager pager = new ViewPager(context);
            pager.setBackgroundColor(Color.BLACK);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() { return images.size(); }

                @Override
                public boolean isViewFromObject(View view, Object object) { return view == object; }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView image = new ImageView(context);
                    Picasso.with(context).load(String.valueOf(images.get(position))).into(image);
                    container.addView(image);
                    return image;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            pager.setCurrentItem(start);
            dialog.setContentView(pager);
            dialog.show();
            return new ImageViewer();
        }
    }
}
